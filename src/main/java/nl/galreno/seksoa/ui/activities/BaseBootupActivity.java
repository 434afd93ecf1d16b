/*
 * Gates app startup. It first checks that Google Play services and the YouTube API service are
 * usable, and only then registers for push notifications and starts the bootup fragment. The
 * fragment reports a BootupStatus to the listener, which leads to one of three outcomes: an error
 * dialog that closes the screen, an offline notice that still continues, or continuing directly.
 * Continuing means starting the subclass's getNextActivityIntent target, passing on any "message"
 * extra, and finishing this activity. Subclasses must set a layout holding fragment_bootup before
 * calling executeBootupTask.
 */
package nl.galreno.seksoa.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.asynctasks.BootupStatus;
import nl.galreno.seksoa.businesslogic.managers.PushNotificationManager;
import nl.galreno.seksoa.ui.fragments.BootupFragment;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectFragment;
import roboguice.util.Ln;

public abstract class BaseBootupActivity extends RoboFragmentActivity
{
	/**
	 * Injected from the layout, so it is only usable once the content view has been set.
	 */
	@InjectFragment(R.id.fragment_bootup) private BootupFragment bootup;
	@Inject	private PushNotificationManager notificationManager;
	
	protected void executeBootupTask()
	{
		// The && short-circuits, so when Play services fail the YouTube check and its dialog are
		// skipped and at most one error dialog appears. When either check fails nothing else runs
		// here, and dismissing that dialog finishes the activity.
		if( isGooglePlayServicesAvailable() && isYouTubeApiAvailable() )
		{
			// register device for push notifications
			notificationManager.registerDeviceForPushNoticiations( this );
			
			bootup.setListener( new BootupFragment.BootupListener()
			{
				
				@Override
				public void onBootupFinished( BootupStatus result )
				{
					// Each handled status ends in a dialog or in leaving this activity for the
					// next one.
					switch( result )
					{
						case Failed:
							failAndExit();
							break;
						case Offline:
							showOfflineDialog();
							break;
						case Online:
							startNextActivity();
							break;
					}
				}

			});
			
			bootup.start();
		}
	}
	
	private boolean isGooglePlayServicesAvailable()
	{
		boolean result = true;
		
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable( this );
		if( status != ConnectionResult.SUCCESS )
		{
			Dialog errorDialog = null;
			// These three statuses get their own dialog, and any other failure status is shown as
			// the SERVICE_MISSING dialog so the user still gets a prompt.
			if( status == ConnectionResult.SERVICE_MISSING || status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || status == ConnectionResult.SERVICE_DISABLED )
			{
				errorDialog = GooglePlayServicesUtil.getErrorDialog( status, this, 1 );
			}
			else
			{
				errorDialog = GooglePlayServicesUtil.getErrorDialog( ConnectionResult.SERVICE_MISSING, this, 1 );
			}
			
			// Dismissing the dialog in any way closes the activity, since startup does not go on
			// without the services.
			errorDialog.setOnDismissListener( new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss( DialogInterface dialog )
				{
					finish();
				}
			} );
			errorDialog.show();
			
			result = false;
		}
		
		return result;
	}
	
	private boolean isYouTubeApiAvailable()
	{
		boolean result = true;
		
		YouTubeInitializationResult status = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable( this );
		// A dialog appears only for a result that is not SUCCESS and that the user can resolve.
		if( status != YouTubeInitializationResult.SUCCESS && status.isUserRecoverableError() )
		{
			// The cancel listener does nothing itself, but cancelling also dismisses the dialog,
			// so the dismiss listener below still finishes the activity.
			Dialog errorDialog = status.getErrorDialog( this, 0, new DialogInterface.OnCancelListener() 
			{
				@Override
				public void onCancel( DialogInterface dialog )
				{
				}
			} );
			
			errorDialog.setOnDismissListener( new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss( DialogInterface dialog )
				{
					finish();
				}
			} );
			errorDialog.show();
			
			result = false;
		}
		
		return result;
	}
	
	private void showOfflineDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		
		builder.setTitle( "Offline" );
		builder.setMessage( "De Seksoa site is niet bereikbaar.\n\nDe applicatie zal starten in de offline modus; niet alle data zal beschikbaar zijn." );
		// The only button continues to the next activity anyway, with limited data.
		builder.setNegativeButton( "Start applicatie in offline modus", new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick( DialogInterface dialog, int button )
			{
				startNextActivity();
			}
        } );
		builder.show();
	}
	
	private void failAndExit()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		
		builder.setTitle( "Fout bij starten applicatie" );
		builder.setMessage( "Er is iets fout gegaan bij het starten van de applicatie. De applicatie wordt nu afgesloten.\n\nStart de applicatie een tijdje later nogmaals op." );
		// The button only finishes this activity.
		builder.setNegativeButton( "Sluit applicatie af", new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick( DialogInterface dialog, int button )
			{
				finish();
			}
        } );
		builder.show();
	}

	private void startNextActivity()
	{
		Intent intent = getNextActivityIntent();
		
        // setFlags replaces any flags already on the subclass's intent with CLEAR_TOP, so an
        // existing instance of the target in the task is reused and activities above it are
        // removed.
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        
        Ln.e("startNextActivity");
        // Any "message" extra received by this activity is copied onto the next intent.
        if(getIntent().hasExtra("message")) {
        	Ln.e("startNextActivity " + getIntent().getStringExtra("message"));
        	intent.putExtra("message", getIntent().getStringExtra("message"));
        }
        
        startActivity( intent );
		// Finishing keeps the bootup screen out of the back stack.
		finish();
	}
	
    protected abstract Intent getNextActivityIntent();
}
