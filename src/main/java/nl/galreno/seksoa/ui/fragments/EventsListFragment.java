/*
 * Shows the manager's events in a horizontal list built only after the first layout gives the
 * fragment's height, scrolled to the manager's index for today. A GPS range selector can narrow
 * the list to events within a rough straight-line distance of a point, and each narrowing rebuilds
 * the list from scratch. When an EventListItem is chosen, a SelectedEventsListItem is laid over it
 * and the overlay dims, and later layout passes either follow the item or drop the selection if
 * the item has become narrower. Map, calendar and signup clicks go to the EventActionListener or
 * to the NavigationController.
 */
package nl.galreno.seksoa.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;

import com.google.inject.Inject;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.managers.EventManager;
import nl.galreno.seksoa.businesslogic.models.Event;
import nl.galreno.seksoa.extendedlistview.ExtendedListViewListener;
import nl.galreno.seksoa.ui.NavigationController;
import nl.galreno.seksoa.ui.controls.CustomExtendedListView;
import nl.galreno.seksoa.ui.controls.CustomExtendedListView.CustomExtendedListViewLayoutListener;
import nl.galreno.seksoa.ui.controls.EventListItem;
import nl.galreno.seksoa.ui.controls.GpsRangeSelector;
import nl.galreno.seksoa.ui.controls.SelectedEventsListItem;
import nl.galreno.seksoa.ui.listeners.EventActionListener;
import nl.galreno.seksoa.ui.listeners.LocationRangeListener;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class EventsListFragment extends RoboFragment {
	@InjectView(R.id.events_list_container)
	private ViewGroup container;

	@InjectView(R.id.events_list_overlay)
	private View overlay;

	@InjectView(R.id.events_selected_item)
	private SelectedEventsListItem selectedEventView;

	@Inject
	private EventManager eventManager;

	@Inject
	private LayoutUtil layoutUtil;

	@Inject
	private NavigationController controller;

	/**
	 * The events currently shown, indexed the same way as the list's items; when there is no range
	 * filter it is the same list object as events.
	 */
	private ArrayList<Event> ranged_events;
	private List<Event> events;

	private EventActionListener listener;

	private EventListItem selectedEventListItem;
	private CustomExtendedListView eventsList;

	private int eventsListHeight;

	/**
	 * Item width recorded when the selection was placed, or Integer.MAX_VALUE when there is none,
	 * so that any real width compares as smaller.
	 */
	private int selectedViewCurrentWidth = Integer.MAX_VALUE;

	private OnGlobalLayoutListener selectedViewLayoutListener = new OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (selectedEventListItem != null) {
				// An item narrower than when it was selected counts as collapsed, so the selection
				// is removed with a fade; otherwise the selected view is moved to follow the item.
				if (selectedEventListItem.getWidth() < selectedViewCurrentWidth) {
					removeSelectedView(true);
				} else {
					layoutSelectedView();
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_events_list, container, false);
	}

	public void setListener(EventActionListener listener) {
		this.listener = listener;
	}

	public void setGPSRangeButtons(GpsRangeSelector gpsfilter) {
		gpsfilter.setListener(new LocationRangeListener() {
			@Override
			public void setLocationRange(double lat, double lng, int range) {
				// A range of -1 means no filter, so the full list is used as is and not copied.
				if (range == -1) {
					ranged_events = (ArrayList<Event>) events;
				} else {
					ranged_events = new ArrayList<Event>();
					int kmperdegree = 111;
					for (Event e : events) {
						// Flat approximation in which one degree of either coordinate counts as
						// 111 km; for example, an offset of 0.1 degrees latitude and 0 longitude
						// gives 11.1 km, which rounds to 11 and passes for ranges of 11 and above.
						double distance = kmperdegree * Math.sqrt(Math.pow(lat - e.getLatLng().latitude, 2) + Math.pow(lng - e.getLatLng().longitude, 2));
						if (Math.round(distance) <= range) {
							ranged_events.add(e);
						}
					}
				}

				createEventsList(eventManager.getEventIndexToday(ranged_events));

			}
		});
	}

	public void setSelectedEventListItem(EventListItem selectedEventListItem) {
		// Stores the width before the overlay is placed, so the width checks in the layout
		// listeners compare against the item as it was when it was chosen.
		selectedViewCurrentWidth = selectedEventListItem.getWidth();

		this.selectedEventListItem = selectedEventListItem;

		Event event = selectedEventListItem.getEvent();
		Date today = eventManager.getToday();
		// Signup stays open when the event falls on today or later, and only closes for dates
		// strictly before today.
		boolean canSignup = !event.getDate().before(today);
		selectedEventView.setEvent(event, canSignup);

		layoutSelectedView();

		// Starting from the overlay's current alpha lets the dim carry on smoothly from a fade
		// that is still running.
		ObjectAnimator.ofFloat(overlay, "alpha", ViewHelper.getAlpha(overlay), 0.4f).setDuration(250).start();
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Fetch the height of the view so we can position the extended list
		// correctly
		ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
				// One-shot listener: it removes itself, so the list is built only once, from the
				// first measured height.
				viewTreeObserver.removeGlobalOnLayoutListener(this);

				eventsListHeight = view.getHeight();
				createEventsList(eventManager.getEventIndexToday());
			}
		});
	}

	public void setItemIndex(int index) {
		// The selection is cleared without animation before the rebuild, because it refers to an
		// item of the old list.
		removeSelectedView(false);
		createEventsList(index);
	}

	private void layoutSelectedView() {
		// Uses the same 600 dp as the list's extra dimension and the item's height. The left
		// margin adds the item's offset to the list container's offset to place the view over the
		// item.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutUtil.dpToPx(600), selectedEventListItem.getHeight());
		layoutParams.setMargins(selectedEventListItem.getLeft() + eventsList.getContainer().getLeft(), 0, 0, 0);
		selectedEventView.setLayoutParams(layoutParams);
		selectedEventView.requestLayout();

		// Updated after each placement, so a later shrink is measured against the latest width.
		selectedViewCurrentWidth = selectedEventListItem.getWidth();

		selectedEventView.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("deprecation")
	private void removeSelectedView(boolean animated) {
		selectedEventView.setVisibility(View.GONE);
		// A duration of 0 applies the alpha at once, which is how rebuilds clear the dim without a
		// visible fade.
		ObjectAnimator.ofFloat(overlay, "alpha", ViewHelper.getAlpha(overlay), 0.0f).setDuration(animated ? 150 : 0).start();

		if (selectedEventListItem != null) {
			selectedEventListItem.getViewTreeObserver().removeGlobalOnLayoutListener(selectedViewLayoutListener);
		}

		// selectedEventListItem is kept, but with the width reset the next onAfterLayout treats
		// any item as shrunk and clears it.
		selectedViewCurrentWidth = Integer.MAX_VALUE;
	}

	private void createEventsList(int startIndex) {

		// Events are loaded once, lazily; a later range filter reads from this cached list.
		if (events == null) {
			events = eventManager.getEvents();

			ranged_events = (ArrayList<Event>) events;
		}

		selectedEventView.setVisibility(View.GONE);

		// These handlers read selectedEventListItem at click time, so they act on whatever item is
		// selected then.
		selectedEventView.setMapButtonOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onEventShowMap(selectedEventListItem.getEvent());
			}
		});

		selectedEventView.setCalendarButtonOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onEventAddToCalendar(selectedEventListItem.getEvent());
			}
		});

		selectedEventView.setSignupButtonOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				controller.loadUrl(selectedEventListItem.getEvent().getSignupUrl());
			}
		});

		// The old list view is dropped completely and a new one is built; it is not refreshed in
		// place.
		if (eventsList != null) {
			removeSelectedView(false);
			container.removeView(eventsList);
			eventsList = null;

		}

		// When the filter leaves no events, no list is created and eventsList stays null.
		if (ranged_events.size() != 0) {
			eventsList = new CustomExtendedListView(getActivity(), null);
			// Index 0 puts the list below the container's other children in drawing order.
			container.addView(eventsList, 0);
			eventsList.setNumberOfItems(ranged_events.size());
			eventsList.setItemDimensions(230, eventsListHeight);
			eventsList.setExtraDimension(layoutUtil.dpToPx(600));
			eventsList.setItemMargins(0, 0, 0, 0);
			eventsList.setInfinite(false);
			eventsList.setCentered(false);
			eventsList.setCurrentItemIndex(startIndex);
			eventsList.setLayoutListener(new CustomExtendedListViewLayoutListener() {
				@Override
				public void onAfterLayout() {
					// Same width test as selectedViewLayoutListener, but here the selection is
					// cleared at once and selectedEventListItem is set to null.
					if (selectedEventListItem != null) {
						if (selectedEventListItem.getWidth() < selectedViewCurrentWidth) {
							selectedEventView.setVisibility(View.GONE);
							ViewHelper.setAlpha(overlay, 0.0f);
							selectedViewCurrentWidth = Integer.MAX_VALUE;
							selectedEventListItem = null;
						} else {
							layoutSelectedView();
						}
					}
				}
			});

			eventsList.build();

			eventsList.setListener(new ExtendedListViewListener() {
				@Override
				public View requestView(int index, View recycledView) {
					// A recycled item may have shown another event, so both click handlers are set
					// again for the event at this index.
					EventListItem eventListItem = (EventListItem) recycledView;
					if (eventListItem == null) {
						eventListItem = new EventListItem(EventsListFragment.this, getActivity(), null);
					}

					final Event event = ranged_events.get(index);
					eventListItem.setMapButtonOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onEventShowMap(event);
						}
					});

					eventListItem.setSignupButtonOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							controller.loadUrl(event.getSignupUrl());
						}
					});

					// The delimiter check is given only the index, with no reference to
					// ranged_events.
					boolean monthDelimiterVisible = eventManager.isFirstEventOfMonth(index);
					Date today = eventManager.getToday();
					boolean canSignup = !event.getDate().before(today);

					// set the event data on the list item
					eventListItem.setEvent(event, monthDelimiterVisible, canSignup);

					return eventListItem;
				}

				@Override
				public void currentIndex(int index) {
				}
			});
		}
	}
}
