/*
 * Drives the tablet host from its start screen and checks tab switching with update badges, the
 * featured-article carousel and news strip on Home, and the colophon panel. shown picks, within a
 * carousel, the item whose given part is visible and whose on-screen rect is widest. The part id
 * lets a test choose text tiles or image banners. Tests tap an item, wait for the resulting tab
 * and compare the opened page's title with the one read from the tapped item.
 */
package nl.galreno.seksoa.ui.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.extendedlistview.ExtendedListView;
import nl.galreno.seksoa.host.Screen;
import nl.galreno.seksoa.ui.activities.tablet.ArticlesActivity;
import nl.galreno.seksoa.ui.activities.tablet.BrowserActivity;
import nl.galreno.seksoa.ui.activities.tablet.EventsActivity;
import nl.galreno.seksoa.ui.activities.tablet.FavoritesActivity;
import nl.galreno.seksoa.ui.activities.tablet.HomeActivity;
import nl.galreno.seksoa.ui.activities.tablet.NewsActivity;
import nl.galreno.seksoa.ui.controls.Colophon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The tab bar, the Home carousels and the colophon panel at tablet size. */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
@Config( qualifiers = "xlarge" )
public class TabletHomeTest
{
	private Screen tablet;

	private TextView badge( int item )
	{
		// Each tab-bar item carries its own badge view, so the lookup runs inside that item.
		return (TextView) tablet.host.findViewById( item ).findViewById( R.id.c_tabbar_item_badge );
	}

	/** The item of the carousel showing the part given that the screen shows most of, or null. */
	private View shown( int list, int part )
	{
		// Items are scanned in the list's first child rather than through an adapter.
		ViewGroup container = (ViewGroup) ( (ViewGroup) tablet.view( list ) ).getChildAt( 0 );
		View best = null;
		int most = 0;
		for( int i = 0; i < container.getChildCount(); i++ )
		{
			View item = container.getChildAt( i );
			Rect rect = new Rect();
			// The widest visible rect wins, so an item half scrolled out loses to one fully in
			// view.
			if( item.findViewById( part ).isShown() && item.getGlobalVisibleRect( rect ) && rect.width() > most )
			{
				most = rect.width();
				best = item;
			}
		}
		return best;
	}

	@Test
	public void tabBarSwitchesTabsAndClearsTheUpdateBadges() throws Exception
	{
		tablet = Screen.start();
		tablet.png( "home" );
		// A fresh start shows update counts on three tabs and none on Favorites.
		assertEquals( "5", badge( R.id.c_tabbar_item_news ).getText().toString() );
		assertEquals( "8", badge( R.id.c_tabbar_item_events ).getText().toString() );
		assertEquals( "8", badge( R.id.c_tabbar_item_articles ).getText().toString() );
		assertEquals( View.GONE, badge( R.id.c_tabbar_item_favorites ).getVisibility() );

		TextView title = tablet.host.findViewById( R.id.titlebar_title );
		// The three arrays run in parallel: tap items[i], then expect titles[i] and tabs[i]. Home
		// comes last with an empty title.
		int[] items = { R.id.c_tabbar_item_news, R.id.c_tabbar_item_events, R.id.c_tabbar_item_articles, R.id.c_tabbar_item_favorites, R.id.c_tabbar_item_home };
		Class<?>[] tabs = { NewsActivity.class, EventsActivity.class, ArticlesActivity.class, FavoritesActivity.class, HomeActivity.class };
		String[] titles = { "NIEUWS", "AGENDA", "SOA & HIV", "FAVORIETEN", "" };
		for( int i = 0; i < items.length; i++ )
		{
			tablet.tap( tablet.host.findViewById( items[i] ) );
			String expected = titles[i];
			// A hidden title counts as empty text, which is how Home matches "". expected is
			// copied to a local so the lambda can capture it.
			tablet.until( () -> expected.equals( title.isShown() ? title.getText().toString() : "" ) );
			assertEquals( tabs[i], tablet.tab().getClass() );
			// Visiting a tab clears its badge.
			assertEquals( View.GONE, badge( items[i] ).getVisibility() );
		}
		// Back on Home the logo is visible.
		assertEquals( View.VISIBLE, tablet.host.findViewById( R.id.titlebar_logo ).getVisibility() );
	}

	@Test
	public void carouselOpensTheArticle() throws Exception
	{
		tablet = Screen.start();
		// The carousel fills after start, so the test waits for an item with a shown title in
		// view.
		tablet.until( () -> shown( R.id.featuredarticles_list, R.id.c_featuredarticles_listitem_title ) != null );
		View item = shown( R.id.featuredarticles_list, R.id.c_featuredarticles_listitem_title );
		String title = ( (TextView) item.findViewById( R.id.c_featuredarticles_listitem_title ) ).getText().toString();
		tablet.tap( item );

		tablet.until( () -> tablet.tab() instanceof ArticlesActivity );
		ViewPager pager = tablet.view( R.id.articles_viewpager );
		View page = tablet.page( pager );
		// The opened page shows the same title text as the carousel tile.
		assertEquals( title, ( (TextView) page.findViewById( R.id.article_title ) ).getText().toString() );
		tablet.png( "home-carousel-article" );

		// An item the carousel reuses for the article without media drops the image it showed.
		tablet.tap( tablet.host.findViewById( R.id.c_tabbar_item_home ) );
		// An item showing an image is chosen so the rebind below has an image to drop.
		tablet.until( () -> shown( R.id.featuredarticles_list, R.id.c_mediaitem_imageview_image ) != null );
		View reused = shown( R.id.featuredarticles_list, R.id.c_mediaitem_imageview_image );
		( (ExtendedListView) tablet.view( R.id.featuredarticles_list ) ).requestView( 1, reused );
		// requestView above binds position 1 into the reused view, so its title changes and its
		// image part stops showing.
		assertEquals( "VEILIG VRIJEN MET CONDOOMS", ( (TextView) reused.findViewById( R.id.c_featuredarticles_listitem_title ) ).getText().toString() );
		assertFalse( reused.findViewById( R.id.c_mediaitem_imageview_image ).isShown() );
	}

	@Test
	public void stripOpensTheNewsItemOrTheLinkOfTheBanner() throws Exception
	{
		tablet = Screen.start();
		tablet.until( () -> shown( R.id.featurednews_list, R.id.featurednewsitem_title ) != null );
		View item = shown( R.id.featurednews_list, R.id.featurednewsitem_title );
		String title = ( (TextView) item.findViewById( R.id.featurednewsitem_title ) ).getText().toString();
		tablet.tap( item );
		tablet.until( () -> tablet.tab() instanceof NewsActivity );
		View page = tablet.page( (ViewPager) tablet.view( R.id.news_viewpager ) );
		// As with the carousel, the tapped item's title must reappear on the News page.
		assertEquals( title, ( (TextView) page.findViewById( R.id.news_mediaitempager_article_title ) ).getText().toString() );

		tablet.tap( tablet.host.findViewById( R.id.c_tabbar_item_home ) );
		View strip = tablet.view( R.id.featurednews_list );
		// Drags the strip left up to five times until an image banner comes into view. If none
		// does, banner stays null.
		for( int i = 0; i < 5 && shown( R.id.featurednews_list, R.id.featurednewsitem_image ) == null; i++ )
		{
			tablet.drag( strip, -300 );
		}
		View banner = shown( R.id.featurednews_list, R.id.featurednewsitem_image );
		tablet.png( "home-banner" );
		tablet.tap( banner );
		Intent intent = tablet.started();
		assertEquals( BrowserActivity.class.getName(), intent.getComponent().getClassName() );
		String url = intent.getStringExtra( "url" );
		// Which banner is in view depends on how far the drags moved the strip, so either link
		// passes, and the message shows the actual url.
		assertTrue( url, url.equals( "http://content-service.example/soatest/" ) || url.equals( "http://content-service.example/contact/" ) );
		WebView web = Screen.open( intent ).findViewById( R.id.activity_browser_webview );
		// The browser activity opened from the same intent must load that url into its WebView.
		assertEquals( url, shadowOf( web ).getLastLoadedUrl() );
	}

	@Test
	public void colophonPanelOpensAndCloses() throws Exception
	{
		tablet = Screen.start();
		Colophon colophon = tablet.host.findViewById( R.id.activity_tabhost_colophon );
		tablet.tap( tablet.host.findViewById( R.id.c_tabbar_item_colophon ) );
		// The panel counts as open once shown at translation 0, and as closed when translated by
		// its full width.
		tablet.until( () -> colophon.isShown() && colophon.getTranslationX() == 0 );
		WebView web = null;
		// The colophon's WebView is searched among its direct children only.
		for( int i = 0; i < colophon.getChildCount(); i++ )
		{
			if( colophon.getChildAt( i ) instanceof WebView )
			{
				web = (WebView) colophon.getChildAt( i );
			}
		}
		// Only the path end is checked, so the host part of the url can vary.
		assertTrue( shadowOf( web ).getLastLoadedUrl().endsWith( "/colofon/" ) );
		tablet.png( "colophon" );

		tablet.tap( colophon.findViewById( R.id.colophon_button_close ) );
		tablet.until( () -> colophon.getTranslationX() == colophon.getWidth() );
		tablet.png( "colophon-closed" );
	}
}
