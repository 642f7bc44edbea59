// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.utils;

public class GridLoggerSinglton {
	public static GridLogger getInstance() {
		throw new UnsupportedOperationException("scaffold");
	}
}
