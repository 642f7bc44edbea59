/*
 * Builds a byte array and sends it to the handler as message 103, with the array as obj and both
 * int arguments 0. Text is encoded as ISO-8859-1, one byte per char. A failed check or an empty
 * payload is logged and returns true, so the profile goes on and lock() is never taken.
 */
package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Sends raw bytes to the scanner through the device manager (message 103). The bytes are the
 * "data" parameter (hex digits when "hex" is 1), else the value of the variable "var", else the
 * processed scan.
 */
public class SendDataAction extends BaseAction {

	public SendDataAction() {
		super();
	}

	public SendDataAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_SEND_DATA;
	}

	public static String getActionName() {
		return "SEND-DATA";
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
		// Only hex mode is checked. With hex=1 the "data" parameter must parse, even when it is
		// missing and "var" could supply the bytes.
		return !isHex() || parseHex(m_hmParams.get("data")) != null;
	}

	@Override
	public String getCheckActionErrorString() {
		return "SEND-DATA: data must be pairs of hex digits";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("SendDataAction.execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return true;
		}
		byte[] bytes;
		String strData = m_hmParams.get("data");
		// An empty "data" counts as absent, and the code falls through to "var" or the processed
		// scan.
		if (strData != null && strData.length() > 0) {
			bytes = isHex() ? parseHex(strData) : strData.getBytes(StandardCharsets.ISO_8859_1);
		} else {
			String strVar = m_hmParams.get("var");
			String strValue = (strVar != null && strVar.length() > 0) ? getVariable(strVar) : m_strProcessedString;
			bytes = strValue != null ? strValue.getBytes(StandardCharsets.ISO_8859_1) : null;
		}
		// A "var" naming an unset variable, or an empty scan, ends here without sending anything.
		if (bytes == null || bytes.length == 0) {
			MobileGrid.gLogger.putt("SendDataAction: nothing to send\n");
			return true;
		}
		lock();
		m_handler.obtainMessage(103, 0, 0, bytes).sendToTarget();
		return super.execute();
	}

	private boolean isHex() {
		String value = m_hmParams.get("hex");
		// Only "1" or "true" (any case) turn hex mode on; "yes" does not.
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	private static byte[] parseHex(String hex) {
		if (hex == null)
			return null;
		// Whitespace is removed first, so "0A 1b" becomes "0A1b" and parses to the bytes 0x0A,
		// 0x1B. An odd count such as "ABC" gives null.
		String digits = hex.replaceAll("\\s", "");
		if (digits.length() == 0 || digits.length() % 2 != 0 || !digits.matches("[0-9A-Fa-f]+"))
			return null;
		// Each pair is parsed in base 16 and cast to byte, so "FF" is stored as -1.
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}
}
