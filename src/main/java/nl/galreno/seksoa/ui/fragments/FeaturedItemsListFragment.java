/*
 * Shows the featured items from NewsManager in an auto-scrolling ExtendedListView, with row views
 * supplied by an inner listener. onViewCreated sizes and builds the list, reload rebuilds it with
 * the current item count, and stopScrolling and startScrolling pause and resume the scrolling.
 * Each row looks up its item by position. When a row is tapped, news items open their article and
 * banners open their URL through NavigationController. All three public methods use the injected
 * list, so they belong after onViewCreated has run.
 */
package nl.galreno.seksoa.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.managers.NewsManager;
import nl.galreno.seksoa.businesslogic.models.FeaturedItem;
import nl.galreno.seksoa.extendedlistview.ExtendedListView;
import nl.galreno.seksoa.extendedlistview.ExtendedListViewListener;
import nl.galreno.seksoa.ui.NavigationController;
import nl.galreno.seksoa.ui.controls.FeaturedItemListItem;
import nl.galreno.seksoa.ui.listeners.FeaturedItemActionListener;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class FeaturedItemsListFragment extends RoboFragment
{
	@Inject
	private LayoutUtil layoutUtil;

	@Inject
	private NewsManager newsManager;

	@InjectView(R.id.featurednews_list)
	private ExtendedListView newsList;

	@Inject
	private NavigationController controller;

	private FeaturedItem[] featuredItems;

	public FeaturedItemsListFragment()
	{
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_featurednews_list, container, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// The super call comes first because RoboGuice fills the @InjectView fields during it, and
		// newsList is null before that.
		super.onViewCreated(view, savedInstanceState);



		// This snapshot only sets the item count. reload() reads the items again for the count.
		this.featuredItems = this.newsManager.getFeaturedItems();
		this.newsList.setListener(new FeaturedNewsListListener());
		this.newsList.setNumberOfItems(this.featuredItems.length);
		// Items are sized from 360 dp and 150 dp, converted to pixels for the screen's density.
		this.newsList.setItemDimensions(layoutUtil.dpToPx(360),layoutUtil.dpToPx(150));
		this.newsList.setAutoScroll(1,4000,true);
		this.newsList.setItemMargins(layoutUtil.dpToPx(10),0,layoutUtil.dpToPx(10),0);
		this.newsList.build();
	}

	public void stopScrolling()
	{
		this.newsList.pauseAutoScroll();
	}
	
	public void startScrolling()
	{
		this.newsList.unpauseAutoScroll();
	}
	
	public void reload()
	{		
		// Auto-scroll is paused before the rebuild, and nothing in this method resumes it;
		// startScrolling does that.
		this.newsList.pauseAutoScroll();
		this.featuredItems = this.newsManager.getFeaturedItems();
		this.newsList.setNumberOfItems(this.featuredItems.length);
		this.newsList.build();		
	}
	
	private class FeaturedNewsListListener implements ExtendedListViewListener
	{
		public View requestView(int position, View recyclable_view) {

			// A recycled view is reused as it is. Only a newly created view gets the tap listener,
			// which then stays with it for later positions.
			FeaturedItemListItem item = (FeaturedItemListItem) recyclable_view;
			if (item == null) {
				item = new FeaturedItemListItem(getActivity(), null);
				item.setListener(new FeaturedItemActionListener() {

					public void onFeaturedItemSelected(FeaturedItem item) {
						// Types other than NewsItem and Banner fall through the switch and do
						// nothing.
						switch (item.getType()) {
						case NewsItem:
							controller.navigateToNewsArticle(item.getNewsArticle());
							break;
						case Banner:
							controller.loadUrl(item.getBanner().getUrl());
							break;
						}
						
					}
					
				});
			}

			
			// Items are read from NewsManager on every request, so position must stay below the
			// length of that array, which matched the item count at the last build.
			FeaturedItem[] items = newsManager.getFeaturedItems(); 
			item.setFeaturedItem(items[position]);

			return item;
		}

		public void currentIndex(int index) {
			
		}

	}

}
