/*
 * Drives the tablet-size Agenda tab and checks the event list, the selected-event panel, the map
 * view and the GPS range filter. Every test begins with openAgenda, which starts the host, taps
 * the events tab and waits for a visible row. shown, titles and item read only rows visible on
 * screen, so their results follow scroll position and filtering. The GPS test sets a last known
 * location on the shadow LocationManager before the tab is opened.
 */
package nl.galreno.seksoa.ui.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.host.Screen;
import nl.galreno.seksoa.ui.activities.tablet.BrowserActivity;
import nl.galreno.seksoa.ui.controls.EventListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The Agenda tab at tablet size: the event list with its panel, the map, and the GPS range filter. */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
@Config( qualifiers = "xlarge" )
public class TabletEventsTest
{
	private Screen tablet;

	private void openAgenda() throws Exception
	{
		tablet = Screen.start();
		tablet.tap( tablet.host.findViewById( R.id.c_tabbar_item_events ) );
		// Waiting for a visible row keeps the first lookups from reading an empty list.
		tablet.until( () -> !shown().isEmpty() );
	}

	/** The event rows the screen shows, left to right. */
	private List<EventListItem> shown()
	{
		List<EventListItem> items = new ArrayList<EventListItem>();
		ViewGroup container = tablet.view( R.id.events_list_container );
		// The container's first child holds the row slots one level down. Until that child is a
		// ViewGroup, the list is empty rather than an error.
		if( container.getChildAt( 0 ) instanceof ViewGroup )
		{
			ViewGroup slots = (ViewGroup) ( (ViewGroup) container.getChildAt( 0 ) ).getChildAt( 0 );
			for( int i = 0; i < slots.getChildCount(); i++ )
			{
				Rect rect = new Rect();
				// getGlobalVisibleRect is false for slots fully off screen, so those and hidden
				// slots are skipped, and the rest keep slot order.
				if( slots.getChildAt( i ).isShown() && slots.getChildAt( i ).getGlobalVisibleRect( rect ) )
				{
					items.add( (EventListItem) slots.getChildAt( i ) );
				}
			}
		}
		return items;
	}

	private List<String> titles()
	{
		List<String> titles = new ArrayList<String>();
		for( EventListItem item : shown() )
		{
			// Titles come from each row's bound event, not from its rendered text.
			titles.add( item.getEvent().getTitle() );
		}
		return titles;
	}

	private EventListItem item( String title )
	{
		for( EventListItem item : shown() )
		{
			if( item.getEvent().getTitle().equals( title ) )
			{
				return item;
			}
		}
		// The failure message lists the visible titles, so a scroll or filter change shows in it.
		throw new AssertionError( title + " not shown in " + titles() );
	}

	@Test
	public void selectedEventPanelSignsUpAndAddsToTheCalendar() throws Exception
	{
		openAgenda();
		tablet.png( "agenda" );
		// The first visible event is the one the panel and the later steps use.
		assertEquals( "Voorlichtingsavond anticonceptie", titles().get( 0 ) );
		tablet.tap( item( "Voorlichtingsavond anticonceptie" ) );
		// Tapping a row fills the separate selected-item panel, which has its own name and action
		// buttons.
		View panel = tablet.view( R.id.events_selected_item );
		assertTrue( panel.isShown() );
		assertEquals( "Voorlichtingsavond anticonceptie", ( (TextView) panel.findViewById( R.id.c_eventlistitem_name ) ).getText().toString() );
		tablet.png( "agenda-selected" );

		tablet.tap( panel.findViewById( R.id.c_eventlistitem_button_signup ) );
		Intent browser = tablet.started();
		assertEquals( BrowserActivity.class.getName(), browser.getComponent().getClassName() );
		// Sign-up opens the in-app browser on the event's sign-up page.
		assertEquals( "http://content-service.example/agenda/302/aanmelden/", browser.getStringExtra( "url" ) );

		// A calendar app on the tablet takes the insert.
		Screen.installCalendar();
		tablet.tap( panel.findViewById( R.id.c_eventlistitem_button_calendar ) );
		// The calendar button starts a chooser, so the insert is read from its EXTRA_INTENT. It
		// carries the title, location and all-day flag.
		Intent chooser = tablet.started();
		Intent insert = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
		assertEquals( Intent.ACTION_INSERT, insert.getAction() );
		assertEquals( "Voorlichtingsavond anticonceptie", insert.getStringExtra( CalendarContract.Events.TITLE ) );
		assertEquals( "Bibliotheek Utrecht", insert.getStringExtra( CalendarContract.Events.EVENT_LOCATION ) );
		assertTrue( insert.getBooleanExtra( CalendarContract.Events.ALL_DAY, false ) );
	}

	@Test
	public void mapMarkerTapSelectsItsEvent() throws Exception
	{
		openAgenda();
		tablet.tap( item( "Voorlichtingsavond anticonceptie" ) );
		// The panel's map button flips the view animator to child 1, the map.
		tablet.tap( tablet.view( R.id.events_selected_item ).findViewById( R.id.c_eventlistitem_button_map ) );
		ViewAnimator animator = tablet.view( R.id.events_viewanimator );
		assertEquals( 1, animator.getDisplayedChild() );
		ViewGroup map = tablet.view( R.id.events_map );
		List<String> markers = new ArrayList<String>();
		for( int i = 0; i < map.getChildCount(); i++ )
		{
			// Each marker is a TextView labelled with its event title, and three events are placed
			// in this order.
			markers.add( ( (TextView) map.getChildAt( i ) ).getText().toString() );
		}
		assertEquals( "[Voorlichtingsavond anticonceptie, Valentijnsactie gratis condooms, Hiv-testdag Rotterdam]", markers.toString() );
		tablet.png( "agenda-map" );

		// Marker 2 is the third event. Tapping it returns the animator to the list at child 0,
		// with that event first.
		tablet.tap( map.getChildAt( 2 ) );
		assertEquals( 0, animator.getDisplayedChild() );
		// The list is shown anew after the switch, so rows are awaited again.
		tablet.until( () -> !shown().isEmpty() );
		assertEquals( "Hiv-testdag Rotterdam", titles().get( 0 ) );
		tablet.png( "agenda-map-selected" );
	}

	@Test
	public void gpsRangeInTheTitleBarFiltersTheEvents() throws Exception
	{
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService( Context.LOCATION_SERVICE );
		Location amsterdam = new Location( LocationManager.GPS_PROVIDER );
		amsterdam.setLatitude( 52.37 );
		amsterdam.setLongitude( 4.90 );
		// GPS is enabled and given a fix in Amsterdam before the tab opens.
		shadowOf( locations ).setProviderEnabled( LocationManager.GPS_PROVIDER, true );
		shadowOf( locations ).setLastKnownLocation( LocationManager.GPS_PROVIDER, amsterdam );
		openAgenda();
		ViewGroup selector = tablet.host.findViewById( R.id.titlebar_gpsrangeselector );
		assertTrue( selector.isShown() );
		// The range buttons show only after the enable button is tapped.
		tablet.tap( selector.findViewById( R.id.button_enable ) );
		ViewGroup buttons = selector.findViewById( R.id.button_container );
		assertTrue( buttons.isShown() );
		tablet.png( "agenda-gps" );

		// Buttons 3, 4 and 5 are successive ranges. Each wider range keeps the earlier events and
		// adds more; for example, index 4 adds the Rotterdam test day.
		tablet.tap( buttons.getChildAt( 3 ) );
		tablet.png( "agenda-gps-50" );
		assertEquals( "[Voorlichtingsavond anticonceptie]", titles().toString() );
		tablet.tap( buttons.getChildAt( 4 ) );
		assertEquals( "[Voorlichtingsavond anticonceptie, Hiv-testdag Rotterdam]", titles().toString() );
		tablet.tap( buttons.getChildAt( 5 ) );
		// The widest range shows more events than are asserted, so only the first two titles are
		// compared.
		assertEquals( "[Voorlichtingsavond anticonceptie, Webinar: praten over seks met je tiener]", titles().subList( 0, 2 ).toString() );
	}
}
