/*
 * A menu row with an icon, a title and a numeric badge, drawn with a two-tone separator along its
 * bottom edge. The style chosen at construction sets the title typeface and the unselected
 * background and text colours. setSelected switches between that look and one selected look that
 * every style shares. In the layout editor only the layout is inflated: injection, paints and view
 * lookups are skipped, and dispatchDraw draws no separator.
 */
package nl.galreno.seksoa.ui.controls.phone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import roboguice.RoboGuice;

public class MenuItem extends LinearLayout
{
    public static enum MenuItemStyle
    {
        MainMenu,
        SubMenu
    }

    @Inject
    private LayoutUtil layoutUtil;

    @Inject
    private Assets assets;

    private MenuItemStyle style;

    private Paint darkSeparatorPaint;
    private Paint lightSeparatorPaint;
    private int separatorHeight;

    private ImageView iconView;
    private TextView titleView;
    private TextView badge;

    public MenuItem(Context context, AttributeSet attrs)
    {
        // This is the constructor used when the row is inflated from XML, and it always picks the
        // MainMenu style.
        this(context, attrs, MenuItemStyle.MainMenu);
    }

    public MenuItem(Context context, AttributeSet attrs, MenuItemStyle style)
    {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.c_menuitem, this, true);

        // Injection and view setup are skipped in the editor preview, so these fields stay null
        // there.
        if (!isInEditMode())
        {
            RoboGuice.getInjector(context).injectMembers(this);

            this.style = style;

            darkSeparatorPaint = new Paint();
            darkSeparatorPaint.setColor(0xFF686868);

            lightSeparatorPaint = new Paint();
            lightSeparatorPaint.setColor(0xFF858585);

            // One separator band is 1.5 dp converted to pixels. The two bands together take up 3
            // dp at the bottom.
            separatorHeight = layoutUtil.dpToPx(1.5f);

            iconView = (ImageView) findViewById(R.id.c_menuitem_icon);
            titleView = (TextView) findViewById(R.id.c_menuitem_title);
            badge = (TextView) findViewById(R.id.c_menuitem_badge);

            titleView.setTypeface(style == MenuItemStyle.MainMenu ? assets.getStandardBoldTypeface() : assets.getStandardTypeface());
            badge.setTypeface(assets.getStandardBoldTypeface());

            // Applies the unselected colours for the chosen style straight away, so style and the
            // views must already be set.
            setSelected(false);
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    public void setTitle(String title)
    {
        titleView.setText(title);
    }

    public void setIcon(int iconResId)
    {
        iconView.setImageResource(iconResId);
    }

    public void setIconDrawable(Drawable drawable)
    {
        iconView.setImageDrawable(drawable);
    }

    @Override
    public void setSelected(boolean selected)
    {
        if (selected)
        {
            setBackgroundColor(0xFFA8A8A8);
            titleView.setTextColor(0xFFFFFFFF);
            iconView.setSelected(true);
        }
        else
        {
            // Unselected MainMenu rows are darker with grey text, while SubMenu rows are lighter
            // with white text.
            setBackgroundColor(style == MenuItemStyle.MainMenu ? 0xFF777777 : 0xFF929292);
            titleView.setTextColor(style == MenuItemStyle.MainMenu ? 0xFFBBBBBB : 0xFFFFFFFF);
            iconView.setSelected(false);
        }
    }

    public void setBadgeCount(int count)
    {
        if (count > 0)
        {
            badge.setVisibility(VISIBLE);
            // Counts of 1000 and above show as 999. Zero or a negative count takes the else branch
            // and hides the badge.
            badge.setText(Integer.toString(count >= 1000 ? 999 : count));
        }
        else
        {
            badge.setVisibility(GONE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // The separator is drawn after the children, so it lies over any child that reaches the
        // bottom edge.
        super.dispatchDraw(canvas);

        // The layout editor preview has no paints.
        if (isInEditMode())
        {
            return;
        }

        // Two stacked bands: the dark one sits from two bands above the bottom to one band above
        // it, and the light one fills the last band. For example, with a height of 100 px and 3 px
        // bands, dark covers 94–97 and light covers 97–100.
        canvas.drawRect(0, getHeight() - separatorHeight * 2, getRight(), getHeight() - separatorHeight, darkSeparatorPaint);
        canvas.drawRect(0, getHeight() - separatorHeight, getRight(), getHeight(), lightSeparatorPaint);
    }
}
