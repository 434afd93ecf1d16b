/*
 * Shows up to five search-index words that start with the typed text, as tappable rows. setSearch
 * runs a query through a cursor task, and onCursorAvailable rebuilds the rows from the cursor it
 * receives and closes it. A tap passes the row's word to the listener and clears the list. On a
 * tablet layout the list is a 250 dp column at the right with a 20 dp margin; otherwise it spans
 * the full width.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.inject.Inject;

import nl.galreno.seksoa.businesslogic.asynctasks.GetCursorTask;
import nl.galreno.seksoa.businesslogic.database.CursorUtil;
import nl.galreno.seksoa.ui.listeners.OnCursorAvailableListener;
import nl.galreno.seksoa.ui.listeners.SearchIndexerListener;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import roboguice.RoboGuice;

public class SearchIndexer extends RelativeLayout implements OnCursorAvailableListener, View.OnClickListener {
    /**
     * Last cursor received; it is closed before onCursorAvailable returns.
     */
    private Cursor result;
    private LinearLayout container;
    private GradientDrawable background;
    private SearchIndexerListener listener;
    @Inject private LayoutUtil layoututil;

    public SearchIndexer(Context context, AttributeSet attrs, SearchIndexerListener listener) {
        super(context, attrs);

        RoboGuice.getInjector(context).injectMembers(this);

        this.listener = listener;

        // A flat grey fill with a light 1 px border, applied only once results arrive.
        background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[] { 0xFF777777 , 0xFF777777 });

        background.setStroke(1, 0xFFD2D2D2);

        LayoutParams params;
        if(layoututil.isTabletLayout()){
            params = new LayoutParams(layoututil.dpToPx(250), LayoutParams.WRAP_CONTENT);
            params.rightMargin = layoututil.dpToPx(20);
            params.addRule(ALIGN_PARENT_RIGHT);
        }
        else{
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);

        addView(container, params);
    }

    /**
     * Removes the rows, padding and background, so an empty list takes no space.
     */
    public void clear() {
        container.removeAllViewsInLayout();
        container.setBackgroundColor(Color.TRANSPARENT);
        container.setPadding(0, 0, 0, 0);
    }

    public void setSearch(String string) {
        // matches("") is true only for the empty string, so text of only spaces still runs a
        // query.
        if(string.matches("")) {
            clear();
        } else {
            // Quotes are doubled so the search text stays inside the SQL string literal
            String escaped = string.replace("'", "''");
            StringBuffer query = new StringBuffer();
            // The trailing % makes this a prefix match, and LIMIT 0,5 returns at most five
            // distinct words.
            query.append("SELECT DISTINCT word FROM search_index WHERE word LIKE '" + escaped + "%' LIMIT 0,5");
            GetCursorTask task = new GetCursorTask(getContext(), this, query.toString());
            task.execute();
        }
    }

    @Override
    public void onCursorAvailable(Cursor result) {

        // Each result replaces the previous rows. The background and padding are applied even when
        // no rows follow.
        this.clear();
        container.setPadding(layoututil.dpToPx(10),layoututil.dpToPx(4),layoututil.dpToPx(10),layoututil.dpToPx(4));
        container.setBackgroundDrawable(background);

        if(result.getCount() > 0) {
            this.result = result;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            try {
                // The cursor starts before its first row, so moveToNext visits every row; finally
                // closes it even if building a row throws.
                while(this.result.moveToNext()) {

                    SearchIndexerTab tab = new SearchIndexerTab(getContext(),
                            CursorUtil.getCursorString(this.result, "word"));
                    tab.setOnClickListener(this);
                    container.addView(tab, params);

                }
            } finally {
                this.result.close();
            }
        } else {
            result.close();
            this.result = null;
        }

        this.requestLayout();
    }

    @Override
    public void onClick(View v) {
        // Only SearchIndexerTab rows get this listener, so the cast holds.
        SearchIndexerTab tab = (SearchIndexerTab) v;
        listener.search(tab.getText());
        this.clear();
    }
}
