/*
 * Opens an HTTP connection for an image URI and returns its body wrapped in FlushedInputStream.
 * When getInputStream throws FileNotFoundException, which HttpURLConnection does for statuses such
 * as 404, the error-response body is returned instead.
 */
package nl.galreno.seksoa.businesslogic.util;

import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomImageDownloader implements ImageDownloader {
	@Override
	public InputStream getStream(String imageUri, Object extra)
			throws IOException {
		HttpURLConnection hConn = (HttpURLConnection) new URL(imageUri)
				.openConnection();
		InputStream response = null;

		try {
			response = hConn.getInputStream();
		} catch (FileNotFoundException e) {
			response = hConn.getErrorStream();
		}

		return new FlushedInputStream(response);
	}
}
