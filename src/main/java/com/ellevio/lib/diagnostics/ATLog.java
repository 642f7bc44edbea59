// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.ellevio.lib.diagnostics;

/** The library's log. Format strings follow String.format. */
public final class ATLog {

	private ATLog() {
	}

	public static void info(String tag, String format, Object... args) {
		throw new UnsupportedOperationException("scaffold");
	}

	public static void debug(String tag, String format, Object... args) {
		throw new UnsupportedOperationException("scaffold");
	}

	public static void debug(String tag, Throwable error, String format, Object... args) {
		throw new UnsupportedOperationException("scaffold");
	}

	public static void error(String tag, String format, Object... args) {
		throw new UnsupportedOperationException("scaffold");
	}

	public static void exception(String tag, Throwable error, String format, Object... args) {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Debug line. */
	public static void c(String tag, String format, Object... args) {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Debug line with the error that caused it. */
	public static void c(String tag, Throwable error, String message) {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Error line. */
	public static void d(String tag, String message) {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Error line with the error that caused it. */
	public static void d(String tag, String message, Throwable error) {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Info line. */
	public static void e(String tag, String message) {
		throw new UnsupportedOperationException("scaffold");
	}
}
