package com.mivorio.dev230101.app332427;

import android.app.Activity;

/**
 * Stand-in for the ad service's interstitial helper: it never has an ad, so showInterstitial runs
 * its pending action at once.
 */
public class NoAdInterstitialHelper extends InterstitialHelperBase
{
	@Override
	protected boolean isLoaded()
	{
		return false;
	}

	@Override
	protected int getState()
	{
		return LoadState.ON_FINISH;
	}

	@Override
	protected boolean canShow()
	{
		return false;
	}

	@Override
	protected boolean isShowing()
	{
		return false;
	}

	@Override
	protected void loadAd()
	{
		// no ad service: nothing to load
	}

	@Override
	protected boolean showAd(Activity activity)
	{
		return false;
	}
}
