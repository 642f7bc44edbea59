/*
 * Holds one GridLogger, created when the class loads and shared by all callers.
 */
package com.garrobex.mobilegrid.utils;

public class GridLoggerSinglton {
	private static final GridLogger instance = new GridLogger();

	public static GridLogger getInstance() {
		return instance;
	}
}
