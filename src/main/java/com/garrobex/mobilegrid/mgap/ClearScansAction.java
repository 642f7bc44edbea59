package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * CLEAR-SCANS: drops the scans and events queued for the engine; the main screen does it
 * (message 65) and unlocks.
 */
public class ClearScansAction extends BaseAction {

	public ClearScansAction() {
		super();
		m_iActionType = ACTION_CLEAR_SCANS;
	}

	public ClearScansAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_CLEAR_SCANS;
	}

	public static String getActionName() {
		return "CLEAR-SCANS";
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
		MobileGrid.gLogger.putt("ACTION_CLEAR_SCANS execute\n");
		// Locked before the message is sent, so the main screen's unlock after it drops the queued
		// scans and events cannot come first.
		lock();
		m_handler.obtainMessage(MobileGrid.MESSAGE_CLEAR_SCANS).sendToTarget();
		return super.execute();
	}
}
