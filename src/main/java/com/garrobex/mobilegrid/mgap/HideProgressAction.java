/*
 * Closes the progress dialog. It takes the lock, sends MobileGrid the hide-progress message, then
 * leaves the result to the base execute.
 */
package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Closes the progress dialog SHOW-PROGRESS opened (handler message 67).
 */
public class HideProgressAction extends BaseAction {

	public HideProgressAction() {
		super();
	}

	public HideProgressAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_HIDE_PROGRESS_DIALOG;
	}

	public static String getActionName() {
		return "HIDE-PROGRESS";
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
		MobileGrid.gLogger.putt("HideProgressAction.execute\n");
		// Locking before sending means the handler's unlock can't arrive before the lock exists.
		lock();
		m_handler.obtainMessage(MobileGrid.MESSAGE_HIDE_PROGRESS_DIALOG).sendToTarget();
		return super.execute();
	}
}
