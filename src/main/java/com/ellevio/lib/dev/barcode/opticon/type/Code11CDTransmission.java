/*
 * Code 11 CD transmit choice held as command bytes plus the text toString returns.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum Code11CDTransmission {
    /**
     * Codes BLJ and BLK follow the BLF to BLI range of Code11CDCheck.
     */
    NotTransmitCD("BLJ".getBytes(), "Not transmit CD"),
    CDTransmit("BLK".getBytes(), "CD transmit");

    private byte[] commandBytes;
    private String description;

    private Code11CDTransmission(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
