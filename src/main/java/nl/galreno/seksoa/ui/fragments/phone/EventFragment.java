/*
 * Shows one event as a media pager, a web-view body headed by its date and time, and signup, map
 * and calendar buttons that appear only for events not yet past. An event given to newInstance is
 * kept until onViewCreated applies it through setEvent, while a later setEvent call updates views
 * that already exist. The click handlers read the event field when tapped, so they always act on
 * the event most recently set. Map taps go to an optional listener, and signup and calendar taps
 * go to the navigation controller.
 */
package nl.galreno.seksoa.ui.fragments.phone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.managers.EventManager;
import nl.galreno.seksoa.businesslogic.models.Event;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.NavigationController;
import nl.galreno.seksoa.ui.controls.PagingIndicator;
import nl.galreno.seksoa.ui.controls.phone.ExtendedMediaItemPager;
import nl.galreno.seksoa.ui.html.CustomWebView;
import nl.galreno.seksoa.ui.html.sanitizers.ArticleHtmlSanitizer;
import nl.galreno.seksoa.ui.listeners.EventActionListener;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import org.apache.commons.lang3.StringUtils;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class EventFragment extends RoboFragment {

	@InjectView(R.id.event_body)                private CustomWebView body;
	@InjectView(R.id.event_pager)               private ExtendedMediaItemPager mediaItemPager;
	@InjectView(R.id.event_pagingindicator)     private PagingIndicator pagingIndicitor;
	@InjectView(R.id.event_button_container)    private ViewGroup buttonContainer;
	@InjectView(R.id.event_button_signup)       private Button signupButton;
	@InjectView(R.id.event_button_map)          private ImageButton mapButton;
	@InjectView(R.id.event_button_calendar)     private ImageButton calendarButton;
 
	@Inject private Assets assets;
	@Inject private LayoutUtil layoutUtil;
	@Inject private NavigationController controller;
	@Inject private EventManager eventManager;

	/**
	 * Shared by all instances, with a Dutch locale, so the abbreviated weekday and month name in
	 * the body header come out in Dutch.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("E. d MMMM yyyy", new Locale("nl"));

	private Event event;
	private EventActionListener listener;

	/**
	 * Only stores the event, since no views exist yet; onViewCreated applies it once injection has
	 * filled the view fields.
	 */
	public static EventFragment newInstance (Event event) {
		EventFragment fragment = new EventFragment();
		fragment.event = event;
		return fragment;
	}

	public void setListener (EventActionListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_event, null, false);
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The 450 dp height is converted to pixels for this screen's density before the pager gets
		// it.
		mediaItemPager.getMediaItemPager().setExpandedHeight(layoutUtil.dpToPx(450f));

		mediaItemPager.setShowCount(false);
		mediaItemPager.setPagingIndicator(pagingIndicitor);
		pagingIndicitor.setRadius(layoutUtil.dpToPx(5f));

		// A fragment made without an event leaves its views unfilled until setEvent is called.
		if (event != null) {
			setEvent(event);
		}

		signupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				// Reached only while the button is visible, which setEvent allows only for a
				// non-blank signup URL.
				controller.loadUrl(event.getSignupUrl());
			}
		});

		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				// Without a listener the tap does nothing.
				if (listener != null) {
					listener.onEventShowMap(event);
				}
			}
		});

		calendarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				controller.insertCalendarEvent(event);
			}
		});
	}

	/**
	 * Needs the injected views, so it must not run before onViewCreated. An event dated strictly
	 * before eventManager's today hides the whole button container; otherwise each button's
	 * visibility is set on its own.
	 */
	public void setEvent (Event event) {
		this.event = event;

		boolean past = event.getDate().before(eventManager.getToday());

		if (!past) {
			buttonContainer.setVisibility(View.VISIBLE);
			signupButton.setVisibility(StringUtils.isNotBlank(event.getSignupUrl()) ? View.VISIBLE : View.GONE);
			mapButton.setVisibility(eventManager.canShowInMap(event) ? View.VISIBLE : View.GONE);
			calendarButton.setVisibility(View.VISIBLE);
		} else {
			buttonContainer.setVisibility(View.GONE);
		}

		// The indicator shows only for two or more media items; with one or none it is hidden.
		pagingIndicitor.setVisibility(event.getMediaItems().length > 1 ? View.VISIBLE : View.GONE);

		mediaItemPager.setData(event.getTitle(), event.getLocationName(), event.getMediaItems());

		//format body
		String content = dateFormat.format(event.getDate()) + (StringUtils.isNotBlank(event.getTime()) ? " - " +event.getTime() : "") + "<br/><br/>"
				+   event.getContent()
						.replaceAll("\r\n", "<br/>")
						.replaceAll("\n", "<br/>")
						.replaceAll("\r", "<br/>");

		// The content's line breaks become <br/>. CRLF is replaced before lone LF and CR, so it
		// yields one break, not two. The header ends in two breaks of its own.
		body.setHtml(content, new ArticleHtmlSanitizer(assets, 0xffb62e0e, 0xffb62e0e, null));
	}

	/**
	 * Resets only the media pager; the body and buttons keep their content.
	 */
	public void reset () {
		mediaItemPager.reset();
	}
}
