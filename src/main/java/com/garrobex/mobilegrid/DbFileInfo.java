// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

public class DbFileInfo {
	public DbFileInfo(String filename, boolean checked) {
	}

	public String getFilename() {
		throw new UnsupportedOperationException("scaffold");
	}

	public boolean getChecked() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setChecked(boolean checked) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setShown(boolean shown) {
		throw new UnsupportedOperationException("scaffold");
	}
}
