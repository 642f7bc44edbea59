/*
 * Three GS1-128/EAN-128 handling choices for Code 128, each with command bytes and a toString
 * label.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum Code128EAN128Conversion {
    DisableGS1128("OF".getBytes(), "Disable GS1-128"),
    /**
     * Its code starts with J, unlike the O-prefixed codes of the other two.
     */
    EnableGS1128Only("JF".getBytes(), "Enable GS1-128 only"),
    EnableEAN128IfPossible("OG".getBytes(), "Enable EAN-128 if possible");

    private byte[] commandBytes;
    private String description;

    private Code128EAN128Conversion(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
