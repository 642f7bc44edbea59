// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.ble;

public class SearchableList<T> {
	public SearchableList() {
	}

	public T get(String key) {
		throw new UnsupportedOperationException("scaffold");
	}

	public T get(int index) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void add(T item) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void remove(String key) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void clear() {
		throw new UnsupportedOperationException("scaffold");
	}

	public int size() {
		throw new UnsupportedOperationException("scaffold");
	}
}
