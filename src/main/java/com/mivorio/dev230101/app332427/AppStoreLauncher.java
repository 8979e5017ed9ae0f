/*
 * Reads the boolean resource wallpaper_restricted through the application singleton, so
 * MivorioApplication.onCreate must have run before this is called.
 */
package com.mivorio.dev230101.app332427;

/**
 * What the app store allows in this build.
 */
public final class AppStoreLauncher
{
	/**
	 * @return true if setting photos as the wallpaper is not allowed
	 */
	public static boolean isWallpaperRestricted()
	{
		return MivorioApplication.getInstance().getResources().getBoolean(R.bool.wallpaper_restricted);
	}
}
