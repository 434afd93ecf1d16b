/*
 * Builds the URLs the app requests: web-service JSON endpoints, image thumbnails, YouTube video
 * and thumbnail links, the colophon page and device registration. Service paths are resolved
 * against one base URL built from host and port system properties, with defaults, and cached on
 * first use. The JSON item URLs and the device-based changes URL add the last import timestamp
 * from the injected Preferences plus the service version. Preferences must therefore be injected
 * before those methods are called. isServiceReachable probes the same host and port with a plain
 * TCP connect.
 */
package nl.galreno.seksoa.businesslogic.util;

import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.List;

import nl.galreno.seksoa.AppException;
import nl.galreno.seksoa.ContentType;
import nl.galreno.seksoa.Preferences;
import nl.galreno.seksoa.businesslogic.clients.WebService;
import nl.galreno.seksoa.businesslogic.models.MediaItem;

@Singleton
public class UrlFactory {

	@Inject
	private Preferences preferences;

	/**
	 * These are read from system properties once per instance. They feed both getBaseURL and
	 * isServiceReachable, so the probe and the requests target the same server.
	 */
	private final String SERVICE_HOST = System.getProperty("seksoa.service.host", "content-service.example");

	private final int SERVICE_PORT = Integer.getInteger("seksoa.service.port", 80);

	private URL baseURL;

	/**
	 * Returns true only if a TCP connection opens within 12 seconds. Any IOException, including a
	 * timeout or an unresolvable host, is logged and yields false.
	 */
	public boolean isServiceReachable() {
		boolean success = false;
		try {
			SocketAddress sockaddr = new InetSocketAddress(SERVICE_HOST, SERVICE_PORT);
			Socket sock = new Socket();
			sock.connect(sockaddr, 12 * 1000); // 12 seconds
			success = true;
			sock.close();
		} catch (IOException e) {
			Log.e(UrlFactory.class.getName(), "isServiceReachable", e);
		}

		return success;
	}

	public URL createRegisterDeviceURL(String GCMRegistrationID) {
		try {
			return new URL(getBaseURL(),
					"webservice/JSON/RegisterDevice/?id=" + GCMRegistrationID
							+ "&os=android");
		} catch (MalformedURLException e) {
			throw new AppException(e);
		}
	}

	public URL createColophonURL() {
		try {
			return new URL(getBaseURL(), "colofon/");
		} catch (MalformedURLException e) {
			throw new AppException(e);
		}
	}

	public URL createMediaItemVideoURL(MediaItem mediaItem) {
		try {
			return new URL("http://youtube.com/watch?v="
					+ mediaItem.getYouTubeId());
		} catch (MalformedURLException e) {
			throw new AppException(e);
		}
	}

	/**
	 * Videos get the YouTube thumbnail 0.jpg and ignore width and height. Other items go to the
	 * thumbnail service, sized by width and height.
	 */
	public URL createMediaItemImageURL(MediaItem mediaItem, int width,
			int height) {
		URL url;
		if (mediaItem.isVideo()) {
			try {
				// example:
				// http://img.youtube.com/vi/Zukmz21YF-g/0.jpg
				url = new URL("http://img.youtube.com/vi/"
						+ mediaItem.getYouTubeId() + "/0.jpg");
			} catch (MalformedURLException e) {
				throw new AppException(e);
			}
		} else {
			url = createImageServiceURL(mediaItem.getId(), width, height);
		}

		return url;
	}

	public URL createImageServiceURL(int imageId, int width, int height) {
		try {
			// For imageId 42, width 300 and height 200 this gives /thumbs/seksoa/300/200/42.jpg.
			// The leading slash makes it resolve from the host root whatever path the base has.
			String relativeURL = "/thumbs/seksoa/" + width + "/" + height + "/"
					+ imageId + ".jpg";
			return new URL(getBaseURL(), relativeURL);
		} catch (MalformedURLException e) {
			throw new AppException(e);
		}
	}

	/**
	 * Anonymous changes query for the given timestamp. A null contentType omits the type
	 * parameter, so no type filter is sent.
	 */
	public URL createChangesServiceURL(long timestamp, ContentType contentType) {
		String url = "webservice/JSON/GetChangesAnonymous/?ts=" + timestamp;
		if (contentType != null)
			switch (contentType) {
			case Articles:
				url += "&type=" + "article";
				break;
			case Events:
				url += "&type=" + "event";
				break;
			case News:
				url += "&type=" + "news";
				break;
			}
		try {
			return new URL(getBaseURL(), url);
		} catch (MalformedURLException e) {
			throw new AppException(e);
		}
	}

	public URL createChangesServiceURL(String GCMDeviceID,
			ContentType contentType) {
		// Unlike the anonymous variant, the timestamp here comes from preferences rather than a
		// parameter.
		String url = "webservice/JSON/GetChanges/?device_id=" + GCMDeviceID;
		url += "&version=" + Preferences.SERVICE_VERSION;
		url += "&ts=" + preferences.getLastImportTimestamp();

		if (contentType != null)
			switch (contentType) {
			case Articles:
				url += "&type=" + "article";
				break;
			case Events:
				url += "&type=" + "event";
				break;
			case News:
				url += "&type=" + "news";
				break;
			}

		try {
			return new URL(getBaseURL(), url);
		} catch (MalformedURLException e) {
			throw new AppException(e);
		}

	}

	public URL createJsonServiceURL(WebService serviceName) {
		return createJsonServiceURL(serviceName, null);
	}

	public URL createJsonServiceURL(WebService serviceName,
			List<Integer> contentIdentities) {
		String url = "webservice/JSON/";

		// Each service name selects an endpoint path ending in "?", so query parameters can be
		// appended directly.
		switch (serviceName) {
		case WebServiceArticles:
			url += "GetArticleItems/?";
			break;
		case WebServiceEvents:
			url += "GetEventItems/?";
			break;
		case WebServiceNewsItems:
			url += "GetNewsItems/?";
			break;
		case WebServiceCategories:
			url += "GetCategories/?";
			break;
		case WebServiceChanges:
			url += "GetChangesAnonymous/?";
			break;
		case WebServiceBannerItems:
			url += "GetBannerItems/?";
			break;
		}

		// IDs are joined by commas, so [3, 7] for WebServiceArticles gives "articles=3,7&".
		// WebServiceCategories and WebServiceChanges have no ID parameter and get only the
		// trailing "&".
		if (contentIdentities != null && contentIdentities.size() > 0) {
			// add the content identities

			switch (serviceName) {
			case WebServiceArticles:
				url += "articles="
						+ org.apache.commons.lang3.StringUtils.join(
								contentIdentities, ",");
				break;
			case WebServiceEvents:
				url += "events="
						+ org.apache.commons.lang3.StringUtils.join(
								contentIdentities, ",");
				break;
			case WebServiceNewsItems:
				url += "newsitems="
						+ org.apache.commons.lang3.StringUtils.join(
								contentIdentities, ",");
				break;
			case WebServiceBannerItems:
				url += "banners="
						+ org.apache.commons.lang3.StringUtils.join(
								contentIdentities, ",");
				break;
			}

			url += "&";

		}

		// Every JSON URL ends with these two parameters, for example
		// GetNewsItems/?ts=<timestamp>&version=<version>.
		url += "ts=" + preferences.getLastImportTimestamp();
		url += "&version=" + Preferences.SERVICE_VERSION;

		try {
			return new URL(getBaseURL(), url);
		} catch (MalformedURLException e) {
			throw new AppException(e);
		}
	}

	/**
	 * The base is built once and cached. If construction throws MalformedURLException, null is
	 * returned and nothing is cached, so the next call tries again.
	 */
	private URL getBaseURL() {
		if (baseURL == null) {
			try {
				baseURL = new URL("http://" + SERVICE_HOST + ":" + SERVICE_PORT + "/");
			} catch (MalformedURLException e) {
			}
		}

		return baseURL;
	}

}
