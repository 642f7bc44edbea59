/*
 * Names a jump target without moving anything itself. execute only logs the label and defers to
 * the base execute. getJumpToLabel is what gets read to find the matching LABEL.
 */
package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * JUMP: ProfileInfo goes on after the LABEL named by the parameter "label".
 */
public class JumpAction extends BaseAction {

	public JumpAction() {
		super();
		m_iActionType = ACTION_JUMP;
	}

	public JumpAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_JUMP;
	}

	public static String getActionName() {
		return "JUMP";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	public String getJumpToLabel() {
		return m_hmParams.get("label");
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("ACTION_JUMP execute (%s)\n", getJumpToLabel());
		return super.execute();
	}

	@Override
	public boolean checkAction() {
		String strLabel = getJumpToLabel();
		// Null or empty fails. The label isn't trimmed, so " " passes and must match a LABEL named
		// " ".
		return strLabel != null && strLabel.length() > 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": no label to jump to";
	}
}
