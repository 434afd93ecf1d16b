/*
 * Turns plain article text into paragraphs, highlights the first one and appends metadata lines,
 * then hands the result to the basic sanitizer for whitelisting and page wrapping.
 */
package nl.galreno.seksoa.ui.html.sanitizers;

import nl.galreno.seksoa.ui.Assets;

import org.apache.commons.lang3.StringUtils;

public class ArticleHtmlSanitizer extends BasicHtmlSanitizer {

	private int initialParagraphColor;
	private Integer articleId;
	private String authors;

	public ArticleHtmlSanitizer(Assets assets, int initialParagraphColor, int linkColor, Integer articleId) {
		super(assets, linkColor);
		this.initialParagraphColor = initialParagraphColor;
		this.articleId = articleId;
	}

	public void setAuthors(String authors) {
		this.authors = authors;
	}

	@Override
	public String sanitizeHtml(String html) {
		//opmaak
		String hexColor = String.format("#%06X", (0xFFFFFF & initialParagraphColor)); //om ARGB naar RGB te maken
		StringBuffer fixedHtml = new StringBuffer();

		boolean firstParagraph = true;
		//split on windows newlines and double unix newlines, skipping empty paragraphs
		for (String paragraph : html.split("(\r\n)|(\n\n)")) {
			//replace single newlines with line breaks
			paragraph = paragraph.replace("\n", "<br \\>");
			// Each CRLF or blank line starts a paragraph; e.g. A, newline, B, blank line, C gives
			// two paragraphs: A and B joined by a break tag, then C. Trimming lets whitespace-only
			// pieces be skipped.
			paragraph = paragraph.trim();
			if (paragraph.length() > 0) {
				if (firstParagraph) {
					fixedHtml.append("<p><font color='" + hexColor + "'><b>");
					fixedHtml.append(paragraph);
					fixedHtml.append("</b></font></p>");
					firstParagraph = false;
				} else {
					fixedHtml.append("<p>" + paragraph + "</p>");
				}
			}
		}

		//append article meta data
		if (articleId != null) {
			fixedHtml.append("<p>Artikelnummer: " + articleId + "</p>");
		}

		// Authors appear only after setAuthors with a non-null value; a blank value prints as a
		// dash.
		if (authors != null) {
			fixedHtml.append("<p>Auteur(s): ");
			if (StringUtils.isNotBlank(authors)) {
				fixedHtml.append(authors);
			} else {
				fixedHtml.append("-");
			}
			fixedHtml.append("</p>");
		}

		return super.sanitizeHtml(fixedHtml.toString());
	}

}
