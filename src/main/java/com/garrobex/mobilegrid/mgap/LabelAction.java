/*
 * Marks a named place. getLabel gives the name JUMP targets are matched against. execute only logs
 * it and defers to the base execute.
 */
package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * LABEL: a place named by its parameter "label" that JUMP goes to (ProfileInfo.buildLabelMap).
 */
public class LabelAction extends BaseAction {

	public LabelAction() {
		super();
		m_iActionType = ACTION_LABEL;
	}

	public LabelAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_LABEL;
	}

	public static String getActionName() {
		return "LABEL";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	public String getLabel() {
		return m_hmParams.get("label");
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("ACTION_LABEL execute (%s)\n", getLabel());
		return super.execute();
	}

	@Override
	public boolean checkAction() {
		String strLabel = getLabel();
		// Null or empty fails. The name isn't trimmed, so " " counts as a label.
		return strLabel != null && strLabel.length() > 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": no label name";
	}
}
