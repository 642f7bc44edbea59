// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

public class MGListContainer {
	public MGListContainer() {
	}

	public static boolean isGridValid(String name) {
		throw new UnsupportedOperationException("scaffold");
	}

	public static String getDefaultListName(String prefix, String scannerSN) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void load() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void close() {
		throw new UnsupportedOperationException("scaffold");
	}

	public void changeStatus(int slot, int fromStatus, int toStatus) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void addGrid(String name, int status, int rows, String cid, int slot, String group, boolean profileValue, int invType) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void removeGrid(String name, boolean deleteFile) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setListCid(String name, String cid) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setListCihInvType(String name, int invType) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setListRowNumber(String name, int rows) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void setListStatus(String name, int status) {
		throw new UnsupportedOperationException("scaffold");
	}

	public int getListRowNumberByName(String name) {
		throw new UnsupportedOperationException("scaffold");
	}

	public int getListStatusByName(String name) {
		throw new UnsupportedOperationException("scaffold");
	}

	public String getListnameByStatusAndSlot(int slot, int status) {
		throw new UnsupportedOperationException("scaffold");
	}

	public String[] getListFilesByStatus(int status) {
		throw new UnsupportedOperationException("scaffold");
	}
}
