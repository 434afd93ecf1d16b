package net.nightwhistler.htmlspanner;

import android.graphics.Typeface;

/**
 * Stand-in for HtmlSpanner's FontFamily (not served by any registry): a named regular and bold typeface.
 */
public class FontFamily
{
	private final String name;
	private final Typeface defaultTypeface;
	private Typeface boldTypeface;

	public FontFamily( String name, Typeface defaultTypeface )
	{
		this.name = name;
		this.defaultTypeface = defaultTypeface;
	}

	public void setBoldTypeface( Typeface boldTypeface )
	{
		this.boldTypeface = boldTypeface;
	}
}
