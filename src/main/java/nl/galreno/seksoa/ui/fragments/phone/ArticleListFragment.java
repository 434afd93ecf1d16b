/*
 * Lists articles from a cursor, with one ArticleListItem per row, and reports each tap as an
 * Article together with its list position. In infinite mode the adapter claims Integer.MAX_VALUE
 * rows and wraps each position modulo the cursor's row count, so the list seems to repeat
 * endlessly. Data comes in only through swapCursor, which can also jump back to the top.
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

import java.util.Timer;

import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.ui.controls.phone.ArticleListItem;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import roboguice.fragment.RoboListFragment;

public class ArticleListFragment extends RoboListFragment {
	
	@Inject
	private LayoutUtil layoutUtil;
	
	private ListAdapter adapter;
	
	private OnArticleSelectedListener listener;
	
	private boolean infinite;

	private int itemHeight;
	
	private Timer autoScrollTimer;

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setDividerHeight(0);
		// The adapter starts without a cursor and stays empty until swapCursor is called.
		adapter = new ListAdapter(getActivity(), null, 0);
		setListAdapter(adapter);
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// getItem moves the cursor to the wrapped row, so Article reads that row. The
					// position passed on is the raw list position, which in infinite mode can far
					// exceed the row count.
					ListAdapter adapter = (ListAdapter) parent.getAdapter();
					Cursor cursor = (Cursor) adapter.getItem(position);
					listener.onArticleSelected(position, new Article(cursor));
				}
			}
		});
		// infinite is reset on every view creation, so setInfinite has to follow onViewCreated and
		// precede swapCursor, because cursorCount is recorded only while infinite is true.
		infinite = false;
	}
	
	public void setListener(OnArticleSelectedListener listener) {
		this.listener = listener;
	}
	
	public void setInfinite(boolean infinite) {
		this.infinite = infinite;
	}
	
	
	public void swapCursor(Cursor cursor, boolean refresh) {
		adapter.swapCursor(cursor);
		if (refresh) jumpToTop();				
	}
	
	public void jumpToTop() {
		if(adapter.getCount() > 0)
		{
			// This gives a starting point with plenty of rows above it to scroll back through. For
			// example, 10 rows selects 1073741820, which maps to row 1073741820 % 10 = 0.
			getListView().setSelection(infinite ? Integer.MAX_VALUE / 2 / adapter.cursorCount * adapter.cursorCount : 0);
		}
	}

	public void startAutoScroll(final int itemHeight) {
	}
	
	public void stopAutoScroll() {
	}
	
	private class ListAdapter extends CursorAdapter {

		private int cursorCount;

		public ListAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
			return new ArticleListItem(context, null);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ArticleListItem item = (ArticleListItem) view;
			item.setArticle(new Article(cursor));
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
		    // For example, with 10 rows, position 23 binds row 23 % 10 = 3.
		    return super.getView(infinite ? position % (cursorCount) : position, convertView, parent);
		}
		
		@Override
		public Object getItem(int position)
		{
		    return super.getItem(infinite ? position % (cursorCount) : position);
		}

		@Override
		public int getCount() {
		    // With no rows, infinite mode reports 0, so the list requests no positions and the
		    // modulo by zero in getView and getItem is not reached.
		    return infinite ? (cursorCount > 0 ? Integer.MAX_VALUE : 0) : super.getCount();
		}

		@Override
		public Cursor swapCursor(Cursor newCursor)
		{
			if(infinite){
				cursorCount = newCursor.getCount();
			}
			return super.swapCursor(newCursor);
		}
	}
	
	public interface OnArticleSelectedListener {
		void onArticleSelected(int position, Article article);
	}
}
