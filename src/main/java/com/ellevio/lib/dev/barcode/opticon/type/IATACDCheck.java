/*
 * IATA CD check levels, from none to FC/CPN/AC/SN, each with command bytes and a toString label.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

public enum IATACDCheck {
    NotCheckCD("4H".getBytes(), "Not check CD"),
    CheckFcSnOnly("4I".getBytes(), "Check FC / SN only"),
    CheckFcCpnSn("4J".getBytes(), "Check FC / CPN / SN"),
    /**
     * Codes 4H to 4K run in declaration order.
     */
    CheckFcCpnAnSn("4K".getBytes(), "Check FC / CPN / AC / SN");

    private byte[] commandBytes;
    private String description;

    private IATACDCheck(byte[] commandBytes, String description) {
        this.commandBytes = commandBytes;
        this.description = description;
    }

    public String toString() {
        return description;
    }
}
