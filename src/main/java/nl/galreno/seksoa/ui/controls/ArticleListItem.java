/*
 * Shows one article as a list row: title, formatted date, excerpt, first media item and a strip in
 * the article's category colour. The constructor injects dependencies, inflates the row layout and
 * sets typefaces once; setArticle fills the views for a given article and may be called again for
 * another one.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.managers.CategoryManager;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.businesslogic.models.MediaItem;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.util.DateHelper;

import roboguice.RoboGuice;

/**
 * The ArticleListItem displays a short description of an article. It shows
 * an image or video, the date, title and an excerpt of the article.
 *
 */
public class ArticleListItem extends LinearLayout {
	@Inject
	private Assets assets;
	@Inject
	private CategoryManager categoryManager;
	
	private TextView title;
	private TextView date;
	private TextView excerpt;
	private MediaItemView image;
	private View colorStrip;

	public ArticleListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Injection must come first, since assets is used for the typefaces below.
		RoboGuice.getInjector(context).injectMembers(this);
		LayoutInflater.from(context).inflate(R.layout.c_articles_listitem, this, true);
		this.title = (TextView)findViewById(R.id.c_articles_listitem_title);
		this.title.setTypeface(this.assets.getStandardBoldTypeface());
		this.date = (TextView)findViewById(R.id.c_articles_listitem_date);
		this.date.setTypeface(this.assets.getStandardTypeface());
		this.excerpt = (TextView)findViewById(R.id.c_articles_listitem_excerpt);
		this.excerpt.setTypeface(this.assets.getStandardTypeface());
		this.image = (MediaItemView)findViewById(R.id.c_articles_listitem_image);
		this.colorStrip = findViewById(R.id.c_articles_listitem_image_color);
	}
	
	/**
	 * Sets the description of the article.
	 * @param article
	 */
	public void setArticle(Article article) {
		this.title.setText(article.getTitle());
		// Formatted with the same date format used for news.
		this.date.setText(DateHelper.getNewsDateFormat().format(article.getDate()));
		this.excerpt.setText(article.getExcerpt());
		MediaItem[] mediaItems = article.getMediaItems();
		// With no media items the image view is not touched and keeps whatever it showed before.
		if (mediaItems.length > 0) {
			this.image.setMediaItem(mediaItems[0]);
		}
		// The category is looked up for each call and its parsed colour fills the strip beside the
		// image.
		this.colorStrip.setBackgroundColor(this.categoryManager.getCategoryForArticle(article).parseColor());
	}
}
