/*
 * Shows events as markers on a MapView hosted in the fragment, and passes the fragment's lifecycle
 * calls on to that view. Either addEvents variant clears the map and adds a marker for each event
 * the manager allows on a map, red for the selected event and azure for the others. Each marker id
 * is mapped to its event, so a click on an info window can report that event to the listener.
 * After new events are added, the next layout pass opens the selected marker's info window and
 * fits the camera to a small box around it, once.
 */
package nl.galreno.seksoa.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.managers.EventManager;
import nl.galreno.seksoa.businesslogic.models.Event;
import nl.galreno.seksoa.ui.listeners.EventMapActionListener;

import org.apache.commons.lang3.StringUtils;

import roboguice.fragment.RoboFragment;

public class EventsMapFragment extends RoboFragment {

	@Inject
	private EventManager eventManager;
	private Event selectedEvent;
	private EventMapActionListener listener;

	private GoogleMap map;
	private MapView mapView;
	private boolean needUpdateCameraPosition = true;

	/**
	 * Keys are marker ids, so an info-window click can be traced back to its event; the map is
	 * rebuilt together with the markers.
	 */
	private Map<String, Event> eventMap = new HashMap<String, Event>();
	private Marker selectedMarker;

	/**
	 * Static and shared by every instance; it formats Dutch dates with an abbreviated weekday, the
	 * day, the full month name and the year.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("E. d MMMM yyyy", new Locale("nl"));

	private Bundle bundle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_events_map, container, false);

		//Initialize MapsInitializer
		MapsInitializer.initialize(getActivity());
		//Setup View
		mapView = (MapView) view.findViewById(R.id.events_map);
		// Uses the state saved in onCreate, which runs before onCreateView.
		mapView.onCreate(bundle);
		//It needs to wait until the view is created in order to get the bounds of the view
		ViewTreeObserver viewTreeObserver = mapView.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(mapViewLayoutListener);
		// A new view brings a new map.
		map = null;
		setUpMapIfNeeded(view);
		return view;
	}

	private OnGlobalLayoutListener mapViewLayoutListener = new OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Bounds-based camera updates need a map with a size, so the move waits for a layout
			// pass. Without a marker for the selected event the camera stays.
			if (map != null && selectedMarker != null && needUpdateCameraPosition) {
				updateCameraPosition();
				// Remove flag to make sure this is only run once
				needUpdateCameraPosition = false;
			}
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = savedInstanceState;

	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onDestroy() {
		mapView.onDestroy();
		ViewTreeObserver viewTreeObserver = mapView.getViewTreeObserver();
		// Detaches the same listener instance that onCreateView registered.
		viewTreeObserver.removeGlobalOnLayoutListener(mapViewLayoutListener);
		super.onDestroy();
	}

	public void setListener(EventMapActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Needs map to be non-null and selectedEvent to be non-null. It builds one Event from each
	 * row, walking the cursor from its first row for getCount rows.
	 */
	public void addEvents(Cursor cursor, Event selectedEvent) {
		this.selectedEvent = selectedEvent;

		// remove old data
		eventMap.clear();
		map.clear();
		selectedMarker = null;

		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			Event event = new Event(cursor);

			if (eventManager.canShowInMap(event)) {
				// Only one marker is red, the one whose id matches the selected event; addMarker
				// also records it as selectedMarker.
				Marker marker = addMarker(event, selectedEvent.getId() == event.getId());
				eventMap.put(marker.getId(), event);
			}

			cursor.moveToNext();
		}

		// update the camera position on the next layout pass
		needUpdateCameraPosition = true;
	}

	public void addEvents(Event selectedEvent) {
		this.selectedEvent = selectedEvent;

		// remove old data
		eventMap.clear();
		map.clear();
		selectedMarker = null;

		// Same rebuild as the cursor variant, but it reads the manager's cached event list.
		List<Event> events = eventManager.getEvents();

		for (Event event : events) {

			if (eventManager.canShowInMap(event)) {
				Marker marker = addMarker(event, selectedEvent.getId() == event.getId());
				eventMap.put(marker.getId(), event);
			}
		}

		// update the camera position on the next layout pass
		needUpdateCameraPosition = true;
	}

	private void updateCameraPosition() {
		// Opens the selected marker's info window before the camera moves.
		selectedMarker.showInfoWindow();

		LatLngBounds.Builder builder = LatLngBounds.builder();

		LatLng center = selectedEvent.getLatLng();
		// Adding and subtracting 0.05 degrees gives a box 0.1 degrees on each side, centred on the
		// event, and the camera fits it with 100 px of padding.
		builder.include(new LatLng(center.latitude - 0.05, center.longitude - 0.05));
		builder.include(new LatLng(center.latitude + 0.05, center.longitude + 0.05));

		map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
	}

	private void setUpMapIfNeeded(View view) {
		if (map == null) {
			// getMap can return null, in which case map stays null and nothing else is set up.
			map = ((MapView) view.findViewById(R.id.events_map)).getMap();
			if (map != null) {
				map.setMyLocationEnabled(true);
				map.getUiSettings().setCompassEnabled(false);

				map.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						// getEvent returns null for a marker that is not in eventMap, and that
						// null is passed on to the listener.
						if (listener != null) {
							listener.onEventSelected(getEvent(marker));
						}
					}
				});

				map.clear();
			}
		}
	}

	private Marker addMarker(Event event, boolean selected) {
		// The snippet is the formatted date, followed by ", " and the location name only when that
		// name is not empty.
		Marker marker = map.addMarker(new MarkerOptions().position(event.getLatLng()).title(event.getTitle()).snippet(dateFormat.format(event.getDate()) + (StringUtils.isNotEmpty(event.getLocationName()) ? ", " + event.getLocationName() : "")).icon(BitmapDescriptorFactory.defaultMarker(selected ? BitmapDescriptorFactory.HUE_RED : BitmapDescriptorFactory.HUE_AZURE)));

		if (selected) {
			selectedMarker = marker;
		}

		return marker;
	}

	private Event getEvent(Marker marker) {
		return eventMap.get(marker.getId());
	}

	/**
	 * Returning null from both methods makes the map fall back to its default info window.
	 */
	private class MyInfoWindowAdapter implements InfoWindowAdapter {

		public MyInfoWindowAdapter() {
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}
	}
}
