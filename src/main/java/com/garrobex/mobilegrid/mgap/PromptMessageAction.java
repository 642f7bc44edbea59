package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGrid;

import java.util.HashMap;

/**
 * Shows the "message" with an OK button (PromptMessageActivity, REQUEST_SHOW_MESSAGE 30) and waits
 * for it. The button tapped lands in prompt_message; Back stops the profile.
 */
public class PromptMessageAction extends BaseAction {

	public PromptMessageAction() {
		super();
	}

	public PromptMessageAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_PROMPT_MESSAGE;
	}

	public static String getActionName() {
		return "PROMPT-MESSAGE";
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
		MobileGrid.gLogger.putt("PromptMessageAction.execute\n");
		final String strMessage = m_hmParams.get("message");
		// Lock before posting, so an answer that comes back quickly cannot arrive before the
		// engine waits for it.
		lock();
		m_handler.post(new Runnable() {
			public void run() {
				showMessage(strMessage);
			}
		});
		super.execute();

		// An unset prompt_message after the wait means Back was pressed, and false stops the
		// profile.
		return getVariable(VAR_PROMPT_MESSAGE) != null;
	}
}
