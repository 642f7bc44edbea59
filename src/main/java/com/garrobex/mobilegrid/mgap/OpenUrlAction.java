package com.garrobex.mobilegrid.mgap;

import android.content.Intent;
import android.net.Uri;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Opens a web address in the browser: the "url" parameter, else the value of the variable "var".
 */
public class OpenUrlAction extends BaseAction {

	public OpenUrlAction() {
		super();
	}

	public OpenUrlAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_OPEN_URL;
	}

	public static String getActionName() {
		return "OPEN-URL";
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
		MobileGrid.gLogger.putt("OpenUrlAction.execute\n");
		String strUrl = m_hmParams.get("url");
		// A non-empty "url" wins. "var" is only read when url is missing or empty.
		if (strUrl == null || strUrl.length() == 0) {
			String strVar = m_hmParams.get("var");
			strUrl = (strVar != null) ? getVariable(strVar) : null;
		}
		if (strUrl == null || strUrl.trim().length() == 0) {
			MobileGrid.gLogger.putt("OpenUrlAction: no url\n");
			// With no address nothing is opened and true is returned.
			return true;
		}
		strUrl = strUrl.trim();
		// as the app's browser screen does: an address without a scheme is taken as https
		if (!strUrl.contains("://"))
			strUrl = "https://" + strUrl;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_context.startActivity(intent);
		return true;
	}
}
