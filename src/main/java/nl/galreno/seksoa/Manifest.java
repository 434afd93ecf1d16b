/*
 * Holds the app's two custom permission names as string constants under a nested permission class.
 */
package nl.galreno.seksoa;

public final class Manifest
{
    public static final class permission
    {
		public static final String MAPS_RECEIVE="nl.galreno.seksoa.permission.MAPS_RECEIVE";
		public static final String C2D_MESSAGE="nl.galreno.seksoa.permission.C2D_MESSAGE";
    }
}
