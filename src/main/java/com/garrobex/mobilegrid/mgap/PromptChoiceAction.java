package com.garrobex.mobilegrid.mgap;

import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Lets the user pick one of the given choices (MobileGrid's choice dialog, handler message 39).
 * The pick lands in prompt_choice; Cancel stops the profile.
 */
public class PromptChoiceAction extends BaseAction {

	public PromptChoiceAction() {
		super();
	}

	public PromptChoiceAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_PROMPT_CHOICE;
	}

	public static String getActionName() {
		return "PROMPT-CHOICE";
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
		// the dialog needs at least one choice
		String[] choices = parseArray(m_hmParams.get("choices"));
		return choices != null && choices.length > 0 && choices[0].length() > 0;
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": no choices";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("PromptChoiceAction.execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_PROMPT_CHOICE);
		msg.getData().putStringArray("data", parseArray(m_hmParams.get("choices")));
		msg.getData().putString("title", m_hmParams.get("title") != null ? m_hmParams.get("title") : "");
		lock();
		msg.sendToTarget();
		super.execute();

		return getVariable(VAR_PROMPT_CHOICE) != null;
	}
}
