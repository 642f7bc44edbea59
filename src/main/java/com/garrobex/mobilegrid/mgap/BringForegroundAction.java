/*
 * Asks the main screen to bring the app to the front and holds the profile until the handler has
 * done it: lock() first, then message 35, then super.execute(), the same handshake as
 * BasePostAction.post.
 */
package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Brings MobileGrid to the foreground when another app is on top (handler message 35).
 */
public class BringForegroundAction extends BaseAction {

	public BringForegroundAction() {
		super();
	}

	public BringForegroundAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_BRING_FOREGROUND;
	}

	public static String getActionName() {
		return "BRING-FOREGROUND";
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
		MobileGrid.gLogger.putt("BringForegroundAction.execute\n");
		// The lock is taken before the message is sent, so the handler's unlock cannot come before
		// the lock.
		lock();
		m_handler.obtainMessage(MobileGrid.MESSAGE_BRING_FOREGROUND).sendToTarget();
		return super.execute();
	}
}
