/*
 * Exposes the send and receive notice tables through a ContentProvider. The last path segment of
 * every Uri picks the table directly, and each CRUD call forwards to the database that the helper
 * returns. The helper is created once in onCreate and shared by all calls.
 */
package com.cyleTro.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 发件表和收件表的 ContentProvider（IMNoticesDBHelper.AUTHORITY），地址最后一段为表名
 */
public class IMNoticesProvider extends ContentProvider {

	private IMNoticesDBHelper helper;

	@Override
	public boolean onCreate() {
		helper = new IMNoticesDBHelper(getContext());
		return true;
	}

	/**
	 * Accepts only the two segments taken from IM_SEND_URI and IM_RECEIVED_URI. Any other Uri
	 * throws IllegalArgumentException, so a table name from a Uri never reaches SQL unchecked.
	 */
	private static String table(Uri uri) {
		String table = uri.getLastPathSegment();
		if (!IMNoticesDBHelper.IM_SEND_URI.getLastPathSegment().equals(table)
				&& !IMNoticesDBHelper.IM_RECEIVED_URI.getLastPathSegment().equals(table)) {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return table;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getdatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long row = helper.getdatabase().insert(table(uri), null, values);
		// SQLiteDatabase.insert returns -1 on failure, so callers get null in that case. On
		// success they get the Uri with the new row id appended.
		return row < 0 ? null : ContentUris.withAppendedId(uri, row);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getdatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getdatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is declared for either table.
		return null;
	}
}
