/*
 * Sends message 44 to the main screen so that it stops the timer event, then returns what
 * super.execute() gives. No lock() is taken first, unlike the actions that hold the profile until
 * the handler unlocks.
 */
package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * CANCEL-TIME-EVENT: stops the timer events (message 44: MgapEngine.stopTimerEvent, whose
 * TimeEvent.stop cancels the alarm with message 30).
 */
public class CancelTimeEventAction extends BaseAction {

	public CancelTimeEventAction() {
		super();
		m_iActionType = ACTION_CANCEL_TIME_EVENT;
	}

	public CancelTimeEventAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_CANCEL_TIME_EVENT;
	}

	public static String getActionName() {
		return "CANCEL-TIME-EVENT";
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
		MobileGrid.gLogger.putt("ACTION_CANCEL_TIME_EVENT execute\n");
		// The message carries no arguments, so it stops the timer events without naming any one of
		// them.
		m_handler.obtainMessage(MobileGrid.MESSAGE_CANCEL_EVENT).sendToTarget();
		return super.execute();
	}
}
