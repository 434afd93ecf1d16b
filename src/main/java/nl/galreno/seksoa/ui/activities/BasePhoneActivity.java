/*
 * Shared base for phone screens hosted inside the phone TabHostActivity. It opens a Flurry session
 * in onStart and ends it in onStop, reports pause and resume to MyApplication, and links its
 * scroll grabber to the parent. The parent must be a TabHostActivity that also implements
 * ScrollGrabber.ScrollGrabberListener, or the casts fail. Tab callbacks and the refresh hook are
 * empty for subclasses to override.
 */
package nl.galreno.seksoa.ui.activities;

import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

import nl.galreno.seksoa.MyApplication;
import nl.galreno.seksoa.R;
import nl.galreno.seksoa.ui.Tab;
import nl.galreno.seksoa.ui.activities.phone.TabHostActivity;
import nl.galreno.seksoa.ui.controls.ScrollGrabber;
import nl.galreno.seksoa.ui.controls.phone.TitleBar;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class BasePhoneActivity extends RoboFragmentActivity implements TabCallback
{
    @InjectView(R.id.menu_grabber) private ScrollGrabber grabber;
    @InjectView(R.id.titlebar) protected TitleBar titleBar;
    
    @Override
    protected void onStart()
    {
        super.onStart();
        
        FlurryAgent.onStartSession( this, getResources().getString( R.string.flurry_api_key ) );
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        
        FlurryAgent.onEndSession( this );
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
    
    @Override
    public void onAttachedToWindow()
    {
    	// Routes the grabber's events to the hosting parent activity.
    	grabber.setListener( (ScrollGrabber.ScrollGrabberListener)getParent() );
    }
    
    @Override
	protected void onPause()
	{
		((MyApplication)getApplication()).onActivityPause();
		
		// The application is told about the pause before the superclass pause runs, and about the
		// resume only after the superclass resume.
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		((MyApplication)getApplication()).onActivityResume( this );
	}
    
    public void toggleMenu()
    {
    	TabHostActivity parent = (TabHostActivity)getParent();
    	parent.toggleMenu();
    }
    
    public void setScrollGrabberWidth( int width )
	{
		ViewGroup.LayoutParams params = grabber.getLayoutParams();
		// Width is in pixels as given, and the params are set back on the view so the change takes
		// effect.
		params.width = width;
		grabber.setLayoutParams( params );
	}
    
    public void onBackButtonPressed()
    {
    	onBackPressed();
    }
    
    public void onRefreshButtonPressed()
    {
    	
    }
}
