// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import java.util.ArrayList;

public class ProfileDbRules {

	public void setDbName(String strDbName) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setDbTable(String strDbTable) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setColumns(ArrayList<String> arrColumns) {
		throw new UnsupportedOperationException("scaffold");
	}
}
