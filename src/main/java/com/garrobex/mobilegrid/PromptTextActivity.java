/*
 * Shows a prompt from the launching intent, an edit box prefilled from the optional text extra,
 * and one equal-width button per entry of the buttons extra, then returns the text through the
 * activity result. A scan delivered to the static handler replaces the text and marks it as not
 * typed. The static visibility flag and handler are both written through publish, so other code
 * sees the dialog as visible only between onResume and onPause, while onCreate already exposes the
 * handler with the flag false.
 */
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text prompt of a profile (REQUEST_SHOW_TEXT, 28). Shows the prompt, takes typed text or a scan
 * (handler message 1, scan text in obj) and returns the text, the button tapped and whether the
 * text was typed ("com.garrobex.mobilegrid.text/button/manual").
 */
public class PromptTextActivity extends MainBroadcastActivity {
	private static boolean m_bVisible = false;
	private static Handler m_tmpHandler;						// handler for this dialog

	protected EditText m_editText;
	/**
	 * Starts true and turns false once a scan has filled the box; typing afterwards does not set
	 * it back to true.
	 */
	private boolean m_bManual = true;

	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				m_editText.setText((String) msg.obj);
				m_bManual = false;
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
		setContentView(R.layout.prompt_text);
		// Cancel is the default, so back or the cancel button returns RESULT_CANCELED with no
		// data.
		setResult(Activity.RESULT_CANCELED);

		Intent intent = getIntent();
		((TextView) findViewById(R.id.textPrompt)).setText(intent.getStringExtra("com.garrobex.mobilegrid.prompt"));
		m_editText = (EditText) findViewById(R.id.editText);
		if (intent.getStringExtra("com.garrobex.mobilegrid.text") != null)
			m_editText.setText(intent.getStringExtra("com.garrobex.mobilegrid.text"));

		String[] buttons = intent.getStringArrayExtra("com.garrobex.mobilegrid.buttons");
		// A missing or empty array still yields one button, labelled OK.
		if (buttons == null || buttons.length == 0)
			buttons = new String[] {"OK"};
		LinearLayout layoutButtons = (LinearLayout) findViewById(R.id.layoutButtons);
		for (int i = 0; i < buttons.length; i++) {
			final Button button = new Button(this);
			button.setText(buttons[i]);
			// Width 0 with weight 1 shares the row equally; for example, three buttons each take a
			// third.
			button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent result = new Intent();
					// The button extra is the tapped button's label, so callers tell buttons apart
					// by their text.
					result.putExtra("com.garrobex.mobilegrid.button", button.getText().toString());
					result.putExtra("com.garrobex.mobilegrid.text", m_editText.getText().toString());
					result.putExtra("com.garrobex.mobilegrid.manual", m_bManual);
					setResult(Activity.RESULT_OK, result);
					finish();
				}
			});
			layoutButtons.addView(button, i);
		}
		findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		publish(false, handler);
	}

	/** Where isVisible/getHandler read from; PromptColoredActivity keeps its own. */
	protected void publish(boolean bVisible, Handler h) {
		m_bVisible = bVisible;
		m_tmpHandler = h;
	}

	@Override
	protected void onResume() {
		super.onResume();
		publish(true, handler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		publish(false, handler);
	}
}
