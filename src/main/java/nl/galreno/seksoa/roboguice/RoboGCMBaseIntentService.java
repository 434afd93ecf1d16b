/*
 * Brings RoboGuice into a GCM intent service. onCreate takes the injector, injects members, lets
 * the base class start and then fires OnCreateEvent. onDestroy fires OnDestroyEvent, drops the
 * injector and only then lets the base class stop.
 */
package nl.galreno.seksoa.roboguice;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.inject.Injector;
import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.event.EventManager;
import roboguice.service.event.OnCreateEvent;
import roboguice.service.event.OnDestroyEvent;
import roboguice.util.RoboContext;

/**
 * GCMBaseIntentService with RoboGuice injection, the way RoboIntentService does it for a plain
 * IntentService: members are injected in onCreate, before any intent is handled.
 */
public abstract class RoboGCMBaseIntentService extends GCMBaseIntentService implements RoboContext {

	/**
	 * Set in onCreate; onDestroy checks it for null in case onCreate never set it.
	 */
	protected EventManager eventManager;
	/**
	 * Returned by getScopedObjectMap; holds the objects RoboGuice scopes to this context.
	 */
	protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

	@Override
	public void onCreate() {
		final Injector injector = RoboGuice.getInjector(this);
		eventManager = injector.getInstance(EventManager.class);
		// Runs before super.onCreate, so injected fields are already set when the base class
		// starts.
		injector.injectMembers(this);
		super.onCreate();
		eventManager.fire(new OnCreateEvent());
	}

	@Override
	public void onDestroy() {
		if (eventManager != null) {
			eventManager.fire(new OnDestroyEvent());
		}
		// Comes after OnDestroyEvent, so listeners still have their injected members when they
		// run.
		RoboGuice.destroyInjector(this);
		super.onDestroy();
	}

	@Override
	public Map<Key<?>, Object> getScopedObjectMap() {
		return scopedObjects;
	}
}
