/*
 * Phone bootup screen: sets the bootup layout, runs the shared bootup checks, and continues to the
 * phone TabHostActivity.
 */
package nl.galreno.seksoa.ui.activities.phone;

import android.content.Intent;
import android.os.Bundle;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.ui.activities.BaseBootupActivity;
import nl.galreno.seksoa.ui.fragments.BootupFragment;

import roboguice.inject.InjectFragment;

public class BootupActivity extends BaseBootupActivity
{
	@InjectFragment(R.id.fragment_bootup) private BootupFragment bootup;
	
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        setContentView( R.layout.activity_bootup );
        
        // Must follow setContentView, since the inherited bootup fragment is injected from this
        // layout.
        executeBootupTask();
    }
    
    @Override
    protected Intent getNextActivityIntent()
    {
    	return new Intent( this, TabHostActivity.class );
    }
}
