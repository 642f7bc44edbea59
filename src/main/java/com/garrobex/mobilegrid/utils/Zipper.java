package com.garrobex.mobilegrid.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zipper {
	/** Writes the zip anew with the files that exist, each under its own name; missing files are left out. */
	public static void addToZip(String[] files, String zipName) {
		// FileOutputStream truncates an existing zip, so any earlier entries are lost. An IO error
		// is only logged, and the zip may then be partly written.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipName))) {
			for (String name : files) {
				File file = new File(name);
				if (!file.isFile()) continue;
				// Entries use the bare file name. Two files with the same name throw a
				// ZipException, which ends the zip there.
				zip.putNextEntry(new ZipEntry(file.getName()));
				Files.copy(file.toPath(), zip);
				zip.closeEntry();
			}
		} catch (IOException e) {
			android.util.Log.e("Zipper", "addToZip " + zipName + ": " + e.getMessage());
		}
	}
}
