/*
 * Whether Code 39 CD is transmitted, as command bytes with a toString label.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum Code39CDTransmission {
    /**
     * D8 and D9 run in the same order as the constants.
     */
    NotTransmitCD("D8".getBytes(), "Not transmit CD"),
    TransmitCD("D9".getBytes(), "Transmit CD");

    private byte[] commandBytes;
    private String description;

    private Code39CDTransmission(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
