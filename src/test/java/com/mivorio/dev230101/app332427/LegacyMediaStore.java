/*
 * Answers MediaStore inserts and queries from an in-memory list of file paths, giving each
 * inserted path the id of its 1-based list position.
 */
package com.mivorio.dev230101.app332427;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The system's MediaStore as it answers an app that targets SDK 28: rows of files by their path
 * (_data), which Robolectric's own media provider refuses to take.
 */
public class LegacyMediaStore extends ContentProvider
{
	/**
	 * A duplicate path gets a new id on insert, but query still returns the id of its first entry.
	 */
	final List<String> paths = new ArrayList<>();

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		MatrixCursor rows = new MatrixCursor(projection);
		// The selection string is ignored. selectionArgs must hold at least one path, and the
		// projection exactly one column, since each row carries one value.
		if (paths.contains(selectionArgs[0]))
		{
			rows.addRow(new Object[] { paths.indexOf(selectionArgs[0]) + 1 });
		}
		return rows;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
		// The id is the list size after adding, so the first insert gets 1, which matches index 0
		// plus one in query.
		return ContentUris.withAppendedId(uri, paths.size());
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
