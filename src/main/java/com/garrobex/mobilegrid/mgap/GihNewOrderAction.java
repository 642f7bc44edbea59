package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * GIH-NEW-ORDER: keeps the grid and starts a new, empty one. No parameters.
 */
public class GihNewOrderAction extends BaseAction {

	public GihNewOrderAction() {
		super();
		m_iActionType = ACTION_GIH_NEW_ORDER;
	}

	public GihNewOrderAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_GIH_NEW_ORDER;
	}

	public static String getActionName() {
		return "GIH-NEW-ORDER";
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
		// There is no checkAction because there are no parameters. It always sends and returns
		// true without waiting.
		MobileGrid.gLogger.putt("ACTION_GIH_NEW_ORDER execute\n");
		// the handler does not unlock for this message, so nothing waits for it
		m_handler.obtainMessage(MobileGrid.MESSAGE_GIH_NEW_ORDER).sendToTarget();
		return true;
	}
}
