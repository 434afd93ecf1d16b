/*
 * Maps c2dm REGISTRATION and RECEIVE intents to the abstract callbacks. Unlike the GCM library, it
 * takes no wake lock and never retries registration errors.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's GCMBaseIntentService (not served by any registry): turns the
 * c2dm registration and message intents into the callbacks the app implements.
 */
public abstract class GCMBaseIntentService extends IntentService
{
	protected GCMBaseIntentService()
	{
		super( "GCMIntentService" );
	}

	protected abstract String[] getSenderIds( Context context );

	protected abstract void onRegistered( Context context, String registrationId );

	protected abstract void onUnregistered( Context context, String registrationId );

	protected abstract void onMessage( Context context, Intent intent );

	protected abstract void onError( Context context, String errorId );

	@Override
	protected final void onHandleIntent( Intent intent )
	{
		Context context = getApplicationContext();
		String action = intent.getAction();
		if( "com.google.android.c2dm.intent.REGISTRATION".equals( action ) )
		{
			if( intent.getStringExtra( "registration_id" ) != null )
			{
				onRegistered( context, intent.getStringExtra( "registration_id" ) );
			}
			else if( intent.getStringExtra( "error" ) != null )
			{
				onError( context, intent.getStringExtra( "error" ) );
			}
			else if( intent.getStringExtra( "unregistered" ) != null )
			{
				onUnregistered( context, intent.getStringExtra( "unregistered" ) );
			}
		}
		else if( "com.google.android.c2dm.intent.RECEIVE".equals( action ) )
		{
			onMessage( context, intent );
		}
	}
}
