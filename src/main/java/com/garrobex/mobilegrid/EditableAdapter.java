// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.EditText;

public class EditableAdapter extends ArrayAdapter<String> {
	public EditableAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
	}

	public EditText getEditableView() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setViewValue(String value) {
		throw new UnsupportedOperationException("scaffold");
	}
}
