package nl.galreno.seksoa.ui.html;

import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import java.net.URI;

import nl.galreno.seksoa.ui.NavigationController;

/**
 * Span tags with a 'href' attribute.
 */
public class CustomURLSpan extends URLSpan {

	private NavigationController controller;

	public CustomURLSpan(NavigationController controller, String url) {
		super(url);
		this.controller = controller;
	}

	protected CustomURLSpan(Parcel src) {
		super(src);
	}

	@Override
	public void onClick(View widget) {
		System.out.println("onclick: " + getURL());

		// An href that is not a valid URI gets the default URLSpan click behaviour.
		URI uri;
		try {
			uri = URI.create(getURL());
		} catch (IllegalArgumentException e) {
			super.onClick(widget);
			return;
		}
		// Links the controller can handle stay inside the app; any other link gets the default
		// URLSpan click behaviour.
		if (controller.canHandleLink(uri)) {
			controller.loadUrl(uri);
		} else {
			super.onClick(widget);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// The link keeps the colour set by super but loses its underline.
		ds.setUnderlineText(false);
	}
}
