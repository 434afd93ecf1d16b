package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

import nl.galreno.seksoa.extendedlistview.ExtendedListView;

public class CustomExtendedListView extends ExtendedListView {
	private CustomExtendedListViewLayoutListener layoutListener;

	public CustomExtendedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutListener(CustomExtendedListViewLayoutListener layoutListener) {
		this.layoutListener = layoutListener;
	}

	/**
	 * The listener is called twice per layout pass: once before the children are laid out and once
	 * after. It must accept both calls, and the first call sees the old child positions.
	 */
	@Override
	synchronized protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (layoutListener != null) {
			layoutListener.onAfterLayout();
		}
		super.onLayout(changed, l, t, r, b);
		if (layoutListener != null) {
			layoutListener.onAfterLayout();
		}
	}

	public interface CustomExtendedListViewLayoutListener {
		void onAfterLayout();
	}
}
