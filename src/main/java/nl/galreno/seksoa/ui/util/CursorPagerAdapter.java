package nl.galreno.seksoa.ui.util;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * An adapter that uses a Cursor to retrieve its items instead of a List.
 */
public abstract class CursorPagerAdapter extends FragmentStatePagerAdapter {

    private Cursor cursor;

    /**
     * Tracks the fragment created for each live position, so getItemPosition can tell current
     * pages from ones made before a swap.
     */
    private Map<Integer, Fragment> fragmentReferenceMap;

    public CursorPagerAdapter(FragmentManager fragmentManager, Cursor cursor) {
        super(fragmentManager);
        this.cursor = cursor;
        this.fragmentReferenceMap = new HashMap<>();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        if (cursor == null) {
            // A null cursor makes getCount report 0 pages.
            fragment = null;
        } else {
            // Moves first so createFragment reads the row for this position.
            cursor.moveToPosition(position);
            fragment = createFragment(position, cursor);
            fragmentReferenceMap.put(position, fragment);
        }

        return fragment;
    }

    /**
     * Destroys a Fragment at a certain position. This method is overriden
     * so the original destroyItem code can be called and a Fragment can be
     * deleted from {@link CursorPagerAdapter#fragmentReferenceMap}.
     *
     * @param container
     * @param position
     * @param object
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Dropped so getFragmentAtPosition returns null once a page is destroyed.
        this.fragmentReferenceMap.remove(position);
    }

    /**
     * Returns POSITION_NONE for Fragments that are no longer known,
     * so that they get recreated.
     *
     * @param object
     * @return the position of the item
     */
    @Override
    public int getItemPosition(Object object) {
        // After swapCursor empties the map, every existing fragment lands here and gets
        // POSITION_NONE, so all pages are rebuilt.
        if (fragmentReferenceMap.containsValue(object)) {
            return super.getItemPosition(object);
        } else {
            return POSITION_NONE;
        }
    }

    /**
     * Returns a Fragment at a certain position or null
     *
     * @param position
     * @return the Fragment or null
     */
    public Fragment getFragmentAtPosition(int position) {
        return this.fragmentReferenceMap.get(position);
    }

    @Override
    public int getCount() {
        int count;

        if (cursor == null) {
            count = 0;
        } else {
            Log.i("cursor.getCount()", "cursor.getCount(): " + cursor.getCount());
            count = cursor.getCount();
        }

        return count;
    }

    /**
     * Swap the cursor and repopulate the pages.
     *
     * @param cursor
     */
    public void swapCursor(Cursor cursor) {
        // The previous cursor is left open; closing it is up to the caller.
        this.cursor = cursor;
        // Will force 'full' recreations of the FragmentMap
        this.fragmentReferenceMap = new HashMap<>();
        notifyDataSetChanged();
    }

    /**
     * Returns the cursor that is used by the Adapter
     *
     * @return the cursor
     */
    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Method that should return a Fragment for a specific position in the Cursor.
     *
     * @param position
     * @param cursor
     * @return the Fragment for the position
     */
    protected abstract Fragment createFragment(int position, Cursor cursor);
}
