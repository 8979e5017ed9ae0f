/*
 * Serves files bundled in the app's assets through the content provider interface, turning a URI
 * path into an asset name by dropping its leading slash. openAssetFile and openTypedAssetFile both
 * hand back the asset's descriptor. query opens the asset only to read its length, then reports
 * the name, the size when known, a fixed JPEG MIME type and a data column. The AssetManager is
 * fetched in onCreate, so every lookup depends on onCreate having run first. Writes change
 * nothing: delete and update report zero rows, and insert returns null.
 */
package com.mivorio.dev230101.app332427;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider
{
	/**
	 * Set once in onCreate and shared by the open and query calls.
	 */
	private AssetManager assets;

	public FileAssetProvider()
	{
	}

	private static String buildErrorMessage( Uri uri )
	{
		return MivorioApplication.getInstance().getString( R.string.unable_to_open_file, uri );
	}

	@Override
	public int delete( Uri uri, String selection, String[] selectionArgs )
	{
		return 0;
	}

	@Override
	public String getType( Uri uri )
	{
		// Every URI gets the same type, whatever file it names.
		return "image/jpeg";
	}

	@Override
	public Uri insert( Uri uri, ContentValues values )
	{
		return null;
	}

	@Override
	public boolean onCreate()
	{
		assets = getContext().getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile( Uri uri, String mode ) throws FileNotFoundException
	{
		// For a path of "/photos/a.jpg" the asset name becomes "photos/a.jpg".
		String filename = uri.getPath().substring( 1 );
		if ( filename == null )
			throw new FileNotFoundException( buildErrorMessage( uri ) );
		try
		{
			// openFd throws IOException for assets stored compressed in the package; that failure,
			// like a missing asset, is reported as FileNotFoundException.
			return assets.openFd( filename );
		}
		catch ( IOException e )
		{
			throw new FileNotFoundException( buildErrorMessage( uri ) );
		}
	}

	@Override
	public ParcelFileDescriptor openFile( Uri uri, String mode )
	{
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile( Uri url, String mimeType, Bundle opts ) throws FileNotFoundException
	{
		// The requested mimeType and opts are ignored, so this is the same lookup as
		// openAssetFile.
		String filename = url.getPath().substring( 1 );
		if ( filename == null )
			throw new FileNotFoundException( buildErrorMessage( url ) );
		try
		{
			return assets.openFd( filename );
		}
		catch ( IOException e )
		{
			throw new FileNotFoundException( buildErrorMessage( url ) );
		}
	}

	@Override
	public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
	{
		// Stays 0 when the asset can't be opened and also for an empty asset; in both cases the
		// SIZE column is left out.
		long size = 0;
		String filename = uri.getPath().substring( 1 );
		if ( filename != null )
		{
			try
			{
				AssetFileDescriptor assetFileDescriptor = assets.openFd( filename );
				if ( assetFileDescriptor != null )
				{
					size = assetFileDescriptor.getLength();
					try
					{
						assetFileDescriptor.close();
					}
					catch ( IOException e )
					{
						// the size is already known, a failed close is ignored
					}
				}
			}
			catch ( IOException e )
			{
				// unreadable asset: reported without a size
			}
		}
		final String[] table = size == 0 ? new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,MediaStore.MediaColumns.DATA} : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,MediaStore.MediaColumns.MIME_TYPE,MediaStore.MediaColumns.DATA};
		final MatrixCursor cursor = new MatrixCursor(table);
		// The row must follow the column order picked above. For "/img/cat.jpg" with a length of
		// 2048 the row is cat.jpg, 2048, image/jpeg, cat.jpg, with the bare name also filling the
		// data column.
		cursor.addRow(size == 0 ? new Object[] { uri.getLastPathSegment(),"image/jpeg",uri.getLastPathSegment() } : new Object[] { uri.getLastPathSegment(), size,"image/jpeg",uri.getLastPathSegment() });
		return cursor;
	}

	@Override
	public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs )
	{
		return 0;
	}
}
