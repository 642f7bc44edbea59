// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

public class PersistentDataStorage {
	public boolean open() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void close() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setHeaders(String[] headers) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setSessionOffset(int row) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void updateSessionOffsetRow() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setData(int row, int col, String text) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void addRow() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void removeRow(int row) {
		throw new UnsupportedOperationException("scaffold");
	}
}
