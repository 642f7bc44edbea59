/*
 * Shows a dialog that records one scanned asset at a time for an inventory, team and level passed
 * in through the intent. A scan comes either from other code posting MESSAGE_UPDATE_DATA to the
 * handler published by getHandler, or from the refresh button reading the scan field. The scan is
 * looked up in the data table to fill in the description and unit of measure. Save packs the form
 * into a Bundle and posts it to the parent handler, which must first be registered with
 * setParentHandler. The dialog stays open for further scans until Go back finishes it. The static
 * bVisible flag reports whether the dialog is showing.
 */
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class PromptScspoScanActivity extends MainBroadcastActivity {
	/**
	 * Message code on getHandler's handler; msg.obj must be the scanned tag as a String.
	 */
	public static final int MESSAGE_UPDATE_DATA = 1;
	private static Handler m_parentHandler;						// handler of the parent
	private static Handler m_tmpHandler;						// handler for this dialog
	private SQLiteHelper m_helper;								// the database
	private String m_strDbName = null;
	private String m_strDbTableData = null;
	private String m_strDbTableUom = null;
	private String m_strDbFieldAsset = null;
	private String m_strDbFieldDesc = null;
	private String m_strDbFieldUom = null;
	private String m_strDbFieldQty = null;
	private String m_strDbFieldUomCode = null;
	private Cursor m_cursorData;								// Data query
	private Cursor m_cursorUom;									// UOM query
	private String m_strInv = null;								// Inventory ID
	private String m_strTeam = null;							// Team name
	private String m_strLevel = null;							// Level
	private String m_strUom = null;
	private String m_strCorrectUom = null;						// Corrected UOM

	TextView m_textInvId;
	TextView m_textTeam;
	EditText m_editScan;
	EditText m_editQty;
	TextView m_textLevel;
	TextView m_textDesc;
	TextView m_textUom;
	ImageButton m_imageRefresh;
	Spinner m_spnUom = null;
	CheckBox m_checkDescWrong;
	CheckBox m_checkUomWrong;
	CheckBox m_checkBadLabel;

	/**
	 * Static, so callers can test it through isVisible(); onCreate sets it and only the Go back
	 * button clears it.
	 */
	static private boolean bVisible = false;

	// This handler receives a scan and does a refresh of the dialog
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_UPDATE_DATA:
				// Use the scan received to perform an update of the dialog.
				String strRfidTag = (String) msg.obj;
				// A scan arriving through the handler always preloads a quantity of 1.
				updateFormData(strRfidTag, "1");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns null until the first onCreate has run.
	 */
	public static Handler getHandler() {
		return m_tmpHandler;
	}

	// Convenience method to set parent handler
	public static void setParentHandler(Handler parentHandler) {
		m_parentHandler = parentHandler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobileGrid.gLogger.putt("PromptScspoScanActivity.onCreate" + "\n");
		setResult(Activity.RESULT_CANCELED);

        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
        	preventClose();
 		}

		Intent intent = getIntent();
		m_strDbName = intent.getStringExtra("db_name");
		m_strDbTableData = intent.getStringExtra("db_table_data");
		m_strDbTableUom = intent.getStringExtra("db_table_uom");
		m_strDbFieldAsset = intent.getStringExtra("db_field_asset");
		m_strDbFieldDesc = intent.getStringExtra("db_field_desc");
		m_strDbFieldUom = intent.getStringExtra("db_field_uom");
		// Set to the constant "1" rather than read from the intent.
		m_strDbFieldQty = "1";
		m_strDbFieldUomCode = intent.getStringExtra("db_field_uom_code");
		m_strInv = intent.getStringExtra("inv");
		m_strTeam = intent.getStringExtra("team");
		m_strLevel = intent.getStringExtra("level");

		m_helper = new SQLiteHelper(MobileGridApp.DB_PATH + "/" + m_strDbName, false, true);
		
		setupView();
		bVisible = true;
		// The handler is published only after setupView, so a posted scan never reaches views that
		// are not yet set up.
		m_tmpHandler = handler;					// Set a handler to receive a scan
	}

	void preventClose() {
		setFinishOnTouchOutside(false);
	}

	private void setupView() {
		setContentView(R.layout.prompt_scspo_scan);

		// This unfiltered cursor is replaced by a filtered one on every lookup in updateFormData.
		m_cursorData = m_helper.selectCursor(m_strDbTableData, "distinct rowid as _id, *", null, false);
		m_cursorUom = m_helper.selectCursor(m_strDbTableUom, "distinct rowid as _id, *", null, false);

		m_textInvId = (TextView)findViewById(R.id.textInvId);
		m_textInvId.setText(m_strInv);

		m_textTeam = (TextView)findViewById(R.id.textTeam);
		m_textTeam.setText(m_strTeam);

		m_textLevel = (TextView)findViewById(R.id.textLevel);
		m_textLevel.setText(m_strLevel);

		m_textDesc = (TextView)findViewById(R.id.textDesc);
		m_textUom = (TextView)findViewById(R.id.textUom);
		m_editScan = (EditText)findViewById(R.id.editScan);
		m_editQty = (EditText)findViewById(R.id.editQty);
		m_checkDescWrong = (CheckBox)findViewById(R.id.checkDescWrong);
		m_checkUomWrong = (CheckBox)findViewById(R.id.checkUomWrong);
		m_checkBadLabel = (CheckBox)findViewById(R.id.checkBadLabel);

		// Set the refresh button handler
	    m_imageRefresh = (ImageButton)findViewById(R.id.buttonRefresh);
	    m_imageRefresh.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// A manual refresh keeps the quantity the user typed, whereas handler scans use 1.
	        	updateFormData(m_editScan.getText().toString(), m_editQty.getText().toString());
	        }
	    });

		// UOM spinner
		m_spnUom = (Spinner) this.findViewById(R.id.spinnerUom);
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, m_cursorUom,
				new String[] { m_strDbFieldUomCode }, new int[] { android.R.id.text1 });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spnUom.setAdapter(adapter);
	
		m_spnUom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				m_cursorUom.moveToPosition(position);
				m_strCorrectUom = m_cursorUom.getString(2);		// Third column is value to be written
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The quantity field gets focus first; a successful lookup moves focus back to it.
		m_editQty.requestFocus();
	
		// Save button
		Button buttonSave = (Button) this.findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Save posts the current form to the parent but does not finish, so the next asset
				// can be scanned straight away.
				setResult(true);
			}
		});

		// Clear button
		Button buttonClear = (Button) this.findViewById(R.id.buttonClear);
		buttonClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null scan skips the lookup and falls through to clearing every field.
				updateFormData(null, "");
			}
		});

		// Go back button
		Button buttonGoBack = (Button) this.findViewById(R.id.buttonGoBack);
		buttonGoBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cleared before finish so isVisible() reports false as soon as the dialog is
				// leaving.
				bVisible = false;
				finish();
			}
		});

		setResult(Activity.RESULT_CANCELED);
	}

	// Upon receiving a new scan, this will update the dialog with the data for that scan.
	private void updateFormData(String strScan, String strQty) {
		// We have an asset id, now load the associated data from the table
		if (strScan != null && strScan.length() > 0) {
			// The scan is quoted with each quote doubled and used as a LIKE pattern, so any % or _
			// it contains act as wildcards.
			m_cursorData = m_helper.selectCursor(m_strDbTableData, "distinct rowid as _id, *", m_strDbFieldAsset + " LIKE '" + strScan.replace("'", "''") + "'", false);
			m_editScan.setText(strScan);

			if (m_cursorData != null && m_cursorData.getCount() > 0) {
				// Only the first matching row feeds the form.
				m_cursorData.moveToFirst();

				int descIndex = m_cursorData.getColumnIndex(m_strDbFieldDesc);
				int uomIndex = m_cursorData.getColumnIndex(m_strDbFieldUom);

				String strDesc = m_cursorData.getString(descIndex);
				m_textDesc.setText(strDesc);
				String strUom = m_cursorData.getString(uomIndex);
				m_textUom.setText(strUom);
				m_editQty.setText(strQty);
				m_editQty.requestFocus();
				return;		// Return to avoid clearing the form below
			}
		}

		// Clear the form data
		m_editScan.setText("");
		m_textDesc.setText("Unknown");
		m_textUom.setText("Unk");
		m_editQty.setText("");
	}

	// Called for save
	private void setResult(boolean bRet) {
		// The values are read from the visible fields, so Save sends whatever is on screen,
		// placeholders included.
		String strAsset = m_editScan.getText().toString();
		String strQty = m_editQty.getText().toString();
		String strDesc = m_textDesc.getText().toString();
		String strUom = m_textUom.getText().toString();
		
		Bundle bun  = new Bundle();
		bun.putString("scan", strAsset);
		bun.putString("qty", strQty);
		bun.putString("desc", strDesc);
		bun.putString("uom", strUom);
		// The corrected UOM comes from the spinner's last selection and is sent only when the
		// UOM-wrong box is ticked; otherwise an empty string is sent.
		if (m_checkUomWrong.isChecked()) {
			bun.putString("correct_uom", m_strCorrectUom);
		}
		else {
			bun.putString("correct_uom", "");
		}
		bun.putString("invID", m_strInv);
		bun.putString("team", m_strTeam);
		bun.putString("level", m_strLevel);
		bun.putBoolean("wrong_desc", m_checkDescWrong.isChecked());
		bun.putBoolean("wrong_uom", m_checkUomWrong.isChecked());
		bun.putBoolean("bad_label", m_checkBadLabel.isChecked());

		// Throws if setParentHandler was never called, since obtainMessage is invoked on
		// m_parentHandler.
		Message msg = m_parentHandler.obtainMessage(MobileGrid.MESSAGE_PROMPT_SCSPO_SAVE);
		msg.setData(bun);
		msg.sendToTarget();		// Tells parent handler the scan data
	}
	
	@Override
	public void onBackPressed() {
		Toast.makeText(this, "Back not allowed for this dialog", Toast.LENGTH_SHORT).show();
	}

	public static boolean isVisible() {
		return bVisible;
	}
}
