/*
 * Collects text and returns it as the result when Send is tapped; Cancel or back leaves the
 * RESULT_CANCELED set at creation, with no data.
 */
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/** Text to send to the first connected device (REQUEST 4), returned as "com.garrobex.mobilegrid.bt_message_data". */
public class SendMessageActivity extends MainBroadcastActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_message);
		setResult(Activity.RESULT_CANCELED);

		final EditText editMessage = (EditText) findViewById(R.id.editMessage);
		findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent result = new Intent();
				// An empty box still returns RESULT_OK, with an empty string.
				result.putExtra("com.garrobex.mobilegrid.bt_message_data", editMessage.getText().toString());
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
