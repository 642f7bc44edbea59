package com.garrobex.mobilegrid;

/** One grid of the grid list: its name, status and number of rows. */
public class MGBasicList {
	private String listName;
	private int listStatus;
	private int listRowNumber;

	public String getListName() {
		return listName;
	}

	public void setListName(String name) {
		listName = name;
	}

	public void setListStatus(int status) {
		listStatus = status;
	}

	public void setListRowNumber(int rows) {
		listRowNumber = rows;
	}

	public int getListStatus() {
		return listStatus;
	}

	public int getListRowNumber() {
		return listRowNumber;
	}
}
