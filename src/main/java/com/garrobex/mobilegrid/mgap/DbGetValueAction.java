package com.garrobex.mobilegrid.mgap;

import android.database.Cursor;

import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.SQLiteHelper;

import java.util.HashMap;

/**
 * Looks the key (the variable key_var, or the scan) up in the key_column of a lookup DB and puts
 * the record's get_column into the variable result_var: "" when no record has the key or the DB
 * or a column is missing. The DB stays open between scans until closeDB or reloadDb.
 */
public class DbGetValueAction extends DbReadAction {

	public DbGetValueAction() {
		super();
	}

	public DbGetValueAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_DB_GET_VALUE;
	}

	public static String getActionName() {
		return "DB-GET-VALUE";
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
		MobileGrid.gLogger.putt("ACTION_DB_GET_VALUE execute\n");
		// This stays "" when the DB can't be opened or no record has the key.
		String strValue = "";
		SQLiteHelper db = openDb();
		if (db != null) {
			Cursor cursor = LookupDb.find(db, LookupDb.table(m_hmParams), LookupDb.param(m_hmParams, "key_column"),
					LookupDb.key(m_hmParams), new String[]{LookupDb.param(m_hmParams, "get_column")});
			if (cursor != null) {
				// Index 0 is get_column, the only column asked for.
				strValue = LookupDb.value(cursor, 0);
				cursor.close();
			}
		}
		MobileGrid.gLogger.putt("ACTION_DB_GET_VALUE %s = %s\n", LookupDb.param(m_hmParams, "result_var"), strValue);
		// The value is always pushed, even when it is "", so result_var never keeps the previous
		// scan's value.
		pushVariable(LookupDb.param(m_hmParams, "result_var"), strValue);
		return true;
	}

	@Override
	public boolean checkAction() {
		// Both key_column and get_column must exist in the table.
		m_strError = LookupDb.check(getActionName(), getDBName(), LookupDb.table(m_hmParams),
				LookupDb.param(m_hmParams, "key_column"), LookupDb.param(m_hmParams, "get_column"));
		return m_strError.length() == 0;
	}
}
