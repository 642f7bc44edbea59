package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Shows the "message" in a snackbar over the grid (handler message 17). The profile goes on at once.
 */
public class ShowSnackAction extends BaseAction {

	public ShowSnackAction() {
		super();
	}

	public ShowSnackAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_SHOW_SNACK_MESSAGE;
	}

	public static String getActionName() {
		return "SHOW-SNACK";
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
		MobileGrid.gLogger.putt("ShowSnackAction.execute\n");
		// No lock is taken and true is returned at once, so the next action runs while the
		// snackbar shows. A missing "message" is sent as null.
		m_handler.obtainMessage(MobileGrid.MESSAGE_SNACK, m_hmParams.get("message")).sendToTarget();
		return true;
	}
}
