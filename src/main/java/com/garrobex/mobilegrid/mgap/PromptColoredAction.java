package com.garrobex.mobilegrid.mgap;

import android.content.Intent;
import android.graphics.Color;

import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.PromptColoredActivity;

import java.util.HashMap;

/**
 * Shows the "message" in the given colours ("back_color", "text_color", #RRGGBB) with the given
 * "buttons" (PromptColoredActivity, REQUEST_COLORED_ACTIVITY 52). The button tapped lands in
 * prompt_picked; a cancelled prompt stops the profile.
 */
public class PromptColoredAction extends BaseAction {

	public PromptColoredAction() {
		super();
	}

	public PromptColoredAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_PROMPT_COLORED_DILOG;
	}

	public static String getActionName() {
		return "PROMPT-COLORED";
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
		// the screen parses the colours; a bad one would end it
		return isColor(m_hmParams.get("back_color")) && isColor(m_hmParams.get("text_color"));
	}

	@Override
	public String getCheckActionErrorString() {
		return checkAction() ? "" : getActionName() + ": back_color and text_color are #RRGGBB";
	}

	private static boolean isColor(String strColor) {
		if (strColor == null)
			return true;
		try {
			Color.parseColor(strColor);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean execute() {
		MobileGrid.gLogger.putt("PromptColoredAction.execute\n");
		if (!checkAction()) {
			MobileGrid.gLogger.putt("%s\n", getCheckActionErrorString());
			return false;
		}
		final Intent intent = new Intent(m_context, PromptColoredActivity.class);
		intent.putExtra("com.garrobex.mobilegrid.prompt", m_hmParams.get("message"));
		intent.putExtra("com.garrobex.mobilegrid.buttons", parseArray(m_hmParams.get("buttons")));
		intent.putExtra("com.garrobex.mobilegrid.back_color", m_hmParams.get("back_color"));
		intent.putExtra("com.garrobex.mobilegrid.text_color", m_hmParams.get("text_color"));

		// a cancelled prompt leaves prompt_picked as it was: clear it first
		m_hmVariablePool.remove(VAR_PROMPT_PICKED);
		lock();
		m_handler.post(new Runnable() {
			public void run() {
				MobileGrid.m_MobileGrid.startActivityForResult(intent, MobileGrid.REQUEST_COLORED_ACTIVITY);
			}
		});
		super.execute();

		return getVariable(VAR_PROMPT_PICKED) != null;
	}
}
