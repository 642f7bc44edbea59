package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Puts the value of a column of the DB row (m_hmDbRow, as DB-GET-ROW or a record screen left it)
 * into the variable result_var; "" when the row has no such column.
 */
public class DbGetFromRowAction extends BaseAction {

	public DbGetFromRowAction() {
		super();
	}

	public DbGetFromRowAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_DB_GET_FROM_ROW;
	}

	public static String getActionName() {
		return "DB-GET-FROM-ROW";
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
		// An empty "column" parameter or a column the row lacks gives null here.
		String strValue = m_hmDbRow.get(LookupDb.param(m_hmParams, "column"));
		if (strValue == null)
			strValue = "";
		MobileGrid.gLogger.putt("ACTION_DB_GET_FROM_ROW %s = %s\n", LookupDb.param(m_hmParams, "result_var"), strValue);
		// The value is pushed even when it is "", so result_var never keeps a value from an
		// earlier row.
		pushVariable(LookupDb.param(m_hmParams, "result_var"), strValue);
		return true;
	}

	@Override
	public boolean checkAction() {
		// Both parameters must be non-empty.
		return LookupDb.param(m_hmParams, "column").length() > 0 && LookupDb.param(m_hmParams, "result_var").length() > 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": column and result_var are needed";
	}
}
