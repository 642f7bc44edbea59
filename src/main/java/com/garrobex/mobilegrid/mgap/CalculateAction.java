package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * CALCULATE: applies "operator" (+, -, *, /, %) with the number "value" (or the variable named by
 * "value_var") to the variable named by "var", or to the processed string, and stores the result
 * there: var = var operator value. An unset or empty variable counts as 0; a value that is no
 * number, or a division by zero, stops the profile.
 */
public class CalculateAction extends BaseAction {

	public CalculateAction() {
		super();
		m_iActionType = ACTION_CALCULATE;
	}

	public CalculateAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_CALCULATE;
	}

	public static String getActionName() {
		return "CALCULATE";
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
		String strOperator = m_hmParams.get("operator");
		// The operator must be exactly one of the five characters: "**" or " +" fails.
		if (strOperator == null || strOperator.length() != 1 || "+-*/%".indexOf(strOperator) < 0)
			return getActionName() + ": unknown operator " + strOperator;
		// a value read from a variable is checked when the action runs
		if (!ActionValues.notEmpty(m_hmParams.get("value_var")) && ActionValues.toNumber(m_hmParams.get("value")) == null)
			return getActionName() + ": value is not a number: " + m_hmParams.get("value");
		return "";
	}

	@Override
	public boolean execute() {
		String strSource = ActionValues.getSource(m_hmParams);
		// A blank source counts as 0, so an unset var with "+" and value 5 gives 5. Text that is
		// no number gives null and stops the profile.
		BigDecimal a = strSource.trim().length() == 0 ? BigDecimal.ZERO : ActionValues.toNumber(strSource);
		BigDecimal b = ActionValues.toNumber(ActionValues.param(m_hmParams, "value"));
		// checkAction runs again here because a value taken from value_var is only known now.
		if (!checkAction() || a == null || b == null) {
			MobileGrid.gLogger.putt("ACTION_CALCULATE: can't calculate %s %s %s\n", strSource,
					m_hmParams.get("operator"), ActionValues.param(m_hmParams, "value"));
			return false;
		}
		BigDecimal result;
		try {
			switch (m_hmParams.get("operator").charAt(0)) {
			case '+':
				result = a.add(b);
				break;
			case '-':
				result = a.subtract(b);
				break;
			case '*':
				result = a.multiply(b);
				break;
			case '/':
				// A zero divisor throws ArithmeticException, as it does for '%' below. It is
				// caught and stops the profile.
				result = ActionValues.divide(a, b);
				break;
			default:
				// Only '%' can reach this, since checkAction allows no other character. The result
				// takes the sign of a: -7 % 3 = -1.
				result = a.remainder(b);
				break;
			}
		} catch (ArithmeticException e) {
			MobileGrid.gLogger.putt("ACTION_CALCULATE: %s\n", e.toString());
			return false;
		}
		MobileGrid.gLogger.putt("ACTION_CALCULATE: %s %s %s = %s\n", a, m_hmParams.get("operator"), b, result);
		// The result is stored as text in var, or in the processed string when var is absent.
		ActionValues.setResult(m_hmParams, ActionValues.toText(result));
		return super.execute();
	}
}
