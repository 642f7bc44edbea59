// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.mgap;

public class BaseCondition {

	public static void resetFilter() {
		throw new UnsupportedOperationException("scaffold");
	}
}
