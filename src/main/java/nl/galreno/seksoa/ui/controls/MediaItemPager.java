/*
 * A ViewPager of MediaItemViews that grows and shrinks its parent container between two heights.
 * The collapsed height is taken from the parent at the first layout where it is non-zero. The
 * expanded height is set by the caller. Taps on a page go through DoubleClickListener into
 * toggleExpanded. That expands the container, collapses it on tablets, or opens the zoom overlay
 * on phones. Page selection, drag start and settle, and expansion changes are reported to
 * MediaItemPagerListener. setExpandedHeight should come before setMediaItems, since each page
 * copies that height when it is created.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.google.inject.Inject;

import nl.galreno.seksoa.businesslogic.models.MediaItem;
import nl.galreno.seksoa.businesslogic.util.UrlFactory;
import nl.galreno.seksoa.ui.activities.phone.ImageZoomOverlayActivity;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import roboguice.RoboGuice;

/**
 * Displays the Media ViewPager.
 * 
 */
public class MediaItemPager extends ViewPager {
    @Inject private LayoutUtil layoutUtil;

    private MediaItemPagerListener listener;
    /**
     * Shared with the adapter, which reads its length and entries. getCurrentMediaItem indexes it
     * by the current page.
     */
    private MediaItem[] mediaItems;
    private boolean expanded;
    private Animation animation;
    /**
     * 0 means not measured yet. onLayout keeps retrying until the parent reports a non-zero
     * height.
     */
    private int collapsedHeight;
    private int expandedHeight;
    private int index;

    public MediaItemPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        RoboGuice.getInjector(context).injectMembers(this);

        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                index = position;
                if (listener != null) {
                    listener.onMediaItemSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {
                // DRAGGING reports true and SETTLING reports false. A drag released without
                // settling sends no false from this listener.
                if (state == ViewPager.SCROLL_STATE_DRAGGING && listener != null) {
                    listener.onIsDragging(true);
                }

                if (state == ViewPager.SCROLL_STATE_SETTLING && listener != null) {
                    listener.onIsDragging(false);
                }
            }
        });

        expanded = false;
    }

    /**
     * Assigns a listener which will be notified when the user selects another MediaItem.
     * 
     * @param listener
     */
    public void setListener(MediaItemPagerListener listener) {
        this.listener = listener;
    }

    public void setMediaItems(MediaItem[] mediaItems) {
        this.mediaItems = mediaItems;
        // A fresh adapter on each call rebuilds every page from the new array.
        setAdapter(new MediaItemPagerAdapter());
    }

    /**
     * The animated path collapses through setExpanded, which also notifies the listener. The
     * direct path sets the height without notifying, and skips it when the collapsed height is
     * still unmeasured. Both return to the first page.
     */
    public void reset(boolean animate) {
        if (animate) {
            setExpanded(false);
        } else {
            expanded = false;

            if (collapsedHeight > 0) {
                setContainerHeight(collapsedHeight);
            }
        }

        setCurrentItem(0, animate);
    }

    public MediaItem[] getMediaItems() {
        return mediaItems;
    }

    /**
     * Requires setMediaItems with a non-empty array first, or the index lookup fails.
     */
    public MediaItem getCurrentMediaItem() {
        return mediaItems[getCurrentItem()];
    }

    public void setExpandedHeight(int expandedHeight) {
        this.expandedHeight = expandedHeight;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (collapsedHeight == 0) {
            collapsedHeight = getContainerHeight();
        }
    }

    /**
     * Collapsed always expands. When expanded, tablets collapse and phones open the zoom overlay
     * instead.
     */
    private void toggleExpanded() {
        if (expanded && layoutUtil.isTabletLayout()) {
            setExpanded(false);
        } else if (expanded) {
            showImageZoomOverlay();
        } else {
            setExpanded(true);
        }
    }

    private void setExpanded(boolean expanded) {
        // Clearing a running animation lets the new one start from the container's current height,
        // even mid-transition. The listener hears the new state before the animation runs.
        if (animation != null) {
            clearAnimation();
        }

        if (expanded) {
            this.expanded = true;
            animation = new ExpandAnimation(getContainerHeight(), expandedHeight);
        } else {
            this.expanded = false;
            animation = new ExpandAnimation(getContainerHeight(), collapsedHeight);
        }

        if (listener != null) {
            listener.onExpandedStateChanged(expanded);
        }

        startAnimation(animation);
    }

    private void showImageZoomOverlay() {
        MediaItem item = getCurrentMediaItem();
        String imageUrl = new UrlFactory().createMediaItemImageURL(item, 0, 0).toExternalForm();
        // The image URL travels to the overlay activity as a string extra, next to the item's
        // caption.
        Intent zoomOverlayIntent = new Intent(getContext(), ImageZoomOverlayActivity.class);
        zoomOverlayIntent.putExtra("title", item.getCaption());
        zoomOverlayIntent.putExtra("image_url", imageUrl);

        getContext().startActivity(zoomOverlayIntent);
    }

    /**
     * Resizes the parent, not the pager itself. ExpandAnimation calls it on every frame.
     */
    private void setContainerHeight(int height) {
        ViewGroup layout = (ViewGroup) getParent();
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = height;
        layout.setLayoutParams(params);
    }

    private int getContainerHeight() {
        ViewGroup layout = (ViewGroup) getParent();
        layout.getLayoutParams();
        return layout.getHeight();
    }

    public interface MediaItemPagerListener {
        void onExpandedStateChanged(boolean isExpanded);

        void onMediaItemSelected(int index);

        void onIsDragging(boolean isDragging);
    }

    /**
     * The first click schedules a check after 200 ms. Further clicks in that window only raise the
     * count. For example, taps at 0 ms and 120 ms reach the check with a count of 2 and call
     * onDoubleClick. Every page gets its own instance, so counts never mix between pages.
     */
    private abstract class DoubleClickListener implements View.OnClickListener {
        private final long DOUBLE_CLICK_TIME_DELTA = 200;
        private int clickCount = 0;

        @Override
        public void onClick(final View v) {
            ++clickCount;

            if (clickCount <= 1) {
                postDelayed(new Runnable() {
                    public void run() {
                        if (clickCount > 1) {
                            onDoubleClick(v);
                        } else {
                            onSingleClick(v);
                        }

                        clickCount = 0;
                    }

                }, DOUBLE_CLICK_TIME_DELTA);
            }
        }

        public abstract void onSingleClick(View v);

        public abstract void onDoubleClick(View v);
    }

    private class MediaItemPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mediaItems.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity, because instantiateItem returns the view itself as
            // the key.
            return view == (MediaItemView) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MediaItemView mediaItemView = new MediaItemView(getContext(), null);
            mediaItemView.setPlayVideoEnabled(true);
            // Each page copies expandedHeight when it is created. Changing the height later does
            // not affect pages that already exist.
            mediaItemView.setFixedHeight(expandedHeight);
            mediaItemView.setMediaItem(mediaItems[position]);
            mediaItemView.setOnClickListener(new DoubleClickListener() {

                @Override
                public void onSingleClick(View v) {
                    toggleExpanded();
                }

                @Override
                public void onDoubleClick(View v) {
                    // On a phone, a double tap while expanded collapses the container instead of
                    // opening the overlay. Otherwise it acts like a single tap.
                    if (expanded && layoutUtil.isTabletLayout() == false) {
                        setExpanded(false);
                    } else {
                        toggleExpanded();
                    }
                }
            });

            // The page is added to the container here and removed again in destroyItem, as
            // PagerAdapter requires.
            container.addView(mediaItemView);

            return mediaItemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    private class ExpandAnimation extends Animation {
        private int startHeight;
        private int endHeight;

        private ExpandAnimation(int startHeight, int endHeight) {
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(250);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // Worked example: from 300 to 800 at interpolatedTime 0.5, the height is 550. The 250
            // ms duration spreads these steps across the frames.
            int height = (int) ((endHeight - startHeight) * interpolatedTime + startHeight);
            setContainerHeight(height);
        }
    }
}
