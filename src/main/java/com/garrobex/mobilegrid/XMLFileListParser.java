// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import java.util.List;

public class XMLFileListParser {
	public List<ISLFile> parse(StringBuffer doc) {
		throw new UnsupportedOperationException("scaffold");
	}

	public String getLastCodeString() {
		throw new UnsupportedOperationException("scaffold");
	}
}
