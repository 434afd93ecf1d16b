package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for Google Maps Android API v2's GoogleMap (not served by any registry). Each marker added
 * becomes a line in the MapView with its title, coloured by its marker hue; a tap on the line counts as a
 * tap on the marker's info window. The camera is not drawn, so camera moves change nothing.
 */
public final class GoogleMap
{
	public interface InfoWindowAdapter
	{
		View getInfoWindow( Marker marker );

		View getInfoContents( Marker marker );
	}

	public interface OnInfoWindowClickListener
	{
		void onInfoWindowClick( Marker marker );
	}

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private OnInfoWindowClickListener infoWindowClickListener;
	private int markerCount;

	GoogleMap( MapView mapView )
	{
		this.mapView = mapView;
	}

	public void setMyLocationEnabled( boolean enabled )
	{
	}

	public UiSettings getUiSettings()
	{
		return uiSettings;
	}

	public void setOnInfoWindowClickListener( OnInfoWindowClickListener listener )
	{
		infoWindowClickListener = listener;
	}

	public void clear()
	{
		mapView.removeAllViews();
	}

	public Marker addMarker( MarkerOptions options )
	{
		final Marker marker = new Marker( "m" + markerCount++ );
		TextView line = new TextView( mapView.getContext() );
		line.setText( options.getTitle() );
		line.setTextColor( Color.HSVToColor( new float[] { options.getIcon().getHue(), 1f, 0.7f } ) );
		line.setPadding( 16, 16, 16, 16 );
		line.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( infoWindowClickListener != null )
				{
					infoWindowClickListener.onInfoWindowClick( marker );
				}
			}
		} );
		mapView.addView( line );
		return marker;
	}

	public void moveCamera( CameraUpdate update )
	{
	}
}
