package com.garrobex.mobilegrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

/**
 * A spinner adapter whose closed spinner shows one editable field (the resource, an EditText): a
 * pick from the list fills the field, and the user may type another value into it.
 */
public class EditableAdapter extends ArrayAdapter<String> {
	private final EditText editable;

	public EditableAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
		// Inflated once; the resource must inflate to an EditText or this cast fails.
		editable = (EditText) LayoutInflater.from(context).inflate(resource, null, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The same field for every position, so the closed spinner always shows it; the drop-down
		// rows come from ArrayAdapter.
		return editable;
	}

	public EditText getEditableView() {
		return editable;
	}

	public void setViewValue(String value) {
		// Changes the field only; the list of choices stays as given.
		editable.setText(value);
	}
}
