package com.garrobex.sionfclib;

/**
 * HID SIO (Secure Identity Object) card: its identity object is signed by HID and read through the
 * reader's secure module, so the tag is read-only here.
 */
public class SioTag extends BasicTag {
	public SioTag(BasicTagInterface intf) {
		super(intf);
		protectedFlag = true;
	}
}
