package com.ellevio.lib.system.comm;

/** A serial port of the device. */
public class SerialPort {
}
