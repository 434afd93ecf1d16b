/*
 * Lists search items whose content contains a fixed filter, newest first, in a SearchListFragment.
 * The screen starts in the loading state. Each time the tab is activated, reload starts or
 * restarts the cursor loader after a short delay, and onLoadFinished hands the cursor to the list
 * and switches to the state stored in stateAfterReloading.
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
import nl.galreno.seksoa.businesslogic.managers.CategoryManager;
import nl.galreno.seksoa.ui.activities.BasePhoneActivity;
import nl.galreno.seksoa.ui.controls.phone.OverviewDetailContainer;
import nl.galreno.seksoa.ui.fragments.phone.SearchListFragment;

import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

public class SearchActivity extends BasePhoneActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	@InjectView(R.id.activity_search_container) private OverviewDetailContainer container;
	@InjectFragment(R.id.fragment_search_list) private SearchListFragment searchList;
	@Inject private DatabaseHelper databaseHelper;
	@Inject private CategoryManager categoryManager;
	
	private SQLiteCursorLoader loader;
	/**
	 * Read in onLoadFinished; reload sets it before starting the loader so a finished load shows
	 * the overview.
	 */
	private OverviewDetailContainer.OverviewDetailContainerState stateAfterReloading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		setCurrentState(OverviewDetailContainer.OverviewDetailContainerState.StateLoading);
	}
	
	public void setCurrentState(OverviewDetailContainer.OverviewDetailContainerState newState) {
		container.setCurrentState(newState);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		StringBuffer query = new StringBuffer();
		// rowid is exposed as _id because Android cursor adapters need a column with that name.
		query.append("SELECT rowid AS _id, * FROM searchitems");
		query.append(" WHERE content LIKE ?");
		query.append(" ORDER BY DATE DESC");
		String filter = "HIV";
		// The filter is bound as a parameter and wrapped in wildcards, so "HIV" becomes "%HIV%"
		// and matches it anywhere in content.
		return new SQLiteCursorLoader(getApplicationContext(), databaseHelper, query.toString(), new String[] { "%" + filter + "%" });
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		searchList.swapCursor(cursor);
		setCurrentState(stateAfterReloading);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) { }
	
	private void reload() {
		container.postDelayed(new Runnable() {
			@Override
			public void run() {
				stateAfterReloading = OverviewDetailContainer.OverviewDetailContainerState.StateOverview;
				// Uses initLoader on the first call; later calls use restartLoader so the query
				// runs again instead of reusing the previous result.
				if(loader == null) {
					loader = (SQLiteCursorLoader)getSupportLoaderManager().initLoader(0, null, SearchActivity.this);
				}
				else {
					loader = (SQLiteCursorLoader)getSupportLoaderManager().restartLoader(0, null, SearchActivity.this);
				}
			}
		}, 250);
	}
	
	@Override
	public void onTabActivated() {
		super.onTabActivated();
		reload();
	}
}
