// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.utils;

public class FileManager {
	public static void DeleteFile(String fileName) {
		throw new UnsupportedOperationException("scaffold");
	}
}
