package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for Google Maps Android API v2's MapView (not served by any registry). No map is drawn: the
 * view lists the map's markers, one clickable line each (see GoogleMap).
 */
public class MapView extends LinearLayout
{
	private final GoogleMap map;

	public MapView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		setOrientation( VERTICAL );
		map = new GoogleMap( this );
	}

	public GoogleMap getMap()
	{
		return map;
	}

	public void onCreate( Bundle savedInstanceState )
	{
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onDestroy()
	{
	}
}
