/*
 * Displays a profile's data in a selectable, scrolling text view, pretty-printed as JSON with
 * two-space indentation when it parses as an object and shown as received otherwise.
 */
package com.garrobex.mobilegrid;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** Shows a profile's data (its JSON, from "com.garrobex.mobilegrid.profileinfo") as the manager's "view" opens it. */
public class ProfileInfoActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String data = getIntent().getStringExtra("com.garrobex.mobilegrid.profileinfo");
		TextView text = new TextView(this);
		// Text that is not a JSON object lands in the catch and is shown unchanged, so the screen
		// never fails on malformed data.
		try {
			text.setText(new JSONObject(data).toString(2));
		} catch (JSONException | NullPointerException e) {
			text.setText(data);
		}
		text.setTextIsSelectable(true);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
