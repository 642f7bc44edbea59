package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * RFID-PACKET-PARSE: splits a tag packet (the variable named by "var", or the processed string)
 * at "separator" (default ",") into the variables EPC, TID, RSSI and UserData, in the order
 * "fields" gives (default ["EPC", "TID", "RSSI", "UserData"]; an empty name skips a field). A
 * field the packet lacks leaves its variable empty, so no value of an earlier tag remains.
 */
public class RfidPacketParseAction extends BaseAction {

	/**
	 * This is the default order and also the only field names allowed.
	 */
	private static final String[] FIELDS = {VAR_EPC, VAR_TID, VAR_RSSI, VAR_UD};

	public RfidPacketParseAction() {
		super();
		m_iActionType = ACTION_RFID_PACKET_PARSE;
	}

	public RfidPacketParseAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_RFID_PACKET_PARSE;
	}

	public static String getActionName() {
		return "RFID-PACKET-PARSE";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	private String[] getFields() {
		String[] fields = parseArray(m_hmParams.get("fields"));
		return fields != null ? fields : FIELDS;
	}

	/** The first listed field that is not one of the packet's variables, or null. */
	private String getBadField() {
		for (String strField : getFields()) {
			// An empty name is accepted because it only skips a packet position.
			boolean bKnown = strField.length() == 0;
			for (String strName : FIELDS)
				bKnown |= strName.equals(strField);
			if (!bKnown)
				return strField;
		}
		return null;
	}

	@Override
	public boolean checkAction() {
		return getBadField() == null;
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": unknown field " + getBadField();
	}

	@Override
	public boolean execute() {
		if (!checkAction()) {
			MobileGrid.gLogger.putt("ACTION_RFID_PACKET_PARSE: %s\n", getCheckActionErrorString());
			return false;
		}
		String strPacket = ActionValues.getSource(m_hmParams);
		String strSeparator = m_hmParams.get("separator");
		// A missing or empty separator falls back to a comma.
		if (!ActionValues.notEmpty(strSeparator))
			strSeparator = ",";
		// split keeps the empty fields between two separators (-1: trailing ones too)
		String[] values = strPacket.split(java.util.regex.Pattern.quote(strSeparator), -1);
		String[] fields = getFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].length() == 0)
				continue;
			// For example, "E1,,-55" with the default fields gives EPC=E1, TID="", RSSI=-55 and
			// UserData="". Values past the listed fields are ignored.
			String strValue = i < values.length ? values[i].trim() : "";
			MobileGrid.gLogger.putt("ACTION_RFID_PACKET_PARSE: %s=%s\n", fields[i], strValue);
			pushVariable(fields[i], strValue);
		}
		return super.execute();
	}
}
