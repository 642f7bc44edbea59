// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.utils;

public class GridLogger {
	public void putt(String format, Object... args) {
		throw new UnsupportedOperationException("scaffold");
	}

	public boolean open(String fileName, boolean append) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void close() {
		throw new UnsupportedOperationException("scaffold");
	}

	public boolean isOpened() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void clear() {
		throw new UnsupportedOperationException("scaffold");
	}

	public String getFilename() {
		throw new UnsupportedOperationException("scaffold");
	}
}
