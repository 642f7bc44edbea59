// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.mgap;

import java.util.HashMap;

public class DbFindInSquareAction extends BaseAction {

	public DbFindInSquareAction(HashMap<String, String> params) {
		super(params);
	}

	public static String getActionName() {
		return "DB-FIND-IN-SQUARE";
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
