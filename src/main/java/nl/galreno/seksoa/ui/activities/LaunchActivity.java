/*
 * Entry screen with no UI. It initialises Flurry, turns off HTTP keep-alive for the whole process,
 * picks the tablet or phone bootup activity from the layout, forwards any "message" extra and
 * finishes itself.
 */
package nl.galreno.seksoa.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.ui.activities.tablet.BootupActivity;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import roboguice.activity.RoboActivity;

public class LaunchActivity extends RoboActivity
{
	@Inject private LayoutUtil layoutUtil;
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        // init flurry
        FlurryAgent.init( this, getResources().getString( R.string.flurry_api_key ) );
        
        // This process-wide property makes HttpURLConnection close each connection after its
        // request instead of reusing it.
        System.setProperty( "http.keepAlive", "false" );
        
        // bouw intent
        Intent intent = null;
        
        if( layoutUtil.isTabletLayout() )
        {
        	intent = new Intent( this, BootupActivity.class );
        }
        else
        {
        	intent = new Intent( this, nl.galreno.seksoa.ui.activities.phone.BootupActivity.class );
        }
        
        // pas intent evt. aan:
        if(getIntent().hasExtra("message"))
        	intent.putExtra("message", getIntent().getStringExtra("message"));
        
        // start intent
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        // CLEAR_TOP is set just before this, so a bootup instance already in the task is reused
        // and anything above it is cleared.
        startActivity( intent );
        
        // afsluiten beginscherm
        finish();
    }
}
