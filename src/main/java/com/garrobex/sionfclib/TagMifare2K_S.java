package com.garrobex.sionfclib;

/** MIFARE Plus S 2K in security level 1: a MIFARE Classic of 32 sectors of 4 blocks. */
public class TagMifare2K_S extends TagMifare1k {
	public TagMifare2K_S(BasicTagInterface intf) {
		// 128 blocks: 32 sectors of 4.
		super(intf, 128);
	}
}
