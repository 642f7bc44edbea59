// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.ellevio.lib.dev;

/** Base of the RFID readers. */
public abstract class ATRfidReader {

	/** Name of the serial port the reader's module is on. */
	public String getSerialPortName() {
		throw new UnsupportedOperationException("scaffold");
	}
}
