package com.garrobex.mobilegrid.mgap;

import java.util.HashMap;

/**
 * Posts the database row the actions before got (m_hmDbRow) into the grid's current row, one
 * value a cell from column "column" on (the current column by default). "columns" (["a", "b"])
 * picks the row's columns and their order; by default all are posted. An empty row posts nothing.
 */
public class PostRowAction extends BasePostAction {

	private int m_iColumn;
	private String[] m_strColumns;

	public PostRowAction() {
		super();
	}

	public PostRowAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_POST_ROW;
		m_iColumn = getIntParam("column", -1);
		// e.g. column 0 or -5 records an error and falls back to -1, the current column.
		if (m_iColumn == 0 || m_iColumn < -1) {
			setError("column must be 1 or more (-1: the current column)");
			m_iColumn = -1;
		}
		m_strColumns = parseArray(getParam("columns"));
	}

	public static String getActionName() {
		return "POST-ROW";
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean execute() {
		String[] values;
		if (m_strColumns != null) {
			values = new String[m_strColumns.length];
			for (int i = 0; i < values.length; i++) {
				// A column the row lacks posts "", so the later values keep their positions.
				String value = m_hmDbRow.get(m_strColumns[i]);
				values[i] = value != null ? value : "";
			}
		} else {
			values = m_hmDbRow.values().toArray(new String[0]);
		}
		// With columns given, values is empty only if the list is empty; an empty row still posts
		// nothing even then.
		if (values.length == 0 || m_hmDbRow.isEmpty())
			return true;
		return postRow(values, m_iColumn);
	}
}
