package com.garrobex.mobilegrid.mgap;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrobex.mobilegrid.FormViewActivity;
import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.MobileGridApp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the variables named in "fields" as a form (FormViewActivity, REQUEST_SHOW_FORM_VIEW 36);
 * what the user edits goes back into them. With "db" and "table" (a lookup database in the app's
 * database folder), a field named like a column of the table gets that column's values as a
 * drop-down list. With "notes" (a list), the form asks for a note instead, which lands in
 * "result_var".
 */
public class FormViewAction extends BaseAction {

	public FormViewAction() {
		super();
	}

	public FormViewAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_FORM_VIEW;
	}

	public static String getActionName() {
		return "FORM-VIEW";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	public String getDBName() {
		String strDb = m_hmParams.get("db");
		return strDb != null ? strDb : "";
	}

	@Override
	public boolean checkAction() {
		// Only "fields" is required; db, table and notes are optional.
		return parseArray(m_hmParams.get("fields")) != null;
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": no fields";
	}

	/** Each field's drop-down list from the lookup table, for the fields that are its columns. */
	private void putLists(Intent intent, String[] fields) {
		ArrayList<String> withValues = new ArrayList<String>();
		SQLiteDatabase db = null;
		try {
			// Opened read-only; a missing file or table error lands in the outer catch, and the
			// form still shows without those lists.
			db = SQLiteDatabase.openDatabase(MobileGridApp.DB_PATH + "/" + getDBName(), null, SQLiteDatabase.OPEN_READONLY);
			for (String field : fields) {
				ArrayList<String> values = new ArrayList<String>();
				try {
					// Distinct non-null values of the column, sorted by it. The field name goes
					// into the query text as it stands.
					Cursor c = db.query(true, m_hmParams.get("table"), new String[] {field}, field + " IS NOT NULL",
							null, null, null, field, null);
					while (c.moveToNext())
						values.add(c.getString(0));
					c.close();
				} catch (Exception e) {
					continue;	// not a column of the table: no list
				}
				// A column whose values are all null still counts, with an empty list.
				withValues.add(field);
				intent.putStringArrayListExtra(field, values);
			}
		} catch (Exception e) {
			MobileGrid.gLogger.putt("FormViewAction: %s\n", e.toString());
		} finally {
			if (db != null)
				db.close();
		}
		// Put even when opening the DB failed, then listing just the fields done before the
		// failure.
		intent.putExtra("columns_with_values", withValues.toArray(new String[withValues.size()]));
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("FormViewAction.execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			// No fields returns false without locking or starting the form.
			return false;
		}
		String[] fields = parseArray(m_hmParams.get("fields"));
		String[] values = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			values[i] = getVariable(fields[i]);
			// An unset variable shows as an empty field.
			if (values[i] == null)
				values[i] = "";
		}

		final Intent intent = new Intent(m_context, FormViewActivity.class);
		intent.putExtra("labels", fields);
		intent.putExtra("values", values);
		if (getDBName().length() > 0)
			putLists(intent, fields);
		String[] notes = parseArray(m_hmParams.get("notes"));
		// Without a notes list, result_var is not passed and the form is a plain field editor.
		if (notes != null) {
			intent.putExtra("column_values", notes);
			intent.putExtra("result_var", m_hmParams.get("result_var"));
		}

		// Locked before the post, so the lock is in place before the form can return its result.
		lock();
		m_handler.post(new Runnable() {
			public void run() {
				MobileGrid.m_MobileGrid.startActivityForResult(intent, MobileGrid.REQUEST_SHOW_FORM_VIEW);
			}
		});
		return super.execute();
	}
}
