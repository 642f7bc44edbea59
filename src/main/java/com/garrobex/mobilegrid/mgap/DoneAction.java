/*
 * Ends the running profile; execute reads no parameters, and its only work is the base step
 * followed by a false return.
 */
package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * DONE: ends the profile (its false result stops ProfileInfo.execute).
 */
public class DoneAction extends BaseAction {

	public DoneAction() {
		super();
		m_iActionType = ACTION_DONE;
	}

	public DoneAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_DONE;
	}

	public static String getActionName() {
		return "DONE";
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
		MobileGrid.gLogger.putt("ACTION_DONE execute\n");
		super.execute();
		// False is returned whatever super.execute yields, so DONE never lets the profile
		// continue.
		return false;
	}
}
