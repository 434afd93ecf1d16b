/*
 * News tab in which a list fragment and a pager of news article fragments share one cursor over
 * newsitems, newest first. Picking a list row jumps the pager to the same position, and each page
 * change resets the fragment that was shown before. startShowNewsArticle can be called before any
 * data exists: it then stores the article id, and onLoadFinished navigates to it once the adapter
 * is built. After that, it navigates at once. The progress bar is hidden once a load finishes.
 */
package nl.galreno.seksoa.ui.activities.tablet;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.database.DatabaseHelper;
import nl.galreno.seksoa.businesslogic.managers.NewsManager;
import nl.galreno.seksoa.businesslogic.models.NewsArticle;
import nl.galreno.seksoa.ui.activities.BaseTabletActivity;
import nl.galreno.seksoa.ui.fragments.NewsArticleFragment;
import nl.galreno.seksoa.ui.fragments.NewsListFragment;
import nl.galreno.seksoa.ui.util.CursorPagerAdapter;

import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

public class NewsActivity extends BaseTabletActivity implements LoaderManager.LoaderCallbacks<Cursor> {
  @Inject private DatabaseHelper databaseHelper;
  @Inject private NewsManager newsManager;

  @InjectFragment(R.id.fragment_news_list) private NewsListFragment newsList;
  @InjectView(R.id.news_viewpager) private ViewPager articlePager;
  @InjectView(R.id.news_progressbar) private ProgressBar progressBar;
  
  /**
   * Stays null until the first load finishes; startShowNewsArticle uses that to decide whether to
   * navigate now or later.
   */
  private ArticlePagerAdapter articleAdapter;
  /**
   * The page shown before the current one; it starts at 0 so the first page change resets page 0.
   */
  private int previousSelectedPosition = 0;
  /**
   * A nullable Integer so null can mean no article is waiting. Only the most recent request is
   * kept.
   */
  private Integer selectedArticleId;
  
  /*
   * (non-Javadoc)
   * @see nl.galreno.seksoa.ui.activities.BaseTabletActivity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_news);
    
    // Set listeners
    newsList.setOnNewsArticleSelectedListener(new NewsListFragment.OnNewsArticleSelectedListener() {
      
      @Override
      public void onNewsArticleSelected(int position, NewsArticle newsArticle) {
        // List row and pager page positions match because both use the same cursor. Passing false
        // jumps without animation.
        articlePager.setCurrentItem(position, false);
      }
    });
    articlePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      
      @Override
      public void onPageSelected(int position) {
        // The fragment of the page being left is reset. For example, moving from page 2 to page 5
        // resets the fragment at 2 and then records 5. getFragmentAtPosition can return null,
        // which is why the result is checked.
        if (previousSelectedPosition >= 0) {
          ArticlePagerAdapter adapter = (ArticlePagerAdapter)articlePager.getAdapter();
          NewsArticleFragment fragment = (NewsArticleFragment)adapter.getFragmentAtPosition(previousSelectedPosition);
          if (fragment != null) {
            fragment.reset();
          }
        }
        previousSelectedPosition = position;
      }
      
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
      
      @Override
      public void onPageScrollStateChanged(int state) {}
    });
    
    // Initialize loader
    getSupportLoaderManager().initLoader(0, null, this);
  }
  
  /*
   * (non-Javadoc)
   * @see nl.galreno.seksoa.ui.activities.BaseTabletActivity#onTabActivated()
   */
  @Override
  public void onTabActivated() {
    super.onTabActivated();
    getTitleBar().setBackButtonActive(false);
    getTitleBar().setTitle("NIEUWS");
  }
  
  /**
   * Before the first load the adapter is null, so the id is stored for onLoadFinished instead.
   */
  public void startShowNewsArticle(NewsArticle newsArticle) {
    if (articleAdapter != null) {
      navigateToNewsArticle(newsArticle.getId());
    }
    else {
      selectedArticleId = newsArticle.getId();
    }
  }
  
  private void navigateToNewsArticle(int articleId) {
    // Find the article
    if (articleId > 0) {
      Cursor cursor = articleAdapter.getCursor();
      // Rewinding to before the first row lets moveToNext visit every row in order. The search is
      // linear, leaves the shared cursor on the matching row or past the end, and leaves the page
      // unchanged if no row matches.
      cursor.moveToPosition(-1);
      while (cursor.moveToNext()) {
        // Set the position
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        if (id == articleId) {
          articlePager.setCurrentItem(cursor.getPosition(), false);
          break;
        }
      }
    }
  }
  
  /*
   * (non-Javadoc)
   * @see android.support.v4.app.LoaderManager.LoaderCallbacks
   * #onCreateLoader(int, android.os.Bundle)
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    StringBuffer articleQuery = new StringBuffer();
    articleQuery.append("SELECT * FROM newsitems ");
    articleQuery.append("ORDER BY date DESC");
    return new SQLiteCursorLoader(getApplicationContext(), databaseHelper, articleQuery.toString(), null);
  }
  
  /*
   * (non-Javadoc)
   * @see android.support.v4.app.LoaderManager.LoaderCallbacks
   * #onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
   */
  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    // Set data
    newsList.swapCursor(cursor);
    // Each load builds a new adapter on the new cursor. Any stored article id is only resolved
    // after this, because navigateToNewsArticle reads the adapter's cursor.
    articleAdapter = new ArticlePagerAdapter(getSupportFragmentManager(), cursor);
    articlePager.setAdapter(articleAdapter);
    
    // Select the start article
    if (selectedArticleId != null) {
      navigateToNewsArticle(selectedArticleId);
      // Cleared so that a later reload does not jump to the same article again.
      selectedArticleId = null;
    }
    
    progressBar.setVisibility(View.GONE);
  }
  
  /*
   * (non-Javadoc)
   * @see android.support.v4.app.LoaderManager.LoaderCallbacks
   * #onLoaderReset(android.support.v4.content.Loader)
   */
  @Override
  public void onLoaderReset(Loader<Cursor> loader) {}
  
  /**
   * Article pager adapter.
   */
  private class ArticlePagerAdapter extends CursorPagerAdapter {
    public ArticlePagerAdapter(final FragmentManager fm, final Cursor dataCursor) {
      super(fm, dataCursor);
    }
    
    /*
     * (non-Javadoc)
     * @see nl.galreno.seksoa.ui.util.CursorPagerAdapter
     * #createFragment(int, android.database.Cursor)
     */
    @Override
    protected Fragment createFragment(int position, Cursor cursor) {
      // Each page wraps the NewsArticle built from the cursor row that the adapter passes in for
      // that position.
      return NewsArticleFragment.newInstance(new NewsArticle(cursor));
    }
  }
}
