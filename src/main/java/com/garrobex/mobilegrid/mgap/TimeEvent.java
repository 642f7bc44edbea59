// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.mgap;

public class TimeEvent extends BaseEvent {

	public int getTime() {
		throw new UnsupportedOperationException("scaffold");
	}
}
