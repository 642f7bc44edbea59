package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashSet;

/**
 * The condition of an IF action: the value of a variable of the pool (or, when no variable is
 * named, the processed data) compared with a value by an operator. A missing variable counts as
 * "". "==", "!=", "<", ">", "<=" and ">=" compare as numbers when both sides are numbers, else as
 * text. "duplicate" / "not_duplicate" ask the duplicate filter whether it has seen the value since
 * the last resetFilter(), and let the filter remember it.
 */
public class BaseCondition {

	/**
	 * isOperator matches these exactly, so only the constructor's lowercasing lets mixed case
	 * through.
	 */
	public static final String[] OPERATORS = { "==", "!=", "<", ">", "<=", ">=", "contains", "empty",
			"not_empty", "duplicate", "not_duplicate" };

	// values the duplicate filter has seen, shared by every condition
	private static final HashSet<String> m_hsFilter = new HashSet<String>();

	protected String m_strVariable;
	protected String m_strOperator;
	protected String m_strValue;

	/**
	 * @param strVariable
	 *            variable name; null or "" for the processed data
	 * @param strOperator
	 *            one of OPERATORS; null or "" means "=="
	 * @param strValue
	 *            value to compare with, taken literally
	 */
	public BaseCondition(String strVariable, String strOperator, String strValue) {
		m_strVariable = strVariable;
		// The operator is trimmed and lowercased, so "Contains" and " == " are accepted. The
		// default "==" with a null value still fails isValid.
		m_strOperator = (strOperator == null || strOperator.length() == 0) ? "==" : strOperator.trim().toLowerCase();
		m_strValue = strValue;
	}

	public static boolean isOperator(String strOperator) {
		for (String op : OPERATORS) {
			if (op.equals(strOperator))
				return true;
		}
		return false;
	}

	/**
	 * @return true if the operator is known and, where it needs one, a value is given
	 */
	public boolean isValid() {
		if (!isOperator(m_strOperator))
			return false;
		// Only a null value counts as missing; "" is a real value, so == "" tests for empty text.
		return m_strValue != null || !needsValue();
	}

	public String getErrorString() {
		if (!isOperator(m_strOperator))
			return "Unknown operator: " + m_strOperator;
		// A known operator reaches this line, so being invalid here can only mean the value is
		// missing.
		if (!isValid())
			return "No value to compare with";
		return "";
	}

	private boolean needsValue() {
		return !(m_strOperator.equals("empty") || m_strOperator.equals("not_empty")
				|| m_strOperator.equals("duplicate") || m_strOperator.equals("not_duplicate"));
	}

	/**
	 * @return the value the condition looks at: the variable's, or the processed data
	 */
	public String getOperand() {
		String strOperand;
		if (m_strVariable == null || m_strVariable.length() == 0)
			strOperand = BaseAction.getProcessedData();
		else
			strOperand = BaseAction.getVariable(m_strVariable);
		// A missing variable, or missing processed data, reads as "".
		return strOperand == null ? "" : strOperand;
	}

	/**
	 * @return the condition's result; false when it is not valid
	 */
	public boolean evaluate() {
		if (!isValid()) {
			MobileGrid.gLogger.putt("BaseCondition.evaluate: %s\n", getErrorString());
			return false;
		}
		String strOperand = getOperand();
		// A null value reaches this line only for operators that do not use it.
		String strValue = m_strValue == null ? "" : m_strValue;
		boolean bResult;

		// Only duplicate and not_duplicate have a side effect: they change the shared filter, so
		// evaluating the same condition twice can give a different answer.
		if (m_strOperator.equals("=="))
			bResult = compare(strOperand, strValue) == 0;
		else if (m_strOperator.equals("!="))
			bResult = compare(strOperand, strValue) != 0;
		else if (m_strOperator.equals("<"))
			bResult = compare(strOperand, strValue) < 0;
		else if (m_strOperator.equals(">"))
			bResult = compare(strOperand, strValue) > 0;
		else if (m_strOperator.equals("<="))
			bResult = compare(strOperand, strValue) <= 0;
		else if (m_strOperator.equals(">="))
			bResult = compare(strOperand, strValue) >= 0;
		else if (m_strOperator.equals("contains"))
			bResult = strOperand.contains(strValue);
		else if (m_strOperator.equals("empty"))
			bResult = strOperand.length() == 0;
		else if (m_strOperator.equals("not_empty"))
			bResult = strOperand.length() > 0;
		else if (m_strOperator.equals("duplicate"))
			bResult = filterDuplicate(strOperand);
		else
			bResult = !filterDuplicate(strOperand);

		MobileGrid.gLogger.putt("BaseCondition.evaluate: '%s' %s '%s' = %s\n", strOperand, m_strOperator, strValue,
				bResult ? "true" : "false");
		return bResult;
	}

	private static int compare(String a, String b) {
		try {
			// Both sides parse as numbers, so they compare by value: "10" > "9" and "1.0" == "1",
			// where text would give "10" < "9".
			return Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim()));
		} catch (NumberFormatException e) {
			// If either side is not a number, both compare as text by char code, so "B" < "a".
			return a.compareTo(b);
		}
	}

	/**
	 * @return true if the filter has seen the value since the last reset; it remembers it anyway
	 */
	private static boolean filterDuplicate(String strValue) {
		// The set is shared by every condition; the lock makes the check and the add one step
		// across threads.
		synchronized (m_hsFilter) {
			// add returns false when the value is already there. The first sight is not a
			// duplicate, and every later one is until resetFilter.
			return !m_hsFilter.add(strValue);
		}
	}

	/**
	 * Forgets the values the duplicate filter has seen. Called by RESET-FILTER-DUPLICATE, and by
	 * MgapEngine.resetScanCounter (a scanner connecting, MobileGrid handler 113) and
	 * resetProfileVariables.
	 */
	public static void resetFilter() {
		synchronized (m_hsFilter) {
			m_hsFilter.clear();
		}
	}
}
