// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.sionfclib;

public class TagMifare2K_S extends BasicTag {
	public TagMifare2K_S(BasicTagInterface intf) {
		super(intf);
	}
}
