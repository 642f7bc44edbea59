// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.sionfclib;

public class TagMifareUltralight extends BasicTag {
	public TagMifareUltralight(BasicTagInterface intf) {
		super(intf);
	}
}
