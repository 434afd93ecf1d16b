/*
 * A single lazily created instance holds a FIFO queue of article id and content pairs.
 */
package nl.galreno.seksoa.businesslogic.managers;

import android.content.Context;

import java.util.ArrayList;

import nl.galreno.seksoa.businesslogic.asynctasks.AsyncCreateSearchIndex;
import nl.galreno.seksoa.businesslogic.models.SearchIndexQueueItem;

public class SearchIndexManager {

	private static SearchIndexManager instance = null;
	private ArrayList<SearchIndexQueueItem> items = new ArrayList<SearchIndexQueueItem>();
	
	public static SearchIndexManager get() {
		if (instance == null) {
			instance = new SearchIndexManager();
		}
		return instance;
	}
	
	public void addToQueue( int articleId, String content ) {
		SearchIndexQueueItem item = new SearchIndexQueueItem(articleId, content);
		items.add( item );
	}
	
	/**
	 * Each call removes the oldest item and starts one AsyncCreateSearchIndex task for it, so
	 * callers must call again to process the rest. An empty queue does nothing.
	 */
	public void processQueue(Context context) {
		if (items.size() > 0) {
			AsyncCreateSearchIndex task = new AsyncCreateSearchIndex(context, items.remove(0));
			task.execute();
		}
	}
	
	
}
