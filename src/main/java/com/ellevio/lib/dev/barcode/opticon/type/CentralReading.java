/*
 * On/off choice for central reading, each constant holding command bytes and a toString label.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum CentralReading {
    /**
     * Both codes have three characters, giving three bytes under an ASCII-compatible default
     * charset.
     */
    EnableCentralReading("D0O".getBytes(), "Enable central reading"),
    DisableCentralReading("D0Z".getBytes(), "Disable central reading");

    private byte[] commandBytes;
    private String description;

    private CentralReading(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
