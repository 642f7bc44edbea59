/*
 * Code 39 ST/SP transmit toggle with command bytes and display text from toString.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum Code39StSpTransmission {
    /**
     * Code D1 is listed before D0, so ordinal order runs opposite to code order.
     */
    NotTransmitStSp("D1".getBytes(), "Not transmit ST/SP"),
    TransmitStSp("D0".getBytes(), "Transmit ST/SP");

    private byte[] commandBytes;
    private String description;

    private Code39StSpTransmission(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
