package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Shows the weight a scale sent (the processed data) for the user to accept
 * (PromptScaleValueActivity, handler message 73). The accepted value lands in prompt_num; Cancel
 * stops the profile.
 */
public class PromptScaleValueAction extends BaseAction {

	public PromptScaleValueAction() {
		super();
	}

	public PromptScaleValueAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_PROMPT_SCALE_VALUE;
	}

	public static String getActionName() {
		return "PROMPT-SCALE-VALUE";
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
		MobileGrid.gLogger.putt("PromptScaleValueAction.execute\n");
		lock();
		m_handler.obtainMessage(MobileGrid.MESSAGE_PROMPT_SCALE_VALUE, m_strProcessedString != null ? m_strProcessedString : "").sendToTarget();
		super.execute();

		return getVariable(VAR_PROMPT_NUM) != null;
	}
}
