package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps Android API v2's BitmapDescriptorFactory (not served by any registry), with
 * the library's hue values.
 */
public final class BitmapDescriptorFactory
{
	public static final float HUE_RED = 0.0f;
	public static final float HUE_AZURE = 210.0f;

	private BitmapDescriptorFactory()
	{
	}

	public static BitmapDescriptor defaultMarker( float hue )
	{
		return new BitmapDescriptor( hue );
	}
}
