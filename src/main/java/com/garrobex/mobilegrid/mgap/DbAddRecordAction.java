package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.SQLiteHelper;

import java.util.HashMap;

/**
 * Adds the DB row (m_hmDbRow, e.g. as DB-PROMPT-RECORD left it) as a record of a lookup DB: into
 * "table", or into "main" and "mainFTS" as the app adds items, each with those columns of the row
 * the table has. An empty row adds nothing.
 */
public class DbAddRecordAction extends BaseAction {
	private String m_strError = "";

	public DbAddRecordAction() {
		super();
	}

	public DbAddRecordAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_DB_ADD_RECORD;
	}

	public static String getActionName() {
		return "DB-ADD-RECORD";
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

	private String[] getTables() {
		String strTable = LookupDb.param(m_hmParams, "table");
		// An empty "table" writes to every table in LookupDb.WRITE_TABLES; a named one writes only
		// there.
		return strTable.length() == 0 ? LookupDb.WRITE_TABLES : new String[]{strTable};
	}

	@Override
	public boolean execute() {
		// An empty row adds nothing and lets the profile go on.
		if (m_hmDbRow.isEmpty()) {
			MobileGrid.gLogger.putt("ACTION_DB_ADD_RECORD: no DB row\n");
			return true;
		}
		// If the DB cannot be opened, nothing is added but the profile still goes on.
		SQLiteHelper db = LookupDb.open(getDBName());
		if (db != null) {
			boolean bAdded = LookupDb.insert(db, getTables(), m_hmDbRow);
			MobileGrid.gLogger.putt("ACTION_DB_ADD_RECORD added: %s\n", bAdded ? "yes" : "no");
			// The DB is opened and closed for each record added.
			db.closeDB();
		}
		return true;
	}

	@Override
	public boolean checkAction() {
		// m_strError is only filled here, so the error string is "" until checkAction has run.
		m_strError = LookupDb.check(getActionName(), getDBName(), LookupDb.table(m_hmParams));
		return m_strError.length() == 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return m_strError;
	}
}
