package com.garrobex.mobilegrid.mgap;

import java.util.HashMap;

/**
 * Posts the life vest the life vest prompt filled in (the lifevest_* variables) into the grid's
 * current row, one value a cell from column "column" on (the current column by default).
 */
public class PostLifeVestAction extends BasePostAction {

	/** The row's cells, in order. */
	private static final String[] VARIABLES = {
		VAR_LIFEVEST_INSERVICE, VAR_LIFEVEST_LOCNUM, VAR_LIFEVEST_LOCNAME, VAR_LIFEVEST_DRILL,
		VAR_LIFEVEST_CLASS, VAR_LIFEVEST_LIGHT, VAR_LIFEVEST_LASTNAME, VAR_LIFEVEST_FIRSTNAME,
		VAR_LIFEVEST_WHISTLECOND, VAR_LIFEVEST_GENERALCOND, VAR_LIFEVEST_BELTS_CLIPS
	};

	private int m_iColumn;

	public PostLifeVestAction() {
		super();
	}

	public PostLifeVestAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_POST_LIFEVEST_ROW;
		m_iColumn = getIntParam("column", -1);
		// An absent column stays -1, the current column. 0 or anything below -1 is an error and
		// falls back to -1; 3 starts at the third column.
		if (m_iColumn == 0 || m_iColumn < -1) {
			setError("column must be 1 or more (-1: the current column)");
			m_iColumn = -1;
		}
	}

	public static String getActionName() {
		return "POST-LIFE-VEST";
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean execute() {
		// The values follow VARIABLES' order, one cell each, eleven in all.
		String[] values = new String[VARIABLES.length];
		for (int i = 0; i < values.length; i++) {
			String value = getVariable(VARIABLES[i]);
			// An unset variable posts as "", so later values keep their columns.
			values[i] = value != null ? value : "";
		}
		return postRow(values, m_iColumn);
	}
}
