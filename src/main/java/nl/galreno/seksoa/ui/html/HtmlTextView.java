/*
 * TextView that renders sanitized HTML as styled, clickable text. setHtml cleans the markup and
 * turns it into spans with HtmlSpanner. It then swaps each plain URL span for one that routes taps
 * through the navigation controller, and sets a link movement method so those spans receive
 * clicks. Members are injected in the constructor before the standard typeface is applied.
 */
package nl.galreno.seksoa.ui.html;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.inject.Inject;

import net.nightwhistler.htmlspanner.HtmlSpanner;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.NavigationController;
import nl.galreno.seksoa.ui.html.sanitizers.BasicHtmlSanitizer;
import nl.galreno.seksoa.ui.html.sanitizers.HtmlSanitizer;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;

public class HtmlTextView extends TextView {

	@Inject
	private Assets assets;

	@Inject
	private NavigationController controller;

	@InjectResource(R.color.html_link)
	private int linkTextColor;

	private TagHandler tagHandler = new TagHandler();

	public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Injection must come first, because the next line reads the injected assets.
		RoboGuice.getInjector(context).injectMembers(this);
		setTypeface(assets.getStandardTypeface());
		// Adds no extra pixels and multiplies line height by 1.2.
		setLineSpacing(0, 1.2f);
	}


	public HtmlTextView(Context context) {
		this(context, null, 0);
	}

	public HtmlTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setHtml(String htmlText) {
		setHtml(htmlText, null);
	}

	/**
	 * Null falls back to the same basic sanitizer and link color that the web view uses.
	 */
	public void setHtml(String htmlText, HtmlSanitizer sanitizer) {
		//sanitizer is nullable
		if (sanitizer == null) {
			sanitizer = new BasicHtmlSanitizer(assets, 0xff6da9cb);
		}

		//apply (light)sanitization
		htmlText = sanitizer.sanitizeHtml(htmlText);

		//HtmlSpanner
		HtmlSpanner htmlSpanner = new HtmlSpanner();
		htmlSpanner.setDefaultFont(assets.getDefaultFontFamily());
		final Spannable htmlSpanned = htmlSpanner.fromHtml(htmlText);

		//TextLayout
		Spannable sanitizedSpanned = addCustomURLSpans(htmlSpanned);
		Linkify.addLinks(this, Linkify.ALL);
		setMovementMethod(LinkMovementMethod.getInstance());
		setText(sanitizedSpanned, BufferType.SPANNABLE);
	}


	/**
	 * Collects all URL spans first, then replaces each over the same start and end, so the edits
	 * do not disturb the loop. The passed Spannable is changed in place and returned, and text
	 * with no links passes through unchanged.
	 */
	private Spannable addCustomURLSpans(Spannable s) {
		URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
		for (URLSpan span : spans) {
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			s.removeSpan(span);
			span = new CustomURLSpan(controller, span.getURL());
			s.setSpan(span, start, end, 0);
		}
		return s;
	}

	private Spannable addCustomStyleSpans(Spannable s) {
		StyleSpan[] spans = s.getSpans(0, s.length(), StyleSpan.class);
		for (StyleSpan span : spans) {
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			s.removeSpan(span);
			CustomStyleSpan customSpan = new CustomStyleSpan(assets, span.getStyle());
			s.setSpan(customSpan, start, end, 0);
		}
		return s;
	}

}
