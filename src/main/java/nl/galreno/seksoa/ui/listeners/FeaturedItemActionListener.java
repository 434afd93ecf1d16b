package nl.galreno.seksoa.ui.listeners;

import nl.galreno.seksoa.businesslogic.models.FeaturedItem;

/**
 * Listener to listen for actions to be performed on a {@link FeaturedItem}
 */
public interface FeaturedItemActionListener {

    /**
     * Called with the featured item that was chosen by the user.
     */
    public void onFeaturedItemSelected(FeaturedItem featuredItem);
}
