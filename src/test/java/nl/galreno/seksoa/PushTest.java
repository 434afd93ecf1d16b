/*
 * Robolectric tests run the app against the ContentService from AppHost, whose requests() lists
 * the paths sent to it. One test boots the app, sends the GCM registration intent it starts to
 * GCMIntentService, waits for the stored id and then checks the RegisterDevice and GetChanges
 * requests. The other two deliver a push message, follow the tap intent of its notification into
 * LaunchActivity and check the news pager on phone and on tablet resources.
 */
package nl.galreno.seksoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import contentservice.ContentService;
import nl.galreno.seksoa.businesslogic.asynctasks.BootupTaskLoader;
import nl.galreno.seksoa.host.AppHost;
import nl.galreno.seksoa.ui.activities.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import roboguice.RoboGuice;

/** Push registration at start, the start checks, and a push message opening what it names. */
@RunWith( RobolectricTestRunner.class )
public class PushTest
{
	/**
	 * The Robolectric application; its shadow records the services started and the system services
	 * used.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the app's GCM service with the intent, as the system does for the client library's broadcast. */
	private void deliver( Intent intent )
	{
		// create runs onCreate, so the service is injected; startCommand with flags 0 and start id
		// 1 makes it handle the intent.
		Robolectric.buildIntentService( GCMIntentService.class, intent ).create().startCommand( 0, 1 );
	}

	@Test
	public void bootupPassesTheChecksAndRegistersTheDeviceForTheNextImport() throws Exception
	{
		// Holds the request paths the app sends, checked below.
		ContentService service = AppHost.service();
		Activity bootup = Robolectric.buildActivity( nl.galreno.seksoa.ui.activities.phone.BootupActivity.class ).setup().get();
		// No dialog after setup means the start checks passed.
		assertNull( ShadowDialog.getLatestDialog() );
		// Waits up to 60000 ms for bootup to start its next activity.
		AppHost.runUntil( () -> shadowOf( bootup ).peekNextStartedActivity() != null, 60000 );

		// The service intent the app started for registration; its registration_id extra is the
		// device id checked below.
		Intent registration = shadowOf( app ).getNextStartedService();
		assertEquals( GCMIntentService.class.getName(), registration.getComponent().getClassName() );
		String id = registration.getStringExtra( "registration_id" );
		deliver( registration );
		Preferences preferences = RoboGuice.getInjector( app ).getInstance( Preferences.class );
		// The id is stored asynchronously, so this waits up to 10000 ms for Preferences to hold
		// it.
		AppHost.runUntil( () -> id.equals( preferences.getGCMRegistrationId() ), 10000 );
		assertTrue( service.requests().contains( "/webservice/JSON/RegisterDevice/?id=" + id + "&os=android" ) );

		// Runs the loader on the test thread, then keeps the last GetChanges request it sent.
		new BootupTaskLoader( app ).loadInBackground();
		String last = null;
		for( String request : service.requests() )
		{
			if( request.contains( "/GetChanges" ) )
			{
				last = request;
			}
		}
		// Passes only when the last GetChanges carries the registered id as device_id and version
		// 2; the request itself is the failure message.
		assertTrue( last, last.startsWith( "/webservice/JSON/GetChanges/?device_id=" + id + "&version=2&ts=" ) );
	}

	/** The message arrives, its notification is tapped, and the app starts on the news item of that title. */
	private TabActivity openFromNotification( String message ) throws Exception
	{
		AppHost.service();
		// The receive action of the GCM client library, with the text in the "message" extra.
		deliver( new Intent( "com.google.android.c2dm.intent.RECEIVE" ).putExtra( "message", message ) );
		NotificationManager notifications = (NotificationManager) app.getSystemService( Context.NOTIFICATION_SERVICE );
		AppHost.runUntil( () -> shadowOf( notifications ).size() == 1, 10000 );
		Notification notification = shadowOf( notifications ).getAllNotifications().get( 0 );
		// The notification text must be the message unchanged.
		assertEquals( message, notification.extras.getCharSequence( Notification.EXTRA_TEXT ).toString() );

		// The intent inside the notification's PendingIntent, that is, what a tap would start.
		Intent tap = shadowOf( notification.contentIntent ).getSavedIntent();
		assertEquals( LaunchActivity.class.getName(), tap.getComponent().getClassName() );
		TabActivity host = AppHost.launch( tap );
		// Waits until the launched host has switched to the news tab.
		AppHost.runUntil( () -> AppHost.currentTab( host ).getClass().getSimpleName().equals( "NewsActivity" ), 5000 );
		return host;
	}

	@Test
	public void messageOpensTheNewsItemOnPhone() throws Exception
	{
		TabActivity host = openFromNotification( "Condooms gratis bij festivals" );
		Activity news = AppHost.currentTab( host );
		ViewPager pager = (ViewPager) news.findViewById( R.id.activity_news_viewpager );
		// Waits for four pages while the pager is shown; page index 1 must be the item the message
		// named.
		AppHost.runUntil( () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4 && pager.isShown(), 5000 );
		assertEquals( 1, pager.getCurrentItem() );
	}

	@Test
	@Config( qualifiers = "xlarge" )
	public void messageOpensTheNewsItemOnTablet() throws Exception
	{
		TabActivity host = openFromNotification( "Condooms gratis bij festivals" );
		ViewPager pager = (ViewPager) AppHost.currentTab( host ).findViewById( R.id.news_viewpager );
		AppHost.runUntil( () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4, 5000 );
		assertEquals( 1, pager.getCurrentItem() );
	}
}
