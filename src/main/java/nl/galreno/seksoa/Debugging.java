/*
 * Holds the central debug switches, all fixed to false, plus a static helper that logs a line at
 * error level under the sender's class name.
 */
package nl.galreno.seksoa;

import android.util.Log;

import com.google.inject.Singleton;

@Singleton
public class Debugging
{
	public boolean simulateNoNetwork()
	{
		return false;
	}
	
	public boolean skipImport()
	{
		return false;
	}
	
	public boolean deleteDatabase()
	{
		return false;
	}
	
	public static void log(Object sender, Object line)
	{
		Log.e(sender.getClass().getName(), line.toString());
	}
}
