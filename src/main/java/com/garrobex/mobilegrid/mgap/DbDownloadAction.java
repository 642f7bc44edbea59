package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Downloads the lookup DB "db" from the cloud into MobileGridApp.DB_PATH, as the app's DB update
 * does (message 14); the profile goes on once the download is over and the actions have reloaded
 * their DBs.
 */
public class DbDownloadAction extends BaseAction {

	public DbDownloadAction() {
		super();
	}

	public DbDownloadAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_DB_DOWNLOAD;
	}

	public static String getActionName() {
		return "DB-DOWNLOAD";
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
		MobileGrid.gLogger.putt("ACTION_DB_DOWNLOAD %s\n", getDBName());
		// Without a DB name nothing is locked or sent.
		if (getDBName().length() == 0)
			return true;
		// Locked before the message is sent, so the unlock that follows the download and the DB
		// reload cannot come first.
		lock();
		// The DB name travels as the message's obj.
		m_handler.obtainMessage(MobileGrid.MESSAGE_DOWNLOAD, getDBName()).sendToTarget();
		return super.execute();
	}

	@Override
	public boolean checkAction() {
		return getDBName().length() > 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": no database named";
	}
}
