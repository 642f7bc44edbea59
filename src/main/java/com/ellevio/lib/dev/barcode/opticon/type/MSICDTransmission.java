/*
 * MSI CD transmit choices, none, first CD, or both, each with command bytes and a toString label.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum MSICDTransmission {
    /**
     * Listed first but uses 4G, after 4E and 4F.
     */
    NotTransmitCD("4G".getBytes(), "Not transmit CD"),
    TransmitCD1("4E".getBytes(), "Transmit CD 1"),
    TransmitCD1andCD2("4F".getBytes(), "Transmit CD 1 and CD 2");

    private byte[] commandBytes;
    private String description;

    private MSICDTransmission(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
