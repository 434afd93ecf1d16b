/*
 * A strip of distance-range buttons that reports the device location and the chosen radius to a
 * LocationRangeListener. Tapping the enable button checks whether the GPS or network provider is
 * on. If neither is, a dialog leads to the location settings. If one is, searchLocation uses a
 * last known fix or waits for one through LocationListener, which moves the control to
 * SELECT_RANGE. Horizontal drags build up in onInterceptTouchEvent and step the selection one
 * button at a time. Each selection shifts the button container's left margin so the chosen button
 * sits centred. The host must forward onResume and onPause.
 */
package nl.galreno.seksoa.ui.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.listeners.LocationRangeListener;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import roboguice.RoboGuice;

/**
 * Composite control which allows users to search for gps coordinates and scroll between a number of pre defined ranges.
 * 
 */
public class GpsRangeSelector extends RelativeLayout {
    /**
     * RoboGuice fills both injected fields in the constructor, so every use of assets or
     * layoutUtil has to come after injectMembers.
     */
    @Inject private Assets assets;
    @Inject private LayoutUtil layoutUtil;

    private LinearLayout rangeButtonContainer;
    private TextView statusText;
    private Button enableButton;

    private LocationManager locationManager;

    private float lastMotionX;
    private float deltaX;

    /**
     * The left margin that centres button 0. It is computed in onSizeChanged, so it stays 0 until
     * the first size change.
     */
    private int rangeButtonContainerMarginStart;
    private int rangeButtonWidth;
    private int scrollTriggerDistance;

    private AlertDialog dialog;

    /**
     * The fix passed to the listener. While it is non-null, enableRangeSelector skips the search,
     * and onResume overwrites it with a fresh last known fix.
     */
    private Location location;

    /**
     * Set to true by the enable button and cleared only when the state becomes DISABLED. onResume
     * only rechecks providers while it is true.
     */
    private boolean isEnabled;
    private boolean locationServiceEnabled;

    private Button selectedRangeButton;
    /**
     * Stays -1 until the first selection. After that it holds the container index of
     * selectedRangeButton and drives the container margin.
     */
    private int selectedRangeIndex;

    private LocationRangeListener listener;

    private final int RANGE_BUTTON_WIDTH_DP = 100;
    private final float SCROLL_TRIGGER_DISTANCE_DP = 30f;

    private LocationListener locationListener;

    /**
     * The order matters here. Injection comes before dpToPx and typeface calls, inflating comes
     * before findViewById, and the container is looked up before createRangeButtons fills it. No
     * button is selected yet, because centring needs the width from onSizeChanged.
     */
    public GpsRangeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        selectedRangeIndex = -1;

        RoboGuice.getInjector(context).injectMembers(this);

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener();

        rangeButtonWidth = layoutUtil.dpToPx(RANGE_BUTTON_WIDTH_DP);
        scrollTriggerDistance = layoutUtil.dpToPx(SCROLL_TRIGGER_DISTANCE_DP);

        LayoutInflater.from(context).inflate(R.layout.c_gpsrangeselector, this, true);

        enableButton = (Button) findViewById(R.id.button_enable);
        enableButton.setTypeface(assets.getStandardTypeface());
        enableButton.setSelected(true);
        enableButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                enableRangeSelector();
            }
        });

        statusText = (TextView) findViewById(R.id.text_status);
        statusText.setTypeface(assets.getStandardTypeface());

        rangeButtonContainer = (LinearLayout) findViewById(R.id.button_container);

        // One button is added per GpsRange value, in enum order, so a button's container index
        // equals its constant's ordinal. NO_RANGE, declared last, lands at index 5.
        createRangeButtons();
    }

    /**
     * Sets a listener which will be notified when a new range is selected.
     * 
     * @param listener
     */
    public void setListener(LocationRangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        boolean consumed = false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                onInterceptTouchEvent(ev);
                consumed = true;
                break;
        }

        return consumed;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                deltaX = 0f;
                break;

            case MotionEvent.ACTION_MOVE:
                final float x = ev.getX();
                // deltaX builds up across MOVE events and is positive when the finger travels
                // right to left. It is zeroed after each step and at each new touch, so one long
                // swipe moves one button for every scrollTriggerDistance pixels it covers.
                deltaX += (lastMotionX - x);
                lastMotionX = x;

                if (deltaX > scrollTriggerDistance) {
                    // Scrolled from from right to left.
                    handleScrollEvent(false);
                    deltaX = 0f;
                } else if (deltaX < -scrollTriggerDistance) {
                    // Scrolled from from left to right.
                    handleScrollEvent(true);
                    deltaX = 0f;
                }
                break;
        }

        return false;
    }

    /**
     * Needs to be called when the parent Activity will be resumed. Makes sure the selector will check for new location data.
     * 
     */
    public void onResume() {
        if (isEnabled) {
            locationServiceEnabled =
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (locationServiceEnabled) {
                searchLocation();
            } else {
                setState(State.DISABLED);
            }
        }
    }

    /**
     * Needs to be called when the parent Activity will be paused. Stops a location search that is
     * still going on; onResume starts it again.
     */
    public void onPause() {
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Called when the size of this component is changed.
     * 
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Worked example: with w=720 and rangeButtonWidth=200, the margin is 260. Button 0 then
        // spans 260 to 460, centred in the view.
        rangeButtonContainerMarginStart = ((w - rangeButtonWidth) / 2);

        /*
         * The width of this layout has changed. That means the container with all the range buttons needs to adjust it's
         * position. We'll start with the option for which no range is applied.
         */
        if (selectedRangeButton == null) {
            // The first size change selects the option without a range. Later changes move the
            // container so the selected button stays centred.
            selectRangeButton(findButtonForRange(GpsRange.NO_RANGE), false);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rangeButtonContainer.getLayoutParams();
            params.leftMargin = calcLeftMarginForIndex(selectedRangeIndex);
            rangeButtonContainer.setLayoutParams(params);
        }
    }

    /**
     * Each state sets the visibility of the enable button, status text and button container. Only
     * DISABLED clears isEnabled.
     */
    private void setState(State state) {
        switch (state) {
            case DISABLED:
                enableButton.setVisibility(VISIBLE);
                statusText.setVisibility(INVISIBLE);
                rangeButtonContainer.setVisibility(INVISIBLE);
                isEnabled = false;
                break;

            case FIXING_LOCATION:
                enableButton.setVisibility(INVISIBLE);
                statusText.setVisibility(VISIBLE);
                statusText.setText("BEZIG MET BEPALEN LOCATIE...");
                rangeButtonContainer.setVisibility(INVISIBLE);
                break;

            case SELECT_RANGE:
                // Entering this state always resets the selection to NO_RANGE. Every shown path
                // here has already set location, so the listener at once gets the coordinates with
                // radius -1.
                selectRangeButton(findButtonForRange(GpsRange.NO_RANGE), false);
                enableButton.setVisibility(INVISIBLE);
                statusText.setVisibility(INVISIBLE);
                rangeButtonContainer.setVisibility(VISIBLE);
                break;

            case ERROR_NO_LOCATION:
                enableButton.setVisibility(INVISIBLE);
                statusText.setVisibility(VISIBLE);
                statusText.setText("GEEN LOCATIE BESCHIKBAAR.");
                rangeButtonContainer.setVisibility(INVISIBLE);

                // After 3000 ms the control falls back to DISABLED, so the enable button appears
                // again and the user can retry.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setState(State.DISABLED);
                    }
                }, 3000);
                break;
        }
    }

    /**
     * Ends in one of three ways. With no provider on, it shows a settings dialog. With a provider
     * on and no stored fix, it starts a search. With a stored fix, it goes straight to range
     * selection.
     */
    private void enableRangeSelector() {
        isEnabled = true;

        locationServiceEnabled =
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (locationServiceEnabled) {
            /*
             * There is at least one Location Provider which is enabled. Check if we've already acquired an location. If not
             * we'll start searching for one.
             */
            if (location == null) {
                searchLocation();
            } else {
                setState(State.SELECT_RANGE);
            }
        } else {
            // The dialog has a single positive button, whose click goes through dismissDialog to
            // the system location settings.
            AlertDialog.Builder alertDialogBuilder =
                    new AlertDialog.Builder(getContext())
                            .setMessage("Lumora heeft GPS nodig om uw locatie te bepalen.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismissDialog(which);
                                }
                            });

            dialog = alertDialogBuilder.create();
            dialog.show();
        }
    }

    /**
     * Drops the dialog reference once it is dismissed. Only BUTTON_POSITIVE opens
     * ACTION_LOCATION_SOURCE_SETTINGS.
     */
    private void dismissDialog(int button) {
        dialog.dismiss();
        dialog = null;

        if (button == DialogInterface.BUTTON_POSITIVE) {
            if (layoutUtil.isTabletLayout()) {
                Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getContext().startActivity(settings);
            } else {
                Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getContext().startActivity(settings);
            }
        }
    }

    /**
     * Prefers the last known GPS fix over the network one. Without either, it shows
     * FIXING_LOCATION and registers for updates from GPS if enabled, or else from the network
     * provider. A minimum time and distance of 0 asks for updates without throttling.
     * LocationListener unregisters after the first fix.
     */
    private void searchLocation() {
        /*
         * If the device has a last known location we can select it immediately, otherwise we'll start searching for one.
         */
        location =
                locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null ? locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER) : locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (location == null) {
            setState(State.FIXING_LOCATION);

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            } else {
                // Neither provider is enabled now, for example because one was switched off after
                // enableRangeSelector checked. The error shows for 3 seconds before DISABLED.
                setState(State.ERROR_NO_LOCATION);
            }
        } else {
            setState(State.SELECT_RANGE);
        }
    }

    /**
     * reverse == false means the finger moved right to left, which selects the next, higher index.
     * Both ends stop the scroll; it does not wrap around. While the range buttons are hidden a
     * swipe selects nothing.
     */
    private void handleScrollEvent(boolean reverse) {
        if (rangeButtonContainer.getVisibility() != VISIBLE) {
            return;
        }
        // Worked example: at index 5, the last button, a right-to-left swipe tests 6 < 6, which is
        // false, so the selection stays. At index 0, a left-to-right swipe fails the > 0 test.
        if (reverse == false) {
            if (selectedRangeIndex + 1 < rangeButtonContainer.getChildCount()) {
                selectRangeButton(findButtonByIndex(selectedRangeIndex + 1), true);
            }
        } else if (selectedRangeIndex > 0) {
            selectRangeButton(findButtonByIndex(selectedRangeIndex - 1), true);
        }
    }

    /**
     * Plays the click sound only for swipe steps, not for taps or programmatic resets. It reads
     * the index back from the container, moves the margin and the selected flag, and notifies the
     * listener only when both listener and location exist. The radius comes from the button's
     * GpsRange tag.
     */
    private void selectRangeButton(Button button, boolean isScrolling) {
        if (isScrolling) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }

        selectedRangeIndex = rangeButtonContainer.indexOfChild(button);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rangeButtonContainer.getLayoutParams();
        params.leftMargin = calcLeftMarginForIndex(selectedRangeIndex);
        rangeButtonContainer.setLayoutParams(params);

        if (selectedRangeButton != null) {
            selectedRangeButton.setSelected(false);
        }

        selectedRangeButton = button;
        selectedRangeButton.setSelected(true);

        if (listener != null && location != null) {
            GpsRange range = (GpsRange) selectedRangeButton.getTag();
            listener.setLocationRange(location.getLatitude(), location.getLongitude(), range.radius);
        }
    }

    /**
     * Worked example: with a start margin of 260 and a width of 200, index 2 gives 260 - 400 =
     * -140. That shifts the container left until the third button occupies the centred slot.
     */
    private int calcLeftMarginForIndex(int index) {
        return rangeButtonContainerMarginStart - (rangeButtonWidth * index);
    }

    /**
     * All buttons share one LayoutParams: fixed width, 28 dp high on tablets and 40 dp on phones.
     * Each button's tag holds its GpsRange, which selectRangeButton and findButtonForRange read
     * back.
     */
    private void createRangeButtons() {
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(rangeButtonWidth, layoutUtil.dpToPx(layoutUtil.isTabletLayout() ? 28 : 40));
        params.gravity = Gravity.CENTER_VERTICAL;

        for (final GpsRange range : GpsRange.values()) {
            final Button button = new Button(getContext());
            button.setLayoutParams(params);
            button.setTextColor(Color.WHITE);
            button.setBackgroundResource(R.drawable.gpsrangebutton_selector);
            button.setTypeface(assets.getStandardTypeface());
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, layoutUtil.isTabletLayout() ? 14 : 16);
            button.setText(range.getLabel());
            button.setPadding(0, 0, 0, 0);
            button.setTag(range);

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectRangeButton(button, false);
                }
            });

            rangeButtonContainer.addView(button);
        }
    }

    private Button findButtonByIndex(int index) {
        return (Button) rangeButtonContainer.getChildAt(index);
    }

    /**
     * A linear search that compares tags. It returns null when no child carries the given range.
     */
    private Button findButtonForRange(GpsRange option) {
        Button button = null;

        for (int i = 0; i < rangeButtonContainer.getChildCount(); i++) {
            button = (Button) rangeButtonContainer.getChildAt(i);
            if (button.getTag().equals(option)) {
                break;
            } else {
                button = null;
            }
        }

        return button;
    }

    private enum State {
        DISABLED, FIXING_LOCATION, SELECT_RANGE, ERROR_NO_LOCATION
    }

    /**
     * The radius is handed to the listener unchanged. NO_RANGE uses -1, and getLabel shows "ALLES"
     * for any radius not above 0.
     */
    private enum GpsRange {
        RANGE_5KM(5), RANGE_10KM(10), RANGE_25KM(25), RANGE_50KM(50), RANGE_100KM(100), NO_RANGE(-1);

        private int radius;

        private GpsRange(int radius) {
            this.radius = radius;
        }

        public String getLabel() {
            // Example: RANGE_25KM gives "< 25 KM", and NO_RANGE gives "ALLES".
            return radius > 0 ? "< " + radius + " KM" : "ALLES";
        }
    }

    /**
     * One instance serves the whole control, which is why removeUpdates can cancel a search. It
     * unregisters itself after the first fix or when a provider is disabled.
     */
    private class LocationListener implements android.location.LocationListener {

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {
            // The provider went off during a search. The error shows, DISABLED follows 3 seconds
            // later, and updates stop.
            setState(State.ERROR_NO_LOCATION);
            locationManager.removeUpdates(this);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e("", "onStatusChanged");
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.e("", "onLocationChanged");
            // The qualified name is needed because the parameter hides the outer location field.
            GpsRangeSelector.this.location = location;
            setState(State.SELECT_RANGE);
            locationManager.removeUpdates(this);
        }
    }
}
