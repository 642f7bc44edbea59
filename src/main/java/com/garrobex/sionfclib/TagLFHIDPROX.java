// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.sionfclib;

public class TagLFHIDPROX extends BasicTag {
	public TagLFHIDPROX(BasicTagInterface intf) {
		super(intf);
	}
}
