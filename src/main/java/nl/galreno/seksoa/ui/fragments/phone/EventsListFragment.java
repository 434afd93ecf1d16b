/*
 * Lists events from a cursor supplied from outside, turning each row into an Event for an
 * EventListItem row view. A tap builds an Event from the tapped row and passes it, with its
 * position, to an optional listener. The adapter is created in onViewCreated with no cursor, so
 * swapCursor only works after the view exists.
 */
package nl.galreno.seksoa.ui.fragments.phone;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.inject.Inject;

import nl.galreno.seksoa.businesslogic.models.Event;
import nl.galreno.seksoa.ui.controls.phone.EventListItem;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import roboguice.fragment.RoboListFragment;

public class EventsListFragment extends RoboListFragment {
	@Inject private LayoutUtil layoutUtil;
	private OnEventSelectedListener listener;
	private ListAdapter adapter;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The null cursor leaves the list empty until swapCursor supplies data.
		adapter = new ListAdapter(getActivity(), null, 0);
		setListAdapter(adapter);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					ListAdapter adapter = (ListAdapter)parent.getAdapter();
					// CursorAdapter.getItem moves the cursor to the tapped position, so the Event
					// below reads that row.
					Cursor cursor = (Cursor)adapter.getItem(position);
					listener.onEventSelected(position, new Event(cursor));
				}
			}
		});
	}

	public void setListener (OnEventSelectedListener listener) {
		this.listener = listener;
	}

	public void swapCursor (Cursor cursor) {
		adapter.swapCursor(cursor);
		adapter.notifyDataSetChanged();
	}

	public interface OnEventSelectedListener {
		public void onEventSelected (int index, Event event);
	}

	private class ListAdapter extends CursorAdapter {

		public ListAdapter (Context context, Cursor c, int flags) {
			super(context, c, flags);
		}

		@Override
		public View newView (Context context, Cursor cursor, ViewGroup parent) {
			// Creates an empty row; bindView fills it for whichever cursor row it is reused for.
			return new EventListItem(context, null);
		}

		@Override
		public void bindView (View view, Context context, Cursor cursor) {
			EventListItem item = (EventListItem)view;
			item.setEvent(new Event(cursor));
		}
	}
}
