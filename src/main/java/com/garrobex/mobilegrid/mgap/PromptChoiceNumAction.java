/*
 * Turns a min/max/step range into a list of numbers, shows it in the same choice dialog
 * PROMPT-CHOICE uses, then copies the pick from prompt_choice into prompt_num. getChoices does all
 * the parsing and is the only test of the parameters: checkAction and the error text call it, and
 * execute calls it again to get the list it sends.
 */
package com.garrobex.mobilegrid.mgap;

import android.os.Message;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the user pick a number from "min" to "max" (by "step", default 1) in MobileGrid's choice
 * dialog (handler message 39). The number lands in prompt_num as a typed quantity does; Cancel
 * stops the profile.
 */
public class PromptChoiceNumAction extends BaseAction {

	public PromptChoiceNumAction() {
		super();
	}

	public PromptChoiceNumAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_PROMPT_CHOICE_NUM;
	}

	public static String getActionName() {
		return "PROMPT-CHOICE-NUM";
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
		return getChoices() != null;
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": min, max or step is not a valid range";
	}

	/** The numbers to offer, or null when the range is wrong. */
	private String[] getChoices() {
		try {
			int iMin = Integer.parseInt(m_hmParams.get("min").trim());
			int iMax = Integer.parseInt(m_hmParams.get("max").trim());
			String strStep = m_hmParams.get("step");
			int iStep = (strStep == null || strStep.length() == 0) ? 1 : Integer.parseInt(strStep.trim());
			// Example: min 2, max 10, step 4 gives 2, 6, 10; min equal to max gives one number; a
			// missing or empty step means 1.
			if (iMin > iMax || iStep <= 0)
				return null;
			ArrayList<String> choices = new ArrayList<String>();
			for (int i = iMin; i <= iMax; i += iStep)
				choices.add(String.valueOf(i));
			return choices.toArray(new String[choices.size()]);
		} catch (NullPointerException e) {
			return null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("PromptChoiceNumAction.execute\n");
		String[] choices = getChoices();
		if (choices == null) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		Message msg = m_handler.obtainMessage(MobileGrid.MESSAGE_PROMPT_CHOICE);
		msg.getData().putStringArray("data", choices);
		msg.getData().putString("title", m_hmParams.get("title") != null ? m_hmParams.get("title") : "");
		lock();
		msg.sendToTarget();
		super.execute();

		// prompt_choice is read once super.execute returns; when it is null, nothing goes to
		// prompt_num and false is returned.
		String strChoice = getVariable(VAR_PROMPT_CHOICE);
		if (strChoice == null)
			return false;
		pushVariable(VAR_PROMPT_NUM, strChoice);
		return true;
	}
}
