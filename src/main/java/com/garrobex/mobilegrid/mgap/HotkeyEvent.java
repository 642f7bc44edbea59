// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.mgap;

public class HotkeyEvent extends BaseEvent {

	public int getHotkey() {
		throw new UnsupportedOperationException("scaffold");
	}
}
