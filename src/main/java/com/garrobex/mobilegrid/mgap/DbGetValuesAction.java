/*
 * Reads several columns of one keyed record into profile variables: getColumns and getVars turn
 * the parameters into arrays, and execute fetches the record through the inherited openDb and
 * LookupDb.find, then pushes each value to the variable at the same index.
 */
package com.garrobex.mobilegrid.mgap;

import android.database.Cursor;

import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.SQLiteHelper;

import java.util.HashMap;

/**
 * As DB-GET-VALUE for several columns: get_columns ["a","b"] of the record go into the variables
 * of vars ["x","y"] (or variables named as the columns), "" when the record is not there. The DB
 * stays open between scans until closeDB or reloadDb.
 */
public class DbGetValuesAction extends DbReadAction {

	public DbGetValuesAction() {
		super();
	}

	public DbGetValuesAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_DB_GET_VALUES;
	}

	public static String getActionName() {
		return "DB-GET-VALUES";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	private String[] getColumns() {
		String[] columns = parseArray(m_hmParams.get("get_columns"));
		return columns == null ? new String[0] : columns;
	}

	private String[] getVars() {
		String[] vars = parseArray(m_hmParams.get("vars"));
		// Without vars, the column names double as variable names, so get_columns ["a","b"] fills
		// variables a and b.
		return vars == null ? getColumns() : vars;
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("ACTION_DB_GET_VALUES execute\n");
		String[] columns = getColumns();
		String[] vars = getVars();
		String[] values = new String[columns.length];
		SQLiteHelper db = openDb();
		Cursor cursor = null;
		// With no columns there is no query: cursor stays null and the loop below runs zero times.
		if (db != null && columns.length > 0)
			cursor = LookupDb.find(db, LookupDb.table(m_hmParams), LookupDb.param(m_hmParams, "key_column"),
					LookupDb.key(m_hmParams), columns);
		// Stops at the shorter array, so 3 columns with 2 vars fill only 2 variables; a missing
		// record or DB still pushes "" to each of them.
		for (int i = 0; i < columns.length && i < vars.length; i++) {
			values[i] = cursor != null ? LookupDb.value(cursor, i) : "";
			MobileGrid.gLogger.putt("ACTION_DB_GET_VALUES %s = %s\n", vars[i], values[i]);
			pushVariable(vars[i], values[i]);
		}
		// Closed only after the loop, since each value is read from the cursor by index.
		if (cursor != null)
			cursor.close();
		return true;
	}

	@Override
	public boolean checkAction() {
		String[] columns = getColumns();
		String[] named = new String[columns.length + 1];
		named[0] = LookupDb.param(m_hmParams, "key_column");
		System.arraycopy(columns, 0, named, 1, columns.length);
		m_strError = LookupDb.check(getActionName(), getDBName(), LookupDb.table(m_hmParams), named);
		// Passes only when there are columns and vars has exactly as many entries, which always
		// holds when vars is left out and defaults to the columns.
		if (m_strError.length() == 0 && (columns.length == 0 || getVars().length != columns.length))
			m_strError = getActionName() + ": get_columns and vars don't match";
		return m_strError.length() == 0;
	}
}
