package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * GET-CELL: takes a cell of the grid on screen as the processed data.
 * <p>
 * Parameters: row (the grid row, from 1; -1 or missing: the current row), column (0 is the row
 * number), var (also puts the text into this variable).
 */
public class GetCellAction extends BaseAction {

	public GetCellAction() {
		super();
		m_iActionType = ACTION_GET_CELL;
	}

	public GetCellAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_GET_CELL;
	}

	public static String getActionName() {
		return "GET-CELL";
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
		MobileGrid.gLogger.putt("ACTION_GET_CELL execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		lock();
		// arg1 is the row (-1: the current row), arg2 the column (0: the row number).
		m_handler.obtainMessage(MobileGrid.MESSAGE_GET_CELL, GihParams.getInt(m_hmParams, "row", -1),
				GihParams.getInt(m_hmParams, "column", -1)).sendToTarget();
		// Its result is dropped: once the check passes, this always returns true.
		super.execute();
		// the handler has put the cell's text into the processed data
		if (!GihParams.isEmpty(m_hmParams, "var")) {
			// With var missing or empty, the text is only left as the processed data.
			pushVariable(m_hmParams.get("var"), m_strProcessedString);
		}
		return true;
	}

	@Override
	public boolean checkAction() {
		Integer iRow = GihParams.getInt(m_hmParams, "row", -1);
		Integer iCol = GihParams.getInt(m_hmParams, "column", -1);
		// The column defaults to -1, which fails, so it must always be given. Row 0, rows below -1
		// and text that is not a number (null) fail.
		return iRow != null && (iRow == -1 || iRow > 0) && iCol != null && iCol >= 0;
	}

	@Override
	public String getCheckActionErrorString() {
		if (checkAction()) {
			return "";
		}
		return getActionName() + ": column must be a number from 0, row -1 or a number from 1";
	}
}
