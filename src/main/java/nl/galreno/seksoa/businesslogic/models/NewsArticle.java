/*
 * Holds one news item row read from a database cursor, with its media kept as raw XML until first
 * requested. The constructor reads each column by name through CursorUtil. The plain-text excerpt
 * is never read from the cursor. getExcerpt derives it from content on first call and caches it,
 * as getMediaItems does with the parsed media items.
 */
package nl.galreno.seksoa.businesslogic.models;

import android.database.Cursor;

import java.util.Date;

import nl.galreno.seksoa.businesslogic.database.CursorUtil;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * Place in which all info of a news article is represented.
 */
public class NewsArticle {

	private int id;
	private Integer linked_article_id;
	private String title;
	private Date date;
	private Date datetime;
	private String content;
	private String short_copy;
	private String excerpt;
	private String url;

	private String mediaXml;
	private MediaItem[] mediaItems;

	public NewsArticle() {

	}

	public NewsArticle(final Cursor cursor) {
		this.id = CursorUtil.getCursorInteger(cursor, "_id");
		this.title = CursorUtil.getCursorString(cursor, "title");
		this.date = CursorUtil.getCursorDate(cursor, "date");
		this.datetime = CursorUtil.getCursorDate(cursor, "datetime");
		this.content = CursorUtil.getCursorString(cursor, "content");
		// A cursor without a usable short_copy column still yields an object, because any
		// exception from this lookup leaves short_copy as an empty string.
		try {
			this.short_copy = CursorUtil.getCursorString(cursor,
					"short_copy");
		} catch (Exception e) {
			this.short_copy = "";

		}
		this.url = CursorUtil.getCursorString(cursor, "url");

		this.mediaXml = CursorUtil.getCursorString(cursor, "media");

		this.linked_article_id = CursorUtil.getCursorInteger(cursor,
				"linked_article_id");
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String _title) {
		title = _title;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date _date) {
		this.date = _date;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String _content) {
		this.content = _content;
	}

	public String getUrl() {
		return this.url;
	}

	public String getExcerpt() {
		if (this.excerpt == null) {
			// Whitelist.none() removes every tag and keeps the text, so "<p>Hi <b>you</b></p>"
			// becomes "Hi you". The cached value is not reset by a later setContent call.
			this.excerpt = Jsoup.clean(this.content, Whitelist.none());
		}
		return this.excerpt;
	}

	public MediaItem[] getMediaItems() {
		if (mediaItems == null) {
			this.mediaItems = MediaItem.createFromXml(this.mediaXml);
		}
		return this.mediaItems;
	}

	public String getShort_copy() {
		return short_copy;
	}

	public void setShort_copy(String _short_copy) {
		this.short_copy = _short_copy;
	}

	public Integer getLinked_article_id() {
		return linked_article_id;
	}

	public void setLinked_article_id(Integer _linked_article_id) {
		this.linked_article_id = _linked_article_id;
	}

	public Date getDateTime() {
		return datetime;
	}

	public void setDateTime(Date _datetime) {
		this.datetime = _datetime;
	}
}
