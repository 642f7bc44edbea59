package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Posts the DB row (m_hmDbRow) into the grid's current row from the current column (message 5):
 * the values of "columns" ["a","b"] in that order ("" for one the row lacks), or every value of
 * the row. An empty row posts nothing.
 */
public class DbPostRowAction extends BaseAction {

	public DbPostRowAction() {
		super();
	}

	public DbPostRowAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_DB_POST_ROW;
	}

	public static String getActionName() {
		return "DB-POST-ROW";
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
		// Without a "columns" list that parses, every key of the row is posted, in the row map's
		// own order.
		String[] columns = parseArray(m_hmParams.get("columns"));
		if (columns == null)
			columns = m_hmDbRow.keySet().toArray(new String[0]);
		// Covers both an empty row and an empty "columns" list: nothing is locked or sent.
		if (m_hmDbRow.isEmpty() || columns.length == 0) {
			MobileGrid.gLogger.putt("ACTION_DB_POST_ROW: no DB row\n");
			return true;
		}
		String[] values = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			String strValue = m_hmDbRow.get(columns[i]);
			// "" keeps the later values in their column positions when the row lacks a column.
			values[i] = strValue == null ? "" : strValue;
		}
		lock();
		// arg1: the current grid (slot -1); arg2: -1, from the current column
		m_handler.obtainMessage(MobileGrid.MESSAGE_POST_ROW, -1, -1, values).sendToTarget();
		return super.execute();
	}
}
