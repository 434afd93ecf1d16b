/*
 * Fills a news-article screen with a media pager and paging indicator, an HTML body in a
 * CustomWebView, and links appended below the body. When the article has short copy, only that is
 * shown at first, with a link that swaps in the full content; otherwise the full content shows
 * directly. A linked article, if there is one, is fetched through ArticleManager and offered as a
 * further link that navigates through NavigationController. The article given to newInstance is
 * applied in onViewCreated, once the views are injected.
 */
package nl.galreno.seksoa.ui.fragments;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import nl.galreno.seksoa.ui.controls.NewsMediaItemPager;
import nl.galreno.seksoa.ui.controls.PagingIndicator;
import nl.galreno.seksoa.ui.html.CustomWebView;
import nl.galreno.seksoa.ui.html.sanitizers.ArticleHtmlSanitizer;
import nl.galreno.seksoa.ui.html.sanitizers.BasicHtmlSanitizer;
import nl.galreno.seksoa.ui.listeners.OnCursorAvailableListener;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class NewsArticleFragment extends RoboFragment {

	private NewsArticle article;
	
	@InjectView(R.id.news_article_pager)
	private NewsMediaItemPager pager;
	
	@InjectView(R.id.news_article_pagingindicator)
	private PagingIndicator pagingIndicator;

	@Inject
	private LayoutUtil layoutUtil;

	@Inject
	private ArticleManager articleManager;

	@Inject
	private Assets assets;

	@Inject
	private Device device;

	@Inject
	private NavigationController controller;

	@InjectView(R.id.news_article_body)
	private CustomWebView body;

	@InjectView(R.id.news_article_body_container)
	private LinearLayout body_container;
	
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", new Locale("nl"));
	
	/**
	 * The article sits in a plain field rather than the arguments bundle, so onViewCreated can
	 * show it only on an instance created here.
	 */
	public static NewsArticleFragment newInstance(NewsArticle article) {
		NewsArticleFragment articleFragment = new NewsArticleFragment();
		articleFragment.article = article;
		return articleFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news_article, container, false);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The web view's child views are removed before destroy() releases it.
		this.body.removeAllViews();
		this.body.destroy();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pager.getMediaItemPager().setExpandedHeight(layoutUtil.dpToPx(500));
		pager.setPagingIndicator(pagingIndicator);
		pagingIndicator.setRadius(layoutUtil.dpToPx(5));
		// Without an article the views stay empty, and setNewsArticle can fill them later.
		if (article != null) setNewsArticle(article);
	}

	public void setNewsArticle(final NewsArticle article) {
		this.pager.setNewsArticle(article);
		// matches("") is true only for an empty string, so any short copy takes the teaser branch.
		if(!article.getShort_copy().matches(""))
		{
			// The same ARGB color 0xffb62e0e is used for the sanitizers and for the link text
			// throughout this class.
			this.body.setHtml(article.getShort_copy(), new BasicHtmlSanitizer(assets, 0xffb62e0e));
			
			final LinearLayout.LayoutParams params =
		            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		            LinearLayout.LayoutParams.WRAP_CONTENT);
		        params.bottomMargin = device.dpToPx(20);
		    
		    TextView showall = new TextView(getActivity().getApplicationContext());		    
		    showall.setText("Lees het volledige nieuwsartikel");
		    showall.setTextColor(0xffb62e0e);
		    showall.setClickable(true);		    
		    
		    showall.setOnClickListener(new View.OnClickListener () {
				
				@Override
				public void onClick(View v) {
					// A tap replaces the short copy with the full content and removes the tapped
					// link itself, so it cannot be used twice.
					body.setHtml(article.getContent(), new ArticleHtmlSanitizer(assets,0xffb62e0e, 0xffb62e0e, null));					
					body_container.removeView(v);				
				}
			});
		    
		    body_container.addView(showall,params);

		}
		else
		{

			this.body.setHtml(article.getContent(), new ArticleHtmlSanitizer(assets,0xffb62e0e,0xffb62e0e, null));
		}
		
		
		// A lookup happens only for a linked id that is neither 0 nor -1; the id is passed to
		// getArticle as its last argument.
		if(Integer.valueOf(article.getLinked_article_id()) != null)
		if(article.getLinked_article_id() != 0 && article.getLinked_article_id() != -1){
			
			articleManager.getArticle(getActivity().getApplicationContext(), new OnCursorAvailableListener() {				
				
				@Override
				public void onCursorAvailable(Cursor cursor) {
					// An empty cursor adds no link; otherwise the first row becomes the linked
					// Article.
					if(cursor.getCount() >= 1){				
						cursor.moveToFirst();
						final Article _article = new Article(cursor);

						final LinearLayout.LayoutParams params =
					            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					            LinearLayout.LayoutParams.WRAP_CONTENT);
					        params.bottomMargin = device.dpToPx(40);
					    
					    TextView article_link = new TextView(getActivity().getApplicationContext());
					    article_link.setPaintFlags(article_link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); 
					    article_link.setText("Lees ook: " + _article.getTitle());
					    article_link.setPadding(0, layoutUtil.dpToPx(5), 0, layoutUtil.dpToPx(5));
					    article_link.setClickable(true);
					    
					    
					    // The pressed state shows gray and the empty state set matches every other
					    // case. The empty set must stay last because the first matching entry
					    // wins.
					    article_link.setTextColor(new ColorStateList(
					    	    new int[][]{
					    	        new int[]{android.R.attr.state_pressed},
					    	        new int[]{},    	        
					    	    },
					    	    new int[]{
					    	        0xff999999,
					    	        0xffb62e0e
					    	    }
					    	));
					    
					    article_link.setOnClickListener(new View.OnClickListener () {
							
							@Override
							public void onClick(View v) {
								// The linked article is opened together with the current news
								// article.
								controller.navigateToArticle(_article, article);
							}
						});
					    
					    body_container.addView(article_link,params);
					}
				}
			},Integer.valueOf(article.getLinked_article_id()));
			
			
		}
		
		// The indicator only shows when there is more than one media item to page through.
		pagingIndicator.setVisibility(article.getMediaItems().length > 1 ? View.VISIBLE : View.GONE);
	}

	public void reset() {
		pager.reset();
	}
}
