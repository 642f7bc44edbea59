// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import java.util.Date;

public class HashImageTool {
	public static boolean isFilePresent(String name) {
		throw new UnsupportedOperationException("scaffold");
	}

	public static String getOutputFolderForFile(String name) {
		throw new UnsupportedOperationException("scaffold");
	}

	public static Date getLastMidifiedDate(String name) {
		throw new UnsupportedOperationException("scaffold");
	}
}
