package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * CANCEL-ORDER: drops the grid on screen (its list entry and file) and starts a new one. No
 * parameters.
 */
public class CancelOrderAction extends BaseAction {

	public CancelOrderAction() {
		super();
		m_iActionType = ACTION_CANCEL_ORDER;
	}

	public CancelOrderAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_CANCEL_ORDER;
	}

	public static String getActionName() {
		return "CANCEL-ORDER";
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
		MobileGrid.gLogger.putt("ACTION_CANCEL_ORDER execute\n");
		// the handler does not unlock for this message, so nothing waits for it
		m_handler.obtainMessage(MobileGrid.MESSAGE_CANCEL_ORDER).sendToTarget();
		// No lock and no super.execute: the message is only posted, so the grid is dropped and
		// replaced after this returns.
		return true;
	}
}
