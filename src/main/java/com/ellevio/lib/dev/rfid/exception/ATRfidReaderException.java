package com.ellevio.lib.dev.rfid.exception;

import com.ellevio.lib.dev.rfid.type.ResultCode;

/** A reader operation failed with a result code; the message is the code's name. */
public class ATRfidReaderException extends Exception {

	public ATRfidReaderException(ResultCode code) {
		// Only the code's name is kept. The ResultCode itself is not stored.
		super(code.toString());
	}
}
