package com.garrobex.mobilegrid.mgap;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.MobileGridApp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the user pick one of the values of a column of a lookup database ("db" in the app's
 * database folder, "table", "column") in MobileGrid's choice dialog (handler message 39). The pick
 * lands in prompt_choice; Cancel, or a column with no values, stops the profile.
 */
public class PromptDBChoiceAction extends BaseAction {

	public PromptDBChoiceAction() {
		super();
	}

	public PromptDBChoiceAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_PROMPT_DB_CHOICE;
	}

	public static String getActionName() {
		return "PROMPT-DB-CHOICE";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean checkAction() {
		return isGiven("db") && isGiven("table") && isGiven("column");
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": db, table and column are needed";
	}

	private boolean isGiven(String name) {
		return m_hmParams.get(name) != null && m_hmParams.get(name).length() > 0;
	}

	/** The column's distinct values, in order; empty when the database can't be read. */
	private String[] readChoices() {
		ArrayList<String> choices = new ArrayList<String>();
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(MobileGridApp.DB_PATH + "/" + m_hmParams.get("db"), null, SQLiteDatabase.OPEN_READONLY);
			String strColumn = m_hmParams.get("column");
			Cursor c = db.query(true, m_hmParams.get("table"), new String[] {strColumn}, strColumn + " IS NOT NULL",
					null, null, null, strColumn, null);
			while (c.moveToNext())
				choices.add(c.getString(0));
			c.close();
		} catch (Exception e) {
			MobileGrid.gLogger.putt("PromptDBChoiceAction: %s\n", e.toString());
		} finally {
			if (db != null)
				db.close();
		}
		return choices.toArray(new String[choices.size()]);
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("PromptDBChoiceAction.execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		String[] choices = readChoices();
		if (choices.length == 0)
			return false;

		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_PROMPT_CHOICE);
		msg.getData().putStringArray("data", choices);
		msg.getData().putString("title", m_hmParams.get("title") != null ? m_hmParams.get("title") : "");
		lock();
		msg.sendToTarget();
		super.execute();

		return getVariable(VAR_PROMPT_CHOICE) != null;
	}
}
