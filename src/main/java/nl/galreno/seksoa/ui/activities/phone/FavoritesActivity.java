/*
 * Lists bookmarked articles beside a pager of article detail pages. Each tab activation reloads
 * the favourites after a 250 ms delay, returning to the overview and rebuilding the pager. A
 * bookmark change made from an article page runs UpdateArticleBookmarkStatusTask with the cursor
 * loader. Before that, it sets two fields that make the next finished load stay in the detail
 * state and swap the cursor into the existing pager instead of replacing it. The pager adapter
 * then drops pages whose article is no longer bookmarked.
 */
package nl.galreno.seksoa.ui.activities.phone;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.asynctasks.UpdateArticleBookmarkStatusTask;
import nl.galreno.seksoa.businesslogic.database.DatabaseHelper;
import nl.galreno.seksoa.businesslogic.managers.CategoryManager;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.ui.activities.BasePhoneActivity;
import nl.galreno.seksoa.ui.controls.phone.OverviewDetailContainer;
import nl.galreno.seksoa.ui.controls.phone.TitleBar;
import nl.galreno.seksoa.ui.fragments.phone.ArticleFragment;
import nl.galreno.seksoa.ui.fragments.phone.ArticleListFragment;
import nl.galreno.seksoa.ui.listeners.ArticleActionListener;
import nl.galreno.seksoa.ui.util.CursorPagerAdapter;

import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

public class FavoritesActivity extends BasePhoneActivity implements LoaderManager.LoaderCallbacks<Cursor>, ArticleActionListener {

    @InjectView(R.id.activity_favorites_container)
    private OverviewDetailContainer container;

    @InjectFragment(R.id.fragment_favorites_list)
    private ArticleListFragment articleList;

    @InjectView(R.id.activity_favorites_viewpager)
    private ViewPager articlePager;

    @Inject
    private DatabaseHelper databaseHelper;

    @Inject
    private CategoryManager categoryManager;

    private ArticlePagerAdapter viewPagerAdapter;
    private SQLiteCursorLoader loader;

    /**
     * The state shown after the next finished load. It is set to StateOverview by tab activation
     * and to StateDetail by a bookmark change.
     */
    private OverviewDetailContainer.OverviewDetailContainerState stateAfterReloading;
    /**
     * When true, the next finished load builds a new pager adapter. When false, it swaps the
     * cursor into the current adapter, so the pager stays on its page.
     */
    private boolean refreshAfterReloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        // The container starts in the loading state, with the menu button, until the first load
        // finishes.
        setCurrentState(OverviewDetailContainer.OverviewDetailContainerState.StateLoading);

        articleList.setListener(new ArticleListFragment.OnArticleSelectedListener() {
            @Override
            public void onArticleSelected(int position, Article article) {
                articlePager.setCurrentItem(position, false);
                setCurrentState(OverviewDetailContainer.OverviewDetailContainerState.StateDetail);
            }
        });

        // This adapter has a null cursor until a load fills it in.
        viewPagerAdapter = new ArticlePagerAdapter(getSupportFragmentManager(), null);

        titleBar.setTitle("FAVORIETEN");
    }

    @Override
    public void onBackPressed() {
        // Back leaves the detail page for the overview. In any other state it uses the default
        // behaviour.
        if (container.getCurrentState() == OverviewDetailContainer.OverviewDetailContainerState.StateDetail) {
            setCurrentState(OverviewDetailContainer.OverviewDetailContainerState.StateOverview);
        }
        else {
            super.onBackPressed();
        }
    }

    public void setCurrentState(OverviewDetailContainer.OverviewDetailContainerState state) {
        // Only overview, detail and loading have a case below. Any other state leaves the left
        // button as it was.
        container.setCurrentState(state);

        switch (state) {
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
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The join adds each article's preference row, and bookmark_date > 0 keeps only bookmarked
        // articles.
        String query = "SELECT * FROM articles NATURAL LEFT OUTER JOIN article_preferences WHERE bookmark_date > 0";
        return new SQLiteCursorLoader(getApplicationContext(), databaseHelper, query, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The same flag goes to the list, so the list also knows whether this is a full refresh or
        // an in-place swap.
        articleList.swapCursor(cursor, refreshAfterReloading);

        if (refreshAfterReloading) {
            viewPagerAdapter = new ArticlePagerAdapter(getSupportFragmentManager(), cursor);
            articlePager.setAdapter(viewPagerAdapter);
        }
        else {
            viewPagerAdapter.swapCursor(cursor);
        }

        setCurrentState(stateAfterReloading);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    /**
     * Runs after a 250 ms delay. It initialises the loader the first time and restarts it later,
     * so every tab activation queries the database again.
     */
    private void reload() {
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loader == null) {
                    loader = (SQLiteCursorLoader)getSupportLoaderManager().initLoader(0, null, FavoritesActivity.this);
                }
                else {
                    loader = (SQLiteCursorLoader)getSupportLoaderManager().restartLoader(0, null, FavoritesActivity.this);
                }
            }
        }, 250);
    }

    @Override
    public void onArticleBookmarkStatusChanged(Article article, boolean bookmarked) {
        // These fields are set before the task starts, so the load that follows keeps the user on
        // the detail page and swaps the cursor into the existing pager.
        stateAfterReloading = OverviewDetailContainer.OverviewDetailContainerState.StateDetail;
        refreshAfterReloading = false;

        new UpdateArticleBookmarkStatusTask(getApplicationContext(), loader, article, bookmarked).execute();
    }

    @Override
    public void onTabActivated() {
        super.onTabActivated();
        // Tab activation always asks for a full refresh that returns to the overview.
        stateAfterReloading = OverviewDetailContainer.OverviewDetailContainerState.StateOverview;
        refreshAfterReloading = true;
        reload();
    }

    /**
     * Creates one ArticleFragment per cursor row, with the activity as its listener. When the
     * pager re-checks its items, only fragments that are still bookmarked keep their place.
     */
    private class ArticlePagerAdapter extends CursorPagerAdapter {

        public ArticlePagerAdapter(FragmentManager fragmentManager, Cursor cursor) {
            super(fragmentManager, cursor);
        }

        @Override
        protected Fragment createFragment(int position, Cursor cursor) {
            ArticleFragment fragment = ArticleFragment.newInstance(new Article(cursor));
            fragment.setListener(FavoritesActivity.this);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            ArticleFragment fragment = (ArticleFragment)object;

            // POSITION_NONE makes the pager remove the page of an article that was unbookmarked.
            // Bookmarked pages report POSITION_UNCHANGED and stay.
            return fragment.isBookmarked() ? PagerAdapter.POSITION_UNCHANGED : PagerAdapter.POSITION_NONE;
        }

    }

}
