/*
 * A ViewPager that adds only a package-visible currentView field; both constructors pass straight
 * to ViewPager, so it can be built in code or inflated from a layout with attributes.
 */
package com.mivorio.dev230101.app332427;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The detail screen's pager of photos.
 */
public class PhotoViewPager extends ViewPager
{
	/**
	 * The page view last shown; cleared when another page is selected.
	 */
	View currentView;

	public PhotoViewPager(Context context)
	{
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
