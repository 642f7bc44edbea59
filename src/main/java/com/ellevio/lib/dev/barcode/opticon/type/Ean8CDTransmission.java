/*
 * EAN-8 CD transmit toggle, kept as command bytes and the label returned by toString.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum Ean8CDTransmission {
    NotTransmitEan8CD("6H".getBytes(), "Not transmit EAN-8 CD"),
    TransmitEan8CD("6I".getBytes(), "Transmit EAN-8 CD");

    /**
     * Bytes of the two-character code from String.getBytes() with the default charset.
     */
    private byte[] commandBytes;
    private String description;

    private Ean8CDTransmission(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
