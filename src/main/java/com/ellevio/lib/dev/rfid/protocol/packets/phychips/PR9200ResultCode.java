/*
 * Maps PR9200 result codes to descriptions. As in the command enum, each code is narrowed to a
 * byte, so Timeout (0xfe) and CRCError (0xff) are stored as -2 and -1.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.phychips;

public enum PR9200ResultCode {
    Success(0x00, "Success"),
    FailReadMemory(0x09, "Failure to read the tag memory"),
    FailWriteData(0x10, "Failure to write data"),
    FailMultipleMode(0x0b, "'Read Type C Tag ID Multiple' in Operation"),
    FailNotMultipleMode(0x0d, "Not in mode 'Read Type C Type ID Multiple'"),
    InvalidParam(0x0e, "Invalid parameter"),
    FailKill(0x12, "Failure to kill a tag"),
    FailLock(0x13, "Failure to lock a tag"),
    FailRead(0x15, "Failure to read a tag"),
    NotSupport(0x18, "Not suppored command"),
    Timeout(0xfe, "Timeout"),
    CRCError(0xff, "CRC Error");

    private byte code;
    private String description;

    PR9200ResultCode(int code, String description) {
        this.code = (byte) code;
        this.description = description;
    }

    /**
     * This returns the constant name, such as "CRCError", not the description text, which differs
     * from the sibling enums.
     */
    @Override
    public String toString() {

        return super.toString();
    }
}
