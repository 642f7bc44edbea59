package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * GIH-GO-TO-CELL: moves the grid's cursor.
 * <p>
 * Parameters: column, row (-1 or missing keeps that coordinate), find_empty_row (with both -1:
 * column 1 of the first empty row).
 */
public class GihGoToCellAction extends BaseAction {

	public GihGoToCellAction() {
		super();
		m_iActionType = ACTION_GIH_GOTO_CELL;
	}

	public GihGoToCellAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_GIH_GOTO_CELL;
	}

	public static String getActionName() {
		return "GIH-GO-TO-CELL";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("ACTION_GIH_GOTO_CELL execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		// Unboxing is safe only after checkAction, because getInt gives null for a non-number. -1
		// reaches the handler as "keep this coordinate".
		int iCol = GihParams.getInt(m_hmParams, "column", -1);
		int iRow = GihParams.getInt(m_hmParams, "row", -1);
		boolean bFindEmptyRow = GihParams.getBool(m_hmParams, "find_empty_row", false);
		// the handler does not unlock for this message, so nothing waits for it
		m_handler.obtainMessage(MobileGrid.MESSAGE_GOTOCELL, iCol, iRow, Boolean.valueOf(bFindEmptyRow)).sendToTarget();
		return true;
	}

	@Override
	public boolean checkAction() {
		// Missing values default to -1 and pass; only non-numbers fail. Any number passes, so the
		// range is left to the handler.
		return GihParams.getInt(m_hmParams, "column", -1) != null && GihParams.getInt(m_hmParams, "row", -1) != null;
	}

	@Override
	public String getCheckActionErrorString() {
		if (checkAction()) {
			return "";
		}
		return getActionName() + ": column and row must be numbers";
	}
}
