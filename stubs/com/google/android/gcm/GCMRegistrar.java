package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's GCMRegistrar (not served by any registry). There is no push
 * service to talk to: register makes a random registration id, keeps it, and hands it to the app's
 * GCMIntentService the way the library's registration broadcast does.
 */
public final class GCMRegistrar
{
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar()
	{
	}

	public static void checkDevice( Context context )
	{
	}

	public static void register( Context context, String... senderIds )
	{
		String registrationId = UUID.randomUUID().toString();
		context.getSharedPreferences( PREFERENCES, Context.MODE_PRIVATE ).edit().putString( PROPERTY_REG_ID, registrationId ).commit();

		Intent intent = new Intent( "com.google.android.c2dm.intent.REGISTRATION" );
		intent.putExtra( "registration_id", registrationId );
		startIntentService( context, intent );
	}

	public static String getRegistrationId( Context context )
	{
		return context.getSharedPreferences( PREFERENCES, Context.MODE_PRIVATE ).getString( PROPERTY_REG_ID, "" );
	}

	/**
	 * Starts the app's <package>.GCMIntentService with the given intent.
	 */
	static void startIntentService( Context context, Intent intent )
	{
		String packageName = context.getPackageName();
		intent.setComponent( new ComponentName( packageName, packageName + ".GCMIntentService" ) );
		context.startService( intent );
	}
}
