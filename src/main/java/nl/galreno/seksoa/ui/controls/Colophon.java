/*
 * Shows the colophon page in a full-size WebView beneath a close button, and reports close taps to
 * a listener. The constructor injects the URL factory and layout helper, inflates the layout and
 * wires the close button. load then builds the WebView and fetches the page. load therefore has to
 * run after construction, and it may run again to reload the page.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.util.UrlFactory;
import nl.galreno.seksoa.ui.listeners.ColophonActionListener;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import roboguice.RoboGuice;

public class Colophon extends FrameLayout {
	@Inject
	private UrlFactory urlFactory;

	@Inject
	private LayoutUtil layoutUtil;

	private WebView colophonWebView;
	private ImageButton closeButton;
	private ColophonActionListener listener;

	public Colophon(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Injection comes first because load uses urlFactory and layoutUtil, and both stay null
		// until this call.
		RoboGuice.getInjector(context).injectMembers(this);

		LayoutInflater.from(context).inflate(R.layout.c_colophon, this, true);

		closeButton = (ImageButton) findViewById(R.id.colophon_button_close);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap before setListener, or after a null listener was set, is ignored.
				if (listener != null) {
					listener.onColophonClose();
				}
			}
		});
	}

	public void setListener(ColophonActionListener listener) {
		this.listener = listener;
	}

	public void load() {
		// Each call replaces the previous WebView: the old one is removed and destroyed before a
		// new one is added, so repeated loads never stack views.
		if (colophonWebView != null) {
			this.removeView(colophonWebView);
			colophonWebView.destroy();
		}

		colophonWebView = new WebView(this.getContext());
		colophonWebView.setBackgroundColor(0xFFF4F4F4);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The top margin of 37.5 dp, converted to pixels by layoutUtil, leaves that strip at the
		// top of this layout uncovered by the WebView.
		layoutParams.setMargins(0, layoutUtil.dpToPx(37.5f), 0, 0);
		this.addView(colophonWebView, layoutParams);

		colophonWebView.loadUrl(urlFactory.createColophonURL().toExternalForm());
	}
}
