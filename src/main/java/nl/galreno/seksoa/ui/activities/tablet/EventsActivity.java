/*
 * Tablet tab that shows a list of events and, on request, one event on a map, using a ViewAnimator
 * whose child 0 is the list and child 1 the map. The list fragment reports its actions back to
 * this activity through EventActionListener. Picking an event on the map returns to the list and
 * scrolls it to that event. The back press and the title bar's back button follow whichever child
 * is shown. The featured news list starts scrolling when the tab is activated or the activity
 * restarts, and stops when the tab is deactivated or the activity pauses.
 */
package nl.galreno.seksoa.ui.activities.tablet;

import android.os.Bundle;
import android.widget.ViewAnimator;

import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.managers.EventManager;
import nl.galreno.seksoa.businesslogic.models.Event;
import nl.galreno.seksoa.ui.NavigationController;
import nl.galreno.seksoa.ui.activities.BaseTabletActivity;
import nl.galreno.seksoa.ui.fragments.EventsListFragment;
import nl.galreno.seksoa.ui.fragments.EventsMapFragment;
import nl.galreno.seksoa.ui.fragments.FeaturedItemsListFragment;
import nl.galreno.seksoa.ui.listeners.EventActionListener;
import nl.galreno.seksoa.ui.listeners.EventMapActionListener;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

/**
 * Activity that shows the list of events and a map with an event.
 */
public class EventsActivity extends BaseTabletActivity implements EventActionListener {
	
	@InjectView(R.id.events_viewanimator) private ViewAnimator viewAnimator;
	@InjectFragment(R.id.fragment_events_list) private EventsListFragment eventsListFragment;
	@InjectFragment(R.id.fragment_events_map) private EventsMapFragment eventsMapFragment;
	@InjectFragment(R.id.fragment_featurednews_list) private FeaturedItemsListFragment newsList;
	
	@Inject private LayoutUtil layoutUtil;
	@Inject private NavigationController controller; // Navigation controller.
	@Inject private EventManager eventManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set the content view and inject its contents.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events);
		
		eventsListFragment.setListener(this);
		// The range buttons live in the title bar, and the selector is only made visible while
		// this tab is active (see onTabActivated).
		eventsListFragment.setGPSRangeButtons(getTitleBar().getGpsRangeSelector());
		eventsMapFragment.setListener(new EventMapActionListener()
		{
			@Override
			public void onEventSelected(Event event)
			{
				// Going back first shows the list (child 0) and clears the back button, so the
				// list is on screen when it is scrolled.
				EventsActivity.this.onBackPressed();
				int index = EventsActivity.this.eventManager.getEvents().indexOf(event);
				// indexOf gives -1 when the event is not in the manager's current list, and then
				// the list position is left as it is.
				if (index >= 0)
					EventsActivity.this.eventsListFragment.setItemIndex(index);
			}
		});
	}
	
	@Override
	public void onBackPressed()
	{
		// With the list showing, back leaves through the base class; with the map showing, it only
		// returns to the list.
		if (viewAnimator.getDisplayedChild() == 0) {
			super.onBackPressed();
		} else {
			viewAnimator.setDisplayedChild(0);
			getTitleBar().setBackButtonActive(false);
		}
	}
	
	@Override
	public void onEventShowMap(Event selectedEvent)
	{
		viewAnimator.setDisplayedChild(1);
		eventsMapFragment.addEvents(selectedEvent);
		getTitleBar().setBackButtonActive(true);
	}

	@Override
	public void onEventAddToCalendar(Event selectedEvent)
	{
		controller.insertCalendarEvent(selectedEvent);
	}
	
	/** This Activity has just been turned visible. Update the title bar and start the newslist. */
	@Override
	public void onTabActivated() {
		super.onTabActivated();
		// Restores the back button to match the shown child, so it stays active if the map was
		// left open.
		getTitleBar().setBackButtonActive(viewAnimator.getDisplayedChild() != 0);
		getTitleBar().setTitle("AGENDA");
		getTitleBar().setGpsRangeSelectorActive(true);
		newsList.reload();
		newsList.startScrolling();
	}
	
	/** Hides the GPS range selector and stops the newslist. */
	@Override
	public void onTabDeactivated() {
		super.onTabDeactivated();
		getTitleBar().setGpsRangeSelectorActive(false);
		newsList.stopScrolling();
	}
	
	/** This Activity has been paused, stop the newslist. */
	@Override
	public void onPauseActivity() {
		super.onPauseActivity();
		newsList.stopScrolling();
	}

	/** This Activity has been restarted, continue the newslist. */
	@Override
	public void onRestartActivity() {
		super.onRestartActivity();
		newsList.startScrolling();
	}
}
