/*
 * Sets up the Universal Image Loader singleton once when the process starts, and restarts the app
 * when an activity resumes after a long pause. onCreate builds default display options with memory
 * and disk caching, then attaches an unlimited disk cache in the app cache directory. It empties
 * that directory first when the debugging switch asks for it. onActivityPause and onActivityResume
 * share one static pause timestamp.
 */
package nl.galreno.seksoa;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

import nl.galreno.seksoa.ui.activities.LaunchActivity;

import org.apache.commons.io.FileUtils;

public class MyApplication extends Application {

	/**
	 * 600 seconds, turned into 600000 ms at the comparison.
	 */
	private static final int ELAPSED_SECONDS_TO_TRIGGER_ENTER_FOREGROUND = 10 * 60;
	private static long onPauseTimeMillis;

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Zero means no pause has been recorded yet, so onActivityResume does nothing until
		// onActivityPause has run.
		onPauseTimeMillis = 0;
		
		Log.e(MyApplication.class.getName(), "Max Heap: " + Runtime.getRuntime().maxMemory());

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.resetViewBeforeLoading()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
		
		Debugging debugging = new Debugging();
		if(debugging.deleteDatabase())
		{
			try
			{
				Debugging.log(this, cacheDir);
				// Deleting before the cache is built on cacheDir means the cache starts empty.
				FileUtils.deleteDirectory(cacheDir);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		DiscCacheAware discCache = new UnlimitedDiscCache(cacheDir);


		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.defaultDisplayImageOptions(defaultOptions)
		.discCache(discCache)
		.build();
		
		ImageLoader.getInstance().init(config); // Do it on Application start
	}
	
	public void onActivityPause()
	{
		onPauseTimeMillis = System.currentTimeMillis();
	}
	
	public void onActivityResume(Context currentActivity)
	{
	    // Example: paused at 0 ms and resumed at 600001 ms exceeds 600000, so LaunchActivity
	    // starts and System.exit ends the process; resuming at exactly 600000 does nothing.
	    if (onPauseTimeMillis > 0
	            && System.currentTimeMillis() - onPauseTimeMillis > ELAPSED_SECONDS_TO_TRIGGER_ENTER_FOREGROUND*1000) 
	    {
	        currentActivity.startActivity(new Intent(this, LaunchActivity.class));
	        System.exit(0);
	    } 
	}
}
