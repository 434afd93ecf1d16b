/*
 * Shows one featured item, which is either a news article or a banner, through a ViewSwitcher
 * whose first child holds the news text and whose second holds the banner image. The constructor
 * injects assets, inflates the layout and sets the fonts. setFeaturedItem stores the item and
 * picks the child by type, and row taps pass the stored item to the listener.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.models.Banner;
import nl.galreno.seksoa.businesslogic.models.FeaturedItem;
import nl.galreno.seksoa.businesslogic.models.NewsArticle;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.listeners.FeaturedItemActionListener;

import roboguice.RoboGuice;

public class FeaturedItemListItem extends ViewFlipper {
	@Inject
	private Assets assets;

	private FeaturedItem featuredItem;

	private ViewSwitcher switcher;

	private TextView title, date, excerpt;
	private MediaItemView image;

	/**
	 * Static and shared by all rows; a news date prints as the day number, the full Dutch month
	 * name and the four-digit year.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", new Locale("nl"));

	private FeaturedItemActionListener listener;

	public FeaturedItemListItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		RoboGuice.getInjector(context).injectMembers(this);

		LayoutInflater.from(context).inflate(R.layout.c_featurednews_listitem, this, true);

		switcher = (ViewSwitcher) findViewById(R.id.featurednewsitem_switcher);
		title = (TextView) findViewById(R.id.featurednewsitem_title);
		date = (TextView) findViewById(R.id.featurednewsitem_date);
		excerpt = (TextView) findViewById(R.id.featurednewsitem_excerpt);
		image = (MediaItemView) findViewById(R.id.featurednewsitem_image);

		title.setTypeface(assets.getStandardBoldTypeface());
		date.setTypeface(assets.getStandardTypeface());
		excerpt.setTypeface(assets.getStandardTypeface());

		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps with no listener are ignored, and a tap before setFeaturedItem passes null.
				if (listener != null) {
					listener.onFeaturedItemSelected(featuredItem);
				}
			}
		});
	}

	public void setListener(FeaturedItemActionListener listener) {
		this.listener = listener;
	}

	public void setFeaturedItem(FeaturedItem featuredItem) {
		this.featuredItem = featuredItem;

		// Only the views of the chosen child are written, so the hidden child keeps whatever an
		// earlier item put there; a type other than these two leaves the view as it was.
		switch (featuredItem.getType()) {
			case NewsItem:
				NewsArticle newsArticle = featuredItem.getNewsArticle();

				// Child 0 is the news layout with title, date and excerpt.
				switcher.setDisplayedChild(0);

				title.setText(newsArticle.getTitle());
				date.setText(dateFormat.format(newsArticle.getDate()));
				excerpt.setText(newsArticle.getExcerpt());
				break;
			case Banner:
				Banner banner = featuredItem.getBanner();

				// Child 1 is the banner layout, filled with the banner's single media item.
				switcher.setDisplayedChild(1);

				image.setMediaItem(banner.getMediaItem());
				break;
		}
	}
}
