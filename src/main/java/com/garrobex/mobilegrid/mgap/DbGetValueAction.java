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
public class DbGetValueAction extends BaseAction {
	private SQLiteHelper m_db = null;
	private String m_strError = "";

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

	public String getDBName() {
		return LookupDb.param(m_hmParams, "db");
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("ACTION_DB_GET_VALUE execute\n");
		String strValue = "";
		if (m_db == null || !m_db.isOpened())
			m_db = LookupDb.open(getDBName());
		if (m_db != null) {
			Cursor cursor = LookupDb.find(m_db, LookupDb.table(m_hmParams), LookupDb.param(m_hmParams, "key_column"),
					LookupDb.key(m_hmParams), new String[]{LookupDb.param(m_hmParams, "get_column")});
			if (cursor != null) {
				strValue = LookupDb.value(cursor, 0);
				cursor.close();
			}
		}
		MobileGrid.gLogger.putt("ACTION_DB_GET_VALUE %s = %s\n", LookupDb.param(m_hmParams, "result_var"), strValue);
		pushVariable(LookupDb.param(m_hmParams, "result_var"), strValue);
		return true;
	}

	@Override
	public boolean checkAction() {
		m_strError = LookupDb.check(getActionName(), getDBName(), LookupDb.table(m_hmParams),
				LookupDb.param(m_hmParams, "key_column"), LookupDb.param(m_hmParams, "get_column"));
		return m_strError.length() == 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return m_strError;
	}

	@Override
	public void reloadDb(String strDbName) {
		if (strDbName == null || strDbName.length() == 0 || strDbName.equals(getDBName()))
			closeDB();
	}

	public void closeDB() {
		if (m_db != null) {
			m_db.closeDB();
			m_db = null;
		}
	}
}
