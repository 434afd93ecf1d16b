package nl.galreno.seksoa.ui.activities.phone;

import android.os.Bundle;
import android.webkit.WebView;

import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.util.UrlFactory;
import nl.galreno.seksoa.ui.activities.BasePhoneActivity;

import roboguice.inject.InjectView;

/**
 * Phone colophon tab: the colophon page in a web view, loaded again each time the tab is shown.
 */
public class ColophonActivity extends BasePhoneActivity {
	@InjectView(R.id.activity_colophon_webview) private WebView webView;
	@Inject private UrlFactory urlFactory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_colophon);

		titleBar.setTitle("COLOFON");
		webView.setBackgroundColor(0xFFF4F4F4);
	}

	@Override
	public void onTabActivated() {
		super.onTabActivated();
		webView.loadUrl(urlFactory.createColophonURL().toExternalForm());
	}
}
