/*
 * Shows one side block of an article: an optional bold title above HTML content in a
 * CustomWebView. The constructor injects Assets, inflates the layout and sets the title typeface;
 * setArticleSideBlock fills both parts and setTitleColor lets the caller recolour the title.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.models.ArticleSideBlock;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.html.CustomWebView;
import nl.galreno.seksoa.ui.html.sanitizers.TransparentHtmlSanitizer;

import roboguice.RoboGuice;

/**
 * The ArticleSideBlockView represents a block that has a title and a
 * contentblock.
 *
 */
public class ArticleSideBlockView extends LinearLayout {
	@Inject
	private Assets assets;

	private TextView title;
	private CustomWebView content;

	public ArticleSideBlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Injection must come before the typeface is read from assets.
		RoboGuice.getInjector(context).injectMembers(this);
		LayoutInflater.from(context).inflate(R.layout.c_article_sidenote, this, true);
		this.title = (TextView)findViewById(R.id.c_article_sidenote_title);
		this.title.setTypeface(this.assets.getStandardBoldTypeface());
		this.content = (CustomWebView)findViewById(R.id.c_article_sidenote_content);
	}
	
	/**
	 * Sets the title and content of the ArticleSideBlockView.
	 * @param articleSideBlock
	 */
	public void setArticleSideBlock(ArticleSideBlock articleSideBlock) {
		// An empty title hides the label with GONE, so it takes no space; a non-empty one makes it
		// visible again.
		if (articleSideBlock.getTitle().length() > 0) {
			this.title.setText(articleSideBlock.getTitle());
			this.title.setVisibility(View.VISIBLE);
		} else {
			this.title.setVisibility(View.GONE);
		}
		// The HTML is run through TransparentHtmlSanitizer, built from the assets and a fixed ARGB
		// colour.
		this.content.setHtml(articleSideBlock.getContent(), new TransparentHtmlSanitizer(this.assets, 0xFFB62E0E));
		// A transparent web view background lets the block's own background show through.
		this.content.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Sets the color of the title-label.
	 * @param color
	 */
	public void setTitleColor(int color) {
		this.title.setTextColor(color);
	}
}
