/*
 * Builds one vertical row that shows a line of white 14dip text over two 1-pixel strips in two
 * shades of gray, which together draw a double divider. Everything is built in the constructor.
 * The injected device is used there for padding and margins, so injection has to happen first.
 * Afterwards only the label's text can be read and its color changed.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import nl.galreno.seksoa.Device;

import roboguice.RoboGuice;

public class SearchIndexerTab extends LinearLayout {
    @Inject private Device device;
    private TextView text;

    public SearchIndexerTab(Context context, String text) {
        super(context);
        // Fields marked @Inject stay null until injectMembers runs. Device is read on the very
        // next lines, so this call has to stay first.
        RoboGuice.getInjector(context).injectMembers(this);

        setOrientation(LinearLayout.VERTICAL);
        setPadding(0, device.dpToPx(10), 0, device.dpToPx(10));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = device.dpToPx(5);
        this.text = new TextView(context);
        this.text.setText(text);
        this.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        this.text.setTextColor(0xFFFFFFFF);
        addView(this.text, params);

        // A new params object is needed because the previous one now belongs to the text view.
        // Each strip is an empty LinearLayout with a raw height of 1 pixel, not converted from dp.
        // The darker strip, with a top margin, comes before the lighter strip, with a bottom
        // margin.
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        params.topMargin = device.dpToPx(2);
        LinearLayout devider = new LinearLayout(context);
        devider.setBackgroundColor(0xFF686868);
        addView(devider, params);

        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        params.bottomMargin = device.dpToPx(2);
        devider = new LinearLayout(context);
        devider.setBackgroundColor(0xFF858585);
        addView(devider, params);
    }

    /**
     * Returns what the label currently shows, converted from CharSequence to String.
     */
    public String getText() {
        return text.getText().toString();
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
    }
}
