/*
 * Runs the launcher activity under Robolectric, waits for the grid's thumbnails, prints the screen
 * and each cell, and asserts the title, cell count, pictures and spacing decoration. Its static
 * helpers are shared by the other tests: launch resets process statics so each test starts cold,
 * waitUntil and finishLoads drive the main looper while AsyncTasks finish, and
 * chooseFromContextMenu works a long-press menu.
 */
package com.mivorio.dev230101.app332427;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: the activity that the manifest names for MAIN/LAUNCHER, run to resumed as the
 * system would; prints what its screen shows. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@After
	public void finish() throws InterruptedException
	{
		// Runs after every test, including failing ones, so no load is still in the executor when
		// the next test resets ImageCache.
		finishLoads();
	}

	@Test
	public void start() throws Exception
	{
		Activity activity = launch();
		RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
		String[] files = activity.getResources().getStringArray(R.array.Gallery34172_photo_index_files);
		// Only the last cell is waited for; the loop below then asserts that every cell has a
		// picture.
		waitUntil(() -> thumbnail(grid, files.length - 1).getDrawable() != null);

		CharSequence title = ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
		System.out.println("Screen: " + activity.getClass().getSimpleName() + ", toolbar title \"" + title + "\"");
		System.out.println("Grid: " + grid.getAdapter().getItemCount() + " cells in "
				+ ((GridLayoutManager) grid.getLayoutManager()).getSpanCount() + " columns");
		for (int i = 0; i < files.length; i++)
		{
			ImageView thumbnail = thumbnail(grid, i);
			System.out.println("  cell " + i + " (" + files[i] + "): "
					+ (thumbnail.getDrawable() != null ? "picture " + thumbnail.getDrawable().getIntrinsicWidth() + "x"
					+ thumbnail.getDrawable().getIntrinsicHeight() : "no picture"));
			assertNotNull(thumbnail.getDrawable());
		}
		assertEquals(activity.getString(R.string.Gallery34172_activity_title), title.toString());
		// Every file must have a laid-out cell at once, so the grid must fit all of them on the
		// test screen.
		assertEquals(files.length, grid.getChildCount());
		assertTrue(grid.getItemDecorationAt(0) instanceof SpacingDecoration);
	}

	/**
	 * Starts the launcher activity of the manifest to resumed and visible.
	 */
	static Activity launch() throws ReflectiveOperationException
	{
		Context context = RuntimeEnvironment.getApplication();
		// Uses the manifest's launch intent rather than naming a class, so a change of launcher
		// activity is followed here.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// A new process, whose files folder differs here from the last one's: no cached pictures or
		// FileProvider roots yet.
		staticField(ImageCache.class, "instance").set(null, null);
		((java.util.Map<?, ?>) staticField(android.support.v4.content.FileProvider.class, "sCache").get(null)).clear();
		// The component's name is loaded reflectively because buildActivity needs a Class object.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() drives the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/**
	 * Long-presses the view and picks the item titled titleResId from the context menu it shows.
	 */
	static void chooseFromContextMenu(View view, int titleResId)
	{
		assertTrue(view.performLongClick());
		// Robolectric shows an activity's context menu as an AlertDialog list, so the latest
		// dialog is the menu that was just opened.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++)
		{
			if (view.getContext().getString(titleResId).equals(((MenuItem) items.getItemAtPosition(i)).getTitle().toString()))
			{
				// Clicking with the row's view, position and id goes through the same path as a
				// tap on that row.
				items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
				return;
			}
		}
		// Reached only when no item's title matched.
		fail("no context menu item " + view.getContext().getString(titleResId));
	}

	static ImageView thumbnail(RecyclerView grid, int position)
	{
		// findViewHolderForAdapterPosition returns null for a position that is not laid out, which
		// makes this line throw.
		return (ImageView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
	}

	static java.lang.reflect.Field staticField(Class<?> owner, String name) throws ReflectiveOperationException
	{
		java.lang.reflect.Field field = owner.getDeclaredField(name);
		// Needed because the fields read through this are private.
		field.setAccessible(true);
		return field;
	}

	/**
	 * Waits for the pictures being loaded, whose results a test's end would otherwise drop.
	 */
	static void finishLoads() throws InterruptedException
	{
		java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
		// task queued before it has finished its background work.
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitUntil(done::get);
	}

	/**
	 * Runs the main looper, as the app's main thread would, until done holds; fails after 10 s.
	 */
	static void waitUntil(BooleanSupplier done) throws InterruptedException
	{
		// 1000 rounds with a 10 ms sleep bound the wait to about 10 s; idle() runs pending
		// main-thread messages such as onPostExecute.
		for (int i = 0; (i < 1000) && !done.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The condition is checked once more, so a timeout fails with a plain assertion.
		assertTrue(done.getAsBoolean());
	}
}
