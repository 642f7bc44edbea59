// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.mgap;

import java.util.HashMap;

public class GihSetColumnsAction extends BaseAction {

	public GihSetColumnsAction(HashMap<String, String> params) {
		super(params);
	}

	public static String getActionName() {
		return "GIH-SET-COLUMNS";
	}

	@Override
	protected void fromJson(String json) {
		throw new UnsupportedOperationException("scaffold");
	}

	@Override
	public String toString() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void doSetupColumns(int event) {
		throw new UnsupportedOperationException("scaffold");
	}
}
