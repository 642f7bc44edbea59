/*
 * Every change to the search text reopens the database read-only, reruns the query and refills two
 * parallel lists: m_addresses feeds the list shown, and m_results holds the value returned for the
 * same position. Table, column and path names all come from the launching intent.
 */
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import java.util.ArrayList;

/**
 * Address look-up in a database table (REQUEST_AUTO_COMPLETE_DB_COLUMN, 47): the text typed is
 * matched against "city street number" of each row; the row tapped returns its
 * "com.garrobex.column_result" value first in "com.garrobex.result_list", with
 * "com.garrobex.result_var" naming the variable it goes to.
 */
public class AutoCompleteDBColumnActivity extends MainBroadcastActivity {
	/**
	 * m_addresses and m_results always have the same length, so a list position indexes both.
	 */
	private final ArrayList<String> m_addresses = new ArrayList<String>();
	private final ArrayList<String> m_results = new ArrayList<String>();
	private ArrayAdapter<String> m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_complete_db_column);
		// The default result, so leaving by back or Cancel returns RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
		if (getIntent().getStringExtra("com.garrobex.activity_title") != null)
			setTitle(getIntent().getStringExtra("com.garrobex.activity_title"));

		m_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, m_addresses);
		ListView list = (ListView) findViewById(R.id.listMatches);
		list.setAdapter(m_adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> matches = new ArrayList<String>();
				matches.add(m_results.get(position));
				Intent result = new Intent();
				result.putStringArrayListExtra("com.garrobex.result_list", matches);
				// The variable name sent back is whatever "com.garrobex.column_id_name" held.
				result.putExtra("com.garrobex.result_var", getIntent().getStringExtra("com.garrobex.column_id_name"));
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		});
		((EditText) findViewById(R.id.editFind)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Runs on every edit, including deletions, so each keystroke means one database
				// query.
				find(s.toString());
			}
		});
		findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void find(String strText) {
		Intent intent = getIntent();
		String strDb = intent.getStringExtra("com.garrobex.db_path");
		// A relative path is resolved under MobileGridApp.DB_PATH; an absolute one is used as
		// given.
		if (strDb != null && !strDb.startsWith("/"))
			strDb = MobileGridApp.DB_PATH + "/" + strDb;
		// Builds one SQL expression joining the three quoted columns with single spaces. Example:
		// columns City, Street and Num give "City"||' '||"Street"||' '||"Num", matching text such
		// as "Springfield Main 12".
		String strAddress = "\"" + intent.getStringExtra("com.garrobex.columns_city") + "\"||' '||\""
				+ intent.getStringExtra("com.garrobex.columns_strname") + "\"||' '||\""
				+ intent.getStringExtra("com.garrobex.columns_srtnum") + "\"";
		// Cleared before the query, so a failed query leaves an empty list rather than stale
		// matches.
		m_addresses.clear();
		m_results.clear();
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(strDb, null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery("SELECT " + strAddress + ", \"" + intent.getStringExtra("com.garrobex.column_result")
					+ "\" FROM \"" + intent.getStringExtra("com.garrobex.table_name") + "\" WHERE " + strAddress + " LIKE ? LIMIT 50",
					new String[] {"%" + strText + "%"});
			while (c.moveToNext()) {
				m_addresses.add(c.getString(0));
				m_results.add(c.getString(1));
			}
			c.close();
		} catch (Exception e) {
			MobileGrid.gLogger.putt("AutoCompleteDBColumn: %s\n", e.toString());
		} finally {
			if (db != null)
				db.close();
		}
		// The adapter is told after every search, including an empty or failed one.
		m_adapter.notifyDataSetChanged();
	}
}
