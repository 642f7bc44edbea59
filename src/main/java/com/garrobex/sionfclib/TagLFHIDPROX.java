package com.garrobex.sionfclib;

/**
 * HID Prox (125 kHz): no memory of its own; the reader hands over the card's bits as block 0, under
 * a sentinel bit as iCLASS does, and they decode as an H10301 credential. Read-only.
 */
public class TagLFHIDPROX extends TagICLASSH10301 {
	public TagLFHIDPROX(BasicTagInterface intf) {
		// 8-byte blocks with the credential at block 0, so memory is that single block.
		super(intf, 8, 0);
	}
}
