/*
 * Cleans an HTML fragment against a fixed tag whitelist and wraps it in a complete page whose
 * style sheet is the asset CSS followed by link color rules.
 */
package nl.galreno.seksoa.ui.html.sanitizers;

import nl.galreno.seksoa.ui.Assets;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class BasicHtmlSanitizer implements HtmlSanitizer {

	/**
	 * Shared by all instances and filled once in the static block; only the listed tags survive,
	 * links keep only http or https hrefs, and font keeps only color.
	 */
	static private Whitelist whitelist = new Whitelist();

	static {
		whitelist.addTags(
				"a",
				"b",
				"br",
				"em",
				"h1", "h2", "h3", "h4", "h5", "h6",
				"i",
				"li",
				"ol",
				"p",
				"strong",
				"u",
				"ul",
				"font", "sup", "sub");

		whitelist.addAttributes("a", "href");
		whitelist.addAttributes("font", "color");

		whitelist.addProtocols("a", "href", "http", "https"); //excluding file;
	}

	protected Assets assets;
	private int linkColor = 0; //transparent

	public BasicHtmlSanitizer(Assets assets, int linkColor) {
		this.assets = assets;
		this.linkColor = linkColor;
	}

	@Override
	public String sanitizeHtml(String html) {
		// e.g. a link color of 0 gives "#000000".
		String hexColor = String.format("#%06X", (0xFFFFFF & linkColor)); //Removes alpha
		String css = getCss();
		css += "a:link {color:" + hexColor + "}\n";
		css += "a:visited {color:" + hexColor + "}\n";
		css += "a:hover {color:" + hexColor + "}\n";
		css += "a:active {color:" + hexColor + "}\n";

		//use whitelist in clean
		// Head holds the asset CSS plus the link rules, and body holds only the cleaned fragment.
		return "<html><head><style type='text/css'>" + css + "</style></head><body>" + Jsoup.clean(html, whitelist) + "</body></html>";

	}

	public String getCss() {
		return assets.getDefaultCss();
	}
}
