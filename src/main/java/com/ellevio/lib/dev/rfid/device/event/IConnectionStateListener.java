package com.ellevio.lib.dev.rfid.device.event;

import com.ellevio.lib.dev.rfid.type.ConnectionState;

/** Told when a device's connection state changes. */
public interface IConnectionStateListener {

	/**
	 * Gets the state the connection has just moved to.
	 */
	void onConnectionStateChanged(ConnectionState state);
}
