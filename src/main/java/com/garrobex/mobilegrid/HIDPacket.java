package com.garrobex.mobilegrid;

/**
 * One scan typed by a keyboard-wedge (HID) scanner: the characters of the printing keys, collected
 * between a packet start and its end key (ENTER, TAB or SPACE).
 */
public class HIDPacket {
	private final StringBuilder data = new StringBuilder();
	private boolean keyDown;

	public void attachData(char c) {
		data.append(c);
	}

	/** A new packet begins: what was collected is dropped. */
	public void startFlagReceived() {
		data.setLength(0);
	}

	public void endFlagReceived() {
		keyDown = false;
	}

	public String getPacket() {
		return data.toString();
	}

	public boolean isKeyDown() {
		return keyDown;
	}

	public void setKeyDown(boolean keyDown) {
		this.keyDown = keyDown;
	}
}
