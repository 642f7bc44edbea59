/*
 * Korean postal dash transmit toggle; each constant keeps command bytes and a toString label.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum KoreanPostalTransmitDash {
    /**
     * Both codes start with an asterisk and differ only in the second byte.
     */
    TransmitDash("*.".getBytes(), "Transmit dash"),
    NotTransmitDash("*/".getBytes(), "Not transmit dash");

    private byte[] commandBytes;
    private String description;

    private KoreanPostalTransmitDash(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
