package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * GIH-SHOW: brings the grid screen to the front. No parameters.
 */
public class GihShowAction extends BaseAction {

	public GihShowAction() {
		super();
		m_iActionType = ACTION_GIH_SHOW;
	}

	public GihShowAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_GIH_SHOW;
	}

	public static String getActionName() {
		return "GIH-SHOW";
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
		// There are no parameters and no check: this always sends and returns true, without
		// waiting for the screen.
		MobileGrid.gLogger.putt("ACTION_GIH_SHOW execute\n");
		// the handler does not unlock for this message, so nothing waits for it
		m_handler.obtainMessage(MobileGrid.MESSAGE_SHOW).sendToTarget();
		return true;
	}
}
