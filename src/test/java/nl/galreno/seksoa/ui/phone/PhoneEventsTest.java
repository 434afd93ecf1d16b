/*
 * Drives the phone agenda tab: the event list and its detail pager, the sign-up and calendar
 * intents, the map of events, the GPS range filter and refresh. Most tests use agenda to start a
 * Screen and switch to the events tab. The GPS test runs its own ContentService on a copy of the
 * data, so it can edit that data mid-test and stop the service in a finally block.
 */
package nl.galreno.seksoa.ui.phone;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import contentservice.ContentService;
import nl.galreno.seksoa.R;
import nl.galreno.seksoa.host.AppHost;
import nl.galreno.seksoa.host.Screen;
import nl.galreno.seksoa.ui.activities.phone.EventsActivity;
import nl.galreno.seksoa.ui.activities.tablet.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Agenda: list, detail with sign-up and calendar, map, GPS range filter, refresh. */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class PhoneEventsTest
{
	/**
	 * Switches tabs through the side menu. The class check fails early if the menu led anywhere
	 * else.
	 */
	private Screen agenda() throws Exception
	{
		Screen phone = Screen.start();
		phone.menu( R.id.c_menu_item_events );
		assertEquals( EventsActivity.class, phone.tab().getClass() );
		return phone;
	}

	@Test
	public void listOpensTheEventWhoseDetailSignsUpAndAddsItToTheCalendar() throws Exception
	{
		// Called before Screen.start, so it is in place before the agenda is built and the
		// calendar button is tapped.
		Screen.installCalendar();
		Screen phone = agenda();
		ListView list = phone.list();
		// Six events in list order, past ones included. Row 0 is the one whose detail is checked
		// as past below.
		assertEquals( asList( "Inloopspreekuur soa-test", "Voorlichtingsavond anticonceptie", "Webinar: praten over seks met je tiener",
				"Valentijnsactie gratis condooms", "Hiv-testdag Rotterdam", "Online vragenuur seksuele gezondheid" ), phone.rows( list, R.id.c_event_listitem_title ) );
		phone.png( "events" );

		phone.tapRow( list, 0 );
		ViewPager pager = phone.view( R.id.activity_events_viewpager );
		View past = phone.page( pager );
		assertTrue( Screen.html( past.findViewById( R.id.event_body ) ).contains( "Zonder afspraak een soa-test" ) );
		// A past event's detail hides its button container, so there is no sign-up, calendar or
		// map for it.
		assertFalse( past.findViewById( R.id.event_button_container ).isShown() );

		// One swipe moves to item 1, a coming event that shows its map, sign-up and calendar
		// buttons.
		phone.swipe( pager );
		View event = phone.page( pager );
		assertTrue( event.findViewById( R.id.event_button_map ).isShown() );
		phone.png( "event" );
		phone.tap( event.findViewById( R.id.event_button_signup ) );
		// Sign-up opens the event's sign-up URL in the app's own browser activity, passed as the
		// url extra.
		Intent browser = phone.started();
		assertEquals( BrowserActivity.class.getName(), browser.getComponent().getClassName() );
		assertEquals( "http://content-service.example/agenda/302/aanmelden/", browser.getStringExtra( "url" ) );

		phone.tap( event.findViewById( R.id.event_button_calendar ) );
		// The insert intent arrives inside the started intent's EXTRA_INTENT extra, so it is
		// unwrapped before its fields are checked.
		Intent insert = phone.started().getParcelableExtra( Intent.EXTRA_INTENT );
		assertEquals( Intent.ACTION_INSERT, insert.getAction() );
		assertEquals( "Voorlichtingsavond anticonceptie", insert.getStringExtra( CalendarContract.Events.TITLE ) );
		assertEquals( "Bibliotheek Utrecht", insert.getStringExtra( CalendarContract.Events.EVENT_LOCATION ) );
		assertTrue( insert.getBooleanExtra( CalendarContract.Events.ALL_DAY, false ) );
	}

	@Test
	public void mapShowsTheComingEventsWithAPlaceAndBackReturnsToTheEvent() throws Exception
	{
		Screen phone = agenda();
		// Row 1 is a coming event. Its map button shows the map in place of the pager.
		phone.tapRow( phone.list(), 1 );
		ViewPager pager = phone.view( R.id.activity_events_viewpager );
		phone.tap( phone.page( pager ).findViewById( R.id.event_button_map ) );
		ViewGroup map = phone.view( R.id.events_map );
		assertTrue( map.isShown() );
		// Markers are read from the map's children as TextViews, in order. Only three of the six
		// events appear.
		List<String> markers = new ArrayList<String>();
		for( int i = 0; i < map.getChildCount(); i++ )
		{
			markers.add( ( (TextView) map.getChildAt( i ) ).getText().toString() );
		}
		assertEquals( asList( "Voorlichtingsavond anticonceptie", "Valentijnsactie gratis condooms", "Hiv-testdag Rotterdam" ), markers );
		phone.png( "events-map" );
		// A tap on a marker's info window: the phone sets the map no listener for it (first commit), so the map stays.
		phone.tap( map.getChildAt( 1 ) );
		assertTrue( map.isShown() );

		// Back from the map must hide it and return to the pager on the same item it left, item 1.
		phone.tap( R.id.titlebar_button_back );
		assertFalse( map.isShown() );
		assertTrue( pager.isShown() );
		assertEquals( 1, pager.getCurrentItem() );
	}

	@Test
	public void gpsFilterFindsWhereThePhoneIsAndKeepsTheEventsWithinTheChosenRange() throws Exception
	{
		// The service runs on a copy of the data, so AppHost.edit below changes only this test's
		// copy. The finally block stops the service even when an assertion fails.
		File data = AppHost.copyOfData();
		ContentService site = ContentService.start( 0, data );
		try
		{
			gpsFilter( site, data );
		}
		finally
		{
			site.stop();
		}
	}

	private void gpsFilter( ContentService site, File data ) throws Exception
	{
		Screen phone = Screen.start( site );
		phone.menu( R.id.c_menu_item_events );
		ListView list = phone.list();
		// All six events are listed before any range is chosen.
		assertEquals( 6, list.getCount() );
		LocationManager locations = (LocationManager) phone.tab().getSystemService( Context.LOCATION_SERVICE );
		// The GPS provider is enabled on the shadow before the enable button is tapped; the status
		// text then shows the search in progress.
		shadowOf( locations ).setProviderEnabled( LocationManager.GPS_PROVIDER, true );

		phone.tap( R.id.button_enable );
		assertEquals( "BEZIG MET BEPALEN LOCATIE...", ( (TextView) phone.view( R.id.text_status ) ).getText().toString() );
		// Leaving the agenda while the fix is pending stops the search; coming back starts it again.
		assertEquals( 1, shadowOf( locations ).getLocationUpdateListeners().size() );
		phone.menu( R.id.c_menu_item_news );
		assertTrue( shadowOf( locations ).getLocationUpdateListeners().isEmpty() );
		phone.menu( R.id.c_menu_item_events );
		assertEquals( 1, shadowOf( locations ).getLocationUpdateListeners().size() );
		// A simulated fix in Amsterdam ends the search. The frames give the range buttons time to
		// appear.
		Location amsterdam = new Location( LocationManager.GPS_PROVIDER );
		amsterdam.setLatitude( 52.37 );
		amsterdam.setLongitude( 4.90 );
		shadowOf( locations ).simulateLocation( amsterdam );
		phone.frames( 400 );
		ViewGroup ranges = phone.view( R.id.button_container );
		assertTrue( ranges.isShown() );
		phone.tap( ranges, "< 50 KM" );
		// With the 50 km range only two events remain, in list order.
		assertEquals( asList( "Inloopspreekuur soa-test", "Voorlichtingsavond anticonceptie" ), phone.rows( list, R.id.c_event_listitem_title ) );
		phone.png( "events-gps" );

		// A refresh that finds the site changed keeps the range on the new list.
		AppHost.edit( data, "\"id\": 302, \"changed\": 1796288400", "\"id\": 302, \"changed\": 4102444800",
				"Voorlichtingsavond anticonceptie", "Voorlichtingsavond anticonceptie 2029" );
		// The edit above gives event 302 a larger changed value and a new title, so the refresh
		// has a change to find. The wait ends once the renamed title is listed, and the list still
		// holding two rows shows the range was kept.
		phone.view( R.id.titlebar_refresh_button ).performClick();
		phone.until( () -> phone.rows( list, R.id.c_event_listitem_title ).contains( "Voorlichtingsavond anticonceptie 2029" ) );
		assertEquals( asList( "Inloopspreekuur soa-test", "Voorlichtingsavond anticonceptie 2029" ), phone.rows( list, R.id.c_event_listitem_title ) );

		// ALLES clears the range, bringing the list back to all six.
		phone.tap( ranges, "ALLES" );
		assertEquals( 6, list.getCount() );

		// With the location turned off the selector shows itself disabled, and a swipe over it picks no range.
		shadowOf( locations ).setProviderEnabled( LocationManager.GPS_PROVIDER, false );
		// Leaving the tab and coming back makes the agenda see that the provider is now off.
		phone.menu( R.id.c_menu_item_news );
		phone.menu( R.id.c_menu_item_events );
		assertTrue( phone.view( R.id.button_enable ).isShown() );
		// A 300-pixel drag over the disabled filter must leave all six events listed.
		phone.drag( phone.view( R.id.events_gps_filter ), 300 );
		assertEquals( 6, list.getCount() );
	}

	@Test
	public void refreshWithoutChangesOnTheSiteKeepsTheList() throws Exception
	{
		Screen phone = agenda();
		ListView list = phone.list();
		// The cursor is kept to compare by identity later. asked counts the requests so far, so
		// only the refresh's own requests are joined below.
		Object events = ( (CursorAdapter) list.getAdapter() ).getCursor();
		int asked = AppHost.service().requests().size();

		phone.view( R.id.titlebar_refresh_button ).performClick();
		assertTrue( phone.view( R.id.titlebar_refresh_progress ).isShown() );
		phone.until( () -> phone.view( R.id.titlebar_refresh_button ).isShown() );
		assertFalse( phone.view( R.id.titlebar_refresh_progress ).isShown() );
		List<String> requests = AppHost.service().requests();
		String refresh = String.join( " ", requests.subList( asked, requests.size() ) );
		// The refresh must ask for event changes and not fetch the full event items. The joined
		// requests serve as the failure message.
		assertTrue( refresh, refresh.contains( "&type=event" ) && !refresh.contains( "GetEventItems" ) );
		// The frames give any late reload time to happen before the same-cursor check.
		phone.frames( 500 );
		assertSame( events, ( (CursorAdapter) list.getAdapter() ).getCursor() );
	}
}
