/*
 * Builds one page from its arguments Bundle, which holds the photo path, title, caption and
 * caption flag. That Bundle survives recreation, so setCaptionsVisible writes the flag there as
 * well. The picture comes from the ImageCache, or on a miss from an ImageLoadTask that fills the
 * view later. captionView is kept so that captions can be toggled on pages that already exist.
 */
package com.mivorio.dev230101.app332427;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the detail screen: the photo, whose long-press opens the activity's context menu,
 * its title and its caption.
 */
public class PhotoViewerFragment extends Fragment
{
	private static final String ARG_PHOTO = "photo";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";
	/**
	 * Length of the caption fade, in milliseconds.
	 */
	private static final long CAPTION_FADE_MILLIS = 300;

	/**
	 * The cache given to newInstance; a page the system restores gets the process's one.
	 */
	private ImageCache imageCache;
	private TextView captionView;

	public static PhotoViewerFragment newInstance(String photo, String title, String caption, boolean captionsVisible, ImageCache imageCache)
	{
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PHOTO, photo);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
		fragment.setArguments(args);
		fragment.imageCache = imageCache;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
		Bundle args = getArguments();
		String photo = args.getString(ARG_PHOTO);

		ImageView photoView = view.findViewById(R.id.photo);
		// The menu is registered on the activity, so the activity's context-menu callbacks, not
		// this fragment, handle the long-press.
		getActivity().registerForContextMenu(photoView);
		if (imageCache == null)
		{
			imageCache = ImageCache.getInstance(getActivity());
		}
		// As on the index, the tag names the file that the view waits for.
		photoView.setTag(photo);
		// On a hit the picture is set right away; on a miss this returns null and the started task
		// sets the picture when it finishes.
		BitmapDrawable drawable = imageCache.getDrawable(photo, new ImageLoadTask(photoView, photo));
		if (drawable != null)
		{
			photoView.setImageDrawable(drawable);
		}

		((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
		captionView = view.findViewById(R.id.caption);
		captionView.setText(args.getString(ARG_CAPTION));
		captionView.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);
		return view;
	}

	/**
	 * Shows or hides the caption: faded when temporary, at once otherwise. A page without its view
	 * yet shows the state when the view is made.
	 */
	public void setCaptionsVisible(final boolean show, boolean temporary)
	{
		// Stored before the null check, so a page whose view is made later reads the new state in
		// onCreateView.
		getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, show);
		if (captionView == null)
		{
			return;
		}
		// Cancelling a running fade first means its end action does not run, so it cannot undo
		// this newer request.
		captionView.animate().cancel();
		if (temporary)
		{
			// Made visible before the fade so that a fade in from GONE can be seen; after a fade
			// out, the end action sets GONE.
			captionView.setVisibility(View.VISIBLE);
			captionView.animate().alpha(show ? 1f : 0f).setDuration(CAPTION_FADE_MILLIS).withEndAction(new Runnable()
			{
				@Override
				public void run()
				{
					captionView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
		}
		else
		{
			// The alpha is reset because an earlier fade out may have left it at 0, which would
			// keep a shown caption invisible.
			captionView.setAlpha(1f);
			captionView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}
