/*
 * Robolectric tests of the index grid, launched fresh before each test with a recording MediaStore
 * provider. They cover thumbnail decoding and caching, the tag check that keeps a late load off a
 * view, opening the detail screen, and the FileAssetProvider's URIs, type, metadata and errors.
 * They also cover setting a wallpaper: the permission request and its rationale, copies into the
 * public Pictures folder under free names, reuse of media rows, and the direct and picker paths
 * used when no set-as app exists.
 */
package com.mivorio.dev230101.app332427;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexScreenTest
{
	/**
	 * The content URI of a shared asset is this prefix followed by the asset path.
	 */
	private static final String PROVIDER = "content://com.mivorio.dev230101.app332427.provider.FileAssetProvider/";
	private static final String ASSETS = "Gallery34172/gallery_0/";

	private Activity index;
	private RecyclerView grid;

	private LegacyMediaStore mediaStore = new LegacyMediaStore();

	@Before
	public void start() throws Exception
	{
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
		index = AppStart.launch();
		grid = (RecyclerView) index.findViewById(R.id.recycler);
	}

	@After
	public void finish() throws InterruptedException
	{
		AppStart.finishLoads();
	}

	@Test
	public void thumbnailIsDecodedThroughGlideThenCached() throws Exception
	{
		ImageView thumbnail = AppStart.thumbnail(grid, 0);
		AppStart.waitUntil(() -> thumbnail.getDrawable() != null);
		// GlideConfiguration asks for ARGB_8888; Glide alone gives RGB_565 for a JPEG.
		assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getConfig());

		// Cleared so the rebind below has to set the picture again.
		thumbnail.setImageDrawable(null);
		// The rebind now finds the picture in ImageCache and sets it at once.
		grid.getAdapter().bindViewHolder(grid.findViewHolderForAdapterPosition(0), 0);
		assertNotNull(thumbnail.getDrawable());
		// After a cache hit the binder leaves no tag, so any late load for this view fails
		// ImageLoadTask's tag check.
		assertNull(thumbnail.getTag());
	}

	@Test
	public void loadedPictureSkipsViewNowWaitingForAnotherFile() throws Exception
	{
		ImageView view = new ImageView(index);
		view.setTag(ASSETS + "blue.jpg");
		// The view waits for blue.jpg while this task loads red.jpg; the task may cache red.jpg
		// but must not show it.
		ImageLoadTask task = new ImageLoadTask(view, ASSETS + "red.jpg");
		task.execute();
		AppStart.waitUntil(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
		assertNull(view.getDrawable());
	}

	@Test
	public void tapOpensDetailAtThatPosition()
	{
		grid.findViewHolderForAdapterPosition(2).itemView.performClick();
		Intent started = shadowOf(index).getNextStartedActivity();
		assertEquals(Gallery34172_Content.class.getName(), started.getComponent().getClassName());
		// The default of -1 makes a missing extra fail the check.
		assertEquals(2, started.getIntExtra("index_position", -1));
	}

	@Test
	public void shareOffersAssetThatProviderServes() throws Exception
	{
		AppStart.chooseFromContextMenu(cell(1), R.string.photo_context_menu_share);
		Intent send = shadowOf(index).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Cell 1 is green.jpg, so its URI is the prefix followed by that asset's path.
		assertEquals(PROVIDER + ASSETS + "green.jpg", stream.toString());

		ContentResolver resolver = index.getContentResolver();
		byte[] asset = asset("green.jpg");
		assertEquals("image/jpeg", resolver.getType(stream));
		try (Cursor row = resolver.query(stream, null, null, null, null))
		{
			assertTrue(row.moveToFirst());
			// The display name is the file name only, without the folder path.
			assertEquals("green.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			// The reported size equals the asset's byte count.
			assertEquals(asset.length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
		}
		try (AssetFileDescriptor file = resolver.openAssetFileDescriptor(stream, "r"))
		{
			assertArrayEquals(asset, readAll(file.createInputStream()));
		}
	}

	@Test
	public void providerReportsUnknownAsset()
	{
		ContentResolver resolver = index.getContentResolver();
		Uri unknown = Uri.parse(PROVIDER + ASSETS + "missing.jpg");
		FileNotFoundException e = assertThrows(FileNotFoundException.class, () -> resolver.openAssetFileDescriptor(unknown, "r"));
		// The message is unable_to_open_file formatted with the URI that was asked for.
		assertEquals(index.getString(R.string.unable_to_open_file, unknown), e.getMessage());
		try (Cursor row = resolver.query(unknown, null, null, null, null))
		{
			// For an unknown asset the query still returns a cursor, but one without a size
			// column.
			assertEquals(-1, row.getColumnIndex(OpenableColumns.SIZE));
		}
	}

	@Test
	public void setWallpaperAsksPermissionThenCopiesAndOffersPhoto() throws Exception
	{
		AppStart.chooseFromContextMenu(cell(0), R.string.photo_context_menu_wallpaper);
		ShadowActivity.PermissionsRequest request = shadowOf(index).getLastRequestedPermission();
		assertEquals(2, request.requestCode);
		// Nothing is copied before the permission arrives.
		assertFalse(wallpaperFile("wallpaper.jpg").exists());

		shadowOf(index.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Robolectric does not deliver the result, so the test calls the callback after recording
		// the grant.
		index.onRequestPermissionsResult(2, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		File copy = wallpaperFile("wallpaper.jpg");
		// Cell 0 is red.jpg, and the copy holds exactly its bytes.
		assertArrayEquals(asset("red.jpg"), Files.readAllBytes(copy.toPath()));
		assertEquals(copy.getAbsolutePath(), mediaStore.paths.get(0));
		// The first insert gets row id 1.
		assertEquals(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), attachedData());

		// Granted already: the next copy takes a free name.
		AppStart.chooseFromContextMenu(cell(0), R.string.photo_context_menu_wallpaper);
		assertEquals(wallpaperFile("wallpaper1.jpg").getAbsolutePath(), mediaStore.paths.get(1));
		assertEquals(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), attachedData());

		// A copy gone from storage whose row stays: the name is free again and the row is reused.
		assertTrue(copy.delete());
		AppStart.chooseFromContextMenu(cell(1), R.string.photo_context_menu_wallpaper);
		// The freed name wallpaper.jpg now holds cell 1's green.jpg.
		assertArrayEquals(asset("green.jpg"), Files.readAllBytes(copy.toPath()));
		// No new row is inserted for the reused path.
		assertEquals(2, mediaStore.paths.size());
		assertEquals(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), attachedData());
	}

	/**
	 * @return the data of the ACTION_ATTACH_DATA that the last chooser started carries
	 */
	private Uri attachedData()
	{
		Intent chooser;
		// Discards started activities until a chooser appears; if none is left,
		// getNextStartedActivity returns null and the loop throws.
		while (!Intent.ACTION_CHOOSER.equals((chooser = shadowOf(index).getNextStartedActivity()).getAction()))
		{
			// skips the permission request
		}
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		return attach.getData();
	}

	@Test
	public void deniedPermissionSetsNothing() throws Exception
	{
		// Forces the rationale dialog to be shown before the request is made.
		shadowOf(index.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		AppStart.chooseFromContextMenu(cell(0), R.string.photo_context_menu_wallpaper);
		android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		rationale.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the button's work finish before the request is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest request = shadowOf(index).getLastRequestedPermission();
		assertEquals(2, request.requestCode);

		index.onRequestPermissionsResult(2, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertFalse(wallpaperFile("wallpaper.jpg").exists());
		// A denial after the rationale writes no file and inserts no row.
		assertTrue(mediaStore.paths.isEmpty());
	}

	@Test
	public void withoutSetAsAppWallpaperIsSetDirectlyOrThroughPicker() throws Exception
	{
		shadowOf(index.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Unresolved starts now throw, and no set-as app is registered, so the wallpaper is set
		// directly through WallpaperManager.
		shadowOf(index.getApplication()).checkActivities(true);
		AppStart.chooseFromContextMenu(cell(3), R.string.photo_context_menu_wallpaper);
		assertNotNull(shadowOf(WallpaperManager.getInstance(index)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		index.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		index.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// Two change broadcasts give exactly one toast.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(index.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

		// Registering an activity for SET_WALLPAPER makes the app start that picker instead of
		// setting the wallpaper itself.
		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new ActivityInfo();
		picker.activityInfo.packageName = "picker";
		picker.activityInfo.name = "picker.Picker";
		shadowOf(index.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
		AppStart.chooseFromContextMenu(cell(3), R.string.photo_context_menu_wallpaper);
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(index).getNextStartedActivity().getAction());
	}

	private android.view.View cell(int position)
	{
		return grid.findViewHolderForAdapterPosition(position).itemView;
	}

	private byte[] asset(String name) throws Exception
	{
		return readAll(index.getAssets().open(ASSETS + name));
	}

	static byte[] readAll(InputStream in) throws Exception
	{
		// The stream is closed in every case, including when reading fails.
		try (InputStream stream = in)
		{
			return stream.readAllBytes();
		}
	}

	static File wallpaperFile(String name)
	{
		// Wallpaper copies go into a named folder under the public Pictures directory.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Travel Quote Wallpapers/" + name);
	}
}
