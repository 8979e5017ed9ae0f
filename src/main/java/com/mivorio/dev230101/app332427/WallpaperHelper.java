/*
 * Each check builds an intent and asks the package manager which activities match it; a non-empty
 * list means some installed app handles it. The checks read the application singleton, so they
 * need MivorioApplication to have been created.
 */
package com.mivorio.dev230101.app332427;

import android.app.Activity;
import android.content.Intent;

/**
 * Asks the package manager which apps can take a photo as the wallpaper.
 */
public final class WallpaperHelper
{
	/**
	 * @return true if an app takes images through ACTION_ATTACH_DATA ("set as")
	 */
	public static boolean supportsSetAsChooser()
	{
		return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
	}

	/**
	 * @return true if an app takes ACTION_SET_WALLPAPER
	 */
	public static boolean hasWallpaperFallback()
	{
		return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
	}

	public static void startWallpaperFallback(Activity activity)
	{
		// This intent carries no data, so the app that handles it chooses the image itself.
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}

	private static boolean isHandled(Intent intent)
	{
		return !MivorioApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
