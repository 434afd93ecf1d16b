package nl.galreno.seksoa.businesslogic.asynctasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.inject.Inject;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import nl.galreno.seksoa.businesslogic.database.DatabaseHelper;
import nl.galreno.seksoa.businesslogic.managers.SearchIndexManager;
import nl.galreno.seksoa.businesslogic.models.SearchIndexQueueItem;
import nl.galreno.seksoa.ui.Assets;

import org.jsoup.Jsoup;

import roboguice.util.RoboAsyncTask;

/**
 * Builds the search words of one article: its content without HTML, lower-cased, split on
 * everything but letters and digits, less the stop words. The article's old words are replaced.
 * When done, the next queued article is started, so the queue runs until it is empty.
 */
public class AsyncCreateSearchIndex extends RoboAsyncTask<Void> {

	private static final Locale DUTCH = new Locale("nl");

	@Inject
	private DatabaseHelper databaseHelper;

	@Inject
	private Assets assets;

	private SearchIndexQueueItem item;

	public AsyncCreateSearchIndex(Context context, SearchIndexQueueItem item) {
		super(context);
		this.item = item;
	}

	@Override
	public Void call() throws Exception {
		String content = item.getContent() != null ? item.getContent() : "";
		String text = Jsoup.parse(content).text().toLowerCase(DUTCH);

		Set<String> stopwords = new HashSet<String>();
		List<String> stopwordList = assets.getStopwordList();
		if (stopwordList != null) {
			for (String stopword : stopwordList) {
				stopwords.add(stopword.trim().toLowerCase(DUTCH));
			}
		}

		Set<String> words = new LinkedHashSet<String>();
		for (String word : text.split("[^\\p{L}\\p{Nd}]+")) {
			if (word.length() > 0 && !stopwords.contains(word)) {
				words.add(word);
			}
		}

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM search_index WHERE entity_id = ?", new Object[] { item.getArticleId() });
			for (String word : words) {
				db.execSQL("INSERT INTO search_index (word, entity_id) VALUES (?, ?)", new Object[] { word, item.getArticleId() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return null;
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		Log.e(AsyncCreateSearchIndex.class.getName(), "Error creating search index", e);
	}

	@Override
	protected void onFinally() throws RuntimeException {
		// Runs on the UI thread, after success or failure alike.
		SearchIndexManager.get().processQueue(context.getApplicationContext());
	}
}
