/*
 * GET-PREF reads one stored preference into a profile variable. checkAction only demands "pref",
 * and execute repeats that test before resolving the variable name and pushing the loaded value.
 */
package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * GET-PREF: reads the string preference "pref" from the app's shared preferences into the
 * variable named by "var" (default: the preference's name). A missing preference gives "".
 */
public class GetPrefAction extends BaseAction {

	public GetPrefAction() {
		super();
		m_iActionType = ACTION_GET_PREF;
	}

	public GetPrefAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_GET_PREF;
	}

	public static String getActionName() {
		return "GET-PREF";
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
		return ActionValues.notEmpty(m_hmParams.get("pref"));
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": no preference name (pref)";
	}

	@Override
	public boolean execute() {
		String strPref = m_hmParams.get("pref");
		// Repeats checkAction's test, so a missing "pref" returns false before anything is loaded
		// or pushed.
		if (!ActionValues.notEmpty(strPref)) {
			MobileGrid.gLogger.putt("ACTION_GET_PREF: no preference name\n");
			return false;
		}
		String strVar = m_hmParams.get("var");
		// Falls back to the preference's own name. For example, pref "site" with no var puts the
		// value into the variable "site".
		if (!ActionValues.notEmpty(strVar))
			strVar = strPref;
		String strValue = loadPreference(strPref);
		MobileGrid.gLogger.putt("ACTION_GET_PREF: %s=%s\n", strVar, strValue);
		pushVariable(strVar, strValue);
		return super.execute();
	}
}
