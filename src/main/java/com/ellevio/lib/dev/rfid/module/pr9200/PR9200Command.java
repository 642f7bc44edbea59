/*
 * Names the reader's command set, pairing each command with a numeric code and a description; the
 * constructor narrows the code to a byte and toString returns the description. Each code is
 * distinct, but constants are not declared in code order: BlockPermalockTypeCTag (131) comes
 * before KillTypeCTag (101), so ordinal() cannot stand in for the code.
 */
package com.ellevio.lib.dev.rfid.module.pr9200;

public enum PR9200Command {

	SetPowerControl(1, "Set Reader Power Control"),
	GetInfo(3, "Get Reader Information"),
	GetRegion(6, "Get Region"),
	SetRegion(7, "Set Region"),
	Reset(8, "Set System Reset"),

	GetSelectParam(11, "Get Type C A/I Select Parameters"),
	SetSelectParam(12, "Set Type C A/I Select Parameters"),
	GetQueryParam(13, "Get Type C A/I Query Related Parameters"),
	SetQueryParam(14, "Set Type C A/I Query Related Parameters"),

	GetChannel(17, "Get Current RF Channel"),
	SetChannel(18, "Set Current RF Channel"),
	GetFreqParam(19, "Get FH and LBT Parameters"),
	SetFreqParam(20, "Set FH and LBT Parameters"),
	GetPower(21, "Get Tx Power Level"),
	SetPower(22, "Set Tx Power Level"),
	ContinueMode(23, "RF CW Signal Control"),
	SetAntenna(27, "Set Antenna"),

	ReadTypeCUII(34, "Read Type C UII"),
	StartAutoRead(39, "Start Auto Read"),
	StopAutoRead(40, "Stop Auto Read"),
	ReadTypeCTagData(41, "Read Type C Tag Data"),

	GetFHT(48, "Get Frequency Hopping Table"),
	SetFHT(49, "Set Frequency Hopping Table"),
	GetModulation(50, "Get Modulration"),
	SetModulation(51, "Set Modulration"),
	GetAntiCollisionMode(52, "Get Anti-Collision Mode"),
	SetAntiCollisionMode(53, "Set Anti-Collision Mode"),

	StartAutoRead2(54, "Start Auto Read2"),
	StopAutoRead2(55, "Stop Auto Read2"),

	WriteTypeCTagData(70, "Write Type C Tag Data"),
	BlockWriteTypeCTagData(71, "BlockWrite Type C Tag Data"),
	BlockEraseTypeCTagData(72, "BlockErase Type C Tag Data"),
	BlockPermalockTypeCTag(131, "BlockPermalock Type C Tag"),
	KillTypeCTag(101, "Kill/Recom Type C Tag"),
	LockTypeCTag(130, "Lock Type C Tag"),

	GetTemperature(183, "Get Temperature"),
	GetRSSI(197, "Get RSSI"),
	ScanRSSI(198, "Scan RSSI"),

	UpdateRegistry(210, "Update Registry"),
	EraseRegistry(211, "Erase Registry"),
	GetRegistryItem(212, "Get Registry Item"),

	CommandFailure(255, "Command Failure");


	/**
	 * Signed byte, so codes above 127 wrap negative: 131 is stored as -125 and 255 as -1. Mask an
	 * unsigned wire value with 0xFF before comparing it.
	 */
	private byte code;
	private String description;
	
	private PR9200Command(int code, String description) { 
		this.code = (byte)code;
		this.description = description;
	}
	
	/**
	 * Returns the description rather than the constant name, so valueOf cannot parse the result
	 * back.
	 */
	public String toString()  {
		return this.description;
	}

}
