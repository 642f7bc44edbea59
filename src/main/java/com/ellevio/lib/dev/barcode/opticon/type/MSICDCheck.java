/*
 * Six MSI CD check modes combining MOD 10 and MOD 11, each with command bytes and a toString
 * label.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum MSICDCheck {
    NotCheckCD("4A".getBytes(), "Not check CD"),
    Check1CD_Mod10("4B".getBytes(), "Chec 1 CD = MOD 10"),
    Check2CD_Mod10Mode10("4C".getBytes(), "Chec 2 CD = MOD 10/MOD 10"),
    Check2CD_Mod10Mode11("4D".getBytes(), "Chec 2 CD = MOD 10/MOD 11"),
    /**
     * Codes jump from 4D to 4R for the last two constants.
     */
    Check2CD_Mod11Mode10("4R".getBytes(), "Chec 2 CD = MOD 11/MOD 10"),
    Check2CD_Mod11Mode11("4S".getBytes(), "Chec 2 CD = MOD 11/MOD 11");

    private byte[] commandBytes;
    private String description;

    private MSICDCheck(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
