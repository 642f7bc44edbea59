package com.ellevio.lib.diagnostics;

import android.util.Log;

import java.util.Locale;

/**
 * The library's log, written to the Android log under the caller's tag. Format strings follow
 * String.format; a message given without arguments is logged as it is.
 */
public final class ATLog {

	private ATLog() {
	}

	public static void info(String tag, String format, Object... args) {
		Log.i(tag, text(format, args));
	}

	public static void debug(String tag, String format, Object... args) {
		Log.d(tag, text(format, args));
	}

	public static void debug(String tag, Throwable error, String format, Object... args) {
		Log.d(tag, text(format, args), error);
	}

	public static void error(String tag, String format, Object... args) {
		Log.e(tag, text(format, args));
	}

	public static void exception(String tag, Throwable error, String format, Object... args) {
		Log.e(tag, text(format, args), error);
	}

	private static String text(String format, Object... args) {
		// A format with no arguments is not parsed, so a '%' in plain text cannot make
		// String.format throw. Locale.US keeps a dot as the decimal point whatever the device
		// locale is.
		return args.length == 0 ? format : String.format(Locale.US, format, args);
	}
}
