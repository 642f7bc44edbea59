/*
 * Looks up a typed or scanned id in a table of a database under the app's database folder and
 * shows the matching name, or "Not found". The database, the table and both column names come from
 * the launching intent. A scan message sets the text and runs the lookup at once. The OK handler
 * runs the lookup again on the current text, so the returned id and name match even after further
 * typing. The handler is published from onCreate, while the visibility flag follows onResume and
 * onPause.
 */
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Finds a person by id (typed or scanned) in a database table (REQUEST_SHOW_TEXTFIND, 29).
 * Returns the id and name, their column names, and under the key "result_var" names "1" when
 * the id was found, else "0". The button tapped is returned also on cancel.
 */
public class PromptTextFindActivity extends MainBroadcastActivity {
	private static boolean m_bVisible = false;
	private static Handler m_tmpHandler;						// handler for this dialog

	private EditText m_editText;
	private TextView m_textName;
	/**
	 * Null means the last lookup found no row; OK turns that into "0" under the key named by
	 * result_var.
	 */
	private String m_strName = null;

	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				m_editText.setText((String) msg.obj);
				find();
			}
		}
	};

	public static boolean isVisible() {
		return m_bVisible;
	}

	public static Handler getHandler() {
		return m_tmpHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prompt_text_find);
		// Back and the cancel button both end with this result, with the button extra "Cancel".
		setResult(Activity.RESULT_CANCELED, new Intent().putExtra("com.garrobex.mobilegrid.button", "Cancel"));

		((TextView) findViewById(R.id.textPrompt)).setText(getIntent().getStringExtra("com.garrobex.mobilegrid.prompt"));
		m_editText = (EditText) findViewById(R.id.editText);
		m_textName = (TextView) findViewById(R.id.textName);

		findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Looked up again so that a name shown for an earlier text is not returned with a
				// different id.
				find();
				Intent intent = getIntent();
				String strResultVar = intent.getStringExtra("result_var");
				Intent result = new Intent();
				result.putExtra("com.garrobex.mobilegrid.button", "OK");
				result.putExtra("employee_id", m_editText.getText().toString());
				result.putExtra("student_name", m_strName);
				result.putExtra("employee_id_column", intent.getStringExtra("employee_id_column"));
				result.putExtra("student_name_column", intent.getStringExtra("student_name_column"));
				result.putExtra("result_var", strResultVar);
				// The key is whatever result_var holds; for example, result_var "FOUND" puts "1"
				// under "FOUND" when a name was found.
				result.putExtra(strResultVar, m_strName != null ? "1" : "0");
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		});
		findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		m_tmpHandler = handler;
	}

	/** Looks the id up in the table; shows the name found. */
	private void find() {
		Intent intent = getIntent();
		// Cleared first so that an exception or an empty cursor leaves the result as not found.
		m_strName = null;
		SQLiteDatabase db = null;
		try {
			// Opened read-only for each lookup and closed in finally, so no handle stays open
			// between scans.
			db = SQLiteDatabase.openDatabase(MobileGridApp.DB_PATH + "/" + intent.getStringExtra("database"), null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.query(intent.getStringExtra("table"), new String[] {intent.getStringExtra("student_name_column")},
					intent.getStringExtra("employee_id_column") + "=?", new String[] {m_editText.getText().toString()}, null, null, null);
			// Only the first matching row's name is used; other rows with the same id are ignored.
			if (c.moveToFirst())
				m_strName = c.getString(0);
			c.close();
		} catch (Exception e) {
			// A failure, such as a missing database file or column, is logged and then shown as
			// not found.
			MobileGrid.gLogger.putt("PromptTextFind: %s\n", e.toString());
		} finally {
			if (db != null)
				db.close();
		}
		m_textName.setText(m_strName != null ? m_strName : "Not found");
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_bVisible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_bVisible = false;
	}
}
