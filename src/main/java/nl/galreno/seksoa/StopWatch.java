/*
 * Stopwatch whose log() takes a split and prints its milliseconds. stop() logs first, since
 * split() needs a running watch.
 */
package nl.galreno.seksoa;

import android.util.Log;

public class StopWatch extends org.apache.commons.lang3.time.StopWatch
{
	public void log(String message)
	{
		split();
		Log.e(StopWatch.class.getName(), "STOPWATCH => " + message + ": " + getSplitTime());
	}

	@Override
	public void stop()
	{	
		log("[stopped]");
		
		super.stop();
	}
}
