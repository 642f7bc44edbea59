package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * GRID-EDIT: allows or forbids editing the grid's cells by tapping them.
 * <p>
 * Parameter: allow (default true).
 */
public class GridEditAction extends BaseAction {

	public GridEditAction() {
		super();
		m_iActionType = ACTION_GRID_EDIT;
	}

	public GridEditAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_GRID_EDIT;
	}

	public static String getActionName() {
		return "GRID-EDIT";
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
		MobileGrid.gLogger.putt("ACTION_GRID_EDIT execute\n");
		// A missing allow allows editing. It reaches the handler as arg1, 1 or 0.
		boolean bAllow = GihParams.getBool(m_hmParams, "allow", true);
		// the handler does not unlock for this message, so nothing waits for it
		m_handler.obtainMessage(MobileGrid.MESSAGE_GRID_EDIT, bAllow ? 1 : 0, 0).sendToTarget();
		return true;
	}
}
