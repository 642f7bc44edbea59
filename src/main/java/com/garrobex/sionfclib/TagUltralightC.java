// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.sionfclib;

public class TagUltralightC extends BasicTag {
	public TagUltralightC(BasicTagInterface intf) {
		super(intf);
	}
}
