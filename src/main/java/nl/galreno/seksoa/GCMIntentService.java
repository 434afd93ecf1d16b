package nl.galreno.seksoa;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.inject.Inject;

import java.util.Date;

import nl.galreno.seksoa.businesslogic.managers.PushNotificationManager;
import nl.galreno.seksoa.roboguice.RoboGCMBaseIntentService;
import nl.galreno.seksoa.ui.activities.LaunchActivity;

/**
 * Handles GCM callbacks. Each incoming message becomes its own system notification.
 */
public class GCMIntentService extends RoboGCMBaseIntentService {
	/**
	 * Number of notifications issued by this app. This value is used
	 * as an id for an android notification. If this id is not unique all
	 * notifications will be grouped into each other.
	 */
	private static int lastNotificationId = 0;

	@Inject
	private PushNotificationManager notificationManager;

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.e(GCMIntentService.class.getName(), "onRegistered: " + context + " " + registrationId);
		// Registers only ids the manager does not already know, so a repeated callback sends
		// nothing twice.
		if(!notificationManager.isDeviceRegistered(registrationId))
				notificationManager.registerDevice(registrationId);
	}

	/**
	 * Method called on device un registered
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
		Log.e(GCMIntentService.class.getName(), "onUnregistered: " + registrationId);
	}

	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent)
	{
		Log.e(GCMIntentService.class.getName(), "onMessage" + intent.getExtras().getString("message"));
		generateNotification(context, intent.getExtras().getString("message"));
	}

	/**
	 * Method called on receiving an error
	 * */
	@Override
	protected void onError(Context context, String errorId)
	{
		Log.e(GCMIntentService.class.getName(), "onError: " + errorId);
	}
	
	@Override
	protected String[] getSenderIds(Context context)
	{
		// Single sender id, read from a string resource.
		return new String[] { context.getResources().getString(R.string.gcm_sender_id) };
	}

	/**
	 * Create a notification to inform the user that server has sent a message.
	 * */
	@SuppressLint("Wakelock")
	private static void generateNotification(Context context, String message)
	{
		int icon = R.drawable.notification_app_icon;

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		String title = "Seksoa";
		// Package name plus current time in millis, e.g. "<package>_1400000000000". A distinct
		// action gives every notification its own PendingIntent. FLAG_CANCEL_CURRENT then cannot
		// cancel the intent behind an earlier notification.
		String action = context.getApplicationContext().getPackageName()
				+ "_" + new Date().getTime();

		Intent notificationIntent = new Intent(context, LaunchActivity.class);
		notificationIntent.setAction(action);
		notificationIntent.putExtra("message", message);
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// set intent so it does not start a new activity
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(icon)
		        .setContentTitle(title)
		        .setContentText(message)
		        .setContentIntent(intent)
		        .setAutoCancel(true);

		Notification notification = mBuilder.build();
		// DEFAULT_ALL adds the default sound, vibration and lights.
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;


		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Wakes and brightens the screen so the notification is seen.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My wakelock");
		// The 10 second timeout makes the lock release itself; no release call is needed.
		wl.acquire(10000);
		
		// Post-increment: the first notification uses id 0. Unique ids keep notifications from
		// replacing each other.
		mNotificationManager.notify(lastNotificationId++, notification);
	}
}
