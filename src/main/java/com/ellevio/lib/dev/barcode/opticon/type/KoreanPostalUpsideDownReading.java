/*
 * Korean postal upside-down reading on or off, stored as command bytes with the label toString
 * returns.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum KoreanPostalUpsideDownReading {
    /**
     * Enabled uses *9 and is ordinal 0, while disabled uses *8.
     */
    UpsideDownReadingEnabled("*9".getBytes(), "Upside down reading enabled"),
    UpsideDownReadingDisabled("*8".getBytes(), "Upside down reading disabled");

    private byte[] commandBytes;
    private String description;

    private KoreanPostalUpsideDownReading(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
