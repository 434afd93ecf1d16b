/*
 * Robolectric tests that run the app's bootup and refresh loaders against a local content service
 * serving a JSON file, then check the SQLite tables and the managers filled from them. setUp makes
 * sure the shared service runs, points the app at it and takes the RoboGuice injector. serveEdited
 * starts a second service on a copy of that file with two texts replaced, points the app at it and
 * rebuilds the injector, so the next load reads the changed data. tearDown stops that service and
 * points back at the shared one. The count and text helpers run raw SQL on the readable database
 * for the assertions.
 */
package nl.galreno.seksoa.businesslogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Injector;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import contentservice.ContentService;
import nl.galreno.seksoa.ContentType;
import nl.galreno.seksoa.businesslogic.asynctasks.AsyncResult;
import nl.galreno.seksoa.businesslogic.asynctasks.BootupStatus;
import nl.galreno.seksoa.businesslogic.asynctasks.BootupTaskLoader;
import nl.galreno.seksoa.businesslogic.asynctasks.RefreshContentStatus;
import nl.galreno.seksoa.businesslogic.asynctasks.RefreshContentTaskLoader;
import nl.galreno.seksoa.businesslogic.database.DatabaseHelper;
import nl.galreno.seksoa.businesslogic.managers.ArticleManager;
import nl.galreno.seksoa.businesslogic.managers.CategoryManager;
import nl.galreno.seksoa.businesslogic.managers.EventManager;
import nl.galreno.seksoa.businesslogic.managers.NewsManager;
import nl.galreno.seksoa.businesslogic.managers.SearchIndexManager;
import nl.galreno.seksoa.businesslogic.asynctasks.UpdateArticleBookmarkStatusTask;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.businesslogic.models.Event;
import nl.galreno.seksoa.businesslogic.util.GPSRangeCursorWrapper;
import nl.galreno.seksoa.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;

import roboguice.RoboGuice;

/** The start-up import, later imports, offline start, refresh of one type, the search index, bookmarks and the GPS range. */
@RunWith( RobolectricTestRunner.class )
public class ImportTest
{
	private Application app;
	private Injector injector;
	/**
	 * The service started by serveEdited, or null when the test used only the shared one; tearDown
	 * stops it when set.
	 */
	private ContentService edited;

	@Before
	public void setUp() throws Exception
	{
		// Starts the shared service on first use and sets the host and port properties to it,
		// undoing a pointAt left by an earlier test.
		AppHost.service();
		app = RuntimeEnvironment.getApplication();
		injector = RoboGuice.getInjector( app );
	}

	@After
	public void tearDown() throws Exception
	{
		if( edited != null )
		{
			edited.stop();
		}
		// Puts the properties back on the shared service after a test pointed them at an edited
		// service or a closed port.
		AppHost.service();
	}

	/**
	 * Calls loadInBackground on the test thread, so the import has finished when this returns;
	 * each progress value the listener reports is appended to the given list.
	 */
	private BootupStatus bootup( List<Double> progress )
	{
		BootupTaskLoader loader = new BootupTaskLoader( app );
		loader.setListener( p -> progress.add( p ) );
		AsyncResult<BootupStatus> result = loader.loadInBackground();
		return result.getData();
	}

	private SQLiteDatabase db()
	{
		return injector.getInstance( DatabaseHelper.class ).getReadableDatabase();
	}

	/**
	 * Returns the first column of the first row as a long, meant for COUNT queries, which give
	 * exactly one row; the cursor is closed even if reading fails.
	 */
	private long count( String sql, String... args )
	{
		Cursor cursor = db().rawQuery( sql, args );
		try
		{
			cursor.moveToFirst();
			return cursor.getLong( 0 );
		}
		finally
		{
			cursor.close();
		}
	}

	private String text( String sql )
	{
		Cursor cursor = db().rawQuery( sql, null );
		try
		{
			// Gives null when the query returns no row, which the search index test relies on.
			return cursor.moveToFirst() ? cursor.getString( 0 ) : null;
		}
		finally
		{
			cursor.close();
		}
	}

	/** A new injector, as a new process would build, so the service setting is read anew. */
	private void restart()
	{
		// Dropping the cached injectors makes the next getInjector build new singletons, so
		// managers and the database helper read the current service properties.
		RoboGuice.util.reset();
		injector = RoboGuice.getInjector( app );
	}

	private void buildSearchIndex()
	{
		SearchIndexManager.get().processQueue( app );
		// Waits, polling the main looper for up to 20 seconds, until the index holds as many
		// distinct entity ids as the articles table has rows.
		AppHost.runUntil( () -> count( "SELECT COUNT(DISTINCT entity_id) FROM search_index" ) == count( "SELECT COUNT(*) FROM articles" ), 20000 );
	}

	/** A service whose data differ from the shared one: the file is edited as the site would change it. */
	private void serveEdited( String from, String to, String from2, String to2 ) throws Exception
	{
		String json = new String( Files.readAllBytes( AppHost.DATA.toPath() ), StandardCharsets.UTF_8 );
		// Both texts must occur, or replace would leave the data unchanged and the test would
		// check the wrong thing.
		assertTrue( json.contains( from ) && json.contains( from2 ) );
		File file = File.createTempFile( "content", ".json" );
		file.deleteOnExit();
		Files.write( file.toPath(), json.replace( from, to ).replace( from2, to2 ).getBytes( StandardCharsets.UTF_8 ) );
		// Port 0 lets the service take any free port, which getPort reads back.
		edited = ContentService.start( 0, file );
		AppHost.pointAt( edited.getPort() );
		// Without a new injector the cached singletons would keep using the shared service's port.
		restart();
	}

	@Test
	public void firstStartImportsEverythingAndBootsTheManagers()
	{
		List<Double> progress = new ArrayList<Double>();
		assertEquals( BootupStatus.Online, bootup( progress ) );
		// Progress starts at 0, ends at 1 and never goes down between reports.
		assertEquals( 0.0, progress.get( 0 ), 0 );
		assertEquals( 1.0, progress.get( progress.size() - 1 ), 0 );
		for( int i = 1; i < progress.size(); i++ )
		{
			assertTrue( progress.get( i ) >= progress.get( i - 1 ) );
		}

		assertEquals( 6, count( "SELECT COUNT(*) FROM articles" ) );
		assertEquals( 4, count( "SELECT COUNT(*) FROM newsitems" ) );
		assertEquals( 6, count( "SELECT COUNT(*) FROM events" ) );
		// Article 102's two category ids are stored with a semicolon before and after each.
		assertEquals( ";13;7;", text( "SELECT categories FROM articles WHERE _id = 102" ) );

		ArticleManager articles = injector.getInstance( ArticleManager.class );
		assertEquals( 6, articles.getFeaturedArticles().length );
		assertEquals( "Jaloezie in een relatie", articles.getFeaturedArticles()[0].getTitle() );
		assertEquals( 8, articles.getArticlesBadgeCount() );

		NewsManager news = injector.getInstance( NewsManager.class );
		assertEquals( 5, news.getFeaturedItems().length );
		assertNotNull( news.getFeaturedItems()[3].getBanner() );
		assertEquals( "Wereld Aids Dag: aandacht voor hiv-preventie", news.getFeaturedItems()[0].getNewsArticle().getTitle() );
		assertEquals( 5, news.getNewsBadgeCount() );

		CategoryManager categories = injector.getInstance( CategoryManager.class );
		assertEquals( 4, categories.getCategories().length );
		assertEquals( "Soa & hiv", categories.getCategories()[0].getName() );

		EventManager events = injector.getInstance( EventManager.class );
		assertEquals( 6, events.getEvents().size() );
		Event today = events.getEvents().get( events.getEventIndexToday() );
		assertEquals( "Voorlichtingsavond anticonceptie", today.getTitle() );

		// Past events pile up over the years: the coming ones still load after them.
		for( int id = 1000; id < 1120; id++ )
		{
			injector.getInstance( DatabaseHelper.class ).getWritableDatabase().execSQL( "INSERT INTO events SELECT ?, title, content, date, time, url, signup_url, location_name, location_lat, location_long, media FROM events WHERE _id = 301", new Object[] { id } );
		}
		// bootup rereads the table: the 6 imported events plus 120 copies, ids 1000 to 1119, give
		// 126, and the index for today must still land on the same event.
		events.bootup();
		assertEquals( 126, events.getEvents().size() );
		assertEquals( "Voorlichtingsavond anticonceptie", events.getEvents().get( events.getEventIndexToday() ).getTitle() );
	}

	@Test
	public void itemsWithoutMediaAreImported() throws Exception
	{
		// Takes out the empty media arrays of one event and one article, so the import meets items
		// that have no media key at all.
		serveEdited( "\"lon\": \"4.9041\" },\n        \"media\": [] }", "\"lon\": \"4.9041\" } }",
				"\"categories\": [21, 3],\n        \"media\": [],", "\"categories\": [21, 3]," );
		assertEquals( BootupStatus.Online, bootup( new ArrayList<Double>() ) );
		assertEquals( 6, count( "SELECT COUNT(*) FROM events" ) );
		assertEquals( 6, count( "SELECT COUNT(*) FROM articles" ) );
		// Article 105 then stores an empty media element rather than failing or being skipped.
		assertEquals( "<media>\n</media>", text( "SELECT media FROM articles WHERE _id = 105" ) );
	}

	@Test
	public void laterStartImportsOnlyWhatChangedAndDeletesRemovedArticles() throws Exception
	{
		bootup( new ArrayList<Double>() );
		buildSearchIndex();
		assertTrue( count( "SELECT COUNT(*) FROM search_index WHERE entity_id = 105" ) > 0 );

		// The first edit moves article 106's changed time forward; the second adds an entry for id
		// 105 after the one for id 91 in that list.
		serveEdited( "\"id\": 106, \"changed\": 1797408000", "\"id\": 106, \"changed\": 4102444800",
				"{ \"id\": 91, \"changed\": 1797328800 } ]", "{ \"id\": 91, \"changed\": 1797328800 }, { \"id\": 105, \"changed\": 4102444800 } ]" );
		assertEquals( BootupStatus.Online, bootup( new ArrayList<Double>() ) );

		List<String> asked = new ArrayList<String>();
		// requests() holds what the edited service received; only the item requests are kept, so
		// other calls made during bootup don't affect the count.
		for( String request : edited.requests() )
		{
			if( request.contains( "GetArticleItems" ) || request.contains( "GetNewsItems" ) || request.contains( "GetEventItems" ) )
			{
				asked.add( request );
			}
		}
		// One item request is made, for article 106 alone; news and events are not fetched again.
		assertEquals( 1, asked.size() );
		assertTrue( asked.get( 0 ), asked.get( 0 ).contains( "articles=106&" ) );
		// Article 105 and its search index rows are gone, leaving 5 of the 6 articles.
		assertEquals( 0, count( "SELECT COUNT(*) FROM articles WHERE _id = 105" ) );
		assertEquals( 0, count( "SELECT COUNT(*) FROM search_index WHERE entity_id = 105" ) );
		assertEquals( 5, count( "SELECT COUNT(*) FROM articles" ) );
	}

	@Test
	public void unreachableServiceBootsOfflineFromTheDatabase() throws Exception
	{
		bootup( new ArrayList<Double>() );
		// Binding port 0 and closing the socket at once gives a port with no listener, so
		// connections to it are refused.
		try( ServerSocket closed = new ServerSocket( 0 ) )
		{
			AppHost.pointAt( closed.getLocalPort() );
		}
		// The new injector reads the closed port, as a fresh process would.
		restart();

		assertEquals( BootupStatus.Offline, bootup( new ArrayList<Double>() ) );
		// The managers still fill from the rows stored by the first bootup.
		assertEquals( 6, injector.getInstance( ArticleManager.class ).getFeaturedArticles().length );
		assertEquals( 4, injector.getInstance( CategoryManager.class ).getCategories().length );
	}

	@Test
	public void refreshOfOneTypeTellsWhetherItChanged() throws Exception
	{
		bootup( new ArrayList<Double>() );
		// Against the data it just imported, a news refresh finds nothing new.
		assertEquals( RefreshContentStatus.NoChanges, new RefreshContentTaskLoader( app, ContentType.News ).loadInBackground().getData() );

		// News item 204 gets a later changed time and a new title.
		serveEdited( "\"id\": 204, \"changed\": 1797411600", "\"id\": 204, \"changed\": 4102444800",
				"Wereld Aids Dag: aandacht", "Wereld Aids Dag 2026: aandacht" );
		// The edit leaves events as they were, so their refresh reports no changes even against
		// the new service.
		assertEquals( RefreshContentStatus.NoChanges, new RefreshContentTaskLoader( app, ContentType.Events ).loadInBackground().getData() );
		assertEquals( RefreshContentStatus.HasChanges, new RefreshContentTaskLoader( app, ContentType.News ).loadInBackground().getData() );
		// The news refresh stores the new title in the newsitems table.
		assertEquals( "Wereld Aids Dag 2026: aandacht voor hiv-preventie", text( "SELECT title FROM newsitems WHERE _id = 204" ) );

		edited.stop();
		// With the edited service stopped the refresh cannot connect and reports Offline.
		assertEquals( RefreshContentStatus.Offline, new RefreshContentTaskLoader( app, ContentType.News ).loadInBackground().getData() );
		// Cleared so tearDown does not stop the service a second time.
		edited = null;
	}

	@Test
	public void searchIndexHoldsTheWordsOfEveryArticleWithoutStopWords()
	{
		bootup( new ArrayList<Double>() );
		buildSearchIndex();
		assertEquals( 6, count( "SELECT COUNT(DISTINCT entity_id) FROM search_index" ) );
		assertEquals( 2, count( "SELECT COUNT(DISTINCT entity_id) FROM search_index WHERE word = ?", "chlamydia" ) );
		// Common Dutch stop words are not indexed.
		assertEquals( 0, count( "SELECT COUNT(*) FROM search_index WHERE word IN ('de', 'het', 'een', 'is', 'en')" ) );
		// No indexed word contains '<', so markup does not end up among the words.
		assertNull( text( "SELECT word FROM search_index WHERE word LIKE '%<%'" ) );
	}

	@Test
	public void bookmarkIsSetAndClearedAndShownAmongTheFavourites()
	{
		bootup( new ArrayList<Double>() );
		Article article = injector.getInstance( ArticleManager.class ).getArticle( "De pil vergeten, wat nu?" );
		// An article counts as a favourite when its preference row has a bookmark_date above zero;
		// the left join keeps articles without a preference row, for which the count is 0.
		String favourites = "SELECT COUNT(*) FROM articles NATURAL LEFT OUTER JOIN article_preferences WHERE bookmark_date > 0 AND _id = " + article.getId();
		SQLiteCursorLoader loader = new SQLiteCursorLoader( app, injector.getInstance( DatabaseHelper.class ), "SELECT * FROM articles", null );

		new UpdateArticleBookmarkStatusTask( app, loader, article, true ).execute();
		// execute runs the task asynchronously, so each state is awaited by polling for up to 10
		// seconds.
		AppHost.runUntil( () -> count( favourites ) == 1, 10000 );
		new UpdateArticleBookmarkStatusTask( app, loader, article, false ).execute();
		AppHost.runUntil( () -> count( favourites ) == 0, 10000 );
		// Clearing the bookmark leaves the article's preference row in place, so exactly one row
		// remains.
		assertEquals( 1, count( "SELECT COUNT(*) FROM article_preferences" ) );
	}

	@Test
	public void gpsRangeKeepsOnlyTheEventsWithinTheRange()
	{
		bootup( new ArrayList<Double>() );
		GPSRangeCursorWrapper events = new GPSRangeCursorWrapper( db().rawQuery( "SELECT * FROM events ORDER BY date ASC", null ) );
		// Before a range is set the wrapper passes all 6 rows through.
		assertEquals( 6, events.getCount() );

		// Amsterdam: the GGD there, and Utrecht about 40 km away; Rotterdam and Groningen lie farther.
		events.setRange( 52.37, 4.90, 50 );
		List<String> titles = new ArrayList<String>();
		while( events.moveToNext() )
		{
			titles.add( events.getString( events.getColumnIndex( "title" ) ) );
		}
		assertEquals( "[Inloopspreekuur soa-test, Voorlichtingsavond anticonceptie]", titles.toString() );

		// A 10 km radius keeps one event; a negative radius turns the filter off and all 6 show
		// again.
		events.setRange( 52.37, 4.90, 10 );
		assertEquals( 1, events.getCount() );
		events.setRange( 52.37, 4.90, -1 );
		assertEquals( 6, events.getCount() );
		events.close();
	}
}
