/*
 * Callback contract receiving an article together with its new bookmarked state.
 */
package nl.galreno.seksoa.ui.listeners;

import nl.galreno.seksoa.businesslogic.models.Article;

public interface ArticleActionListener {

    public void onArticleBookmarkStatusChanged(Article article, boolean isBookmarked);
}
