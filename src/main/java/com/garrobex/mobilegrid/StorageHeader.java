package com.garrobex.mobilegrid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * The grid's columns (after the row number "N"): their names and attributes (bit 0: hidden), kept in
 * one file beside the grids. Without a saved file the grid has one column, "Scan".
 */
public class StorageHeader implements Serializable {
	/**
	 * Fixed, so a saved file stays readable only while the fields stay compatible; otherwise
	 * loading falls back to the default header.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An inner class: each column holds its StorageHeader, is written with it and must be made as
	 * header.new BaseColumn.
	 */
	public class BaseColumn implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_strName;
		public int m_iAttr;

		public BaseColumn(String name, int attr) {
			m_strName = name;
			m_iAttr = attr;
		}
	}

	public ArrayList<BaseColumn> headers = new ArrayList<BaseColumn>();

	private static File file() {
		return new File(MobileGridApp.MGAP_PATH, "header.ser");
	}

	public static Object deserializeObject() {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file()))) {
			// The type is not checked here; the caller casts it.
			return in.readObject();
		} catch (Exception e) {
			// Any failure, a missing or unreadable file included, gives a fresh one-column header
			// that is not saved until serializeObject.
			StorageHeader header = new StorageHeader();
			header.addColumn(header.new BaseColumn("Scan", 0));
			return header;
		}
	}

	public void serializeObject() {
		// The folder is made first so the first save succeeds.
		file().getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()))) {
			out.writeObject(this);
		} catch (Exception e) {
			MobileGrid.gLogger.putt("StorageHeader.serializeObject: %s\n", e.getMessage());
		}
	}

	public void addColumn(BaseColumn column) {
		headers.add(column);
	}

	public void removeColumn(int pos) {
		// Later columns move down one position.
		headers.remove(pos);
	}

	public BaseColumn getColumn(int pos) {
		return headers.get(pos);
	}

	public String getColumnName(int pos) {
		return headers.get(pos).m_strName;
	}

	public void setColumnName(int pos, String name) {
		headers.get(pos).m_strName = name;
	}

	/** The column's position, or -1 when no column has that name. */
	public int getColumnPos(String name) {
		for (int i = 0; i < headers.size(); i++) {
			// Exact, case-sensitive match; the first match wins.
			if (headers.get(i).m_strName.equals(name)) return i;
		}
		return -1;
	}

	public int getColumnAttr(int pos) {
		return headers.get(pos).m_iAttr;
	}

	public void setColumnAttr(int pos, int attr) {
		headers.get(pos).m_iAttr = attr;
	}

	public void setColumnAttr(String name, int attr) {
		int pos = getColumnPos(name);
		// An unknown name changes nothing.
		if (pos != -1) setColumnAttr(pos, attr);
	}

	public boolean hasEmptyColumn() {
		for (BaseColumn column : headers) {
			if (column.m_strName == null || column.m_strName.trim().isEmpty()) return true;
		}
		return false;
	}

	/**
	 * The names become the grid table's column names: each must be an SQL name (letters, digits,
	 * '_' or '-', not starting with a digit) and unique, "N" being the row number's.
	 */
	public boolean hasBadNames() {
		HashSet<String> names = new HashSet<String>();
		// "n" is there first, so a column called N in any case counts as a duplicate.
		names.add("n");
		for (BaseColumn column : headers) {
			// "Qty_2" and "unit-price" pass; "2Qty" and "Unit Price" fail.
			if (!column.m_strName.matches("[A-Za-z_][A-Za-z0-9_-]*")) return true;
			// Compared lower-cased with Locale.US, so "Qty" and "QTY" clash whatever the device
			// locale.
			if (!names.add(column.m_strName.toLowerCase(Locale.US))) return true;
		}
		return false;
	}

	/** The names of the columns that are not hidden. */
	public String[] getVisible() {
		ArrayList<String> visible = new ArrayList<String>();
		for (BaseColumn column : headers) {
			// Only bit 0 matters here: attribute 3 is hidden, 2 is shown.
			if ((column.m_iAttr & 1) == 0) visible.add(column.m_strName);
		}
		return visible.toArray(new String[0]);
	}
}
