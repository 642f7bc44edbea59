/*
 * Codabar, ABC and CX enable choices, each with command bytes and a label returned by toString.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum CodabarAbcCxConversion {
    EnableOnlyCodabarNormalMode("HA".getBytes(), "Enable only Codabar normal mode"),
    EnableOnlyABCCode("H4".getBytes(), "Enable only ABC cocde"),
    EnableOnlyCXCode("H5".getBytes(), "Enable only CX code"),
    /**
     * Ordinals follow declaration order, not code order: this is ordinal 3 with code H3, after H4
     * and H5.
     */
    EnableCodabarABCandCX("H3".getBytes(), "Enable Codabar/ABC and CX");

    private byte[] commandBytes;
    private String description;

    private CodabarAbcCxConversion(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
