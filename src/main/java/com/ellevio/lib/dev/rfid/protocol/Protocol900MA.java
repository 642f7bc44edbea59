package com.ellevio.lib.dev.rfid.protocol;

import com.ellevio.lib.dev.rfid.device.Device;

/**
 * AT900MA Protocol Handler
 */
public class Protocol900MA {

	/* From Parameters */
	private Device device;

	/* Protocol Monitoring Thread */
	private Thread thread;

	/* Running Status */
	private boolean running;

	/**
	 * Constructor
	 * 
	 * @param device
	 * Device
	 */
	public Protocol900MA(Device device) { 
		this.device = device;
		// A new handler starts with no monitoring thread and is not running.
		this.thread = null;
		this.running = false;
	}
}
