/*
 * Takes no parameters: locks the engine, asks the main handler to vibrate with MESSAGE_VIBRATE,
 * and returns the base execute's result.
 */
package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Vibrates the device briefly when the vibrate-on-scan setting is on (handler message 68).
 */
public class VibrateAction extends BaseAction {

	public VibrateAction() {
		super();
	}

	public VibrateAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_VIBRATE;
	}

	public static String getActionName() {
		return "VIBRATE";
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
		MobileGrid.gLogger.putt("VibrateAction.execute\n");
		// The lock comes before the message is sent, so the engine is already locked when the
		// handler gets MESSAGE_VIBRATE.
		lock();
		m_handler.obtainMessage(MobileGrid.MESSAGE_VIBRATE).sendToTarget();
		return super.execute();
	}
}
