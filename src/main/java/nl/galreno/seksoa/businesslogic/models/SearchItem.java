/*
 * Holds one search result row from a database cursor, which can be an article, an event or a news
 * item. The content_type column's integer is mapped to a ContentType in the constructor. The media
 * XML is parsed only on the first getMediaItems call and then cached.
 */
package nl.galreno.seksoa.businesslogic.models;

import android.database.Cursor;

import java.util.Date;

import nl.galreno.seksoa.ContentType;
import nl.galreno.seksoa.businesslogic.database.CursorUtil;

/**
 * Place in which all info of a search is represented.
 */
public class SearchItem {
	private int id;
	private String title;
	private Date date;
	private String excerpt;
	private ContentType contentType;

	private String mediaXml;
	private MediaItem[] mediaItems;

	public SearchItem() {
	}

	public SearchItem(final Cursor cursor) {
		this.id = CursorUtil.getCursorInteger(cursor, "_id");
		this.title = CursorUtil.getCursorString(cursor, "title");
		this.date = CursorUtil.getCursorDate(cursor, "date");
		this.excerpt = CursorUtil.getCursorString(cursor, "excerpt");
		this.mediaXml = CursorUtil.getCursorString(cursor, "media");

		// Codes 0, 1 and 2 map to Articles, Events and News. Any other value leaves contentType
		// null, so callers of getContentType must handle null.
		switch (CursorUtil.getCursorInteger(cursor, "content_type")) {
		case 0:
			contentType = ContentType.Articles;
			break;
		case 1:
			contentType = ContentType.Events;
			break;
		case 2:
			contentType = ContentType.News;
			break;
		}
	}

	public int getId() {
		return id;
	}

	public ContentType getContentType() {
		return contentType;
	}

	public String getTitle() {
		return title;
	}

	public Date getDate() {
		return date;
	}

	public String getExcerpt() {
		return excerpt;
	}

	public MediaItem[] getMediaItems() {
		if (mediaItems == null) {
			this.mediaItems = MediaItem.createFromXml(this.mediaXml);
		}
		return this.mediaItems;
	}
}
