package nl.galreno.seksoa.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import contentservice.ContentService;
import nl.galreno.seksoa.R;
import nl.galreno.seksoa.ui.util.CursorPagerAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as a user has it, on phone or tablet: taps on the views shown, back, drags and swipes, its
 * screen drawn frame by frame as the clock runs, and the activities it starts.
 */
public final class Screen
{
	public final TabActivity host;
	private Canvas canvas;

	private Screen( TabActivity host )
	{
		this.host = host;
		frames( 500 );
	}

	public static Screen start() throws IOException
	{
		return start( AppHost.service() );
	}

	/** Started from the launcher against the given content service. */
	public static Screen start( ContentService service ) throws IOException
	{
		// NineOldAndroids keeps its running animations in static lists and takes a non-empty list to
		// mean that its next frame is queued; the looper is emptied between tests, so start clean.
		ValueAnimator.clearAllAnimations();
		return new Screen( AppHost.launch( null, service ) );
	}

	public Activity tab()
	{
		return AppHost.currentTab( host );
	}

	@SuppressWarnings( "unchecked" )
	public <T extends View> T view( int id )
	{
		View view = tab().findViewById( id );
		return (T) ( view != null ? view : host.findViewById( id ) );
	}

	/**
	 * Lets the clock run a frame at a time and draws each frame at its time, as the display does: view
	 * animations and scrolls (a pager settling) advance as they are drawn.
	 */
	public void frames( long millis )
	{
		View root = host.getWindow().getDecorView();
		if( canvas == null )
		{
			canvas = new Canvas( Bitmap.createBitmap( root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888 ) );
		}
		for( long t = 0; t < millis; t += 16 )
		{
			shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 16 ) );
			ReflectionHelpers.setField( ReflectionHelpers.getField( root, "mAttachInfo" ), "mDrawingTime", SystemClock.uptimeMillis() );
			root.draw( canvas );
		}
	}

	/** Runs the screen until the condition holds; background work runs on real threads meanwhile. */
	public void until( BooleanSupplier condition )
	{
		long end = System.currentTimeMillis() + 20000;
		while( !condition.getAsBoolean() )
		{
			assertTrue( "timed out", System.currentTimeMillis() < end );
			frames( 100 );
			try
			{
				Thread.sleep( 20 );
			}
			catch( InterruptedException e )
			{
				throw new AssertionError( e );
			}
		}
	}

	public void tap( View view )
	{
		assertTrue( "not shown: " + view, view.isShown() );
		view.performClick();
		frames( 500 );
	}

	public void tap( int id )
	{
		tap( (View) view( id ) );
	}

	/** A tap on the text shown with that start, which the nearest clickable view around it takes. */
	public void tap( View root, String start )
	{
		View view = find( root, start );
		while( !view.isClickable() )
		{
			view = (View) view.getParent();
		}
		tap( view );
	}

	/** Opens the phone's side menu with the title-bar button and taps an item of it. */
	public void menu( int item )
	{
		tap( R.id.titlebar_button_menu );
		tap( host.findViewById( item ) );
	}

	public void back()
	{
		tab().onBackPressed();
		frames( 500 );
	}

	/** A finger drag across the screen at height y, a move each frame, held still before it lifts. */
	public void drag( float fromX, float toX, float y )
	{
		drag( fromX, toX, y, MotionEvent.ACTION_UP );
	}

	/** The same drag, ended by the action given: a lift, or a cancel as when a parent takes the gesture over. */
	public void drag( float fromX, float toX, float y, int end )
	{
		View root = host.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent( MotionEvent.obtain( down, down, MotionEvent.ACTION_DOWN, fromX, y, 0 ) );
		for( int i = 1; i <= 10; i++ )
		{
			frames( 16 );
			root.dispatchTouchEvent( MotionEvent.obtain( down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, fromX + ( toX - fromX ) * i / 10, y, 0 ) );
		}
		frames( 200 );
		root.dispatchTouchEvent( MotionEvent.obtain( down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, toX, y, 0 ) );
		root.dispatchTouchEvent( MotionEvent.obtain( down, SystemClock.uptimeMillis(), end, toX, y, 0 ) );
		frames( 500 );
	}

	/** A drag across the view at its middle. */
	public void drag( View view, float dx )
	{
		int[] at = new int[2];
		view.getLocationInWindow( at );
		float x = at[0] + view.getWidth() / 2f;
		drag( x, x + dx, at[1] + view.getHeight() / 2f );
	}

	/** A swipe of the pager to the next page. */
	public void swipe( ViewPager pager )
	{
		pager.beginFakeDrag();
		pager.fakeDragBy( -0.6f * pager.getWidth() );
		pager.endFakeDrag();
		frames( 600 );
	}

	/** The list of the tab, once its rows are there. */
	public ListView list()
	{
		ListView list = view( android.R.id.list );
		until( () -> list.isShown() && list.getChildCount() > 0 );
		return list;
	}

	/** The text of one view in every row of the list. */
	public List<String> rows( ListView list, int textId )
	{
		List<String> texts = new ArrayList<String>();
		for( int i = 0; i < list.getCount(); i++ )
		{
			texts.add( ( (TextView) list.getAdapter().getView( i, null, list ).findViewById( textId ) ).getText().toString() );
		}
		return texts;
	}

	/**
	 * Whether the row of the list shown at that index, once its image shows, shows none after the list
	 * reuses it for the item at the position given, as it does while scrolling.
	 */
	public boolean reuseDropsImage( ListView list, int row, int position )
	{
		View view = list.getChildAt( row );
		View image = view.findViewById( R.id.c_mediaitem_imageview_image );
		until( () -> image.isShown() );
		list.getAdapter().getView( position, view, list );
		return !image.isShown();
	}

	public void tapRow( ListView list, int position )
	{
		list.setSelection( position );
		frames( 100 );
		View row = list.getChildAt( position - list.getFirstVisiblePosition() );
		assertTrue( row.isShown() );
		list.performItemClick( row, position, list.getItemIdAtPosition( position ) );
		frames( 500 );
	}

	/** The view of the page the pager shows, once it is there. */
	public View page( ViewPager pager )
	{
		until( () -> pager.isShown() && pager.getAdapter() != null
				&& ( (CursorPagerAdapter) pager.getAdapter() ).getFragmentAtPosition( pager.getCurrentItem() ) != null
				&& ( (CursorPagerAdapter) pager.getAdapter() ).getFragmentAtPosition( pager.getCurrentItem() ).getView() != null );
		return ( (CursorPagerAdapter) pager.getAdapter() ).getFragmentAtPosition( pager.getCurrentItem() ).getView();
	}

	/** The HTML last handed to the web view. */
	public static String html( View webView )
	{
		return shadowOf( (WebView) webView ).getLastLoadDataWithBaseURL().data;
	}

	/** The shown text view under the root whose text starts so, or null. */
	public static TextView text( View root, String start )
	{
		if( root instanceof TextView && root.isShown() && ( (TextView) root ).getText().toString().startsWith( start ) )
		{
			return (TextView) root;
		}
		if( root instanceof ViewGroup )
		{
			for( int i = 0; i < ( (ViewGroup) root ).getChildCount(); i++ )
			{
				TextView found = text( ( (ViewGroup) root ).getChildAt( i ), start );
				if( found != null )
				{
					return found;
				}
			}
		}
		return null;
	}

	/** The text view the screen shows with that start, once it is there. */
	public TextView find( View root, String start )
	{
		until( () -> text( root, start ) != null );
		return text( root, start );
	}

	/** The activity the app asked to start, taken from the system's queue. */
	public Intent started()
	{
		until( () -> shadowOf( (Activity) host ).peekNextStartedActivity() != null );
		return shadowOf( (Activity) host ).getNextStartedActivity();
	}

	/** The mail to the editors that the app offers through a chooser, once asked. */
	public Intent mail()
	{
		Intent chooser = started();
		assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
		Intent mail = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
		assertEquals( Intent.ACTION_SEND, mail.getAction() );
		assertArrayEquals( new String[] { "redactie@content-service.example" }, mail.getStringArrayExtra( Intent.EXTRA_EMAIL ) );
		return mail;
	}

	/** A calendar app on the device, which takes the app's calendar inserts. */
	public static void installCalendar()
	{
		ResolveInfo calendar = new ResolveInfo();
		calendar.activityInfo = new ActivityInfo();
		calendar.activityInfo.packageName = "com.android.calendar";
		calendar.activityInfo.name = "com.android.calendar.EditEventActivity";
		shadowOf( RuntimeEnvironment.getApplication().getPackageManager() )
				.addResolveInfoForIntent( new Intent( Intent.ACTION_INSERT ).setType( "vnd.android.cursor.item/event" ), calendar );
	}

	/** Starts the activity of the intent as the system would. */
	public static Activity open( Intent intent ) throws ClassNotFoundException
	{
		Class<? extends Activity> type = Class.forName( intent.getComponent().getClassName() ).asSubclass( Activity.class );
		Activity activity = Robolectric.buildActivity( type, intent ).setup().get();
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 500 ) );
		return activity;
	}

	public void png( String name ) throws IOException
	{
		png( host, name );
	}

	/** Saves the screen as target/screens/<phone or tablet>-<name>.png. */
	public static void png( Activity activity, String name ) throws IOException
	{
		String tree = activity.getClass().getPackage().getName().replaceAll( ".*\\.", "" );
		AppHost.savePng( activity, new File( "target/screens/" + tree + "-" + name + ".png" ) );
	}
}
