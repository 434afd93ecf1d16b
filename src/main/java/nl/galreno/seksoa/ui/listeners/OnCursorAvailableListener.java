package nl.galreno.seksoa.ui.listeners;

import android.database.Cursor;

/**
 * Listener to be notified of retrieval of a cursor.
 */
public interface OnCursorAvailableListener {

    /**
     * Called once the requested cursor has been retrieved and can be read.
     */
    public void onCursorAvailable(Cursor cursor);
}
