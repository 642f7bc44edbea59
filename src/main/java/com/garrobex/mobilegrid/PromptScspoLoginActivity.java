/*
 * Shows a login dialog where the user picks an inventory and a team from two spinners backed by
 * SQLite cursors, then types the team password. The intent names the database, the tables and the
 * columns to read, and may preset the inventory, team and password. Choosing an inventory
 * re-queries the team table for that inventory, and choosing a team caches its code, member and
 * password in fields. The login button finishes with RESULT_OK only when the typed text equals the
 * cached password. In every exit path the result intent returns the caller's variable names along
 * with the chosen inventory, team and password.
 */
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class PromptScspoLoginActivity extends MainBroadcastActivity {
	private SQLiteHelper m_helper;
	private String m_strDbName = null;
	private String m_strDbTableInv = null;
	private String m_strDbTableTeam = null;
	private String m_strDbFieldInvId = null;
	private String m_strDbFieldTeamCode = null;
	private String m_strDbFieldTeamMember = null;
	private String m_strDbFieldTeamPassw = null;
	/**
	 * Variable names supplied by the caller; they are not used here and are only copied back into
	 * the result intent so the caller knows where to store the values.
	 */
	private String m_strVarInv = null;
	private String m_strVarTeam = null;
	private Cursor m_cursorInv;
	private Cursor m_cursorTeam;
	private String m_strInvId = "";				// Inventory ID
	private String m_strTeamCode = "";			// Team code
	private String m_strTeamMember = "";
	private String m_strTeamPassw = "";

	private Spinner m_spnInv = null;
	private Spinner m_spnTeam = null;
	private SimpleCursorAdapter m_adapterInv = null;
	private SimpleCursorAdapter m_adapterTeam = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobileGrid.gLogger.putt("PromptScspoLoginActivity.onCreate" + "\n");
		// Marks the result as cancelled from the start, so any exit other than a successful login
		// reports RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);

		// Prevent the dialog from closing on an outside touch
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
        	preventClose();
 		}

		setupView();
	}

	/**
	 * setFinishOnTouchOutside exists only from Honeycomb on, so it sits in its own method and
	 * onCreate calls it only after the SDK check.
	 */
	void preventClose() {
		setFinishOnTouchOutside(false);
	}

	@Override
	public void onDestroy() {
		// updateTeam may have replaced m_cursorTeam, so this closes whichever cursor is current at
		// destroy time.
		if (m_cursorInv != null && !m_cursorInv.isClosed()) {
			m_cursorInv.close();
		}
		if (m_cursorTeam != null && !m_cursorTeam.isClosed()) {
			m_cursorTeam.close();
		}
		super.onDestroy();
	}

	private void setupView() {
		setContentView(R.layout.prompt_scspo_login);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Get calling intent, extract data and setup DB.
		Intent intent = getIntent();
		m_strDbName = intent.getStringExtra("db_name");
		m_strDbTableInv = intent.getStringExtra("db_table_inv");
		m_strDbTableTeam = intent.getStringExtra("db_table_team");
		m_strDbFieldInvId = intent.getStringExtra("db_field_inv_id");
		m_strDbFieldTeamCode = intent.getStringExtra("db_field_team_code");
		m_strDbFieldTeamMember = intent.getStringExtra("db_field_team_member");
		m_strDbFieldTeamPassw = intent.getStringExtra("db_field_team_passw");
		
		m_strVarInv = intent.getStringExtra("var_inv");
		m_strVarTeam = intent.getStringExtra("var_team");
		String strInv = intent.getStringExtra("inv_id");
		String strTeam = intent.getStringExtra("team_code");
		String strPassw = intent.getStringExtra("team_passw");

		m_helper = new SQLiteHelper(MobileGridApp.DB_PATH + "/" + m_strDbName, false, true);
		// Aliasing rowid as _id supplies the column that SimpleCursorAdapter needs, and it makes
		// cursor index 0 the _id, so the table's own columns start at index 1.
		m_cursorInv = m_helper.selectCursor(m_strDbTableInv, "distinct rowid as _id, *", null, false);
		m_cursorTeam = m_helper.selectCursor(m_strDbTableTeam, "distinct rowid as _id, *", null, false);

		final TextView textError = (TextView) this.findViewById(R.id.textError);
		textError.setVisibility(View.INVISIBLE);
		
		// Setup the inventory and team spinners
		m_spnInv = (Spinner) this.findViewById(R.id.spinnerInvId);
		m_spnTeam = (Spinner) this.findViewById(R.id.spinnerTeamCode);

		// The inventory rows are shown by position (cursor columns 2 and 3), not by field name,
		// while the team rows below are shown through the column names taken from the intent.
		String[] columns = m_cursorInv.getColumnNames();
		m_adapterInv = new SimpleCursorAdapter(this, R.layout.simple_dropdown_item_2line, m_cursorInv,
				new String[] { columns[2], columns[3] }, new int[] { android.R.id.text1, android.R.id.text2 });
		m_adapterTeam = new SimpleCursorAdapter(this, R.layout.simple_dropdown_item_2line, m_cursorTeam,
				new String[] { m_strDbFieldTeamCode, m_strDbFieldTeamMember }, new int[] { android.R.id.text1, android.R.id.text2 });
		m_adapterInv.setDropDownViewResource(android.R.layout.two_line_list_item);
		m_adapterTeam.setDropDownViewResource(android.R.layout.two_line_list_item);
		m_spnInv.setAdapter(m_adapterInv);
		m_spnTeam.setAdapter(m_adapterTeam);
		
		// A preset team is applied only when a preset inventory is present, because teams are
		// looked up per inventory.
		if (strInv != null && strInv.length() > 0) {
			// If the parameter string has inventory and team info, then set the spinners
			updateInv(strInv);
			updateTeam(strInv, strTeam);
		}

		m_spnInv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				textError.setVisibility(View.INVISIBLE);
				
				// The spinner position is also the cursor row, because the adapter was built on
				// this same cursor.
				m_cursorInv.moveToPosition(position);
				m_strInvId = m_cursorInv.getString(2);
				// Passing null as the team reloads the team list without preselecting a row; the
				// cached team fields change later, when the team listener fires.
				updateTeam(m_strInvId, null);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		m_spnTeam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				textError.setVisibility(View.INVISIBLE);
				
				m_cursorTeam.moveToPosition(position);
				
				// For the team, we need to save the code, member and password
				int codeIndex = m_cursorTeam.getColumnIndex(m_strDbFieldTeamCode);
				int memberIndex = m_cursorTeam.getColumnIndex(m_strDbFieldTeamMember);
				int passwIndex = m_cursorTeam.getColumnIndex(m_strDbFieldTeamPassw);
				m_strTeamCode = m_cursorTeam.getString(codeIndex);
				m_strTeamMember = m_cursorTeam.getString(memberIndex);
				m_strTeamPassw = m_cursorTeam.getString(passwIndex);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		final EditText editPassw = (EditText) this.findViewById(R.id.editPassword);
		if (strPassw != null) {
			editPassw.setText(strPassw);
		}

		final Button buttonLogin = (Button) this.findViewById(R.id.button1);
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strPassw = editPassw.getText().toString();

				textError.setVisibility(View.INVISIBLE);
				// Login fails while the team list is empty or the chosen row has no password.
				if (m_adapterTeam.getCount() > 0 && m_strTeamPassw != null
						&& strPassw.contentEquals(m_strTeamPassw)) {
					setResult(true);
					finish();
				} else {
					textError.setText("ERROR: password is invalid");
					textError.setVisibility(View.VISIBLE);
				}
			}
		});

		final Button buttonCancel = (Button) this.findViewById(R.id.button2);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(false);
				finish();
			}
		});
		setResult(Activity.RESULT_CANCELED);
	}

	/**
	 * Walks the inventory rows in order and selects the first row whose third column equals updInv
	 * exactly; if nothing matches, the spinner is left as it was.
	 */
	private void updateInv(String updInv) {
		for (int i = 0; i < m_adapterInv.getCount(); i++) {
			m_cursorInv.moveToPosition(i);
			String strInvId = m_cursorInv.getString(2); 	// Third column
			if (strInvId.contentEquals(updInv)) {
				m_spnInv.setSelection(i);
				break;
			}
		}
	}

	private void updateTeam(String strInvId, String updTeam) {
		// Builds a quoted SQL literal with each quote doubled, e.g. O'Hara becomes 'O''Hara'; a
		// null id becomes NULL, and "LIKE NULL" matches no rows.
		String strInvLiteral = (strInvId == null) ? "NULL" : "'" + strInvId.replace("'", "''") + "'";
		m_cursorTeam = m_helper.selectCursor(m_strDbTableTeam, "distinct rowid as _id, *", m_strDbFieldInvId + " LIKE " + strInvLiteral, false);
		// changeCursor closes the previous cursor and hands the new one to the team spinner.
		m_adapterTeam.changeCursor(m_cursorTeam);

		// With a preset team code, the first matching row is selected and its code, member and
		// password are cached at once, so login works before any listener has run.
		if (updTeam != null) {
			int codeIndex = m_cursorTeam.getColumnIndex(m_strDbFieldTeamCode);
			int memberIndex = m_cursorTeam.getColumnIndex(m_strDbFieldTeamMember);
			int passwIndex = m_cursorTeam.getColumnIndex(m_strDbFieldTeamPassw);
			for (int i = 0; i < m_adapterTeam.getCount(); i++) {
				m_cursorTeam.moveToPosition(i);
				String strTeamCode = m_cursorTeam.getString(codeIndex);
				if (strTeamCode.contentEquals(updTeam)) {
					m_spnTeam.setSelection(i);
					m_strTeamCode = m_cursorTeam.getString(codeIndex);
					m_strTeamMember = m_cursorTeam.getString(memberIndex);
					m_strTeamPassw = m_cursorTeam.getString(passwIndex);
					break;
				}
			}
		}
	}

	/**
	 * Packs the caller's variable names and the current selection into the result; only bRet
	 * decides between RESULT_OK and RESULT_CANCELED.
	 */
	private void setResult(boolean bRet) {
		Intent result = new Intent();
	
		result.putExtra("var_inv", m_strVarInv);
		result.putExtra("var_team", m_strVarTeam);
		result.putExtra("inv_id", m_strInvId);
		result.putExtra("team_code", m_strTeamCode);
		result.putExtra("team_passw", m_strTeamPassw);
		setResult(bRet ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
	}

	@Override
	public void onBackPressed() {
		Toast.makeText(this, "Back not allowed for this dialog", Toast.LENGTH_SHORT).show();
	}
}
