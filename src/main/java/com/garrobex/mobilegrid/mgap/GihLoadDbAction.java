package com.garrobex.mobilegrid.mgap;

import android.os.Bundle;
import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.MobileGridApp;

import java.io.File;
import java.util.HashMap;

/**
 * GIH-LOAD-DB: adds the records of a lookup database (under MobileGridApp.DB_PATH) to the grid as
 * rows.
 * <p>
 * Parameters: db_name, db_table (default main), db_get_fields (default *), db_where (SQL
 * condition; default all records), begin_column (the grid column of the first field; default 1),
 * grid_slot (-1 the grid on screen, 0 the first, 1 the second; default -1).
 */
public class GihLoadDbAction extends BaseAction {

	public GihLoadDbAction() {
		super();
		m_iActionType = ACTION_GIH_LOAD_DB;
	}

	public GihLoadDbAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_GIH_LOAD_DB;
	}

	public static String getActionName() {
		return "GIH-LOAD-DB";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	/**
	 * Never null: a missing db_name gives "", which then fails checkAction.
	 */
	public String getDBName() {
		String strName = m_hmParams.get("db_name");
		return strName == null ? "" : strName;
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("ACTION_GIH_LOAD_DB execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		// Locked before the message goes out, so an unlock from the handler cannot come ahead of
		// the lock.
		lock();
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_GIH_LOAD_DB);
		Bundle bundle = new Bundle();
		bundle.putString("db_name", getDBName());
		bundle.putString("db_table", GihParams.isEmpty(m_hmParams, "db_table") ? "main" : m_hmParams.get("db_table"));
		bundle.putString("db_get_fields", GihParams.isEmpty(m_hmParams, "db_get_fields") ? "*" : m_hmParams.get("db_get_fields"));
		// A missing or empty db_where goes as null, which loads all records.
		bundle.putString("db_where", GihParams.isEmpty(m_hmParams, "db_where") ? null : m_hmParams.get("db_where"));
		// Unboxed after checkAction. Here 1 is the grid's first column.
		bundle.putInt("begin_column", GihParams.getInt(m_hmParams, "begin_column", 1));
		bundle.putInt("grid_slot", GihParams.getInt(m_hmParams, "grid_slot", -1));
		msg.setData(bundle);
		msg.sendToTarget();
		return super.execute();
	}

	/**
	 * A database not on the device fails the check, so the profile manager downloads it.
	 */
	@Override
	public boolean checkAction() {
		// An empty name fails first, so no File is ever built from DB_PATH alone.
		return getDBName().length() > 0 && new File(MobileGridApp.DB_PATH, getDBName()).isFile()
				&& GihParams.getInt(m_hmParams, "begin_column", 1) != null
				&& GihParams.getInt(m_hmParams, "grid_slot", -1) != null;
	}

	@Override
	public String getCheckActionErrorString() {
		if (checkAction()) {
			return "";
		}
		// This repeats the checkAction tests in the same order, to tell a missing database from a
		// bad number.
		if (getDBName().length() == 0 || !new File(MobileGridApp.DB_PATH, getDBName()).isFile()) {
			return getActionName() + ": database " + getDBName() + " is not on the device";
		}
		return getActionName() + ": begin_column and grid_slot must be numbers";
	}
}
