package com.mivorio.dev230101.app332427;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: no ad is ever loaded. Banners leave their
 * layout without an ad, and the one interstitial helper never has an ad.
 */
public final class AdLoader
{
	private static final InterstitialHelperBase interstitialHelper = new NoAdInterstitialHelper();

	public static InterstitialHelperBase getInterstitialHelper()
	{
		return interstitialHelper;
	}

	public static void loadBanner(Activity activity, LinearLayout adLayout, AdConfig.Placement placement)
	{
		// no ad service: the layout stays without an ad
	}

	public static void onInterstitialFinished()
	{
		// no ad service: nothing waits for the interstitial
	}
}
