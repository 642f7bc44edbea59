package com.garrobex.mobilegrid.utils;

import java.io.File;

public class FileManager {
	/** Deletes the file if it is there. */
	public static void DeleteFile(String fileName) {
		File file = new File(fileName);
		// A missing file is left as it is; nothing is thrown either way.
		if (file.exists()) file.delete();
	}
}
