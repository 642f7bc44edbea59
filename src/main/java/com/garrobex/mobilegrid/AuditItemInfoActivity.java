/*
 * Builds one label and one field per column at runtime and hands the edited values back in column
 * order. The result stays cancelled unless Add is pressed.
 */
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Adds an item the audit did not find (REQUEST 34): one field per grid column ("header"),
 * prefilled from "data" (the UPC first). Add returns the values as "data" and the "UPC".
 */
public class AuditItemInfoActivity extends MainBroadcastActivity {
	private EditText[] m_fields;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audit_item_info);
		// Set first so the back button or Cancel returns RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);

		String[] header = getIntent().getStringArrayExtra("header");
		String[] data = getIntent().getStringArrayExtra("data");
		// No header gives no fields, and Add then returns an empty array.
		if (header == null)
			header = new String[0];
		LinearLayout layout = (LinearLayout) findViewById(R.id.layoutFields);
		m_fields = new EditText[header.length];
		for (int i = 0; i < header.length; i++) {
			TextView label = new TextView(this);
			label.setText(header[i]);
			layout.addView(label);
			m_fields[i] = new EditText(this);
			m_fields[i].setTag(header[i]);
			// When data is shorter than header, the remaining fields start empty.
			if (data != null && i < data.length && data[i] != null)
				m_fields[i].setText(data[i]);
			layout.addView(m_fields[i]);
		}

		findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String[] values = new String[m_fields.length];
				for (int i = 0; i < m_fields.length; i++)
					values[i] = m_fields[i].getText().toString();
				Intent result = new Intent();
				result.putExtra("data", values);
				// The UPC is passed back unchanged from the launching intent, not read from a
				// field.
				result.putExtra("UPC", getIntent().getStringExtra("UPC"));
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		});
		findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
