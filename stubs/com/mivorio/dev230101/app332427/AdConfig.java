package com.mivorio.dev230101.app332427;

/**
 * Stand-in for the ad service's configuration: the places where an ad may show.
 */
public final class AdConfig
{
	public enum Placement
	{
		CONTENT
	}
}
