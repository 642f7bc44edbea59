/*
 * Empties the duplicate filter that BaseCondition shares across all IF conditions, through its
 * static resetFilter(), and then finishes through super.execute().
 */
package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * RESET-FILTER-DUPLICATE: the duplicate filter of the IF conditions forgets what it has seen.
 */
public class ResetFilterDuplicateAction extends BaseAction {

	/**
	 * Both constructors set the action type here, so a default-built instance also reports
	 * ACTION_RESET_FILTER_DUP.
	 */
	public ResetFilterDuplicateAction() {
		super();
		m_iActionType = ACTION_RESET_FILTER_DUP;
	}

	public ResetFilterDuplicateAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_RESET_FILTER_DUP;
	}

	public static String getActionName() {
		return "RESET-FILTER-DUPLICATE";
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
		MobileGrid.gLogger.putt("ACTION_RESET_FILTER_DUP execute\n");
		// The filter is reset before super.execute(), so conditions checked after this action
		// start from an empty filter.
		BaseCondition.resetFilter();
		return super.execute();
	}
}
