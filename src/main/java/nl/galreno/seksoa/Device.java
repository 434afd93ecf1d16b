/*
 * Injected singleton that converts between density-independent pixels and screen pixels using the
 * application's display metrics. It also reports whether an active network connection exists,
 * unless debugging simulates having none.
 */
package nl.galreno.seksoa;

import android.app.Application;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class Device
{
	@Inject
	Application application;
	
	@Inject
	ConnectivityManager connectivityManager;
	
	@Inject
	Debugging debugging;
	
	public int dpToPx(float dp)
	{
		// Truncates toward zero: at density 1.5, 10.7 dp is 16.05 px and returns 16.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics());
	}

	public int pxToDp(int px)
	{
		// Adding 0.5 before the cast rounds to the nearest value: 25 px at density 1.5 is 16.67
		// and returns 17.
		return (int) (px / getDisplayMetrics().density + 0.5f);
	}

	public boolean isConnected()
	{
		boolean result = false;
		
		if(!debugging.simulateNoNetwork())
		{
			// A null result means there is no active network, which leaves the result false.
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			
			if(networkInfo != null && networkInfo.isConnected())
				result = true;
		}
		
		return result;
	}
	

	private Resources getResources()
	{
		return application.getResources();
	}

	private DisplayMetrics getDisplayMetrics()
	{
		return getResources().getDisplayMetrics();
	}
}
