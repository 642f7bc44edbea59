// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.mgap;

import java.util.HashMap;

public class PromptChoiceWithFilterAction extends BaseAction {

	public PromptChoiceWithFilterAction(HashMap<String, String> params) {
		super(params);
	}

	public static String getActionName() {
		return "PROMPT-CHOICE-WITH-FILTER";
	}

	@Override
	protected void fromJson(String json) {
		throw new UnsupportedOperationException("scaffold");
	}

	@Override
	public String toString() {
		throw new UnsupportedOperationException("scaffold");
	}
}
