/*
 * Outcomes of a reader operation; ATRfidReaderException uses a code's name as its message, and
 * sendCommand reports send failures as OperationFailed.
 */
package com.ellevio.lib.dev.rfid.type;

/** Result of a reader operation. */
public enum ResultCode {
	NoError,
	Busy,
	InvalidResponse,
	MemoryOverrun,
	MemoryLocked,
	InsufficientPower,
	NonSpecificError,
	HandleMismatch,
	CRCError,
	NoTagReply,
	InvalidPassword,
	ZeroKillPassword,
	TagLost,
	CommandFormatError,
	ReadCountInvalid,
	OutOfRetries,
	OperationFailed
}
