package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps Android API v2's Marker (not served by any registry). The stand-in map shows
 * every marker's title all the time, so there is no separate info window to open.
 */
public final class Marker
{
	private final String id;

	public Marker( String id )
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public void showInfoWindow()
	{
	}
}
