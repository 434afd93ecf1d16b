/*
 * Caches every event in ascending date order, together with the start of the day on which bootup
 * ran. The index helpers use that order: one finds the first event that is not in the past, and
 * another detects where the month changes between neighbouring events. bootup also counts the
 * event updates since the last refresh for the badge, and it must run before any other method.
 */
package nl.galreno.seksoa.businesslogic.managers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nl.galreno.seksoa.Preferences;
import nl.galreno.seksoa.businesslogic.database.DatabaseHelper;
import nl.galreno.seksoa.businesslogic.models.Event;
import nl.galreno.seksoa.businesslogic.models.MediaItem;

import org.apache.commons.lang3.time.DateUtils;

@Singleton
public class EventManager {

	@Inject
	private Preferences preferences;
	
	@Inject
	private DatabaseHelper databaseHelper;
	
	/**
	 * Midnight at the start of the day bootup ran. It is set only in bootup.
	 */
	private Date today;
	
	private List<Event> events;
	private int eventsBadgeCount;
	
	public void bootup() {
		
		// Truncating to DAY_OF_MONTH sets the hour down to the millisecond to zero. An event at
		// 09:00 today, checked at 15:00, is then not before today and still counts as upcoming.
		today = DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH);
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		events = new ArrayList<Event>();
		// Loads every event in ascending date order. The index lookups below rely on this order.
		Cursor cursor = db.query(DatabaseHelper.TABLE_EVENTS,
								null, 
								null,
								null,
								null,
								null,
								"date",
								null);
		try {
			while (cursor.moveToNext()) {
				events.add(new Event(cursor));	
			}
		}
		finally {
			cursor.close();
		}
		
		String selection = "timestamp >= " + preferences.getLastEventsRefreshTimestamp();
		eventsBadgeCount = (int) DatabaseHelper.queryNumEntries(db, DatabaseHelper.TABLE_EVENT_UPDATES, selection);
	}
	
	public List<Event> getEvents() {
		return events;
	}
	
	public Date getToday() {
		return today;
	}
	
	/**
	 * Linear scan for the first event whose date is not before today. For dates Jan 1, Jan 5 and
	 * Jan 9 with today being Jan 5, it returns 1. It returns events.size() when every event is
	 * past, and 0 for an empty list.
	 */
	public int getEventIndexToday() {
		int i = 0;
		while (i < events.size()) {
			Event event = events.get(i);
			Date date = event.getDate();
			if (!date.before(today)) {
				break;
			}
			i++;
		}
		return i;
	}
	
	/**
	 * Same scan over a list the caller passes in, which must be sorted by ascending date.
	 */
	public int getEventIndexToday(ArrayList<Event> events) {		
		int i = 0;
		for (Event event : events) {
			Date date = event.getDate();
			if (!date.before(today)) {
				break;
			}
			i++;
		}
		return i;
	}

	/**
	 * Index 0 always starts a month. Otherwise the month of the event at index is compared with
	 * the event before it in the cached list. The index must be between 0 and size-1.
	 */
	public boolean isFirstEventOfMonth(int index) {
		
		boolean result = index == 0;
		if (!result) {
			Calendar c1 = Calendar.getInstance();
			c1.setTime(events.get(index).getDate());
			
			Calendar c2 = Calendar.getInstance();
			c2.setTime(events.get(index - 1).getDate());

			result = (c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH));
		}
		
		return result;
	}
	
	/**
	 * An event is shown on the map only if it has coordinates and it is today or later.
	 */
	public boolean canShowInMap(Event event) {
		return event.hasCoordinates() && !event.getDate().before(today);
	}
	
	public int getEventsBadgeCount() {
		return eventsBadgeCount;
	}
	
	/**
	 * Replaces the cached events with 320 generated ones, one per day starting 300 days ago, so
	 * the last 20 or so fall today or later. Each has coordinates within ±1 degree of 51.559,
	 * 5.088 and media item id 105.
	 */
	private void loadDummyEvents() {
		
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.add(Calendar.DAY_OF_MONTH, -300);
		
		List<Event> events = new ArrayList<Event>();
		
		for (int i = 0; i < 320; i++) {
			Event event = new Event();
			event.setId(i);
			event.setTitle("Event " + i + " - Lorem ipsum doler sic amit.");
			event.setDate(c.getTime());
			event.setLocationName("Beurs van Berlage");
			event.setLocationLat(Double.valueOf(51.559d + (Math.random() * 2.0d - 1.0d)).toString());
			event.setLocationLng(Double.valueOf(5.088d + (Math.random() * 2.0d - 1.0d)).toString());
			event.setTime("19:00 - 20:00");
			event.setUrl("http://events.example/agenda/app-presentatie/");
			event.setSignupUrl("http://www.studio.example/contact-mobiele-applicaties/");
			event.setContent("Graag nodigen wij u uit deel te nemen aan het 16e Nationaal Congres Soa*Hiv*Seks, dat we op vrijdag 30 november aanstaande organiseren in de Beurs van Berlage te Amsterdam. Elk jaar rond Wereld Aids Dag komen op het congres honderden professionals samen om in en vanuit Nederland tot een optimale respons te komen." +
		"Aan dagvoorzitter Pieter Voorbeeld, cultureel ondernemer, tv- en radiopresentator en columnist, de eer om alles in goede banen te leiden en er samen met u een inspirerende dag van te maken." +
		"\n\nBent u er ook bij op vrijdag 30 november? Schrijf u dan in v\ufffd\ufffdr 19 november.\nU kunt zich hier inschrijven.");
			events.add(event);
			
			MediaItem mediaItem = new MediaItem();
			mediaItem.setId(105);
			event.setMediaItem(mediaItem);
			
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		this.events = events;
	}

}
