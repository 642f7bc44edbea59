/*
 * A single mutable static string shared across the app.
 */
package com.garrobex.mobilegrid;

public class Constants {
	public static String SERIAL_NUMBER;
}
