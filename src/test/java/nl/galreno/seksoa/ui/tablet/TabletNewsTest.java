/*
 * Drives the tablet-size News tab and checks that list rows move the item pager, plus the react,
 * share, full-text and related-article actions. open taps the News tab only when it is not already
 * in front, waits for the four list rows, clicks one and stores the pager in the field. The second
 * test reads that field after leaving for Articles and coming back. Screen.start must run before
 * open, since open reads tablet.
 */
package nl.galreno.seksoa.ui.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.host.Screen;
import nl.galreno.seksoa.ui.activities.tablet.ArticlesActivity;
import nl.galreno.seksoa.ui.activities.tablet.BrowserActivity;
import nl.galreno.seksoa.ui.activities.tablet.NewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The News tab at tablet size: the list moves the pager; react, share and "Lees ook" on an item. */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
@Config( qualifiers = "xlarge" )
public class TabletNewsTest
{
	private Screen tablet;
	/**
	 * Set by open and read again after back, to check that the pager kept its item.
	 */
	private ViewPager pager;

	/** Opens the News tab and taps the row of the list; the page the pager then shows. */
	private View open( int row )
	{
		if( !( tablet.tab() instanceof NewsActivity ) )
		{
			tablet.tap( tablet.host.findViewById( R.id.c_tabbar_item_news ) );
		}
		ListView list = tablet.view( R.id.news_list );
		// The list has exactly four rows, so the row indexes 0 to 3 used by the tests are valid
		// once all are laid out.
		tablet.until( () -> list.isShown() && list.getChildCount() == 4 );
		list.performItemClick( list.getChildAt( row ), row, list.getItemIdAtPosition( row ) );
		tablet.frames( 500 );
		pager = tablet.view( R.id.news_viewpager );
		// The pager must land on the clicked row's index, which ties list order to pager order.
		assertEquals( row, pager.getCurrentItem() );
		return tablet.page( pager );
	}

	private static String title( View page )
	{
		return ( (TextView) page.findViewById( R.id.news_mediaitempager_article_title ) ).getText().toString();
	}

	@Test
	public void listMovesThePagerAndTheItemIsReactedToAndShared() throws Exception
	{
		tablet = Screen.start();
		View page = open( 0 );
		tablet.png( "news" );
		assertEquals( "Wereld Aids Dag: aandacht voor hiv-preventie", title( page ) );

		tablet.tap( page.findViewById( R.id.news_mediaitempager_button_react ) );
		Intent mail = tablet.mail();
		assertEquals( "Reactie op \"Wereld Aids Dag: aandacht voor hiv-preventie\"", mail.getStringExtra( Intent.EXTRA_SUBJECT ) );
		// The mail body carries the item's web link, the same address share gives the browser.
		assertTrue( mail.getStringExtra( Intent.EXTRA_TEXT ).contains( "http://content-service.example/nieuws/204/" ) );

		tablet.tap( page.findViewById( R.id.news_mediaitempager_button_share ) );
		Intent browser = tablet.started();
		assertEquals( BrowserActivity.class.getName(), browser.getComponent().getClassName() );
		assertEquals( "http://content-service.example/nieuws/204/", browser.getStringExtra( "url" ) );

		// A list row reused for the item without media drops the image of the item it showed.
		assertTrue( tablet.reuseDropsImage( tablet.view( R.id.news_list ), 0, 2 ) );

		page = open( 2 );
		assertEquals( "Nieuwe campagne over wederzijdse toestemming", title( page ) );
		// For this item, share shows an alert instead of starting the browser. The alert is read
		// from the latest dialog.
		tablet.tap( page.findViewById( R.id.news_mediaitempager_button_share ) );
		assertEquals( "Binnenkort kunt u via deze knop het artikel delen.",
				shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getMessage().toString() );
	}

	@Test
	public void fullTextAndLeesOokOpenTheLinkedArticleAndBackReturnsToTheItem() throws Exception
	{
		tablet = Screen.start();
		View page = open( 3 );
		assertEquals( "Meer jongeren laten zich testen op soa", title( page ) );
		WebView body = page.findViewById( R.id.news_article_body );
		assertTrue( shadowOf( body ).getLastLoadDataWithBaseURL().data.contains( "gestegen" ) );
		// The full-text link swaps the body data for the full text and removes itself from the
		// page.
		tablet.tap( tablet.find( page, "Lees het volledige nieuwsartikel" ) );
		assertTrue( shadowOf( body ).getLastLoadDataWithBaseURL().data.contains( "goede ontwikkeling" ) );
		// text gives null when no view under page holds that text.
		assertTrue( Screen.text( page, "Lees het volledige" ) == null );
		tablet.png( "news-full" );

		// The related link switches to Articles on the linked article, whose title is shown upper
		// case.
		tablet.tap( tablet.find( page, "Lees ook: Wat is chlamydia?" ) );
		tablet.until( () -> tablet.tab() instanceof ArticlesActivity );
		View article = tablet.page( (ViewPager) tablet.view( R.id.articles_viewpager ) );
		assertEquals( "WAT IS CHLAMYDIA?", ( (TextView) article.findViewById( R.id.article_title ) ).getText().toString() );

		// The title-bar back button returns to News, and the pager stored before leaving must
		// still show item 3.
		tablet.tap( tablet.host.findViewById( R.id.titlebar_button_back ) );
		tablet.until( () -> tablet.tab() instanceof NewsActivity );
		assertEquals( 3, pager.getCurrentItem() );
	}
}
