/*
 * Drives the tablet-size Articles tab through the Screen helper and checks the category grid,
 * article pages with their media and links, bookmarking into Favorites, and title-bar search. The
 * field tablet is set at the start of each test, by articlesTab or Screen.start, and every helper
 * reads it. A helper called before that fails on null. open, titles and page chain together: open
 * finds a tile's position in the titles list and clicks it, then hands off to page. page picks the
 * pager by the current tab and returns the page once the title matches.
 */
package nl.galreno.seksoa.ui.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.models.MediaItem;
import nl.galreno.seksoa.host.Screen;
import nl.galreno.seksoa.ui.activities.tablet.ArticlesActivity;
import nl.galreno.seksoa.ui.activities.tablet.BrowserActivity;
import nl.galreno.seksoa.ui.activities.tablet.FavoritesActivity;
import nl.galreno.seksoa.ui.activities.tablet.LightBoxActivity;
import nl.galreno.seksoa.ui.activities.tablet.YouTubeActivity;
import nl.galreno.seksoa.ui.controls.ArticleMediaItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Articles tab at tablet size: the grid by category with the picker, an article with its media,
 * blocks and actions, favorites, and search from the title bar.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
@Config( qualifiers = "xlarge" )
public class TabletArticlesTest
{
	/**
	 * Set at the start of each test. JUnit makes a new instance per test method, so nothing
	 * carries over between tests.
	 */
	private Screen tablet;

	private GridView grid()
	{
		return tablet.view( R.id.articles_grid );
	}

	/** The titles of the grid the tab shows, once it shows the count given. */
	private List<String> titles( int count )
	{
		GridView grid = grid();
		// The loop below reads the children straight away, so the condition also requires exactly
		// count laid-out rows. A count the tab never shows keeps the condition false.
		tablet.until( () -> grid.isShown() && grid.getChildCount() == count );
		List<String> titles = new ArrayList<String>();
		for( int i = 0; i < grid.getChildCount(); i++ )
		{
			// Each child is a tile, and its title is read from the tile's own title view. Titles
			// therefore come in layout order, e.g. the three default-category tiles asserted in
			// the first test.
			titles.add( ( (TextView) grid.getChildAt( i ).findViewById( R.id.c_articles_listitem_title ) ).getText().toString() );
		}
		return titles;
	}

	private String header()
	{
		return ( (TextView) tablet.view( R.id.articles_grid_header_title ) ).getText().toString();
	}

	/** Taps the tile of the grid with that title; the page of the article then shown. */
	private View open( String title )
	{
		GridView grid = grid();
		// getCount serves as the expected child count, which holds only while every item is laid
		// out. A title not in the list gives position -1.
		int position = titles( grid.getCount() ).indexOf( title );
		// performItemClick calls the grid's item listener directly, without touch handling.
		grid.performItemClick( grid.getChildAt( position ), position, grid.getItemIdAtPosition( position ) );
		// Gives the opening transition frames before page looks for the title.
		tablet.frames( 500 );
		return page( title );
	}

	private View page( String title )
	{
		// The Favorites tab opens articles in its own pager, so the pager id follows the tab in
		// front. The bookmark test uses open from both tabs.
		int id = tablet.tab() instanceof FavoritesActivity ? R.id.favorites_viewpager : R.id.articles_viewpager;
		// The page shows the title upper-cased, so the grid title is upper-cased before comparing:
		// "Wat is chlamydia?" must read "WAT IS CHLAMYDIA?". The pager is looked up again on each
		// check.
		tablet.until( () -> title.toUpperCase().equals( ( (TextView) tablet.page( (ViewPager) tablet.view( id ) ).findViewById( R.id.article_title ) ).getText().toString() ) );
		return tablet.page( (ViewPager) tablet.view( id ) );
	}

	private void articlesTab() throws Exception
	{
		tablet = Screen.start();
		// Tests that need the grid start here. The search test calls Screen.start alone and
		// reaches the tab through a suggestion.
		tablet.tap( tablet.host.findViewById( R.id.c_tabbar_item_articles ) );
	}

	@Test
	public void gridListsTheCategoryAndThePickerChangesIt() throws Exception
	{
		articlesTab();
		View picker = tablet.view( R.id.fragment_article_selectcategoryview );
		// The picker sits at translation 0 before a pick and at 100 after one, as the end of the
		// test checks.
		assertEquals( 0f, picker.getTranslationY(), 0 );
		assertEquals( "[Veilig vrijen met condooms, Video: zo werkt een hiv-test, Wat is chlamydia?]", titles( 3 ).toString() );
		assertEquals( "SOA & HIV", header() );
		tablet.png( "articles" );

		// find looks up the view with that text inside the picker. Tapping it switches the
		// category, and the grid then shows two tiles.
		tablet.tap( tablet.find( picker, "RELATIES" ) );
		assertEquals( "[Jaloezie in een relatie, Praten over seks met je partner]", titles( 2 ).toString() );
		assertEquals( "RELATIES", header() );
		assertEquals( 100f, picker.getTranslationY(), 0 );
	}

	@Test
	public void articleShowsItsMediaInTheLightboxAndPlaysItsVideo() throws Exception
	{
		articlesTab();
		View page = open( "Wat is chlamydia?" );
		tablet.png( "article" );
		assertEquals( "De meest voorkomende soa in Nederland", ( (TextView) page.findViewById( R.id.article_subtitle ) ).getText().toString() );
		assertEquals( "Auteur(s): Redactie", ( (TextView) page.findViewById( R.id.article_header_authors ) ).getText().toString() );
		WebView body = page.findViewById( R.id.article_body );
		// The body is loaded as HTML data rather than by URL, so the check reads the last
		// loadDataWithBaseURL payload from the shadow.
		assertTrue( shadowOf( body ).getLastLoadDataWithBaseURL().data.contains( "meest voorkomende soa" ) );
		tablet.find( page, "Meer weten?" );

		View media = tablet.find( page, "Testen bij de GGD" );
		// find gives the text view, and this climbs its parents to the ArticleMediaItemView that
		// takes the tap.
		while( !( media instanceof ArticleMediaItemView ) )
		{
			media = (View) media.getParent();
		}
		tablet.tap( media );
		// started gives the last intent the host started. The lightbox gets the media list as a
		// Parcelable array plus the selected id, here also the id of the first item.
		Intent lightbox = tablet.started();
		assertEquals( LightBoxActivity.class.getName(), lightbox.getComponent().getClassName() );
		assertEquals( 5001, lightbox.getIntExtra( "selectedMediaItemId", 0 ) );
		assertEquals( 5001, ( (MediaItem) lightbox.getParcelableArrayExtra( "mediaItems" )[0] ).getId() );
		// The lightbox is opened from the captured intent, and its pager holds one page.
		Activity box = Screen.open( lightbox );
		assertEquals( 1, ( (ViewPager) box.findViewById( R.id.activity_lightbox_viewpager ) ).getAdapter().getCount() );
		tablet.until( () -> box.findViewById( R.id.c_mediaitem_imageview_image ).isShown() );
		Screen.png( box, "lightbox" );
		box.findViewById( R.id.activity_lightbox_button_close ).performClick();
		// The close button finishes the lightbox activity itself.
		assertTrue( box.isFinishing() );

		// A link tapped in the body opens in the app's browser.
		shadowOf( body ).getWebViewClient().shouldOverrideUrlLoading( body, "http://content-service.example/artikelen/105/" );
		assertEquals( BrowserActivity.class.getName(), tablet.started().getComponent().getClassName() );

		// The related article is tapped through the parent of its text view, and page then waits
		// for that article.
		tablet.tap( (View) tablet.find( page, "Video: zo werkt een hiv-test" ).getParent() );
		page = page( "Video: zo werkt een hiv-test" );
		// The play button on the video article's media item starts the YouTube activity. The
		// player window is then searched for its playing label.
		tablet.tap( page.findViewById( R.id.c_mediaitem_button_play ) );
		Intent video = tablet.started();
		assertEquals( YouTubeActivity.class.getName(), video.getComponent().getClassName() );
		Activity player = Screen.open( video );
		assertTrue( Screen.text( player.getWindow().getDecorView(), "Video: Zukmz21YF-g (playing)" ) != null );
		Screen.png( player, "video" );
	}

	@Test
	public void articleIsReactedToSharedAndBookmarkedIntoTheFavorites() throws Exception
	{
		articlesTab();
		// This title is a tile of the default category, so open finds it without picking one.
		View page = open( "Veilig vrijen met condooms" );
		tablet.tap( page.findViewById( R.id.article_button_react ) );
		// mail gives the intent the react button sent, and its subject quotes the article title.
		Intent mail = tablet.mail();
		assertEquals( "Reactie op \"Veilig vrijen met condooms\"", mail.getStringExtra( Intent.EXTRA_SUBJECT ) );
		tablet.tap( page.findViewById( R.id.article_button_share ) );
		// Share starts an activity whose url extra is the article's web address.
		assertEquals( "http://content-service.example/artikelen/105/", tablet.started().getStringExtra( "url" ) );

		tablet.tap( page.findViewById( R.id.article_button_bookmark ) );
		// The bookmark button's selected state shows whether the article is a favorite, both here
		// and on the Favorites page.
		assertTrue( page.findViewById( R.id.article_button_bookmark ).isSelected() );
		tablet.tap( tablet.host.findViewById( R.id.c_tabbar_item_favorites ) );
		// Favorites lists only the article just bookmarked. open then goes through the favorites
		// pager via page.
		assertEquals( "[Veilig vrijen met condooms]", titles( 1 ).toString() );
		page = open( "Veilig vrijen met condooms" );
		tablet.png( "favorite" );
		View bookmark = page.findViewById( R.id.article_button_bookmark );
		assertTrue( bookmark.isSelected() );

		// Tapping the selected bookmark removes the favorite, so after back the grid has zero
		// children.
		tablet.tap( bookmark );
		tablet.back();
		assertEquals( "[]", titles( 0 ).toString() );
	}

	@Test
	public void searchInTheTitleBarSuggestsWordsAndFindsArticleNumbers() throws Exception
	{
		// No tab tap is needed, because the search field is in the host's title bar.
		tablet = Screen.start();
		EditText search = tablet.host.findViewById( R.id.titlebar_searchfield );
		search.requestFocus();
		search.setText( "chl" );
		// Three typed letters bring up suggestions in the title bar container. The suggestion is
		// tapped through the parent of its text.
		View suggestion = (View) tablet.find( tablet.host.findViewById( R.id.titlebarcontainer ), "chlamydia" ).getParent();
		tablet.png( "search" );
		tablet.tap( suggestion );
		// A picked suggestion switches to Articles with a word search. Two articles match, and the
		// header names the word.
		tablet.until( () -> tablet.tab() instanceof ArticlesActivity );
		assertEquals( "[Veilig vrijen met condooms, Wat is chlamydia?]", titles( 2 ).toString() );
		assertEquals( "ZOEKRESULTATEN VOOR 'CHLAMYDIA'", header() );

		search.requestFocus();
		// A number sent with the search action searches by article number, so "104" finds one
		// article and the header names the number.
		search.setText( "104" );
		search.onEditorAction( EditorInfo.IME_ACTION_SEARCH );
		assertEquals( "[Video: zo werkt een hiv-test]", titles( 1 ).toString() );
		assertEquals( "ZOEKRESULTATEN VOOR ARTIKELNUMMER 104", header() );
	}
}
