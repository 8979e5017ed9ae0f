/*
 * Holds the playback state enum, whose only value is Paused.
 */
package com.mivorio.dev230101.app332427;

/**
 * The playback states that the audio service broadcasts.
 */
public final class AudioPlayback
{
	public enum PlaybackState
	{
		Paused
	}
}
