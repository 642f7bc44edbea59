/*
 * Names the three PR9200 message kinds by code (0 to 2). toString returns the description rather
 * than the constant name.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.phychips;

public enum PR9200MessageType {
    Command(0x00, "Command"),
    Response(0x01, "Response"),
    Notification(0x02, "Notification");

    private byte code;
    private String description;

    PR9200MessageType(int code, String description) {
        this.code = (byte)code;
        this.description = description;
    }

    @Override
    public String toString() {
        return this.description;
    }
}
