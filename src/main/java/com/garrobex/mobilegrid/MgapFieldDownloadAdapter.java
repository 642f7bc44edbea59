// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class MgapFieldDownloadAdapter extends BaseAdapter {

	public MgapFieldDownloadAdapter(Activity context, ArrayList<ProfileInfo> profiles) {
	}

	@Override
	public int getCount() {
		throw new UnsupportedOperationException("scaffold");
	}

	@Override
	public Object getItem(int position) {
		throw new UnsupportedOperationException("scaffold");
	}

	@Override
	public long getItemId(int position) {
		throw new UnsupportedOperationException("scaffold");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		throw new UnsupportedOperationException("scaffold");
	}
}
