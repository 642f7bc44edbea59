/*
 * Adapter for the download screen that shows each ProfileInfo as a multiple-choice row. The
 * checked state lives in the ProfileInfo objects, not in the views, so it stays correct when rows
 * are recycled. The caller reads the choices back from the same list it passed in.
 */
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/** The download screen's list: one checkable row per server profile (name and version); a tap checks or unchecks it. */
public class MgapFieldDownloadAdapter extends BaseAdapter {

	private final Activity m_context;
	private final ArrayList<ProfileInfo> m_profiles;

	public MgapFieldDownloadAdapter(Activity context, ArrayList<ProfileInfo> profiles) {
		m_context = context;
		m_profiles = profiles;
	}

	@Override
	public int getCount() {
		return m_profiles.size();
	}

	@Override
	public Object getItem(int position) {
		return m_profiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given, else inflates the platform multiple-choice
		// layout.
		final CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
				: m_context.getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
		final ProfileInfo profile = m_profiles.get(position);
		view.setText(profile.getName() + " (" + profile.getVersion() + ")");
		view.setChecked(profile.getChecked());
		// Set again on every bind, so a recycled row toggles the profile it now shows.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				profile.setChecked(!profile.getChecked());
				view.setChecked(profile.getChecked());
			}
		});
		return view;
	}
}
