package com.garrobex.mobilegrid.mgap;

import java.util.HashMap;

/**
 * Reads the numbers and flags the grid (GIH) actions take as parameter text.
 */
final class GihParams {

	private GihParams() {
	}

	/**
	 * @return the number, iDefault when the parameter is missing or empty, null when it is no
	 *         number
	 */
	static Integer getInt(HashMap<String, String> params, String key, int iDefault) {
		String value = params.get(key);
		// A value of only spaces counts as missing.
		if (value == null || value.trim().length() == 0)
			return iDefault;
		try {
			// Trimmed, so " 5 " gives 5. "5.0" or "abc" give null, not iDefault.
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @return true for "1", "true", "yes" or "on"; bDefault when the parameter is missing or empty
	 */
	static boolean getBool(HashMap<String, String> params, String key, boolean bDefault) {
		String value = params.get(key);
		if (value == null || value.trim().length() == 0)
			return bDefault;
		value = value.trim();
		// Any other text, such as "0", "no" or "2", gives false, not bDefault.
		return value.equals("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")
				|| value.equalsIgnoreCase("on");
	}

	static boolean isEmpty(HashMap<String, String> params, String key) {
		String value = params.get(key);
		// Unlike getInt and getBool, this does not trim: " " is not empty.
		return value == null || value.length() == 0;
	}
}
