package nl.galreno.seksoa.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import contentservice.ContentService;
import nl.galreno.seksoa.ui.activities.LaunchActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Runs the app as the system would: starts the content service stand-in, starts LaunchActivity as the
 * launcher does, then each activity it starts in turn.
 */
public final class AppHost
{
	public static final File DATA = new File( "stubs/contentservice/content.json" );

	private static ContentService service;

	private AppHost()
	{
	}

	/** The content service stand-in on a free port of this machine, and the app pointed at it. */
	public static synchronized ContentService service() throws IOException
	{
		if( service == null )
		{
			service = ContentService.start( 0, DATA );
		}
		pointAt( service.getPort() );
		return service;
	}

	/** A copy of the data file, for a service whose data a test changes as the site would. */
	public static File copyOfData() throws IOException
	{
		File data = File.createTempFile( "content", ".json" );
		data.deleteOnExit();
		Files.copy( DATA.toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING );
		return data;
	}

	/** Replaces each text in the data file by the one after it; the service reads the file anew. */
	public static void edit( File data, String... replacements ) throws IOException
	{
		String json = new String( Files.readAllBytes( data.toPath() ), StandardCharsets.UTF_8 );
		for( int i = 0; i < replacements.length; i += 2 )
		{
			json = json.replace( replacements[i], replacements[i + 1] );
		}
		Files.write( data.toPath(), json.getBytes( StandardCharsets.UTF_8 ) );
	}

	public static void pointAt( int port )
	{
		System.setProperty( "seksoa.service.host", "127.0.0.1" );
		System.setProperty( "seksoa.service.port", String.valueOf( port ) );
	}

	/** Runs the main looper (and its clock) until the condition holds. */
	public static void runUntil( BooleanSupplier condition, long timeoutMillis )
	{
		long end = System.currentTimeMillis() + timeoutMillis;
		while( !condition.getAsBoolean() )
		{
			if( System.currentTimeMillis() > end )
			{
				throw new AssertionError( "timed out" );
			}
			shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 100 ) );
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

	/** Waits until the activity starts another one, and starts that one as the system would. */
	public static Activity startNext( Activity from, long timeoutMillis )
	{
		runUntil( () -> shadowOf( from ).peekNextStartedActivity() != null, timeoutMillis );
		Intent intent = shadowOf( from ).getNextStartedActivity();
		try
		{
			Class<? extends Activity> type = Class.forName( intent.getComponent().getClassName() ).asSubclass( Activity.class );
			Activity next = Robolectric.buildActivity( type, intent ).setup().get();
			shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 100 ) );
			return next;
		}
		catch( ClassNotFoundException e )
		{
			throw new AssertionError( e );
		}
	}

	/** LaunchActivity as the launcher starts it, then bootup, then the tab host. */
	public static TabActivity launch( Intent extras ) throws IOException
	{
		return launch( extras, service() );
	}

	/** The same, against the given content service. */
	public static TabActivity launch( Intent extras, ContentService service )
	{
		pointAt( service.getPort() );
		// Frames come at a display's pace as the clock runs, not as soon as a view asks for one.
		ShadowChoreographer.setPaused( true );
		ShadowChoreographer.setFrameDelay( Duration.ofMillis( 16 ) );
		Intent intent = new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER );
		if( extras != null )
		{
			intent.putExtras( extras );
		}
		Activity launch = Robolectric.buildActivity( LaunchActivity.class, intent ).setup().get();
		Activity bootup = startNext( launch, 5000 );
		return (TabActivity) startNext( bootup, 60000 );
	}

	/** The activity of the tab that the tab host shows. */
	public static Activity currentTab( TabActivity host )
	{
		return host.getLocalActivityManager().getCurrentActivity();
	}

	/** Draws the window of the activity into a PNG. */
	public static File savePng( Activity activity, File file ) throws IOException
	{
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap( Math.max( 1, root.getWidth() ), Math.max( 1, root.getHeight() ), Bitmap.Config.ARGB_8888 );
		root.draw( new Canvas( bitmap ) );
		file.getParentFile().mkdirs();
		try( FileOutputStream out = new FileOutputStream( file ) )
		{
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
		}
		return file;
	}
}
