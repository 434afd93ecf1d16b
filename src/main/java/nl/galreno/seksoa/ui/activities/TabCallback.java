/*
 * Tab lifecycle hooks that both base activities give empty defaults for.
 */
package nl.galreno.seksoa.ui.activities;

import nl.galreno.seksoa.ui.Tab;

public interface TabCallback
{
	public void onTabActivated();
	public void onTabDeactivated();
    public void onTabSelected( Tab tab );
}
