/*
 * Regions keyed by digit characters '0' to '8', which are character codes, not numbers: '0' is 48.
 * toString returns the description.
 */
package com.ellevio.lib.dev.rfid.type;

public enum RegionType {
    Korea('0', "Korea"),
    Japan('1', "Japan"),
    Euro('2', "Euro"),
    USA('3', "USA"),
    China('4', "China"),
    Tiwan('5', "Tiwan"),
    Brazil('6', "Brazil"),
    Malaysiz('7', "Malaysia"),
    Asia('8', "Asia");

    private char code;
    private String description;

    RegionType(char code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
