/*
 * Reads the variable names from vars with parseArray and appends each variable's value, with the
 * separator between values. It hands the joined text to ActionValues.setResult, which stores it
 * where var says.
 */
package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * CONCAT: joins the variables listed in "vars" (["a", "b"]) with "separator" (default none) into
 * the variable named by "var", or into the processed string. An unset variable adds "".
 */
public class ConcatAction extends BaseAction {

	public ConcatAction() {
		super();
		m_iActionType = ACTION_CONCAT;
	}

	public ConcatAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_CONCAT;
	}

	public static String getActionName() {
		return "CONCAT";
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
		// This only checks that vars is given. Whether it parses into a list is known only in
		// execute, where a null stops the profile.
		return ActionValues.notEmpty(m_hmParams.get("vars"));
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": no variables (vars)";
	}

	@Override
	public boolean execute() {
		String[] vars = parseArray(m_hmParams.get("vars"));
		if (vars == null) {
			MobileGrid.gLogger.putt("ACTION_CONCAT: no variables\n");
			return false;
		}
		String strSeparator = m_hmParams.get("separator");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < vars.length; i++) {
			// The separator goes before every item but the first, and even an unset variable gets
			// one. So a, b, c with "-" and b unset give "a--c".
			if (i > 0 && strSeparator != null)
				sb.append(strSeparator);
			String strValue = getVariable(vars[i]);
			if (strValue != null)
				sb.append(strValue);
		}
		MobileGrid.gLogger.putt("ACTION_CONCAT: %s\n", sb.toString());
		ActionValues.setResult(m_hmParams, sb.toString());
		return super.execute();
	}
}
