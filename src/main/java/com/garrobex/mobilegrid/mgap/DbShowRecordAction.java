package com.garrobex.mobilegrid.mgap;

import android.database.Cursor;

import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.SQLiteHelper;

import java.util.HashMap;

/**
 * Shows the record of a lookup DB whose key_column holds the key (the variable key_var, or the
 * scan) in the record screen. OK makes it the DB row, or with store_as_row "0" variables named as
 * its columns, and sets the variable result_var "true"; Cancel, or no such record, sets "false".
 */
public class DbShowRecordAction extends BaseAction {
	private String m_strError = "";

	public DbShowRecordAction() {
		super();
	}

	public DbShowRecordAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_DB_SHOW_RECORD;
	}

	public static String getActionName() {
		return "DB-SHOW-RECORD";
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
		MobileGrid.gLogger.putt("ACTION_DB_SHOW_RECORD execute\n");
		String[] header = null;
		String[] values = null;
		// Opened for this record only. It is closed below whether or not a record was found.
		SQLiteHelper db = LookupDb.open(getDBName());
		if (db != null) {
			Cursor cursor = LookupDb.find(db, LookupDb.table(m_hmParams), LookupDb.param(m_hmParams, "key_column"),
					LookupDb.key(m_hmParams), null);
			if (cursor != null) {
				// Names and values come from the same cursor, so values[i] belongs to header[i].
				header = cursor.getColumnNames();
				values = new String[header.length];
				for (int i = 0; i < header.length; i++)
					values[i] = LookupDb.value(cursor, i);
				cursor.close();
			}
			db.closeDB();
		}
		// header stays null when the DB can't be opened or no record has the key. "false" is set,
		// and no screen or lock follows.
		if (header == null) {
			MobileGrid.gLogger.putt("ACTION_DB_SHOW_RECORD: no record\n");
			pushVariable(LookupDb.param(m_hmParams, "result_var"), "false");
			return true;
		}
		lock();
		// Called with false and 37, where DB-PROMPT-RECORD passes true and 38.
		LookupDb.showRecord(m_hmParams, header, values, false, 37);
		return super.execute();
	}

	@Override
	public boolean checkAction() {
		m_strError = LookupDb.check(getActionName(), getDBName(), LookupDb.table(m_hmParams), LookupDb.param(m_hmParams, "key_column"));
		return m_strError.length() == 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return m_strError;
	}
}
