/*
 * Drives the phone app through its article screens on the content service data, checking list
 * order, detail bodies, media, side blocks, bookmarks and the intents each button starts. The
 * helpers chain together: category opens a menu category and returns its list, a tapped row leads
 * to article, which returns the pager page on show, and media picks the visible media page inside
 * that. Each test starts its own Screen, and most save a PNG of the state they reach.
 */
package nl.galreno.seksoa.ui.phone;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;


import nl.galreno.seksoa.R;
import nl.galreno.seksoa.host.AppHost;
import nl.galreno.seksoa.host.Screen;
import nl.galreno.seksoa.ui.activities.phone.ArticlesActivity;
import nl.galreno.seksoa.ui.activities.phone.FavoritesActivity;
import nl.galreno.seksoa.ui.activities.phone.ImageZoomOverlayActivity;
import nl.galreno.seksoa.ui.activities.tablet.BrowserActivity;
import nl.galreno.seksoa.ui.activities.tablet.YouTubeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home, articles by category, article detail with its media, blocks, bookmark, reactions and links; favourites. */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class PhoneArticlesTest
{
	/** The article detail page shown. */
	private View article( Screen phone )
	{
		// Fails early if a tap landed in another tab, so later lookups by id never search the
		// wrong activity.
		assertEquals( ArticlesActivity.class, phone.tab().getClass() );
		return phone.page( (ViewPager) phone.view( R.id.activity_articles_viewpager ) );
	}

	/**
	 * Returns the HTML of the article body view, so the tests can run contains checks on the
	 * article text.
	 */
	private static String body( View page )
	{
		return Screen.html( page.findViewById( R.id.article_body ) );
	}

	/** The menu's category of that name, its articles listed. */
	private ListView category( Screen phone, String name )
	{
		// The articles menu item goes first so that the category container is there to tap. The
		// title bar must then carry the category name before the list is handed back.
		phone.menu( R.id.c_menu_item_articles );
		phone.tap( phone.host.findViewById( R.id.c_menu_categories_menu_container ), name );
		ListView list = phone.list();
		assertEquals( name, Screen.text( phone.view( R.id.titlebar ), name ).getText().toString() );
		return list;
	}

	/** The media page the pager shows. */
	private static ViewGroup media( View page )
	{
		// A ViewPager keeps neighbouring pages as children too. The one on show is the child whose
		// left edge equals the pager's scroll offset: after one swipe on a pager 480 pixels wide,
		// the scroll is 480 and the child laid out at left 480 matches.
		ViewPager pager = (ViewPager) page.findViewById( R.id.news_mediaitempager_pager );
		for( int i = 0; i < pager.getChildCount(); i++ )
		{
			if( pager.getChildAt( i ).getLeft() == pager.getScrollX() )
			{
				return (ViewGroup) pager.getChildAt( i );
			}
		}
		// Reached when no child lines up with the scroll, for example mid-scroll. The test then
		// fails instead of tapping a page that is not on show.
		throw new AssertionError( "no media page shown" );
	}

	@Test
	public void homeListsTheNewestArticlesAndOpensOne() throws Exception
	{
		Screen phone = Screen.start();
		ListView list = phone.list();
		// The six home rows in the order the data gives them; a change in the data or in the
		// sorting shows up here first.
		assertEquals( asList( "JALOEZIE IN EEN RELATIE", "VEILIG VRIJEN MET CONDOOMS", "VIDEO: ZO WERKT EEN HIV-TEST", "DE PIL VERGETEN, WAT NU?",
				"PRATEN OVER SEKS MET JE PARTNER", "WAT IS CHLAMYDIA?" ), phone.rows( list, R.id.c_article_listitem_title ) );
		phone.png( "home" );
		// A row reused for the article without media drops the image of the article it showed.
		assertTrue( phone.reuseDropsImage( list, 0, 1 ) );

		// Row 1 is the condoms article. Its body text and a visible back button show that the
		// detail has replaced the list.
		phone.tapRow( list, 1 );
		assertTrue( body( article( phone ) ).contains( "Het condoom is het enige voorbehoedmiddel" ) );
		assertTrue( phone.view( R.id.titlebar_button_back ).isShown() );
	}

	@Test
	public void categoryListsOnlyItsOwnArticlesAndBackLeavesTheDetailForTheList() throws Exception
	{
		Screen phone = Screen.start();
		// The category lists only its three articles, in the same relative order they have on the
		// home list.
		ListView list = category( phone, "SOA & HIV" );
		assertEquals( asList( "VEILIG VRIJEN MET CONDOOMS", "VIDEO: ZO WERKT EEN HIV-TEST", "WAT IS CHLAMYDIA?" ), phone.rows( list, R.id.c_article_listitem_title ) );
		phone.png( "category" );

		phone.tapRow( list, 2 );
		assertTrue( body( article( phone ) ).contains( "Chlamydia is de meest voorkomende soa" ) );
		// Back from the detail must return to this same list view, with the menu button shown in
		// place of the back button.
		phone.back();
		assertTrue( list.isShown() );
		assertTrue( phone.view( R.id.titlebar_button_menu ).isShown() );
	}

	@Test
	public void detailShowsItsSideBlocksAndRelatedArticlesOneOfWhichPlaysItsVideo() throws Exception
	{
		Screen phone = Screen.start();
		phone.tapRow( category( phone, "SOA & HIV" ), 2 );
		View page = article( phone );
		// The colour strip is read through a ColorDrawable cast, so a background of any other kind
		// fails with a ClassCastException before the colour is compared.
		assertEquals( 0xFFB62E0E, ( (ColorDrawable) page.findViewById( R.id.article_color ).getBackground() ).getColor() );
		// The side note is found through its title's parent, so the title and its content must
		// stay siblings in one container.
		assertTrue( Screen.html( ( (View) Screen.text( page, "Meer weten?" ).getParent() ).findViewById( R.id.c_article_sidenote_content ) ).contains( "Testen op soa" ) );
		assertTrue( Screen.text( page, "Meer 'Soa & hiv'" ).isShown() );
		// The related list under the category heading must include the condoms article by its
		// title text.
		phone.find( page, "Veilig vrijen met condooms" );
		phone.png( "article" );

		// A related article opens in the same articles pager, so article is read again for the new
		// page.
		phone.tap( page, "Video: zo werkt een hiv-test" );
		View video = article( phone );
		assertTrue( body( video ).contains( "In deze video laat een verpleegkundige" ) );
		// The play button sits in the visible media page. startNext gives the player activity up
		// to 5000 milliseconds to start.
		phone.tap( media( video ).findViewById( R.id.c_mediaitem_button_play ) );
		Activity player = AppHost.startNext( phone.host, 5000 );
		assertEquals( YouTubeActivity.class, player.getClass() );
		// The player's label carries the video id and a playing state, and is found from the
		// player's decor view.
		assertEquals( "Video: Zukmz21YF-g (playing)", Screen.text( player.getWindow().getDecorView(), "Video:" ).getText().toString() );
	}

	@Test
	public void imageExpandsOnATapAndZoomsOnTheNext() throws Exception
	{
		Screen phone = Screen.start();
		phone.tapRow( category( phone, "RELATIES" ), 1 );
		View page = article( phone );
		assertTrue( page.findViewById( R.id.article_pagingindicator ).isShown() );
		View pager = page.findViewById( R.id.article_pager );
		// The height is taken before any tap, so the expansion can be measured against it.
		int height = pager.getHeight();
		phone.swipe( (ViewPager) page.findViewById( R.id.news_mediaitempager_pager ) );
		// The first tap on the image only makes the pager taller; the second tap, below, starts
		// the zoom overlay.
		phone.tap( media( page ) );
		assertTrue( pager.getHeight() > height );
		phone.png( "article-expanded" );

		phone.tap( media( page ) );
		Activity zoom = AppHost.startNext( phone.host, 5000 );
		assertEquals( ImageZoomOverlayActivity.class, zoom.getClass() );
		assertEquals( "Een rustig moment", zoom.getIntent().getStringExtra( "title" ) );
		// The zoom gets its title and image URL as intent extras. Only the end of the URL is
		// checked, so the host and port of the service don't matter.
		assertTrue( zoom.getIntent().getStringExtra( "image_url" ).endsWith( "/thumbs/seksoa/0/0/5003.jpg" ) );
		// The overlay is the first child of the content frame, and its image view is its first
		// child in turn. The wait lets that image load before the PNG is taken.
		ViewGroup overlay = (ViewGroup) ( (ViewGroup) zoom.findViewById( android.R.id.content ) ).getChildAt( 0 );
		phone.until( () -> ( (ImageView) overlay.getChildAt( 0 ) ).getDrawable() != null );
		Screen.png( zoom, "zoom" );
		// The Terug button must finish the zoom activity.
		Screen.text( overlay, "Terug" ).performClick();
		assertTrue( zoom.isFinishing() );
	}

	@Test
	public void bookmarkedArticleIsAmongTheFavoritesUntilUnmarked() throws Exception
	{
		Screen phone = Screen.start();
		// Row 3 is the pill article, the one the favourites list shows afterwards.
		phone.tapRow( phone.list(), 3 );
		View bookmark = article( phone ).findViewById( R.id.article_button_bookmark );
		ListView articles = phone.view( android.R.id.list );
		// The current cursor is kept so the wait below can tell when the list has been requeried
		// after the bookmark change.
		Object listed = ( (CursorAdapter) articles.getAdapter() ).getCursor();
		phone.tap( bookmark );
		assertTrue( bookmark.isSelected() );
		// Waiting for a new cursor makes sure the bookmark is stored before going back and before
		// the favourites tab reads it.
		phone.until( () -> ( (CursorAdapter) articles.getAdapter() ).getCursor() != listed );
		phone.back();
		phone.menu( R.id.c_menu_item_favorites );
		assertEquals( FavoritesActivity.class, phone.tab().getClass() );
		ListView list = phone.list();
		assertEquals( asList( "DE PIL VERGETEN, WAT NU?" ), phone.rows( list, R.id.c_article_listitem_title ) );
		phone.png( "favorites" );

		phone.tapRow( list, 0 );
		// Favourites open their own pager, so the page is read from the favourites viewpager. Its
		// bookmark starts selected.
		View page = phone.page( (ViewPager) phone.view( R.id.activity_favorites_viewpager ) );
		assertTrue( page.findViewById( R.id.article_button_bookmark ).isSelected() );
		phone.tap( page.findViewById( R.id.article_button_bookmark ) );
		// Unmarking from the favourites detail must empty the list, and back must then show that
		// empty list.
		phone.until( () -> list.getCount() == 0 );
		phone.back();
		assertTrue( list.isShown() );
	}

	@Test
	public void reactMailsTheEditorsShareOpensTheArticleOrSaysSoonAndBodyLinksOpenInTheBrowser() throws Exception
	{
		Screen phone = Screen.start();
		phone.tapRow( category( phone, "ANTICONCEPTIE" ), 0 );
		View page = article( phone );
		phone.tap( page.findViewById( R.id.article_button_react ) );
		// The react button must have started a mail intent, and its subject quotes the article
		// title.
		Intent mail = phone.mail();
		assertEquals( "Reactie op \"De pil vergeten, wat nu?\"", mail.getStringExtra( Intent.EXTRA_SUBJECT ) );
		phone.tap( page.findViewById( R.id.article_button_share ) );
		// For this article, share shows a dialog instead of starting anything. Its positive button
		// closes the dialog before the swipe.
		assertEquals( "Binnenkort kunt u via deze knop het artikel delen.", shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getMessage() );
		phone.tap( ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_POSITIVE ) );

		// The next article in the pager does start the browser on its own article URL when share
		// is tapped.
		phone.swipe( (ViewPager) phone.view( R.id.activity_articles_viewpager ) );
		page = article( phone );
		phone.tap( page.findViewById( R.id.article_button_share ) );
		Activity browser = AppHost.startNext( phone.host, 5000 );
		assertEquals( BrowserActivity.class, browser.getClass() );
		assertEquals( "http://content-service.example/artikelen/102/", shadowOf( (WebView) browser.findViewById( R.id.activity_browser_webview ) ).getLastLoadedUrl() );

		WebView body = (WebView) page.findViewById( R.id.article_body );
		// Body links go through the WebViewClient, which must claim them by returning true and
		// start an activity with the link as its url extra.
		assertTrue( shadowOf( body ).getWebViewClient().shouldOverrideUrlLoading( body, "http://www.example.org/soa/" ) );
		assertEquals( "http://www.example.org/soa/", phone.started().getStringExtra( "url" ) );
	}
}
