package com.garrobex.mobilegrid;

/** A database file of the database manager's list: its name (without ".sql") and whether it is checked. */
public class DbFileInfo {
	private final String filename;
	private boolean checked;
	private boolean shown;

	/**
	 * checked is the row's starting mark.
	 */
	public DbFileInfo(String filename, boolean checked) {
		this.filename = filename;
		this.checked = checked;
	}

	public String getFilename() {
		return filename;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/** Whether the check mark is on show in the list (set with the check by "select all"). */
	public void setShown(boolean shown) {
		this.shown = shown;
	}
}
