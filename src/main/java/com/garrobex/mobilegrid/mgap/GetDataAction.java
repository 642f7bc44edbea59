/*
 * GET-DATA copies the processed string into the variable named by "var"; checkAction and
 * getCheckActionErrorString test only that "var" is set, and execute repeats that test itself.
 */
package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * GET-DATA: puts the processed string into the variable named by "var".
 */
public class GetDataAction extends BaseAction {

	public GetDataAction() {
		super();
		m_iActionType = ACTION_GET_DATA;
	}

	public GetDataAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_GET_DATA;
	}

	public static String getActionName() {
		return "GET-DATA";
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
		// Same test as checkAction, so a missing or empty "var" fails the step before any variable
		// is written.
		if (!ActionValues.notEmpty(strVar)) {
			MobileGrid.gLogger.putt("ACTION_GET_DATA: no variable\n");
			return false;
		}
		// A null processed string is stored as "", so the variable always receives a non-null
		// value.
		String strData = m_strProcessedString != null ? m_strProcessedString : "";
		MobileGrid.gLogger.putt("ACTION_GET_DATA: %s=%s\n", strVar, strData);
		pushVariable(strVar, strData);
		return super.execute();
	}
}
