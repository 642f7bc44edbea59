package com.garrobex.mobilegrid;

/** One lookup DB as the cloud's file list names it. */
public class ISLFile {
	private String filename = "";
	private long filesize = 0;
	private int changes = 0;
	private String modificationDate = "";
	String md5 = "";
	int active = 0;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	/** 2: never downloaded (full DB), 1: a changes DB waits, 0: up to date. */
	public int getChanges() {
		return changes;
	}

	public void setChanges(int changes) {
		this.changes = changes;
	}

	public String getModificationDate() {
		return modificationDate;
	}

	public void setModificationDate(String date) {
		this.modificationDate = date;
	}

	public String getMD5() {
		return md5;
	}

	public int getActive() {
		return active;
	}
}
