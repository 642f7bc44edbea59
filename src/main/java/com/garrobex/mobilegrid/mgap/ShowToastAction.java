/*
 * Sends "message" to the main handler as MESSAGE_TOAST and returns true at once, taking no lock
 * and not calling the base execute.
 */
package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Shows the "message" as a toast (handler message 12). The profile goes on at once.
 */
public class ShowToastAction extends BaseAction {

	public ShowToastAction() {
		super();
	}

	public ShowToastAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_SHOW_TOAST;
	}

	public static String getActionName() {
		return "SHOW-TOAST";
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
		MobileGrid.gLogger.putt("ShowToastAction.execute\n");
		// The parameter goes out as the message object unchecked; a missing "message" is sent as
		// null.
		m_handler.obtainMessage(MobileGrid.MESSAGE_TOAST, m_hmParams.get("message")).sendToTarget();
		return true;
	}
}
