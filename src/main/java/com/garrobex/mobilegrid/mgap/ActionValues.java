package com.garrobex.mobilegrid.mgap;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashMap;

/**
 * Values shared by the data actions. A parameter "x" is taken literally; "x_var" names a variable
 * to take it from instead. "var" names the variable an action works on; without it the action
 * works on the processed string.
 */
final class ActionValues {

	private ActionValues() {
	}

	/** The parameter's value: the variable named by name + "_var" if given, else the literal. */
	static String param(HashMap<String, String> params, String name) {
		String strVar = params.get(name + "_var");
		// A non-empty x_var wins, and the literal is then ignored even if the variable is unset.
		if (strVar != null && strVar.length() > 0)
			return BaseAction.getVariable(strVar);
		return params.get(name);
	}

	/** True when the parameter is given literally or through its variable. */
	static boolean hasParam(HashMap<String, String> params, String name) {
		// This only checks that a name is given; the variable it names may still be empty.
		return notEmpty(params.get(name)) || notEmpty(params.get(name + "_var"));
	}

	/** The variable named by "var", or the processed string; never null. */
	static String getSource(HashMap<String, String> params) {
		String strVar = params.get("var");
		String strValue = notEmpty(strVar) ? BaseAction.getVariable(strVar) : BaseAction.getProcessedData();
		return strValue == null ? "" : strValue;
	}

	/** Writes to the variable named by "var", or to the processed string. */
	static void setResult(HashMap<String, String> params, String value) {
		String strVar = params.get("var");
		if (notEmpty(strVar))
			BaseAction.pushVariable(strVar, value);
		else
			BaseAction.setProcessedData(value);
	}

	static boolean notEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/** The number in the text, or null when it is not one. */
	static BigDecimal toNumber(String str) {
		if (str == null)
			return null;
		try {
			// trim lets " 12.5 " parse; exponent forms such as "1E3" are accepted too.
			return new BigDecimal(str.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A number as text: 30 rather than 30.00, 2.5 rather than 2.50. */
	static String toText(BigDecimal number) {
		// Zero at any scale, e.g. 0.00, prints as "0".
		if (number.signum() == 0)
			return "0";
		// stripTrailingZeros turns 100 into 1E+2; toPlainString prints it as 100 again.
		return number.stripTrailingZeros().toPlainString();
	}

	static BigDecimal divide(BigDecimal a, BigDecimal b) {
		// DECIMAL64 rounds to 16 significant digits, so 1/3 gives 0.3333333333333333 instead of
		// throwing. A zero divisor still throws ArithmeticException.
		return a.divide(b, MathContext.DECIMAL64);
	}

	/** The bytes of a hex text (blanks ignored), or null when it is not hex. */
	static byte[] hexToBytes(String str) {
		String strHex = str.replaceAll("\\s", "");
		// An odd number of hex digits is rejected, not padded.
		if (strHex.length() % 2 != 0)
			return null;
		byte[] bytes = new byte[strHex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(strHex.charAt(2 * i), 16);
			int lo = Character.digit(strHex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				return null;
			// For example, "1F" gives hi 1 and lo 15, which is byte 31. "FF" gives -1 as a signed
			// byte.
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		return bytes;
	}
}
