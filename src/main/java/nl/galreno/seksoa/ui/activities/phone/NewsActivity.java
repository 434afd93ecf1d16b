package nl.galreno.seksoa.ui.activities.phone;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.google.inject.Inject;

import nl.galreno.seksoa.ContentType;
import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.asynctasks.AsyncResult;
import nl.galreno.seksoa.businesslogic.asynctasks.RefreshContentStatus;
import nl.galreno.seksoa.businesslogic.asynctasks.RefreshContentTaskLoader;
import nl.galreno.seksoa.businesslogic.database.DatabaseHelper;
import nl.galreno.seksoa.businesslogic.models.NewsArticle;
import nl.galreno.seksoa.ui.activities.BasePhoneActivity;
import nl.galreno.seksoa.ui.controls.phone.OverviewDetailContainer;
import nl.galreno.seksoa.ui.controls.phone.TitleBar;
import nl.galreno.seksoa.ui.fragments.phone.NewsArticleFragment;
import nl.galreno.seksoa.ui.fragments.phone.NewsArticleListFragment;
import nl.galreno.seksoa.ui.util.CursorPagerAdapter;

import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

/**
 * Activity for the top level of the news tab.
 * Displays a list of news articles, and a swipable detail view for the news articles.
 */
public class NewsActivity extends BasePhoneActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	@Inject private DatabaseHelper databaseHelper;
	@InjectView(R.id.activity_news_container) private OverviewDetailContainer container;
	@InjectFragment(R.id.fragment_news_list) private NewsArticleListFragment articleList;
	@InjectView(R.id.activity_news_viewpager) private ViewPager articlePager; 
	
	private SQLiteCursorLoader loader;
	/**
	 * State to apply in onLoadFinished. It is set to overview before the first load, so later
	 * reloads also return to the overview.
	 */
	private OverviewDetailContainer.OverviewDetailContainerState stateAfterReloading;
	private Loader<AsyncResult<RefreshContentStatus>> refreshLoader;
	private RefreshLoaderCallback refreshLoaderCallback;
	private ArticlePagerAdapter viewPagerAdapter;
	/**
	 * Holds the page whose fragment is reset when another page is selected.
	 */
	private int previousSelectedPosition = 0;
	
	private int selectedNewsId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		setCurrentState(OverviewDetailContainer.OverviewDetailContainerState.StateLoading);
		articleList.setListener(new NewsArticleListFragment.OnNewsArticleSelectedListener() {
			@Override
			public void onNewsArticleSelected(int index, NewsArticle newsArticle) {
				articlePager.setCurrentItem(index, false);
				setCurrentState(OverviewDetailContainer.OverviewDetailContainerState.StateDetail);
			}
		});
		
		// Listen to page change, so we can reset the position of the previous page when swiping.
		viewPagerAdapter = new ArticlePagerAdapter(getSupportFragmentManager(), null);
		articlePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageSelected(int page) {
				// getFragmentAtPosition can return null when that page's fragment no longer
				// exists.
				if(previousSelectedPosition >= 0) {
					ArticlePagerAdapter articlePagerAdapter = (ArticlePagerAdapter)articlePager.getAdapter();
					NewsArticleFragment oldPageFragment = (NewsArticleFragment)articlePagerAdapter.getFragmentAtPosition(previousSelectedPosition);
					if(oldPageFragment != null) {
						oldPageFragment.reset();
					}
				}				
				previousSelectedPosition = page;
			}
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			@Override public void onPageScrollStateChanged(int state) { }
		});
		// The refresh button is shown here. setCurrentState hides it again in every state except
		// overview.
		titleBar.setTitle("NIEUWS");
		titleBar.setRefreshState(TitleBar.RefreshState.StateVisible);
	}
	
	/**
	 * When back button is click, only do the default action when in the overview state.
	 * When in the detail state, navigate back to the overview state. 
	 */
	@Override
	public void onBackPressed() {
		if(container.getCurrentState() == OverviewDetailContainer.OverviewDetailContainerState.StateDetail) {
			setCurrentState(OverviewDetailContainer.OverviewDetailContainerState.StateOverview);
		}
		else {
			super.onBackPressed();
		}
	}
	
	public void setCurrentState(OverviewDetailContainer.OverviewDetailContainerState newState) {
		container.setCurrentState(newState);
		switch(newState) {
			case StateOverview:
				titleBar.setLeftButtonType(TitleBar.LeftButtonType.ButtonMenu);
				break;
			case StateDetail:
				titleBar.setLeftButtonType(TitleBar.LeftButtonType.ButtonBack);
				break;
			case StateLoading:
				titleBar.setLeftButtonType(TitleBar.LeftButtonType.ButtonMenu);
				break;
		}
		// Refresh is offered only in the overview. In detail and loading states it is gone.
		titleBar.setRefreshState(newState == OverviewDetailContainer.OverviewDetailContainerState.StateOverview ? TitleBar.RefreshState.StateVisible : TitleBar.RefreshState.StateGone);
	}
	
	/**
	 * Fetches data for the list and detail views from the database
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Pages follow this order, so a cursor row position equals its page index.
		String query = "SELECT * FROM newsitems ORDER BY date DESC";
		return new SQLiteCursorLoader(getApplicationContext(), databaseHelper, query, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		articleList.swapCursor(cursor);
		// A new adapter is built for each cursor, so pages always reflect the latest query.
		viewPagerAdapter = new ArticlePagerAdapter(getSupportFragmentManager(), cursor);
		articlePager.setAdapter(viewPagerAdapter);
		// A reload after refresh returns to the overview even if a detail page was open.
		setCurrentState(stateAfterReloading);
		navigateToNewsArticle(selectedNewsId);
		selectedNewsId = 0;
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) { }
	
	@Override
	public void onTabActivated() {
		super.onTabActivated();

		// The query loader is started only once. Later activations reuse it and refresh through
		// onContentChanged.
		if(loader == null) {
			container.postDelayed(new Runnable() {
				@Override
				public void run() {
					stateAfterReloading = OverviewDetailContainer.OverviewDetailContainerState.StateOverview;
					// initLoader with id 0 returns the existing loader if one was already created.
					// A second posted runnable therefore does not start another query.
					loader = (SQLiteCursorLoader)getSupportLoaderManager().initLoader(0, null, NewsActivity.this);
				}
			}, 250);
		}
	}
	
	@Override
	public void onRefreshButtonPressed() {
		// Update title bar to show it's busy
		titleBar.setRefreshState(TitleBar.RefreshState.StateBusy);
		
		// Start loader. To update the data in our content list.
		if(refreshLoader == null) {
			refreshLoaderCallback = new RefreshLoaderCallback();
			// Id 1 keeps the refresh loader separate from the cursor loader with id 0.
			refreshLoader = getSupportLoaderManager().initLoader(1, null, refreshLoaderCallback);
		}
		else {
			// After the first refresh, restartLoader discards the previous task so a new refresh
			// runs.
			refreshLoader = getSupportLoaderManager().restartLoader(1, null, refreshLoaderCallback);
		}
		// Starts loading on whichever loader the calls above returned.
		refreshLoader.forceLoad();
	}
	
	public void startShowNewsArticle(NewsArticle newsItem) {
		if(viewPagerAdapter.getCursor() != null) {
			navigateToNewsArticle(newsItem.getId());			
		}
		else {
			// Remember which article to show once the news is loaded
			selectedNewsId = newsItem.getId();
		}
	}
	
	/**
	 * Tries to navigate to the article with the provided id.
	 * This will only happen if the news article is present in the current news article list (which is stored in the PagerAdapter).
	 * 
	 * @param id
	 */
	private void navigateToNewsArticle(int id) {
		// When an article id was set to show, go to the matching page
		if(id > 0) {
			Cursor cursor = viewPagerAdapter.getCursor();
			// Moves before the first row so the loop below visits every row, whatever position the
			// cursor was left at.
			cursor.moveToPosition(-1);
			
			// Check if database items matches id
			while(cursor.moveToNext()) {
				// Ids of 0 or less are skipped by the guard above. Stops at the first matching
				// row.
				final int articleId = cursor.getInt(cursor.getColumnIndex("_id"));
				if(articleId == id) {
					// Move to the correct page
					articlePager.setCurrentItem(cursor.getPosition(), false);
					setCurrentState(OverviewDetailContainer.OverviewDetailContainerState.StateDetail);
					break;
				}
			}
		}
	}
	
	private class RefreshLoaderCallback implements LoaderManager.LoaderCallbacks<AsyncResult<RefreshContentStatus>> {
		@Override
		public Loader<AsyncResult<RefreshContentStatus>> onCreateLoader(int id, Bundle args) {
			return new RefreshContentTaskLoader(getApplicationContext(), ContentType.News);
		}
	
		@Override
		public void onLoadFinished(Loader<AsyncResult<RefreshContentStatus>> loader, AsyncResult<RefreshContentStatus> data) {
			titleBar.setRefreshState(TitleBar.RefreshState.StateVisible);
			if(data.getData() == RefreshContentStatus.HasChanges) {
				// Only real changes trigger a re-query of the news cursor, which then rebuilds the
				// list and pager.
				NewsActivity.this.loader.onContentChanged();
			}
		}
	
		@Override
		public void onLoaderReset(Loader<AsyncResult<RefreshContentStatus>> loader) {
			// Restores the refresh icon if the loader is reset before finishing.
			titleBar.setRefreshState(TitleBar.RefreshState.StateVisible);
		}
	}
	
	/**
	 * Creates NewsArticleFragments based on the loaded news cursor
	 */
	private class ArticlePagerAdapter extends CursorPagerAdapter {
		public ArticlePagerAdapter(FragmentManager fm, Cursor cursor) {
			super(fm, cursor);
		}

		@Override
		protected Fragment createFragment(int position, Cursor cursor) {
			// The article is built from the cursor's current row for this page.
			return NewsArticleFragment.newInstance(new NewsArticle(cursor));
		}
	}
}
