/*
 * Shows articles from a cursor in a grid, turning each row into an Article for its list item. The
 * adapter starts empty, and the cursor comes from outside through swapCursor. A click converts the
 * row at the clicked position into an Article and hands it, together with the position, to the
 * listener. swapCursor, getCursor, setPosition and scrollToTop use the adapter or grid that
 * onViewCreated creates, so they need it to have run first.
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
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.ui.controls.ArticleListItem;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class ArticleGridFragment extends RoboFragment {

    /**
     * Null until onViewCreated.
     */
    private ListAdapter adapter;

    @InjectView(R.id.articles_grid)
    private GridView articlesGrid;

    private OnArticleSelectedListener onArticleSelectedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_articles_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts with no cursor and flags 0, so the adapter neither requeries automatically nor
        // registers a content observer.
        adapter = new ListAdapter(getActivity(), null, 0);
        articlesGrid.setAdapter(adapter);
        articlesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (onArticleSelectedListener != null) {
                    // getItem moves the cursor to the clicked position and returns it, so the
                    // Article is built from that row.
                    ListAdapter adapter = (ListAdapter)parent.getAdapter();
                    Cursor cursor = (Cursor)adapter.getItem(position);
                    onArticleSelectedListener.onArticleSelected(position, new Article(cursor));
                }
            }
        });
        // Keep loading images while scrolling, pause loading while flinging
        articlesGrid.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
    }

    public void swapCursor(Cursor cursor) {
        // Passing null empties the grid.
        adapter.swapCursor(cursor);
    }

    public Cursor getCursor() {
        return adapter.getCursor();
    }

    public void setOnArticleSelectedListener(OnArticleSelectedListener onArticleSelectedListener) {
        this.onArticleSelectedListener = onArticleSelectedListener;
    }

    public void setPosition(int position) {
        articlesGrid.setSelection(position);
    }

    public void scrollToTop() {
        // Posted so the scroll runs after any pending layout, for example right after a new cursor
        // was swapped in.
        articlesGrid.post(new Runnable() {
            @Override
            public void run() {
                articlesGrid.scrollTo(0, 0);
                articlesGrid.setSelection(0);
            }
        });
    }

    private class ListAdapter extends CursorAdapter {

        public ListAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // Item views are recycled by the grid; bindView fills them for each row.
            return new ArticleListItem(context, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ArticleListItem item = (ArticleListItem)view;
            // Builds a new Article from the cursor row for every bind.
            item.setArticle(new Article(cursor));
        }
    }

    public interface OnArticleSelectedListener {
        void onArticleSelected(int position, Article article);
    }

}
