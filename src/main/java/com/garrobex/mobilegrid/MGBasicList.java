// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

public class MGBasicList {
	public String getListName() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setListName(String name) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setListStatus(int status) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setListRowNumber(int rows) {
		throw new UnsupportedOperationException("scaffold");
	}
}
