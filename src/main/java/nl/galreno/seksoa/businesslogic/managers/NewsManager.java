/*
 * Builds the featured news list. bootup loads all banners, then wraps up to 10 of the newest news
 * items in FeaturedItems and puts one banner slot among them. The banner slot goes after the third
 * item, or at the end if there are fewer than three. Each call to getFeaturedItems puts a new
 * random banner in that slot. bootup also counts the news item updates since the last refresh for
 * the badge.
 */
package nl.galreno.seksoa.businesslogic.managers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import nl.galreno.seksoa.Preferences;
import nl.galreno.seksoa.businesslogic.database.DatabaseHelper;
import nl.galreno.seksoa.businesslogic.models.Banner;
import nl.galreno.seksoa.businesslogic.models.FeaturedItem;
import nl.galreno.seksoa.businesslogic.models.NewsArticle;
import nl.galreno.seksoa.businesslogic.util.BusinessLogicHelper;

@Singleton
public class NewsManager {
	
	@Inject
	private Preferences preferences;
	
	@Inject
	private DatabaseHelper databaseHelper;
	
	private Random randomGenerator;
	private ArrayList<Banner> banners;
	
	private FeaturedItem[] featuredNewsArticles;
	private int newsBadgeCount;
	
	public NewsManager() {
		 randomGenerator = new Random();
		 banners = new ArrayList<Banner>();
	}
	
	public void bootup() {
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		/* Load Banners*/
		Cursor cursor = db.query(DatabaseHelper.TABLE_BANNERS,
				null, 
				null,
				null,
				null,
				null,
				"_id DESC",
				"");
		try {
			while (cursor.moveToNext()) {
				Banner banner = new Banner(cursor);
				banners.add(banner);	
			}
		} finally {
			cursor.close();
		}
		
			
		FeaturedItem banner = null;
		// One wrapper object is made only when at least one banner exists, and that same object is
		// placed in the list.
		if (banners.size() > 0) {
			banner = new FeaturedItem();			
			banner.setBanner(getRandomBanner());
		}
	
		
		List<FeaturedItem> newsArticles = new ArrayList<FeaturedItem>();
		
		int i = 0;
		cursor = db.query(DatabaseHelper.TABLE_NEWSITEMS,
				null, 
				null,
				null,
				null,
				null,
				"datetime DESC",
				"10");
		try {
			while (cursor.moveToNext()) {
				FeaturedItem newsArticle = new FeaturedItem();
				newsArticle.setNewsArticle(new NewsArticle(cursor));
				newsArticles.add(newsArticle);
				i++;
				
				// insert banners
				if (banner != null) {
					// i counts the news items added so far, so the banner lands right after the
					// third: n0, n1, n2, banner, n3 and so on.
					if (i == 3) {
						newsArticles.add(banner);
					}
				}	
			}
		}
		finally {
			cursor.close();
		}

		if (banner != null) {
			// With fewer than three items the banner goes last. Two items give n0, n1, banner, and
			// no items give just the banner.
			if (i < 3) { // less then 3 newsitems retrieved
				newsArticles.add(banner);
			}
		}	
			
		
		featuredNewsArticles = newsArticles.toArray(new FeaturedItem[0]);
		
		String selection = "timestamp >= " + preferences.getLastNewsRefreshTimestamp();
		newsBadgeCount = (int) DatabaseHelper.queryNumEntries(db, DatabaseHelper.TABLE_NEWSITEM_UPDATES, selection);
	}
	
	/**
	 * Changes the cached array in place. Each banner slot gets a fresh random banner on every
	 * call. Before bootup the array is null.
	 */
	public FeaturedItem[] getFeaturedItems() {
		for (FeaturedItem f : featuredNewsArticles) {
			if (f.getBanner() != null) {
				f.setBanner(getRandomBanner());
			}
		}
		return featuredNewsArticles;
	}
	
	public int getNewsBadgeCount() {
		return newsBadgeCount;
	}
	
	public List<NewsArticle> getDummyNewsArticles() {
		
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		
		List<NewsArticle> newsArticles = new ArrayList<NewsArticle>();
		for (int i = 0; i < 200; i++) {
			NewsArticle article = new NewsArticle();
			article.setTitle("Article " + i + " - Lorem ipsum doler sic amit. Lorem ipsum doler sic amit. Lorem ipsum doler sic amit. Lorem ipsum doler sic amit. Lorem ipsum doler sic amit. Lorem ipsum doler sic amit.");
			article.setDate(c.getTime());
			article.setContent(BusinessLogicHelper.getDummyHtml());
			newsArticles.add(article);
			c.add(Calendar.DATE, -1);
		}
		
		return newsArticles;
	}
	
	/**
	 * Returns the first news item whose title matches exactly, or null if there is none.
	 */
	public NewsArticle getNewsArticle(String title) {
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		Cursor cursor = db.query(DatabaseHelper.TABLE_NEWSITEMS,
				null, 
				"title=?",
				new String[] { title },
				null,
				null,
				null);
		
		NewsArticle article = null;
		if (cursor.moveToNext()) {
			article = new NewsArticle(cursor);
		}
		cursor.close();
		
		return article;

	}
	
	// utility functions
	private Banner getRandomBanner() {
		if (banners.size() == 0) {
			return null;
		}
		return banners.get(randomGenerator.nextInt(banners.size()));
	}
}
