/*
 * Robolectric tests of the detail screen, opened the way the index opens it: launch the index,
 * click a grid cell, then build Gallery34172_Content from the intent that the click started. They
 * cover paging and page content, sharing through FileProvider, set as wallpaper with the storage
 * permission, caption state across saving and recreation, and Up. A LegacyMediaStore is registered
 * as the MediaStore provider before each test, and its paths list is read to check what was
 * inserted.
 */
package com.mivorio.dev230101.app332427;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest
{
	/**
	 * JUnit makes a new instance for each test, so every test gets a fresh, empty media store.
	 */
	private LegacyMediaStore mediaStore = new LegacyMediaStore();
	/**
	 * Kept so that a test can save state from, or recreate, the activity that open built.
	 */
	private ActivityController<Gallery34172_Content> controller;

	@Before
	public void registerMediaStore()
	{
		// Registered before anything is launched, so the app's MediaStore calls reach this object.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
	}

	@After
	public void finish() throws InterruptedException
	{
		AppStart.finishLoads();
	}

	/**
	 * Opens the detail screen as a tap on the index's cell at position does.
	 */
	private Gallery34172_Content open(int position, Bundle savedState) throws Exception
	{
		// launch resets ImageCache and the FileProvider cache, so each open starts from a fresh
		// process state.
		Activity index = AppStart.launch();
		((RecyclerView) index.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView.performClick();
		// The started intent carries the tapped position, so the detail activity receives it just
		// as it would from the index.
		controller = Robolectric.buildActivity(Gallery34172_Content.class, shadowOf(index).getNextStartedActivity());
		// With a bundle, setup passes it to onCreate as a restored state.
		return (savedState == null ? controller.setup() : controller.setup(savedState)).get();
	}

	private static View page(Gallery34172_Content detail, int position)
	{
		return detail.pagerAdapter.fragmentRefs.get(position).get().getView();
	}

	private static Toolbar toolbar(Activity activity)
	{
		return (Toolbar) activity.findViewById(R.id.toolbar);
	}

	@Test
	public void opensAtTappedPhotoAndPages() throws Exception
	{
		Gallery34172_Content detail = open(2, null);
		assertEquals(2, detail.photoPager.getCurrentItem());
		// The expected margin is 16 dp converted to pixels and cast to int.
		assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, detail.getResources().getDisplayMetrics()), detail.photoPager.getPageMargin());
		ImageView photo = (ImageView) page(detail, 2).findViewById(R.id.photo);
		// Title and caption are set as the view is made, but the picture may come from a load
		// task, so the main looper is run until it appears.
		AppStart.waitUntil(() -> photo.getDrawable() != null);
		assertEquals("Blue", ((TextView) page(detail, 2).findViewById(R.id.title)).getText().toString());
		assertEquals("A blue placeholder photo.", ((TextView) page(detail, 2).findViewById(R.id.caption)).getText().toString());

		// Set by hand so the next lines can check that selecting another page clears it.
		detail.photoPager.currentView = photo;
		detail.photoPager.setCurrentItem(3);
		assertNull(detail.photoPager.currentView);
		assertEquals("Amber", ((TextView) page(detail, 3).findViewById(R.id.title)).getText().toString());

		// Started with no extras, the screen falls back to the first page.
		Gallery34172_Content withoutIndex = Robolectric.buildActivity(Gallery34172_Content.class).setup().get();
		assertEquals(0, withoutIndex.photoPager.getCurrentItem());
	}

	@Test
	public void shareSendsCopyThroughFileProvider() throws Exception
	{
		Gallery34172_Content detail = open(1, null);
		assertNotNull(toolbar(detail).getMenu().findItem(R.id.share).getIcon());
		assertTrue(toolbar(detail).getMenu().performIdentifierAction(R.id.share, 0));
		// The started activity is a chooser; the share intent itself travels as its EXTRA_INTENT.
		Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The read grant lets the receiving app open the content URI.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(detail.getPackageName() + ".provider", stream.getAuthority());
		// The bytes served through the provider must equal the asset behind position 1.
		assertArrayEquals(IndexScreenTest.readAll(detail.getAssets().open("Gallery34172/gallery_0/green.jpg")),
				IndexScreenTest.readAll(detail.getContentResolver().openInputStream(stream)));
	}

	@Test
	public void failedCopySharesNothing() throws Exception
	{
		Gallery34172_Content detail = open(1, null);
		// A file where the files folder should be: the copy cannot be written.
		File files = detail.getFilesDir();
		// delete succeeds on the folder only while it is empty; a plain file then takes its place,
		// so the share copy cannot be written.
		assertTrue(files.delete() && files.createNewFile());
		assertTrue(toolbar(detail).getMenu().performIdentifierAction(R.id.share, 0));
		// When the copy fails, no chooser is started.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void setAsWallpaperFromMenusAndShareFromPhoto() throws Exception
	{
		Gallery34172_Content detail = open(0, null);
		assertTrue(toolbar(detail).getMenu().performIdentifierAction(R.id.set_as_wallpaper, 0));
		// The menu action asks for the permission instead of copying right away.
		assertEquals(2, shadowOf(detail).getLastRequestedPermission().requestCode);
		shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Robolectric does not answer the request itself, so the grant is recorded and the
		// callback is invoked by hand.
		detail.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(IndexScreenTest.wallpaperFile("wallpaper.jpg").getAbsolutePath(), mediaStore.paths.get(0));
		// Cleared so that the next getNextStartedActivity returns the chooser from the context
		// menu and not an older start.
		shadowOf(detail).clearNextStartedActivities();

		View photo = page(detail, 0).findViewById(R.id.photo);
		// The permission is already granted, so this path copies at once.
		AppStart.chooseFromContextMenu(photo, R.string.photo_context_menu_wallpaper);
		// wallpaper.jpg still exists, so the second copy takes wallpaper1.jpg.
		assertEquals(IndexScreenTest.wallpaperFile("wallpaper1.jpg").getAbsolutePath(), mediaStore.paths.get(1));
		Intent attach = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		// Row id 2 matches the second insert into the media store.
		assertEquals(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), attach.getData());

		AppStart.chooseFromContextMenu(photo, R.string.photo_context_menu_share);
		Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
	}

	@Test
	public void deniedPermissionSetsNothing() throws Exception
	{
		Gallery34172_Content detail = open(0, null);
		toolbar(detail).getMenu().performIdentifierAction(R.id.set_as_wallpaper, 0);
		detail.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
		// A denial leaves no file written and no media row.
		assertFalse(IndexScreenTest.wallpaperFile("wallpaper.jpg").exists());
		assertTrue(mediaStore.paths.isEmpty());
	}

	@Test
	public void captionsHiddenAndRestoredUnderCaptionState() throws Exception
	{
		Gallery34172_Content detail = open(1, null);
		// This screen's menu has no captions item, and captions start hidden.
		assertNull(toolbar(detail).getMenu().findItem(R.id.captions));
		assertEquals(View.GONE, page(detail, 1).findViewById(R.id.caption).getVisibility());
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		// The default of true makes a missing CaptionState key fail this check as well as a true
		// value.
		assertFalse(saved.getBoolean("CaptionState", true));

		// Loads from the first open are drained before the second launch resets the cache.
		AppStart.finishLoads();
		Bundle shown = new Bundle();
		shown.putBoolean("CaptionState", true);
		detail = open(1, shown);
		assertEquals(View.VISIBLE, page(detail, 1).findViewById(R.id.caption).getVisibility());
		// recreate saves and restores through the activity's own state path, and the shown state
		// survives it.
		detail = controller.recreate().get();
		assertEquals(View.VISIBLE, page(detail, 1).findViewById(R.id.caption).getVisibility());
	}

	@Test
	public void upReturnsToIndexWhichHasNoUp() throws Exception
	{
		Gallery34172_Content detail = open(1, null);
		// The index screen, which is the top of the Up chain, shows no arrow.
		assertNull(toolbar(AppStart.launch()).getNavigationIcon());
		assertNotNull(toolbar(detail).getNavigationIcon());
		// The detail theme uses PinnedNoImage, so this screen overrides getDetailOverridesResId
		// instead of keeping the base default.
		assertTrue(detail.getTheme().toString().contains("DetailOverrides.PinnedNoImage"));

		// Clicking the home item reaches onOptionsItemSelected, which starts the parent.
		shadowOf(detail).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(detail).getNextStartedActivity();
		assertEquals(Gallery34172.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
