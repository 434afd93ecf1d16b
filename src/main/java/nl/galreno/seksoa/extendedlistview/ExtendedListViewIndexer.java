/*
 * Row of dot indicators: setNumItems rebuilds the inner container with one ExtendedListViewIndex
 * per item, and setIndex marks the dot at one position active and every other dot inactive.
 * setNumItems must run before setIndex, which walks the list that setNumItems builds.
 */
package nl.galreno.seksoa.extendedlistview;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ExtendedListViewIndexer extends LinearLayout {

	private LinearLayout container;
	private ArrayList<ExtendedListViewIndex> indexes;
	private LayoutParams idx_params;

	public ExtendedListViewIndexer(Context context, int width) {
		super(context);
		
		this.container = new LinearLayout(context);
		
		addView(this.container);
		
		// Every dot shares these 8 by 8 pixel params with 2 pixels on each side, so each dot takes
		// 12 pixels across; for example, 5 items need 60.
		this.idx_params = new LinearLayout.LayoutParams(8, 8);
		this.idx_params.rightMargin = 2;
		this.idx_params.leftMargin = 2;
	}

	public void setNumItems(int num_items) {
		this.container.removeAllViews();
		this.indexes = new ArrayList<ExtendedListViewIndex>();
		
		for(int i = 0; i < num_items; i++) {
			ExtendedListViewIndex idx = new ExtendedListViewIndex(getContext());
			
			this.container.addView(idx, this.idx_params);
			this.indexes.add(idx);
		}
	}
	
	public void setIndex(int idx) {
		int i = 0;
		// An index outside 0 to size-1 leaves every dot inactive.
		for(ExtendedListViewIndex i_eli : this.indexes) {
			if(i == idx) i_eli.setActive();
			else i_eli.setInactive();
			
			i++;
		}
	}
}
