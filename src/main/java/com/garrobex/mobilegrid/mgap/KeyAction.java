package com.garrobex.mobilegrid.mgap;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import java.util.HashMap;

/**
 * Presses a key in the grid: "key" "tab" moves to the next cell (a new row after the last
 * column), "enter" starts a new row, "down" moves down a row.
 */
public class KeyAction extends BasePostAction {

	private int m_iKeyCode = KeyEvent.KEYCODE_UNKNOWN;

	/**
	 * With no parameters the key stays KEYCODE_UNKNOWN, so execute posts nothing.
	 */
	public KeyAction() {
		super();
	}

	public KeyAction(HashMap<String, String> params) {
		super(params);
		m_iActionType = ACTION_KEY;
		String strKey = getParam("key");
		// The match ignores case, so "TAB" works. Any other or missing key sets an error and
		// leaves KEYCODE_UNKNOWN.
		if ("tab".equalsIgnoreCase(strKey))
			m_iKeyCode = KeyEvent.KEYCODE_TAB;
		else if ("enter".equalsIgnoreCase(strKey))
			m_iKeyCode = KeyEvent.KEYCODE_ENTER;
		else if ("down".equalsIgnoreCase(strKey))
			m_iKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
		else
			setError("key must be tab, enter or down: " + strKey);
	}

	public static String getActionName() {
		return "KEY";
	}

	@Override
	public String toString() {
		return getActionName();
	}

	@Override
	public boolean execute() {
		if (m_iKeyCode == KeyEvent.KEYCODE_UNKNOWN)
			return true;    // an unknown key presses nothing
		// MobileGrid knows the key by its display label on the built-in keyboard
		char label = KeyCharacterMap.load(KeyCharacterMap.BUILT_IN_KEYBOARD).getDisplayLabel(m_iKeyCode);
		// The key goes to the grid in m_iGridSlot as its display label text.
		return post(MESSAGE_POST_KEY, m_iGridSlot, 0, String.valueOf(label));
	}
}
