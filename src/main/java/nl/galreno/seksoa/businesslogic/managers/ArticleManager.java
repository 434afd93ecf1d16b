/*
 * Caches article data for the UI. bootup reads the 20 newest articles into an array and counts the
 * article update rows since the last refresh, which gives the badge number. The getters only
 * return these cached values, so bootup has to run before they are read. Single articles can be
 * looked up by title, which returns at once, or by id, where the query is handed to a
 * GetCursorTask.
 */
package nl.galreno.seksoa.businesslogic.managers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nl.galreno.seksoa.Preferences;
import nl.galreno.seksoa.businesslogic.asynctasks.GetCursorTask;
import nl.galreno.seksoa.businesslogic.database.DatabaseHelper;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.businesslogic.util.BusinessLogicHelper;
import nl.galreno.seksoa.ui.listeners.OnCursorAvailableListener;

@Singleton
public class ArticleManager {
	
	@Inject
	private Preferences preferences;
	
	@Inject
	private DatabaseHelper databaseHelper;
	
	/**
	 * Stays null until bootup runs.
	 */
	private Article[] featuredArticles;
	private int articlesBadgeCount;

	public void bootup() {
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		List<Article> articles = new ArrayList<Article>();
		// Newest first, at most 20 rows, going by the limit argument "20".
		Cursor cursor = db.query(DatabaseHelper.TABLE_ARTICLES,
								null, 
								null,
								null,
								null,
								null,
								"datetime DESC",
								"20");
		try {
			while (cursor.moveToNext()) {
				articles.add(new Article(cursor));	
			}
		}
		finally {
			cursor.close();
		}
		
		featuredArticles = articles.toArray(new Article[0]);
		
		// The badge counts update rows whose timestamp is at or after the last refresh. If the
		// last refresh was 1000, rows with timestamp 1000 and later are counted.
		String selection = "timestamp >= " + preferences.getLastArticlesRefreshTimestamp();
		articlesBadgeCount = (int) DatabaseHelper.queryNumEntries(db, DatabaseHelper.TABLE_ARTICLE_UPDATES, selection);
	}
	
	public Article[] getFeaturedArticles() {
		return featuredArticles;
	}
	
	public int getArticlesBadgeCount() {
		return articlesBadgeCount;
	}
	
	/**
	 * Builds 200 in-memory articles, one per day going backwards. Item 0 is dated now and item 199
	 * is dated 199 days ago.
	 */
	public List<Article> getDummyArticles() {
		
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		
		List<Article> articles = new ArrayList<Article>();
		for (int i = 0; i < 200; i++) {
			Article article = new Article();
			article.setTitle("Article " + i + " - Lorem ipsum doler sic amit. Lorem ipsum doler sic amit. Lorem ipsum doler sic amit. Lorem ipsum doler sic amit. Lorem ipsum doler sic amit. Lorem ipsum doler sic amit.");
			article.setSubtitle("Toegang tot hiv- en soa-zorg voor onverzekerbare vreemdelingen in Nederland");
			article.setExcerpt("Lorem ipsum doler sic amit. Lorem ipsum doler sic amit. Lorem ipsum doler sic amit. Lorem ipsum doler sic amit. Lorem ipsum doler sic amit. Lorem ipsum doler sic amit.");
			article.setDate(c.getTime());
			article.setContent(BusinessLogicHelper.getDummyHtml());
			articles.add(article);
			c.add(Calendar.DATE, -1);
		}
		
		return articles;
	}
	
	/**
	 * Returns the first row whose title matches exactly, or null if there is none.
	 */
	public Article getArticle(String title) {
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		Cursor cursor = db.query(DatabaseHelper.TABLE_ARTICLES,
				null, 
				"title=?",
				new String[] { title },
				null,
				null,
				null);
		
		Article article = null;
		if (cursor.moveToNext()) {
			article = new Article(cursor);
		}
		cursor.close();
		
		return article;

	}
	
	/**
	 * Returns nothing. The id is written straight into the query text, and the query and listener
	 * are passed to a GetCursorTask, which is started here.
	 */
	public void getArticle(Context context, OnCursorAvailableListener listener, int id) {
		
		String query = "SELECT * FROM " + DatabaseHelper.TABLE_ARTICLES + " WHERE _id = " + id + " LIMIT 1";
		GetCursorTask task = new GetCursorTask(context, listener, query);
		task.execute();
		
	}

}
