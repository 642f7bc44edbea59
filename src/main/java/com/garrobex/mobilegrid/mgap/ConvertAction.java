package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.math.BigInteger;
import java.util.HashMap;

/**
 * CONVERT: rewrites hex data (tag data as readers post it; the variable named by "var", or the
 * processed string) in one of the app's data posting formats ("format"): HEX, ASCII, DEC (one
 * number) or DEC BYTEWISE (each byte, blank-separated). Data that is not hex stops the profile.
 */
public class ConvertAction extends BaseAction {

	public ConvertAction() {
		super();
		m_iActionType = ACTION_CONVERT;
	}

	public ConvertAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_CONVERT;
	}

	public static String getActionName() {
		return "CONVERT";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	private static final String[] FORMATS = {"HEX", "ASCII", "DEC", "DEC BYTEWISE"};

	@Override
	public boolean checkAction() {
		String strFormat = m_hmParams.get("format");
		for (String format : FORMATS) {
			if (format.equalsIgnoreCase(strFormat))
				return true;
		}
		return false;
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": unknown format " + m_hmParams.get("format");
	}

	@Override
	public boolean execute() {
		String strFormat = m_hmParams.get("format");
		String strValue = ActionValues.getSource(m_hmParams);
		byte[] data = ActionValues.hexToBytes(strValue);
		// Data that is not hex, or an unknown format, stops the profile.
		if (data == null || !checkAction()) {
			MobileGrid.gLogger.putt("ACTION_CONVERT: can't convert %s to %s\n", strValue, strFormat);
			return false;
		}
		StringBuilder sb = new StringBuilder();
		// checkAction has passed, so the format is one of the four, and the final else is DEC
		// BYTEWISE.
		if (strFormat.equalsIgnoreCase("HEX")) {
			// Each byte is written as two upper-case digits, so the output has an even length.
			for (byte b : data)
				sb.append(String.format("%02X", b & 0xFF));
		} else if (strFormat.equalsIgnoreCase("ASCII")) {
			for (byte b : data)
				sb.append((char) (b & 0xFF));
		} else if (strFormat.equalsIgnoreCase("DEC")) {
			// Signum 1 reads the bytes as one unsigned big-endian number: 01 00 gives "256" and FF
			// gives "255", not "-1".
			sb.append(new BigInteger(1, data).toString());
		} else {
			for (int i = 0; i < data.length; i++)
				sb.append(i > 0 ? " " : "").append(data[i] & 0xFF);
		}
		MobileGrid.gLogger.putt("ACTION_CONVERT: %s -> %s\n", strValue, sb.toString());
		ActionValues.setResult(m_hmParams, sb.toString());
		return super.execute();
	}
}
