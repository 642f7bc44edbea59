package com.garrobex.mobilegrid;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** File helpers for the uploads: is a file there, and its bytes. */
public class Utils {
	public static boolean isFilePresent(String fileName) {
		File file = new File(fileName);
		// A zero-length file counts as absent, and so does a directory.
		return file.isFile() && file.length() > 0;
	}

	/** The file's bytes, or null when it can't be read. */
	public static byte[] readFromFile(String fileName) {
		try {
			// The whole file is read into memory at once.
			return Files.readAllBytes(new File(fileName).toPath());
		} catch (IOException e) {
			MobileGrid.gLogger.putt("Utils.readFromFile %s: %s\n", fileName, e.getMessage());
			return null;
		}
	}
}
