/*
 * Wraps startActivity in a Runnable and hands it to the interstitial helper's showInterstitial, so
 * the screen starts only when that helper runs the action, not necessarily right away.
 */
package com.mivorio.dev230101.app332427;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens through the app's interstitial helper, which runs the start when its LoadState
 * says.
 */
public final class IntentLauncher
{
	public static void launch(final Activity activity, final Intent intent)
	{
		AdLoader.getInterstitialHelper().showInterstitial(new Runnable()
		{
			@Override
			public void run()
			{
				activity.startActivity(intent);
			}
		});
	}
}
