/*
 * Shows the bookmarked articles in a ViewAnimator with two children: child 0 is the grid with its
 * header, and child 1 is a ViewPager of article fragments. A cursor loader queries the bookmarked
 * articles, newest bookmark first, and onLoadFinished hands the resulting cursor to both the grid
 * and the pager adapter. Picking a grid item copies the grid's cursor into the pager, jumps to
 * that position and slides to the pager. The back key and tab activation slide back to the grid.
 * Bookmark changes start an UpdateArticleBookmarkStatusTask, which is given the loader field;
 * onTabActivated reassigns that field whenever it restarts the loader.
 */
package nl.galreno.seksoa.ui.activities.tablet;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.widget.ViewAnimator;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.asynctasks.UpdateArticleBookmarkStatusTask;
import nl.galreno.seksoa.businesslogic.database.DatabaseHelper;
import nl.galreno.seksoa.businesslogic.managers.ArticleManager;
import nl.galreno.seksoa.businesslogic.managers.CategoryManager;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.ui.NavigationController;
import nl.galreno.seksoa.ui.activities.BaseTabletActivity;
import nl.galreno.seksoa.ui.fragments.ArticleFragment;
import nl.galreno.seksoa.ui.fragments.ArticleGridFragment;
import nl.galreno.seksoa.ui.fragments.ArticleGridHeaderFragment;
import nl.galreno.seksoa.ui.listeners.ArticleActionListener;
import nl.galreno.seksoa.ui.listeners.RelatedArticleActionListener;
import nl.galreno.seksoa.ui.util.CursorPagerAdapter;

import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

public class FavoritesActivity extends BaseTabletActivity implements LoaderManager.LoaderCallbacks<Cursor>,
    ArticleActionListener, RelatedArticleActionListener {
  /**
   * The database that the SQLiteCursorLoader built in onCreateLoader queries.
   */
  @Inject private DatabaseHelper databaseHelper;
  @Inject private ArticleManager articleManager;
  @Inject private CategoryManager categoryManager;
  @Inject private NavigationController controller;

  @InjectFragment(R.id.fragment_article_grid) private ArticleGridFragment articleGrid;
  @InjectFragment(R.id.fragment_article_grid_header) private ArticleGridHeaderFragment articleGridHeader;
  @InjectView(R.id.favorites_viewpager) private ViewPager articleViewPager;
  @InjectView(R.id.favorites_viewanimator) private ViewAnimator viewAnimator;

  /**
   * Created with no cursor in onCreate; it receives one either from onLoadFinished or when a grid
   * item is picked.
   */
  private ArticlePagerAdapter articleAdapter;
  /**
   * Kept so that bookmark tasks receive the live loader; it is replaced each time onTabActivated
   * restarts loader 0.
   */
  private SQLiteCursorLoader loader;
  
  /* (non-Javadoc)
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_favorites);

    // Set articles view
    viewAnimator.setDisplayedChild(0);
    
    // Set article pager
    articleAdapter = new ArticlePagerAdapter(getSupportFragmentManager(), null);
    // Until the first load finishes, the pager shows nothing because the adapter's cursor is null.
    articleViewPager.setAdapter(articleAdapter);
    
    // Set headers
    articleGridHeader.setTitle("FAVORIETEN", 0xFF890C64);
    
    // The grid reports the picked row's position, and the pager uses that same position because it
    // is handed the grid's own cursor.
    articleGrid.setOnArticleSelectedListener(new ArticleGridFragment.OnArticleSelectedListener() {
      
      @Override
      public void onArticleSelected(int position, Article article) {
        // Link the article adapter to the data set of the article grid (and reselect the selected article)
        articleAdapter.swapCursor(articleGrid.getCursor());
        // The adapter is set again after the swap so the ViewPager rebuilds its pages from the new
        // cursor. Passing false to setCurrentItem jumps to the page without a scroll animation.
        articleViewPager.setAdapter(articleAdapter);
        articleViewPager.setCurrentItem(position, false);

        // The forward slide enters from the right. onBackPressed installs the mirrored pair before
        // it returns to the grid.
        viewAnimator.setInAnimation(FavoritesActivity.this, R.anim.push_in_right);
        viewAnimator.setOutAnimation(FavoritesActivity.this, R.anim.push_out_left);
        
        viewAnimator.setDisplayedChild(1);
        getTitleBar().setBackButtonActive(true);
      }
      
    });
    
    // Start load articles
    loader = (SQLiteCursorLoader)getSupportLoaderManager().initLoader(0, null, this);
  }
  
  @Override
  public void onBackPressed() {
    // On the grid, back leaves the activity as usual. On the pager, it only slides back to the
    // grid and turns off the title bar back button.
    if (viewAnimator.getDisplayedChild() == 0) {
      super.onBackPressed();
    }
    else {
      viewAnimator.setInAnimation(this, R.anim.push_in_left);
      viewAnimator.setOutAnimation(this, R.anim.push_out_right);
      viewAnimator.setDisplayedChild(0);
      getTitleBar().setBackButtonActive(false);
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // The natural join pairs rows on their shared column names. Articles with no preferences row
    // get a NULL bookmark_date, which fails the greater-than-zero test, so only bookmarked
    // articles remain.
    StringBuffer articlesQuery = new StringBuffer();
    articlesQuery.append("SELECT * FROM articles ");
    articlesQuery.append("NATURAL LEFT OUTER JOIN article_preferences ");
    articlesQuery.append("WHERE bookmark_date > 0 ");
    articlesQuery.append("ORDER BY bookmark_date DESC");
    SQLiteCursorLoader machingArticlesLoader =
        new SQLiteCursorLoader(getApplicationContext(), databaseHelper, articlesQuery.toString(), null);
    return machingArticlesLoader;
  }

  /* (non-Javadoc)
   * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
   */
  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    // Set number of articles
    articleGrid.swapCursor(cursor);
    
    // Determine the number to select
    int currentArticlePosition = 0;
    // The page to reselect is one before the current one, clamped at zero. For example, current
    // item 3 reselects 2, while items 0 and 1 both give 0.
    if (articleViewPager.getCurrentItem() > 0) {
      currentArticlePosition = articleViewPager.getCurrentItem() - 1;
    }
    
    // Link the article adapter to the data set of the article grid (and reselect the selected article)
    articleAdapter.swapCursor(cursor);
    articleViewPager.setAdapter(articleAdapter);
    // This call has no animation flag, so the ViewPager uses its default scrolling behaviour.
    articleViewPager.setCurrentItem(currentArticlePosition);
    
    if (viewAnimator.getDisplayedChild() == 0) {
    }
  }

  /* (non-Javadoc)
   * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
   */
  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // The loader is about to drop this cursor, so both views release it.
    articleGrid.swapCursor(null);
    articleAdapter.swapCursor(null);
    
    if (viewAnimator.getDisplayedChild() == 0) {
    }
  }

  /* (non-Javadoc)
   * @see nl.galreno.seksoa.ui.listeners.ArticleActionListener#onArticleBookmarkStatusChanged
   * (nl.galreno.seksoa.businesslogic.models.Article, boolean)
   */
  @Override
  public void onArticleBookmarkStatusChanged(Article article, boolean bookmarked) {
    // Update bookmark state
    UpdateArticleBookmarkStatusTask task =
        new UpdateArticleBookmarkStatusTask(getApplicationContext(), loader, article, bookmarked);
    // The update runs asynchronously with the article, its new state and the current loader.
    task.execute();
  }

  @Override
  public void onTabActivated() {
    // Force select grid
    if (viewAnimator.getDisplayedChild() == 1) {
      // If the pager is showing, this slides back to the grid. The line below therefore always
      // sees child 0 and deactivates the back button.
      onBackPressed();
    }

    // Update back button
    getTitleBar().setBackButtonActive(viewAnimator.getDisplayedChild() == 0 ? false : true);
    getTitleBar().setTitle("FAVORIETEN");
    
    // Restart article loader
    loader = (SQLiteCursorLoader)getSupportLoaderManager().restartLoader(0, null, this);
  }

  /* (non-Javadoc)
   * @see nl.galreno.seksoa.ui.listeners.RelatedArticleActionListener
   * #onRelatedArticleSelected(nl.galreno.seksoa.businesslogic.models.Article)
   */
  @Override
  public void onRelatedArticleSelected(Article relatedArticle) {
    // Navigate to the related article
    controller.navigateToArticle(relatedArticle);
  }
  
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
      // Each page wraps the Article built from the cursor row that the adapter passes in. The
      // activity is given to the fragment and is also set as its related-article listener.
      ArticleFragment fragment = ArticleFragment.newInstance(new Article(cursor), FavoritesActivity.this);
      // Set listeners
      fragment.setRelatedArticleListener(FavoritesActivity.this);
      return fragment;
    }
  }
}
