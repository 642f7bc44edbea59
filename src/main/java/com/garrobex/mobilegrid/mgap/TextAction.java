/*
 * Reads "text" once in the constructor and posts that same string through postData on every
 * execute, returning postData's result.
 */
package com.garrobex.mobilegrid.mgap;

import java.util.HashMap;

/**
 * Posts a fixed text ("text") into the current grid cell.
 */
public class TextAction extends BasePostAction {

	private String m_strText;

	public TextAction() {
		super();
	}

	public TextAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_TEXT;
		m_strText = getParam("text");
		// Only a missing "text" is an error; an empty one is accepted.
		if (m_strText == null)
			setError("text is missing");
	}

	public static String getActionName() {
		return "TEXT";
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean execute() {
		return postData(m_strText);
	}
}
