package android.app.wallpaper;

/**
 * Android 16's class, named by Robolectric 4.18.1's WallpaperManager shadow, which cannot load on
 * SDK 35 without it. Nothing on SDK 35 makes one.
 */
public final class WallpaperDescription
{
}
