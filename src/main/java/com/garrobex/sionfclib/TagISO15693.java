// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.sionfclib;

public class TagISO15693 extends BasicTag {
	public TagISO15693(BasicTagInterface intf) {
		super(intf);
	}
}
