/*
 * Outcome of startup loading: failed, completed online, or completed offline.
 */
package nl.galreno.seksoa.businesslogic.asynctasks;

public enum BootupStatus
{
	Failed, Online, Offline;
}
