/*
 * GIH-DELETE-ROW validates the row, locks, then sends the row to the grid handler in a Bundle.
 * Ending with super.execute() follows the document's other locking actions that wait on the
 * handler.
 */
package com.garrobex.mobilegrid.mgap;

import android.os.Bundle;
import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * GIH-DELETE-ROW: deletes a row of the grid on screen.
 * <p>
 * Parameter: row (the grid row, from 1; -1 or missing: the current row).
 */
public class GihDeleteRowAction extends BaseAction {

	public GihDeleteRowAction() {
		super();
		m_iActionType = ACTION_GIH_DELETE_ROW;
	}

	public GihDeleteRowAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_GIH_DELETE_ROW;
	}

	public static String getActionName() {
		return "GIH-DELETE-ROW";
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
		MobileGrid.gLogger.putt("ACTION_GIH_DELETE_ROW execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		lock();
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_GIH_DELETE_ROW);
		Bundle bundle = new Bundle();
		// Unboxing is safe because checkAction has already rejected a non-numeric row, which is
		// the only case where getInt returns null.
		bundle.putInt("row", GihParams.getInt(m_hmParams, "row", -1));
		msg.setData(bundle);
		msg.sendToTarget();
		return super.execute();
	}

	@Override
	public boolean checkAction() {
		Integer iRow = GihParams.getInt(m_hmParams, "row", -1);
		// A missing row defaults to -1 (the current row) and passes. For example, "0" or "-2"
		// fail, and "abc" gives null and fails.
		return iRow != null && (iRow == -1 || iRow > 0);
	}

	@Override
	public String getCheckActionErrorString() {
		if (checkAction()) {
			return "";
		}
		return getActionName() + ": row must be -1 or a number from 1";
	}
}
