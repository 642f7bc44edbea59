// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.mgap;

import java.util.HashMap;

public class ResetFilterDuplicateAction extends BaseAction {

	public ResetFilterDuplicateAction(HashMap<String, String> params) {
		super(params);
	}

	public static String getActionName() {
		return "RESET-FILTER-DUPLICATE";
	}

	@Override
	protected void fromJson(String json) {
		throw new UnsupportedOperationException("scaffold");
	}

	@Override
	public String toString() {
		throw new UnsupportedOperationException("scaffold");
	}
}
