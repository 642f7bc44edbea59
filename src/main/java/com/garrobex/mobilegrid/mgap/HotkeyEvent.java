package com.garrobex.mobilegrid.mgap;

import com.garrobex.mobilegrid.MobileGridApp;

/**
 * Hotkey event: the position of the key in the trigger key list (as the event manager's spinner
 * shows it). The event string carries the key's name too, which the main screen and the settings
 * look for in it.
 */
public class HotkeyEvent extends BaseEvent {

	private final int m_iHotkey;

	HotkeyEvent(int iKeycode) {
		super(10);
		m_iHotkey = iKeycode;
	}

	public int getHotkey() {
		return m_iHotkey;
	}

	@Override
	public String getEventString() {
		String key = "";
		if (MobileGridApp.getInstance() != null) {
			// The index runs over the map's values in the map's own order. That order has to match
			// the spinner's for m_iHotkey to pick the right key.
			String[] keys = MobileGridApp.getInstance().loadTriggerKeyMap().values().toArray(new String[0]);
			// With no app instance, or an index out of range, the key stays empty.
			if (m_iHotkey >= 0 && m_iHotkey < keys.length) key = keys[m_iHotkey];
		}
		return "hotkey:num=" + m_iHotkey + ",key=" + key;
	}
}
