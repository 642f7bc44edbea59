// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.mgap;

public class TapTrigEvent extends BaseEvent {

	public boolean getTrigState(int index) {
		throw new UnsupportedOperationException("scaffold");
	}
}
