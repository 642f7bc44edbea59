/*
 * The launching intent's extras drive the screen, and both outcomes carry back result_var and
 * store_as_row so the caller can route the answer either way. Without "editable" the fields are
 * disabled and OK merely confirms the shown values.
 */
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A record of a lookup DB, one field per column ("header"/"values"), shown (DB-SHOW-RECORD,
 * REQUEST_SHOW_DB_RECORD 37) or to fill in ("editable", DB-PROMPT-RECORD, REQUEST_PROMPT_DB_RECORD
 * 38). OK returns the header and the values; both answers return "result_var" and "store_as_row"
 * as they came.
 */
public class DbRecordActivity extends MainBroadcastActivity {
	private EditText[] m_fields;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the audit item layout, so the OK label is overridden below.
		setContentView(R.layout.audit_item_info);
		final Intent intent = getIntent();
		// The cancelled result already carries the routing extras, so back and Cancel return them
		// too.
		setResult(Activity.RESULT_CANCELED, answer(intent));

		// No header gives no fields, and OK then returns two empty arrays.
		final String[] header = intent.getStringArrayExtra("header") != null ? intent.getStringArrayExtra("header") : new String[0];
		String[] values = intent.getStringArrayExtra("values");
		boolean bEditable = intent.getBooleanExtra("editable", false);
		((TextView) findViewById(R.id.textStatus)).setText(intent.getStringExtra("title") != null ? intent.getStringExtra("title") : "");
		((Button) findViewById(R.id.buttonOK)).setText("OK");
		LinearLayout layout = (LinearLayout) findViewById(R.id.layoutFields);
		m_fields = new EditText[header.length];
		for (int i = 0; i < header.length; i++) {
			TextView label = new TextView(this);
			label.setText(header[i]);
			layout.addView(label);
			m_fields[i] = new EditText(this);
			// A values array shorter than header leaves the remaining fields empty.
			if (values != null && i < values.length && values[i] != null)
				m_fields[i].setText(values[i]);
			// Disabled fields still return their text on OK.
			m_fields[i].setEnabled(bEditable);
			layout.addView(m_fields[i]);
		}

		findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String[] result = new String[m_fields.length];
				for (int i = 0; i < m_fields.length; i++)
					result[i] = m_fields[i].getText().toString();
				// The header is returned alongside the values, index for index.
				setResult(Activity.RESULT_OK, answer(intent).putExtra("header", header).putExtra("values", result));
				finish();
			}
		});
		findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private static Intent answer(Intent intent) {
		// store_as_row defaults to true when the caller did not set it.
		return new Intent().putExtra("result_var", intent.getStringExtra("result_var"))
				.putExtra("store_as_row", intent.getBooleanExtra("store_as_row", true));
	}
}
