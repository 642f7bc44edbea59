/*
 * Builds one broadcast intent from the action's parameters each time execute runs. checkAction
 * requires an intent_action that is not blank. The extra name falls back to "data", and the value
 * comes from the named variable or, when none is named, from the processed string. fromJson reads
 * nothing, so the action relies only on m_hmParams.
 */
package com.garrobex.mobilegrid.mgap;

import android.content.Intent;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Sends an Android broadcast "intent_action" for other apps. Its extra "extra_name" (default
 * "data") carries the value of the variable "var", else the processed scan.
 */
public class ApiBroadcastAction extends BaseAction {

	public ApiBroadcastAction() {
		super();
	}

	public ApiBroadcastAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_API_BROADCAST;
	}

	public static String getActionName() {
		return "API-BROADCAST";
	}

	@Override
	protected void fromJson(String json) {
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean checkAction() {
		String strAction = m_hmParams.get("intent_action");
		// An action of only spaces counts as missing, because it is trimmed first.
		return strAction != null && strAction.trim().length() > 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return "API-BROADCAST: intent_action is missing";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("ApiBroadcastAction.execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			// Both a skipped invalid action and a sent broadcast make execute return true.
			return true;
		}
		String strExtra = m_hmParams.get("extra_name");
		String strVar = m_hmParams.get("var");
		// An empty var name counts as no variable, so the processed string is sent.
		String strValue = (strVar != null && strVar.length() > 0) ? getVariable(strVar) : m_strProcessedString;
		Intent intent = new Intent(m_hmParams.get("intent_action").trim());
		intent.putExtra((strExtra != null && strExtra.length() > 0) ? strExtra : "data", strValue);
		// The intent has no package, so receivers in other apps registered for this action can get
		// it.
		m_context.sendBroadcast(intent);
		return true;
	}
}
