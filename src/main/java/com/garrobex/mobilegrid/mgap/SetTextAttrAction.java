package com.garrobex.mobilegrid.mgap;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * SET-TEXT-ATTR: colours and styles a cell, or a whole row, of the grid on screen.
 * <p>
 * Parameters: color ("#RRGGBB", "#AARRGGBB" or a colour name), font_style (0 normal, 1 bold, 2
 * italic, 3 both; default 0), column (the column's header; missing: the whole row), row (the grid
 * row, from 1; -1 or missing: the current row).
 */
public class SetTextAttrAction extends BaseAction {

	public SetTextAttrAction() {
		super();
		m_iActionType = ACTION_TEXT_ATTR;
	}

	public SetTextAttrAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_TEXT_ATTR;
	}

	public static String getActionName() {
		return "SET-TEXT-ATTR";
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
		MobileGrid.gLogger.putt("ACTION_SET_TEXT_ATTR execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_SET_TEXT_ATTR, Color.parseColor(m_hmParams.get("color").trim()),
				GihParams.getInt(m_hmParams, "font_style", 0), m_hmParams.get("column"));
		Bundle bundle = new Bundle();
		bundle.putInt("row", GihParams.getInt(m_hmParams, "row", -1));
		msg.setData(bundle);
		// the handler does not unlock for this message, so nothing waits for it
		msg.sendToTarget();
		return true;
	}

	@Override
	public boolean checkAction() {
		Integer iRow = GihParams.getInt(m_hmParams, "row", -1);
		Integer iStyle = GihParams.getInt(m_hmParams, "font_style", 0);
		if (iRow == null || !(iRow == -1 || iRow > 0) || iStyle == null || iStyle < 0 || iStyle > 3
				|| GihParams.isEmpty(m_hmParams, "color")) {
			return false;
		}
		try {
			Color.parseColor(m_hmParams.get("color").trim());
		} catch (IllegalArgumentException e) {
			return false;
		}
		return true;
	}

	@Override
	public String getCheckActionErrorString() {
		if (checkAction()) {
			return "";
		}
		return getActionName() + ": color must be #RRGGBB, #AARRGGBB or a colour name, font_style 0 to 3, row -1 or a number from 1";
	}
}
