/*
 * Korean postal CD transmit toggle with command bytes and a description returned by toString.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum KoreanPostalCDTransmission {
    /**
     * Transmit is listed first here, so ordinal 0 means transmit.
     */
    CDTransmit("*+".getBytes(), "CD transmit"),
    NotTransmitCD("*-".getBytes(), "Not transmit CD");

    private byte[] commandBytes;
    private String description;

    private KoreanPostalCDTransmission(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
