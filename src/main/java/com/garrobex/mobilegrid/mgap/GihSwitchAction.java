/*
 * Shows grid slot 0 or 1. execute first runs checkAction on grid_slot, then takes the lock, sends
 * MobileGrid's switch message and ends with the base execute. An invalid slot is logged and
 * returns false.
 */
package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * GIH-SWITCH: shows the first or the second grid.
 * <p>
 * Parameter: grid_slot (0 or 1).
 */
public class GihSwitchAction extends BaseAction {

	public GihSwitchAction() {
		super();
		m_iActionType = ACTION_GIH_SWITCH;
	}

	public GihSwitchAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_GIH_SWITCH;
	}

	public static String getActionName() {
		return "GIH-SWITCH";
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
		MobileGrid.gLogger.putt("ACTION_GIH_SWITCH execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		lock();
		// Sending follows lock, so the handler's unlock can't come first. checkAction has just
		// passed, so arg1 is 0 or 1 and the -1 default never reaches the handler.
		m_handler.obtainMessage(MobileGrid.MESSAGE_GIH_SWITCH, GihParams.getInt(m_hmParams, "grid_slot", -1), 0).sendToTarget();
		return super.execute();
	}

	@Override
	public boolean checkAction() {
		Integer iSlot = GihParams.getInt(m_hmParams, "grid_slot", -1);
		// The null check comes before unboxing. A missing or non-numeric slot (-1) fails, and so
		// does 2.
		return iSlot != null && (iSlot == 0 || iSlot == 1);
	}

	@Override
	public String getCheckActionErrorString() {
		if (checkAction()) {
			return "";
		}
		return getActionName() + ": grid_slot must be 0 or 1";
	}
}
