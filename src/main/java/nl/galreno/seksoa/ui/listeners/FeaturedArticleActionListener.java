package nl.galreno.seksoa.ui.listeners;

import nl.galreno.seksoa.businesslogic.models.Article;

/**
 * Listener to listen for actions to be performed on a featured {@link Article}
 */
public interface FeaturedArticleActionListener {

    /**
     * Called with the featured article that was chosen by the user.
     */
    public void onArticleSelected(Article article);
}
