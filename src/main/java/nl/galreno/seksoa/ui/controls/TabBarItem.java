/*
 * One tab in the bar: an icon, a title and a badge taken from its XML children. The children are
 * looked up in onFinishInflate, so the setters work only after inflation. setSelected overrides
 * View.setSelected without calling super. It colors the title white or gray and passes the state
 * to the icon, leaving this layout's own selected flag unchanged.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.ui.Assets;

import roboguice.RoboGuice;

public class TabBarItem extends RelativeLayout {
    @Inject private Assets assets;
    private ImageView icon;
    private TextView title;
    private TextView badge;

    public TabBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        RoboGuice.getInjector(context).injectMembers(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        icon = (ImageView) findViewById(R.id.c_tabbar_item_icon);

        title = (TextView) findViewById(R.id.c_tabbar_item_title);
        title.setTypeface(assets.getStandardBoldTypeface());

        badge = (TextView) findViewById(R.id.c_tabbar_item_badge);
        badge.setTypeface(assets.getStandardBoldTypeface());
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setIcon(int iconResId) {
        this.icon.setImageResource(iconResId);
    }

    /**
     * Zero or a negative count hides the badge. Counts of 1000 or more are capped, so 1500 shows
     * as "999"; 42 shows as "42".
     */
    public void setBadgeCount(int count) {
        if (count <= 0) {
            badge.setVisibility(View.GONE);
            return;
        }

        if (count >=1000)
            count = 999;

        badge.setVisibility(View.VISIBLE);
        badge.setText(Integer.toString(count));
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            title.setTextColor(0xFFFFFFFF);
            icon.setSelected(true);
        } else {
            title.setTextColor(0xFF959595);
            icon.setSelected(false);
        }
    }
}
