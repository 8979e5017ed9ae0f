/*
 * Drives InterstitialHelperBase through a subclass with a fixed LoadState and fixed ad readiness.
 * The tests check when the action passed to showInterstitial runs relative to showing, completion
 * and failure. They also check that a newer action replaces one still pending, and that the base
 * class's static audio receiver handles broadcasts delivered on the main looper.
 */
package com.mivorio.dev230101.app332427;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest
{
	/**
	 * A helper whose ad is ready or not, in a given LoadState.
	 */
	static class Helper extends InterstitialHelperBase
	{
		/**
		 * The LoadState constant reported by getState, which picks the event that runs the pending
		 * action.
		 */
		final int state;
		/**
		 * Feeds isLoaded, canShow and showAd alike, so the helper either fully has an ad or fully
		 * lacks one.
		 */
		final boolean ready;
		int runs;

		Helper(int state, boolean ready)
		{
			this.state = state;
			this.ready = ready;
		}

		boolean show()
		{
			return showInterstitial(() -> runs++);
		}

		@Override
		protected boolean isLoaded()
		{
			return ready;
		}

		@Override
		protected int getState()
		{
			return state;
		}

		@Override
		protected boolean canShow()
		{
			return ready;
		}

		@Override
		protected boolean isShowing()
		{
			return false;
		}

		@Override
		protected void loadAd()
		{
		}

		@Override
		protected boolean showAd(Activity activity)
		{
			return ready;
		}
	}

	@Test
	public void pendingActionRunsOnceWhereLoadStateSays()
	{
		Helper immediate = new Helper(LoadState.IMMEDIATE, true);
		assertTrue(immediate.show());
		immediate.handleCompleted();
		assertEquals(1, immediate.runs);

		Helper onShow = new Helper(LoadState.ON_SHOW, true);
		onShow.show();
		assertEquals(1, onShow.runs);

		// With no ad the action runs at once, even though ON_FAILURE would otherwise wait for a
		// failure, and showInterstitial reports false.
		Helper noAd = new Helper(LoadState.ON_FAILURE, false);
		assertFalse(noAd.show());
		assertEquals(1, noAd.runs);

		Helper onFinish = new Helper(LoadState.ON_FINISH, true);
		onFinish.show();
		assertEquals(0, onFinish.runs);
		// Completion runs the action, and the failure right after finds nothing pending, so the
		// count stays at 1 rather than 2.
		onFinish.handleCompleted();
		onFinish.handleFailed();
		assertEquals(1, onFinish.runs);
		// Each show arms a fresh pending action, so a second failure runs it again.
		onFinish.show();
		onFinish.handleFailed();
		assertEquals(2, onFinish.runs);

		Helper onFailure = new Helper(LoadState.ON_FAILURE, true);
		onFailure.show();
		// Under ON_FAILURE a completion leaves the action pending, and only handleFailed runs it.
		onFailure.handleCompleted();
		assertEquals(0, onFailure.runs);
		onFailure.handleFailed();
		assertEquals(1, onFailure.runs);
	}

	@Test
	public void laterActionReplacesPendingOne()
	{
		Helper helper = new Helper(LoadState.ON_FINISH, true);
		int[] first = new int[1];
		helper.showInterstitial(() -> first[0]++);
		helper.show();
		// Only the second action, from show, runs on completion, because the first was dropped
		// when it was replaced.
		helper.handleCompleted();
		assertEquals(0, first[0]);
		assertEquals(1, helper.runs);
	}

	@Test
	public void audioReceiverTakesOnlyFirstPausedBroadcastWhileAwaited()
	{
		// The receiver's action and extra keys are hidden in the code and stand as the same empty
		// string, so a broadcast carries the state there and no item: the item stored is null.
		Intent paused = new Intent("").putExtra("", AudioPlayback.PlaybackState.Paused.name());
		// These fields are static and shared across tests, so this case sets them itself instead
		// of relying on earlier state.
		InterstitialHelperBase.awaitingAudioItem = true;
		InterstitialHelperBase.lastAudioItem = new AudioItem();
		InterstitialHelperBase.localBroadcastManager.sendBroadcast(paused);
		// LocalBroadcastManager delivers through the main looper, so the looper must be drained
		// before the fields are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(InterstitialHelperBase.awaitingAudioItem);
		assertNull(InterstitialHelperBase.lastAudioItem);

		// awaitingAudioItem is now false, so this second Paused broadcast must be ignored and the
		// stored item kept.
		AudioItem kept = new AudioItem();
		InterstitialHelperBase.lastAudioItem = kept;
		InterstitialHelperBase.localBroadcastManager.sendBroadcast(paused);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(kept, InterstitialHelperBase.lastAudioItem);
	}
}
