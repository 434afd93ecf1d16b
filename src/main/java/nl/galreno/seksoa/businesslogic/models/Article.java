/*
 * Holds one article row read from a database cursor, keeping media and side-block data as raw XML
 * strings until a getter first asks for them. The cursor constructor reads each field by column
 * name through CursorUtil. The bookmark flag is set only when the cursor has a bookmark_date
 * column. getMediaItems hands parsing to MediaItem.createFromXml, while getSideBlocks parses with
 * jsoup's XML parser. Both store their result in a field, so later calls return the same array.
 */
package nl.galreno.seksoa.businesslogic.models;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.galreno.seksoa.businesslogic.database.CursorUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * Place in which all info of an article is represented.
 */
public class Article implements Serializable {

	private static final long serialVersionUID = 3398151329828653825L;
	private int id;
	private String title;
	private String subtitle;
	private Date date;
	private Date datetime;
	private String author;
	private String content;
	private String excerpt;
	private String url;
	private String categories;

    /**
     * Raw XML from the media column and the source for mediaItems, which stays null until
     * getMediaItems first parses it.
     */
    private String mediaXml;
    private MediaItem[] mediaItems;

    private String sideBlockXml;
    private ArticleSideBlock[] sideBlocks;

    private boolean isBookmarked;

    public Article() {

    }

	/**
	 * Create article from Cursor.
	 */
	public Article(final Cursor cursor) {
		this.id = CursorUtil.getCursorInteger(cursor, "_id");
		this.title = CursorUtil.getCursorString(cursor, "title");
		this.subtitle = CursorUtil.getCursorString(cursor, "subtitle");
		this.date = CursorUtil.getCursorDate(cursor, "date");
		this.datetime = CursorUtil.getCursorDate(cursor, "datetime");
		this.author = CursorUtil.getCursorString(cursor, "author");
		this.content = CursorUtil.getCursorString(cursor, "content");
		this.excerpt = CursorUtil.getCursorString(cursor, "excerpt");
		this.url = CursorUtil.getCursorString(cursor, "url");
		this.categories = CursorUtil.getCursorString(cursor, "categories");

        this.mediaXml = CursorUtil.getCursorString(cursor, "media");
        this.sideBlockXml = CursorUtil.getCursorString(cursor, "sideblocks");

        // A query that leaves out bookmark_date leaves isBookmarked at its default false. A row
        // whose bookmark_date is null also counts as not bookmarked.
        if (cursor.getColumnIndex("bookmark_date") >= 0)
            this.isBookmarked = !cursor.isNull(cursor.getColumnIndex("bookmark_date"));
	}

	public int getId() {
		return this.id;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String _title) {
		this.title = _title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String _subtitle) {
		this.subtitle = _subtitle;
	}

	public Date getDate() {
		return this.date;
	}

	public void setDate(Date _date) {
		this.date = _date;
	}

	public String getAuthor() {
		return this.author;
	}

	public String getExcerpt() {
		return this.excerpt;
	}

	public void setExcerpt(String _excerpt) {
		this.excerpt = _excerpt;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String _url) {
		this.url = _url;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String _content) {
		this.content = _content;
	}

    public boolean isBookmarked() {
        return this.isBookmarked;
    }

	public String getCategories() {
		return this.categories;
	}
	
	public MediaItem[] getMediaItems() {
        // If createFromXml returns null, the check stays true and parsing runs again on every
        // call.
        if (this.mediaItems == null)
            this.mediaItems = MediaItem.createFromXml(this.mediaXml);

		return this.mediaItems;
	}

	public ArticleSideBlock[] getSideBlocks()
    {
        // A parse that finds no sideblock elements yields an empty array rather than null, so the
        // empty result is cached too.
        if (this.sideBlocks == null)
            createSideBlocks();

        return this.sideBlocks;
    }
    private void createSideBlocks() {
        List<ArticleSideBlock> sideBlockList = new ArrayList<ArticleSideBlock>();

        // The XML parser keeps tag names and nesting as given instead of applying HTML rules, so
        // custom tags like sideblock are found.
        Document doc = Jsoup.parse(this.sideBlockXml, "", Parser.xmlParser());
        Elements sideBlocks = doc.select("sideblock");

        for (Element element : sideBlocks) {
            ArticleSideBlock ab = new ArticleSideBlock();
            // Each sideblock must contain title and content children, because first() yields null
            // for a missing child before text() is called. text() returns only the text content,
            // with nested tags stripped.
            ab.setTitle(element.select("title").first().text());
            ab.setContent(element.select("content").first().text());
            sideBlockList.add(ab);
        }

        // Passing a zero-length array lets toArray allocate one of the exact size with the right
        // element type.
        this.sideBlocks = sideBlockList.toArray(new ArticleSideBlock[0]);
    }

	public Date getDateTime()
    {
        return datetime;
    }

	public void setDateTime(Date _datetime)
    {
        this.datetime = _datetime;
    }
}
