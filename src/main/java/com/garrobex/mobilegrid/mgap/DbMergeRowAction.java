package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Merges variables into the DB row (m_hmDbRow): each column of "columns" ["a","b"] takes the
 * value of the variable at the same place in "vars" ["x","y"] ("" when it has none), replacing
 * the column's value or adding the column.
 */
public class DbMergeRowAction extends BaseAction {

	public DbMergeRowAction() {
		super();
	}

	public DbMergeRowAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_DB_MERGE_ROW;
	}

	public static String getActionName() {
		return "DB-MERGE-ROW";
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
		String[] columns = parseArray(m_hmParams.get("columns"));
		String[] vars = parseArray(m_hmParams.get("vars"));
		// If either list is missing, nothing is merged. With unequal lengths, the loop stops at
		// the shorter list.
		for (int i = 0; columns != null && vars != null && i < columns.length && i < vars.length; i++) {
			String strValue = getVariable(vars[i]);
			MobileGrid.gLogger.putt("ACTION_DB_MERGE_ROW %s = %s\n", columns[i], strValue);
			// A variable with no value still adds its column, as "".
			m_hmDbRow.put(columns[i], strValue == null ? "" : strValue);
		}
		return true;
	}

	@Override
	public boolean checkAction() {
		String[] columns = parseArray(m_hmParams.get("columns"));
		String[] vars = parseArray(m_hmParams.get("vars"));
		// Both lists must parse and have equal length. For example, ["a","b"] with ["x"] fails.
		return columns != null && vars != null && columns.length == vars.length;
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": columns and vars don't match";
	}
}
