package nl.galreno.seksoa.ui.activities.tablet;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nl.galreno.seksoa.R;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * Shows the web page given in the "url" intent extra.
 */
public class BrowserActivity extends RoboFragmentActivity {
	@InjectView(R.id.activity_browser_webview)
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_browser);
		
		// Links in the page open in this web view too.
		this.webView.setWebViewClient(new WebViewClient());
		this.webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
