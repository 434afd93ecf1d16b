/*
 * Injected singleton that wraps the app's SharedPreferences with typed getters and setters. They
 * cover the import timestamp and per-content refresh timestamps, the GCM registration id, an
 * initial-synchronisation flag and the last seen app version code. Every setter writes through
 * commit(), which saves synchronously before returning. Each update method copies the last import
 * timestamp into one content type's refresh timestamp, so it reflects whatever import time was
 * stored last.
 */
package nl.galreno.seksoa;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import nl.galreno.seksoa.businesslogic.database.DataBaseUpgrade;

@Singleton
public class Preferences
{
	public final static int SERVICE_VERSION = 2;

	@Inject
	private SharedPreferences preferences;
	
	public static DataBaseUpgrade UPGRADED;

	public void setLastImportTimestamp(long lastImportTimestamp)
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("lastImportTimestamp", lastImportTimestamp);
		
		editor.commit();
	}
	
	/**
	 * Compares the installed package versionCode with the stored one and stores the current code
	 * whenever the lookup succeeds, so after an upgrade the first call returns false and later
	 * calls return true. Example: stored 3 and installed 4 stores 4 and returns false. If the
	 * package lookup fails, it returns true without storing anything.
	 */
	public boolean equalsInstalledVersion(Context context)
	{
		boolean result = true;
		
        int versionCode;
		try
		{
			versionCode = context
			        .getPackageManager()
			        .getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			
			return result;
		}
		
		// A missing key reads as 0, so a fresh install compares against 0.
		int stored_version = preferences.getInt("app_version", 0);
		
		setInstalledVersion(versionCode);
		
		if (stored_version != versionCode)
			result = false;
		
		return result;
	}
	
	private void setInstalledVersion(int version)
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("app_version", version);
		
		editor.commit();
	}
	
	
	public long getLastImportTimestamp()
	{
		return preferences.getLong("lastImportTimestamp", 0);
	}
	
	public void setLastNewsRefreshTimestamp(long lastNewsRefreshTimestamp)
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("lastNewsRefreshTimestamp", lastNewsRefreshTimestamp);
		
		editor.commit();
	}
	
	public long getLastNewsRefreshTimestamp()
	{
		return preferences.getLong("lastNewsRefreshTimestamp", 0);
	}
	
	public void updateLastNewsRefreshTimestamp()
	{
		setLastNewsRefreshTimestamp(getLastImportTimestamp());
	}
	
	public void setLastArticlesRefreshTimestamp(long lastArticlesRefreshTimestamp)
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("lastArticlesRefreshTimestamp", lastArticlesRefreshTimestamp);
		
		editor.commit();
	}
	
	public long getLastArticlesRefreshTimestamp()
	{
		return preferences.getLong("lastArticlesRefreshTimestamp", 0);
	}

	public void updateLastArticlesRefreshTimestamp()
	{
		setLastArticlesRefreshTimestamp(getLastImportTimestamp());
	}
	
	public void setLastEventsRefreshTimestamp(long lastEventsRefreshTimestamp)
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("lastEventsRefreshTimestamp", lastEventsRefreshTimestamp);
		
		editor.commit();
	}
	
	public long getLastEventsRefreshTimestamp()
	{
		return preferences.getLong("lastEventsRefreshTimestamp", 0);
	}
	
	public void updateLastEventsRefreshTimestamp()
	{
		setLastEventsRefreshTimestamp(getLastImportTimestamp());
	}
	
	public void setGCMRegistrationId(String gcmRegistrationId)
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("gcmRegistrationId", gcmRegistrationId);
		
		editor.commit();
	}
	
	public String getGCMRegistrationId()
	{
		// Returns null until an id has been stored.
		return preferences.getString("gcmRegistrationId", null);
	}
	
	public void setInitialSynchronisation(boolean initialSynchronisation)
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("initialSynchronisation", initialSynchronisation);
		
		editor.commit();
	}
	
	public boolean isInitialSynchronisation()
	{
		// Defaults to true, so a flag that was never set counts as initial synchronisation.
		return preferences.getBoolean("initialSynchronisation", true);
	}
}
