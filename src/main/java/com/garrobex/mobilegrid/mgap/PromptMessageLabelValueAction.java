package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Shows "label: value" lines, each value read from the variable named in "vars" at the same place
 * as its label in "labels", with an OK button (PromptMessageActivity, REQUEST_SHOW_MESSAGE 30).
 * The button tapped lands in prompt_message; Back stops the profile.
 */
public class PromptMessageLabelValueAction extends BaseAction {

	public PromptMessageLabelValueAction() {
		super();
	}

	public PromptMessageLabelValueAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_PROMPT_MESSAGE_LABLES_VALUES;
	}

	public static String getActionName() {
		return "PROMPT-MESSAGE-LABEL-VALUE";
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
		String[] labels = parseArray(m_hmParams.get("labels"));
		String[] vars = parseArray(m_hmParams.get("vars"));
		// Each label needs a variable at the same place. A missing list or a length mismatch
		// fails, and execute then stops the profile.
		return labels != null && vars != null && labels.length == vars.length;
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": labels and vars must be lists of the same length";
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("PromptMessageLabelValueAction.execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		String[] labels = parseArray(m_hmParams.get("labels"));
		String[] vars = parseArray(m_hmParams.get("vars"));
		StringBuilder message = new StringBuilder();
		for (int i = 0; i < labels.length; i++) {
			// An unset variable shows as an empty value, not as "null".
			String strValue = getVariable(vars[i]);
			// Lines are joined by newlines with none after the last. For example, labels
			// ["Qty","Lot"] with vars ["q","l"], q=5 and l unset, give "Qty: 5\nLot: ".
			if (i > 0)
				message.append('\n');
			message.append(labels[i]).append(": ").append(strValue != null ? strValue : "");
		}

		final String strMessage = message.toString();
		lock();
		m_handler.post(new Runnable() {
			public void run() {
				showMessage(strMessage);
			}
		});
		super.execute();

		// prompt_message stays unset after Back, and false stops the profile.
		return getVariable(VAR_PROMPT_MESSAGE) != null;
	}
}
