/*
 * Shows one event in a list. The constructor inflates c_selected_events_listitem, looks up its
 * child views and applies typefaces; setEvent then fills them from an Event. The description is
 * shared between two EllipsizingTextViews: content shows what fits, and the truncated remainder it
 * reports through its listener is written into content2. Click handlers for the map, calendar and
 * signup buttons come from outside through three setters. Visibility of the image, the present
 * label, the button container and the signup button depends on the event and on the showButtons
 * flag.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.models.Event;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.listeners.EventActionListener;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.RoboGuice;

public class SelectedEventsListItem extends RelativeLayout {
    /**
     * This formatter is static, so every instance shares it. SimpleDateFormat keeps mutable state,
     * so its calls must not run at the same time. The pattern produces a Dutch abbreviated
     * weekday, a period, the day number without padding, the full month name and a four-digit
     * year.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("E. d MMMM yyyy", new Locale("nl"));
    private static SimpleDateFormat monthDateFormat = new SimpleDateFormat("MMMM", new Locale("nl"));
    @Inject private Assets assets;
    private Event event;
    private EventActionListener listener;

    private TextView month, date, name, time, location, present, moreinfo;
    private EllipsizingTextView content;
    private View buttonContainer;
    private EllipsizingTextView content2;
    private ImageButton mapButton;
    private Button signupButton;
    private ImageButton calendarButton;
    private MediaItemView image;

    public SelectedEventsListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        RoboGuice.getInjector(context).injectMembers(this);

        LayoutInflater.from(context).inflate(R.layout.c_selected_events_listitem, this, true);

        date = (TextView) findViewById(R.id.c_eventlistitem_date);
        name = (TextView) findViewById(R.id.c_eventlistitem_name);
        time = (TextView) findViewById(R.id.c_eventlistitem_time);
        location = (TextView) findViewById(R.id.c_eventlistitem_location);
        content = (EllipsizingTextView) findViewById(R.id.c_eventlistitem_content);
        content.setEllipsize(null);
        // Text that does not fit in the first block continues in content2
        content.addEllipsizeListener(new EllipsizingTextView.EllipsizeListener() {
            @Override
            public void ellipsizeStateChanged(final boolean ellipsized) { }
            @Override
            public void ellipsizeTruncationChanged(final int truncationPosition, final String truncatedText) {
                // content2 is assigned further down, at the end of the lookups. This callback
                // reads the field when it fires, not when it is registered, so it depends on
                // truncation being reported only after the constructor has finished, such as after
                // setText in setEvent.
                content2.setText(truncatedText);
            }
        });
        present = (TextView) findViewById(R.id.c_eventlistitem_present);
        moreinfo = (TextView) findViewById(R.id.c_eventlistitem_moreinfo);
        buttonContainer = findViewById(R.id.c_eventlistitem_button_container);
        mapButton = (ImageButton) findViewById(R.id.c_eventlistitem_button_map);
        signupButton = (Button) findViewById(R.id.c_eventlistitem_button_signup);
        calendarButton = (ImageButton) findViewById(R.id.c_eventlistitem_button_calendar);
        image = (MediaItemView) findViewById(R.id.c_eventlistitem_image);
        content2 = (EllipsizingTextView) findViewById(R.id.c_eventlistitem_content2);

        date.setTypeface(assets.getStandardTypeface());
        name.setTypeface(assets.getStandardTypeface());
        time.setTypeface(assets.getStandardTypeface());
        location.setTypeface(assets.getStandardTypeface());
        content.setTypeface(assets.getStandardTypeface());
        present.setTypeface(assets.getStandardTypeface());
        moreinfo.setTypeface(assets.getStandardTypeface());
        signupButton.setTypeface(assets.getStandardBoldTypeface());
        content2.setTypeface(assets.getStandardTypeface());
    }

    public void setListener(EventActionListener listener) {
        this.listener = listener;
    }

    /**
     * Each of these setters passes the handler straight to its button and replaces any handler set
     * before.
     */
    public void setMapButtonOnClickListener(OnClickListener onClickListener) {
        this.mapButton.setOnClickListener(onClickListener);
    }

    public void setCalendarButtonOnClickListener(OnClickListener onClickListener) {
        this.calendarButton.setOnClickListener(onClickListener);
    }

    public void setSignupButtonOnClickListener(OnClickListener onClickListener) {
        this.signupButton.setOnClickListener(onClickListener);
    }

    /**
     * The event must not be null, and getMediaItems must return an array, possibly empty. The
     * event is stored in a field and then read to fill every view.
     */
    public void setEvent(Event event, boolean showButtons) {
        this.event = event;

        date.setText(dateFormat.format(event.getDate()));
        name.setText(event.getTitle());
        time.setText(event.getTime());
        location.setText(event.getLocationName());
        // unescapeHtml4 turns entities into characters, for example "&amp;" becomes "&". Any tags
        // in the content are left in place.
        content.setText(StringEscapeUtils.unescapeHtml4(event.getContent()));

        // Only the first media item is displayed. With an empty array the image is set to GONE, so
        // it takes up no space.
        if (event.getMediaItems().length > 0) {
            image.setMediaItem(event.getMediaItems()[0]);
            image.setVisibility(View.VISIBLE);
        }
        else
            image.setVisibility(View.GONE);

        // present follows showButtons alone. buttonContainer needs showButtons and also
        // coordinates: with showButtons true but no coordinates it is GONE. signupButton ignores
        // showButtons and appears only when the URL has a non-whitespace character, so null, ""
        // and "  " all hide it.
        present.setVisibility(showButtons ? View.VISIBLE : View.GONE);
        buttonContainer.setVisibility(showButtons && event.hasCoordinates() ? View.VISIBLE : View.GONE);
        signupButton.setVisibility(StringUtils.isNotBlank(event.getSignupUrl()) ? View.VISIBLE : View.GONE);
    }
}
