package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * GIH-SET-PREFIX: sets the prefix of the names of grids created from now on.
 * <p>
 * Parameter: prefix (missing or empty: no prefix).
 */
public class GihSetPrefixAction extends BaseAction {

	public GihSetPrefixAction() {
		super();
		m_iActionType = ACTION_GIH_SET_PREFIX;
	}

	public GihSetPrefixAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_GIH_SET_PREFIX;
	}

	public static String getActionName() {
		return "GIH-SET-PREFIX";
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
		MobileGrid.gLogger.putt("ACTION_GIH_SET_PREFIX execute\n");
		// There is no check: every value is accepted, and a missing prefix sends "", which means
		// no prefix.
		String strPrefix = m_hmParams.get("prefix");
		// Locked before the message goes out, so an unlock from the handler cannot come ahead of
		// the lock.
		lock();
		m_handler.obtainMessage(MobileGrid.MESSAGE_GIH_SET_PREFIX, strPrefix == null ? "" : strPrefix).sendToTarget();
		return super.execute();
	}
}
