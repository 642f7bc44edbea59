package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * IF: evaluates a BaseCondition built from its parameters "var" (variable name; none for the
 * processed data), "operator" and "value". A false result makes ProfileInfo go on after the
 * matching ELSE (or ENDIF). A condition that can't be evaluated (unknown operator, missing value)
 * is false.
 */
public class IfAction extends BaseAction {

	public IfAction() {
		super();
		m_iActionType = ACTION_IF;
	}

	public IfAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_IF;
	}

	public static String getActionName() {
		return "IF";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	private BaseCondition getCondition() {
		// Missing parameters go to BaseCondition as null. A null var means the processed data is
		// tested.
		return new BaseCondition(m_hmParams.get("var"), m_hmParams.get("operator"), m_hmParams.get("value"));
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("ACTION_IF execute\n");
		// super.execute() runs first and its result is dropped. Only the condition's value is
		// returned.
		super.execute();
		return getCondition().evaluate();
	}

	@Override
	public boolean checkAction() {
		return getCondition().isValid();
	}

	@Override
	public String getCheckActionErrorString() {
		// Each call builds a new BaseCondition from the same parameters, so the check and the
		// message come from separate instances.
		return getCondition().isValid() ? "" : getActionName() + ": " + getCondition().getErrorString();
	}
}
