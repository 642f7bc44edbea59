// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

public class ISLFile {
	public String getFilename() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setFilename(String filename) {
		throw new UnsupportedOperationException("scaffold");
	}

	public long getFilesize() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setFilesize(long filesize) {
		throw new UnsupportedOperationException("scaffold");
	}

	public int getChanges() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setChanges(int changes) {
		throw new UnsupportedOperationException("scaffold");
	}

	public String getModificationDate() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setModificationDate(String date) {
		throw new UnsupportedOperationException("scaffold");
	}

	public String getMD5() {
		throw new UnsupportedOperationException("scaffold");
	}

	public int getActive() {
		throw new UnsupportedOperationException("scaffold");
	}
}
