/*
 * Shows a date-ordered list of events beside a pager of event detail pages and a map, with an
 * optional GPS range filter. The first tab activation starts the cursor loader (id 0) after a 250
 * ms delay. Each finished load wraps the cursor in a GPSRangeCursorWrapper, reapplies the last
 * chosen range, and gives that one wrapper to the list, a fresh pager adapter and later the map.
 * The refresh button runs a second loader (id 1). When that loader reports changes, it tells
 * loader 0 its content changed, which leads to a new load and a rebuild of the list and pager.
 * Back presses step from extra detail to detail to overview before leaving.
 */
package nl.galreno.seksoa.ui.activities.phone;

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

import nl.galreno.seksoa.ContentType;
import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.asynctasks.AsyncResult;
import nl.galreno.seksoa.businesslogic.asynctasks.RefreshContentStatus;
import nl.galreno.seksoa.businesslogic.asynctasks.RefreshContentTaskLoader;
import nl.galreno.seksoa.businesslogic.database.DatabaseHelper;
import nl.galreno.seksoa.businesslogic.models.Event;
import nl.galreno.seksoa.businesslogic.util.GPSRangeCursorWrapper;
import nl.galreno.seksoa.ui.activities.BasePhoneActivity;
import nl.galreno.seksoa.ui.controls.GpsRangeSelector;
import nl.galreno.seksoa.ui.controls.phone.OverviewDetailContainer;
import nl.galreno.seksoa.ui.controls.phone.TitleBar;
import nl.galreno.seksoa.ui.fragments.EventsMapFragment;
import nl.galreno.seksoa.ui.fragments.phone.EventFragment;
import nl.galreno.seksoa.ui.fragments.phone.EventsListFragment;
import nl.galreno.seksoa.ui.listeners.EventActionListener;
import nl.galreno.seksoa.ui.listeners.LocationRangeListener;
import nl.galreno.seksoa.ui.util.CursorPagerAdapter;

import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

public class EventsActivity extends BasePhoneActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    @InjectView(R.id.activity_events_container)
    private OverviewDetailContainer container;

    @InjectFragment(R.id.fragment_events_list)
    private EventsListFragment eventsList;

    @InjectView(R.id.activity_events_viewpager)
    private ViewPager eventPager;

    @InjectFragment(R.id.fragment_events_map)
    private EventsMapFragment map;

    @InjectView(R.id.events_gps_filter)
    private GpsRangeSelector gpsRangeSelector;

    @Inject
    private DatabaseHelper databaseHelper;

    /**
     * The wrapper around the latest loaded cursor, shared by the list, the pager adapter and the
     * map. It is replaced in onLoadFinished, and the range listener filters it in place.
     */
    private GPSRangeCursorWrapper cursor;
    /**
     * The range last chosen, applied again to each new load; -1 is no range.
     */
    private double rangeLatitude, rangeLongitude;
    private int range = -1;
    /**
     * Built with a null cursor in onCreate and replaced by a new adapter after each finished load.
     */
    private EventPagerAdapter viewPagerAdapter;
    /**
     * The cursor loader with id 0. It stays null until the first tab activation, which is what
     * lets onTabActivated start loading only once.
     */
    private SQLiteCursorLoader loader;
    /**
     * The container state shown once a load finishes. onTabActivated sets it to StateOverview
     * before the first load.
     */
    private OverviewDetailContainer.OverviewDetailContainerState stateAfterReloading;

    /**
     * The refresh loader with id 1. It is initialised on the first press and restarted on later
     * presses, always with the same callback object.
     */
    private Loader<AsyncResult<RefreshContentStatus>> refreshLoader;
    private RefreshLoaderCallback refreshLoaderCallback;

    /**
     * The pager index that was last selected. When the page changes, the fragment that was left
     * can then be reset.
     */
    private int previousSelectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        // The chosen range is stored so that a later load can reapply it. It is also applied at
        // once to the current wrapper, and the same wrapper is handed again to the pager and the
        // list so both show the filtered rows. This relies on cursor having been set by
        // onLoadFinished.
        gpsRangeSelector.setListener(new LocationRangeListener() {
            @Override
            public void setLocationRange(double latitude, double longitude, int range) {
                rangeLatitude = latitude;
                rangeLongitude = longitude;
                EventsActivity.this.range = range;
                cursor.setRange(latitude, longitude, range);
                viewPagerAdapter.swapCursor(cursor);
                eventsList.swapCursor(cursor);
            }
        });

        // Picking a list row jumps the pager straight to the same position, without smooth
        // scrolling, and then switches the container to the detail state.
        eventsList.setListener(new EventsListFragment.OnEventSelectedListener() {
            @Override
            public void onEventSelected(int position, Event event) {
                eventPager.setCurrentItem(position, false);
                setCurrentState(OverviewDetailContainer.OverviewDetailContainerState.StateDetail);
            }
        });

        viewPagerAdapter = new EventPagerAdapter(getSupportFragmentManager(), null);

        eventPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Leaving a page resets its fragment. getFragmentAtPosition can return null when
                // the adapter holds no fragment for that index, so the null check skips the reset.
                if (previousSelectedPosition >= 0) {
                    EventPagerAdapter adapter = (EventPagerAdapter)eventPager.getAdapter();
                    EventFragment fragment = (EventFragment)adapter.getFragmentAtPosition(previousSelectedPosition);
                    if (fragment != null) {
                        fragment.reset();
                    }
                }

                previousSelectedPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        titleBar.setTitle("AGENDA");
        titleBar.setRefreshState(TitleBar.RefreshState.StateVisible);
    }

    @Override
    public void onResume() {
        super.onResume();

        gpsRangeSelector.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        gpsRangeSelector.onPause();
    }

    @Override
    public void onBackPressed() {
        Log.e("", "onBackPressed " + container.getCurrentState());

        // Back moves one level up: extra detail to detail, and detail to overview. Only from
        // overview or loading does it fall through to the default behaviour.
        if (container.getCurrentState() == OverviewDetailContainer.OverviewDetailContainerState.StateExtraDetail) {
            setCurrentState(OverviewDetailContainer.OverviewDetailContainerState.StateDetail);
        }
        else if (container.getCurrentState() == OverviewDetailContainer.OverviewDetailContainerState.StateDetail) {
            setCurrentState(OverviewDetailContainer.OverviewDetailContainerState.StateOverview);
        }
        else {
            super.onBackPressed();
        }
    }

    public void setCurrentState(OverviewDetailContainer.OverviewDetailContainerState state) {
        // Animation is skipped whenever the change goes to or comes from StateExtraDetail. For
        // example, overview to detail animates, but detail to extra detail (showing the map) and
        // extra detail back to detail switch at once.
        boolean animate = state != OverviewDetailContainer.OverviewDetailContainerState.StateExtraDetail
                && container.getCurrentState() != OverviewDetailContainer.OverviewDetailContainerState.StateExtraDetail;

        container.setCurrentState(state, animate);

        switch (state) {
            case StateOverview:
                titleBar.setLeftButtonType(TitleBar.LeftButtonType.ButtonMenu);
                break;
            case StateDetail:
                titleBar.setLeftButtonType(TitleBar.LeftButtonType.ButtonBack);
                break;
            case StateExtraDetail:
                titleBar.setLeftButtonType(TitleBar.LeftButtonType.ButtonBack);
                break;
            case StateLoading:
                titleBar.setLeftButtonType(TitleBar.LeftButtonType.ButtonMenu);
                break;
        }

        // The refresh button is visible only in the overview. It is hidden in every other state,
        // including loading.
        titleBar.setRefreshState(state == OverviewDetailContainer.OverviewDetailContainerState.StateOverview
                ? TitleBar.RefreshState.StateVisible : TitleBar.RefreshState.StateGone);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The query selects all events with no location filter. The range filter is applied
        // afterwards by the cursor wrapper, not by SQL.
        String query = "SELECT * FROM events ORDER BY date ASC";
        return new SQLiteCursorLoader(getApplicationContext(), databaseHelper, query, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // A new wrapper is made for every loaded cursor. The stored range is set again so that a
        // reload keeps the user's filter; before any choice the range is -1.
        this.cursor = new GPSRangeCursorWrapper(cursor);
        this.cursor.setRange(rangeLatitude, rangeLongitude, range);
        eventsList.swapCursor(this.cursor);

        // A new adapter is created rather than swapping the cursor, so every pager page is rebuilt
        // from the new data.
        viewPagerAdapter = new EventPagerAdapter(getSupportFragmentManager(), this.cursor);
        eventPager.setAdapter(viewPagerAdapter);

        setCurrentState(stateAfterReloading);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    @Override
    public void onTabActivated() {
        super.onTabActivated();
        // Loading starts only on the first activation. Later activations rely on the refresh
        // button to bring in new data.
        if (loader == null) {
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stateAfterReloading = OverviewDetailContainer.OverviewDetailContainerState.StateOverview;
                    loader = (SQLiteCursorLoader)getSupportLoaderManager().initLoader(0, null, EventsActivity.this);
                }
            }, 250);
        }

    }

    @Override
    public void onRefreshButtonPressed() {
        // The refresh button shows as busy until RefreshLoaderCallback sets it back to visible.
        titleBar.setRefreshState(TitleBar.RefreshState.StateBusy);

        // initLoader would hand back the existing loader on later presses. restartLoader is used
        // after the first press so that a new refresh task runs.
        if (refreshLoader == null) {
            refreshLoaderCallback = new RefreshLoaderCallback();
            refreshLoader = getSupportLoaderManager().initLoader(1, null, refreshLoaderCallback);
        }
        else {
            refreshLoader = getSupportLoaderManager().restartLoader(1, null, refreshLoaderCallback);
        }

        // forceLoad makes the loader load now and ignore any earlier result, so each press does a
        // fresh refresh.
        refreshLoader.forceLoad();
    }

    /**
     * Switches to the extra detail state, which does not animate, and passes the map the whole
     * filtered cursor with the chosen event.
     */
    private void showMap(Event selectedEvent) {
        setCurrentState(OverviewDetailContainer.OverviewDetailContainerState.StateExtraDetail);
        map.addEvents(cursor, selectedEvent);
    }

    /**
     * Creates one EventFragment per cursor row. Each fragment gets a listener whose show-map
     * action opens the activity's map view.
     */
    private class EventPagerAdapter extends CursorPagerAdapter {

        public EventPagerAdapter(FragmentManager fragmentManager, Cursor cursor) {
            super(fragmentManager, cursor);
        }

        @Override
        protected Fragment createFragment(int position, Cursor cursor) {
            // The Event is built from the cursor that CursorPagerAdapter passes in for this
            // position.
            EventFragment fragment = EventFragment.newInstance(new Event(cursor));
            fragment.setListener(new EventActionListener() {
                @Override
                public void onEventShowMap(Event event) {
                    showMap(event);
                }

                @Override
                public void onEventAddToCalendar(Event event) {

                }
            });
            return fragment;
        }

    }

    /**
     * Handles the background content refresh for ContentType.Events. It restores the refresh
     * button when the refresh ends, and it reloads the event cursor only when something changed.
     */
    private class RefreshLoaderCallback implements LoaderManager.LoaderCallbacks<AsyncResult<RefreshContentStatus>> {

        @Override
        public Loader<AsyncResult<RefreshContentStatus>> onCreateLoader(int id, Bundle args) {
            return new RefreshContentTaskLoader(getApplicationContext(), ContentType.Events);
        }

        @Override
        public void onLoadFinished(Loader<AsyncResult<RefreshContentStatus>> asyncResultLoader, AsyncResult<RefreshContentStatus> asyncResult) {
            titleBar.setRefreshState(TitleBar.RefreshState.StateVisible);

            // Telling loader 0 that its content changed leads to a new onLoadFinished. That
            // rebuilds the list and pager, reapplies the range, and returns to the state stored in
            // stateAfterReloading.
            if (asyncResult.getData() == RefreshContentStatus.HasChanges) {
                // data has changed, refresh list
                loader.onContentChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader<AsyncResult<RefreshContentStatus>> asyncResultLoader) {
            // Resets the refresh button here as well, so it does not stay busy if the loader is
            // reset before it finishes.
            titleBar.setRefreshState(TitleBar.RefreshState.StateVisible);
        }

    }
}
