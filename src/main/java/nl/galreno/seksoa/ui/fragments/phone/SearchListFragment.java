/*
 * Phone list of search results on RoboListFragment's list view, dividers hidden. Each row is a
 * SearchListItem filled with a SearchItem read from the cursor's current row; rows take no taps.
 */
package nl.galreno.seksoa.ui.fragments.phone;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import nl.galreno.seksoa.businesslogic.models.SearchItem;
import nl.galreno.seksoa.ui.controls.phone.SearchListItem;

import roboguice.fragment.RoboListFragment;

/**
 * Cursor-backed list of search results. It stays empty until swapCursor is called.
 */
public class SearchListFragment extends RoboListFragment {
	/**
	 * Created with no cursor in onViewCreated; swapCursor before then has no adapter.
	 */
	private ListAdapter adapter;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setDividerHeight(0);
		adapter = new ListAdapter(getActivity(), null, 0);
		setListAdapter(adapter);
	}

	public void swapCursor (Cursor cursor) {
		// The replaced cursor is not closed here.
		adapter.swapCursor(cursor);
		adapter.notifyDataSetChanged();
	}

	private class ListAdapter extends CursorAdapter {

		public ListAdapter (Context context, Cursor c, int flags) {
			super(context, c, flags);
		}

		@Override
		public View newView (Context context, Cursor cursor, ViewGroup parent) {
			return new SearchListItem(context, null);
		}

		@Override
		public void bindView (View view, Context context, Cursor cursor) {
			SearchListItem item = (SearchListItem)view;
			// A new SearchItem is read from the current row on every bind.
			item.setSearchItem(new SearchItem(cursor));
		}
	}
}
