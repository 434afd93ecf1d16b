/*
 * A list row for one event: a bold title, optional time and location lines, and a bold date split
 * over two lines. The constructor injects assets, inflates the row layout into itself and sets the
 * typefaces. setEvent fills the views and can be called again on the same row, because it sets
 * each optional line's visibility in both directions.
 */
package nl.galreno.seksoa.ui.controls.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.models.Event;
import nl.galreno.seksoa.ui.Assets;

import org.apache.commons.lang3.StringUtils;

import roboguice.RoboGuice;

public class EventListItem extends LinearLayout
{
    /**
     * The newline puts the year on its own line under the day and the full Dutch month name.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM\nyyyy", new Locale("nl"));

    @Inject
    private Assets assets;

    private TextView title;
    private TextView time;
    private TextView location;
    private TextView date;

    public EventListItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Must come before the typeface calls, which read the injected assets.
        RoboGuice.getInjector(context).injectMembers(this);

        LayoutInflater.from(context).inflate(R.layout.c_event_listitem, this, true);

        title = (TextView) findViewById(R.id.c_event_listitem_title);
        time = (TextView) findViewById(R.id.c_event_listitem_time);
        location = (TextView) findViewById(R.id.c_event_listitem_location);
        date = (TextView) findViewById(R.id.c_event_listitem_date);

        title.setTypeface(assets.getStandardBoldTypeface());
        time.setTypeface(assets.getStandardTypeface());
        location.setTypeface(assets.getStandardTypeface());
        date.setTypeface(assets.getStandardBoldTypeface());
    }

    public void setEvent(Event event)
    {
        title.setText(event.getTitle());

        // isBlank treats null, empty and whitespace-only times alike and hides the line. VISIBLE
        // is set again here because a reused row may have hidden it for an earlier event.
        if (!StringUtils.isBlank(event.getTime()))
        {
            time.setText(event.getTime());
            time.setVisibility(VISIBLE);
        }
        else
        {
            time.setVisibility(GONE);
        }

        // Same rule as the time: a blank location name removes the line from the layout with GONE
        // instead of leaving an empty gap.
        if (!StringUtils.isBlank(event.getLocationName()))
        {
            location.setText(event.getLocationName());
            location.setVisibility(VISIBLE);
        }
        else
        {
            location.setVisibility(GONE);
        }

        date.setText(dateFormat.format(event.getDate()));
    }
}
