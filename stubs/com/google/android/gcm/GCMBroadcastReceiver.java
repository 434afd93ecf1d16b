package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's GCMBroadcastReceiver (not served by any registry): hands the
 * c2dm RECEIVE and REGISTRATION broadcasts it gets on to the app's GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive( Context context, Intent intent )
	{
		GCMRegistrar.startIntentService( context, new Intent( intent ) );
	}
}
