/*
 * Builds the full HTML page for one article. Its raw content goes through an article sanitizer
 * that uses the category's color for both the first paragraph and links, and that appends the
 * article id. No authors are set, so no author line is added.
 */
package nl.galreno.seksoa.ui.html;

import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.businesslogic.models.Category;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.html.sanitizers.ArticleHtmlSanitizer;
import nl.galreno.seksoa.ui.html.sanitizers.HtmlSanitizer;

public class PhoneArticleHtmlProvider {

	private Assets assets;

	private Article article;
	private Category category;

	public PhoneArticleHtmlProvider(Assets assets, Article article, Category category) {
		this.assets = assets;
		this.article = article;
		this.category = category;
	}

	public String createHtml() {

		StringBuffer html = new StringBuffer(article.getContent());

		//create sanitizer
		HtmlSanitizer sanitizer = createSanitizer();

		//sanitize
		return sanitizer.sanitizeHtml(html.toString());
	}

	private HtmlSanitizer createSanitizer() {
		//creation
		int color = category.parseColor();
		return new ArticleHtmlSanitizer(assets, color, color, article.getId());
	}

}
