/*
 * Code 11 CD check modes, each pairing three-character command bytes with a toString label.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum Code11CDCheck {
    /**
     * All four codes share the prefix BL and differ in the last character.
     */
    NotCheckCD("BLF".getBytes(), "Not check CD"),
    Check1CD("BLG".getBytes(), "Check 1CD"),
    Check2CD("BLH".getBytes(), "Check 2CD"),
    CheckAuto1or2CD("BLI".getBytes(), "Check auto 1 or 2 CD");

    private byte[] commandBytes;
    private String description;

    private Code11CDCheck(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
