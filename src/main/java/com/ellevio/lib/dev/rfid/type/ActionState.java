package com.ellevio.lib.dev.rfid.type;

/** What a reader is doing. */
public enum ActionState {
	/**
	 * Declaration order sets ordinal(), which puts Stop at 0.
	 */
	Stop,
	Inventory6cMulti,
	Inventory6cSingle,
	ReadMemory6c,
	WriteMemory6c,
	Kill,
	Lock,
	BlockErase,
	BlockWrite
}
