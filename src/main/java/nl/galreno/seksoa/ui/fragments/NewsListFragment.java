/*
 * Shows news articles from a cursor through a CursorAdapter that makes a NewsArticleListItem per
 * row and fills it with a NewsArticle read from the cursor's current row. A tap turns the tapped
 * row into a NewsArticle and passes it, with its position, to the listener when one is set. The
 * adapter is created in onViewCreated, so swapCursor may only be called after the view exists.
 */
package nl.galreno.seksoa.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.models.NewsArticle;
import nl.galreno.seksoa.ui.controls.NewsArticleListItem;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * A list of news articles backed by a cursor the owner supplies through swapCursor. The list is
 * empty until then.
 */
public class NewsListFragment extends RoboFragment {

    /**
     * Null until onViewCreated runs.
     */
    private ListAdapter adapter;

    /**
     * Filled by RoboGuice from the inflated layout before onViewCreated's body runs, since it
     * follows the super call.
     */
    @InjectView(R.id.news_list)
    private ListView newsList;

    /**
     * May stay null; taps are then ignored.
     */
    private OnNewsArticleSelectedListener onNewsArticleSelectedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts with no cursor, so the list shows no rows; flags 0 means the adapter neither
        // requeries nor watches the cursor for changes.
        adapter = new ListAdapter(getActivity(), null, 0);
        newsList.setAdapter(adapter);
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (onNewsArticleSelectedListener != null) {
                    // CursorAdapter.getItem moves the shared cursor to this position and returns
                    // it, so the NewsArticle is read right away, before anything else moves it.
                    Cursor cursor = (Cursor)adapter.getItem(position);
                    onNewsArticleSelectedListener.onNewsArticleSelected(position, new NewsArticle(cursor));
                }
            }
        });
        // Keep loading images while scrolling, pause loading while flinging
        newsList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
    }

    /**
     * The replaced cursor is dropped here, not closed; the loader owns it.
     */
    public void swapCursor(Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    public void setOnNewsArticleSelectedListener(OnNewsArticleSelectedListener onNewsArticleSelectedListener) {
        this.onNewsArticleSelectedListener = onNewsArticleSelectedListener;
    }

    private class ListAdapter extends CursorAdapter {

        public ListAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // One view per visible slot; the adapter reuses it for other rows through bindView.
            return new NewsArticleListItem(context, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            NewsArticleListItem item = (NewsArticleListItem)view;
            // Builds a fresh NewsArticle from the current row each time a row is bound.
            item.setNewsArticle(new NewsArticle(cursor));
        }
    }

    /**
     * Receives the list position and the article read from that row.
     */
    public interface OnNewsArticleSelectedListener {
        void onNewsArticleSelected(int position, NewsArticle newsArticle);
    }

}
