package com.garrobex.sionfclib;

/**
 * MIFARE Ultralight C: 48 pages, laid out as the Ultralight's for pages 0-39 (user memory 4-39).
 * Pages 40-47 hold the lock bytes, counter, authentication settings and 3DES key: no user data.
 */
public class TagUltralightC extends TagMifareUltralight {
	public TagUltralightC(BasicTagInterface intf) {
		// 40 pages keep configuration pages 40-47 out of memory.
		super(intf, 40);
	}
}
