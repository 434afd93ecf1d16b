package nl.galreno.seksoa.businesslogic.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;

import java.io.File;

/**
 * Wraps the disc cache; while connected, a cached file is deleted on lookup so
 * it gets downloaded again, while offline the cached file is used. The cache
 * is used for images and images only.
 */
public class OfflineDiscCache implements DiscCacheAware {

	private ConnectivityManager connectivityManager;
	private DiscCacheAware wrappedCache;

	public OfflineDiscCache(ConnectivityManager connectivityManager,
			DiscCacheAware wrappedCache) {
		this.connectivityManager = connectivityManager;
		this.wrappedCache = wrappedCache;
	}

	@Override
	public void put(String key, File file) {
		wrappedCache.put(key, file);
	}

	@Override
	public File get(String key) {
		File file = wrappedCache.get(key);

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		boolean connected = networkInfo != null && networkInfo.isConnected();

		if (connected)
			file.delete();

		return file;
	}

	@Override
	public void clear() {
		wrappedCache.clear();
	}

}
