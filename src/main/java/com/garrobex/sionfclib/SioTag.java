// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.sionfclib;

public class SioTag extends BasicTag {
	public SioTag(BasicTagInterface intf) {
		super(intf);
	}
}
