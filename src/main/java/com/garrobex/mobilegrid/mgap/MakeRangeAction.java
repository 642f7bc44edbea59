package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * MAKE-RANGE: makes the list of codes from "start" to "end" (each also from a variable: start_var,
 * end_var) under the name "col", where SET-DATA-COL picks its items. The codes count up in their
 * trailing digits and keep their prefix and the digits' width: A0098..A0101 gives A0098, A0099,
 * A0100, A0101. Codes with other prefixes, without digits or an end below the start stop the
 * profile.
 */
public class MakeRangeAction extends BaseAction {

	public MakeRangeAction() {
		super();
		m_iActionType = ACTION_MAKE_RANGE;
	}

	public MakeRangeAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_MAKE_RANGE;
	}

	public static String getActionName() {
		return "MAKE-RANGE";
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
		if (!ActionValues.notEmpty(m_hmParams.get("col")))
			return getActionName() + ": no list name (col)";
		if (!ActionValues.hasParam(m_hmParams, "start") || !ActionValues.hasParam(m_hmParams, "end"))
			return getActionName() + ": no start or end";
		return "";
	}

	/** Position where the trailing digits of the code start. */
	private static int digitsStart(String str) {
		// Examples: "A0098" gives 1, "123" gives 0, and "AB" gives 2, its length, meaning no
		// digits.
		int i = str.length();
		while (i > 0 && Character.isDigit(str.charAt(i - 1)))
			i--;
		return i;
	}

	@Override
	public boolean execute() {
		String strStart = ActionValues.param(m_hmParams, "start");
		String strEnd = ActionValues.param(m_hmParams, "end");
		String strCol = m_hmParams.get("col");
		// A null start or end stops the action as well as a failed check.
		if (!checkAction() || strStart == null || strEnd == null) {
			MobileGrid.gLogger.putt("ACTION_MAKE_RANGE: %s\n", getCheckActionErrorString());
			return false;
		}
		// Trimmed first so that surrounding spaces don't count as part of the prefix.
		strStart = strStart.trim();
		strEnd = strEnd.trim();
		int iStartDigits = digitsStart(strStart);
		int iEndDigits = digitsStart(strEnd);
		String strPrefix = strStart.substring(0, iStartDigits);
		// The action stops when either code lacks trailing digits or the prefixes differ.
		// A0098..B0100 stops; A98..A100 passes with prefix "A".
		if (iStartDigits == strStart.length() || iEndDigits == strEnd.length()
				|| !strPrefix.equals(strEnd.substring(0, iEndDigits))) {
			MobileGrid.gLogger.putt("ACTION_MAKE_RANGE: no range from %s to %s\n", strStart, strEnd);
			return false;
		}
		// BigInteger lets digit runs of any length count without overflow. Leading zeros parse
		// away: "0098" is 98.
		BigInteger first = new BigInteger(strStart.substring(iStartDigits));
		BigInteger last = new BigInteger(strEnd.substring(iEndDigits));
		// An end equal to the start gives a one-code list.
		if (last.compareTo(first) < 0) {
			MobileGrid.gLogger.putt("ACTION_MAKE_RANGE: end %s below start %s\n", strEnd, strStart);
			return false;
		}
		// The width comes from the start's digits only. A0098 gives 4, and the end's width is not
		// used.
		int iWidth = strStart.length() - iStartDigits;
		ArrayList<String> range = new ArrayList<String>();
		for (BigInteger n = first; n.compareTo(last) <= 0; n = n.add(BigInteger.ONE)) {
			StringBuilder digits = new StringBuilder(n.toString());
			// Numbers are padded with zeros to the start's width but never cut. A98..A100 gives
			// A98, A99, A100.
			while (digits.length() < iWidth)
				digits.insert(0, '0');
			range.add(strPrefix + digits);
		}
		MobileGrid.gLogger.putt("ACTION_MAKE_RANGE: %s: %d codes from %s\n", strCol, range.size(), strStart);
		// A list already under this name is replaced.
		m_hmDbCol.put(strCol, range.toArray(new String[0]));
		return super.execute();
	}
}
