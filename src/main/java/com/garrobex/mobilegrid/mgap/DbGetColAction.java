package com.garrobex.mobilegrid.mgap;

import android.database.Cursor;

import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.SQLiteHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads whole columns of a lookup DB into the DB columns (m_hmDbCol: column name, its values in
 * table order): the columns of "columns" ["a","b"], of every record, or with key_column named of
 * the records holding the key (the variable key_var, or the scan). The DB stays open between
 * scans until closeDB or reloadDb.
 */
public class DbGetColAction extends DbReadAction {

	public DbGetColAction() {
		super();
	}

	public DbGetColAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_DB_GET_COL;
	}

	public static String getActionName() {
		return "DB-GET-COL";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	/**
	 * A missing or unparsable "columns" becomes an empty array, so callers never get null.
	 */
	private String[] getColumns() {
		String[] columns = parseArray(m_hmParams.get("columns"));
		return columns == null ? new String[0] : columns;
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("ACTION_DB_GET_COL execute\n");
		String[] columns = getColumns();
		ArrayList<ArrayList<String>> values = new ArrayList<ArrayList<String>>();
		// Keep one list per column, so values.get(i) stays aligned with columns[i] even when
		// nothing is found.
		for (int i = 0; i < columns.length; i++)
			values.add(new ArrayList<String>());
		SQLiteHelper db = openDb();
		// With no columns the query is skipped, and the loop below puts nothing.
		if (db != null && columns.length > 0) {
			Cursor cursor = LookupDb.find(db, LookupDb.table(m_hmParams), LookupDb.param(m_hmParams, "key_column"),
					LookupDb.key(m_hmParams), columns);
			if (cursor != null) {
				// The current record is read before moveToNext, so this relies on LookupDb.find
				// returning a cursor already on its first record, or null when there is none.
				do {
					for (int i = 0; i < columns.length; i++)
						values.get(i).add(LookupDb.value(cursor, i));
				} while (cursor.moveToNext());
				cursor.close();
			}
		}
		for (int i = 0; i < columns.length; i++) {
			MobileGrid.gLogger.putt("ACTION_DB_GET_COL %s: %d values\n", columns[i], values.get(i).size());
			// Every column is put, as an empty array when no record matched, so values from an
			// earlier scan are replaced.
			m_hmDbCol.put(columns[i], values.get(i).toArray(new String[0]));
		}
		return true;
	}

	@Override
	public boolean checkAction() {
		String[] columns = getColumns();
		String strKeyColumn = LookupDb.param(m_hmParams, "key_column");
		ArrayList<String> named = new ArrayList<String>();
		for (String column : columns)
			named.add(column);
		// key_column is checked only when it is named; without it, every record is read.
		if (strKeyColumn.length() > 0)
			named.add(strKeyColumn);
		m_strError = LookupDb.check(getActionName(), getDBName(), LookupDb.table(m_hmParams), named.toArray(new String[0]));
		// This is reported only when the table and columns passed their own check.
		if (m_strError.length() == 0 && columns.length == 0)
			m_strError = getActionName() + ": no columns named";
		return m_strError.length() == 0;
	}
}
