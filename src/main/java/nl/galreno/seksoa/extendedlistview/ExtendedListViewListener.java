/*
 * Callbacks an implementer provides: a view for a position given a target view, and
 * current-position notices.
 */
package nl.galreno.seksoa.extendedlistview;

import android.view.View;

public interface ExtendedListViewListener {

	public View requestView(int position, View target);
	
	public void currentIndex(int position);

}
