package nl.galreno.seksoa.ui.listeners;

import nl.galreno.seksoa.businesslogic.models.Article;

/**
 * Listener to listen for actions to be performed on a related {@link Article}
 */
public interface RelatedArticleActionListener {

    /**
     * Called with the related article chosen, not the article being shown.
     */
    public void onRelatedArticleSelected(Article relatedArticle);
}
