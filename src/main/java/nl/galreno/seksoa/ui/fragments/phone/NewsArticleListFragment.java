/*
 * Phone list of news articles on RoboListFragment's own list view, with dividers hidden. Each row
 * is a NewsArticleListItem filled from the cursor's current row, and a tap sends the row's
 * position and NewsArticle to the listener set through setListener. The adapter exists only from
 * onViewCreated on, so swapCursor must come after it.
 */
package nl.galreno.seksoa.ui.fragments.phone;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import nl.galreno.seksoa.businesslogic.models.NewsArticle;
import nl.galreno.seksoa.ui.controls.phone.NewsArticleListItem;

import roboguice.fragment.RoboListFragment;

/**
 * Cursor-backed list of news articles. It stays empty until swapCursor is called.
 */
public class NewsArticleListFragment extends RoboListFragment {
	private OnNewsArticleSelectedListener listener;
	/**
	 * Created with no cursor in onViewCreated; null before then.
	 */
	private ListAdapter adapter;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A divider height of 0 lets rows touch.
		getListView().setDividerHeight(0);
		adapter = new ListAdapter(getActivity(), null, 0);
		setListAdapter(adapter);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// getItem moves the adapter's cursor to the tapped row, so the NewsArticle is
					// read from that row at once.
					Cursor cursor = (Cursor)adapter.getItem(position);
					listener.onNewsArticleSelected(position, new NewsArticle(cursor));
				}
			}
		});
	}

	public void setListener (OnNewsArticleSelectedListener listener) {
		this.listener = listener;
	}

	public void swapCursor (Cursor cursor) {
		// The old cursor is not closed here; whoever supplied it keeps it.
		adapter.swapCursor(cursor);
		adapter.notifyDataSetChanged();
	}

	public interface OnNewsArticleSelectedListener {
		public void onNewsArticleSelected (int index, NewsArticle newsArticle);
	}

	private class ListAdapter extends CursorAdapter {

		public ListAdapter (Context context, Cursor c, int flags) {
			super(context, c, flags);
		}

		@Override
		public View newView (Context context, Cursor cursor, ViewGroup parent) {
			// Null attributes: the row is built in code and reused by bindView for other rows.
			return new NewsArticleListItem(context, null);
		}

		@Override
		public void bindView (View view, Context context, Cursor cursor) {
			NewsArticleListItem item = (NewsArticleListItem)view;
			item.setNewsArticle(new NewsArticle(cursor));
		}
	}
}
