/*
 * Shows articles from the local database as an overview list plus a swipeable detail pager, both
 * fed the same cursor from a single loader with id 0. loadCategory, loadArticle and loadSearch set
 * the query fields, the state to show afterwards and whether pages are rebuilt, and reload then
 * starts the loader 250 ms later. onLoadFinished hands the cursor to the list and the pager, jumps
 * to a requested article if there is one, and applies the saved state. Bookmark changes reuse the
 * loader without rebuilding pages. Back leaves detail for the overview or for a news article.
 */
package nl.galreno.seksoa.ui.activities.phone;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.google.inject.Inject;

import nl.galreno.seksoa.Debugging;
import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.asynctasks.UpdateArticleBookmarkStatusTask;
import nl.galreno.seksoa.businesslogic.database.DatabaseHelper;
import nl.galreno.seksoa.businesslogic.managers.CategoryManager;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.businesslogic.models.Category;
import nl.galreno.seksoa.businesslogic.models.NewsArticle;
import nl.galreno.seksoa.ui.NavigationController;
import nl.galreno.seksoa.ui.activities.BasePhoneActivity;
import nl.galreno.seksoa.ui.controls.phone.OverviewDetailContainer;
import nl.galreno.seksoa.ui.controls.phone.OverviewDetailContainer.OverviewDetailContainerState;
import nl.galreno.seksoa.ui.controls.phone.TitleBar;
import nl.galreno.seksoa.ui.fragments.phone.ArticleFragment;
import nl.galreno.seksoa.ui.fragments.phone.ArticleListFragment;
import nl.galreno.seksoa.ui.listeners.ArticleActionListener;
import nl.galreno.seksoa.ui.util.CursorPagerAdapter;

import org.apache.commons.lang3.math.NumberUtils;

import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

public class ArticlesActivity extends BasePhoneActivity implements LoaderManager.LoaderCallbacks<Cursor>, ArticleActionListener
{	
	@InjectView(R.id.activity_articles_container) private OverviewDetailContainer container;
	@InjectFragment(R.id.fragment_articles_list) private ArticleListFragment articleList;
	@InjectView(R.id.activity_articles_viewpager) private ViewPager articlePager;
	
	@Inject private DatabaseHelper databaseHelper;
	@Inject private CategoryManager categoryManager;

	@Inject private NavigationController controller;
	
	private SQLiteCursorLoader loader;
	private ArticlePagerAdapter viewPagerAdapter;
	
	private Category currentCategory;
	private String currentSearchText;
	private Integer currentArticleId;
	/**
	 * Page last selected, so its fragment can be reset when the user swipes away from it.
	 */
	private int previousSelectedPosition = 0;
	
	/**
	 * State applied once the next load finishes; each load method sets it before reloading.
	 */
	private OverviewDetailContainerState stateAfterReloading;
	
	/**
	 * True rebuilds every pager page on the next cursor swap, while false keeps the current pages,
	 * as after a bookmark change.
	 */
	private boolean fullReload;
	
	/**
	 * News article to return to on back from detail; only loadArticle with a back article sets it.
	 */
	private NewsArticle newsBackArticle;
	
	public Category getCurrentCategory() {
		return currentCategory;
	}
	
	public String getCurrentSearchText() {
		return currentSearchText;
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
        setContentView( R.layout.activity_articles );
        
        // Loading state holds until the first finished load applies its own state.
        setCurrentState( OverviewDetailContainerState.StateLoading );
        
        // initialiseer lijst
        articleList.setListener( new ArticleListFragment.OnArticleSelectedListener()
		{
			@Override
			public void onArticleSelected( int position, Article article )
			{
				// List rows and pager pages share the same cursor, so the list position is also
				// the page index.
				articlePager.setCurrentItem( position, false );
				
				setCurrentState( OverviewDetailContainerState.StateDetail );
			}
		} );
        
        // initialiseer view pager
        viewPagerAdapter = new ArticlePagerAdapter( getSupportFragmentManager(), null );
        articlePager.setAdapter( viewPagerAdapter );
        articlePager.setOnPageChangeListener( new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged( int state ) { }
			
			@Override
			public void onPageScrolled( int position, float offset, int offsetPixels ) { }
			
			@Override
			public void onPageSelected( int position )
			{
				if( previousSelectedPosition >= 0 )
				{
					ArticlePagerAdapter adapter = (ArticlePagerAdapter)articlePager.getAdapter();
					// May be null when the pager holds no fragment for that page.
					ArticleFragment fragment = (ArticleFragment)adapter.getFragmentAtPosition( previousSelectedPosition );
					if( fragment != null ) {
						fragment.reset();
					}
				}
				
				previousSelectedPosition = position;
			}
		} );
        
        // standaard initialisatie
        currentCategory = null;
        // Empty search text means category mode in onCreateLoader.
        currentSearchText = "";
        currentArticleId = null;
	}
	
	@Override
	public void onBackPressed()
	{
		if( container.getCurrentState() == OverviewDetailContainerState.StateDetail )
		{
			if (newsBackArticle != null) {
				// Cleared after use, so the next back from detail returns to the overview.
				controller.navigateToNewsArticle(newsBackArticle);
				newsBackArticle = null;
			} else {
				setCurrentState( OverviewDetailContainerState.StateOverview );
			}
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	public void setCurrentState( OverviewDetailContainerState state )
	{
		// eerst bovenliggende container
		container.setCurrentState( state );
		
		switch( state )
		{
			case StateOverview:
				
				titleBar.setLeftButtonType( TitleBar.LeftButtonType.ButtonMenu );
				
				if (currentCategory != null) {
					// A null category means search results, so a fixed search title is used.
					titleBar.setTitle( currentCategory.getName().toUpperCase() );
				} else {
					titleBar.setTitle( "ZOEKRESULTATEN" );
				}
				
				break;
			case StateDetail:
				
				titleBar.setLeftButtonType( TitleBar.LeftButtonType.ButtonBack );

				if (currentCategory != null) {
					titleBar.setTitle( currentCategory.getName().toUpperCase() );
				} else {
					titleBar.setTitle( "ZOEKRESULTATEN" );
				}
				
				break;
			case StateLoading:
				
				titleBar.setLeftButtonType( TitleBar.LeftButtonType.ButtonMenu );
				titleBar.setTitle( "ARTIKELEN" );
				break;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader( int id, Bundle args )
	{
		// Joins each article with its preferences row and filters on one condition, newest first.
		StringBuffer query = new StringBuffer( "SELECT * FROM articles NATURAL LEFT OUTER JOIN article_preferences WHERE " );
		
		// Needs either non-empty search text or a current category, because the category branch
		// reads the category's id.
		if( currentSearchText.length() > 0 )
		{
			// All-digit text is taken as an article id. For example, "123" gives "_id = ?" with
			// the argument "123", while "news" gives "content LIKE ?" with "%news%".
			if( NumberUtils.isDigits( currentSearchText ) )
			{
				query.append( " _id = ?" );
			}
			else
			{
				query.append( " content LIKE ?" );
			}
		}
		else
		{
			query.append( " categories LIKE ?" );
			
		}
		
		query.append( " ORDER BY date DESC" );
		
		String[] queryArgs = null;
		if( currentSearchText.length() > 0 )
		{
			if( NumberUtils.isDigits( currentSearchText ) )
			{
				queryArgs = new String[] { currentSearchText };
			}
			else
			{
				queryArgs = new String[] { "%" + currentSearchText + "%" };
			}
		}
		else
		{
			// Category 5 gives "%;5;%", which matches ";5;" inside the categories text but not
			// ";15;".
			queryArgs = new String[] { "%;" + currentCategory.getId() + ";%" };
		}
		
        Debugging.log( this, query.toString() );
        
        // The query and its arguments are fixed at this point, so later field changes need
        // restartLoader.
        return new SQLiteCursorLoader( getApplicationContext(), databaseHelper, query.toString(), queryArgs );
	}

	@Override
	public void onLoadFinished( Loader<Cursor> loader, Cursor cursor )
	{
		articleList.swapCursor( cursor, fullReload );
		
		viewPagerAdapter.swapCursor( cursor );
        // moveToFirst fails only on an empty result.
        if( !cursor.moveToFirst() )
        {
			new AlertDialog.Builder( this )
			.setMessage( "Geen artikelen gevonden." )
			.setNeutralButton( "OK", null )
			.show();
        }
        else
        {
        	// navigeer naar specifiek artikel indien nodig
	        if( currentArticleId != null )
	        {
		        // Rewinds to before the first row so the loop also checks the first row.
		        cursor.moveToPosition( -1 );
		        
		        while( cursor.moveToNext() )
		        {
		        	int id = cursor.getInt( cursor.getColumnIndex( "_id" ) );
		        	// Unboxes currentArticleId. The cursor position equals the pager page because
		        	// both use this cursor.
		        	if( id == currentArticleId )
		        	{
		        		articlePager.setCurrentItem( cursor.getPosition(), false );
		        		break;
		        	}
		        }
		        
		        // Cleared whether or not the article was found, so later reloads such as bookmark
		        // updates do not jump again.
		        currentArticleId = null;
	        }
        }
        
        // Applied for both empty and non-empty results.
        setCurrentState( stateAfterReloading );
	}

	@Override
	public void onLoaderReset( Loader<Cursor> loader )
	{
		
	}

	public void loadCategory( Category category )
	{
		currentCategory = category;
		currentSearchText = "";
		currentArticleId = null;
		
		// Clearing the search text and article id makes onCreateLoader filter by this category.
		stateAfterReloading = OverviewDetailContainerState.StateOverview;
		fullReload = true;
		
		reload();
	}

	
	public void loadArticle( Article article )
	{
		Log.i("loadArticle", "null");
		loadArticle( article, null );
	}
	
	public void loadArticle( Article article, NewsArticle backArticle )
	{
		newsBackArticle = backArticle;
		
		// Loads the article's category, so the list and the pager contain the requested article.
		currentCategory = categoryManager.getCategoryForArticle( article );
		currentSearchText = "";
		currentArticleId = article.getId();
		
		stateAfterReloading = OverviewDetailContainerState.StateDetail;
		fullReload = true;
		
		reload();
	}
	
	public void loadSearch( String searchText )
	{
		// Trimmed text that contains only digits is searched as an article id.
		searchText = searchText.trim();
		
		currentCategory = null;
		currentSearchText = searchText;
		currentArticleId = null;
		
		stateAfterReloading = OverviewDetailContainerState.StateOverview;
		fullReload = true;
		
		reload();
	}
	
	private void reload()
	{
        // The loader starts 250 ms later on the UI thread, and the query is built from the fields
        // as they are at that moment.
        container.postDelayed( new Runnable()
        {
			@Override
			public void run() {
		        // The first call creates loader 0, and later calls restart it so a new query is
		        // built from the current fields.
		        if( loader == null )
		        {
		            loader = (SQLiteCursorLoader)getSupportLoaderManager().initLoader( 0, null, ArticlesActivity.this );
		        }
		        else
		        {
		            loader = (SQLiteCursorLoader)getSupportLoaderManager().restartLoader( 0, null, ArticlesActivity.this );
		        }
			}
		}, 250);
	}

	@Override
	public void onArticleBookmarkStatusChanged( Article article, boolean bookmarked )
	{
		// Stays in detail and keeps the existing pages. The task is given the loader, which an
		// earlier reload must have created.
		stateAfterReloading = OverviewDetailContainerState.StateDetail;
		fullReload = false;
		
		(new UpdateArticleBookmarkStatusTask( getApplicationContext(), loader, article, bookmarked )).execute();
	}
	
	private class ArticlePagerAdapter extends CursorPagerAdapter
    {
		public ArticlePagerAdapter( FragmentManager fm, Cursor cursor )
		{
			super( fm, cursor );
		}

		@Override
		protected Fragment createFragment( int position, Cursor cursor )
		{
			// Each page is built from the cursor row at its position, and the activity listens to
			// it for bookmark changes.
			ArticleFragment fragment = ArticleFragment.newInstance( new Article( cursor ) );
			fragment.setListener( ArticlesActivity.this );
			return fragment;
		}

		@Override
		public int getItemPosition( Object object )
		{
			// POSITION_NONE makes the pager drop and recreate every page after a full reload;
			// otherwise the existing pages stay.
			return fullReload ? POSITION_NONE : POSITION_UNCHANGED;
		}
		
    }
}
