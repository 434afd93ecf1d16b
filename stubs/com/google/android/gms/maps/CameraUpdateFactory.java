package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps Android API v2's CameraUpdateFactory (not served by any registry).
 */
public final class CameraUpdateFactory
{
	private CameraUpdateFactory()
	{
	}

	public static CameraUpdate newLatLngBounds( LatLngBounds bounds, int padding )
	{
		return new CameraUpdate();
	}
}
