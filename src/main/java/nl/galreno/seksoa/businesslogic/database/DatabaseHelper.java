/*
 * Opens the app's SQLite database and builds or migrates its schema by running SQL scripts stored
 * as assets, splitting each script into single statements. The constructor takes its Context from
 * a statically injected provider, so that provider must be set before any instance is made. A
 * debugging switch can delete the database file and reset the import preferences, so the next open
 * rebuilds everything through onCreate. Each open turns on foreign keys and sets a Dutch locale,
 * and queryNumEntries gives the row counts that the managers use for badges.
 */
package nl.galreno.seksoa.businesslogic.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import nl.galreno.seksoa.Debugging;
import nl.galreno.seksoa.Preferences;

import org.apache.commons.io.IOUtils;

@Singleton
public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "seksoa.db";

	public static final String TABLE_ARTICLES = "articles";
	public static final String TABLE_ARTICLE_UPDATES = "article_updates";
	public static final String TABLE_NEWSITEMS = "newsitems";
	public static final String TABLE_NEWSITEM_UPDATES = "newsitem_updates";
	public static final String TABLE_EVENTS = "events";
	public static final String TABLE_EVENT_UPDATES = "event_updates";
	public static final String TABLE_CATEGORIES = "categories";
	public static final String TABLE_ARTICLE_PREFERENCES = "article_preferences";
	public static final String TABLE_SEARCH_INDEX = "search_index";
	
	public static final String VIEW_SEARCHITEMS = "searchitems";
	
	public static final String TABLE_BANNERS = "banners";
	
	/**
	 * Passed to the superclass as the target version and used to pick the create script, so a
	 * fresh install runs create_schema_4.sql.
	 */
	private static final int SCHEMA_VERSION = 4;
	
	public static final int UPDATE_TYPE_MODIFIED = 0;
	public static final int UPDATE_TYPE_DELETED = 1;
	private static final String DATABASE_SCRIPT_CREATE_FILENAME = "create_schema_";
	private static final String DATABASE_SCRIPT_UPDATE_FILENAME = "update_schema_";

	/**
	 * Static field read by the constructor, so it has to be injected before the first
	 * DatabaseHelper is created.
	 */
	@Inject
	private static Provider<Context> contextProvider;
	private Context context;

	public DatabaseHelper() {
		super(DatabaseHelper.contextProvider.get().getApplicationContext(), DATABASE_NAME, null, SCHEMA_VERSION);
		context = DatabaseHelper.contextProvider.get().getApplicationContext();

		// here we add code to inspect debugging options
		// deletes the database if specified with the Debugging class
		Debugging debugging = new Debugging();
		// The file is deleted before any getReadableDatabase call, so the next open runs onCreate.
		// Setting lastImportTimestamp to 0 and initialSynchronisation to true keeps the
		// preferences in line with the now empty database.
		if (debugging.deleteDatabase() == true) {
			File file = context.getDatabasePath(DATABASE_NAME);
			file.delete();
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("lastImportTimestamp", 0);
			editor.putBoolean("initialSynchronisation", true);
			editor.commit();
		}
		
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Foreign key enforcement in SQLite applies per connection, so it is set on every open.
		// Both settings are skipped when the database was opened read-only.
		if (!db.isReadOnly()) {
			db.execSQL("PRAGMA foreign_keys = ON;");
			db.setLocale(new Locale("nl", "NL"));
		}
	}
	
	/**
	 * Runs the create script one statement at a time, because execSQL takes a single statement.
	 * The split drops the ';', so it is added back. Empty fragments, such as the whitespace after
	 * the last ';', are skipped. A ';' inside a statement body would split it, so the scripts must
	 * not contain one.
	 */
	public void onCreate(SQLiteDatabase db) {
		Log.e("", "onCreate");
		String[] items = getSqlItems(DATABASE_SCRIPT_CREATE_FILENAME + SCHEMA_VERSION + ".sql");
		for (String item : items){
			if (item.trim().length() > 0) {
				db.execSQL(item + ";");
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Applies every migration step in order. Going from 2 to 4 runs update_schema_2_3.sql and
		// then update_schema_3_4.sql.
		for (int i  = oldVersion; i < newVersion; i++) {
			String fileName = DATABASE_SCRIPT_UPDATE_FILENAME + ( i ) + "_" + ( i + 1 ) + ".sql";
			// If the asset is missing, getSqlItems returns an empty array and this step runs no
			// SQL.
			String[] items = getSqlItems(fileName);
			for (String item : items){
				if (item.trim().length() > 0) {					
					db.execSQL(item + ";");
				}
			}
		}
		// Stores the version range in a static field on Preferences, where other code can see that
		// an upgrade took place.
		Preferences.UPGRADED = new DataBaseUpgrade(oldVersion, newVersion);
	}

	/**
	 * Counts the rows in a table. The selection is appended as raw SQL text, and a null or empty
	 * selection counts every row. Returns 0 if the query yields no row, and the cursor is always
	 * closed.
	 */
	public static long queryNumEntries(SQLiteDatabase db, String table, String selection) {
		
		String query = "SELECT COUNT(*) FROM " + table;
		if (selection != null && selection.length() > 0) {
			query += " WHERE " + selection;
		}
		Cursor cursor = db.rawQuery(query, null);
		try {
			long result = 0;
			if (cursor.moveToFirst()) {
				result = cursor.getLong(0);
			}
			return result;
		} finally {
			cursor.close();
		}
	}
	
	
	/**
	 * Reads a whole asset file and splits it on ';'. Line breaks are added back so that words on
	 * neighbouring lines do not run together. Any IOException, including a missing file, gives an
	 * empty array.
	 */
	private String[] getSqlItems(String fileName) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName, AssetManager.ACCESS_STREAMING)));
			StringBuffer contents = new StringBuffer();
			String line = null;
			while ((line = reader.readLine()) != null) {
				contents.append(line).append("\n");
			}
			return contents.toString().split(";");
		} catch (IOException e) {
			return new String[0];
		} finally {
			IOUtils.closeQuietly(reader);
		}
	}
}
