/*
 * Copies the incoming data into a variable. It uses the data's text form when the event gave one,
 * otherwise the raw bytes decoded as a string, and otherwise an empty string.
 */
package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * DATAIN: puts the event's raw data (as it came in, before any action changed the processed
 * string) into the variable named by "var".
 */
public class DatainAction extends BaseAction {

	public DatainAction() {
		super();
		m_iActionType = ACTION_DATA_IN;
	}

	public DatainAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_DATA_IN;
	}

	public static String getActionName() {
		return "DATAIN";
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
		return ActionValues.notEmpty(m_hmParams.get("var"));
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": no variable (var)";
	}

	@Override
	public boolean execute() {
		String strVar = m_hmParams.get("var");
		if (!ActionValues.notEmpty(strVar)) {
			MobileGrid.gLogger.putt("ACTION_DATA_IN: no variable\n");
			// A missing var stops the profile by returning false, the same rule checkAction
			// reports ahead of time.
			return false;
		}
		String strData = m_strDatainString;
		if (strData == null)
			strData = m_btDatain != null ? new String(m_btDatain) : "";
		MobileGrid.gLogger.putt("ACTION_DATA_IN: %s=%s\n", strVar, strData);
		pushVariable(strVar, strData);
		return super.execute();
	}
}
