// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.sionfclib;

public class TagMifare4k extends BasicTag {
	public TagMifare4k(BasicTagInterface intf) {
		super(intf);
	}
}
