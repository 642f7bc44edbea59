package com.garrobex.mobilegrid.mgap;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.garrobex.mobilegrid.DbRecordActivity;
import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.MobileGridApp;
import com.garrobex.mobilegrid.SQLiteHelper;

import java.io.File;
import java.util.Map;

/**
 * A lookup DB of the Db* actions: a file of MobileGridApp.DB_PATH, named as the cloud lists it
 * ("items.sql"). The app searches its table "mainFTS" and writes "main" and "mainFTS" alike.
 */
final class LookupDb {
	static final String SEARCH_TABLE = "mainFTS";
	static final String[] WRITE_TABLES = {"main", "mainFTS"};

	private LookupDb() {
	}

	static String path(String strDb) {
		// Example: "items.sql" gives DB_PATH + "/items.sql".
		return MobileGridApp.DB_PATH + "/" + strDb;
	}

	/** The DB opened, or null when the file is missing or can't be opened. */
	static SQLiteHelper open(String strDb) {
		// A null or empty name, or a missing file, logs and gives null without trying to open
		// anything.
		if (strDb == null || strDb.length() == 0 || !new File(path(strDb)).exists()) {
			MobileGrid.gLogger.putt("LookupDb: database %s not found\n", strDb);
			return null;
		}
		SQLiteHelper db = new SQLiteHelper(path(strDb), false, false);
		// A helper that did not open is not returned, so callers only test for null.
		return db.isOpened() ? db : null;
	}

	/** A parameter's value, "" when it is not given. */
	static String param(Map<String, String> params, String strName) {
		String strValue = params.get(strName);
		return strValue == null ? "" : strValue;
	}

	/** A yes/no parameter: "1" or "true"; the default when it is not given. */
	static boolean flag(Map<String, String> params, String strName, boolean bDefault) {
		String strValue = param(params, strName);
		// Only "1" or "true" (any case) are true. Another given value such as "yes" is false, not
		// the default.
		return strValue.length() == 0 ? bDefault : strValue.equals("1") || strValue.equalsIgnoreCase("true");
	}

	/** The table a parameter "table" names, else the table the app searches. */
	static String table(Map<String, String> params) {
		String strTable = param(params, "table");
		return strTable.length() == 0 ? SEARCH_TABLE : strTable;
	}

	/** The key looked up: the variable key_var names, else the scan. */
	static String key(Map<String, String> params) {
		String strVar = param(params, "key_var");
		// With no key_var the scan is the key. The named variable's value is used as it is, even
		// if null.
		return strVar.length() == 0 ? BaseAction.m_strProcessedString : BaseAction.getVariable(strVar);
	}

	static String quote(String strName) {
		// Embedded quotes are doubled so any name stays one SQL identifier: a"b becomes "a""b".
		return "\"" + strName.replace("\"", "\"\"") + "\"";
	}

	/**
	 * "" when the DB, its table and the columns are there, else what is missing (the text of
	 * getCheckActionErrorString).
	 */
	static String check(String strAction, String strDb, String strTable, String... columns) {
		// An empty name is reported before any file is opened.
		if (strDb == null || strDb.length() == 0)
			return strAction + ": no database named";
		SQLiteHelper db = open(strDb);
		if (db == null)
			return strAction + ": database " + strDb + " not found";
		try {
			if (!db.isTablePresent(quote(strTable)))
				return strAction + ": table " + strTable + " not found in " + strDb;
			for (String column : columns) {
				// A null or empty entry among the columns fails the check.
				if (column == null || column.length() == 0)
					return strAction + ": a column is not named";
				if (!db.isColumnExist(quote(strTable), column))
					return strAction + ": column " + column + " not found in " + strDb;
			}
			return "";
		} finally {
			db.closeDB();
		}
	}

	/**
	 * Rows of the table whose key column holds the key (all rows without a key column), the
	 * columns given (all when null). Null when nothing matches or the query fails.
	 */
	static Cursor find(SQLiteHelper db, String strTable, String strKeyColumn, String strKey, String[] columns) {
		String[] projection = null;
		if (columns != null) {
			projection = new String[columns.length];
			for (int i = 0; i < columns.length; i++)
				projection[i] = quote(columns[i]);
		}
		// With no key column the whole table is returned.
		if (strKeyColumn == null || strKeyColumn.length() == 0)
			return db.query(quote(strTable), null, null, projection, null);
		// A null key is queried as "", so it matches empty cells but not SQL NULL.
		return db.query(quote(strTable), quote(strKeyColumn) + "=?", new String[]{strKey == null ? "" : strKey}, projection, null);
	}

	static String value(Cursor cursor, int i) {
		String strValue = cursor.getString(i);
		// SQL NULL is read as "", so callers never get null from here.
		return strValue == null ? "" : strValue;
	}

	/** Adds the record to each table named, with those of its columns the table has. */
	static boolean insert(SQLiteHelper db, String[] tables, Map<String, String> record) {
		boolean bAdded = false;
		for (String strTable : tables) {
			String[] header = db.getHeader(quote(strTable));
			// A table whose header can't be read is skipped.
			if (header == null)
				continue;
			ContentValues values = new ContentValues();
			for (String column : header) {
				// Record keys the table has no column for are left out. Columns the record lacks
				// are not set.
				if (record.containsKey(column))
					values.put(quote(column), record.get(column));
			}
			// A table that shares no column with the record is skipped. The result is true if at
			// least one table took the row.
			if (values.size() > 0 && db.insertData(quote(strTable), values) > 0)
				bAdded = true;
		}
		return bAdded;
	}

	/**
	 * Opens the record screen for MobileGrid's result (37 show, 38 prompt), from the UI thread;
	 * the caller then waits for the unlock MobileGrid's onActivityResult gives.
	 */
	static void showRecord(Map<String, String> params, String[] header, String[] values, boolean bEditable, int iRequest) {
		final Intent intent = new Intent(BaseAction.m_context, DbRecordActivity.class);
		intent.putExtra("header", header);
		intent.putExtra("values", values);
		intent.putExtra("editable", bEditable);
		intent.putExtra("title", param(params, "title"));
		intent.putExtra("result_var", param(params, "result_var"));
		// store_as_row is true unless the parameter says otherwise.
		intent.putExtra("store_as_row", flag(params, "store_as_row", true));
		// This final copy lets the anonymous Runnable use the request code.
		final int iCode = iRequest;
		// Posted through the handler so startActivityForResult runs on the handler's thread, not
		// the caller's.
		BaseAction.m_handler.post(new Runnable() {
			public void run() {
				MobileGrid.m_MobileGrid.startActivityForResult(intent, iCode);
			}
		});
	}
}
