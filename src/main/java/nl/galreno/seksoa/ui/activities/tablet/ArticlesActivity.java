package nl.galreno.seksoa.ui.activities.tablet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ViewAnimator;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.google.inject.Inject;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import nl.galreno.seksoa.Debugging;
import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.asynctasks.UpdateArticleBookmarkStatusTask;
import nl.galreno.seksoa.businesslogic.database.DatabaseHelper;
import nl.galreno.seksoa.businesslogic.managers.ArticleManager;
import nl.galreno.seksoa.businesslogic.managers.CategoryManager;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.businesslogic.models.Category;
import nl.galreno.seksoa.businesslogic.models.NewsArticle;
import nl.galreno.seksoa.ui.NavigationController;
import nl.galreno.seksoa.ui.activities.BaseTabletActivity;
import nl.galreno.seksoa.ui.controls.SelectCategoryView;
import nl.galreno.seksoa.ui.fragments.ArticleFragment;
import nl.galreno.seksoa.ui.fragments.ArticleGridFragment;
import nl.galreno.seksoa.ui.fragments.ArticleGridHeaderFragment;
import nl.galreno.seksoa.ui.listeners.ArticleActionListener;
import nl.galreno.seksoa.ui.listeners.RelatedArticleActionListener;
import nl.galreno.seksoa.ui.util.CursorPagerAdapter;

import org.apache.commons.lang3.math.NumberUtils;

import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

/**
 * Activity that shows the articles of the selected category, or the results of a search.
 */
public class ArticlesActivity extends BaseTabletActivity implements LoaderManager.LoaderCallbacks<Cursor>, ArticleActionListener, RelatedArticleActionListener {
	/** Possible states in which this Activity can be. */
	public static enum ArticlesActivityState
	{
		/**
		 * Loading shows child 2 and hides the back button. Switching to or from it never animates.
		 */
		Loading, // While data is being loaded, the user can not interfere the activity. 
		ArticleOverview, 
		ArticleDetail; 
	};
	
	/** Intent extra that indicates the text that needs to be searched for. */
	public static final String EXTRA_SEARCH_TEXT = ArticlesActivity.class.getName() + ".SEARCH_TEXT";
	
	/**
	 * Child order is fixed by setState: 0 is the article grid, 1 the article pager and 2 the
	 * loading view.
	 */
	@InjectView(R.id.articles_viewanimator) private ViewAnimator viewAnimator;
	
	@InjectFragment(R.id.fragment_article_grid) private ArticleGridFragment articleGrid;
	@InjectFragment(R.id.fragment_article_grid_header) private ArticleGridHeaderFragment articleGridHeader;
	
	@InjectView(R.id.articles_viewpager) private ViewPager articleViewPager; // Pager that shows the details of one article.
	private ArticlePagerAdapter articleAdapter;
	
	@Inject private ArticleManager articleManager; // Data retriever for local storage.
	@Inject private CategoryManager categoryManager; // Contains list of categories.
	@Inject private DatabaseHelper databaseHelper; // Connection to SQLiteDatabase.
	
	private SQLiteCursorLoader loader; // SQLiteCursorLoader that provides the displayed articles.

	@InjectView(R.id.fragment_article_selectcategoryview) private SelectCategoryView selectCategoryView; // Slided out view that allows the user to select a new category.

	@Inject private NavigationController controller; // Navigation controller.
	
	/**
	 * Starts as null. The first setState(Loading) in onCreate counts as a change and shows child 2
	 * without animation.
	 */
	private ArticlesActivityState state; // State of the activity. (Loading, ArticleOverview or ArticleDetail)
	private ArticlesActivityState stateAfterReload; // State that will be activated after the loader has finished loading.
	
	private boolean selectCategoryActive = false; // True if the select category view is currently open.
	private Category selectedCategory; // Category that is selected in the left menu.
	private String searchText; // Text that is searched for.
	
	private NewsArticle newsBackArticle;
	/**
	 * ID of the article that needs to be shown after the loader is finished.
	 * Set to -1 if there is no such article.
	 */
	private int selectedArticleId;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set the content view and init the superclass.
		super.onCreate(savedInstanceState);
		// The injected views and fragments are used below, so the content view has to be set
		// first.
		setContentView(R.layout.activity_articles);
		
		// Load the default category.
		selectedCategory = categoryManager.getDefaultCategory();
		
		// Check if there is a search text that needs to be searched for.
		searchText = "";
		Intent intent = getIntent();
		// A missing extra leaves the text empty, which makes the loader query by category instead
		// of searching.
		if (intent.getStringExtra(EXTRA_SEARCH_TEXT) != null)
			searchText = intent.getStringExtra(EXTRA_SEARCH_TEXT).trim();
		
		// Register listeners.
		selectCategoryView.setListener(new SelectCategoryView.SelectCategoryViewListener()
		{
			@Override
			public void onCategorySelected(Category category)
			{
				// Change the selected category and load the articles in that category.
				selectedCategory = category;
				// Clearing the search text is what switches onCreateLoader back to the category
				// query.
				searchText = "";
				reload(ArticlesActivityState.ArticleOverview);
				
				// Hide the select category view.
				setSelectCategoryActive(false);
			}
		});

		// Start with loading state.
		setState(ArticlesActivityState.Loading);

		// Initialize the articlepager.
		articleAdapter = new ArticlePagerAdapter(getSupportFragmentManager(), null);
		// The adapter starts without a cursor. onLoadFinished supplies it.
		articleViewPager.setAdapter(articleAdapter);

		articleGrid.setOnArticleSelectedListener(new ArticleGridFragment.OnArticleSelectedListener()
		{
			@Override
			public void onArticleSelected(int position, Article item)
			{
				// Clicked on an article tile. Show the article.
				articleViewPager.setCurrentItem(position, false);
				setState(ArticlesActivityState.ArticleDetail);
				setSelectCategoryActive(false);
			}
		});
		
		// Load the articles from local storage that belong to the default category.
		stateAfterReload = ArticlesActivityState.ArticleOverview; // Set to Overview if no article needs to be shown.
		// Loader id 0 is the same one that reload() restarts. The loader reference is later handed
		// to the bookmark task.
		loader = (SQLiteCursorLoader) getSupportLoaderManager().initLoader(0, null, this);
		
		// Preset the selectCategoryView slided out of view.
		ViewHelper.setTranslationY(selectCategoryView, 101);
	}
	
	/** Updates the screen to search through all articles. */
	public void startSearch(String searchText)
	{
		// Any non-empty text puts the loader in search mode. Only digits means an exact article
		// number.
		this.searchText = searchText;
		setSelectCategoryActive(false);
		setState(ArticlesActivityState.Loading);
		setSelectCategoryActive(false, false);
		reload(ArticlesActivityState.ArticleOverview);
	}
	
	/**
	 * Updates the page so it shows the given article.
	 * If a back article is given, it is remembered, so on back-press we can navigate back to that article.
	 */
	public void startShowArticle(Article article)
	{
		startShowArticle(article, null);
	}
	public void startShowArticle(Article article, NewsArticle backArticle)
	{
		// Taking the category from the article puts the article in the category query.
		// onLoadFinished looks for selectedArticleId to open it.
		selectedCategory = categoryManager.getCategoryForArticle(article);
		searchText = "";
		selectedArticleId = article.getId();
		newsBackArticle = backArticle;
		setSelectCategoryActive(false);
		setState(ArticlesActivityState.Loading);
		reload(ArticlesActivityState.ArticleDetail);
	}
	
	@Override
	public void onBackPressed()
	{
		// A remembered news article takes precedence over returning to the overview. It is cleared
		// after use, so the next back press goes to the overview.
		if (state == ArticlesActivityState.ArticleOverview) {
			super.onBackPressed();
		} else if (newsBackArticle != null) {
			controller.navigateToNewsArticle(newsBackArticle);
			newsBackArticle = null;
		} else {
			setState(ArticlesActivityState.ArticleOverview);
		}
	}
	
	@Override
	public void onInterceptedTouch(MotionEvent ev)
	{
		// Any intercepted touch closes the category view.
		setSelectCategoryActive(false);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// The WHERE clause has exactly one placeholder in every branch. Digits only match _id
		// exactly, other text matches content, and empty text matches the category id.
		StringBuffer query = new StringBuffer("SELECT * FROM articles NATURAL LEFT OUTER JOIN article_preferences WHERE ");
		if (searchText.length() > 0)
			if (NumberUtils.isDigits(searchText))
				query.append(" _id = ?");
			else
				query.append(" content LIKE ?");
		else
			query.append(" categories LIKE ?");
		query.append(" ORDER BY date DESC");
		
		// Build arguments.
		String[] queryArgs;
		// Must follow the same branches as the query above. For example, category id 3 becomes
		// "%;3;%" and the search text "hiv" becomes "%hiv%".
		if (searchText.length() > 0)
			if (NumberUtils.isDigits(searchText))
				queryArgs = new String[] { searchText };
			else
				queryArgs = new String[] { "%" + searchText + "%" };
		else
			queryArgs = new String[] { "%;" + selectedCategory.getId() + ";%" };
		
		Debugging.log(this, query.toString());
		return new SQLiteCursorLoader(getApplicationContext(), databaseHelper, query.toString(), queryArgs);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		// It might be necessary to preselect an article.
		int selectedArticlePosition = -1;
		// Both 0 (the field's initial value) and -1 mean no article needs preselecting.
		if (selectedArticleId > 0)
		{
			// The first step is to determine the position of the article in the list.
			// By moving through all the articles we can find the position of the chosen article.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext())
			{
				// Check if there is an article in the list with the correct id.
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				if (id == selectedArticleId) {
					selectedArticlePosition = cursor.getPosition();
					break;
				}
			}
			
			// We can now reset the selectedArticleId.
			// If this activity somehow reloads, the selected article position wont change to the selected article anymore.
			selectedArticleId = -1;
		}
		
		// Set the cursor in the grid (and adapter).
		articleGrid.swapCursor(cursor);
		// The grid and the pager share one cursor, so a grid position equals a pager page index.
		articleAdapter.swapCursor(cursor);
		
		// Keep the scroll position when an article is preselected, so the grid stays on that
		// article.
		if (selectedArticlePosition < 0) {
			articleGrid.scrollToTop();
		}
		
		// Update the header.
		if (searchText.length() > 0) {
			if (NumberUtils.isDigits(searchText)) {
				// Search headers use opaque grey in ARGB. Category headers use the category
				// colour.
				articleGridHeader.setTitle("zoekresultaten voor artikelnummer " + searchText, 0xFF9C9C9C);
			} else {
				articleGridHeader.setTitle("zoekresultaten voor '" + searchText + "'", 0xFF9C9C9C);
			}
		} else { // The cursor is related to a category.
			articleGridHeader.setTitle(selectedCategory.getName(), selectedCategory.parseColor());
			getTitleBar().clearSearchText();
			
			// Show the selected article on the pager.
			if (selectedArticlePosition >= 0) {
				// Setting the adapter again makes the pager rebuild its pages from the new cursor
				// before jumping to the page. Preselection only happens in category mode, and
				// startShowArticle always clears the search text.
				articleViewPager.setAdapter(articleAdapter);
				articleViewPager.setCurrentItem(selectedArticlePosition, false);
				articleGrid.setPosition(selectedArticlePosition);
			}
		}
		
		// Set the state to the correct one.
		setState(stateAfterReload);
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// Unsubscribe from the cursor.
		articleGrid.swapCursor(null);
		// Releases the cursor from both consumers so neither keeps reading a closed cursor.
		articleAdapter.swapCursor(null);
	}
	
	@Override
	public void onArticleBookmarkStatusChanged(Article article, boolean bookMarked)
	{
		// Update the bookmark status from database in a seperate thread and reload the cursor after that.
		stateAfterReload = ArticlesActivityState.ArticleDetail;
		new UpdateArticleBookmarkStatusTask(getApplicationContext(), loader, article, bookMarked).execute();
	}

	@Override
	public void onRelatedArticleSelected(Article relatedArticle)
	{
		// startShowArticle sets Loading again, so the view is already in that state before the
		// reload starts.
		setState(ArticlesActivityState.Loading);
		setSelectCategoryActive(false);
		startShowArticle(relatedArticle);
	}

	/** This Activity has just been turned visible. */
	@Override
	public void onTabActivated()
	{
		// Each activation toggles the category view, so returning to this tab opens it when it was
		// closed and closes it when it was open.
		super.onTabActivated();
		
		// Toggle the select category view.
		toggleSelectCategoryActive();
		
		// Re-init the title, back-button and the content based on remembered state.
		setState(state);
		// setState with the unchanged state only refreshes the title and skips the transition
		// block, so the back button is set here explicitly.
		getTitleBar().setBackButtonActive(state == ArticlesActivityState.ArticleDetail);
	}
	
	@Override
	public void onTabDeactivated()
	{
		super.onTabDeactivated();
		setSelectCategoryActive(false);
	}
	
	/** Sets the state of the ViewAnimator, don't set it directly but always invoke this function. */
	public void setState(ArticlesActivityState newState)
	{
		// Update the TitleBar.
		if (newState != ArticlesActivityState.Loading) {
			// The title reads searchText and selectedCategory, so both must be set before setState
			// is called.
			if (searchText.length() > 0) {
				getTitleBar().setTitle("zoekresultaten voor '" + searchText + "'");
			} else {
				getTitleBar().setTitle(selectedCategory.getName());
				getTitleBar().clearSearchText();
			}
		} else
			getTitleBar().setTitle("ARTIKELEN");
			
		// Only if the state actually changes we need to change something.
		if (newState != state)
		{
			// Except for the loading state, a specific transition is used to switch between the other views.
			if (state == ArticlesActivityState.Loading || newState == ArticlesActivityState.Loading)
			{
				// Loading is swapped in and out without animation.
				viewAnimator.setInAnimation(null);
				viewAnimator.setOutAnimation(null);
			}
			else
			{
				// Only overview to detail slides right-to-left. Every other change, which means
				// detail back to overview, slides the other way.
				if (newState == ArticlesActivityState.ArticleDetail && state == ArticlesActivityState.ArticleOverview) {
					viewAnimator.setInAnimation(this, R.anim.push_in_right);
					viewAnimator.setOutAnimation(this, R.anim.push_out_left);
				} else {
					viewAnimator.setInAnimation(this, R.anim.push_in_left);
					viewAnimator.setOutAnimation(this, R.anim.push_out_right);	
				}
			}
			
			// Assigned only after the animation is chosen, because that choice compares against
			// the old state.
			state = newState;
			switch (newState)
			{
				case ArticleOverview:
					// The back-button should belong back to the main activity.
					getTitleBar().setBackButtonActive(false);
					viewAnimator.setDisplayedChild(0);
					break;
					
				case ArticleDetail:
					// Show a back-button, which will the user back to the ArticleOverview.
					getTitleBar().setBackButtonActive(true);
					viewAnimator.setDisplayedChild(1);
					break;
					
				case Loading:
					getTitleBar().setBackButtonActive(false);
					viewAnimator.setDisplayedChild(2);
					break;
			}
		}
	}
	
	private void reload(ArticlesActivityState stateAfterReload)
	{
		this.stateAfterReload = stateAfterReload;
		// Restarting drops the old cursor and runs onCreateLoader again with the current search
		// text and category.
		loader = (SQLiteCursorLoader) getSupportLoaderManager().restartLoader(0, null, this);
	}
	
	private void toggleSelectCategoryActive()
	{
		setSelectCategoryActive(!selectCategoryActive);
	}
	
	private void setSelectCategoryActive(boolean active)
	{
		setSelectCategoryActive(active, true);
	}
	
	/** Shows or hides the view that allows the user to select a new category. */
	private void setSelectCategoryActive(boolean active, boolean visibleAnimation)
	{
		// Make the animation immediatly when visibleAnimation is false.
		// This makes it possible to silently navigate to a category.
		int animationDuration = visibleAnimation ? 250 : 1;
				
		// A translationY of 0 is open and 100 is closed. onCreate presets 101. Each animation
		// starts from the current translation, so an interrupted slide continues from where it
		// stopped.
		if (active) {
			Animator animator = ObjectAnimator.ofFloat(selectCategoryView, "translationY", ViewHelper.getTranslationY(selectCategoryView), 0).setDuration(animationDuration);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.start();
			// The flag changes immediately rather than when the animation ends, so a toggle during
			// a slide reverses it.
			selectCategoryActive = true;
		} else {
			Animator animator = ObjectAnimator.ofFloat(selectCategoryView, "translationY", ViewHelper.getTranslationY(selectCategoryView), 100).setDuration(animationDuration);
			animator.setInterpolator(new AccelerateInterpolator());
			animator.start();
			selectCategoryActive = false;
		}
	}
	
	private class ArticlePagerAdapter extends CursorPagerAdapter {
		
		public ArticlePagerAdapter(FragmentManager fm, Cursor cursor) {
			super(fm, cursor);
		}

		@Override
		protected Fragment createFragment(int position, Cursor cursor)
		{
			// Create an ArticleFragment with the article at the position of the cursor.
			ArticleFragment fragment = ArticleFragment.newInstance(new Article(cursor), ArticlesActivity.this);
			fragment.setRelatedArticleListener(ArticlesActivity.this);
			
			return fragment;
		}
		
	}
}
