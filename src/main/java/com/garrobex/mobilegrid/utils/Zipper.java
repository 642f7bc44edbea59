// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.utils;

public class Zipper {
	public static void addToZip(String[] files, String zipName) {
		throw new UnsupportedOperationException("scaffold");
	}
}
