package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.SQLiteHelper;

import java.util.HashMap;

/**
 * A DB action that reads the lookup DB "db" and keeps it open between scans until closeDB, or
 * reloadDb of its name (or of ""), closes it. checkAction leaves its message in m_strError.
 */
public abstract class DbReadAction extends BaseAction {
	/**
	 * Kept across executes, so each scan does not reopen the file.
	 */
	private SQLiteHelper m_db = null;
	protected String m_strError = "";

	protected DbReadAction() {
		super();
	}

	protected DbReadAction(HashMap<String, String> params) {
		super(params);
	}

	public String getDBName() {
		return LookupDb.param(m_hmParams, "db");
	}

	/** The lookup DB, opened on first use and again after it was closed; null when it can't be. */
	protected SQLiteHelper openDb() {
		// The DB is reopened also when it was closed elsewhere, not only when it was never opened.
		if (m_db == null || !m_db.isOpened())
			m_db = LookupDb.open(getDBName());
		return m_db;
	}

	@Override
	public String getCheckActionErrorString() {
		return m_strError;
	}

	@Override
	public void reloadDb(String strDbName) {
		// A null or empty name closes the DB of every read action it reaches.
		if (strDbName == null || strDbName.length() == 0 || strDbName.equals(getDBName()))
			closeDB();
	}

	public void closeDB() {
		if (m_db != null) {
			m_db.closeDB();
			// Cleared so the next openDb opens the DB again.
			m_db = null;
		}
	}
}
