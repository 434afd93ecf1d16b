/*
 * Turns user actions into Android intents for one context. Links open in the in-app browser
 * activity, media opens player and lightbox activities, events go to a calendar app, and reactions
 * go out as email through a chooser. Article navigation is not done here: it is forwarded to a
 * NavigationContext found from the context. ContextSingleton gives one instance per context.
 */
package nl.galreno.seksoa.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.MailTo;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import com.google.inject.Inject;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.GregorianCalendar;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.businesslogic.models.Event;
import nl.galreno.seksoa.businesslogic.models.MediaItem;
import nl.galreno.seksoa.businesslogic.models.NewsArticle;
import nl.galreno.seksoa.ui.activities.tablet.BrowserActivity;
import nl.galreno.seksoa.ui.activities.tablet.LightBoxActivity;
import nl.galreno.seksoa.ui.activities.tablet.YouTubeActivity;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class NavigationController {

	/**
	 * Every intent is started from this context, and the NavigationContext lookup starts from it.
	 */
	private Context context;
	
	@Inject
	public NavigationController(Context context) {
		this.context = context;
	}
	
	/**
	 * Only http and https, compared case-insensitively, count as links; "HTTPS" passes and
	 * "mailto" does not.
	 */
	public boolean canHandleLink(URI url) {
		return url.getScheme().equalsIgnoreCase("http") || url.getScheme().equalsIgnoreCase("https");
	}
	
	public boolean loadUrl(URL url) {
		return loadUrl(url.toExternalForm());
	}
	
	public boolean loadUrl(URI url) {
		return loadUrl(url.toString());
	}
	
	/**
	 * The other two overloads funnel into this one. It passes the URL as the "url" extra and
	 * always returns true once the browser activity is started.
	 */
	public boolean loadUrl(String url) {
		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra("url", url);
		
		context.startActivity(intent);
		
		return true;
	}
	
	public void loadYouTubePlayer(MediaItem mediaItem) {
		Intent intent = new Intent(context, YouTubeActivity.class);
		// Only the media item's id reaches the player, under the "videoId" extra.
		intent.putExtra("videoId", mediaItem.getYouTubeId());
		
		context.startActivity(intent);
	}
	
	public void insertCalendarEvent(Event event) {
		Intent calIntent = new Intent(Intent.ACTION_INSERT);
		calIntent.setType("vnd.android.cursor.item/event");
		
		calIntent.putExtra(Events.TITLE, event.getTitle());
		calIntent.putExtra(Events.EVENT_LOCATION, event.getLocationName());
		calIntent.putExtra(Events.DESCRIPTION, event.getContent());
		
		// Begin and end both take the event date's millisecond value, and ALL_DAY marks a
		// whole-day entry, so one day is inserted.
		GregorianCalendar calDate = new GregorianCalendar();
		calDate.setTime(event.getDate());
		calIntent.putExtra(Events.ALL_DAY, true);
		calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calDate.getTimeInMillis());
		calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calDate.getTimeInMillis());
		
		PackageManager packageManager = context.getPackageManager();
		// Starting an intent that no app can handle throws, so the chooser opens only when some
		// activity resolves it; otherwise a dialog says no calendar app was found.
		boolean isIntentSafe = packageManager.resolveActivity(calIntent, 0) != null;
		
		if(isIntentSafe) {
			context.startActivity(Intent.createChooser(calIntent, event.getTitle()));
		} else {
			new AlertDialog.Builder(context)
				.setTitle("Geen geschikte kalenderapplicatie gevonden.")
				.setMessage("Er is geen geschikte applicatie op uw toestel beschikbaar waarmee deze gebeurtenis toegevoegd kan worden.")
			    .setNeutralButton("OK", null)
			    .show();
		}
	}
	
	public void reactToArticle(Article article) {
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The recipient comes from a string resource; the subject and the body both quote the
		// article title, and the body adds the article URL.
		String toAddress = context.getResources().getString(R.string.reaction_email_to_address);
		
		sendIntent.setType("plain/text");
		sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { toAddress });
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Reactie op \"" + article.getTitle() + "\"");
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Beste redactie,\nIk wil graag reageren op \"" + article.getTitle() + "\"\n" + article.getUrl() + "\n");
		
		// The chooser title reuses the subject just stored, read back from the intent.
		this.context.startActivity(Intent.createChooser(sendIntent, sendIntent.getStringExtra(android.content.Intent.EXTRA_SUBJECT)));
	}
	
	public void shareArticle(Article article) {
		// Three outcomes: a URL equal to "na" shows a placeholder dialog, a mailto URL is parsed
		// into an intent and started, and any other URL opens in the browser activity.
		if (article.getUrl().equals("na")) {
			showTemporaryShareDialog();
		} else if (MailTo.isMailTo(article.getUrl())) {
			try {
				// A parse failure is only logged, and nothing opens.
				Intent intent = Intent.parseUri(article.getUrl(), Intent.URI_INTENT_SCHEME);
				context.startActivity(intent);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		} else {
			loadUrl(article.getUrl());
		}
	}
	
	/**
	 * Sends the same email as reactToArticle, built from a NewsArticle's title and URL.
	 */
	public void reactToNewsArticle(NewsArticle article) {
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		String toAddress = this.context.getResources().getString(R.string.reaction_email_to_address); 
		
		sendIntent.setType("plain/text");
		sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { toAddress });
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Reactie op \"" + article.getTitle() + "\"");
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Beste redactie,\nIk wil graag reageren op \"" + article.getTitle() + "\"\n" + article.getUrl() + "\n");
		
		this.context.startActivity(Intent.createChooser(sendIntent, sendIntent.getStringExtra(android.content.Intent.EXTRA_SUBJECT)));
	}
	
	public void shareNewsArticle(NewsArticle article) {
		// Unlike shareArticle there is no mailto branch, so a mailto URL goes to the browser
		// activity.
		if (article.getUrl().equals("na")) {
			showTemporaryShareDialog();
		} else {
			loadUrl(article.getUrl());
		}
	}
	
	public void showLightBox(MediaItem[] mediaItems, MediaItem selectedMediaItem) {
		Intent intent = new Intent(context, LightBoxActivity.class);
		intent.putExtra("mediaItems", mediaItems);
		// The whole array travels as an extra, and the selection is sent as its id rather than its
		// position.
		intent.putExtra("selectedMediaItemId", selectedMediaItem.getId());
		
		this.context.startActivity(intent);
	}
	
	public void navigateToArticle(Article article) {
		navigateToArticle(article, null);
	}
	
	/**
	 * Does nothing when no NavigationContext is found; backArticle may be null, as the
	 * one-argument overload passes.
	 */
	public void navigateToArticle(Article article, NewsArticle backArticle) {
		NavigationContext navigationContext = getNavigationContext();
		
		if(navigationContext != null) {
			navigationContext.navigateToArticle(article, backArticle);
		}
	}
	
	public void navigateToArticleSearch(String query) {
		NavigationContext navigationContext = getNavigationContext();
		
		if(navigationContext != null) {
			navigationContext.navigateToArticleSearch(query);
		}
	}
	
	public void navigateToNewsArticle(NewsArticle newsArticle) {
		NavigationContext navigationContext = getNavigationContext();
		
		if(navigationContext != null) {
			navigationContext.navigateToNewsArticle(newsArticle);
		}
	}
	
	/**
	 * Returns the context itself if it implements NavigationContext, or else the parent of that
	 * activity; any other case gives null, which makes the navigate methods do nothing.
	 */
	private NavigationContext getNavigationContext() {
		NavigationContext navigationContext = null;
		
		if(this.context instanceof NavigationContext) {
			navigationContext = (NavigationContext)this.context;
		} else if(this.context instanceof Activity) {
			Activity parent = ((Activity)this.context).getParent();
			
			if(parent instanceof NavigationContext) {
				navigationContext = (NavigationContext)parent;
			}
		}
		
		return navigationContext;
	}
	
	private void showTemporaryShareDialog() {
		new AlertDialog.Builder(context)
		.setMessage("Binnenkort kunt u via deze knop het artikel delen.")
	    .setPositiveButton("OK", null)
	    .show();
	}
	
}
