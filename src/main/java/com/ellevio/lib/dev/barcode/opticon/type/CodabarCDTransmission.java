/*
 * Whether Codabar CD is transmitted, as command bytes with a display label from toString.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum CodabarCDTransmission {
    NotTransmitCD("H9".getBytes(), "Not transmit CD"),
    TransmitCD("H8".getBytes(), "Transmit CD");

    /**
     * Filled from String.getBytes(), which encodes with the platform default charset.
     */
    private byte[] commandBytes;
    private String description;

    private CodabarCDTransmission(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
