package com.garrobex.mobilegrid.mgap;

import android.os.Bundle;
import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * SET-CELL: writes the processed data into a grid cell.
 * <p>
 * Parameters: row (the grid row, from 1; -1 or missing: the current row), column (from 1),
 * concatenate (appends to the cell's text after a comma), grid_slot (-1 the grid on screen, 0 the
 * first, 1 the second; default -1).
 */
public class SetCellAction extends BaseAction {

	public SetCellAction() {
		super();
		m_iActionType = ACTION_SET_CELL;
	}

	public SetCellAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_SET_CELL;
	}

	public static String getActionName() {
		return "SET-CELL";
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
		MobileGrid.gLogger.putt("ACTION_SET_CELL execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		lock();
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_SET_CELL, GihParams.getInt(m_hmParams, "row", -1),
				GihParams.getInt(m_hmParams, "column", 0), m_strProcessedString == null ? "" : m_strProcessedString);
		Bundle bundle = new Bundle();
		bundle.putBoolean("concatenate", GihParams.getBool(m_hmParams, "concatenate", false));
		bundle.putInt("grid_slot", GihParams.getInt(m_hmParams, "grid_slot", -1));
		msg.setData(bundle);
		msg.sendToTarget();
		return super.execute();
	}

	@Override
	public boolean checkAction() {
		Integer iRow = GihParams.getInt(m_hmParams, "row", -1);
		Integer iCol = GihParams.getInt(m_hmParams, "column", 0);
		return iRow != null && (iRow == -1 || iRow > 0) && iCol != null && iCol > 0
				&& GihParams.getInt(m_hmParams, "grid_slot", -1) != null;
	}

	@Override
	public String getCheckActionErrorString() {
		if (checkAction()) {
			return "";
		}
		return getActionName() + ": column must be a number from 1, row -1 or a number from 1, grid_slot a number";
	}
}
