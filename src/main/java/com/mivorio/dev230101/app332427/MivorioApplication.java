/*
 * In onCreate it sets the static singleton and fills the statics that InterstitialHelperBase
 * shares, so code that reads them before the application is created gets null. The receiver is
 * registered with the local broadcast manager, so only broadcasts sent through that manager within
 * this process reach it.
 */
package com.mivorio.dev230101.app332427;

import android.app.Application;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The app's Application; it also registers the interstitial helpers' audio receiver.
 */
public class MivorioApplication extends Application
{
	private static MivorioApplication instance;

	/**
	 * @return the running application, once it is created
	 */
	public static MivorioApplication getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		InterstitialHelperBase.appContext = this;
		InterstitialHelperBase.localBroadcastManager = LocalBroadcastManager.getInstance(this);
		InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
		// The same action that AudioServiceReceiver checks.
		InterstitialHelperBase.localBroadcastManager.registerReceiver(InterstitialHelperBase.audioReceiver, new IntentFilter(""));
	}
}
