/*
 * IATA CD transmit toggle as command bytes with display text from toString.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum IATACDTransmission {
    /**
     * Code 4M comes before 4L, opposite to declaration order.
     */
    NotTransmitCD("4M".getBytes(), "Not transmit CD"),
    TransmitCD("4L".getBytes(), "Transmit CD");

    private byte[] commandBytes;
    private String description;

    private IATACDTransmission(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
