package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * UPLOAD-GRID: uploads the grid to the cloud account once the running profile has finished.
 * <p>
 * Parameter: grid_slot (-1 the grid on screen with the second grid if it holds data, 0 the first,
 * 1 the second; default -1).
 */
public class UploadGridAction extends BaseAction {

	public UploadGridAction() {
		// Unlike the other actions, the no-argument constructor sets the action type as well.
		super();
		m_iActionType = ACTION_GIH_UPLOAD;
	}

	public UploadGridAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_GIH_UPLOAD;
	}

	public static String getActionName() {
		return "UPLOAD-GRID";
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
		MobileGrid.gLogger.putt("ACTION_GIH_UPLOAD execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			// Unlike the time-clock actions, an invalid grid_slot returns false.
			return false;
		}
		// The handler puts the upload off until this profile has finished, so the action must not
		// wait for it: arg1 0 asks for no unlock.
		m_handler.obtainMessage(MobileGrid.MESSAGE_UPLOAD_GRID, 0, GihParams.getInt(m_hmParams, "grid_slot", -1)).sendToTarget();
		return true;
	}

	@Override
	public boolean checkAction() {
		// Valid unless GihParams.getInt returns null for grid_slot.
		return GihParams.getInt(m_hmParams, "grid_slot", -1) != null;
	}

	@Override
	public String getCheckActionErrorString() {
		// The error string is empty when the check passes.
		if (checkAction()) {
			return "";
		}
		return getActionName() + ": grid_slot must be a number";
	}
}
