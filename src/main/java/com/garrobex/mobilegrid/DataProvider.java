/*
 * The static fields name the database, table and the two columns, and they must be set before the
 * search framework queries. Each query opens the database read-only, copies up to 50 rows into an
 * in-memory cursor and closes it. Free-text search matches either column; an item/<rowid> URI
 * fetches one row, and that URI is also what each suggestion carries as its intent data.
 */
package com.garrobex.mobilegrid;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Search suggestions for FindItemActivity from a lookup database (set by the activity before it
 * searches): items whose description or UPC holds the typed text, the description as
 * suggest_text_1 and the UPC as suggest_text_2. A picked suggestion comes back as
 * content://com.garrobex.mobilegrid.dataprovider/item/<rowid>, which gives that one item.
 */
public class DataProvider extends ContentProvider {
	public static final String AUTHORITY = "com.garrobex.mobilegrid.dataprovider";
	public static String m_strDatabase;
	public static String m_strTable;
	public static String m_strDescField;
	public static String m_strUPCField;

	/**
	 * Column order matches the Object[] built per row in query.
	 */
	private static final String[] COLUMNS = {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_INTENT_DATA};

	@Override
	public boolean onCreate() {
		return true;
	}

	private static String column(String name) {
		// Quotes an identifier and doubles any quote inside it, so a"b becomes "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor result = new MatrixCursor(COLUMNS);
		String where;
		String[] args;
		// Only a URI with at least two segments starting with "item" is a row lookup; everything
		// else is a text search.
		if (uri.getPathSegments().size() > 1 && "item".equals(uri.getPathSegments().get(0))) {
			where = "rowid=?";
			args = new String[]{uri.getLastPathSegment()};
		} else {
			// The search text comes from the first selection argument when present, otherwise from
			// the URI's last segment.
			String query = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : uri.getLastPathSegment();
			// Blank text, or the bare suggestion path when nothing has been typed, returns an
			// empty cursor without opening the database.
			if (query == null || query.trim().isEmpty() || SearchManager.SUGGEST_URI_PATH_QUERY.equals(query)) return result;
			where = column(m_strDescField) + " LIKE ? OR " + column(m_strUPCField) + " LIKE ?";
			// The same trimmed text is bound twice, once for each column.
			args = new String[]{"%" + query.trim() + "%", "%" + query.trim() + "%"};
		}
		// Try-with-resources closes both the cursor and the database even when the query fails.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(m_strDatabase, null, SQLiteDatabase.OPEN_READONLY);
			 Cursor c = db.rawQuery("SELECT rowid, " + column(m_strDescField) + ", " + column(m_strUPCField)
					 + " FROM " + column(m_strTable) + " WHERE " + where + " LIMIT 50", args)) {
			while (c.moveToNext()) {
				result.addRow(new Object[]{c.getLong(0), c.getString(1), c.getString(2),
						"content://" + AUTHORITY + "/item/" + c.getLong(0)});
			}
		} catch (SQLiteException e) {
			// SQLite errors leave whatever rows were already added and are logged.
			MobileGrid.gLogger.putt("DataProvider.query %s: %s\n", m_strDatabase, e.getMessage());
		}
		return result;
	}

	@Override
	public String getType(Uri uri) {
		return SearchManager.SUGGEST_MIME_TYPE;
	}

	// The lookup database is only read here.
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
