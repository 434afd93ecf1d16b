/*
 * A bar of six TabBarItem children from its inflated layout, kept in a map keyed by Tab that is
 * built in onFinishInflate, plus a record of the selected tab. Clicking an item selects it, then
 * for News, Events and Articles records a refresh timestamp in Preferences and clears that badge,
 * then notifies the listener. Badge counts are read from the managers only once, at inflation.
 * setSelectedTab needs the map, so external calls must come after onFinishInflate.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import nl.galreno.seksoa.Preferences;
import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.managers.ArticleManager;
import nl.galreno.seksoa.businesslogic.managers.EventManager;
import nl.galreno.seksoa.businesslogic.managers.NewsManager;
import nl.galreno.seksoa.ui.Tab;

import roboguice.RoboGuice;

public class TabBar extends LinearLayout {
    @Inject private ArticleManager articleManager;
    @Inject private EventManager eventManager;
    @Inject private NewsManager newsManager;
    @Inject private Preferences preferences;
    /**
     * Filled once in onFinishInflate; it is null before then.
     */
    private Map<Tab, TabBarItem> tabBarItems;
    private Tab selectedTab;
    private OnTabSelectedListener onTabSelectedListener;

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        RoboGuice.getInjector(context).injectMembers(this);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        this.onTabSelectedListener = onTabSelectedListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.tabBarItems = new HashMap<Tab, TabBarItem>();
        this.tabBarItems.put(Tab.Home, createTabBarItem(R.id.c_tabbar_item_home, Tab.Home));
        this.tabBarItems.put(Tab.News, createTabBarItem(R.id.c_tabbar_item_news, Tab.News, newsManager.getNewsBadgeCount()));
        this.tabBarItems.put(Tab.Events, createTabBarItem(R.id.c_tabbar_item_events, Tab.Events, eventManager.getEventsBadgeCount()));
        this.tabBarItems.put(Tab.Articles, createTabBarItem(R.id.c_tabbar_item_articles, Tab.Articles, articleManager.getArticlesBadgeCount()));
        this.tabBarItems.put(Tab.Favorites, createTabBarItem(R.id.c_tabbar_item_favorites, Tab.Favorites));
        this.tabBarItems.put(Tab.Colophon, createTabBarItem(R.id.c_tabbar_item_colophon, Tab.Colophon));

        // Home starts out selected. Because selectedTab is still null at this point, the deselect
        // step is skipped.
        setSelectedTab(Tab.Home);
    }

    public void setSelectedTab(Tab tab) {
        // Selecting the tab that is already selected does nothing, so a repeated click cannot
        // toggle it off. Passing null deselects every tab.
        if (tab != this.selectedTab) {
            if (this.selectedTab != null) {
                // The tab must be one of the six keys put in the map. Any other tab gives null
                // here, and calling setSelected on it fails.
                tabBarItems.get(this.selectedTab).setSelected(false);
            }

            this.selectedTab = tab;

            if (this.selectedTab != null) {
                tabBarItems.get(this.selectedTab).setSelected(true);
            }
        }
    }

    private TabBarItem createTabBarItem(int id, Tab tab) {
        return createTabBarItem(id, tab, 0);
    }

    private TabBarItem createTabBarItem(int id, final Tab tab, int badgeCount) {
        // findViewById searches only this bar's own view tree, so each id must be inside the
        // TabBar layout and its view must be a TabBarItem, or the cast fails.
        TabBarItem item = (TabBarItem) findViewById(id);
        item.setTitle(tab.getTitle());
        item.setIcon(tab.getIconResId());
        item.setBadgeCount(badgeCount);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabBarItemClick(tab);
            }
        });

        return item;
    }

    /**
     * Steps run in this order so the listener is called only after selection and badge state have
     * been updated.
     */
    private void onTabBarItemClick(Tab tab) {
        setSelectedTab(tab);
        updateTabBadgeCount(tab);

        if (onTabSelectedListener != null) {
            onTabSelectedListener.onTabSelected(tab);
        }
    }

    /**
     * Only three tabs carry badges. For these, the refresh timestamp is recorded first and the
     * badge is then set to zero, which hides it.
     */
    private void updateTabBadgeCount(Tab tab) {
        switch (tab) {
            case Articles:
                preferences.updateLastArticlesRefreshTimestamp();
                break;

            case Events:
                preferences.updateLastEventsRefreshTimestamp();
                break;

            case News:
                preferences.updateLastNewsRefreshTimestamp();
                break;

            // Any other tab returns here and skips the reset below; clicking Home, for example,
            // changes no badge.
            default:
                return;
        }

        tabBarItems.get(tab).setBadgeCount(0);
    }

    public interface OnTabSelectedListener {
        public void onTabSelected(Tab tab);
    }
}
