/*
 * Turns drags on a plain view into start, move and end callbacks. The GestureDetector reports
 * drags through onScroll, which raises start once and then passes the raw X of the gesture's first
 * touch and of the current one. onTouchEvent itself raises end on the lifting or cancelled event.
 * isScrolling links the two paths.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ScrollGrabber extends View implements GestureDetector.OnGestureListener {

    public interface ScrollGrabberListener {
        public void onGrabberScroll(float startX, float finishX);
        public void onGrabberScrollStart();
        public void onGrabberScrollEnd();
    }

    private boolean isScrolling;
    private ScrollGrabberListener listener;
    private GestureDetector gestureDetector;

    public ScrollGrabber(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector = new GestureDetector(context, this);
    }

    public void setListener(ScrollGrabberListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_UP or ACTION_CANCEL ends a scroll here. The end is reported before the event
        // reaches the gesture detector.
        if (isScrolling && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            isScrolling = false;

            if (listener != null) {
                listener.onGrabberScrollEnd();
            }
        }

        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!isScrolling && listener != null) {
            listener.onGrabberScrollStart();
        }

        // Set even without a listener, so an end event still resets it.
        isScrolling = true;
        if (listener != null) {
            listener.onGrabberScroll(e1.getRawX(), e2.getRawX());
        }

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
