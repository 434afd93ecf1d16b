package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Google Maps Android API v2's MapsInitializer (not served by any registry): nothing needs
 * initializing, as the stand-in map draws no map.
 */
public final class MapsInitializer
{
	private MapsInitializer()
	{
	}

	public static void initialize( Context context )
	{
	}
}
