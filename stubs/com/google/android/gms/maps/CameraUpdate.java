package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps Android API v2's CameraUpdate (not served by any registry): an opaque value.
 */
public final class CameraUpdate
{
	CameraUpdate()
	{
	}
}
