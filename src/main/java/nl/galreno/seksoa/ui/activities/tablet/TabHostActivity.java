/*
 * Hosts five section activities in a TabHost and keeps the custom TabBar, the current tab and a
 * slide-in colophon panel in step. Tab choices from the TabBar go through changeTab, which tells
 * the outgoing TabCallback activity it is deactivated, closes the colophon, switches both the bar
 * and the host, and then tells the incoming activity it is activated. The navigateTo methods first
 * switch to the News or Articles tab, then cast the now-current activity to hand it the item to
 * show. Showing the colophon pauses the current activity and makes the overlay swallow touches;
 * hiding it restarts that activity and lifts the block.
 */
package nl.galreno.seksoa.ui.activities.tablet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.google.inject.Inject;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import nl.galreno.seksoa.Device;
import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.managers.ArticleManager;
import nl.galreno.seksoa.businesslogic.managers.NewsManager;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.businesslogic.models.NewsArticle;
import nl.galreno.seksoa.ui.NavigationContext;
import nl.galreno.seksoa.ui.NavigationController;
import nl.galreno.seksoa.ui.Tab;
import nl.galreno.seksoa.ui.activities.BaseTabletActivity;
import nl.galreno.seksoa.ui.activities.TabCallback;
import nl.galreno.seksoa.ui.controls.Colophon;
import nl.galreno.seksoa.ui.controls.SearchIndexer;
import nl.galreno.seksoa.ui.controls.TabBar;
import nl.galreno.seksoa.ui.controls.TitleBar;
import nl.galreno.seksoa.ui.listeners.ColophonActionListener;

import roboguice.activity.RoboTabActivity;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

/**
 * The TabHostActivity controls the different activities that belong to the
 * different sections of the app: the home section {@linkplain HomeActivity},
 * the news section {@linkplain NewsActivity}, the events section
 * {@linkplain EventsActivity}, the articles section
 * {@linkplain ArticlesActivity} and the favorites section
 * {@linkplain FavoritesActivity}. It also controls the {@linkplain TabBar}, but
 * not the {@linkplain TitleBar}.
 * 
 */
public class TabHostActivity extends RoboTabActivity implements NavigationContext {
	@Inject
	private NavigationController controller;
	
	@Inject
	private NewsManager newsManager;
	
	@Inject
	private ArticleManager articleManager;
	
	/**
	 * Converts the search indexer's top offset from dp to pixels in onCreate.
	 */
	@Inject
	private Device device;	
	
	/**
	 * Faded to a partial alpha while the colophon is shown, and made to consume touches so the
	 * page below cannot be used.
	 */
	@InjectView(R.id.activity_tabhost_overlay)
	private View overlay;
	/**
	 * Slides in from the right: it is offset by its own width and animated to zero.
	 */
	@InjectView(R.id.activity_tabhost_colophon)
	private Colophon colophon;
	@InjectView(R.id.activity_tabhost_tabbar)
	private TabBar tabBar;
	@InjectView(R.id.titlebar)
	private TitleBar titleBar;
	
	/**
	 * Tabs are added in the order Home, News, Events, Articles, Favorites, so positions 0 to 4
	 * must match what Tab.getIndex returns, since changeTab switches by that index.
	 */
	private TabHost tabHost;
	/**
	 * Compared in changeTab to decide whether onTabDeactivated is sent and whether the colophon
	 * hides with animation; also restored to the TabBar when the colophon hides.
	 */
	private Tab currentTab;
	/**
	 * Flipped at the start of showColophon and hideColophon, before the animation runs, so a
	 * repeated call during an animation does nothing.
	 */
	private boolean colophonActive = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabhost);
		
		// Stays invisible until the show animation starts.
		this.colophon.setVisibility(View.INVISIBLE);
		this.colophon.setListener(new ColophonActionListener() {
			@Override
			public void onColophonClose() {
				hideColophon(true);
			}
		});
		
		// Add the activities to the tabhost
		this.currentTab = Tab.Home;
		this.tabHost = getTabHost();
		addTab(Tab.Home, HomeActivity.class);
		addTab(Tab.News, NewsActivity.class);
		addTab(Tab.Events, EventsActivity.class);
		addTab(Tab.Articles, ArticlesActivity.class);
		addTab(Tab.Favorites, FavoritesActivity.class);
		// Position 0 is Home, the first tab added, matching currentTab above.
		this.tabHost.setCurrentTab(0);
		
		// Change the active activity when another tab of the TabBar was chosen
		this.tabBar.setOnTabSelectedListener(new TabBar.OnTabSelectedListener() {			
			@Override
			public void onTabSelected(final Tab tab) {
				final int tabIndex = tab.getIndex();
				// A negative index means the tab has no page in the host, as with Colophon; the
				// current page stays and the choice is passed to its TabCallback, if it has one.
				if (tabIndex >= 0) {
					changeTab(tab);
				} else {
					Activity currentActivity = getCurrentActivity();
					if ((currentActivity != null) && (currentActivity instanceof TabCallback)) {
						((TabCallback)currentActivity).onTabSelected(tab);
					}
					if (tab == Tab.Colophon) {
						// Only toggled over a BaseTabletActivity, because pauseActivity and
						// restartActivity cast the current page to that type.
						if (currentActivity instanceof BaseTabletActivity) {
							toggleColophon();
							if (!colophonActive) {
								return;
							}
						}
					}
				}
			}
		});
		
		//Sets margin to titlebartop
		RelativeLayout container = (RelativeLayout) findViewById(R.id.titlebarcontainer);
		RelativeLayout.LayoutParams searchindexparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// The indexer fills the title bar container but starts 37.5 dp below its top.
		searchindexparams.topMargin = device.dpToPx(37.5f);
		SearchIndexer indexer = new SearchIndexer(this, null, this.titleBar);
		container.addView(indexer, searchindexparams);
		// The indexer is given the title bar and then registered with it, so each refers to the
		// other.
		this.titleBar.setSearchIndexer(indexer);

		Ln.e("TabHostActivity");
		// The extra is tried first as a news article and then as an article; if neither is found,
		// Home stays shown. This runs after all tabs exist, because both navigations switch tabs.
		String message = this.getIntent().getStringExtra("message");
		if (message != null) {
			Ln.e("TabHostActivity " + message);
			NewsArticle newsArticle = this.newsManager.getNewsArticle(message);
			if (newsArticle != null) {
				this.navigateToNewsArticle(newsArticle);
			} else {
				Article article = this.articleManager.getArticle(message);
				if (article != null) {
					this.navigateToArticle(article);
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back only closes an open colophon, with animation; when it is closed the press has no
		// further effect here.
		if (this.colophonActive) {
			hideColophon(true);
		}
	}
		
	/**
	 * Returns the {@linkplain TitleBar} associated to the TabHostActivity
	 * @return
	 */
	public TitleBar getTitleBar() {
		return titleBar;
	}
	
	/**
	 * Allows this activity to lose focus and place it into the paused state.
	 * This can be used to preserve resources.
	 */
	public void pauseActivity() {		
		// Cast to BaseTabletActivity; called when the colophon's show animation starts.
		BaseTabletActivity activity = (BaseTabletActivity) getCurrentActivity();		
		activity.onPauseActivity();
	}
	
	/**
	 * Resumes the activity from an interrupted state into a running state when
	 * it's still at the top of activity stack.
	 */
	public void restartActivity() {
		// Called when the colophon's hide animation ends.
		BaseTabletActivity activity = (BaseTabletActivity) getCurrentActivity();
		activity.onRestartActivity();
	}
	
	@Override
	public void navigateToArticleSearch(String searchText) {
		// The tab is switched before the cast, so getCurrentActivity returns the Articles page.
		changeTab(Tab.Articles);
		ArticlesActivity activity = (ArticlesActivity)getCurrentActivity();
		activity.startSearch(searchText);
	}
	
	@Override
	public void navigateToNewsArticle(NewsArticle newsArticle) {
		changeTab(Tab.News);
		NewsActivity activity = (NewsActivity)getCurrentActivity();
		activity.startShowNewsArticle(newsArticle);
	}

	@Override
	public void navigateToArticle(Article article) {
		this.navigateToArticle(article, null);
	}
	
	@Override
	public void navigateToArticle(Article article, NewsArticle backArticle) {
		// Found by its tab tag, the tab title; it is null if that tab's activity has not been
		// created yet, and then the Loading step is skipped.
		ArticlesActivity longAgoInstantiatedActivity = (ArticlesActivity)getLocalActivityManager().getActivity(Tab.Articles.getTitle());
		if (longAgoInstantiatedActivity != null) {
			longAgoInstantiatedActivity.setState(ArticlesActivity.ArticlesActivityState.Loading);
		}
		// With false, onTabActivated is not sent; the article is handed over by startShowArticle
		// below.
		changeTab(Tab.Articles, false);
		ArticlesActivity currentActivity = (ArticlesActivity)getCurrentActivity();
		currentActivity.startShowArticle(article, backArticle);
	}
	
	private void addTab(Tab tab, Class<?> activityClass) {
		Intent intent = new Intent(this, activityClass);
		// The title serves as both tag and indicator; navigateToArticle relies on the tag to look
		// up the Articles activity.
		TabHost.TabSpec spec = this.tabHost.newTabSpec(tab.getTitle());
		spec.setContent(intent);
		spec.setIndicator(tab.getTitle());
		this.tabHost.addTab(spec);
	}
	
	private void changeTab(Tab tab) {
		changeTab(tab, true);
	}
	
	private void changeTab(Tab tab, boolean activateNewTab) {
		Activity previousCurrentActivity = getCurrentActivity();
		// onTabDeactivated is sent only when moving to a different tab, not when the same tab is
		// chosen again.
		if ((tab != this.currentTab) && (previousCurrentActivity != null) && (previousCurrentActivity instanceof TabCallback)) {
			((TabCallback)previousCurrentActivity).onTabDeactivated();
		}
		
		if ((previousCurrentActivity != null) && (previousCurrentActivity instanceof BaseTabletActivity)) {
			// Hides with animation only when the same tab is chosen again. Example: colophon open
			// on News, Events chosen, then hideColophon(false) runs with zero duration.
			hideColophon(this.currentTab == tab);
		}
		
		this.tabBar.setSelectedTab(tab);
		this.tabHost.setCurrentTab(tab.getIndex());
		this.currentTab = tab;
		
		Activity activity = getCurrentActivity();
		// Sent even when the same tab is chosen again, unless activateNewTab is false.
		if (activateNewTab && (activity != null) && (activity instanceof TabCallback)) {
			((TabCallback)activity).onTabActivated();
		}
	}
	
	private void toggleColophon() {
		if (this.colophonActive) {
			hideColophon(true);
		} else {
			showColophon();
		}
	}
	
	private void showColophon() {
		if (!this.colophonActive) {
			this.colophonActive = true;
			AnimatorSet animation = new AnimatorSet();
			// Overlay alpha goes from 0 to 0.25 while the colophon moves from its width offset to
			// 0.
			animation.playTogether(
					ObjectAnimator.ofFloat(this.overlay, "alpha", 0f, 0.25f),
					ObjectAnimator.ofFloat(this.colophon, "translationX", this.colophon.getWidth(), 0f)
					);
			animation.addListener(new Animator.AnimatorListener() {				
				@Override
				public void onAnimationStart(Animator animation) {
					// On start the current page is paused, the colophon shown and touches on the
					// overlay blocked; its content is only loaded once the slide has ended.
					pauseActivity();
					colophon.setVisibility(View.VISIBLE);
					setOverlayBlocking(true);
				}				
				@Override public void onAnimationRepeat(Animator animation) { }				
				@Override
				public void onAnimationEnd(Animator animation) {
					colophon.load();
				}				
				@Override public void onAnimationCancel(Animator animation) { }
			});
			animation.start();
		}
	}
	
	private void hideColophon(boolean animated) {
		if (this.colophonActive) {
			this.colophonActive = false;
			AnimatorSet animation = new AnimatorSet();
			// The colophon slides back out by its width while the overlay fades to 0.
			animation.playTogether(
					ObjectAnimator.ofFloat(this.overlay, "alpha", 0.26f, 0f),
					ObjectAnimator.ofFloat(this.colophon, "translationX", 0f, this.colophon.getWidth())
					);
			if (!animated) {
				// With zero duration the listener still fires, so restart and unblocking still
				// happen.
				animation.setDuration(0);
			}
			animation.addListener(new Animator.AnimatorListener() {				
				@Override
				public void onAnimationStart(Animator animation) {
					// Puts the TabBar selection back on currentTab.
					tabBar.setSelectedTab(currentTab);
				}				
				@Override public void onAnimationRepeat(Animator animation) { }				
				@Override
				public void onAnimationEnd(Animator animation) {
					// The page is restarted and touches let through only after the panel is fully
					// out.
					restartActivity();
					setOverlayBlocking(false);
				}				
				@Override public void onAnimationCancel(Animator animation) { }
			});
			animation.start();
		}
	}
	
	private void setOverlayBlocking(boolean blocking) {
		if (blocking) {
			// Returning true consumes every touch on the overlay, so none reach views beneath it;
			// passing null restores normal handling.
			this.overlay.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		} else {
			this.overlay.setOnTouchListener(null);
		}
	}
}
