package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * SET-CID: sets the customer id kept with the grid on screen and with the grids created from now
 * on.
 * <p>
 * Parameter: cid (missing: the processed data).
 */
public class SetCidAction extends BaseAction {

	public SetCidAction() {
		super();
		m_iActionType = ACTION_SET_CID;
	}

	public SetCidAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_SET_CID;
	}

	public static String getActionName() {
		return "SET-CID";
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
		MobileGrid.gLogger.putt("ACTION_SET_CID execute\n");
		String strCid = m_hmParams.containsKey("cid") ? m_hmParams.get("cid") : m_strProcessedString;
		// the handler does not unlock for this message, so nothing waits for it
		m_handler.obtainMessage(MobileGrid.MESSAGE_SET_CID, strCid == null ? "" : strCid).sendToTarget();
		return true;
	}
}
