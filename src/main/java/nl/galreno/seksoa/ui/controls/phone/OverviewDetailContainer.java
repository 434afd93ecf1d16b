/*
 * A ViewAnimator whose children, in order, are the loading, overview, detail and extra-detail
 * views. setCurrentState shows the child matching the state's index and picks the slide direction
 * by comparing indices.
 */
package nl.galreno.seksoa.ui.controls.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

import nl.galreno.seksoa.R;

public class OverviewDetailContainer extends ViewAnimator {
    /**
     * Null until the first call to setCurrentState.
     */
    private OverviewDetailContainerState currentState;

    public OverviewDetailContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The initial child appears without any animation.
        setAnimateFirstView(false);
    }

    public OverviewDetailContainerState getCurrentState() {
        return currentState;
    }

    public void setCurrentState(OverviewDetailContainerState state) {
        setCurrentState(state, true);
    }

    public void setCurrentState(OverviewDetailContainerState state, boolean animate) {
        // Setting the same state again does nothing.
        if (state != currentState) {
            // Animations run only between non-loading states when a previous state exists;
            // switching to or from loading is instant. From overview (1) to detail (2) the view
            // pushes in from the right, and from detail (2) back to overview (1) it pushes in from
            // the left.
            if (animate && currentState != null && currentState.getIndex() != 0 && state.getIndex() != 0) {
                // going up ('into' a detailview) or going down ('out of' a detailview)
                if (currentState.getIndex() < state.getIndex()) {
                    setInAnimation(getContext(), R.anim.push_in_right);
                    setOutAnimation(getContext(), R.anim.push_out_left);
                } else {
                    setInAnimation(getContext(), R.anim.push_in_left);
                    setOutAnimation(getContext(), R.anim.push_out_right);
                }
            } else {
                setInAnimation(null);
                setOutAnimation(null);
            }
            currentState = state;
            setDisplayedChild(state.getIndex());
        }
    }

    /**
     * These indices must match the order of the children in the layout.
     */
    public static enum OverviewDetailContainerState {
        StateLoading(0), StateOverview(1), StateDetail(2), StateExtraDetail(3);
        private int index;

        OverviewDetailContainerState(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
