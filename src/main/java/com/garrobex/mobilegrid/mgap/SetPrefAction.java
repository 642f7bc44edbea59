/*
 * Checks that a preference name is given and picks which variable to read. That is "var", or the
 * preference's own name when "var" is empty. It then stores the variable's value through
 * savePreference and returns the base execute's result. execute repeats the "pref" test of
 * checkAction, so it fails and logs even when checkAction was never called.
 */
package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * SET-PREF: saves the variable named by "var" (default: the preference's name) as the string
 * preference "pref" in the app's shared preferences. An unset variable is saved as "".
 */
public class SetPrefAction extends BaseAction {

	public SetPrefAction() {
		super();
		m_iActionType = ACTION_SET_PREF;
	}

	public SetPrefAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_SET_PREF;
	}

	public static String getActionName() {
		return "SET-PREF";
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
		if (!ActionValues.notEmpty(strPref)) {
			MobileGrid.gLogger.putt("ACTION_SET_PREF: no preference name\n");
			return false;
		}
		String strVar = m_hmParams.get("var");
		if (!ActionValues.notEmpty(strVar))
			strVar = strPref;
		String strValue = getVariable(strVar);
		if (strValue == null)
			strValue = "";
		MobileGrid.gLogger.putt("ACTION_SET_PREF: %s=%s\n", strPref, strValue);
		// The value is logged before it is saved, so the log shows what was written even if saving
		// does not take effect.
		savePreference(strPref, strValue);
		return super.execute();
	}
}
