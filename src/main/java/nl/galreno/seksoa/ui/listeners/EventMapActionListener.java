package nl.galreno.seksoa.ui.listeners;

import nl.galreno.seksoa.businesslogic.models.Event;

/**
 * Listener for actions to be performed on Events shown on a map.
 */
public interface EventMapActionListener {

    /**
     * Called when an event marker or item on the map is chosen.
     */
    public void onEventSelected(Event event);
}
