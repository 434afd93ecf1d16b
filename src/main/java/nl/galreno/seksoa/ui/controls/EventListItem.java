/*
 * Renders one event as a list row with a month heading, a Dutch-formatted date, title, time,
 * location, HTML-unescaped content, and optional map and signup buttons. The constructor injects
 * assets, inflates the row layout, finds the child views and applies the standard fonts. setEvent
 * stores the event and display flags and binds the views only when the event changes; bindEvent
 * itself writes every field unconditionally. Tapping the row gives it a fixed width and hands it
 * to the owning fragment as the selected item.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.models.Event;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.fragments.EventsListFragment;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.RoboGuice;

public class EventListItem extends LinearLayout {
    @Inject
    private Assets assets;

    private Event event;

    private TextView month, date, name, time, location, content, present, moreinfo;
    private View buttonContainer;
    private ImageButton mapButton;
    private Button signupButton;

    private View contentContainer;
    private View overlay;
    private View contentOverlay;
    /**
     * Both formatters are static and shared by every row, and they use Dutch day and month names;
     * for a March event the heading becomes MAART after uppercasing, and the date text starts with
     * the abbreviated weekday followed by a dot.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("E. d MMMM yyyy", new Locale("nl"));
    private static SimpleDateFormat monthDateFormat = new SimpleDateFormat("MMMM", new Locale("nl"));

    private boolean showButtons;
    private boolean showMonth;
    private EventsListFragment eventsListFragment;

    public EventListItem(EventsListFragment eventsListFragment, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.eventsListFragment = eventsListFragment;

        // Must run before the font setup below, because assets is null until members are injected.
        RoboGuice.getInjector(context).injectMembers(this);

        LayoutInflater.from(context).inflate(R.layout.c_events_listitem, this, true);



        contentContainer = findViewById(R.id.c_eventlistitem_content_container);
        month = (TextView) findViewById(R.id.c_eventlistitem_month);
        date = (TextView) findViewById(R.id.c_eventlistitem_date);
        name = (TextView) findViewById(R.id.c_eventlistitem_name);
        time = (TextView) findViewById(R.id.c_eventlistitem_time);
        location = (TextView) findViewById(R.id.c_eventlistitem_location);
        content = (TextView) findViewById(R.id.c_eventlistitem_content);
        present = (TextView) findViewById(R.id.c_eventlistitem_present);
        moreinfo = (TextView) findViewById(R.id.c_eventlistitem_moreinfo);
        buttonContainer = findViewById(R.id.c_eventlistitem_button_container);
        mapButton = (ImageButton) findViewById(R.id.c_eventlistitem_button_map);
        signupButton = (Button) findViewById(R.id.c_eventlistitem_button_signup);

        month.setTypeface(assets.getStandardTypeface());
        date.setTypeface(assets.getStandardTypeface());
        name.setTypeface(assets.getStandardTypeface());
        time.setTypeface(assets.getStandardTypeface());
        location.setTypeface(assets.getStandardTypeface());
        content.setTypeface(assets.getStandardTypeface());
        present.setTypeface(assets.getStandardTypeface());
        moreinfo.setTypeface(assets.getStandardTypeface());
        signupButton.setTypeface(assets.getStandardBoldTypeface());

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onClickHandler();
            }
        });

        // This is a one-shot layout listener: on the first global layout it logs the content
        // height and then unregisters itself, so it never fires again for this row.
        ViewTreeObserver vto = content.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.e("", "onGlobalLayout: " + EventListItem.this.content.getHeight());
                EventListItem.this.content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public void setMapButtonOnClickListener(View.OnClickListener onClickListener) {
        mapButton.setOnClickListener(onClickListener);
    }

    public void setSignupButtonOnClickListener(View.OnClickListener onClickListener) {
        signupButton.setOnClickListener(onClickListener);
    }

    public void setEvent(Event event, boolean showMonth, boolean showButtons) {
        // The first call always binds, because no event is stored yet. Later calls with an event
        // of the same id skip everything, so new showMonth or showButtons flags passed with an
        // unchanged event are not applied.
        if (this.event == null || event.getId() != this.event.getId()) {
            this.event = event;
            this.showButtons = showButtons;
            this.showMonth = showMonth;
            bindEvent(event, showMonth, showButtons);
        }
    }

    /**
     * When run, rebinds the views from the stored event and flags rather than from fresh
     * arguments.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            bindEvent(event, showMonth, showButtons);
        }
    };

    public void bindEvent(Event event, boolean showMonth, boolean showButtons) {
        month.setText(monthDateFormat.format(event.getDate()).toUpperCase());
        // INVISIBLE rather than GONE keeps the month's space, so rows line up whether or not they
        // start a new month.
        month.setVisibility(showMonth ? View.VISIBLE : View.INVISIBLE);
        date.setText(dateFormat.format(event.getDate()));
        name.setText(event.getTitle());
        time.setText(event.getTime());
        location.setText(event.getLocationName());
        content.setText(StringEscapeUtils.unescapeHtml4(event.getContent()));
        present.setVisibility(showButtons ? View.VISIBLE : View.GONE);
        // The container needs both showButtons and coordinates. The signup button inside it also
        // needs a non-empty signup URL and stays hidden for a null or empty one.
        buttonContainer.setVisibility(showButtons && event.hasCoordinates() ? View.VISIBLE : View.GONE);
        signupButton.setVisibility(StringUtils.isNotEmpty(event.getSignupUrl()) ? View.VISIBLE : View.GONE);
    }

    public Event getEvent() {
        return event;
    }

    public boolean getShowButtons() {
        return showButtons;
    }

    private void onClickHandler() {
        // Sets a fixed width of 600 pixels, keeps the current height and zeroes the margins;
        // getLayoutParams is dereferenced here, so the row must already have layout params.
        LayoutParams layoutParams = new LayoutParams(600, getLayoutParams().height);
        layoutParams.setMargins(0, 0, 0, 0);
        setLayoutParams(layoutParams);
        this.requestLayout();
        // The fragment is notified after the new size has been requested, with this row as the
        // selection.
        eventsListFragment.setSelectedEventListItem(this);

    }
}
