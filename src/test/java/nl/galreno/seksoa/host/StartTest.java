package nl.galreno.seksoa.host;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.TabActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: LaunchActivity as the launcher starts it, with the content service stand-in running, each
 * activity it starts started in turn, at phone and at tablet size. Prints where it ends and saves a PNG.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class StartTest
{
	private Activity start( String size ) throws Exception
	{
		TabActivity host = AppHost.launch( null );
		Activity tab = AppHost.currentTab( host );
		// A few seconds for the images to come in from the content service, as a user would wait.
		long shown = System.currentTimeMillis() + 3000;
		AppHost.runUntil( () -> System.currentTimeMillis() > shown, 10000 );
		File png = AppHost.savePng( host, new File( "target/start-" + size + ".png" ) );
		System.out.println( "Start at " + size + " size ended on " + host.getClass().getName() + ", tab "
				+ tab.getClass().getSimpleName() + "; screen saved as " + png.getPath() );
		return tab;
	}

	@Test
	public void phone() throws Exception
	{
		assertEquals( nl.galreno.seksoa.ui.activities.phone.HomeActivity.class, start( "phone" ).getClass() );
	}

	@Test
	@Config( qualifiers = "xlarge" )
	public void tablet() throws Exception
	{
		assertEquals( nl.galreno.seksoa.ui.activities.tablet.HomeActivity.class, start( "tablet" ).getClass() );
	}
}
