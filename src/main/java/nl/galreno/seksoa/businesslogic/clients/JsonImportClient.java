/*
 * Keeps the local SQLite content in step with a JSON web service in two phases. readChanges
 * fetches a map of changed and removed ids for articles, news items and events. importChanges
 * records those ids as pending rows (timestamp -1) in the matching *_updates tables.
 * processUpdates then takes the pending ids in batches, downloads and writes the full records or
 * deletes the removed rows, and stamps each batch's pending rows with the current date so later
 * runs skip them. Every step uses the one writable database opened in the constructor, and
 * amountProcessed is a running count shared across the process methods for progress reports.
 */
package nl.galreno.seksoa.businesslogic.clients;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import nl.galreno.seksoa.AppException;
import nl.galreno.seksoa.ContentType;
import nl.galreno.seksoa.Debugging;
import nl.galreno.seksoa.Preferences;
import nl.galreno.seksoa.businesslogic.database.DatabaseHelper;
import nl.galreno.seksoa.businesslogic.managers.PushNotificationManager;
import nl.galreno.seksoa.businesslogic.managers.SearchIndexManager;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.businesslogic.util.BusinessLogicHelper;
import nl.galreno.seksoa.businesslogic.util.UrlFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class JsonImportClient {

	/**
	 * Largest number of ids per batch in retrieveBatches; for example, 250 pending ids become
	 * batches of 100, 100 and 50, each fetched and written in its own transaction.
	 */
	private static final int BATCH_SIZE = 100;

	private Preferences preferences;
	private UrlFactory urlFactory;
	private JsonFactory jsonFactory;
	private SQLiteDatabase db;
	private PushNotificationManager notificationmanager;
	/**
	 * Running total passed to ProgressHandler. processUpdates(ProgressHandler) resets it, and it
	 * only grows when a non-null handler is present.
	 */
	private int amountProcessed;
	

	@Inject
	public JsonImportClient(DatabaseHelper databaseHelper, UrlFactory urlFactory, Preferences preferences, PushNotificationManager notificationmanager) {
		this.preferences = preferences;
		this.urlFactory = urlFactory;
		this.jsonFactory = new JsonFactory();		
		this.notificationmanager = notificationmanager;
		
		// The parser closes the URL stream itself once the parser is closed.
		jsonFactory.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, true);
		

		// The one database handle that every import, delete and batch query in this class uses.
		db = databaseHelper.getWritableDatabase();
		
		// REDO INDEXES WHEN UPGRADING TO DB VERSION 3
		if (Preferences.UPGRADED != null && Preferences.UPGRADED.getOldVersion() == 2 && Preferences.UPGRADED.getNewVersion() == 3){
			
			String query = "SELECT * FROM articles ORDER BY date DESC";
			Cursor cursor = db.rawQuery(query, null);	
			// The count check matters because the do-while reads a row before testing moveToNext,
			// so an empty cursor would otherwise build an Article from no row.
			if(cursor.getCount() > 0){
			    cursor.moveToFirst();
			    do{
					Article article = new Article(cursor);
					SearchIndexManager.get().addToQueue(article.getId(), article.getContent());
					
			    }while (cursor.moveToNext());
			}			
			cursor.close();
			
		}

	}

	public Map<String, Object> readChanges() {
		return readChanges(null);		
	}

	/**
	 * Picks the changes URL. With an initial sync pending, timestamp 0 asks for everything.
	 * Otherwise a stored GCM registration id takes precedence over the last import timestamp.
	 * contentType narrows the request and is null when called from readChanges().
	 */
	public Map<String, Object> readChanges(ContentType contentType) {
		boolean isInitialSynchronisationNeeded = preferences.isInitialSynchronisation();

		URL url;
		if (!isInitialSynchronisationNeeded) {
			
			String gcmRegistrationId = preferences.getGCMRegistrationId();
			if (gcmRegistrationId != null){
				url = urlFactory.createChangesServiceURL(gcmRegistrationId, contentType);
			}else{	
				long lastImportTimestamp = preferences.getLastImportTimestamp();				
				url = urlFactory.createChangesServiceURL(lastImportTimestamp, contentType);
				
			}
			
		} else {
			url = urlFactory.createChangesServiceURL(0L, contentType);
		}
		Debugging.log(this, "BLAAT2: " + url);
		
		// Get the JSON data
		// If it is possible that a parse exception occurs, we're totally out of
		// luck:
		// we'll need a full synchronization
		JsonParser parser = createParser(url);
		// The whole response is bound to one Map. If it can't be parsed, the code falls back to a
		// full sync rather than failing.
		Map<String, Object> changes = null;
		try {
			changes = parser.readValueAs(Map.class);
		} catch (JsonProcessingException e) {
			// The fallback flags an initial sync and requests all changes from timestamp 0 with no
			// content type filter. It closes the first parser before replacing it, because finally
			// only closes the variable's current parser.
			preferences.setInitialSynchronisation(true);
			url = urlFactory.createChangesServiceURL(0L, null);
			IOUtils.closeQuietly(parser);
			parser = createParser(url);
			
			try {
				changes = parser.readValueAs(Map.class);
				// register the device for push notifications
				notificationmanager.registerDevice(preferences.getGCMRegistrationId());
				
			} catch (JsonProcessingException processException) {
				throw new AppException(processException);
			} catch (IOException ioException) {
				throw new AppException(ioException);
			}
		} catch (IOException e) {
			// I/O failures on the first request get no fallback and are wrapped in AppException.
			throw new AppException(e);
		} finally {
			IOUtils.closeQuietly(parser);
		}
		return changes;		
	}

	/**
	 * Provides an import of the changes
	 * 
	 * @param changes
	 *            The changes to import
	 */

	@SuppressWarnings("unchecked")
	public void importChanges(Map<String, Object> changes) {
		importChanges(changes, null);
	}

	/**
	 * Provides an import of the changes
	 * 
	 * @param changes
	 *            The changes to import
	 */
	
	@SuppressWarnings("unchecked")
	public void importChanges(Map<String, Object> changes, ContentType contentType) {
		// All three update tables are written in one transaction, so a failure in any of them
		// leaves none of the new pending rows. Keys that are missing from changes are skipped.
		try {
			db.beginTransaction();

			// process 'articles': add articles to be updated to database
			Map<String, Object> articleUpdates = (Map<String, Object>) changes.get("articleItems");
			if (articleUpdates != null) {
				importChanges("article_updates", articleUpdates);
			}
			
			// process 'newsitems': add news items to be updated to database
			Map<String, Object> newsItemUpdates = (Map<String, Object>) changes.get("newsItems");
			if (newsItemUpdates != null) {
				importChanges("newsitem_updates", newsItemUpdates);
			}

			// process 'events': add events to be updated to database
			Map<String, Object> eventUpdates = (Map<String, Object>) changes.get("eventItems");
			if (eventUpdates != null) {
				importChanges("event_updates", eventUpdates);
			}

			// Indicate that the transaction is successful, to prevent rollback
			db.setTransactionSuccessful();
			
			// The import timestamp moves only for an unfiltered change set. If it moved after a
			// single content type, changes to the other types since the old timestamp would never
			// be requested.
			if (contentType == null) {
				// only reset date onChange when all data is retrieved!
				Integer unixNow = (Integer) changes.get("nowUnixSeconds");
				preferences.setLastImportTimestamp(unixNow);
			}
			
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Gets the total of records to be updated
	 * 
	 * @return The total of records to be updated (where timestamp is -1)
	 */
	public long getUpdateTotal() {
		// Counts rows that are still pending in all three tables; for example, 120 articles, 5
		// events and 30 news items give 155.
		long totalArticles = DatabaseHelper.queryNumEntries(db, "article_updates", "timestamp = -1");
		long totalEvents = DatabaseHelper.queryNumEntries(db, "event_updates", "timestamp = -1");
		long totalNews = DatabaseHelper.queryNumEntries(db, "newsitem_updates", "timestamp = -1");

		return (totalArticles + totalEvents + totalNews);
	}

	/**
	 * Writes one pending row per id into the given updates table. Modified ids get
	 * UPDATE_TYPE_MODIFIED and removed ids get UPDATE_TYPE_DELETED, and both get timestamp -1 so
	 * retrieveBatches picks them up.
	 */
	@SuppressWarnings("unchecked")
	private void importChanges(String table, Map items) {
		// process 'modified': update to database and set update_type = 0
		List<Integer> modifiedIdentifiers = (List<Integer>) items.get("modified");

		if (modifiedIdentifiers != null) {
			
			// Both image caches are cleared whenever a modified list is present, even an empty
			// one, so images load afresh on next use.
			ImageLoader.getInstance().clearDiscCache();
			ImageLoader.getInstance().clearMemoryCache();

			
			for (int identifier : modifiedIdentifiers) {
				ContentValuesWrapper values = new ContentValuesWrapper();
				values.addId(identifier);
				values.addInteger("update_type", DatabaseHelper.UPDATE_TYPE_MODIFIED);
				values.addInteger("timestamp", -1);
				// "update_type" is passed as the null-column hack argument of
				// SQLiteDatabase.replace.
				db.replace(table, "update_type", values.getContentValues());
			}
		}
		
		// process 'removed': update to database and set update_type = 1
		List<Integer> removedIdentifiers = (List<Integer>) items.get("removed");
		
		if (removedIdentifiers != null) {
			
			for (int identifier : removedIdentifiers) {
				ContentValuesWrapper values = new ContentValuesWrapper();
				values.addId(identifier);
				values.addInteger("update_type", DatabaseHelper.UPDATE_TYPE_DELETED);
				values.addInteger("timestamp", -1);
				db.replace(table, "update_type", values.getContentValues());
			}
		}

	}
	

	/**
	 * Processes the pending updates with data from the web service.
	 * 
	 * @param progressHandler
	 */

	public void processUpdates(ProgressHandler progressHandler) {
		// Order of work: articles, then events, then categories, then news items, then banners.
		// Categories and banners are fetched in full each time and do not count towards progress.
		amountProcessed = 0;

		processArticleUpdates(progressHandler);
		processEventUpdates(progressHandler);
		
		importCategories(); // Don't update progress.
		
		processNewsItemUpdates(progressHandler);
		importBanners(); // Don't update progress.
	}
	
	/**
	 * Handles a single content type with no progress reporting, and touches neither categories nor
	 * banners. Other enum values do nothing.
	 */
	public void processUpdates(ContentType contentType){
		switch (contentType)
		{
		case Articles:
			processArticleUpdates(null);
			break;
		case Events:
			processEventUpdates(null);
			break;
		case News:
			processNewsItemUpdates(null);
			break;
		}
		
		
	}

	private void importCategories() {
		URL url = urlFactory.createJsonServiceURL(WebService.WebServiceCategories);
						
		// Categories are upserted, so categories missing from the response stay in the table.
		try {
			db.beginTransaction();
			JsonParser parser = createParser(url);
			importCategories(parser);
			// Indicate that the transaction is successful, to prevent rollback
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void importBanners() {
		URL url = urlFactory.createJsonServiceURL(WebService.WebServiceBannerItems);
						
		try {
			db.beginTransaction();
			// Banners are cleared first so the table matches the response. If the import throws,
			// the transaction is never marked successful and the delete rolls back.
			db.delete("banners", null, null);
			JsonParser parser = createParser(url);
			importBanners(parser);
			// Indicate that the transaction is successful, to prevent rollback
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Each modified batch is fetched, written and stamped in one transaction. If the download or
	 * parse throws, the ids keep timestamp -1 and are retried on the next run. Ids in the batch
	 * are stamped even when the response holds no record for them.
	 */
	private void processArticleUpdates(ProgressHandler progressHandler) {
		
		// process article_updates!
		List<List<Integer>> updateArticleBatches = retrieveBatches("article_updates", DatabaseHelper.UPDATE_TYPE_MODIFIED);
		for (List<Integer> batch : updateArticleBatches) {			
			URL url = urlFactory.createJsonServiceURL(WebService.WebServiceArticles, batch);
							
			try {
				db.beginTransaction();
				JsonParser parser = createParser(url);
				importArticles(parser, progressHandler);
				updateUpdateTimestamps("article_updates", DatabaseHelper.UPDATE_TYPE_MODIFIED, batch);
				// Indicate that the transaction is successful, to prevent
				// rollback
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		// process article_deletes!
		List<List<Integer>> deleteArticleBatches = retrieveBatches("article_updates", DatabaseHelper.UPDATE_TYPE_DELETED);

		// Deleted batches need no download. The counter grows by the batch size because no
		// per-record callback runs.
		for (List<Integer> batch : deleteArticleBatches) {

			try {
				db.beginTransaction();
				// Search index rows for these articles go in the same transaction as the article
				// rows.
				deleteSearchIndexes(batch);				
				// The ids come from integer columns via retrieveBatches, so the joined IN list
				// contains only numbers.
				db.execSQL("DELETE FROM articles WHERE _id IN (" + StringUtils.join(batch, ",") + ")");
				updateUpdateTimestamps("article_updates", DatabaseHelper.UPDATE_TYPE_DELETED, batch);
				if (progressHandler != null) {
					amountProcessed += batch.size();
					progressHandler.handleProgress(amountProcessed);
				}

				// Indicate that the transaction is successful, to prevent
				// rollback
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Same pattern as the article updates: fetch, write and stamp per modified batch, then delete
	 * per removed batch. No search index is involved.
	 */
	private void processEventUpdates(ProgressHandler progressHandler) {
		List<List<Integer>> updateEventBatches = retrieveBatches("event_updates", DatabaseHelper.UPDATE_TYPE_MODIFIED);
		for (List<Integer> batch : updateEventBatches) {
			URL url = urlFactory.createJsonServiceURL(WebService.WebServiceEvents, batch);
							
			try {
				db.beginTransaction();
				JsonParser parser = createParser(url);
				importEvents(parser, progressHandler);
				updateUpdateTimestamps("event_updates", DatabaseHelper.UPDATE_TYPE_MODIFIED, batch);
				// Indicate that the transaction is successful, to prevent
				// rollback
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		// process event_deletes!
		List<List<Integer>> deleteEventBatches = retrieveBatches("event_updates", DatabaseHelper.UPDATE_TYPE_DELETED);
		for (List<Integer> batch : deleteEventBatches) {

			try {
				db.beginTransaction();
				db.execSQL("DELETE FROM events WHERE _id IN (" + StringUtils.join(batch, ",") + ")");
				updateUpdateTimestamps("event_updates", DatabaseHelper.UPDATE_TYPE_DELETED, batch);
				if (progressHandler != null) {
					amountProcessed += batch.size();
					progressHandler.handleProgress(amountProcessed);
				}

				// Indicate that the transaction is successful, to prevent
				// rollback
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Same batch pattern for news items: each modified batch is fetched and stamped in one
	 * transaction, then removed batches are deleted from newsitems.
	 */
	private void processNewsItemUpdates(ProgressHandler progressHandler) {
		// process newsitem updates!
		List<List<Integer>> updateNewsBatches = retrieveBatches("newsitem_updates", DatabaseHelper.UPDATE_TYPE_MODIFIED);
		for (List<Integer> batch : updateNewsBatches) {
			URL url = urlFactory.createJsonServiceURL(WebService.WebServiceNewsItems, batch);
							
			try {
				db.beginTransaction();
				JsonParser parser = createParser(url);
				importNewsitems(parser, progressHandler);
				updateUpdateTimestamps("newsitem_updates", DatabaseHelper.UPDATE_TYPE_MODIFIED, batch);
				// Indicate that the transaction is successful, to prevent
				// rollback
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		// process newsRemoved!
		List<List<Integer>> deleteNewsBatches = retrieveBatches("newsitem_updates", DatabaseHelper.UPDATE_TYPE_DELETED);
		for (List<Integer> batch : deleteNewsBatches) {

			try {
				db.beginTransaction();
				db.execSQL("DELETE FROM newsitems WHERE _id IN (" + StringUtils.join(batch, ",") + ")");
				updateUpdateTimestamps("newsitem_updates", DatabaseHelper.UPDATE_TYPE_DELETED, batch);
				if (progressHandler != null) {
					amountProcessed += batch.size();
					progressHandler.handleProgress(amountProcessed);
				}

				// Indicate that the transaction is successful, to prevent
				// rollback
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Marks a batch as done by replacing timestamp -1 with the current date. The update_type
	 * condition limits the change to rows of the kind just handled.
	 */
	private void updateUpdateTimestamps(String table, int update_type, List<Integer> batch) {
		String sql = "UPDATE " + table + " SET TIMESTAMP=" + BusinessLogicHelper.getSQLiteDate(new Date()) + " WHERE _id IN ("
				+ StringUtils.join(batch, ",") + ") AND update_type=" + update_type;
		db.execSQL(sql);
	}

	/**
	 * Collects the pending ids of one update type in descending id order and cuts them into lists
	 * of at most BATCH_SIZE. For example, 205 ids give 100, 100 and 5, and no pending rows give an
	 * empty list.
	 */
	private List<List<Integer>> retrieveBatches(String table, int update_type) {
		List<List<Integer>> batches = new ArrayList<List<Integer>>();
		List<Integer> batch = new ArrayList<Integer>();

		Cursor cursor = db.query(table, new String[] { "_id" }, "timestamp=-1 AND update_type=" + update_type, null, null, null, "_id DESC");

		// Process the data:
		try {
			while (cursor.moveToNext()) {
				batch.add(cursor.getInt(0));
				if (batch.size() >= BATCH_SIZE) {
					batches.add(batch);
					batch = new ArrayList<Integer>();
				}
			}
		} finally {
			cursor.close();
		}

		// add the remainder ids to the last batch
		if (batch.size() > 0) {
			batches.add(batch);
		}

		return batches;
	}

	private void importCategories(JsonParser parser) {
		processJson(parser, new JsonProcessor() {
			@Override
			public void process(Map<String, Object> category, int position) {
				ContentValuesWrapper values = new ContentValuesWrapper();
				// The id is parsed from its string form, so numeric and string ids both work.
				// position is the category's index in the response array.
				values.addInteger("_id", Integer.parseInt(category.get("id").toString()));
				values.addText("name", category.get("title"));				
				values.addText("color", category.get("color"));								
				values.addInteger("position", position);

				// "name" is passed as the null-column hack argument of replace.
				db.replace("categories", "name", values.getContentValues());
			}
		});
	}

	private void importBanners(JsonParser parser) {
		processJson(parser, new JsonProcessor() {
			@Override
			public void process(Map<String, Object> banner, int position) {
				ContentValuesWrapper values = new ContentValuesWrapper();
				// Banners are written after the table was emptied in importBanners(), so replace
				// acts as a plain insert unless the response repeats an id.
				values.addId(banner.get("id"));
				values.addText("title", banner.get("title"));
				values.addText("url", banner.get("link"));
				values.addText("media", createMediaXml(banner));

				db.replace("banners", "title", values.getContentValues());
			}
		});
	}

	private void importArticles(JsonParser parser, final ProgressHandler progressHandler) {
		processJson(parser, new JsonProcessor() {
			@Override
			public void process(Map<String, Object> article, int position) {

				// INSERT ARTICLE INTO DATABASE				
				ContentValuesWrapper articleValues = new ContentValuesWrapper();
				articleValues.addId(article.get("id"));
				articleValues.addText("title", article.get("title"));
				articleValues.addText("subtitle", article.get("subtitle"));
				articleValues.addText("content", article.get("content"));
				articleValues.addText("excerpt", article.get("excerpt"));
				articleValues.addText("author", article.get("author"));
				articleValues.addDate("date", article.get("date"));
				articleValues.addISODate("datetime", article.get("datetime"));
				articleValues.addUrl("url", article.get("url"));				
				// Categories are stored as a delimited string with a leading and trailing ';'. For
				// example, [3, "07"] becomes ";3;7;", because string entries are parsed to int.
				// The list must be present; a null list throws and rolls back the batch's
				// transaction.
				StringBuffer categoriesSb = new StringBuffer(";");
				List<Object> categories = (List<Object>)article.get("categories");
				for (Object cat : categories) {
					if (!cat.getClass().getSimpleName().equals("String"))
						categoriesSb.append(cat + ";");
					else
						categoriesSb.append(Integer.parseInt((String)cat) + ";");
				}
				articleValues.addText("categories", categoriesSb.toString());						
				articleValues.addText("media", createMediaXml(article));
				// createSideblocksXml also needs a non-null "sideblocks" list.
				articleValues.addText("sideblocks", createSideblocksXml(article));

				db.replace("articles", "title", articleValues.getContentValues());
				// END INSERT ARTICLE INTO DATABASE 
				
				
				// ADD WORDS TO SEARCH INDEX
				SearchIndexManager.get().addToQueue(Integer.parseInt(article.get("id").toString()), (String) article.get("content"));
				// END ADD WORDS TO SEARCH INDEX

				if (progressHandler != null) {
					// One count per record written, so progress moves while a batch is still
					// streaming.
					progressHandler.handleProgress(++amountProcessed);
				}
			}
		});
	}

	/**
	 * Removes search index entries whose entity_id matches the given article ids.
	 */
	private void deleteSearchIndexes(List<Integer> articleIds) {
		db.execSQL("DELETE FROM search_index WHERE entity_id IN (" + StringUtils.join(articleIds, ",") + ")");
	}
	
	private void importNewsitems(JsonParser parser, final ProgressHandler progressHandler) {
		processJson(parser, new JsonProcessor() {
			@Override
			public void process(Map<String, Object> newsitem, int position) {
				ContentValuesWrapper values = new ContentValuesWrapper();
				values.addId(newsitem.get("id"));
				values.addText("title", newsitem.get("title"));
				values.addText("content", newsitem.get("content"));
				// If reading or setting short_copy throws, an empty string is stored instead.
				try{
					values.addText("short_copy", newsitem.get("short_copy"));					
				}catch(Exception e){
					values.addText("short_copy", "");
				}
				values.addDate("date", newsitem.get("date"));
				values.addISODate("datetime", newsitem.get("datetime"));
				values.addText("url", newsitem.get("url"));
				values.addText("media", createMediaXml(newsitem));
				// Stores linked_article_id, the id of the article this news item links to.
				values.addInteger("linked_article_id", newsitem.get("linked_article_id"));

				db.replace("newsitems", "title", values.getContentValues());

				if (progressHandler != null) {
					// One count per record written, matching the article import.
					progressHandler.handleProgress(++amountProcessed);
				}
			}
		});
	}

	private void importEvents(JsonParser parser, final ProgressHandler progressHandler) {
		processJson(parser, new JsonProcessor() {
			@Override
			public void process(Map<String, Object> event, int position) {
				ContentValuesWrapper values = new ContentValuesWrapper();
				values.addId(event.get("id"));
				values.addText("title", event.get("title"));
				values.addText("content", event.get("content"));
				values.addDate("date", event.get("date"));
				values.addText("time", event.get("time"));
				values.addUrl("url", event.get("url"));
				values.addUrl("signup_url", event.get("signup_url"));

				@SuppressWarnings("unchecked")
				Map<String, Object> location = (Map<String, Object>) event.get("location");
				if (location != null) {
					values.addText("location_name", location.get("name"));
					values.addText("location_lat", location.get("lat"));
					values.addText("location_long", location.get("lon"));
				}

				values.addText("media", createMediaXml(event));
				db.replace("events", "title", values.getContentValues());

				if (progressHandler != null) {
					progressHandler.handleProgress(++amountProcessed);
				}
			}
		});
	}

	/**
	 * Callback for each top-level object that processJson reads; position is the zero-based index
	 * of that object.
	 */
	private interface JsonProcessor {
		void process(Map<String, Object> map, int position);
	}

	/**
	 * Streams a top-level array without loading it all at once, counting array nesting and
	 * stopping once the depth drops to zero. readValueAs consumes a whole object, including any
	 * arrays inside it, so depth only sees the outer array. For example, [{"a":1},{"b":[2]}] calls
	 * process with positions 0 and 1, then breaks at the final END_ARRAY.
	 */
	private void processJson(JsonParser parser, JsonProcessor processor) {
		int position = 0;
		int depth = 0;
		try {
			while (true) {
				parser.nextToken();
				
				if (parser.getCurrentToken().name().equals(JsonToken.START_ARRAY.name())) {
					depth++;
				}

				if (parser.getCurrentToken().name().equals(JsonToken.END_ARRAY.name())) {
					depth--;
				}

				// Also stops at once when the first token is not START_ARRAY, since the depth is
				// still 0.
				if (depth <= 0) {
					break;
				}

				if (parser.getCurrentToken().name().equals(JsonToken.START_OBJECT.name())) {
					Map<String, Object> map = parser.readValueAs(Map.class);
					processor.process(map, position);
					position++;
				}
			} 
		}        
       
		catch( JsonParseException e ) { 
			throw new AppException(e); 
        }
		catch( IOException e ) {            
        	throw new AppException(e); 
        }		
		finally {
			// Closing the parser also closes the URL stream because AUTO_CLOSE_SOURCE is enabled.
			IOUtils.closeQuietly(parser);
		}
	}

	private JsonParser createParser(URL url) {
		return createParserWithTries(url, 0);		
	}
	
	/**
	 * Opens the URL, retrying immediately on failure. tries runs from 0 to 3, so there are up to
	 * four attempts before AppException.
	 */
	private JsonParser createParserWithTries(URL url, int tries) {
		JsonParser parser = null;
		try {
						
			parser = jsonFactory.createParser(url.openStream());
			// readValueAs needs a codec to bind tokens to a Map; without it the parse calls fail.
			parser.setCodec(new ObjectMapper());
			
		}
		catch (JsonParseException e) {
			if (tries < 3) parser = createParserWithTries(url, tries+1);
			else throw new AppException(e);
		} catch (IOException e) {
			if (tries < 3) parser = createParserWithTries(url, tries+1);
			else throw new AppException(e);
		}
		
		return parser;
	}
	
	/**
	 * Builds the <media> XML stored with each item. A single media map is wrapped as a one-item
	 * list, and no media gives an empty <media> element. For example, {"id":5,"caption":"A&B"}
	 * yields one item with caption A&amp;B and width and height 0. Only the caption is
	 * XML-escaped.
	 */
	@SuppressWarnings("unchecked")
	private String createMediaXml(Map<String, Object> item) {
		StringBuffer mediaSb = new StringBuffer();
		mediaSb.append("<media>\n");

		// Can either be a map or a list, depending on how many items there are!
		Object media = item.get("media");		
		List<Map<String, Object>> mediaItems;		
		if (media instanceof Map){
			mediaItems = new ArrayList<Map<String, Object>>();
			mediaItems.add((Map<String, Object>)media);			
		}
		else if (media != null) {
			mediaItems = (List<Map<String, Object>>) item.get("media");
		}
		else {
			mediaItems = new ArrayList<Map<String, Object>>();
		}
		
		for (Map<String, Object> mediaItem : mediaItems) {
			mediaSb.append("\t<item>\n");

			// String concatenation writes a missing id or youtube_id as the text "null".
			mediaSb.append("\t\t<id>" + mediaItem.get("id") + "</id>\n");
			mediaSb.append("\t\t<caption>" + StringEscapeUtils.escapeXml((String) mediaItem.get("caption")) + "</caption>\n");
			mediaSb.append("\t\t<youtube_id>" + mediaItem.get("youtube_id") + "</youtube_id>\n");
			Map<String,Integer> dim=((Map<String,Integer>)mediaItem.get("dimens"));
			// Width and height fall back to 0 when dimens or either of its entries is missing.
			if (dim == null || dim.get("w") == null || dim.get("h") == null) {
				mediaSb.append("\t\t<width>0</width>\n");
				mediaSb.append("\t\t<height>0</height>\n");
			}
			else {
				mediaSb.append("\t\t<width>" + dim.get("w") + "</width>\n");
				mediaSb.append("\t\t<height>" + dim.get("h") + "</height>\n");
			}

			mediaSb.append("\t</item>\n");
		}

		mediaSb.append("</media>");

		return mediaSb.toString();
	}

	/**
	 * Builds the <sideblocks> XML for articles, taking each block's id, its escaped title and its
	 * escaped richtext_content. The sideblocks list must be present.
	 */
	private String createSideblocksXml(Map<String, Object> item) {
		StringBuffer sidebocksSb = new StringBuffer();
		sidebocksSb.append("<sideblocks>\n");
		List<Map<String, Object>> sideblocks = (List<Map<String, Object>>) item.get("sideblocks");
		for (Map<String, Object> sideblock : sideblocks) {
			sidebocksSb.append("\t<sideblock>\n");
			sidebocksSb.append("\t\t<id>" + sideblock.get("id") + "</id>\n");
			sidebocksSb.append("\t\t<title>" + StringEscapeUtils.escapeXml((String) sideblock.get("title")) + "</title>\n");
			sidebocksSb.append("\t\t<content>" + StringEscapeUtils.escapeXml((String) sideblock.get("richtext_content")) + "</content>\n");
			sidebocksSb.append("\t</sideblock>\n");
		}
		sidebocksSb.append("</sideblocks>");

		return sidebocksSb.toString();
	}

	/**
	 * Receives the running total in amountProcessed after each record written or each batch
	 * deleted.
	 */
	public interface ProgressHandler {
		void handleProgress(int count);
	}
}
