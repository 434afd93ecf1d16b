/*
 * WebView that shows a sanitized HTML string and hands link taps the app's navigation can handle
 * to that navigation instead of loading them here. The constructor injects members and builds the
 * controller and page client. Layout installs the client and zoom settings, and setHtml cleans and
 * loads the markup. After each page load the scale is reset and the optional listener is told.
 */
package nl.galreno.seksoa.ui.html;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.inject.Inject;

import java.net.URI;

import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.NavigationController;
import nl.galreno.seksoa.ui.html.sanitizers.BasicHtmlSanitizer;
import nl.galreno.seksoa.ui.html.sanitizers.HtmlSanitizer;

import roboguice.RoboGuice;

public class CustomWebView extends WebView{

	private class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			URI uri = URI.create(url);
			boolean handled = false;

			// Returning true stops the WebView from loading the URL itself; links the controller
			// cannot handle return false and load in this view.
			if (controller.canHandleLink(uri)) {
				controller.loadUrl(uri);
				handled = true;
			}

			return handled;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Zero asks the WebView for its default scale.
			setInitialScale(0);
			view.invalidate();
			if (listener != null) {
				listener.onPageFinished(view, url);
			}
		}

	}
	public interface CustomWebViewListener {
		public void onPageFinished(WebView webView, String url);
	}

	@Inject
	private Assets assets;


	private NavigationController controller;
	private CustomWebViewListener listener;
	private WebViewClient webViewClient;

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		RoboGuice.getInjector(context).injectMembers(this);

		controller = new NavigationController(context);
		webViewClient = new CustomWebViewClient();
	}

	public void setListener(CustomWebViewListener listener){
		this.listener=listener;
	}

	/**
	 * Relative references in the markup resolve against the app's asset folder, because the data
	 * is loaded with that base URL; null falls back to a basic sanitizer.
	 */
	public void setHtml(String htmlText, HtmlSanitizer sanitizer) {
		//sanitizer is nullable
		if (sanitizer == null) {
			sanitizer = new BasicHtmlSanitizer(assets, 0xff6da9cb);
		}

		//apply (light)sanitization
		htmlText = sanitizer.sanitizeHtml(htmlText);

		//Webview setting
		this.loadDataWithBaseURL("file:///android_asset/", htmlText, "text/html", "UTF-8", null);
	}



	
	@Override
	public boolean awakenScrollBars() {
		return super.awakenScrollBars();
	}

	public void reset() {
		Log.e("", "WebView Reset");
	}

	@Override
	@SuppressLint("NewApi")
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Skipped in a layout editor preview; on each real layout the settings are reapplied and
		// the same client is set again.
		if (!isInEditMode()) {
			getSettings().setBuiltInZoomControls(true);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				getSettings().setDisplayZoomControls(false);
			}
			getSettings().setLoadWithOverviewMode(true);
			
			setWebViewClient(webViewClient);
		}
	}
	
}
