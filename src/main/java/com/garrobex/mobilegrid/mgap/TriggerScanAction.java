package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Triggers a scan on the scanner (MobileGrid.doSendScanCommand through message 64). The scan
 * comes back as a new scan; the engine does not wait for it.
 */
public class TriggerScanAction extends BaseAction {

	public TriggerScanAction() {
		super();
	}

	public TriggerScanAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_TRIGGER_SCAN;
	}

	public static String getActionName() {
		return "TRIGGER-SCAN";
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
		MobileGrid.gLogger.putt("TriggerScanAction.execute\n");
		// message 64 does not unlock the engine, so no lock is taken
		m_handler.obtainMessage(MobileGrid.MESSAGE_TRIGGER_SCAN).sendToTarget();
		// Returns without super.execute(), because there is no lock to wait on.
		return true;
	}
}
