/*
 * Checks the numeric parameters and fills in a missing address from the device connected in slot
 * device_id. It then passes the device, address, connect flag and BLE settings to the handler in a
 * Bundle under message 54, holding the profile through lock() until the handler unlocks.
 */
package com.garrobex.mobilegrid.mgap;

import android.os.Bundle;
import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Connects or disconnects a scanner through the device manager (message 54). Without an address
 * the device connected in slot device_id is meant; an address the device manager does not hold
 * opens its screen.
 */
public class ConnectAction extends BaseAction {

	public ConnectAction() {
		super();
	}

	public ConnectAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_CONNECT;
	}

	public static String getActionName() {
		return "CONNECT";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean checkAction() {
		// getInt gives -1 for text that is not a number, so this rejects non-numbers as well as
		// negatives; a missing value counts as 0.
		return getInt("device_id", 0) >= 0 && getInt("ble", 0) >= 0 && getInt("ble_type", 0) >= 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return "CONNECT: device_id, ble and ble_type must be numbers of 0 or more";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("ConnectAction.execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			// A bad parameter is logged and the action skipped; returning true lets the profile go
			// on.
			return true;
		}
		int iDeviceId = getInt("device_id", 0);
		String strAddress = m_hmParams.get("address");
		if (strAddress == null || strAddress.length() == 0)
			strAddress = getConnectedDeviceAddr(iDeviceId);
		String strConnect = m_hmParams.get("connect");

		Bundle data = new Bundle();
		data.putInt("deviceId", iDeviceId);
		// When no address is given and nothing is connected in that slot, an empty address is
		// sent.
		data.putString("address", strAddress != null ? strAddress : "");
		// Connecting is the default: only "0" or "false" (in any case) disconnect, so a missing
		// value or "no" still connects.
		data.putBoolean("connect", !("0".equals(strConnect) || "false".equalsIgnoreCase(strConnect)));
		data.putInt("ble", getInt("ble", 0));
		data.putInt("ble_type", getInt("ble_type", 0));

		lock();
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_CONNECT);
		msg.setData(data);
		msg.sendToTarget();
		return super.execute();
	}

	private int getInt(String name, int def) {
		String value = m_hmParams.get(name);
		if (value == null || value.length() == 0)
			return def;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
