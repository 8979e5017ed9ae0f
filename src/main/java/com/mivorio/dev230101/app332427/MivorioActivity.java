/*
 * A template base for screens: subclasses answer the abstract questions, and onCreate asks them in
 * a fixed order, first the theme style, then the layout, then the toolbar. getParentClassName is
 * used both for showing the Up arrow and for answering the home item, so the two always agree.
 */
package com.mivorio.dev230101.app332427;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: applies the detail style on detail screens, sets the screen's layout
 * and its toolbar, and leads Up to the first parent class that is not the screen itself.
 */
public abstract class MivorioActivity extends AppCompatActivity
{
	public static class ThemeChecker
	{
		/**
		 * @return true if name is the app's theme name
		 */
		public boolean hasTheme(Context context, String name)
		{
			// Compares against the theme_name resource with equals, so a null name gives false.
			return context.getString(R.string.theme_name).equals(name);
		}
	}

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	/**
	 * Sets the screen's layout.
	 */
	protected abstract void setContentView();

	/**
	 * @return the style applied to the theme on detail screens
	 */
	protected int getDetailOverridesResId()
	{
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if (isDetailActivity())
		{
			// The style must be applied before super.onCreate and before the layout inflates, or
			// the views are built with the theme left unchanged.
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		super.onCreate(savedInstanceState);
		setContentView();
		if (isToolbarEnabled())
		{
			// The layout set just above must contain a Toolbar with id toolbar; the Up arrow is
			// shown only when a parent class name exists.
			setSupportActionBar(findViewById(R.id.toolbar));
			getSupportActionBar().setDisplayHomeAsUpEnabled(getParentClassName() != null);
		}
	}

	/**
	 * @return the first parent class named that is not this screen's own; null when there is no Up
	 */
	private String getParentClassName()
	{
		// For example, with names {Index, Detail} the Detail screen gets Index; a screen whose
		// only listed name is its own class gets null.
		if (isParentReachable())
		{
			for (String name : getParentClassNamesArray())
			{
				if (!name.equals(getClass().getName()))
				{
					return name;
				}
			}
		}
		return null;
	}

	protected void setToolbarTitle(int titleResId)
	{
		ActionBar actionBar = getSupportActionBar();
		// The bar is null when isToolbarEnabled is false, and the title is then skipped.
		if (actionBar != null)
		{
			actionBar.setTitle(titleResId);
		}
	}

	/**
	 * Called when the screen's ads are to be loaded late; the screens load theirs here.
	 */
	public void onDelayedAdLoad()
	{
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		String parent = getParentClassName();
		if ((item.getItemId() == android.R.id.home) && (parent != null))
		{
			// CLEAR_TOP brings back an existing parent instance and drops the screens above it,
			// instead of stacking a new parent on top.
			startActivity(new Intent().setClassName(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
