/*
 * Common base for devices: it exposes the input and output streams that subclasses fill in, and
 * keeps one connection-state listener and the current state.
 */
package com.ellevio.lib.dev.rfid.device;

import com.ellevio.lib.dev.rfid.device.event.IConnectionStateListener;
import com.ellevio.lib.dev.rfid.type.ConnectionState;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class Device {

	protected InputStream inputStream;
	protected OutputStream outputStream;
	protected IConnectionStateListener connectionStateListener = null;
	/**
	 * Every device starts out disconnected until a subclass changes this.
	 */
	protected ConnectionState connectionState = ConnectionState.Disconnected;

	public InputStream getInputStream() {
		return inputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	/**
	 * Only one listener is held, so a second call replaces the first.
	 */
	public void setConnectionStateListener(IConnectionStateListener listener) {
		this.connectionStateListener = listener;
	}

}
