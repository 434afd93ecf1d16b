package com.google.android.youtube.player;

import android.content.Context;

/**
 * Stand-in for the YouTube Android Player API's YouTubeApiServiceUtil (not served by any registry):
 * the YouTube service is always reported available.
 */
public final class YouTubeApiServiceUtil
{
	private YouTubeApiServiceUtil()
	{
	}

	public static YouTubeInitializationResult isYouTubeApiServiceAvailable( Context context )
	{
		return YouTubeInitializationResult.SUCCESS;
	}
}
