/*
 * UK CD transmit toggle with command bytes and display text from toString.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum UKCDTransmission {
    /**
     * 4O is ordinal 0 and 4N ordinal 1, reversed from code order.
     */
    NotTransmitCD("4O".getBytes(), "Not transmit CD"),
    TransmitCD("4N".getBytes(), "Transmit CD");

    private byte[] commandBytes;
    private String description;

    private UKCDTransmission(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
