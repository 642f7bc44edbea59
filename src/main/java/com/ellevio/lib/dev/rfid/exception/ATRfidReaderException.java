// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.ellevio.lib.dev.rfid.exception;

import com.ellevio.lib.dev.rfid.type.ResultCode;

/** A reader operation failed with a result code. */
public class ATRfidReaderException extends Exception {

	public ATRfidReaderException(ResultCode code) {
		throw new UnsupportedOperationException("scaffold");
	}
}
