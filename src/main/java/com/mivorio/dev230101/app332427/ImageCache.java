/*
 * Keeps one LRU map for the whole process, from asset path to decoded drawable, with its cap
 * counted in bytes rather than in entries. getInstance creates it on first use from the device's
 * memory class. getDrawable returns hits at once and, on a miss, starts the caller's
 * ImageLoadTask, which later stores its result through put.
 */
package com.mivorio.dev230101.app332427;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * One per process: the decoded photos by asset path, the least recently used dropped first once
 * they take an eighth of the app's memory class.
 */
public final class ImageCache
{
	private static ImageCache instance;

	private final LruCache<String, BitmapDrawable> drawables;

	private ImageCache(int maxBytes)
	{
		drawables = new LruCache<String, BitmapDrawable>(maxBytes)
		{
			@Override
			protected int sizeOf(String path, BitmapDrawable drawable)
			{
				// Entries are weighed by their bitmap's bytes so that the cap limits memory: a
				// 1000x1000 ARGB_8888 bitmap counts 4,000,000.
				return drawable.getBitmap().getByteCount();
			}
		};
	}

	public static synchronized ImageCache getInstance(Context context)
	{
		if (instance == null)
		{
			int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			// For example, a memory class of 128 MB gives 128*1024*1024/8 = 16,777,216 bytes.
			instance = new ImageCache(memoryClass * 1024 * 1024 / 8);
		}
		return instance;
	}

	/**
	 * @return the cached picture of the asset; null on a miss, when the task is started to load it
	 */
	public BitmapDrawable getDrawable(String path, ImageLoadTask task)
	{
		BitmapDrawable drawable = drawables.get(path);
		if (drawable == null)
		{
			// The task runs asynchronously, so the caller gets null now and the view is filled
			// only when the task finishes.
			task.execute();
		}
		return drawable;
	}

	void put(String path, BitmapDrawable drawable)
	{
		drawables.put(path, drawable);
	}
}
