package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * SET-DATA: sets the processed string (what the following actions work on and post) to "value",
 * or to the variable named by "var" (an unset variable gives an empty string).
 */
public class SetDataAction extends BaseAction {

	public SetDataAction() {
		super();
		m_iActionType = ACTION_SET_DATA;
	}

	public SetDataAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_SET_DATA;
	}

	public static String getActionName() {
		return "SET-DATA";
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
		// "value" may be empty and still counts; it wins over "var".
		return m_hmParams.get("value") != null || ActionValues.notEmpty(m_hmParams.get("var"));
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": no value or variable (value, var)";
	}

	@Override
	public boolean execute() {
		String strData = m_hmParams.get("value");
		// Only a missing value falls back to the variable; value="" sets empty data.
		if (strData == null)
			strData = ActionValues.getSource(m_hmParams);
		MobileGrid.gLogger.putt("ACTION_SET_DATA: %s\n", strData);
		setProcessedData(strData);
		return super.execute();
	}
}
