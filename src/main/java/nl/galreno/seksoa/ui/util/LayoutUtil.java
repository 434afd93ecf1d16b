package nl.galreno.seksoa.ui.util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Util class to provide easy access to common layout logic in the UI.
 */
@Singleton
public class LayoutUtil {

    @Inject
    private Resources resources;

    /*
     * Returns the DisplayMetrics associated with this object.
     */
    public DisplayMetrics getDisplayMetrics() {
        return resources.getDisplayMetrics();
    }

    /**
     * Returns whether the device has a tablet-sized screen
     *
     * @return true for extra large screens
     */
    public boolean isTabletLayout() {
        // The mask keeps only the size bits; LARGE screens do not count as tablets here.
        return (resources.getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Takes a dp value and returns the pixels.
     *
     * @return the pixels belonging to the dp
     */
    public int dpToPx(float dp) {
        // 160 dpi is the baseline: 8dp at 320 dpi gives 16px. The cast truncates, so 1.5px becomes
        // 1.
        return (int) (dp * (getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Takes a number of pixels and returns the dp
     * related to those pixels.
     *
     * @param px the number of pixels
     * @return the dp which belongs to them
     */
    public float pxToDp(int px) {
        // Inverse of dpToPx without rounding: 16px at 480 dpi gives about 5.33dp.
        return px / (getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Returns whether a certain (x, y) screen coordinate is inside a view.
     *
     * @param x
     * @param y
     * @param view
     * @return true if the point is inside the view bounds
     */
    public boolean isPointInsideView(float x, float y, View view){
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewx = location[0];
        int viewy = location[1];

        //point is inside view bounds
        if(( x > viewx && x < (viewx + view.getWidth())) &&
                ( y > viewy && y < (viewy + view.getHeight()))){
            return true;
        } else {
            return false;
        }
    }
}
