// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.mgap;

import java.util.HashMap;

public class TimeClock1Action extends BaseAction {

	public TimeClock1Action(HashMap<String, String> params) {
		super(params);
	}

	public static String getActionName() {
		return "TIME-CLOCK1";
	}

	@Override
	protected void fromJson(String json) {
		throw new UnsupportedOperationException("scaffold");
	}

	@Override
	public String toString() {
		throw new UnsupportedOperationException("scaffold");
	}

	public String getDBName() {
		throw new UnsupportedOperationException("scaffold");
	}
}
