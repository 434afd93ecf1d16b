package nl.galreno.seksoa.ui.listeners;

/**
 * Listener to listen for search requests.
 */
public interface SearchIndexerListener {

    /**
     * Called with the query text for which a search should run.
     */
    public void search(String searchQuery);
}
