package com.garrobex.mobilegrid.mgap;

import java.util.HashMap;

/**
 * Posts a variable into the current grid cell: the one named by "var", by default
 * VAR_PROMPT_DATE (the date the last date prompt gave).
 */
public class PostDateAction extends BasePostAction {

	private String m_strVar;

	public PostDateAction() {
		super();
	}

	public PostDateAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_POST_DATE;
		m_strVar = getParam("var");
		// A missing or empty "var" falls back to VAR_PROMPT_DATE.
		if (m_strVar == null || m_strVar.length() == 0)
			m_strVar = VAR_PROMPT_DATE;
	}

	public static String getActionName() {
		return "POST-DATE";
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean execute() {
		// The variable is read when the action runs, so the latest prompt's date is posted.
		return postData(getVariable(m_strVar));
	}
}
