/*
 * Home tab that hosts a featured-articles fragment and a featured-news fragment, and ties their
 * automatic scrolling to the tab and activity lifecycle. Scrolling starts, with the news list
 * reloaded first, on tab activation and on activity restart. It stops on tab deactivation and on
 * pause. Creation also asks SearchIndexManager to process its queue, with this activity as
 * context.
 */
package nl.galreno.seksoa.ui.activities.tablet;

import android.os.Bundle;
import android.view.ViewGroup;

import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.database.DatabaseHelper;
import nl.galreno.seksoa.businesslogic.managers.SearchIndexManager;
import nl.galreno.seksoa.ui.activities.BaseTabletActivity;
import nl.galreno.seksoa.ui.fragments.FeaturedArticlesListFragment;
import nl.galreno.seksoa.ui.fragments.FeaturedItemsListFragment;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

public class HomeActivity extends BaseTabletActivity {
  @Inject private DatabaseHelper databaseHelper;
  @Inject private LayoutUtil layoutUtil;
  
  @InjectFragment(R.id.fragment_featuredarticles_list) private FeaturedArticlesListFragment categoriesList;
  @InjectFragment(R.id.fragment_featurednews_list) private FeaturedItemsListFragment newsList;
  @InjectView(R.id.activity_home_container) private ViewGroup container;
  
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home);
    SearchIndexManager.get().processQueue(this);
  }
  
  @Override
  public void onTabActivated() {
    super.onTabActivated();
    getTitleBar().setBackButtonActive(false);
    // A null title leaves the title bar without a title on the home tab.
    getTitleBar().setTitle(null);
    categoriesList.startScrolling();
    newsList.reload();
    newsList.startScrolling();
  }
  
  @Override
  public void onTabDeactivated() {
    super.onTabDeactivated();
    categoriesList.stopScrolling();
    newsList.stopScrolling();
  }
  
  @Override
  public void onPauseActivity() {
    super.onPauseActivity();
    categoriesList.stopScrolling();
    newsList.stopScrolling();
  }
  
  @Override
  public void onRestartActivity() {
    // This mirrors onTabActivated, so returning to the activity reloads the news and resumes both
    // scrollers that onPauseActivity stopped.
    super.onRestartActivity();
    categoriesList.startScrolling();
    newsList.reload();
    newsList.startScrolling();
  }
}
