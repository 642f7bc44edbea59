// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.ellevio.lib.util;

/** Text helpers. */
public final class StringUtil {

	private StringUtil() {
	}

	/** The text with control characters made visible, for logs. */
	public static String a(String text) {
		throw new UnsupportedOperationException("scaffold");
	}
}
