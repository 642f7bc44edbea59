package com.garrobex.mobilegrid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import java.io.File;
import java.util.HashSet;

/**
 * The global grid (persistent data): every row posted in every grid session, kept in one file
 * beside the grids, global_grid.sql (table data: N and the grid's columns). Grid row r of the
 * current session is stored as global row base + r - sessionOffset; rows before the session's
 * offset (an older grid loaded again) are already stored and are not written.
 */
public class PersistentDataStorage {
	private SQLiteDatabase db;
	private String[] headers = new String[0];
	private int sessionOffset;
	private int base;

	public boolean open() {
		try {
			new File(MobileGridApp.MGAP_PATH).mkdirs();
			db = SQLiteDatabase.openOrCreateDatabase(MobileGridApp.MGAP_PATH + "/global_grid.sql", null);
			// The table starts with only N. setHeaders adds the grid's columns as TEXT.
			db.execSQL("CREATE TABLE IF NOT EXISTS data (N INTEGER)");
			// Opening starts a new session after the rows already stored.
			updateSessionOffsetRow();
			return true;
		} catch (SQLiteException e) {
			MobileGrid.gLogger.putt("PersistentDataStorage.open: %s\n", e.getMessage());
			db = null;
			return false;
		}
	}

	public void close() {
		if (db != null) db.close();
		db = null;
	}

	private static String column(String name) {
		// Quotes in the name are removed and the name is wrapped in quotes, so spaces or SQL
		// keywords still make one identifier.
		return "\"" + name.replace("\"", "") + "\"";
	}

	/** Adds the columns the store lacks; column 0 is the row number N. */
	public void setHeaders(String[] headers) {
		if (db == null || headers == null) return;
		this.headers = headers;
		HashSet<String> present = new HashSet<String>();
		// Column 1 of table_info is the column name.
		try (Cursor c = db.rawQuery("PRAGMA table_info(data)", null)) {
			while (c.moveToNext()) present.add(c.getString(1));
		}
		// Starts at 1 because header 0 is N. Empty names and repeated names are skipped by
		// present.add.
		for (int i = 1; i < headers.length; i++) {
			String name = headers[i].replace("\"", "");
			if (name.length() > 0 && present.add(name)) db.execSQL("ALTER TABLE data ADD COLUMN " + column(name) + " TEXT");
		}
	}

	/** The grid row the session's rows begin at. */
	public void setSessionOffset(int row) {
		sessionOffset = Math.max(row, 0);
	}

	/** A new session (a cleared or closed grid) begins after the rows stored so far. */
	public void updateSessionOffsetRow() {
		if (db == null) return;
		try (Cursor c = db.rawQuery("SELECT count(*) FROM data", null)) {
			// With 10 rows stored and an offset of 0, grid row 3 is stored as N 13.
			base = c.moveToFirst() ? c.getInt(0) : 0;
		}
		sessionOffset = 0;
	}

	public void setData(int row, int col, String text) {
		// Column 0 is N itself, so it is never written. Rows before the offset are already stored.
		if (db == null || row < sessionOffset || col < 1 || col >= headers.length) return;
		String n = String.valueOf(base + row - sessionOffset);
		// Creates row N only if it is missing; the update below then sets the column either way.
		db.execSQL("INSERT INTO data (N) SELECT ? WHERE NOT EXISTS (SELECT 1 FROM data WHERE N=?)", new Object[]{n, n});
		db.execSQL("UPDATE data SET " + column(headers[col]) + "=? WHERE N=?", new Object[]{text, n});
	}

	/** The grid's new last row gets its stored row. */
	public void addRow() {
		if (db == null) return;
		// The next N after the highest one; in an empty table coalesce gives -1, so the first row
		// is 0.
		db.execSQL("INSERT INTO data (N) SELECT coalesce(max(N), -1) + 1 FROM data");
	}

	/** The row goes and the rows after it move up, as in the grid. */
	public void removeRow(int row) {
		if (db == null) return;
		// Removing an earlier row moves the session's rows up by one; nothing stored changes.
		if (row < sessionOffset) {
			sessionOffset--;
			return;
		}
		int n = base + row - sessionOffset;
		db.execSQL("DELETE FROM data WHERE N=?", new Object[]{n});
		// Keeps N numbered without gaps: removing N 13 turns 14 into 13, and so on.
		db.execSQL("UPDATE data SET N=N-1 WHERE N>?", new Object[]{n});
	}
}
