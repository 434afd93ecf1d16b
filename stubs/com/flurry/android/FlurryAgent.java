package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK (not served by any registry): the three calls the app makes.
 * Analytics are an outside service, so sessions are only noted in the log.
 */
public final class FlurryAgent
{
	private FlurryAgent()
	{
	}

	public static void init( Context context, String apiKey )
	{
		android.util.Log.d( "FlurryAgent", "init" );
	}

	public static void onStartSession( Context context, String apiKey )
	{
		android.util.Log.d( "FlurryAgent", "session start: " + context.getClass().getSimpleName() );
	}

	public static void onEndSession( Context context )
	{
		android.util.Log.d( "FlurryAgent", "session end: " + context.getClass().getSimpleName() );
	}
}
