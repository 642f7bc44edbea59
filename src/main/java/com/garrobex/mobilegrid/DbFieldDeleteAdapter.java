/*
 * Checked state lives in each DbFileInfo, not in the list view, so it survives row recycling.
 * selectedCnt is a running count that taps keep in step.
 */
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import java.util.ArrayList;

/** The database manager's list: one checkable row per file; a tap checks or unchecks it. */
public class DbFieldDeleteAdapter extends ArrayAdapter<DbFileInfo> {
	/**
	 * Changed by taps one at a time, and set wholesale by selectAll and resetSelectedCnt.
	 */
	private int selectedCnt;

	public DbFieldDeleteAdapter(Activity context, ArrayList<DbFileInfo> files) {
		super(context, android.R.layout.simple_list_item_multiple_choice, files);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled row is rebound to the current file each time, including its click listener.
		final CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
		final DbFileInfo file = getItem(position);
		row.setText(file.getFilename());
		row.setChecked(file.getChecked());
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				file.setChecked(!file.getChecked());
				// Adds one on check and subtracts one on uncheck.
				selectedCnt += file.getChecked() ? 1 : -1;
				row.setChecked(file.getChecked());
			}
		});
		return row;
	}

	public void selectAll() {
		// Only the count changes here; the files' checked flags are not touched.
		selectedCnt = getCount();
	}

	public void resetSelectedCnt() {
		selectedCnt = 0;
	}

	public int getSelectedCnt() {
		return selectedCnt;
	}
}
