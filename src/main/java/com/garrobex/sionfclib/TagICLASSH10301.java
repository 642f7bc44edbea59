// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.sionfclib;

public class TagICLASSH10301 extends BasicTag {
	public TagICLASSH10301(BasicTagInterface intf) {
		super(intf);
	}
}
