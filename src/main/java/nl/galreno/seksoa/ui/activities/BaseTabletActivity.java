/*
 * Shared base for tablet screens hosted in the tablet TabHostActivity. Besides Flurry sessions, it
 * restarts the app when it has been in the background too long. onPause stamps a static time that
 * every subclass instance shares, and onResume compares against it. A touch layer hides the title
 * bar keyboard on each touch and hands the event to onInterceptedTouch. Title bar and back
 * handling go through the parent TabHostActivity.
 */
package nl.galreno.seksoa.ui.activities;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;

import nl.galreno.seksoa.Device;
import nl.galreno.seksoa.R;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.Tab;
import nl.galreno.seksoa.ui.activities.tablet.TabHostActivity;
import nl.galreno.seksoa.ui.controls.TitleBar;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public abstract class BaseTabletActivity extends RoboFragmentActivity implements TabCallback
{
	/** Seconds in background after which the app is relaunched */
	private static final int ELAPSED_SECONDS_TO_TRIGGER_ENTER_FOREGROUND = 10 * 60;
	/** Last time activity has been paused */
	private static long onPauseTimeMillis;
	
	/** Android device wrapper */
	@Inject protected Device device;
	/** Asset loader */
	@Inject protected Assets assets;

	/** Layer that intercepts touches */
	@InjectView(R.id.touch_intercept_layer) private View touchInterceptLayer;
    	
    @Override
    protected void onStart()
    {
        super.onStart();
        
        FlurryAgent.onStartSession( this, getResources().getString( R.string.flurry_api_key ) );
        
        touchInterceptLayer.setOnTouchListener( new View.OnTouchListener()
    	{
			
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				getTitleBar().hideKeyboard();
				onInterceptedTouch( event );
				
				// Not consuming the touch lets it pass through to the views under the layer.
				return false;
			}
		} );
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        
        FlurryAgent.onEndSession( this );
    }
    
    @Override
    public void onAttachedToWindow()
    {
    	super.onAttachedToWindow();
    	getWindow().setFormat( PixelFormat.RGBA_8888 );
    }
    
    @Override
	public void onBackPressed()
	{
    	TabHostActivity parent = (TabHostActivity)getParent();
    	// The parent handles back first, and then the default behaviour finishes this activity.
    	parent.onBackPressed();
    	
		super.onBackPressed();
	}
    
    @Override
	protected void onPause()
	{
		// Static, so the last pause of any tablet screen counts, not just this one.
		onPauseTimeMillis = System.currentTimeMillis();
		
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		// relaunch if time out
		if( onPauseTimeMillis > 0 )
		{
			// Zero, meaning no pause was recorded in this process, skips the check. Example: a
			// pause of 601 s gives 601000 ms, above the 600000 ms limit, so the app relaunches.
			long elapsedMillis = System.currentTimeMillis() - onPauseTimeMillis;
			
			if( elapsedMillis > ELAPSED_SECONDS_TO_TRIGGER_ENTER_FOREGROUND * 1000L )
			{
				Intent intent = new Intent( this, LaunchActivity.class );
				startActivity( intent );
				// Ending the process right after starting LaunchActivity restarts the app fresh,
				// and super.onResume is never reached on this path.
				System.exit( 0 );
			}
		}
		
		super.onResume();
	}
	
	public TitleBar getTitleBar()
    {
		TabHostActivity parent = (TabHostActivity)getParent();
		return parent.getTitleBar();
    }
	
	public void onPauseActivity()
	{
		
	}
    
	public void onRestartActivity()
	{
		
	}
	
	public void onInterceptedTouch( MotionEvent event )
	{
		
	}
	
	public void onTabActivated()
	{
		
	}
	
	public void onTabDeactivated()
	{
		
	}
	
    public void onTabSelected( Tab tab )
    {
    	
    }
    
    protected TabHostActivity getTabHostActivity()
    {
    	return (TabHostActivity)getParent();
    }
}
