package com.garrobex.mobilegrid.mgap;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.MobileGridApp;

import java.util.HashMap;

/**
 * Life vest record of the scanned vest: the row of "db_table" (default main) of the lookup DB
 * whose "id_field" is the scan. Its columns firstname, lastname, classification, drilldate,
 * inservicedate, locname and locnum go into the lifevest_* variables (as MobileGrid's result 43
 * names them); "result_var" gets "1" when the vest was found, else "0". The inspection answers
 * (lifevest_generalcond, _whistlecond, _belts_clips, _light) need the inspection screen, which
 * the app does not have: they are left as they are.
 */
public class PromptLifeVestAction extends BaseAction {

	// variable <- column of the vest's row
	private static final String[][] VEST_FIELDS = {
		{ VAR_LIFEVEST_FIRSTNAME, "firstname" },
		{ VAR_LIFEVEST_LASTNAME, "lastname" },
		{ VAR_LIFEVEST_CLASS, "classification" },
		{ VAR_LIFEVEST_DRILL, "drilldate" },
		{ VAR_LIFEVEST_INSERVICE, "inservicedate" },
		{ VAR_LIFEVEST_LOCNAME, "locname" },
		{ VAR_LIFEVEST_LOCNUM, "locnum" },
	};

	public PromptLifeVestAction() {
		super();
	}

	public PromptLifeVestAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_PROMPT_LIFEVEST;
	}

	public static String getActionName() {
		return "PROMPT-LIFE-VEST";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	public String getDBName() {
		// Returns "" when db_name is not given, and checkAction fails on that.
		String strDb = m_hmParams.get("db_name");
		return strDb != null ? strDb : "";
	}

	@Override
	public boolean checkAction() {
		return getDBName().length() > 0 && m_hmParams.get("id_field") != null && m_hmParams.get("result_var") != null;
	}

	@Override
	public String getCheckActionErrorString() {
		return "PROMPT-LIFE-VEST: db_name, id_field and result_var are needed";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("PromptLifeVestAction.execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			// A failed check returns true without setting result_var.
			return true;
		}
		String strTable = m_hmParams.get("db_table");
		boolean bFound = false;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(MobileGridApp.DB_PATH + "/" + getDBName(), null, SQLiteDatabase.OPEN_READONLY);
			// id_field is put into the selection text, while the scan is bound as an argument; a
			// null scan is bound as "".
			Cursor c = db.query(strTable != null ? strTable : "main", null, m_hmParams.get("id_field") + "=?",
					new String[] { m_strProcessedString != null ? m_strProcessedString : "" }, null, null, null);
			// Only the first matching row is used. When nothing matches, the lifevest_* variables
			// keep their earlier values.
			if (c.moveToFirst()) {
				bFound = true;
				for (String[] field : VEST_FIELDS) {
					int i = c.getColumnIndex(field[1]);
					// A column the table lacks sets that variable to "" instead of failing.
					pushVariable(field[0], i >= 0 ? c.getString(i) : "");
				}
			}
			c.close();
		} catch (Exception e) {
			// DB errors are logged, and the action still sets result_var and returns true.
			MobileGrid.gLogger.putt("PromptLifeVestAction: %s\n", e.toString());
		} finally {
			if (db != null)
				db.close();
		}
		// Once the check has passed, result_var is always set, even when the database could not be
		// read.
		pushVariable(m_hmParams.get("result_var"), bFound ? "1" : "0");
		return true;
	}
}
