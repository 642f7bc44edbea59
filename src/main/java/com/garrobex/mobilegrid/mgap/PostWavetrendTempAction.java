package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Posts the temperature a Wavetrend temperature tag reports into the current grid cell. The
 * reading (degrees Celsius) is the processed data, or its field number "field" (from 0) when the
 * data holds several fields split by "separator" (default ","). "units" "f" posts it in degrees
 * Fahrenheit. The value is posted with one decimal; data that is no number posts an empty text.
 */
public class PostWavetrendTempAction extends BasePostAction {

	private int m_iField;
	private String m_strSeparator;
	private boolean m_bFahrenheit;

	public PostWavetrendTempAction() {
		super();
	}

	public PostWavetrendTempAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_POST_WAVETREND_TEMP;
		// -1 means the whole processed data is the reading.
		m_iField = getIntParam("field", -1);
		m_strSeparator = getParam("separator");
		if (m_strSeparator == null || m_strSeparator.length() == 0)
			m_strSeparator = ",";
		String strUnits = getParam("units");
		// Absent units or "c" keep Celsius; any other value is reported and also stays Celsius.
		m_bFahrenheit = "f".equalsIgnoreCase(strUnits);
		if (strUnits != null && !m_bFahrenheit && !"c".equalsIgnoreCase(strUnits))
			setError("units must be c or f");
	}

	public static String getActionName() {
		return "POST-WAVETREND-TEMP";
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean execute() {
		String strTemp = "";
		String strData = m_strProcessedString != null ? m_strProcessedString : "";
		if (m_iField >= 0) {
			// the separator is taken literally, not as a regular expression
			String[] fields = strData.split(java.util.regex.Pattern.quote(m_strSeparator), -1);
			// A field past the end yields "", which fails parsing and posts "".
			strData = m_iField < fields.length ? fields[m_iField] : "";
		}
		try {
			// trim allows spaces around the number, such as " 21.5".
			double dTemp = Double.parseDouble(strData.trim());
			if (m_bFahrenheit)
				dTemp = dTemp * 9 / 5 + 32;
			// One decimal: 21.46 posts as "21.5".
			strTemp = String.format("%.1f", dTemp);
		} catch (NumberFormatException e) {
			MobileGrid.gLogger.putt("POST-WAVETREND-TEMP: no temperature in %s\n", strData);
		}
		return postData(strTemp);
	}
}
