package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Shows a progress dialog with the "message" (handler message 61) until HIDE-PROGRESS; the profile goes on once it is shown.
 */
public class ShowProgressAction extends BaseAction {

	public ShowProgressAction() {
		super();
	}

	public ShowProgressAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_SHOW_PROGRESS_DIALOG;
	}

	public static String getActionName() {
		return "SHOW-PROGRESS";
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
		MobileGrid.gLogger.putt("ShowProgressAction.execute\n");
		// Locked before the message is sent, so an unlock that comes back from the dialog being
		// shown cannot arrive before the lock.
		lock();
		// A missing "message" parameter goes to the handler as a null object.
		m_handler.obtainMessage(MobileGrid.MESSAGE_SHOW_PROGRESS_DIALOG, m_hmParams.get("message")).sendToTarget();
		return super.execute();
	}
}
