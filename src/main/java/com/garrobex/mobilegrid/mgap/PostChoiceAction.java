package com.garrobex.mobilegrid.mgap;

import java.util.HashMap;

/**
 * Posts a variable into the current grid cell: the one named by "var", by default
 * VAR_PROMPT_CHOICE (the item picked in the last choice prompt).
 */
public class PostChoiceAction extends BasePostAction {

	private String m_strVar;

	public PostChoiceAction() {
		super();
	}

	public PostChoiceAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_POST_CHOICE;
		m_strVar = getParam("var");
		// A missing or empty "var" falls back to VAR_PROMPT_CHOICE.
		if (m_strVar == null || m_strVar.length() == 0)
			m_strVar = VAR_PROMPT_CHOICE;
	}

	public static String getActionName() {
		return "POST-CHOICE";
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean execute() {
		// The variable is read when the action runs, so the latest choice is posted.
		return postData(getVariable(m_strVar));
	}
}
