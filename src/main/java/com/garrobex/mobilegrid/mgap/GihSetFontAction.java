/*
 * GIH-SET-FONT checks for a positive "font_size", locks, then sends the size to the grid handler
 * in a Bundle. It returns super.execute() like the document's other locking actions.
 */
package com.garrobex.mobilegrid.mgap;

import android.os.Bundle;
import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * GIH-SET-FONT: sets (and saves) the grid's text size.
 * <p>
 * Parameter: font_size (pixels, above 0).
 */
public class GihSetFontAction extends BaseAction {

	public GihSetFontAction() {
		super();
		m_iActionType = ACTION_GIH_SET_FONT;
	}

	public GihSetFontAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_GIH_SET_FONT;
	}

	public static String getActionName() {
		return "GIH-SET-FONT";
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
		MobileGrid.gLogger.putt("ACTION_GIH_SET_FONT execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		lock();
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_GIH_SET_FONT);
		Bundle bundle = new Bundle();
		// Unboxing cannot hit null here, because checkAction has already passed and that requires
		// a parsable number.
		bundle.putInt("font_size", GihParams.getInt(m_hmParams, "font_size", 0));
		msg.setData(bundle);
		msg.sendToTarget();
		return super.execute();
	}

	@Override
	public boolean checkAction() {
		Integer iSize = GihParams.getInt(m_hmParams, "font_size", 0);
		// A missing size defaults to 0 and so fails. For example, "12" passes, while "0", "-4" or
		// "12px" (no number, so null) fail.
		return iSize != null && iSize > 0;
	}

	@Override
	public String getCheckActionErrorString() {
		if (checkAction()) {
			return "";
		}
		return getActionName() + ": font_size must be a number above 0";
	}
}
