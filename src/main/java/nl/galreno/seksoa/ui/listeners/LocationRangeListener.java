package nl.galreno.seksoa.ui.listeners;

/**
 * Listener to be notified of 'range selections' for locations (e.g.
 * filtering items that are close-by a location).
 */
public interface LocationRangeListener {

    /**
     * When a range is selected, this method will get called with
     * the necessary location information to be notified to client.
     *
     * @param latitude the latitude of the location
     * @param longitude the longitude of the location
     * @param range the selected range
     */
    public void setLocationRange(double latitude, double longitude, int range);
}
