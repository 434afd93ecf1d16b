/*
 * Hosts seven tab activities in a TabHost beside a slide-out menu, revealing the menu by shifting
 * the tab content to the right. Menu selections, navigation requests and the three scroll grabber
 * callbacks all lead to changeTab or setMenuActive. changeTab notifies TabCallback activities,
 * selects the tab through the index stored by addTab, and closes the menu. Opening and closing run
 * a SlideAnimation, which calls setContentOffset on every frame to move the content margins and
 * pass an openness ratio to the menu. Navigation methods switch tabs first and then call into the
 * activity that is now current.
 */
package nl.galreno.seksoa.ui.activities.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.managers.ArticleManager;
import nl.galreno.seksoa.businesslogic.managers.NewsManager;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.businesslogic.models.Category;
import nl.galreno.seksoa.businesslogic.models.NewsArticle;
import nl.galreno.seksoa.ui.NavigationContext;
import nl.galreno.seksoa.ui.Tab;
import nl.galreno.seksoa.ui.activities.BasePhoneActivity;
import nl.galreno.seksoa.ui.activities.TabCallback;
import nl.galreno.seksoa.ui.controls.ScrollGrabber;
import nl.galreno.seksoa.ui.controls.phone.MenuView;
import nl.galreno.seksoa.ui.controls.phone.OverviewDetailContainer;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import roboguice.activity.RoboTabActivity;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class TabHostActivity extends RoboTabActivity implements ScrollGrabber.ScrollGrabberListener, NavigationContext {
	private TabHost tabHost;
	
	@InjectView(R.id.activity_tabhost_menu)
	private MenuView menu;
	
	@InjectView(R.id.activity_tabhost_overlay)
	private View overlay;
	
	@InjectView(android.R.id.tabcontent)
	private FrameLayout tabContent;
	
	@Inject
	private LayoutUtil layoutUtil;
	
	@Inject
	private ArticleManager articleManager;
	
	@Inject
	private NewsManager newsManager;
	
	private boolean isPaused;
	
	private boolean menuActive = false;
	/**
	 * Set once in onCreate to the smaller of 300dp and the screen width minus 70dp. It is the
	 * content offset when the menu is fully open.
	 */
	private int menuWidth;
	/**
	 * The last slide started by setMenuActive, kept so a running slide can be cleared before a new
	 * one begins.
	 */
	private Animation animation;
	
	/**
	 * Content offset captured when a grab starts; drag distances are applied relative to it.
	 */
	private int scrollStartX;
	
	private Tab currentTab;
	
	/**
	 * Filled by addTab. changeTab unboxes the lookup, so a Tab that was never added gives null and
	 * throws a NullPointerException.
	 */
	private Map<Tab,Integer> tabIndexes = new HashMap<Tab,Integer>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabhost);
        
        currentTab = Tab.Home;
        
        tabHost = getTabHost();
        
        addTab(0, Tab.Home, HomeActivity.class);
        addTab(1, Tab.News, NewsActivity.class);
        addTab(2, Tab.Events, EventsActivity.class);
        addTab(3, Tab.Articles, ArticlesActivity.class);
        addTab(4, Tab.Favorites, FavoritesActivity.class);
        addTab(5, Tab.Colophon, ColophonActivity.class);
        addTab(6, Tab.Search, SearchActivity.class);
        
        tabHost.setCurrentTab(0);
        
        // Menu configuration.
        int desiredMaxWidth = layoutUtil.dpToPx(300);
        int maxWidth = layoutUtil.getDisplayMetrics().widthPixels - layoutUtil.dpToPx(70);
        
        ViewGroup.LayoutParams params = menu.getLayoutParams();
        // Example with a 1080px-wide screen at density 3: 300dp is 900px and 1080 minus 210 is
        // 870px, so the menu gets 870px.
        params.width = (maxWidth < desiredMaxWidth) ? maxWidth : desiredMaxWidth;
        
        menuWidth = params.width;
        menu.setLayoutParams(params);
        
        // Switch to the tab that was selected in the menu; the articles item toggles the category menu.
        menu.setOnItemSelectedListener(new MenuView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(Tab tab) {
				// The Articles item switches no tab; it only opens or closes the category list.
				// The Articles tab is reached when a category is picked.
				if (tab != Tab.Articles) {
					changeTab(tab);
					menu.setCategoryMenuActive(false);
				} else {
					menu.toggleCategoryMenu();
				}
			}

			@Override
			public void onCategorySelected(Category category) {
				navigateToCategory(category);
			}
        });
        
        // Touching the overlay hides the keyboard of the menu.
        overlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				menu.hideKeyboard(event);
				// Returning false leaves the touch unconsumed, so the event still reaches the
				// views underneath.
				return false;
			}
		});
        
        // Open the news article or article given by the "message" extra, if any.
        String message = getIntent().getStringExtra("message" );
        if ( message != null ) {
        	Ln.e("TabHostActivity " + message);
        	
        	// News article?
        	NewsArticle newsArticle = newsManager.getNewsArticle(message);
        	if ( newsArticle != null ) {
        		navigateToNewsArticle( newsArticle );
        	} else {
        		Article article = articleManager.getArticle(message);
        		if ( article != null ) {
        			navigateToArticle(article);
    	    	}
        	}
    	}
      
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();

        isPaused = true;
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        
        if (isPaused) {
        }

        isPaused = false;
    }
    
    private void changeTab(Tab newTab) {
    	Activity previousActivity = getCurrentActivity();
    	// Deactivation is sent only when the tab really changes. Activation below is sent even
    	// when the same tab is chosen again.
    	if ( newTab != currentTab && previousActivity != null && previousActivity instanceof TabCallback) {
    		((TabCallback)previousActivity).onTabDeactivated();
    	}

    	menu.setSelectedItem(newTab);
    	tabHost.setCurrentTab(tabIndexes.get(newTab).intValue());
    	currentTab = newTab;
    	setMenuActive(false);
    	
    	// Fetched again because after setCurrentTab the current activity belongs to the new tab.
    	Activity activity = getCurrentActivity();
    	if ( activity != null && activity instanceof TabCallback) {
    		((TabCallback)activity).onTabActivated();
    	}
    }
    
    public void navigateToCategory(Category category)
    {
    	// Put the container in loading state when a different category is going to be loaded.
		ArticlesActivity articleActivity = (ArticlesActivity)getLocalActivityManager().getActivity(Tab.Articles.getTitle());
		// Loading is shown only when no category is loaded yet or the requested id differs from
		// the current one.
		if ( articleActivity != null && (articleActivity.getCurrentCategory() == null || articleActivity.getCurrentCategory().getId() != category.getId()) ) {
			articleActivity.setCurrentState(OverviewDetailContainer.OverviewDetailContainerState.StateLoading);
		}

    	changeTab(Tab.Articles);
    	// For the category already on screen, the tab is shown without reloading.
    	if ( articleActivity.getCurrentCategory() == null || articleActivity.getCurrentCategory().getId() != category.getId() ) {
	    	ArticlesActivity activity = (ArticlesActivity)getCurrentActivity();
	    	activity.loadCategory(category);
    	}
    }
    
    @Override
    public void navigateToArticle(Article article)
    {
    	navigateToArticle( article, null );
    }
    
    @Override
    public void navigateToArticle( Article article, NewsArticle backArticle )
    {
		// An article always shows the loading state first, even if it is already displayed.
		ArticlesActivity articleActivity = (ArticlesActivity)getLocalActivityManager().getActivity(Tab.Articles.getTitle());
		if ( articleActivity != null ) {
			articleActivity.setCurrentState(OverviewDetailContainer.OverviewDetailContainerState.StateLoading);
		}
    	
    	changeTab(Tab.Articles);
    	
    	ArticlesActivity activity = (ArticlesActivity)getCurrentActivity();
    	activity.loadArticle(article, backArticle );
    }
    
    @Override
    public void navigateToArticleSearch(String query)
    {
    	// Put the container in loading state before the search is loaded.
		ArticlesActivity articleActivity = (ArticlesActivity)getLocalActivityManager().getActivity(Tab.Articles.getTitle());
		if ( articleActivity != null ) {
			articleActivity.setCurrentState(OverviewDetailContainer.OverviewDetailContainerState.StateLoading);
		}
        
        // The category list is folded away before search results are shown.
        menu.setCategoryMenuActive(false);

    	changeTab(Tab.Articles);
    	
    	ArticlesActivity activity = (ArticlesActivity)getCurrentActivity();
    	activity.loadSearch( query );
    }
    
    public void toggleMenu()
    {
    	if ( menuActive )
    		setMenuActive(false);
    	else
    		setMenuActive(true);
    }
    
    private void setMenuActive( boolean active )
    {
    	// Stops the running slide so that it and the new slide do not both drive setContentOffset.
    	if ( animation != null ) {
    		tabContent.clearAnimation();
    	}
    	
    	if ( active ) {
    		menuActive = true;
    		
        	// Starts from the content's current left edge, so a slide that follows a partial drag
        	// or an interrupted slide continues from where the content is.
        	animation = new SlideAnimation(tabContent.getLeft(),menuWidth);
        	
        	// While the menu is open, the grabber covers the full screen width, so a drag anywhere
        	// on the content can close it.
        	menu.setInterceptTouches(false);
        	
        	// Set the width of the scroll grabber. So the user can grab the screen when the menu is open.
        	((BasePhoneActivity)getCurrentActivity()).setScrollGrabberWidth(layoutUtil.getDisplayMetrics().widthPixels);
    	} else {
    		menuActive = false;
    		
        	animation = new SlideAnimation(tabContent.getLeft(),0);
        	animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {	}
				@Override
				public void onAnimationRepeat(Animation animation) { }
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// When the animation has finished, make sure the category menu is 
					// hidden from the menu but not animated.
					menu.setCategoryMenuActive(false, false);
				}
			});
        	// When closed, only a 20dp strip at the edge grabs drags.
        	menu.setInterceptTouches(true);
        	
        	((BasePhoneActivity)getCurrentActivity()).setScrollGrabberWidth(layoutUtil.dpToPx(20));
    	}
    	
    	tabContent.startAnimation(animation);
    }
    
    private void setContentOffset(int offset)
    {
    	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)tabContent.getLayoutParams();
    	// Shifting both margins by the same amount moves the content right while keeping its
    	// width.
    	params.leftMargin = offset;
    	params.rightMargin = -offset;
    	tabContent.setLayoutParams(params);
    	
    	// The ratio is 1 at offset 0 and 0 at offset menuWidth. For example, with menuWidth 870
    	// and offset 435 it is (870 - 435) / 870 = 0.5.
    	float opennessRatio = ((float)menuWidth - offset) / (float)menuWidth;
        menu.setAnimationParameters(offset, opennessRatio);
        menu.invalidate();
    }
    
    private int getContentOffset()
    {
    	return tabContent.getLeft();
    }
    
    private class SlideAnimation extends Animation
    {
    	private int startPosition;
    	private int endPosition;
    	
    	public SlideAnimation( int startPosition, int endPosition )
    	{
    		this.startPosition = startPosition;
    		this.endPosition = endPosition;
    		// Every slide lasts 250 ms, however far the content has to travel.
    		setDuration(250);
    	}
        @Override
    	protected void applyTransformation(float interpolatedTime, Transformation t) {
        	super.applyTransformation(interpolatedTime, t);
        	
        	// Linear blend of the two positions. Closing from 870 at interpolatedTime 0.4 gives
        	// 870 + (0 - 870) * 0.4 = 522.
        	int newPosition = (int)(startPosition + (endPosition - startPosition) * interpolatedTime);
        	setContentOffset( newPosition );
        }
    }
    
    private void addTab(int index, Tab tab, Class<?> activityClass) {
    	tabIndexes.put(tab, index);
    	
        Intent intent = new Intent(this, activityClass);
    	
        // Initialize a TabSpec for each tab and add it to the TabHost
        TabHost.TabSpec spec = tabHost.newTabSpec(tab.getTitle());
        spec.setContent(intent);
        spec.setIndicator(tab.getTitle());
        tabHost.addTab(spec);
        tabHost.setCurrentTab(index);
    }

	@Override
	public void onGrabberScrollStart() {
		scrollStartX = getContentOffset();
	}

	@Override
	public void onGrabberScroll(float startX, float finishX) {
		// Distance is positive when the finger moves left. For example, scrollStartX 870, startX
		// 500 and finishX 200 give a distance of 300 and x = 570, which is then clamped to the
		// range 0 to menuWidth.
		float distance = startX - finishX;
		
		int x = (int)(scrollStartX - distance);
		if ( x < 0 )
			x = 0;
		if ( x > menuWidth )
			x = menuWidth;
		
		setContentOffset(x);
	}

	@Override
	public void onGrabberScrollEnd() {
		int x = getContentOffset();
		// Snaps to the nearer end. With menuWidth 870 the threshold is 435, so 434 closes the menu
		// and 435 opens it.
		if ( x < (menuWidth / 2) ) {
			setMenuActive(false);
		} else {
			setMenuActive(true);
		}
	}

	@Override
	public void navigateToNewsArticle(NewsArticle article) {
		NewsActivity newsActivity = (NewsActivity)getLocalActivityManager().getActivity(Tab.News.getTitle());
        
    	// After the switch, the current activity is the News tab's activity, which then shows the
    	// article.
    	changeTab(Tab.News);
    	
    	NewsActivity activity = (NewsActivity)getCurrentActivity();
    	activity.startShowNewsArticle( article );
	}
}
