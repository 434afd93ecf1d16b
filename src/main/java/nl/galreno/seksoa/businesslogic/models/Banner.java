package nl.galreno.seksoa.businesslogic.models;

import android.database.Cursor;

import nl.galreno.seksoa.businesslogic.database.CursorUtil;

/**
 * Place in which all info of a banner is represented.
 */
public class Banner {
	private String url;

	private String mediaXml;
	private MediaItem[] mediaItems;

	public Banner(final Cursor cursor) {
		this.url = CursorUtil.getCursorString(cursor, "url");
		this.mediaXml = CursorUtil.getCursorString(cursor, "media");
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The first media item, or null when the banner has none.
	 */
	public MediaItem getMediaItem() {
		if (mediaItems == null) {
			this.mediaItems = MediaItem.createFromXml(this.mediaXml);
		}
		return mediaItems.length > 0 ? mediaItems[0] : null;
	}
}
