/*
 * Shows the featured articles in an auto-scrolling horizontal list with a paging indicator. The
 * list is built only once, on the first layout, when the fragment's height is known. Each item
 * opens its article through the NavigationController, and every change of the current item moves
 * the indicator to match. stopScrolling and startScrolling pause and resume the auto-scroll.
 */
package nl.galreno.seksoa.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.RelativeLayout;

import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.managers.ArticleManager;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.extendedlistview.ExtendedListView;
import nl.galreno.seksoa.extendedlistview.ExtendedListViewListener;
import nl.galreno.seksoa.ui.NavigationController;
import nl.galreno.seksoa.ui.controls.FeaturedArticleListItem;
import nl.galreno.seksoa.ui.controls.PagingIndicator;
import nl.galreno.seksoa.ui.listeners.FeaturedArticleActionListener;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class FeaturedArticlesListFragment extends RoboFragment {
	@InjectView(R.id.featuredarticles_container)
	private RelativeLayout container;

	@InjectView(R.id.featuredarticles_list)
	private ExtendedListView articlesList;

	@InjectView(R.id.featuredarticles_paging_indicator)
	private PagingIndicator pagingIndicator;

	@Inject
	private ArticleManager articleManager;

	@Inject
	private LayoutUtil layoutUtil;

	@Inject
	private NavigationController controller;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_featuredarticles_list, container, false);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Fetch the height of the view so we can position the extended list
		// correctly
		ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				ViewTreeObserver viewTreeObserver = getView().getViewTreeObserver();
				// Removed on the first call, so the list is configured and built only once.
				viewTreeObserver.removeGlobalOnLayoutListener(this);

				// The list gets the fragment's height minus 100 dp, and items get the same height.
				int height = getView().getHeight() - layoutUtil.dpToPx(100);
				ViewGroup.LayoutParams params = articlesList.getLayoutParams();
				// The height is changed on the existing params object.
				params.height = height;

				articlesList.setListener(new FeaturedArticlesListListener());
				articlesList.setNumberOfItems(articleManager.getFeaturedArticles().length);
				articlesList.setItemDimensions(layoutUtil.dpToPx(600), height);
				articlesList.setAutoScroll(2.0f, 4000, true);
				articlesList.setItemMargins(layoutUtil.dpToPx(20), 0, layoutUtil.dpToPx(20), 0);
				articlesList.build();

				// The indicator count and the list's item count both come from the same featured
				// articles array, so they match.
				pagingIndicator.setNumberOfIndicators(articleManager.getFeaturedArticles().length);
				pagingIndicator.setRadius(layoutUtil.dpToPx(6));
			}
		});
	}

	public void stopScrolling() {
		// Expected to be called only after the list has been built in the layout callback.
		articlesList.pauseAutoScroll();
	}

	public void startScrolling() {
		articlesList.unpauseAutoScroll();
	}

	// Start inner classes
	private class FeaturedArticlesListListener implements ExtendedListViewListener {
		@Override
		public View requestView(int index, View recycledView) {
			FeaturedArticleListItem articleListItem = (FeaturedArticleListItem) recycledView;
			// The click listener is attached only when an item is first created. On a recycled
			// item it stays, and it reports whichever article the item holds at click time.
			if (articleListItem == null) {
				articleListItem = new FeaturedArticleListItem(getActivity(), null);
				articleListItem.setListener(new FeaturedArticleActionListener() {
					@Override
					public void onArticleSelected(Article article) {
						controller.navigateToArticle(article);
					}
				});
			}

			// Show the correct article data on the list item
			Article article = articleManager.getFeaturedArticles()[index];
			articleListItem.setArticle(article);

			return articleListItem;
		}

		@Override
		public void currentIndex(int index) {
			// Keeps the paging indicator in step with the list's current item, whether it was
			// reached by auto-scroll or by the user.
			pagingIndicator.setSelectedIndicatorIndex(index);
		}
	}
}
