/*
 * Navigation targets a host implements; NavigationController casts its context, or that activity's
 * parent, to this type and forwards calls.
 */
package nl.galreno.seksoa.ui;

import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.businesslogic.models.NewsArticle;

public interface NavigationContext {

	void navigateToArticle(Article article);
	
	void navigateToArticle(Article article, NewsArticle backArticle);
	
	void navigateToArticleSearch(String query);
	
	void navigateToNewsArticle(NewsArticle newsArticle);
	
}
