package com.garrobex.mobilegrid.mgap;

import android.os.Bundle;
import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Asks for a quantity for the scan (QuantityActivity, through handler message 15). The answer comes
 * back as message 37 and lands in prompt_num; a cancelled prompt stops the profile.
 */
public class PromptNumAction extends BaseAction {

	public PromptNumAction() {
		super();
	}

	public PromptNumAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_PROMPT_NUM;
	}

	public static String getActionName() {
		return "PROMPT-NUM";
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
		MobileGrid.gLogger.putt("PromptNumAction.execute\n");

		Bundle data = new Bundle();
		data.putString("com.garrobex.mobilegrid.upc", m_strProcessedString);
		// no description: the handler shows the current column's header
		data.putString("com.garrobex.mobilegrid.description", m_hmParams.get("description"));
		data.putString("com.garrobex.mobilegrid.label", m_hmParams.get("label"));
		if (isSet("use_last_value")) {
			data.putString("com.garrobex.mobilegrid.lastvalue", getVariable(VAR_PROMPT_NUM));
			data.putBoolean("com.garrobex.mobilegrid.useoldvalue", true);
		}
		data.putBoolean("com.garrobex.mobilegrid.close_when_diff", isSet("close_when_diff"));
		data.putBoolean("com.garrobex.mobilegrid.process_scans", isSet("process_scans"));
		data.putBoolean("com.garrobex.mobilegrid.scan_qty", isSet("scan_qty"));
		data.putBoolean("com.garrobex.mobilegrid.allow_dot", isSet("allow_dot"));
		data.putBoolean("com.garrobex.mobilegrid.post_each_scan", isSet("post_each_scan"));

		lock();
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_PROMPT_NUM);
		msg.setData(data);
		msg.sendToTarget();
		super.execute();

		return getVariable(VAR_PROMPT_NUM) != null;
	}

	/** A yes/no parameter: "1", "true" or "yes". */
	private boolean isSet(String name) {
		String value = m_hmParams.get(name);
		return value != null && (value.equals("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes"));
	}
}
