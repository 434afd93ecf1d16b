package nl.galreno.seksoa.ui.listeners;

import nl.galreno.seksoa.businesslogic.models.Event;

/**
 * Listener to listen for actions to be performed on Events.
 */
public interface EventActionListener {

    /**
     * Called when the user asks to add this event to a calendar.
     */
    public void onEventAddToCalendar(Event event);
    public void onEventShowMap(Event event);
}
