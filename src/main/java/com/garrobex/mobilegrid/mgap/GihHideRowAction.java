package com.garrobex.mobilegrid.mgap;

import android.os.Bundle;
import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * GIH-HIDE-ROW: hides or shows a grid row.
 * <p>
 * Parameters: row (the grid row, from 1), hide (default true), grid_slot (-1 the grid on screen, 0
 * the first, 1 the second; default -1).
 */
public class GihHideRowAction extends BaseAction {

	public GihHideRowAction() {
		super();
		m_iActionType = ACTION_GIH_HIDE_ROW;
	}

	public GihHideRowAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_GIH_HIDE_ROW;
	}

	public static String getActionName() {
		return "GIH-HIDE-ROW";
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
		MobileGrid.gLogger.putt("ACTION_GIH_HIDE_ROW execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_GIH_HIDE_ROW);
		Bundle bundle = new Bundle();
		// Unboxed after checkAction, so row is 1 or more here. A missing grid_slot goes as -1, the
		// grid on screen.
		bundle.putInt("row", GihParams.getInt(m_hmParams, "row", 0));
		bundle.putInt("grid_slot", GihParams.getInt(m_hmParams, "grid_slot", -1));
		// A missing hide hides the row; false shows it again.
		bundle.putBoolean("hide", GihParams.getBool(m_hmParams, "hide", true));
		msg.setData(bundle);
		// the handler does not unlock for this message, so nothing waits for it
		msg.sendToTarget();
		return true;
	}

	@Override
	public boolean checkAction() {
		Integer iRow = GihParams.getInt(m_hmParams, "row", 0);
		// The default 0 fails the row > 0 test, so row is required; 0 and negative rows fail too.
		return iRow != null && iRow > 0 && GihParams.getInt(m_hmParams, "grid_slot", -1) != null;
	}

	@Override
	public String getCheckActionErrorString() {
		if (checkAction()) {
			return "";
		}
		return getActionName() + ": row must be a number from 1, grid_slot a number";
	}
}
