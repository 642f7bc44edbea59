package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Looks a vehicle identification number up at the VIN service and puts what it says into the
 * vin_* variables. The VIN is the value of the variable "var", else the processed scan. A VIN
 * that is not 17 valid characters, or one the service does not know, leaves the vin_* variables
 * empty.
 */
public class VINauditAction extends BaseAction {

	static final String VIN_SERVICE_URL = "http://vin-audit.example/specifications?vin=";

	// variable <- member of the service's JSON answer
	private static final String[][] VIN_FIELDS = {
		{ VAR_VIN_MADE_IN, "made_in" },
		{ VAR_VIN_MAKE, "make" },
		{ VAR_VIN_MODEL, "model" },
		{ VAR_VIN_YEAR, "year" },
		{ VAR_VIN_CONDITION, "condition" },
		{ VAR_VIN_TRIM, "trim" },
	};

	public VINauditAction() {
		super();
	}

	public VINauditAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_VIN_AUDIT;
	}

	public static String getActionName() {
		return "VINAUDIT";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("VINauditAction.execute\n");
		String strVar = m_hmParams.get("var");
		// An empty var name falls back to the processed scan. An unset variable becomes "" below.
		String strVin = (strVar != null && strVar.length() > 0) ? getVariable(strVar) : m_strProcessedString;
		// Upper-cased before the match, so a VIN read in lower case still passes.
		strVin = (strVin != null) ? strVin.trim().toUpperCase() : "";

		JSONObject answer = null;
		// 17 characters; I, O and Q are never used
		if (strVin.matches("[A-HJ-NPR-Z0-9]{17}")) {
			answer = lookUp(strVin);
		} else {
			MobileGrid.gLogger.putt("VINauditAction: not a VIN: %s\n", strVin);
		}
		// Every vin_* variable is pushed each time, empty without an answer, so values from an
		// earlier VIN never linger.
		for (String[] field : VIN_FIELDS)
			pushVariable(field[0], answer != null ? answer.optString(field[1], "") : "");
		return true;
	}

	private JSONObject lookUp(String strVin) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(VIN_SERVICE_URL + URLEncoder.encode(strVin, "UTF-8")).openConnection();
			// Ten-second connect and read limits cap how long a slow service holds up the action.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			int iCode = connection.getResponseCode();
			// Any status other than 200 counts as an unknown VIN and leaves the variables empty.
			if (iCode != HttpURLConnection.HTTP_OK) {
				MobileGrid.gLogger.putt("VINauditAction: %s -> HTTP %d\n", strVin, iCode);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			in.close();
			// The body is decoded as UTF-8. A body that is not a JSON object throws JSONException
			// and gives null.
			return new JSONObject(out.toString("UTF-8"));
		} catch (IOException | org.json.JSONException e) {
			MobileGrid.gLogger.putt("VINauditAction: %s\n", e.toString());
			return null;
		} finally {
			// Disconnect runs on every path, including early returns and exceptions.
			if (connection != null)
				connection.disconnect();
		}
	}
}
