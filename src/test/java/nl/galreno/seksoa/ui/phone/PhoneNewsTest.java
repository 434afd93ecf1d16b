/*
 * Drives the phone news tab: the item list, its swipeable detail pager, the short and full text, a
 * link into an article, and the react, share and refresh buttons. news switches a started Screen
 * to the news tab and checks it got there. The refresh test runs its own ContentService on a copy
 * of the data, so it can change an item and stop the service in a finally block.
 */
package nl.galreno.seksoa.ui.phone;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import contentservice.ContentService;
import nl.galreno.seksoa.R;
import nl.galreno.seksoa.host.AppHost;
import nl.galreno.seksoa.host.Screen;
import nl.galreno.seksoa.ui.activities.phone.ArticlesActivity;
import nl.galreno.seksoa.ui.activities.phone.NewsActivity;
import nl.galreno.seksoa.ui.activities.tablet.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** News: list, swipeable detail, full text, linked article, react, share, refresh. */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class PhoneNewsTest
{
	/**
	 * Returns the same Screen so a call can wrap Screen.start directly.
	 */
	private Screen news( Screen phone )
	{
		phone.menu( R.id.c_menu_item_news );
		assertEquals( NewsActivity.class, phone.tab().getClass() );
		return phone;
	}

	@Test
	public void listOpensTheDetailWhichSwipesToTheNextItemAndGoesBackToTheList() throws Exception
	{
		Screen phone = news( Screen.start() );
		ListView list = phone.list();
		// Four news items in list order. Row 2 is the item without media, used by the reuse check
		// below.
		assertEquals( asList( "Wereld Aids Dag: aandacht voor hiv-preventie", "Condooms gratis bij festivals",
				"Nieuwe campagne over wederzijdse toestemming", "Meer jongeren laten zich testen op soa" ), phone.rows( list, R.id.c_news_listitem_title ) );
		phone.png( "news" );
		// A row reused for the item without media drops the image of the item it showed.
		assertTrue( phone.reuseDropsImage( list, 0, 2 ) );

		// Row 1 opens the detail pager on item 1. A swipe then moves to item 2, whose body must be
		// shown.
		phone.tapRow( list, 1 );
		ViewPager pager = phone.view( R.id.activity_news_viewpager );
		assertTrue( Screen.html( phone.page( pager ).findViewById( R.id.news_article_body ) ).contains( "Op festivals deze zomer" ) );
		phone.swipe( pager );
		assertEquals( 2, pager.getCurrentItem() );
		assertTrue( Screen.html( phone.page( pager ).findViewById( R.id.news_article_body ) ).contains( "Een nieuwe landelijke campagne" ) );
		phone.png( "news-detail" );

		// The back button in the title bar returns to the list and brings back the menu button.
		phone.tap( R.id.titlebar_button_back );
		assertTrue( list.isShown() );
		assertTrue( phone.view( R.id.titlebar_button_menu ).isShown() );
	}

	@Test
	public void detailShowsTheShortCopyThenTheFullTextAndReadsAlsoItsArticleAndBack() throws Exception
	{
		Screen phone = news( Screen.start() );
		phone.tapRow( phone.list(), 3 );
		ViewPager pager = phone.view( R.id.activity_news_viewpager );
		View page = phone.page( pager );
		View body = page.findViewById( R.id.news_article_body );
		// At first the detail shows only the short copy, so the full-text sentence is absent.
		assertFalse( Screen.html( body ).contains( "Experts" ) );

		phone.tap( page, "Lees het volledige nieuwsartikel" );
		assertTrue( Screen.html( body ).contains( "Experts noemen dit een goede ontwikkeling." ) );
		// After the full text is shown, its link must be gone.
		assertNull( Screen.text( page, "Lees het volledige" ) );

		// The "Lees ook" link crosses to the articles tab. Back must then return to the news tab
		// with the pager still on item 3.
		phone.tap( page, "Lees ook: Wat is chlamydia?" );
		assertEquals( ArticlesActivity.class, phone.tab().getClass() );
		View article = phone.page( phone.view( R.id.activity_articles_viewpager ) );
		assertTrue( Screen.html( article.findViewById( R.id.article_body ) ).contains( "Chlamydia is de meest voorkomende soa" ) );
		phone.png( "news-linked-article" );

		phone.back();
		assertEquals( NewsActivity.class, phone.tab().getClass() );
		assertEquals( 3, pager.getCurrentItem() );
		assertTrue( pager.isShown() );
	}

	@Test
	public void reactMailsTheEditorsAndShareOpensTheItemOrSaysSharingComesSoon() throws Exception
	{
		Screen phone = news( Screen.start() );
		ListView list = phone.list();
		phone.tapRow( list, 1 );
		// React on item 1 starts a mail intent whose subject quotes the title and whose text holds
		// the item's URL.
		phone.tap( phone.page( (ViewPager) phone.view( R.id.activity_news_viewpager ) ).findViewById( R.id.news_article_button_react ) );
		Intent mail = phone.mail();
		assertEquals( "Reactie op \"Condooms gratis bij festivals\"", mail.getStringExtra( Intent.EXTRA_SUBJECT ) );
		assertTrue( mail.getStringExtra( Intent.EXTRA_TEXT ).contains( "http://content-service.example/nieuws/203/" ) );

		// Share on item 1 opens that URL in the app's own browser activity.
		phone.tap( phone.page( (ViewPager) phone.view( R.id.activity_news_viewpager ) ).findViewById( R.id.news_article_button_share ) );
		Intent browser = phone.started();
		assertEquals( BrowserActivity.class.getName(), browser.getComponent().getClassName() );
		assertEquals( "http://content-service.example/nieuws/203/", browser.getStringExtra( "url" ) );

		// On the next item, share shows the "soon" dialog instead, and no activity is queued to
		// start.
		phone.swipe( (ViewPager) phone.view( R.id.activity_news_viewpager ) );
		phone.tap( phone.page( (ViewPager) phone.view( R.id.activity_news_viewpager ) ).findViewById( R.id.news_article_button_share ) );
		assertEquals( "Binnenkort kunt u via deze knop het artikel delen.", shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getMessage() );
		assertNull( shadowOf( (Activity) phone.host ).peekNextStartedActivity() );
	}

	@Test
	public void refreshAfterTheSiteChangedShowsTheNewItems() throws Exception
	{
		// The service runs on a copy of the data so the edit below touches only this test's copy.
		File data = AppHost.copyOfData();
		ContentService site = ContentService.start( 0, data );
		try
		{
			Screen phone = news( Screen.start( site ) );
			ListView list = phone.list();
			// Gives item 204 a larger changed value and a new title, so the refresh finds a
			// change.
			AppHost.edit( data, "\"id\": 204, \"changed\": 1797411600", "\"id\": 204, \"changed\": 4102444800",
					"Wereld Aids Dag: aandacht", "Wereld Aids Dag 2026: aandacht" );

			// The refresh shows its progress view, then the button again. The wait ends once the
			// renamed item is the first row.
			phone.view( R.id.titlebar_refresh_button ).performClick();
			assertTrue( phone.view( R.id.titlebar_refresh_progress ).isShown() );
			phone.until( () -> phone.view( R.id.titlebar_refresh_button ).isShown() );
			phone.until( () -> phone.rows( list, R.id.c_news_listitem_title ).get( 0 ).equals( "Wereld Aids Dag 2026: aandacht voor hiv-preventie" ) );
			assertTrue( list.isShown() );
		}
		finally
		{
			site.stop();
		}
	}
}
