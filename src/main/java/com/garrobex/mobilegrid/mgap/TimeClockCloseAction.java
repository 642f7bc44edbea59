package com.garrobex.mobilegrid.mgap;

import android.os.Bundle;
import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Closes the scanned item's time-clock cycle: writes the time now ("format", default
 * yyyy-MM-dd HH:mm:ss) into the grid column "checkout_column" of the row the scan was posted
 * into (row_num), through message 50 as the time-clock screen writes its site.
 */
public class TimeClockCloseAction extends BaseAction {

	public TimeClockCloseAction() {
		super();
	}

	public TimeClockCloseAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_TIME_CLOCK1_CLOSE;
	}

	public static String getActionName() {
		return "TIME-CLOCK-CLOSE";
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
		// A missing or empty checkout_column fails the check before the format is tried.
		String strColumn = m_hmParams.get("checkout_column");
		if (strColumn == null || strColumn.length() == 0)
			return false;
		try {
			// The pattern is built here only to validate it. SimpleDateFormat throws
			// IllegalArgumentException for a letter it does not know, such as "q".
			new SimpleDateFormat(getFormat());
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public String getCheckActionErrorString() {
		return "TIME-CLOCK-CLOSE: checkout_column is needed and format must be a date format";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("TimeClockCloseAction.execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return true;
		}
		int iRow;
		try {
			// If row_num is unset or not a number, the action logs it and writes nothing. It still
			// returns true.
			iRow = Integer.parseInt(getVariable(VAR_ROW_NUM));
		} catch (RuntimeException e) {
			MobileGrid.gLogger.putt("TimeClockCloseAction: no current row\n");
			return true;
		}
		Bundle data = new Bundle();
		// Formatted with the device's default locale and time zone, at the moment the action runs.
		data.putString("data", new SimpleDateFormat(getFormat()).format(new Date()));
		// The checkout column goes under the site-column key, so message 50 writes the time into
		// it.
		data.putString("gih_site_column", m_hmParams.get("checkout_column"));
		// message 50 writes one row above: the row the scan was posted into
		data.putInt("gih_row", iRow);
		data.putInt("grid_slot", -1);
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_GIH_TIME_CLOCK1_RESULT);
		msg.setData(data);
		msg.sendToTarget();
		return true;
	}

	/**
	 * A missing or empty "format" means the default pattern.
	 */
	private String getFormat() {
		String strFormat = m_hmParams.get("format");
		return (strFormat != null && strFormat.length() > 0) ? strFormat : "yyyy-MM-dd HH:mm:ss";
	}
}
