/*
 * Plain int constants rather than an enum; the four values 0 to 3 are distinct, so a helper can
 * compare them directly.
 */
package com.mivorio.dev230101.app332427;

/**
 * When an interstitial helper runs its pending action: at once, when the ad shows, when it is
 * finished (or fails), or only when it fails. See InterstitialHelperBase.
 */
public final class LoadState
{
	public static final int IMMEDIATE = 0;
	public static final int ON_SHOW = 1;
	public static final int ON_FINISH = 2;
	public static final int ON_FAILURE = 3;
}
