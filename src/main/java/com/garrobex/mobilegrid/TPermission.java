package com.garrobex.mobilegrid;

// One permission the app asks for: its request code, the permission, the reason shown to the user,
// and how often it was asked.
public class TPermission {
	public int iREQUEST_CODE;
	public String mPermission;
	public String sMessage;
	public int iCntRequests;

	/**
	 * iCntRequests is not set here, so every new instance starts at 0.
	 */
	public TPermission(int requestCode, String permission, String message) {
		iREQUEST_CODE = requestCode;
		mPermission = permission;
		sMessage = message;
	}
}
