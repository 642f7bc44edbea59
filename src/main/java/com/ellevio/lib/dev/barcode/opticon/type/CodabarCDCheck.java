/*
 * Codabar CD check on or off, stored as command bytes plus the text toString shows.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum CodabarCDCheck {
    /**
     * Listed first, so ordinal 0 despite code H7 following H6.
     */
    NotCheckCD("H7".getBytes(), "Not check CD"),
    CheckCD("H6".getBytes(), "Check CD");

    private byte[] commandBytes;
    private String description;

    private CodabarCDCheck(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
