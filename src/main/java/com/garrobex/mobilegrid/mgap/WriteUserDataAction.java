package com.garrobex.mobilegrid.mgap;

import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Writes user data to the next tag through the connected reader in slot "slot" (message 66).
 * The data are the "data" parameter, else the value of the variable "var", else the processed
 * scan. The device manager answers only on its own (message 129), so the engine does not wait.
 */
public class WriteUserDataAction extends BaseAction {

	public WriteUserDataAction() {
		super();
	}

	public WriteUserDataAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_WRITE_USER_DATA;
	}

	public static String getActionName() {
		return "WRITE-USER-DATA";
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
		// A missing or empty slot counts as 0. Text that is not a number gives -1, and "-2" parses
		// but still fails.
		return getSlot() >= 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return "WRITE-USER-DATA: slot must be a number of 0 or more";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("WriteUserDataAction.execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return true;
		}
		String strData = m_hmParams.get("data");
		// The order is "data", then the value of "var", then the processed scan. If "var" is set
		// but its value is empty, the processed scan is not tried.
		if (strData == null || strData.length() == 0) {
			String strVar = m_hmParams.get("var");
			strData = (strVar != null && strVar.length() > 0) ? getVariable(strVar) : m_strProcessedString;
		}
		// When no data is found, nothing is sent, but the action still returns true.
		if (strData == null || strData.length() == 0) {
			MobileGrid.gLogger.putt("WriteUserDataAction: no data\n");
			return true;
		}
		// The slot travels as arg1.
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_WRITE_USER_DATA, getSlot(), 0);
		// Message.getData() creates the bundle if the message has none.
		msg.getData().putString("user_data", strData);
		msg.sendToTarget();
		return true;
	}

	private int getSlot() {
		String value = m_hmParams.get("slot");
		if (value == null || value.length() == 0)
			return 0;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
