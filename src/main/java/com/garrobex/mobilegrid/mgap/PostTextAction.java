package com.garrobex.mobilegrid.mgap;

import java.util.HashMap;

/**
 * Posts a variable into the current grid cell: the one named by "var", by default
 * VAR_PROMPT_TEXT (the text the last text prompt gave).
 */
public class PostTextAction extends BasePostAction {

	private String m_strVar;

	public PostTextAction() {
		super();
	}

	public PostTextAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_POST_TEXT;
		// A missing or empty var falls back to VAR_PROMPT_TEXT.
		m_strVar = getParam("var");
		if (m_strVar == null || m_strVar.length() == 0)
			m_strVar = VAR_PROMPT_TEXT;
	}

	public static String getActionName() {
		return "POST-TEXT";
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean execute() {
		// Posts whatever getVariable returns for that name.
		return postData(getVariable(m_strVar));
	}
}
