package com.garrobex.mobilegrid.mgap;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.MobileGridApp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Time clock for the scanned item (message 49): shows its check-in/check-out cycles from the grid
 * and the sites of the lookup DB (column "site_field" of "db_table"); the site tapped goes into
 * the grid column "gih_site_column" of the item's row (message 50).
 */
public class TimeClock1Action extends BaseAction {

	public TimeClock1Action() {
		super();
	}

	public TimeClock1Action(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_TIME_CLOCK1;
	}

	public static String getActionName() {
		return "TIME-CLOCK1";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	public String getDBName() {
		String strDb = m_hmParams.get("db_name");
		return strDb != null ? strDb : "";
	}

	@Override
	public boolean checkAction() {
		// db_name must be non-empty, but site_field only has to be present. An empty site_field
		// passes this check.
		return getDBName().length() > 0 && m_hmParams.get("site_field") != null;
	}

	@Override
	public String getCheckActionErrorString() {
		return "TIME-CLOCK1: db_name and site_field are needed";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("TimeClock1Action.execute\n");
		// An invalid configuration is only logged. The action still returns true and sends
		// nothing.
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return true;
		}
		Bundle data = new Bundle();
		// The scanned item sent to the screen is the processed scan. Missing column parameters
		// below go as null strings.
		data.putString("item", m_strProcessedString);
		data.putString("barcode_column", m_hmParams.get("barcode_column"));
		data.putString("checkin_column", m_hmParams.get("checkin_column"));
		data.putString("checkout_column", m_hmParams.get("checkout_column"));
		data.putString("gih_site_column", m_hmParams.get("gih_site_column"));
		data.putStringArray("db_site_data", getSites());
		data.putInt("grid_slot", -1);
		// the screen answers with message 50 on its own: the engine does not wait for it
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_GIH_TIME_CLOCK1);
		msg.setData(data);
		msg.sendToTarget();
		return true;
	}

	/**
	 * Reads the distinct site values. The database is opened read-only at DB_PATH/db_name and
	 * closed in finally. Any error is logged, and the sites read so far are returned, possibly
	 * none.
	 */
	private String[] getSites() {
		String strTable = m_hmParams.get("db_table");
		ArrayList<String> sites = new ArrayList<String>();
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(MobileGridApp.DB_PATH + "/" + getDBName(), null, SQLiteDatabase.OPEN_READONLY);
			// The first argument, true, makes the query DISTINCT, so each site appears once. Only
			// a null db_table falls back to "main"; an empty one is used as is.
			Cursor c = db.query(true, strTable != null ? strTable : "main", new String[] { m_hmParams.get("site_field") },
					null, null, null, null, null, null);
			while (c.moveToNext())
				sites.add(c.getString(0));
			c.close();
		} catch (Exception e) {
			MobileGrid.gLogger.putt("TimeClock1Action: %s\n", e.toString());
		} finally {
			if (db != null)
				db.close();
		}
		return sites.toArray(new String[0]);
	}
}
