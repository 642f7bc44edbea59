package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * DELAY: waits for the parameter "time" (milliseconds) before the next action.
 */
public class DelayAction extends BaseAction {

	public DelayAction() {
		super();
		m_iActionType = ACTION_DELAY;
	}

	public DelayAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_DELAY;
	}

	public static String getActionName() {
		return "DELAY";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	/**
	 * @return the delay in milliseconds, or -1 if "time" is missing or not a number
	 */
	private long getTime() {
		try {
			// trim lets " 500 " parse as 500.
			return Long.parseLong(m_hmParams.get("time").trim());
		} catch (NullPointerException | NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public boolean execute() {
		long lTime = getTime();
		MobileGrid.gLogger.putt("ACTION_DELAY execute (%d ms)\n", lTime);
		// 0 doesn't wait. -1 comes only from a "time" that checkAction rejects.
		if (lTime > 0) {
			try {
				Thread.sleep(lTime);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, and the profile goes on.
				e.printStackTrace();
			}
		}
		return super.execute();
	}

	@Override
	public boolean checkAction() {
		// 0 is accepted as a valid time.
		return getTime() >= 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": time must be a number of milliseconds";
	}
}
