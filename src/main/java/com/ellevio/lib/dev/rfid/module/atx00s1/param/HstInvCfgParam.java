// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.ellevio.lib.dev.rfid.module.atx00s1.param;

/** The HST_INV_CFG register of the ATX00S1 module, as a value. */
public class HstInvCfgParam {

	public void setValue(int value) {
		throw new UnsupportedOperationException("scaffold");
	}

	public int getValue() {
		throw new UnsupportedOperationException("scaffold");
	}

	@Override
	public String toString() {
		throw new UnsupportedOperationException("scaffold");
	}
}
