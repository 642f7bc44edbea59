/*
 * GET-TIME stores the current time in a variable. getCheckActionErrorString does all the
 * validation, checkAction is true only when it returns "", and execute formats one clock reading.
 */
package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * GET-TIME: puts the current time into the variable named by "var": formatted with the
 * SimpleDateFormat pattern "format", or as milliseconds since 1970 when no format is given.
 */
public class GetTimeAction extends BaseAction {

	public GetTimeAction() {
		super();
		m_iActionType = ACTION_GET_TIME;
	}

	public GetTimeAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_GET_TIME;
	}

	public static String getActionName() {
		return "GET-TIME";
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
		return getCheckActionErrorString().length() == 0;
	}

	@Override
	public String getCheckActionErrorString() {
		if (!ActionValues.notEmpty(m_hmParams.get("var")))
			return getActionName() + ": no variable (var)";
		// isPattern accepts a missing or empty format, so "format" is optional here and only a
		// malformed pattern is rejected.
		if (!FormatDateTimeAction.isPattern(m_hmParams.get("format")))
			return getActionName() + ": bad format " + m_hmParams.get("format");
		return "";
	}

	@Override
	public boolean execute() {
		if (!checkAction()) {
			MobileGrid.gLogger.putt("ACTION_GET_TIME: %s\n", getCheckActionErrorString());
			return false;
		}
		// The clock is read once, so both branches describe the same instant.
		long lNow = System.currentTimeMillis();
		String strFormat = m_hmParams.get("format");
		// With format "HH:mm" the result looks like "14:05" in the device's default time zone.
		// With no format it is the raw millisecond count, which FORMAT-DATE-TIME can read back
		// when it has no in_format.
		String strTime = ActionValues.notEmpty(strFormat)
				? new SimpleDateFormat(strFormat).format(new Date(lNow)) : String.valueOf(lNow);
		MobileGrid.gLogger.putt("ACTION_GET_TIME: %s=%s\n", m_hmParams.get("var"), strTime);
		pushVariable(m_hmParams.get("var"), strTime);
		return super.execute();
	}
}
