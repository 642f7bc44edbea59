package com.garrobex.mobilegrid.mgap;

import java.util.HashMap;

/**
 * Posts the address of a connected scanner into the current grid cell: "device" 0 (the default)
 * is the first device, 1 the second. A device not connected posts an empty text.
 */
public class PostScannerAddrAction extends BasePostAction {

	private int m_iDevice;

	public PostScannerAddrAction() {
		super();
	}

	public PostScannerAddrAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_POST_SCANNER_ADDR;
		m_iDevice = getIntParam("device", 0);
		// A negative device is reported and reset to 0, the first device.
		if (m_iDevice < 0) {
			setError("device must be 0 or more");
			m_iDevice = 0;
		}
	}

	public static String getActionName() {
		return "POST-SCANNER-ADDR";
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean execute() {
		// The device is not checked against an upper bound here.
		return postData(getConnectedDeviceAddr(m_iDevice));
	}
}
