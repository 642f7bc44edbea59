/*
 * Opens PromptTextActivity with the "message" parameter as the prompt and the parsed "buttons"
 * list, and holds the profile until an answer comes. The steps run in a fixed order: lock(), then
 * posting startActivityForResult to the handler so the activity starts on the handler's thread,
 * then super.execute().
 */
package com.garrobex.mobilegrid.mgap;

import android.content.Intent;

import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.PromptTextActivity;

import java.util.HashMap;

/**
 * Asks for a text, typed or scanned (PromptTextActivity, REQUEST_SHOW_TEXT 28). MobileGrid puts the
 * answer in prompt_text, prompt_text_button and prompt_text_manual; a cancelled prompt stops the
 * profile.
 */
public class PromptTextAction extends BaseAction {

	public PromptTextAction() {
		super();
	}

	public PromptTextAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_PROMPT_TEXT;
	}

	public static String getActionName() {
		return "PROMPT-TEXT";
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
		MobileGrid.gLogger.putt("PromptTextAction.execute\n");

		final Intent intent = new Intent(m_context, PromptTextActivity.class);
		intent.putExtra("com.garrobex.mobilegrid.prompt", m_hmParams.get("message"));
		// parseArray gives null when "buttons" is missing, so the extra may hold a null array.
		intent.putExtra("com.garrobex.mobilegrid.buttons", parseArray(m_hmParams.get("buttons")));

		lock();
		m_handler.post(new Runnable() {
			public void run() {
				MobileGrid.m_MobileGrid.startActivityForResult(intent, MobileGrid.REQUEST_SHOW_TEXT);
			}
		});
		super.execute();

		// The result is true only when prompt_text holds a value. After a cancel it stays null, so
		// false is returned and the profile stops.
		return getVariable(VAR_PROMPT_TEXT) != null;
	}
}
