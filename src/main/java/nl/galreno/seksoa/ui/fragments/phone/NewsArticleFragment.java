/*
 * Shows one news article as a media pager captioned with its title and Dutch date, a web-view
 * body, and react and share buttons handled by the navigation controller. When the article has
 * short copy, that is shown first, with a tappable text view below it that swaps in the full
 * content and then removes itself. When the article links another one by a real id, ArticleManager
 * fetches that article asynchronously and a "Lees ook" link to it is appended to the body
 * container. An article given to newInstance is applied in onViewCreated, and setNewsArticle can
 * replace it later.
 */
package nl.galreno.seksoa.ui.fragments.phone;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.galreno.seksoa.Device;
import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.managers.ArticleManager;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.businesslogic.models.NewsArticle;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.NavigationController;
import nl.galreno.seksoa.ui.controls.PagingIndicator;
import nl.galreno.seksoa.ui.controls.phone.ExtendedMediaItemPager;
import nl.galreno.seksoa.ui.html.CustomWebView;
import nl.galreno.seksoa.ui.html.sanitizers.ArticleHtmlSanitizer;
import nl.galreno.seksoa.ui.html.sanitizers.BasicHtmlSanitizer;
import nl.galreno.seksoa.ui.listeners.OnCursorAvailableListener;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import org.apache.commons.lang3.StringUtils;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class NewsArticleFragment extends RoboFragment {
 
	@InjectView(R.id.news_article_body)                private CustomWebView body;
	@InjectView(R.id.news_article_body_container)                private LinearLayout body_container;
	@InjectView(R.id.news_article_pager)               private ExtendedMediaItemPager mediaItemPager;
	@InjectView(R.id.news_article_pagingindicator)     private PagingIndicator pagingIndicitor;
	@InjectView(R.id.news_article_button_react)       private ImageButton reactButton;
	@InjectView(R.id.news_article_button_share)          private ImageButton shareButton;
 	
	@Inject private Device device;
	@Inject private Assets assets;
	@Inject private LayoutUtil layoutUtil;
	@Inject private NavigationController controller;
	@Inject private ArticleManager articleManager;
	

	/**
	 * Shared by all instances; gives the day, the full Dutch month name and the year, used as the
	 * pager's second caption.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", new Locale("nl"));

	private NewsArticle newsArticle;


	public static NewsArticleFragment newInstance (NewsArticle newsArticle) {
		NewsArticleFragment fragment = new NewsArticleFragment();
		fragment.newsArticle = newsArticle;
		return fragment;
	}


	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news_article, null, false);
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mediaItemPager.getMediaItemPager().setExpandedHeight(layoutUtil.dpToPx(450f));

		mediaItemPager.setPagingIndicator(pagingIndicitor);
		pagingIndicitor.setRadius(layoutUtil.dpToPx(5f));

		// A fragment made without an article stays empty until setNewsArticle is called.
		if (newsArticle != null) {
			setNewsArticle(newsArticle);
		}

		reactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				// Reads the field at tap time, so it follows the latest setNewsArticle.
				controller.reactToNewsArticle(newsArticle);
			}
		});
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				controller.shareNewsArticle(newsArticle);
			}
		});
	}

	/**
	 * Needs the injected views, so it must come after onViewCreated. Views it appends to
	 * body_container are only removed when the show-all link is tapped, so each call can add more.
	 */
	public void setNewsArticle (final NewsArticle newsArticle) {
		this.newsArticle = newsArticle;

		pagingIndicitor.setVisibility(newsArticle.getMediaItems().length > 1 ? View.VISIBLE : View.GONE);

		mediaItemPager.setData(newsArticle.getTitle(), dateFormat.format(newsArticle.getDate()), newsArticle.getMediaItems());

		// show the short copy first, with a link that expands to the full content
		if(!StringUtils.isEmpty(newsArticle.getShort_copy()) ) {
			// The short copy goes through the one-colour basic sanitizer, while the full content
			// uses the article sanitizer.
			body.setHtml(newsArticle.getShort_copy(), new BasicHtmlSanitizer(assets, 0xffb62e0e));
			LinearLayout.LayoutParams showall_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        	showall_params.leftMargin = device.dpToPx(20);
        	showall_params.bottomMargin = device.dpToPx(20);
			TextView showall = new TextView(getActivity().getApplicationContext());
			showall.setText("Lees het volledige nieuwsartikel");
			showall.setTextColor(0xffb62e0e);
			showall.setClickable(true);
			
			showall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {		                    
                	// Reads the fragment field rather than the parameter, so it shows the content
                	// of whichever article is current at tap time.
                	body.setHtml(NewsArticleFragment.this.newsArticle.getContent(), new ArticleHtmlSanitizer(assets, 0xffb62e0e, 0xffb62e0e, null));
      			   // v is the show-all view itself, so removing it makes the expansion one-shot.
      			   body_container.removeView(v);
                }
            });
			
			body_container.addView(showall,showall_params);
			
		}
		else body.setHtml(newsArticle.getContent(), new ArticleHtmlSanitizer(assets, 0xffb62e0e, 0xffb62e0e, null));


		// Both 0 and -1 mean no link. For example, an id of 42 is looked up, but an id of 0 or a
		// null id skips the lookup.
		if( newsArticle.getLinked_article_id() != null ) if (newsArticle.getLinked_article_id().intValue() != 0 && newsArticle.getLinked_article_id().intValue() != -1) {
			int aricle_id = newsArticle.getLinked_article_id().intValue();
			articleManager.getArticle(getActivity().getApplicationContext(),new OnCursorAvailableListener() {
			    @Override
			    public void onCursorAvailable(Cursor cursor) {
			    	// An empty result adds nothing. With several rows, only the first is used.
			    	if (cursor.getCount() >= 1){      		
			    		cursor.moveToFirst();
			    		final Article _article = new Article(cursor);
	        		
	        			LinearLayout.LayoutParams editparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
     	    			editparams .bottomMargin = device.dpToPx(40);
     	    			TextView article_link = new TextView(getActivity().getApplicationContext()); 		  
     	    			article_link.setText("Lees ook: "+_article.getTitle());
     	    			// States are matched in order, so a pressed link is grey and the empty
     	    			// state set catches every other state as red; putting the empty set first
     	    			// would hide the pressed colour.
     	    			article_link.setTextColor(new ColorStateList(new int[][]{ 
     	    					new int[]{android.R.attr.state_pressed},  
     	    					new int[]{}
              			}, new int[]{
     	    					0xff999999,
     	    					0xffb62e0e
              			}));
     	    			article_link.setPadding(0, layoutUtil.dpToPx(5f), 0, layoutUtil.dpToPx(5f));
     	    			article_link.setClickable(true);
     	    			article_link.setOnClickListener(new View.OnClickListener() {
     	    				public void onClick(View v) {
     	    					// Captures the final parameter, not the field, so it always passes
     	    					// the article that was set when this link was built.
     	    					controller.navigateToArticle(_article,newsArticle);
     	    				}
     	    			});
     	    			// setPadding replaces all four sides, so the 5 dp vertical padding set
     	    			// above ends up as 0, with 20 dp on the left and right.
     	    			article_link.setPadding(device.dpToPx(20), 0, device.dpToPx(20), 0);
     	    			body_container.addView(article_link,editparams);
			    	}
			    }
			}, aricle_id);
	        
		}	    	  	
	}
 
	/**
	 * Resets only the media pager; views added to the body container stay.
	 */
	public void reset () {
		mediaItemPager.reset();
	}
}
