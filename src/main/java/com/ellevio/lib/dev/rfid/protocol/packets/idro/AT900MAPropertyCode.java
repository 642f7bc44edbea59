/*
 * Lists reader properties, each tagged with a single-character code and a readable description
 * that the constructor stores. All characters are distinct, and case separates several: 'C' is
 * Result while 'c' is ContinuousMode, and 'B' is LbtChannel while 'b' is Buzzer.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.idro;

public enum AT900MAPropertyCode {

	Unknown(' ', "Unknown"),

	Action('A', "Action"),
	Tag('T', "Tag"),
	Result('C', "Result"),
	Rssi('R', "RSSI"),

	// Current Settings
	Save('a', "Save"),
	Buzzer('b', "Buzzer"),
	Default('d', "Default"),
	ContinuousMode('c', "Continuous Mode"),
	AntennaStatus('e', "Antenna Status"),
	GlobalBand('f', "Global Band"),
	AntennaSwitchingCount('k', "Antenna Switching Count"),
	PacketOption('i', "Packet Option"),
	AntennaSwitchingTime('j', "Antenna Switching Time"),
	PowerIdleTime('0', "Power Idle Time"),
	PowerGain('p', "Power Gain"),

	// Options
	Version('v', "Version"),
	AccessPassword('w', "Access Password"),
	ReaderMode('x', "Reader Mode"),
	AutoCommand('y', "Auto Command"),	
	MaskBank('9', "Mask Bank"),
	MaskOffset(';', "Mask Offset"),
	MaskAction('8', "Mask Action"),
	MaskTarget('s', "Mask Target"),
	LbtChannel('B', "LBT Channel");

	private char code;
	private String description;
	
	private AT900MAPropertyCode(char code, String description) { 
		this.code = code;
		this.description = description;
	}
	
	/**
	 * Returns the description instead of the constant name, so valueOf(toString()) throws for
	 * values like "Antenna Status"; call name() to get the identifier back.
	 */
	public String toString()  {
		return this.description;
	}
	
}
