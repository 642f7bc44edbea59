/*
 * Writes the literal "value" parameter into the variable named by "var" through pushVariable, then
 * returns the base execute's result. execute repeats the "var" test of checkAction, so it fails
 * and logs on its own. The value is taken as written and not looked up as another variable.
 */
package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * SET-VAR: sets the variable named by "var" to "value" (empty when not given).
 */
public class SetVarAction extends BaseAction {

	public SetVarAction() {
		super();
		m_iActionType = ACTION_SET_VAR;
	}

	public SetVarAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_SET_VAR;
	}

	public static String getActionName() {
		return "SET-VAR";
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
			MobileGrid.gLogger.putt("ACTION_SET_VAR: no variable\n");
			return false;
		}
		String strValue = m_hmParams.get("value");
		// With var "qty" and no value, qty is set to "", so pushVariable is never handed null.
		if (strValue == null)
			strValue = "";
		MobileGrid.gLogger.putt("ACTION_SET_VAR: %s=%s\n", strVar, strValue);
		pushVariable(strVar, strValue);
		return super.execute();
	}
}
