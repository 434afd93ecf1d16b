/*
 * Checks that LaunchActivity, started the way the launcher starts it, finishes straight away and
 * hands off to the phone or the tablet BootupActivity depending on screen size. Any "message"
 * extra is passed on unchanged. Both tests go through launch and then inspect the intent that was
 * started next.
 */
package nl.galreno.seksoa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith( RobolectricTestRunner.class )
public class LaunchActivityTest
{
	/**
	 * Adds the message extra only when message is non-null and runs LaunchActivity through setup.
	 * It then requires the activity to be finishing and returns the next intent that activity
	 * started, so a caller sees where the launch went.
	 */
	private Intent launch( String message )
	{
		Intent intent = new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER );
		if( message != null )
		{
			intent.putExtra( "message", message );
		}
		Activity activity = Robolectric.buildActivity( LaunchActivity.class, intent ).setup().get();
		assertTrue( activity.isFinishing() );
		return shadowOf( activity ).getNextStartedActivity();
	}

	@Test
	public void phoneSizeStartsPhoneBootupWithTheMessage()
	{
		Intent next = launch( "Nieuwe test" );
		assertEquals( nl.galreno.seksoa.ui.activities.phone.BootupActivity.class.getName(), next.getComponent().getClassName() );
		assertEquals( "Nieuwe test", next.getStringExtra( "message" ) );
	}

	@Test
	@Config( qualifiers = "xlarge" )
	public void tabletSizeStartsTabletBootup()
	{
		Intent next = launch( null );
		assertEquals( nl.galreno.seksoa.ui.activities.tablet.BootupActivity.class.getName(), next.getComponent().getClassName() );
		assertTrue( !next.hasExtra( "message" ) );
	}
}
