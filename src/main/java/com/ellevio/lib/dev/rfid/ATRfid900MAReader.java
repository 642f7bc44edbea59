/*
 * Builds a reader for the 900MA module over a serial port opened at 115200 baud, and registers
 * itself to hear that port's connection-state changes.
 */
package com.ellevio.lib.dev.rfid;

import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.rfid.device.DevSerialPort;
import com.ellevio.lib.dev.rfid.device.event.IConnectionStateListener;
import com.ellevio.lib.dev.rfid.module.Module900MA;
import com.ellevio.lib.dev.rfid.type.ConnectionState;

public class ATRfid900MAReader extends ATRfidReader implements IConnectionStateListener {

	private static final String TAG = ATRfid900MAReader.class.getSimpleName();

	/**
	 * Field initializers run before the constructor body, so this port already exists when it is
	 * wired up below.
	 */
	private DevSerialPort serialPort = new DevSerialPort(getSerialPortName(), 115200);

	private Module900MA module;

	public ATRfid900MAReader() {
		serialPort.setConnectionStateListener(this);

		// The module gets the same port object, so it shares its streams.
		module = new Module900MA(serialPort);
	}

	@Override
	public void onConnectionStateChanged(ConnectionState state) {

	}
}
