/*
 * Reads the integer resource app_id from the given context's resources and returns it unchanged.
 */
package com.mivorio.dev230101.app332427;

import android.content.Context;

/**
 * Gives the app's id.
 */
public final class AppIdResolver
{
	public static int resolve(Context context)
	{
		return context.getResources().getInteger(R.integer.app_id);
	}
}
