// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class DataProvider extends ContentProvider {
	public static String m_strDatabase;
	public static String m_strTable;
	public static String m_strDescField;
	public static String m_strUPCField;

	@Override
	public boolean onCreate() {
		throw new UnsupportedOperationException("scaffold");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		throw new UnsupportedOperationException("scaffold");
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException("scaffold");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("scaffold");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("scaffold");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("scaffold");
	}
}
