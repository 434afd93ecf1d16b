/*
 * Does the same cleaning and page wrapping as the basic sanitizer, with its own copy of the
 * whitelist. It also makes the page background transparent, both by a CSS rule and by an inline
 * body style, so whatever is behind the view shows through.
 */
package nl.galreno.seksoa.ui.html.sanitizers;

import nl.galreno.seksoa.ui.Assets;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class TransparentHtmlSanitizer implements HtmlSanitizer {

    /**
     * Static and filled once: the listed tags pass, anchors keep only http or https hrefs, and
     * font keeps only color.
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

    public TransparentHtmlSanitizer(Assets assets, int linkColor) {
        this.assets = assets;
        this.linkColor = linkColor;
    }

    @Override
    public String sanitizeHtml(String html) {
        // e.g. 0xFF112233 formats as "#112233"; the default of 0 gives "#000000".
        String hexColor = String.format("#%06X", (0xFFFFFF & linkColor)); //Removes alpha
        String css = getCss();
        css += "a:link {color:" + hexColor + "}\n";
        css += "a:visited {color:" + hexColor + "}\n";
        css += "a:hover {color:" + hexColor + "}\n";
        css += "a:active {color:" + hexColor + "}\n";
        css += "body {background-color:transparent;}\n";


        //use whitelist in clean
        return "<html><head><style type='text/css'>" + css + "</style></head><body style=\"background-color: rgba(0,0,0,0.0);\">" + Jsoup.clean(html, whitelist) + "</body></html>";

    }

    public String getCss() {
        return assets.getDefaultCss();
    }
}
