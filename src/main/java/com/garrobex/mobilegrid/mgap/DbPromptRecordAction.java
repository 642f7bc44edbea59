package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.SQLiteHelper;

import java.util.HashMap;

/**
 * Asks the user for a record of a lookup DB in the record screen: one field per column of its
 * table, filled from the DB row where it has the column. OK makes the fields the DB row (to add
 * with DB-ADD-RECORD) and sets the variable result_var "true"; Cancel sets "false".
 */
public class DbPromptRecordAction extends BaseAction {
	private String m_strError = "";

	public DbPromptRecordAction() {
		super();
	}

	public DbPromptRecordAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_DB_PROMPT_RECORD;
	}

	public static String getActionName() {
		return "DB-PROMPT-RECORD";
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
		MobileGrid.gLogger.putt("ACTION_DB_PROMPT_RECORD execute\n");
		String[] header = null;
		// The DB is opened here only to read the header and is closed straight away. It is not
		// kept open as DbReadAction does.
		SQLiteHelper db = LookupDb.open(getDBName());
		if (db != null) {
			header = db.getHeader(LookupDb.quote(LookupDb.table(m_hmParams)));
			db.closeDB();
		}
		// Covers both a DB that can't be opened and a table with no header. "false" is set, no
		// screen is shown and no lock is taken.
		if (header == null) {
			MobileGrid.gLogger.putt("ACTION_DB_PROMPT_RECORD: no table\n");
			pushVariable(LookupDb.param(m_hmParams, "result_var"), "false");
			return true;
		}
		String[] values = new String[header.length];
		for (int i = 0; i < header.length; i++)
			values[i] = m_hmDbRow.containsKey(header[i]) ? m_hmDbRow.get(header[i]) : "";
		lock();
		// Called with true and 38, where DB-SHOW-RECORD passes false and 37.
		LookupDb.showRecord(m_hmParams, header, values, true, 38);
		return super.execute();
	}

	@Override
	public boolean checkAction() {
		// Only the table is checked, since no key is looked up.
		m_strError = LookupDb.check(getActionName(), getDBName(), LookupDb.table(m_hmParams));
		return m_strError.length() == 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return m_strError;
	}
}
