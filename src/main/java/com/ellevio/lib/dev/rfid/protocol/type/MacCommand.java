// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.ellevio.lib.dev.rfid.protocol.type;

/** MAC commands of the ATX00S1 module. */
public enum MacCommand {
	CMD_NONE,
	CMD_18K6CINV,
	CMD_18K6CREAD,
	CMD_18K6CWRITE,
	CMD_18K6CKILL,
	CMD_18K6CLOCK,
	CMD_18K6CBLOCKERASE,
	CMD_18K6CBLOCKWRITE;

	/** The command with this code. */
	public static MacCommand fromValue(int value) {
		throw new UnsupportedOperationException("scaffold");
	}
}
