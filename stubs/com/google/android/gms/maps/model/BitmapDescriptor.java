package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps Android API v2's BitmapDescriptor (not served by any registry): a default
 * marker of one hue.
 */
public final class BitmapDescriptor
{
	private final float hue;

	BitmapDescriptor( float hue )
	{
		this.hue = hue;
	}

	public float getHue()
	{
		return hue;
	}
}
