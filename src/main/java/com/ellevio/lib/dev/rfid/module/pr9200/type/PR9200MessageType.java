/*
 * Maps the three message kinds to byte codes 0, 1 and 2; toString returns the description.
 */
package com.ellevio.lib.dev.rfid.module.pr9200.type;

public enum PR9200MessageType {

	Command(0, "Command"),
	Response(1, "Response"),
	Notification(2, "Notification");
	
	private byte code;
	private String description;
	
	private PR9200MessageType(int code, String description) { 
		this.code = (byte)code;
		this.description = description;
	}
	
	public String toString()  {
		return this.description;
	}
}
