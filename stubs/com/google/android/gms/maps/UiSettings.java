package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps Android API v2's UiSettings (not served by any registry): the stand-in map has
 * no compass, so the setting is only accepted.
 */
public final class UiSettings
{
	UiSettings()
	{
	}

	public void setCompassEnabled( boolean enabled )
	{
	}
}
