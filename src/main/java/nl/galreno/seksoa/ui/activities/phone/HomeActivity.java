/*
 * Shows the 20 newest articles in an auto-scrolling list, and opens an article through
 * NavigationController when one is picked. Loading starts in onCreate, which then hands the
 * activity to SearchIndexManager to process its queue. Auto-scroll is started on resume, after
 * each finished load and on tab activation. It is stopped on pause, on destroy and on tab
 * deactivation, so it runs only while this screen is in front.
 */
package nl.galreno.seksoa.ui.activities.phone;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.database.DatabaseHelper;
import nl.galreno.seksoa.businesslogic.managers.SearchIndexManager;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.ui.NavigationController;
import nl.galreno.seksoa.ui.activities.BasePhoneActivity;
import nl.galreno.seksoa.ui.fragments.phone.ArticleListFragment;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import roboguice.inject.InjectFragment;

public class HomeActivity extends BasePhoneActivity implements LoaderManager.LoaderCallbacks<Cursor>  {

    @InjectFragment(R.id.fragment_home_list)
    private ArticleListFragment articleList;

    @Inject
    private DatabaseHelper databaseHelper;

    @Inject
    private LayoutUtil layoutUtil;

    @Inject
    private NavigationController controller;

    /**
     * The cursor loader with id 0. It is null until reload first runs.
     */
    private SQLiteCursorLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        articleList.setListener(new ArticleListFragment.OnArticleSelectedListener() {
            @Override
            public void onArticleSelected(int position, Article article) {
                controller.navigateToArticle(article);
            }
        });

        // The article load starts before the search index queue is processed.
        reload();
        SearchIndexManager.get().processQueue(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        articleList.stopAutoScroll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each call that starts auto-scroll passes the same 350 dp value, converted to pixels by
        // LayoutUtil.
        articleList.startAutoScroll(layoutUtil.dpToPx(350.0F));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        articleList.stopAutoScroll();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Newest first, capped at 20 rows starting from the first.
        String query = "SELECT * FROM articles ORDER BY date DESC LIMIT 20 OFFSET 0";
        return new SQLiteCursorLoader(getApplicationContext(), databaseHelper, query, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Auto-scroll is started again because the list content has just been replaced.
        articleList.swapCursor(cursor, true);
        articleList.startAutoScroll(layoutUtil.dpToPx(350.0F));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    @Override
    public void onTabActivated() {
        super.onTabActivated();
        // Reactivating the tab returns the list to its top before auto-scroll starts again.
        articleList.jumpToTop();
        articleList.startAutoScroll(layoutUtil.dpToPx(350.0F));
    }

    @Override
    public void onTabDeactivated() {
        super.onTabDeactivated();
        articleList.stopAutoScroll();
    }

    private void reload() {
        // The loader is initialised on the first call. Later calls restart it so the query runs
        // again instead of reusing the old result.
        if (loader == null) {
            loader = (SQLiteCursorLoader)getSupportLoaderManager().initLoader(0, null, this);
        }
        else {
            loader = (SQLiteCursorLoader)getSupportLoaderManager().restartLoader(0, null, this);
        }
    }

}
