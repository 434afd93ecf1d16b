/*
 * Shows one article on a phone: a media pager with title, date and paging indicator, and an HTML
 * body colored by the article's category, with its side blocks and a related-articles view
 * appended below. React and share go to NavigationController, while bookmark toggles the button
 * and reports to an optional ArticleActionListener. Related articles are loaded through the
 * LoaderManager, with the related view as its callbacks. setArticle touches the injected views, so
 * it runs from onViewCreated or later.
 */
package nl.galreno.seksoa.ui.fragments.phone;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.managers.CategoryManager;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.businesslogic.models.ArticleSideBlock;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.NavigationController;
import nl.galreno.seksoa.ui.controls.ArticleRelatedView;
import nl.galreno.seksoa.ui.controls.ArticleSideBlockView;
import nl.galreno.seksoa.ui.controls.PagingIndicator;
import nl.galreno.seksoa.ui.controls.phone.ExtendedMediaItemPager;
import nl.galreno.seksoa.ui.html.CustomWebView;
import nl.galreno.seksoa.ui.html.sanitizers.ArticleHtmlSanitizer;
import nl.galreno.seksoa.ui.listeners.ArticleActionListener;
import nl.galreno.seksoa.ui.listeners.RelatedArticleActionListener;
import nl.galreno.seksoa.ui.util.DateHelper;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class ArticleFragment extends RoboFragment {
	
	private Article article;
	
	@InjectView(R.id.article_pager)
	private ExtendedMediaItemPager mediaItemPager;
	
	@InjectView(R.id.article_pagingindicator)
	private PagingIndicator pagingIndicitor;
	
	@InjectView(R.id.article_color)
	private View color;
	
	@InjectView(R.id.article_button_bookmark)
	private ImageButton bookmarkButton;
	
	@InjectView(R.id.article_button_react)
	private ImageButton reactButton;
	
	@InjectView(R.id.article_button_share)
	private ImageButton shareButton;

	@InjectView(R.id.article_body)
	private CustomWebView body;
	
	@InjectView(R.id.article_body_container)
	private LinearLayout bodycontainer;
	
	@Inject
	private Assets assets;
	
	@Inject
	private LayoutUtil layoutUtil;
	
	@Inject
	private CategoryManager categoryManager;
	
	@Inject
	private NavigationController controller;
	
	private ArticleRelatedView relatedView;
	private Loader<Cursor> relatedArticlesLoader;
	
	private ArticleActionListener listener;
	
	/**
	 * The article is held in a plain field and applied in onViewCreated.
	 */
	public static ArticleFragment newInstance(Article article) {
		ArticleFragment fragment = new ArticleFragment();
		fragment.article = article;
		return fragment;
	}
	
	public void setListener(ArticleActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_article, null, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mediaItemPager.getMediaItemPager().setExpandedHeight(layoutUtil.dpToPx(450));
		mediaItemPager.setPagingIndicator(pagingIndicitor);
		pagingIndicitor.setRadius(layoutUtil.dpToPx(5));
		// The click handlers read the article field when clicked, so they act on whatever
		// setArticle stored last.
		if(article != null) setArticle(article);
		
		reactButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				controller.reactToArticle(article);
			}
		});
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				controller.shareArticle(article);
			}
		});
		
		bookmarkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The bookmark state lives in the button's selected flag. It is flipped first and
				// then reported, so the listener sees the state after the tap.
				bookmarkButton.setSelected(!bookmarkButton.isSelected());
				if (listener != null) listener.onArticleBookmarkStatusChanged(article, bookmarkButton.isSelected());
			}
		});
	}

	public void setArticle(Article article) {
		this.article = article;
		
		// One category color drives both color arguments of the sanitizer, the color strip and
		// every side-block title.
		int categoryColor = categoryManager.getCategoryForArticle(article).parseColor();
		
		// With one media item or none, the indicator is removed from the layout.
		pagingIndicitor.setVisibility(article.getMediaItems().length > 1 ? View.VISIBLE : View.GONE);
		mediaItemPager.setData(article.getTitle(), DateHelper.getNewsDateFormat().format(article.getDate()), article.getMediaItems());
		
		// The sanitizer also receives the article id and the author list before the body HTML is
		// set.
		ArticleHtmlSanitizer sanitizer = new ArticleHtmlSanitizer(assets, categoryColor, categoryColor, article.getId());
		sanitizer.setAuthors(article.getAuthor());
		body.setHtml(article.getContent(), sanitizer);
		color.setBackgroundColor(categoryColor);
		bookmarkButton.setSelected(article.isBookmarked());
		
		// Side blocks are appended to the body container in the order the article lists them,
		// ahead of the related view.
		for (ArticleSideBlock sideBlock : article.getSideBlocks()) {
			ArticleSideBlockView sideBlockView = new ArticleSideBlockView(getActivity(), null);
			sideBlockView.setArticleSideBlock(sideBlock);
			sideBlockView.setTitleColor(categoryColor);
			bodycontainer.addView(sideBlockView);
		}
		
		relatedView = new ArticleRelatedView(getActivity(), null);
		relatedView.setArticle(article);
		relatedView.setListener(relatedArticleListener);
		bodycontainer.addView(relatedView);
		
		// The previous loader is abandoned before a new loader is started for the new related view.
		if (relatedArticlesLoader != null) relatedArticlesLoader.abandon();
		// restartLoader with id 0 replaces whatever loader was under that id, and relatedView, as
		// the callbacks, receives the related-article cursor.
		relatedArticlesLoader = getLoaderManager().restartLoader(0, null, relatedView);
	}
	
	public void reset() {
		mediaItemPager.reset();
		body.reset();
	}
	
	/**
	 * This reads the button, so after taps it can differ from article.isBookmarked().
	 */
	public boolean isBookmarked() {
		return bookmarkButton.isSelected();
	}
	
	private RelatedArticleActionListener relatedArticleListener = new RelatedArticleActionListener() {
		public void onRelatedArticleSelected(Article relatedArticle) {
			controller.navigateToArticle(relatedArticle);
		}
	};
}
