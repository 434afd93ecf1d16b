package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps Android API v2's MarkerOptions (not served by any registry). The stand-in map
 * shows a marker's title in its icon's hue; position and snippet are accepted but not shown.
 */
public final class MarkerOptions
{
	private String title;
	private BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker( BitmapDescriptorFactory.HUE_RED );

	public MarkerOptions()
	{
	}

	public MarkerOptions position( LatLng position )
	{
		return this;
	}

	public MarkerOptions title( String title )
	{
		this.title = title;
		return this;
	}

	public MarkerOptions snippet( String snippet )
	{
		return this;
	}

	public MarkerOptions icon( BitmapDescriptor icon )
	{
		this.icon = icon;
		return this;
	}

	public String getTitle()
	{
		return title;
	}

	public BitmapDescriptor getIcon()
	{
		return icon;
	}
}
