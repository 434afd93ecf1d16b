package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.models.MediaItem;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.NavigationController;

import roboguice.RoboGuice;

/**
 * The ArticleMediaItemView controls the MediaItemView and provides the media
 * items to be displayed in it. Clicking it opens the media items in a light box.
 *
 */
public class ArticleMediaItemView extends LinearLayout {
	@Inject
	private NavigationController controller;
	
	@Inject
	private Assets assets;
	
	private MediaItemView image;
	private TextView caption;
	private MediaItem[] mediaItems;
	private MediaItem selectedMediaItem;

	public ArticleMediaItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Injected by hand because the view is inflated from XML. assets is used for the caption
		// typeface below.
		RoboGuice.getInjector(context).injectMembers(this);
		LayoutInflater.from(context).inflate(R.layout.c_article_mediaitem, this, true);
		
		this.image = (MediaItemView)findViewById(R.id.c_article_mediaitem_image);
		this.image.setPlayVideoEnabled(true);
		this.caption = (TextView)findViewById(R.id.c_article_mediaitem_caption);
		this.caption.setTypeface(this.assets.getStandardTypeface());
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the light box with the items from setArticleMediaItems. Before that call
				// both values are null.
				ArticleMediaItemView.this.controller.showLightBox(ArticleMediaItemView.this.mediaItems, ArticleMediaItemView.this.selectedMediaItem);				
			}
		});
	}
	
	/**
	 * Sets the {@link MediaItem}s for this ArticleMediaItemView and the current
	 * selected MediaItem.
	 * @param mediaItems
	 * @param selectedMediaItem
	 */
	public void setArticleMediaItems(MediaItem[] mediaItems, MediaItem selectedMediaItem) {
		this.mediaItems = mediaItems;
		this.selectedMediaItem = selectedMediaItem;
		this.image.setMediaItems(mediaItems, selectedMediaItem);
		// selectedMediaItem and its caption must not be null. An empty caption hides the label
		// with GONE, so it takes no space.
		if (selectedMediaItem.getCaption().length() > 0) {
			this.caption.setText(selectedMediaItem.getCaption());
			this.caption.setVisibility(View.VISIBLE);
		} else {
			this.caption.setVisibility(View.GONE);
		}
	}
}
