/*
 * EAN-13 CD transmit toggle; each constant stores command bytes and its toString label.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum Ean13CDTransmission {
    /**
     * Codes 6J and 6K sit just after Ean8CDTransmission's 6H and 6I.
     */
    NotTransmitEan13CD("6J".getBytes(), "Not transmit EAN-13 CD"),
    TransmitEan13CD("6K".getBytes(), "Transmit EAN-13 CD");

    private byte[] commandBytes;
    private String description;

    private Ean13CDTransmission(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
