package net.nightwhistler.htmlspanner;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

/**
 * Stand-in for HtmlSpanner (not served by any registry): hands the HTML on to android.text.Html. Like
 * HtmlSpanner, it leaves out the text of style, script and title elements, which Html would show. The
 * default font is accepted; the text view that shows the result sets its own typeface.
 */
public class HtmlSpanner
{
	private FontFamily defaultFont;

	public HtmlSpanner()
	{
	}

	public void setDefaultFont( FontFamily defaultFont )
	{
		this.defaultFont = defaultFont;
	}

	public Spannable fromHtml( String html )
	{
		String shown = html.replaceAll( "(?is)<(style|script|title)\\b[^>]*>.*?</\\1\\s*>", "" );
		return new SpannableStringBuilder( Html.fromHtml( shown ) );
	}
}
