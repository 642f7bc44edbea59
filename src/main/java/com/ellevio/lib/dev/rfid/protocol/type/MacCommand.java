package com.ellevio.lib.dev.rfid.protocol.type;

/** MAC commands of the ATX00S1 module. A command's code is its ordinal, CMD_NONE = 0. */
public enum MacCommand {
	/**
	 * The ordinal is sent as the command code, so inserting or reordering constants changes what
	 * is sent.
	 */
	CMD_NONE,
	CMD_18K6CINV,
	CMD_18K6CREAD,
	CMD_18K6CWRITE,
	CMD_18K6CKILL,
	CMD_18K6CLOCK,
	CMD_18K6CBLOCKERASE,
	CMD_18K6CBLOCKWRITE;

	/** The command with this code; IllegalArgumentException for a code with none. */
	public static MacCommand fromValue(int value) {
		if (value < 0 || value >= values().length) {
			throw new IllegalArgumentException("Unknown MAC command " + value);
		}
		return values()[value];
	}
}
