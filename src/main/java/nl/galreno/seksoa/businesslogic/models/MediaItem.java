package nl.galreno.seksoa.businesslogic.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * An image or a YouTube video of an article, news item, event or banner. Parcelable for the
 * lightbox intent, Serializable since Article holds them.
 */
public class MediaItem implements Parcelable, Serializable {

	private static final long serialVersionUID = -6012457830261839914L;

	/**
	 * The import writes a missing value as the text "null".
	 */
	private static final String MISSING = "null";

	private int id;
	private String caption = "";
	private String youTubeId;
	private int width;
	private int height;

	public MediaItem() {

	}

	/**
	 * Reads the media XML that JsonImportClient stores:
	 * <media><item><id/><caption/><youtube_id/><width/><height/></item>...</media>.
	 * Null or empty XML gives an empty array, never null.
	 */
	public static MediaItem[] createFromXml(String xml) {
		List<MediaItem> mediaItems = new ArrayList<MediaItem>();

		if (xml != null && xml.length() > 0) {
			Document doc = Jsoup.parse(xml, "", Parser.xmlParser());
			Elements items = doc.select("item");

			for (Element element : items) {
				MediaItem mediaItem = new MediaItem();
				mediaItem.id = parseInt(childText(element, "id"));
				mediaItem.caption = childText(element, "caption");
				mediaItem.youTubeId = childText(element, "youtube_id");
				if (mediaItem.youTubeId.length() == 0) {
					mediaItem.youTubeId = null;
				}
				mediaItem.width = parseInt(childText(element, "width"));
				mediaItem.height = parseInt(childText(element, "height"));
				mediaItems.add(mediaItem);
			}
		}

		return mediaItems.toArray(new MediaItem[0]);
	}

	/**
	 * The entity-decoded text of the first child with this tag; "" when it is absent or "null".
	 */
	private static String childText(Element element, String tag) {
		Element child = element.select(tag).first();
		String text = child != null ? child.text() : "";
		return MISSING.equals(text) ? "" : text;
	}

	private static int parseInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCaption() {
		return caption;
	}

	public String getYouTubeId() {
		return youTubeId;
	}

	public boolean isVideo() {
		return youTubeId != null && youTubeId.length() > 0;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(caption);
		dest.writeString(youTubeId);
		dest.writeInt(width);
		dest.writeInt(height);
	}

	public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
		@Override
		public MediaItem createFromParcel(Parcel source) {
			MediaItem mediaItem = new MediaItem();
			mediaItem.id = source.readInt();
			mediaItem.caption = source.readString();
			mediaItem.youTubeId = source.readString();
			mediaItem.width = source.readInt();
			mediaItem.height = source.readInt();
			return mediaItem;
		}

		@Override
		public MediaItem[] newArray(int size) {
			return new MediaItem[size];
		}
	};
}
