// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.sionfclib;

public class TagDesfire extends BasicTag {
	public TagDesfire(BasicTagInterface intf) {
		super(intf);
	}
}
