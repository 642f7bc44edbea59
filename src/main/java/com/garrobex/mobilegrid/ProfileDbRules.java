package com.garrobex.mobilegrid;

import java.util.ArrayList;

/** One lookup-database rule of a profile: the database, its table and the columns the profile uses. */
public class ProfileDbRules {

	private String m_strDbName;
	private String m_strDbTable;
	private ArrayList<String> m_arrColumns = new ArrayList<String>();

	public void setDbName(String strDbName) {
		m_strDbName = strDbName;
	}

	public void setDbTable(String strDbTable) {
		m_strDbTable = strDbTable;
	}

	public void setColumns(ArrayList<String> arrColumns) {
		// The list itself is kept, not a copy, so the caller's later changes show through
		// getColumns.
		m_arrColumns = arrColumns;
	}

	String getDbName() {
		return m_strDbName;
	}

	String getDbTable() {
		return m_strDbTable;
	}

	ArrayList<String> getColumns() {
		return m_arrColumns;
	}
}
