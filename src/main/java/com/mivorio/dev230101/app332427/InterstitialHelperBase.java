/*
 * Base for interstitial ad helpers that hold back a caller's action until the ad flow reaches a
 * point chosen by getState(). showInterstitial stores the Runnable and may run it at once;
 * otherwise subclasses call handleCompleted or handleFailed later to run it. A static receiver,
 * shared by all helpers, records an audio item from a paused-playback broadcast while
 * awaitingAudioItem is set.
 */
package com.mivorio.dev230101.app332427;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class InterstitialHelperBase
{
    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ((intent != null) && ("".equals(intent.getAction())))
            {
                // valueOf needs the extra to name a PlaybackState constant exactly.
                switch (AudioPlayback.PlaybackState.valueOf(intent.getStringExtra("")))
                {
                    case Paused:
                        if (InterstitialHelperBase.awaitingAudioItem)
                        {
                            InterstitialHelperBase.lastAudioItem = intent.getParcelableExtra("");
                            InterstitialHelperBase.awaitingAudioItem = false;
                        }
                        return;
                    default:
                        break;
                }
            }
        }
    }

    static Context appContext = null;
    static LocalBroadcastManager localBroadcastManager;
    static AudioServiceReceiver audioReceiver;
    static AudioItem lastAudioItem;
    static boolean awaitingAudioItem = false;
    boolean enabled = true;
    private Runnable pendingAction;

    /**
     * Clearing after running means the action runs at most once, so later completion or failure
     * calls find nothing to run.
     */
    private void runPendingAction()
    {
        if (pendingAction != null)
        {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected abstract boolean isLoaded();

    public String getPlacementId()
    {
        return "developer_forgot_about_this_one";
    }

    protected abstract int getState();

    protected final void handleCompleted()
    {
        if (getState() == LoadState.ON_FINISH)
        {
            runPendingAction();
        }
        AdLoader.onInterstitialFinished();
    }

    protected final void handleFailed()
    {
        // A failure also runs the action in the ON_FINISH state, so the caller proceeds whether or
        // not the ad loaded.
        if ((getState() == LoadState.ON_FAILURE) || (getState() == LoadState.ON_FINISH))
        {
            runPendingAction();
        }
        AdLoader.onInterstitialFinished();
    }

    protected abstract boolean canShow();

    protected abstract boolean isShowing();

    protected abstract void loadAd();

    protected abstract boolean showAd(Activity activity);

    public final boolean showInterstitial(Runnable pendingAction)
    {
        this.pendingAction = pendingAction;
        if (getState() == LoadState.IMMEDIATE)
        {
            runPendingAction();
            AdLoader.onInterstitialFinished();
        }
        // If no ad can show, or the state is ON_SHOW, the action runs now; the result tells the
        // caller whether an ad was ready.
        boolean ready = canShow();
        if ((!ready) || (getState() == LoadState.ON_SHOW))
        {
            runPendingAction();
            AdLoader.onInterstitialFinished();
        }
        return ready;
    }
}
