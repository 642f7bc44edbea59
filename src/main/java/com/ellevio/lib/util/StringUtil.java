package com.ellevio.lib.util;

/** Text helpers. */
public final class StringUtil {

	private StringUtil() {
	}

	/** The text with control characters made visible, for logs: CR becomes "<0D>". */
	public static String toVisible(String text) {
		StringBuilder visible = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Tab and LF count as control characters too, so they show as <09> and <0A>.
			if (c < 0x20 || c == 0x7F) {
				visible.append(String.format("<%02X>", (int) c));
			} else {
				visible.append(c);
			}
		}
		return visible.toString();
	}
}
