// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.sionfclib;

public class TagMifare1k extends BasicTag {
	public TagMifare1k(BasicTagInterface intf) {
		super(intf);
	}
}
