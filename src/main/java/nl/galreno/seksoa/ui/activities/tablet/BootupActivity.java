package nl.galreno.seksoa.ui.activities.tablet;

import android.content.Intent;
import android.os.Bundle;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.ui.activities.BaseBootupActivity;
import nl.galreno.seksoa.ui.fragments.BootupFragment;

import roboguice.inject.InjectFragment;
import roboguice.util.Ln;

/** Tablet bootup activity that runs the bootup task. */
public class BootupActivity extends BaseBootupActivity {
	@InjectFragment(R.id.fragment_bootup) private BootupFragment bootup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the bootup task starts, so the injected bootup fragment exists while the task
		// runs.
		setContentView(R.layout.activity_bootup);
		Ln.e("BootupActivity onCreate");
		
		executeBootupTask();
	}
	
	/**
	 * The tablet build continues to TabHostActivity once bootup completes.
	 */
	@Override
	protected Intent getNextActivityIntent()
	{
		// Forward to the tab host once bootup is complete.
		return new Intent(this, TabHostActivity.class);
	}
}
