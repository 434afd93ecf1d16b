/*
 * Contract for turning an HTML string into a cleaned HTML string.
 */
package nl.galreno.seksoa.ui.html.sanitizers;

public interface HtmlSanitizer {
	
	String sanitizeHtml(String html);

}
