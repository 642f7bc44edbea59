// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import java.io.Serializable;
import java.util.ArrayList;

public class StorageHeader implements Serializable {
	public class BaseColumn implements Serializable {
		public String m_strName;
		public int m_iAttr;

		public BaseColumn(String name, int attr) {
		}
	}

	public ArrayList<BaseColumn> headers;

	public static Object deserializeObject() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void serializeObject() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void addColumn(BaseColumn column) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void removeColumn(int pos) {
		throw new UnsupportedOperationException("scaffold");
	}

	public BaseColumn getColumn(int pos) {
		throw new UnsupportedOperationException("scaffold");
	}

	public String getColumnName(int pos) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setColumnName(int pos, String name) {
		throw new UnsupportedOperationException("scaffold");
	}

	public int getColumnPos(String name) {
		throw new UnsupportedOperationException("scaffold");
	}

	public int getColumnAttr(int pos) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setColumnAttr(int pos, int attr) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setColumnAttr(String name, int attr) {
		throw new UnsupportedOperationException("scaffold");
	}

	public boolean hasEmptyColumn() {
		throw new UnsupportedOperationException("scaffold");
	}

	public boolean hasBadNames() {
		throw new UnsupportedOperationException("scaffold");
	}

	public String[] getVisible() {
		throw new UnsupportedOperationException("scaffold");
	}
}
