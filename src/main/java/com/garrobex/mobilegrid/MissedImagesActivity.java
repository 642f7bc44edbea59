/*
 * Shows the file names from the "missed_files" extra as a plain list.
 */
package com.garrobex.mobilegrid;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import java.util.ArrayList;

/** The images an image download could not get (extra "missed_files"), one per line. */
public class MissedImagesActivity extends MainBroadcastActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Missed images");
		ArrayList<String> files = getIntent().getStringArrayListExtra("missed_files");
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				files != null ? files : new ArrayList<String>()));
		setContentView(list);
	}
}
