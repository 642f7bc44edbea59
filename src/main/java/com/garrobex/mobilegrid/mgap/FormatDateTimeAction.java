package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * FORMAT-DATE-TIME: rewrites a date/time (the variable named by "var", or the processed string)
 * with the SimpleDateFormat pattern "format". The value is read with the pattern "in_format", or
 * as milliseconds since 1970 when none is given (as GET-TIME writes it). A value that does not
 * read stops the profile.
 */
public class FormatDateTimeAction extends BaseAction {

	public FormatDateTimeAction() {
		super();
		m_iActionType = ACTION_FORMAT_DATE_TIME;
	}

	public FormatDateTimeAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_FORMAT_DATE_TIME;
	}

	public static String getActionName() {
		return "FORMAT-DATE-TIME";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	/** True for null/empty (no pattern) or a valid SimpleDateFormat pattern. */
	static boolean isPattern(String strPattern) {
		// A missing or empty pattern passes here, so in_format may be left out; "format" is
		// checked for presence separately before this is called on it.
		if (!ActionValues.notEmpty(strPattern))
			return true;
		try {
			// Constructing the formatter is the test: SimpleDateFormat throws
			// IllegalArgumentException on a bad pattern.
			new SimpleDateFormat(strPattern);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean checkAction() {
		return getCheckActionErrorString().length() == 0;
	}

	@Override
	public String getCheckActionErrorString() {
		if (!ActionValues.notEmpty(m_hmParams.get("format")))
			return getActionName() + ": no format (format)";
		if (!isPattern(m_hmParams.get("format")))
			return getActionName() + ": bad format " + m_hmParams.get("format");
		if (!isPattern(m_hmParams.get("in_format")))
			return getActionName() + ": bad input format " + m_hmParams.get("in_format");
		return "";
	}

	@Override
	public boolean execute() {
		if (!checkAction()) {
			MobileGrid.gLogger.putt("FORMAT_DATE_TIME: %s\n", getCheckActionErrorString());
			return false;
		}
		// Trimmed so surrounding spaces fail neither Long.parseLong nor the strict parse.
		String strValue = ActionValues.getSource(m_hmParams).trim();
		String strInFormat = m_hmParams.get("in_format");
		Date date;
		try {
			if (ActionValues.notEmpty(strInFormat)) {
				SimpleDateFormat in = new SimpleDateFormat(strInFormat);
				// Strict reading: a month of 13 is rejected instead of rolling into the next year.
				in.setLenient(false);
				// DateFormat.parse(String) ignores text left over after a match, so only a value
				// that fails at its start is rejected.
				date = in.parse(strValue);
			} else {
				// Milliseconds since 1970 UTC, as GET-TIME writes them: "0" is the first instant
				// of 1970.
				date = new Date(Long.parseLong(strValue));
			}
		} catch (ParseException | NumberFormatException e) {
			MobileGrid.gLogger.putt("FORMAT_DATE_TIME: not a date/time: %s\n", strValue);
			return false;
		}
		// Both formatters use the device's default time zone and locale.
		String strResult = new SimpleDateFormat(m_hmParams.get("format")).format(date);
		MobileGrid.gLogger.putt("FORMAT_DATE_TIME: %s -> %s\n", strValue, strResult);
		ActionValues.setResult(m_hmParams, strResult);
		return super.execute();
	}
}
