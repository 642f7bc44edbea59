package com.garrobex.mobilegrid;

import java.io.File;
import java.util.Date;

/**
 * Where the downloaded item images are kept: spread over sub-folders of MEDIA_PIC_PATH by a hash
 * of the file name (two hex digits), so no folder grows too large.
 */
public class HashImageTool {
	private static File file(String name) {
		return new File(getOutputFolderForFile(name) + name);
	}

	public static boolean isFilePresent(String name) {
		return file(name).exists();
	}

	/** The image's folder, with a trailing '/'; it is made when missing. */
	public static String getOutputFolderForFile(String name) {
		File folder = new File(MobileGridApp.MEDIA_PIC_PATH, String.format("%02x", name.hashCode() & 0xff));
		folder.mkdirs();
		return folder.getPath() + "/";
	}

	/** When the local copy was last changed (the epoch when there is none). */
	public static Date getLastMidifiedDate(String name) {
		return new Date(file(name).lastModified());
	}
}
