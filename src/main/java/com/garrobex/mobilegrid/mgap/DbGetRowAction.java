package com.garrobex.mobilegrid.mgap;

import android.database.Cursor;

import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.SQLiteHelper;

import java.util.HashMap;

/**
 * Makes the record of a lookup DB whose key_column holds the key (the variable key_var, or the
 * scan) the DB row (m_hmDbRow, every column); the row is left empty when there is none. The
 * variable result_var, when named, gets "true" or "false". The DB stays open between scans until
 * closeDB or reloadDb.
 */
public class DbGetRowAction extends DbReadAction {

	public DbGetRowAction() {
		super();
	}

	public DbGetRowAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_DB_GET_ROW;
	}

	public static String getActionName() {
		return "DB-GET-ROW";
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
		MobileGrid.gLogger.putt("ACTION_DB_GET_ROW execute\n");
		// The row is cleared first, so a failed open or a missing record leaves it empty instead
		// of holding the previous record.
		m_hmDbRow.clear();
		SQLiteHelper db = openDb();
		if (db != null) {
			Cursor cursor = LookupDb.find(db, LookupDb.table(m_hmParams), LookupDb.param(m_hmParams, "key_column"),
					LookupDb.key(m_hmParams), null);
			if (cursor != null) {
				// Only the cursor's current, first record is taken; any further matches are
				// ignored.
				for (int i = 0; i < cursor.getColumnCount(); i++)
					m_hmDbRow.put(cursor.getColumnName(i), LookupDb.value(cursor, i));
				cursor.close();
			}
		}
		MobileGrid.gLogger.putt("ACTION_DB_GET_ROW found %d columns\n", m_hmDbRow.size());
		if (LookupDb.param(m_hmParams, "result_var").length() > 0)
			pushVariable(m_hmParams.get("result_var"), m_hmDbRow.isEmpty() ? "false" : "true");
		return true;
	}

	@Override
	public boolean checkAction() {
		// The table and key_column are checked against the DB.
		m_strError = LookupDb.check(getActionName(), getDBName(), LookupDb.table(m_hmParams), LookupDb.param(m_hmParams, "key_column"));
		return m_strError.length() == 0;
	}
}
