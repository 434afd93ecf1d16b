package nl.galreno.seksoa.ui.html;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Tag handler for android.text.Html. HtmlTextView keeps one but renders through HtmlSpanner, so no tag
 * needs handling: tags Html does not know are left out, as they would be without a handler.
 */
public class TagHandler implements Html.TagHandler {

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
	}

}
