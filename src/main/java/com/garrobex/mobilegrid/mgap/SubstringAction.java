package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * SUBSTRING: keeps "length" characters from "start" (0-based) of the variable named by "var", or
 * of the processed string. No length keeps the rest. A start past the end gives "", a length past
 * the end stops at the end.
 */
public class SubstringAction extends BaseAction {

	public SubstringAction() {
		super();
		m_iActionType = ACTION_SUBSTRING;
	}

	public SubstringAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_SUBSTRING;
	}

	public static String getActionName() {
		return "SUBSTRING";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	/** The parameter as a count (0 and up), its default when not given, -1 when it is no count. */
	private int getCount(String strName, int iDefault) {
		String strValue = m_hmParams.get(strName);
		if (!ActionValues.notEmpty(strValue))
			return iDefault;
		try {
			int i = Integer.parseInt(strValue.trim());
			return i >= 0 ? i : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public boolean checkAction() {
		// Length defaults to Integer.MAX_VALUE, so a missing length keeps the rest of the string.
		return getCount("start", 0) >= 0 && getCount("length", Integer.MAX_VALUE) >= 0;
	}

	@Override
	public String getCheckActionErrorString() {
		if (getCount("start", 0) < 0)
			return getActionName() + ": bad start " + m_hmParams.get("start");
		if (getCount("length", Integer.MAX_VALUE) < 0)
			return getActionName() + ": bad length " + m_hmParams.get("length");
		return "";
	}

	@Override
	public boolean execute() {
		if (!checkAction()) {
			// Checked again because execute can run without checkAction.
			MobileGrid.gLogger.putt("ACTION_SUBSTRING: %s\n", getCheckActionErrorString());
			return false;
		}
		String strValue = ActionValues.getSource(m_hmParams);
		// Example with "abcdef": start 4 and length 5 give iStart 4, iLength min(5, 2) = 2, "ef".
		// Start 9 gives iStart 6, iLength 0, "".
		int iStart = Math.min(getCount("start", 0), strValue.length());
		// iLength is at most length - iStart, so iStart + iLength never passes the end and never
		// overflows.
		int iLength = Math.min(getCount("length", Integer.MAX_VALUE), strValue.length() - iStart);
		String strResult = strValue.substring(iStart, iStart + iLength);
		MobileGrid.gLogger.putt("ACTION_SUBSTRING: %s -> %s\n", strValue, strResult);
		ActionValues.setResult(m_hmParams, strResult);
		return super.execute();
	}
}
