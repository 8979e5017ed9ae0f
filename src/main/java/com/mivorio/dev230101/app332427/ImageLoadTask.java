/*
 * An AsyncTask that loads one asset at full size through Glide on a background thread. Back on the
 * main thread it stores the result in the ImageCache, and sets it on the view only if the view's
 * tag still equals the path. That check keeps a view that was rebound to another file from showing
 * a picture it no longer waits for.
 */
package com.mivorio.dev230101.app332427;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.util.concurrent.ExecutionException;

/**
 * Decodes an asset through Glide off the main thread, caches the picture, and shows it on the view
 * if the view's tag still names that asset.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable>
{
	private final ImageView view;
	private final String path;
	private final Context context;

	public ImageLoadTask(ImageView view, String path)
	{
		this.view = view;
		this.path = path;
		// Glide and the cache are given the application context, not the view's own context.
		this.context = view.getContext().getApplicationContext();
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params)
	{
		try
		{
			// get() blocks this background thread until Glide finishes; SIZE_ORIGINAL asks for the
			// image without downscaling.
			Bitmap bitmap = Glide.with(context).load("file:///android_asset/" + path).asBitmap()
					.into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
			return new BitmapDrawable(context.getResources(), bitmap);
		}
		catch (InterruptedException | ExecutionException e)
		{
			// an unreadable asset leaves the view as it is
			return null;
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable)
	{
		// A null result means the load failed, so nothing is cached and a later getDrawable for
		// this path starts a new load.
		if (drawable != null)
		{
			ImageCache.getInstance(context).put(path, drawable);
			if (path.equals(view.getTag()))
			{
				view.setImageDrawable(drawable);
			}
		}
	}
}
