package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * ELSE: reached only after the IF's branch ran; ProfileInfo then goes on after the matching ENDIF.
 */
public class ElseAction extends BaseAction {

	public ElseAction() {
		super();
		m_iActionType = ACTION_ELSE;
	}

	public ElseAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_ELSE;
	}

	public static String getActionName() {
		return "ELSE";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("ACTION_ELSE execute\n");
		// Nothing happens here but the base execute. The jump past the matching ENDIF is done by
		// ProfileInfo.
		return super.execute();
	}
}
