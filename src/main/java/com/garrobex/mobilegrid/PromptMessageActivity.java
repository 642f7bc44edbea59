/*
 * Builds its layout in code: the message with a single button below it. The result starts as
 * RESULT_CANCELED, so closing any way other than the button reports a cancel; the button turns it
 * into RESULT_OK with the label.
 */
package com.garrobex.mobilegrid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An MGAP profile's message (BaseAction.showMessage): the text and its button. The tapped button's
 * text goes back as "com.garrobex.mobilegrid.prompt_message"; Back gives RESULT_CANCELED.
 */
public class PromptMessageActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else, so leaving by Back or any other path ends as a cancel.
		setResult(RESULT_CANCELED);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 16 dp converted to pixels, e.g. density 2.0 gives 32 px of padding.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		TextView message = new TextView(this);
		message.setText(getIntent().getStringExtra("com.garrobex.mobilegrid.message"));
		layout.addView(message);
		final String label = getIntent().getStringExtra("com.garrobex.mobilegrid.button1");
		Button button = new Button(this);
		// A missing button1 extra makes the button read "OK" and also send "OK" back.
		button.setText(label != null ? label : "OK");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("com.garrobex.mobilegrid.prompt_message", label != null ? label : "OK"));
				finish();
			}
		});
		layout.addView(button);
		setContentView(layout);
	}
}
