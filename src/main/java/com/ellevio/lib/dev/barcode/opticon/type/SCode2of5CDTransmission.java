/*
 * S-Code 2of5 CD transmit toggle, each constant pairing command bytes with display text from
 * toString.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum SCode2of5CDTransmission {
    /**
     * E1 is listed before E0, so ordinal 0 carries the higher code.
     */
    NotTransmitCD("E1".getBytes(), "Not transmit CD"),
    TransmitCD("E0".getBytes(), "Transmit CD");

    private byte[] commandBytes;
    private String description;

    private SCode2of5CDTransmission(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
