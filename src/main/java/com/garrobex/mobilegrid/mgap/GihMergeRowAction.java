/*
 * GIH-MERGE-ROW checks that a row from 1 is given, locks, and passes the row to the grid handler
 * as the message's first int argument. It ends with super.execute(), like the document's other
 * locking actions.
 */
package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * GIH-MERGE-ROW: shows a row of the grid on screen as one cell across its columns.
 * <p>
 * Parameter: row (the grid row, from 1).
 */
public class GihMergeRowAction extends BaseAction {

	public GihMergeRowAction() {
		super();
		m_iActionType = ACTION_GIH_MERGE_ROW;
	}

	public GihMergeRowAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_GIH_MERGE_ROW;
	}

	public static String getActionName() {
		return "GIH-MERGE-ROW";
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
		MobileGrid.gLogger.putt("ACTION_GIH_MERGE_ROW execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		lock();
		// The row goes in arg1 rather than a Bundle. Its default of 0 cannot arrive here, since
		// checkAction rejects it.
		m_handler.obtainMessage(MobileGrid.MESSAGE_GIH_MERGE_ROW, GihParams.getInt(m_hmParams, "row", 0), 0).sendToTarget();
		return super.execute();
	}

	@Override
	public boolean checkAction() {
		Integer iRow = GihParams.getInt(m_hmParams, "row", 0);
		// The default of 0 makes a missing row fail the check, so this action has no "current row"
		// form. For example, "3" passes while "" or "x" fail.
		return iRow != null && iRow > 0;
	}

	@Override
	public String getCheckActionErrorString() {
		if (checkAction()) {
			return "";
		}
		return getActionName() + ": row must be a number from 1";
	}
}
