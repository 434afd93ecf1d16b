/*
 * Handles GCM push registration. registerDeviceForPushNoticiations asks GCMRegistrar for a
 * registration id if the device has none. bootup sends an existing id to the app server when it
 * differs from the one saved in Preferences. The id is saved only after the server request
 * succeeds, so a failed attempt is repeated on the next bootup.
 */
package nl.galreno.seksoa.businesslogic.managers;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.galreno.seksoa.Preferences;
import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.util.UrlFactory;

@Singleton
public class PushNotificationManager {

	@Inject
	private Preferences preferences;
	
	@Inject
	private UrlFactory urlFactory;
	
	public void bootup(Context context)	{
		
		String regId = GCMRegistrar.getRegistrationId(context);
		// An empty id means GCM has not registered this device yet, so there is nothing to send.
		if (regId.length() > 0 && !isDeviceRegistered(regId))	{
			registerDevice(regId);
		}

	}
	
	public boolean registerDeviceForPushNoticiations(Context context) {
		
		try {
			// checkDevice throws UnsupportedOperationException on devices without GCM support, and
			// that case returns false.
			GCMRegistrar.checkDevice(context);
		} catch (UnsupportedOperationException e) {
			return false;
		}

		// GCMRegistrar.register is asynchronous, so the id is not available when this method
		// returns.
		if (GCMRegistrar.getRegistrationId(context).equals("")) {
			GCMRegistrar.register(context, context.getResources().getString(R.string.gcm_sender_id));
		}

		return true;
	}
	
	public boolean isDeviceRegistered() {
		return preferences.getGCMRegistrationId() != null;
	}
	
	public boolean isDeviceRegistered(String registrationId) {
		
		String regId = preferences.getGCMRegistrationId(); 
		if (regId == null) {
			return false;
		}
		else {
			return regId.equals(registrationId);
		}
	}
	
	public void registerDevice(String registrationId) {
		
		HttpURLConnection connection = null;
		try {
			URL url = urlFactory.createRegisterDeviceURL(registrationId);
			connection = (HttpURLConnection) url.openConnection();
			// Reading one byte makes the request go out. The id is saved only if no IOException
			// was thrown before that point.
			connection.getInputStream().read();
			preferences.setGCMRegistrationId(registrationId);
		}
		catch (IOException e) {
			Log.e(PushNotificationManager.class.getName(), "Exception registering device.", e);
		}
		finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
