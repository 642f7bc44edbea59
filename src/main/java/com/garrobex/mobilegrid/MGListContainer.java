package com.garrobex.mobilegrid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The list of grids, kept in gridcontainer.sql beside them (table main: N, listname, status,
 * rownumber, cid, slot, groupid, profilevalue, invtype). Status 8 marks the grid being edited in a
 * slot; the grid's rows live in <listname>.sql.
 */
public class MGListContainer {
	private SQLiteDatabase db;

	public MGListContainer() {
	}

	/** A grid name is also its file name: letters, digits, '_' and '-' only. */
	public static boolean isGridValid(String name) {
		return name != null && name.matches("[A-Za-z0-9_-]+");
	}

	public static String getDefaultListName(String prefix, String scannerSN) {
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		if (scannerSN != null && scannerSN.length() > 0) name = scannerSN + "_" + name;
		if (prefix != null && prefix.length() > 0) name = prefix + "_" + name;
		return name.replaceAll("[^A-Za-z0-9_-]", "_");
	}

	public void load() {
		if (db != null) return;
		new File(MobileGridApp.MGAP_PATH).mkdirs();
		db = SQLiteDatabase.openOrCreateDatabase(MobileGridApp.MGAP_PATH + "/gridcontainer.sql", null);
		db.execSQL("CREATE TABLE IF NOT EXISTS main (N INTEGER PRIMARY KEY AUTOINCREMENT, listname TEXT UNIQUE, status INTEGER,"
				+ " rownumber INTEGER, cid TEXT, slot INTEGER, groupid TEXT, profilevalue INTEGER, invtype INTEGER)");
	}

	public void close() {
		if (db != null) db.close();
		db = null;
	}

	public void changeStatus(int slot, int fromStatus, int toStatus) {
		load();
		ContentValues values = new ContentValues();
		values.put("status", toStatus);
		db.update("main", values, "slot=? AND status=?", new String[]{String.valueOf(slot), String.valueOf(fromStatus)});
	}

	public void addGrid(String name, int status, int rows, String cid, int slot, String group, boolean profileValue, int invType) {
		load();
		ContentValues values = new ContentValues();
		values.put("listname", name);
		values.put("status", status);
		values.put("rownumber", rows);
		values.put("cid", cid);
		values.put("slot", slot);
		values.put("groupid", group);
		values.put("profilevalue", profileValue ? 1 : 0);
		values.put("invtype", invType);
		db.insertWithOnConflict("main", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Drops the grid from the list and, with deleteFile, its rows file too. */
	public void removeGrid(String name, boolean deleteFile) {
		load();
		db.delete("main", "listname=?", new String[]{name});
		if (deleteFile) new File(MobileGridApp.MGAP_PATH, name + ".sql").delete();
	}

	private void set(String name, String column, Object value) {
		load();
		ContentValues values = new ContentValues();
		values.put(column, String.valueOf(value));
		db.update("main", values, "listname=?", new String[]{name});
	}

	public void setListCid(String name, String cid) {
		set(name, "cid", cid);
	}

	public void setListCihInvType(String name, int invType) {
		set(name, "invtype", invType);
	}

	public void setListRowNumber(String name, int rows) {
		set(name, "rownumber", rows);
	}

	public void setListStatus(String name, int status) {
		set(name, "status", status);
	}

	private int getInt(String name, String column) {
		load();
		try (Cursor cursor = db.query("main", new String[]{column}, "listname=?", new String[]{name}, null, null, null)) {
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		}
	}

	/** -1 when the grid is not in the list. */
	public int getListRowNumberByName(String name) {
		return getInt(name, "rownumber");
	}

	public int getListStatusByName(String name) {
		return getInt(name, "status");
	}

	/** The first grid of the slot in that status, or "" when there is none. */
	public String getListnameByStatusAndSlot(int slot, int status) {
		load();
		try (Cursor cursor = db.query("main", new String[]{"listname"}, "slot=? AND status=?",
				new String[]{String.valueOf(slot), String.valueOf(status)}, null, null, "N")) {
			return cursor.moveToFirst() ? cursor.getString(0) : "";
		}
	}

	/** The files (<listname>.sql) of the grids in that status. */
	public String[] getListFilesByStatus(int status) {
		load();
		ArrayList<String> files = new ArrayList<String>();
		try (Cursor cursor = db.query("main", new String[]{"listname"}, "status=?", new String[]{String.valueOf(status)}, null, null, "N")) {
			while (cursor.moveToNext()) files.add(cursor.getString(0) + ".sql");
		}
		return files.toArray(new String[0]);
	}

	/** Every grid of the list, oldest first. */
	public ArrayList<MGBasicList> getLists() {
		load();
		ArrayList<MGBasicList> lists = new ArrayList<MGBasicList>();
		try (Cursor cursor = db.query("main", new String[]{"listname", "status", "rownumber"}, null, null, null, null, "N")) {
			while (cursor.moveToNext()) {
				MGBasicList list = new MGBasicList();
				list.setListName(cursor.getString(0));
				list.setListStatus(cursor.getInt(1));
				list.setListRowNumber(cursor.getInt(2));
				lists.add(list);
			}
		}
		return lists;
	}
}
