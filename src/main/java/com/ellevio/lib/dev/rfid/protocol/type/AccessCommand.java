package com.ellevio.lib.dev.rfid.protocol.type;

/** Tag access commands. A command's code is its ordinal. */
public enum AccessCommand {
	/**
	 * Order is the wire code, Kill 0 to BlockWrite 5, so do not reorder.
	 */
	Kill,
	Lock,
	Read,
	Write,
	BlockErase,
	BlockWrite
}
