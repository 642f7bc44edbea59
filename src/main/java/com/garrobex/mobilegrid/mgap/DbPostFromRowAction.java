package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Posts the value of a column of the DB row (m_hmDbRow) into the grid's current cell, as a scan
 * is posted (message 6); "concatenate" "1" (or "true") adds it to the cell's text after a comma.
 * A column the row doesn't have posts nothing.
 */
public class DbPostFromRowAction extends BaseAction {

	public DbPostFromRowAction() {
		super();
	}

	public DbPostFromRowAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_DB_POST_FROM_ROW;
	}

	public static String getActionName() {
		return "DB-POST-FROM-ROW";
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
		// A column the row lacks gives null: nothing is posted and no lock is taken.
		String strValue = m_hmDbRow.get(LookupDb.param(m_hmParams, "column"));
		MobileGrid.gLogger.putt("ACTION_DB_POST_FROM_ROW %s\n", strValue);
		if (strValue == null)
			return true;
		// Defaults to false; only "1" or "true" adds the value after a comma.
		boolean bConcatenate = LookupDb.flag(m_hmParams, "concatenate", false);
		// Locked only once there is a value to post, before the message is sent.
		lock();
		// arg1: the current grid (slot -1); arg2: 1 to concatenate
		m_handler.obtainMessage(MobileGrid.MESSAGE_POST_DATA, -1, bConcatenate ? 1 : 0, strValue).sendToTarget();
		return super.execute();
	}

	@Override
	public boolean checkAction() {
		return LookupDb.param(m_hmParams, "column").length() > 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": no column named";
	}
}
