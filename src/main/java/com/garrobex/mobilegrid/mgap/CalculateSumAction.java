package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * CALCULATE-SUM: adds up the variables listed in "vars" (["qty1", "qty2"]; without it, the
 * processed string) into row_sum, and adds row_sum to total_sum. Empty or non-numeric values
 * count as 0, and so does a total_sum that is no number.
 */
public class CalculateSumAction extends BaseAction {

	public CalculateSumAction() {
		super();
		m_iActionType = ACTION_CALCULATE_SUM;
	}

	public CalculateSumAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_CALCULATE_SUM;
	}

	public static String getActionName() {
		return "CALCULATE-SUM";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	private static BigDecimal toNumberOrZero(String str) {
		BigDecimal number = ActionValues.toNumber(str);
		return number != null ? number : BigDecimal.ZERO;
	}

	@Override
	public boolean execute() {
		BigDecimal rowSum = BigDecimal.ZERO;
		String[] vars = parseArray(m_hmParams.get("vars"));
		// Without a usable "vars" list, the processed string alone is the row.
		if (vars == null) {
			rowSum = toNumberOrZero(m_strProcessedString);
		} else {
			for (String strVar : vars)
				rowSum = rowSum.add(toNumberOrZero(getVariable(strVar)));
		}
		// total_sum keeps adding across runs. If total_sum is 10 and qty1=2, qty2=3, then row_sum
		// is 5 and total_sum becomes 15; a second run gives 20.
		BigDecimal totalSum = toNumberOrZero(getVariable(VAR_TOTAL_SUM)).add(rowSum);
		MobileGrid.gLogger.putt("ACTION_CALCULATE_SUM: row %s total %s\n", rowSum, totalSum);
		pushVariable(VAR_SUM, ActionValues.toText(rowSum));
		pushVariable(VAR_TOTAL_SUM, ActionValues.toText(totalSum));
		return super.execute();
	}
}
