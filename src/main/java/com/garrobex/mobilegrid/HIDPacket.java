// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

public class HIDPacket {
	public void attachData(char c) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void startFlagReceived() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void endFlagReceived() {
		throw new UnsupportedOperationException("scaffold");
	}

	public String getPacket() {
		throw new UnsupportedOperationException("scaffold");
	}

	public boolean isKeyDown() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setKeyDown(boolean keyDown) {
		throw new UnsupportedOperationException("scaffold");
	}
}
