/*
 * Lists the command codes of the PR9200 protocol, each paired with a readable description. The
 * codes are not declared in numeric order (0x83 comes before 0x65), so ordinal() and the order of
 * values() do not follow the codes. toString returns the description, so use name() when the
 * constant's name itself is needed.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.phychips;

public enum PR9200Command {
    SetPowerControl(0x01, "Set Reader Power Control"),
    GetInfo(0x03, "Get Reader Information"),
    GetRegion(0x06, "Get Region"),
    SetRegion(0x07, "Set Region"),
    Reset(0x08, "Set System Reset"),
    GetSelectParam(0x0b, "Get Type C A/I Select Parameters"),
    SetSelectParam(0x0c, "Set Type C A/I Select Parameters"),
    GetQueryParam(0x0d, "Get Type C A/I Query Related Parameters"),
    SetQueryParam(0x0e, "Set Type C A/I Query Related Parameters"),
    GetChannel(0x11, "Get Current RF Channel"),
    SetChannel(0x12, "Set Current RF Channel"),
    GetFreqParam(0x13, "Get FH and LBT Parameters"),
    SetFreqParam(0x14, "Set FH and LBT Parameters"),
    GetPower(0x15, "Get Tx Power Level"),
    SetPower(0x16, "Set Tx Power Level"),
    ContinueMode(0x17, "RF CW Signal Control"),
    SetAntenna(0x1b, "Set Antenna"),
    ReadTypeCUII(0x22, "Read Type C UII"),
    StartAutoRead(0x27, "Start Auto Read"),
    StopAutoRead(0x28, "Stop Auto Read"),
    ReadTypeCTagData(0x29, "Read Type C Tag Data"),
    GetFHT(0x30, "Get Frequency Hopping Table"),
    SetFHT(0x31, "Set Frequency Hopping Table"),
    GetModulation(0x32, "Get Modulration"),
    SetModulation(0x33, "Set Modulration"),
    GetAntiCollisionMode(0x34, "Get Anti-Collision Mode"),
    SetAntiCollisionMode(0x35, "Set Anti-Collision Mode"),
    StartAutoRead2(0x36, "Start Auto Read2"),
    StopAutoRead2(0x37, "Stop Auto Read2"),
    WriteTypeCTagData(0x46, "Write Type C Tag Data"),
    BlockWriteTypeCTagData(0x47, "BlockWrite Type C Tag Data"),
    BlockEraseTypeCTagData(0x48, "BlockErase Type C Tag Data"),
    BlockPermalockTypeCTag(0x83, "BlockPermalock Type C Tag"),
    KillTypeCTag(0x65, "Kill/Recom Type C Tag"),
    LockTypeCTag(0x82, "Lock Type C Tag"),
    GetTemperature(0xb7, "Get Temperature"),
    GetRSSI(0xc5, "Get RSSI"),
    ScanRSSI(0xc6, "Scan RSSI"),
    UpdateRegistry(0xd2, "Update Registry"),
    EraseRegistry(0xd3, "Erase Registry"),
    GetRegistryItem(0xd4, "Get Registry Item"),
    CommandFailure(0xff, "Command Failure");

    private byte code;
    private String description;

    PR9200Command(int code, String description) {
        // Narrowing to byte keeps the low eight bits, so codes at or above 0x80 are stored as
        // negative values. For example, 0xb7 becomes -73 and 0xff becomes -1.
        this.code = (byte)code;
        this.description = description;
    }

    @Override
    public String toString() {
        return this.description;
    }
}
