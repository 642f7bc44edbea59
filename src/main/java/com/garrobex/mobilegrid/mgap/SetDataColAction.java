package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * SET-DATA-COL: sets the processed string to item "index" (0-based; or the variable named by
 * "index_var") of the list "col" (a column or range list). A missing list or an index past its
 * end stops the profile, which ends a loop over the list.
 */
public class SetDataColAction extends BaseAction {

	public SetDataColAction() {
		super();
		m_iActionType = ACTION_SET_DATA_COL;
	}

	public SetDataColAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_SET_DATA_COL;
	}

	public static String getActionName() {
		return "SET-DATA-COL";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean checkAction() {
		return ActionValues.notEmpty(m_hmParams.get("col"));
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": no list name (col)";
	}

	@Override
	public boolean execute() {
		// An unknown list name gives null, which stops the profile below.
		String[] col = m_hmDbCol.get(m_hmParams.get("col"));
		String strIndex = ActionValues.param(m_hmParams, "index");
		int iIndex;
		try {
			// A missing index means 0. A non-number becomes -1, which fails the range check below.
			iIndex = ActionValues.notEmpty(strIndex) ? Integer.parseInt(strIndex.trim()) : 0;
		} catch (NumberFormatException e) {
			iIndex = -1;
		}
		// For example, a list of 3 items accepts indexes 0 to 2; index 3 ends the loop here.
		if (col == null || iIndex < 0 || iIndex >= col.length) {
			MobileGrid.gLogger.putt("ACTION_SET_DATA_COL: no item %s in %s\n", strIndex, m_hmParams.get("col"));
			return false;
		}
		MobileGrid.gLogger.putt("ACTION_SET_DATA_COL: %s[%d]=%s\n", m_hmParams.get("col"), iIndex, col[iIndex]);
		setProcessedData(col[iIndex]);
		return super.execute();
	}
}
