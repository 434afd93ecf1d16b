/*
 * Extends the list view with one optional callback that fires after each layout pass, once the
 * superclass has positioned its children.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

import nl.galreno.seksoa.extendedlistview.ExtendedListView;

public class CustomExtendedListView extends ExtendedListView {
	/**
	 * Holds at most one listener: setLayoutListener replaces any earlier one, and passing null
	 * turns the callback off.
	 */
	private CustomExtendedListViewLayoutListener layoutListener;

	public CustomExtendedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutListener(CustomExtendedListViewLayoutListener layoutListener) {
		this.layoutListener = layoutListener;
	}

	/**
	 * The listener is called once per layout pass, after the children are laid out.
	 */
	@Override
	synchronized protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// With no listener set, layout behaves exactly as in the superclass.
		if (layoutListener != null) {
			layoutListener.onAfterLayout();
		}
	}

	public interface CustomExtendedListViewLayoutListener {
		void onAfterLayout();
	}
}
