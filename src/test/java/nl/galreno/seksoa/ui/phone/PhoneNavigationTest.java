/*
 * Checks the phone side menu: opening it by button or by a drag, its items switching tabs or
 * expanding the categories, the search field, and the colophon tab. Each test starts the app
 * through Screen and reads views from the tab host activity. The content's left edge measures the
 * menu: it equals the menu's width when open and 0 when closed.
 */
package nl.galreno.seksoa.ui.phone;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.database.DatabaseHelper;
import nl.galreno.seksoa.host.AppHost;
import nl.galreno.seksoa.host.Screen;
import nl.galreno.seksoa.ui.activities.phone.ArticlesActivity;
import nl.galreno.seksoa.ui.activities.phone.ColophonActivity;
import nl.galreno.seksoa.ui.activities.phone.EventsActivity;
import nl.galreno.seksoa.ui.activities.phone.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import roboguice.RoboGuice;

/** The side menu: by its button or a drag on the grabber; its items switch tabs; its search field; the colophon tab. */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class PhoneNavigationTest
{
	@Test
	public void menuButtonOpensTheMenuWhoseItemsShowTheCategoriesOrSwitchTabs() throws Exception
	{
		Screen phone = Screen.start();
		View content = phone.host.findViewById( android.R.id.tabcontent );
		int menuWidth = phone.host.findViewById( R.id.activity_tabhost_menu ).getLayoutParams().width;

		// Opening by the button moves the content right by exactly the menu's layout width.
		phone.tap( R.id.titlebar_button_menu );
		assertEquals( menuWidth, content.getLeft() );
		TextView newsBadge = (TextView) phone.host.findViewById( R.id.c_menu_item_news ).findViewById( R.id.c_menuitem_badge );
		assertTrue( newsBadge.isShown() );
		// The news badge shows 5, a count that follows from the content data.
		assertEquals( "5", newsBadge.getText().toString() );
		phone.png( "menu" );

		// The articles item expands its four categories but does not switch tab, so Home stays
		// current.
		phone.tap( phone.host.findViewById( R.id.c_menu_item_articles ) );
		ViewGroup categories = (ViewGroup) phone.host.findViewById( R.id.c_menu_categories_menu_container );
		assertEquals( 4, categories.getChildCount() );
		assertTrue( categories.getHeight() > 0 );
		assertEquals( "SOA & HIV", Screen.text( categories, "SOA" ).getText() );
		assertEquals( HomeActivity.class, phone.tab().getClass() );
		phone.png( "menu-categories" );

		// The events item switches tab, closes the menu and collapses the categories to height 0,
		// and marks its icon as selected.
		phone.tap( phone.host.findViewById( R.id.c_menu_item_events ) );
		assertEquals( EventsActivity.class, phone.tab().getClass() );
		assertEquals( 0, content.getLeft() );
		assertEquals( 0, categories.getHeight() );
		assertTrue( phone.host.findViewById( R.id.c_menu_item_events ).findViewById( R.id.c_menuitem_icon ).isSelected() );
	}

	@Test
	public void dragOnTheGrabberSlidesTheMenuOpenAndBackClosed() throws Exception
	{
		Screen phone = Screen.start();
		View content = phone.host.findViewById( android.R.id.tabcontent );
		int menuWidth = phone.host.findViewById( R.id.activity_tabhost_menu ).getLayoutParams().width;

		// The first drag, starting at 5, opens the menu fully. The second, starting at menuWidth +
		// 40, closes it again.
		phone.drag( 5, 200, 200 );
		assertEquals( menuWidth, content.getLeft() );
		phone.drag( menuWidth + 40, 100, 200 );
		assertEquals( 0, content.getLeft() );

		// A drag that is cancelled instead of lifted still settles the menu.
		phone.drag( 5, 200, 200, MotionEvent.ACTION_CANCEL );
		assertEquals( menuWidth, content.getLeft() );
	}

	@Test
	public void colophonShowsTheColophonPageOfTheService() throws Exception
	{
		Screen phone = Screen.start();
		phone.menu( R.id.c_menu_item_colophon );
		assertEquals( ColophonActivity.class, phone.tab().getClass() );
		WebView page = phone.view( R.id.activity_colophon_webview );
		assertTrue( page.isShown() );
		// The colophon page loads from the local content service, so the expected URL is built
		// from that service's port.
		assertEquals( "http://127.0.0.1:" + AppHost.service().getPort() + "/colofon/", shadowOf( page ).getLastLoadedUrl() );
	}

	@Test
	public void searchFieldSuggestsWordsAndFindsArticlesByWordOrByNumber() throws Exception
	{
		Screen phone = Screen.start();
		DatabaseHelper database = RoboGuice.getInjector( phone.host ).getInstance( DatabaseHelper.class );
		// Waits until the search index holds six distinct entities, so suggestions can be made
		// before typing starts.
		phone.until( () -> DatabaseUtils.longForQuery( database.getReadableDatabase(), "SELECT COUNT(DISTINCT entity_id) FROM search_index", null ) == 6 );
		phone.tap( R.id.titlebar_button_menu );
		View menu = phone.host.findViewById( R.id.activity_tabhost_menu );
		EditText search = (EditText) phone.host.findViewById( R.id.titlebar_searchfield );
		search.requestFocus();
		// Typing "chla" must make "chlamydia" appear as a suggestion in the menu.
		search.setText( "chla" );
		phone.find( menu, "chlamydia" );
		phone.png( "search" );

		phone.tap( menu, "chlamydia" );
		assertEquals( ArticlesActivity.class, phone.tab().getClass() );
		ListView list = phone.list();
		// The suggestion lists the two articles that match the word, under the ZOEKRESULTATEN
		// title.
		assertEquals( asList( "VEILIG VRIJEN MET CONDOOMS", "WAT IS CHLAMYDIA?" ), phone.rows( list, R.id.c_article_listitem_title ) );
		assertEquals( "ZOEKRESULTATEN", ( (TextView) phone.view( R.id.titlebar_title ) ).getText().toString() );

		phone.tap( R.id.titlebar_button_menu );
		// A number typed with the IME search action must find exactly one article, the one with
		// that number. The frames and the wait let the list reload and show.
		search.setText( "104" );
		search.onEditorAction( EditorInfo.IME_ACTION_SEARCH );
		phone.frames( 400 );
		phone.until( () -> list.getCount() == 1 && list.isShown() );
		assertEquals( asList( "VIDEO: ZO WERKT EEN HIV-TEST" ), phone.rows( list, R.id.c_article_listitem_title ) );
	}
}
