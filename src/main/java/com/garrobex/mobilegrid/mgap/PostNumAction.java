package com.garrobex.mobilegrid.mgap;

import java.util.HashMap;

/**
 * Posts a variable into the current grid cell: the one named by "var", by default
 * VAR_PROMPT_NUM (the number the last number prompt gave).
 */
public class PostNumAction extends BasePostAction {

	private String m_strVar;

	public PostNumAction() {
		super();
	}

	public PostNumAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_POST_NUM;
		// A missing or empty var falls back to VAR_PROMPT_NUM.
		m_strVar = getParam("var");
		if (m_strVar == null || m_strVar.length() == 0)
			m_strVar = VAR_PROMPT_NUM;
	}

	public static String getActionName() {
		return "POST-NUM";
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
