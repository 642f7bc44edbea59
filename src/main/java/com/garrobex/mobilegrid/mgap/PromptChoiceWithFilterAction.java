/*
 * Sends the parsed choices and the title to MobileGrid's filtered choice dialog, then reads the
 * pick from prompt_choice and copies it to prompt_filter_choice, so later actions can read either
 * variable.
 */
package com.garrobex.mobilegrid.mgap;

import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Lets the user pick one of the given choices from a list filtered by what is typed (handler
 * message 74). The pick lands in prompt_choice and prompt_filter_choice; Cancel stops the profile.
 */
public class PromptChoiceWithFilterAction extends BaseAction {

	public PromptChoiceWithFilterAction() {
		super();
	}

	public PromptChoiceWithFilterAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_PROMPT_WITH_FILTER_CHOICE;
	}

	public static String getActionName() {
		return "PROMPT-CHOICE-WITH-FILTER";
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
		// Only needs parseArray to give an array; unlike PROMPT-CHOICE, it does not reject an
		// empty first choice.
		return parseArray(m_hmParams.get("choices")) != null;
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": no choices";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("PromptChoiceWithFilterAction.execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_PROMPT_WITH_FILTER_CHOICE);
		msg.getData().putStringArray("data", parseArray(m_hmParams.get("choices")));
		msg.getData().putString("title", m_hmParams.get("title") != null ? m_hmParams.get("title") : "");
		// The lock is taken before the message goes out, and super.execute runs after it; the pick
		// is read only once super.execute returns.
		lock();
		msg.sendToTarget();
		super.execute();

		String strChoice = getVariable(VAR_PROMPT_CHOICE);
		if (strChoice == null)
			return false;
		pushVariable(VAR_PROMPT_WITH_FILTER_CHOICE, strChoice);
		return true;
	}
}
