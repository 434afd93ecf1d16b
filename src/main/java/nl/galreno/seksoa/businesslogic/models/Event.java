/*
 * Holds one event, read from a cursor row or built empty and filled through setters. The media XML
 * is parsed into MediaItem objects only on the first getMediaItems call, and setMediaItem replaces
 * it with a single item. Coordinates stay text and are parsed again on every hasCoordinates or
 * getLatLng call; text that is not a number counts as no location.
 */
package nl.galreno.seksoa.businesslogic.models;

import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

import nl.galreno.seksoa.businesslogic.database.CursorUtil;

/**
 * Place in which all info of an event is represented.
 */
public class Event {
	private int id;
	private String title;
	private String content;
	private Date date;
	private String time;
	private String url;
	private String signupUrl;
	private String locationName;
	private String locationLat;
	private String locationLng;

	/**
	 * Raw XML of the "media" column; read only while mediaItems is still null.
	 */
	private String mediaXml;
	/**
	 * Null until the first getMediaItems or setMediaItem call. createFromXml never returns null,
	 * so after the first call the XML is not parsed again, even when it held no items.
	 */
	private MediaItem[] mediaItems;

	/**
	 * Leaves every field null and id 0. Since mediaXml stays null, getMediaItems gives an empty
	 * array unless setMediaItem was called.
	 */
	public Event() {

	}

	/**
	 * Reads the cursor's current row by column name, so the cursor must already be positioned on a
	 * row.
	 */
	public Event(final Cursor cursor) {
		this.id = CursorUtil.getCursorInteger(cursor, "_id");
		this.title = CursorUtil.getCursorString(cursor, "title");
		this.content = CursorUtil.getCursorString(cursor, "content");
		this.date = CursorUtil.getCursorDate(cursor, "date");
		this.time = CursorUtil.getCursorString(cursor, "time");
		this.url = CursorUtil.getCursorString(cursor, "url");
		this.signupUrl = CursorUtil.getCursorString(cursor, "signup_url");
		this.locationName = CursorUtil.getCursorString(cursor, "location_name");
		// The import stores the JSON 'lon' value as location_long.
		this.locationLat = CursorUtil.getCursorString(cursor, "location_lat");
		this.locationLng = CursorUtil.getCursorString(cursor, "location_long");

		this.mediaXml = CursorUtil.getCursorString(cursor, "media");
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSignupUrl() {
		return signupUrl;
	}

	public void setSignupUrl(String signupUrl) {
		this.signupUrl = signupUrl;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public void setLocationLat(String locationLat) {
		this.locationLat = locationLat;
	}

	public void setLocationLng(String locationLng) {
		this.locationLng = locationLng;
	}

	/**
	 * Parses lazily and keeps the result, so later calls return the same array.
	 */
	public MediaItem[] getMediaItems() {
		if (mediaItems == null) {
			this.mediaItems = MediaItem.createFromXml(this.mediaXml);
		}
		return this.mediaItems;
	}

	/**
	 * After this call the media XML is no longer read, since mediaItems is no longer null.
	 */
	public void setMediaItem(MediaItem mediaItem) {
		this.mediaItems = new MediaItem[] { mediaItem };
	}

	/**
	 * True when both the latitude and the longitude text are numbers.
	 */
	public boolean hasCoordinates() {
		// Both texts must parse: "52.1" and " 4.3 " pass after trimming, while null, "" or "abc"
		// make this false.
		return parseCoordinate(locationLat) != null && parseCoordinate(locationLng) != null;
	}

	/**
	 * Without coordinates this gives 0,0, far from every event area, so a range filter leaves the
	 * event out.
	 */
	public LatLng getLatLng() {
		if (!hasCoordinates()) {
			return new LatLng(0, 0);
		}
		// Parses both texts again rather than keeping the values from hasCoordinates.
		return new LatLng(parseCoordinate(locationLat), parseCoordinate(locationLng));
	}

	/**
	 * Null for null or non-numeric text, so callers can tell a missing location from a real 0.
	 */
	private static Double parseCoordinate(String text) {
		if (text == null) {
			return null;
		}
		try {
			return Double.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
