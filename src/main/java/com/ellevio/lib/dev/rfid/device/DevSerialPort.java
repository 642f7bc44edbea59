/*
 * Records a serial port's name and baud rate as a Device; both constructors leave the streams
 * null, and the no-argument one uses an empty name and zero baud.
 */
package com.ellevio.lib.dev.rfid.device;

import com.ellevio.lib.system.comm.SerialPort;

public class DevSerialPort extends Device {

	private SerialPort serialPort = null;
	private String portName;
	private int baudRate;

	public DevSerialPort() {
		this.inputStream = null;
		this.outputStream = null;

		this.portName = "";
		this.baudRate = 0;
	}

	public DevSerialPort(String serialName, int baudRate) {
		this.inputStream = null;
		this.outputStream = null;

		this.portName = serialName;
		this.baudRate = baudRate;
	}
}
