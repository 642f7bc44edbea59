package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * Lets the user pick a date in a date picker (handler message 78). The date lands in
 * mgap_selected_date, written in "format" (a SimpleDateFormat pattern, default yyyy-MM-dd).
 */
public class SelectDateAction extends BaseAction {

	public SelectDateAction() {
		super();
		m_iActionType = ACTION_SELECT_DATE;
	}

	public SelectDateAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_SELECT_DATE;
	}

	public static String getActionName() {
		return "SELECT-DATE";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	private String getFormat() {
		String strFormat = m_hmParams.get("format");
		return (strFormat == null || strFormat.length() == 0) ? "yyyy-MM-dd" : strFormat;
	}

	@Override
	public boolean checkAction() {
		try {
			new SimpleDateFormat(getFormat());
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": bad date format " + getFormat();
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("SelectDateAction.execute\n");
		// the picker formats the date on the UI thread: a bad pattern would throw there
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		lock();
		m_handler.obtainMessage(MobileGrid.MESSAGE_SELECT_DATE, getFormat()).sendToTarget();
		super.execute();

		return getVariable("mgap_selected_date") != null;
	}
}
