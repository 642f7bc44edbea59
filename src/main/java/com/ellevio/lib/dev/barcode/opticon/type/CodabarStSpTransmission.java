/*
 * Six ST/SP output formats for Codabar, each holding command bytes and the label toString returns
 * for display.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum CodabarStSpTransmission {
    NotTransmitStSp("F0".getBytes(), "Not transmit ST/SP"),
    ABCD_ABCD("F3".getBytes(), "ST/SP: ABCD/ABCD"),
    abcd_abcd("F4".getBytes(), "ST/SP: abcd/abcd"),
    /**
     * Not in code order: ABCD_TNE is ordinal 3 with code F1, so ordinal does not map to code.
     */
    ABCD_TNE("F1".getBytes(), "ST/SP: ABCD/TN*E"),
    abcd_tne("F2".getBytes(), "ST/SP: abcd/tn*e"),
    DC1DC2DC3DC4_DC1DC2DC3DC4("HJ".getBytes(), "ST/SP: <DC1><DC2><DC3><DC4>/<DC1><DC2><DC3><DC4>");

    private byte[] commandBytes;
    private String description;

    private CodabarStSpTransmission(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
