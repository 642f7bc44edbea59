package com.ellevio.lib.dev;

/** Base of the RFID readers. */
public abstract class ATRfidReader {

	/**
	 * Name of the serial port the reader's module is on. No handheld's port name is known here, so
	 * it is empty, which DevSerialPort takes as no port configured.
	 */
	public String getSerialPortName() {
		// Returns an empty string, never null. A subclass may override it.
		return "";
	}
}
