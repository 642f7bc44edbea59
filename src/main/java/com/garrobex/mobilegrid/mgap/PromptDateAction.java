package com.garrobex.mobilegrid.mgap;

import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Asks for a date (MobileGrid's date dialog, handler message 40, with the "message" shown). The
 * date lands in prompt_date as month-day-year.
 */
public class PromptDateAction extends BaseAction {

	public PromptDateAction() {
		super();
	}

	public PromptDateAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_PROMPT_DATE;
	}

	public static String getActionName() {
		return "PROMPT-DATE";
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
		MobileGrid.gLogger.putt("PromptDateAction.execute\n");
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_PROMPT_DATE);
		msg.getData().putString("message", m_hmParams.get("message"));
		lock();
		msg.sendToTarget();
		super.execute();

		return getVariable(VAR_PROMPT_DATE) != null;
	}
}
