/*
 * Maps reader result outcomes to byte codes with descriptions; the narrowing cast stores Timeout
 * (254) as -2 and CRCError (255) as -1.
 */
package com.ellevio.lib.dev.rfid.module.pr9200;

public enum PR9200ResultCode {

	Success(0, "Success"),
	
	FailReadMemory(9, "Failure to read the tag memory"),
	FailWriteData(16, "Failure to write data"),
	
	FailMultipleMode(11, "'Read Type C Tag ID Multiple' in Operation"),
	FailNotMultipleMode(13, "Not in mode 'Read Type C Type ID Multiple'"),
	InvalidParam(14, "Invalid parameter"),
	
	FailKill(18, "Failure to kill a tag"),
	FailLock(19, "Failure to lock a tag"),
	FailRead(21, "Failure to read a tag"),
	NotSupport(24, "Not suppored command"),
	Timeout(254, "Timeout"),
	CRCError(255, "CRC Error"); 

	private byte code;
	private String description;
	
	private PR9200ResultCode(int code, String description) { 
		this.code = (byte)code;
		this.description = description;
	}
	
	/**
	 * Defers to the enum default, so this yields the constant name, such as "FailReadMemory", not
	 * its description.
	 */
	public String toString()  {
		return super.toString();
	}

}
