/*
 * Outcome of a content refresh: changes applied, none found, failed, or offline.
 */
package nl.galreno.seksoa.businesslogic.asynctasks;

public enum RefreshContentStatus
{
	HasChanges, NoChanges, Failure, Offline;
}
