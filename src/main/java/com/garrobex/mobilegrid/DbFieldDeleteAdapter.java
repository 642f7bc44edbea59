// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.widget.ArrayAdapter;
import java.util.ArrayList;

public class DbFieldDeleteAdapter extends ArrayAdapter<DbFileInfo> {
	public DbFieldDeleteAdapter(Activity context, ArrayList<DbFileInfo> files) {
		super(context, 0, files);
	}

	public void selectAll() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void resetSelectedCnt() {
		throw new UnsupportedOperationException("scaffold");
	}

	public int getSelectedCnt() {
		throw new UnsupportedOperationException("scaffold");
	}
}
