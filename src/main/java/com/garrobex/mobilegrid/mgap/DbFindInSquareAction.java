package com.garrobex.mobilegrid.mgap;

import android.os.Bundle;
import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Lets the user pick an address of a lookup DB (SelectAddressActivity, message 32): the records
 * near the current location ("distance" meters around it, from lat_field/lon_field) or, with
 * use_location "0", those whose street_field holds the text typed. The record picked becomes the
 * DB row (its use_columns), with the variable count_dups.
 */
public class DbFindInSquareAction extends BaseAction {
	/**
	 * Holds the result of the last checkAction; "" until it has run.
	 */
	private String m_strError = "";

	public DbFindInSquareAction() {
		super();
	}

	public DbFindInSquareAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_DB_FIND_IN_SQUARE;
	}

	public static String getActionName() {
		return "DB-FIND-IN-SQUARE";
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
		MobileGrid.gLogger.putt("ACTION_DB_FIND_IN_SQUARE %s\n", getDBName());
		Bundle b = new Bundle();
		b.putString("database", getDBName());
		b.putString("table", LookupDb.table(m_hmParams));
		b.putString("lat_field", LookupDb.param(m_hmParams, "lat_field"));
		b.putString("lon_field", LookupDb.param(m_hmParams, "lon_field"));
		b.putString("street_field", LookupDb.param(m_hmParams, "street_field"));
		b.putString("use_columns", LookupDb.param(m_hmParams, "use_columns"));
		// Defaults to true: the search is by location unless use_location turns it off.
		b.putBoolean("use_location", LookupDb.flag(m_hmParams, "use_location", true));
		// SelectAddressActivity's own default radius when "distance" is not a number
		int iDistance = 15;
		try {
			// A missing or non-numeric distance throws here and keeps 15; a negative number passes
			// through unchanged.
			iDistance = Integer.parseInt(LookupDb.param(m_hmParams, "distance"));
		} catch (NumberFormatException e) {
			MobileGrid.gLogger.putt("ACTION_DB_FIND_IN_SQUARE distance: \"%s\"\n", LookupDb.param(m_hmParams, "distance"));
		}
		b.putInt("distance", iDistance);
		// Locked before the message is sent, so SelectAddressActivity's outcome cannot unlock
		// before the lock is taken.
		lock();
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_SHOW_NEAREST);
		msg.setData(b);
		msg.sendToTarget();
		return super.execute();
	}

	@Override
	public boolean checkAction() {
		// The message is stored here, so getCheckActionErrorString is only current after
		// checkAction has run. street_field is required even when use_location is on.
		m_strError = LookupDb.check(getActionName(), getDBName(), LookupDb.table(m_hmParams), LookupDb.param(m_hmParams, "street_field"));
		// Only checked once LookupDb.check passed, so the first error found is the one kept.
		if (m_strError.length() == 0 && LookupDb.param(m_hmParams, "use_columns").length() == 0)
			m_strError = getActionName() + ": no use_columns";
		return m_strError.length() == 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return m_strError;
	}
}
