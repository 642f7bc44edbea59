/*
 * S-Code 2of5 CD check toggle with command bytes and the label toString returns.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum SCode2of5CDCheck {
    /**
     * G0 and G1 follow declaration order.
     */
    NotCheckCD("G0".getBytes(), "Not check CD"),
    CheckCD("G1".getBytes(), "Check CD");

    private byte[] commandBytes;
    private String description;

    private SCode2of5CDCheck(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
