/*
 * Wraps a media pager with a title overlay, a count view, a caption bar that slides in, and an
 * optional external paging indicator. Callbacks from the pager drive the rest. Expanding slides
 * the title overlay down out of view and hides the count. The caption bar slides up when the pager
 * is expanded, is not being dragged and the current item has a non-blank caption. setData fills
 * the texts and items and puts the title overlay back in view, and reset does the same without new
 * data while also hiding the caption bar. All slides are 100 ms translationY animations that start
 * from the current offset.
 */
package nl.galreno.seksoa.ui.controls.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.models.MediaItem;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.controls.MediaItemCountView;
import nl.galreno.seksoa.ui.controls.MediaItemPager;
import nl.galreno.seksoa.ui.controls.PagingIndicator;

import org.apache.commons.lang3.StringUtils;

import roboguice.RoboGuice;

public class ExtendedMediaItemPager extends RelativeLayout
{
    @Inject
    private Assets assets;

    /**
     * Read each time the count's visibility is set, so a change only shows at the next setData,
     * reset or collapse.
     */
    private boolean showCount = true;

    private MediaItemPager pager;
    private MediaItemCountView count;
    private ViewGroup overlay;
    private TextView overlayTitle;
    private TextView overlaySubtitle;
    private ViewGroup captionOverlay;
    private TextView caption;

    /**
     * captionOverlayHeight stays 0 until the caption bar first has a height, which lets its layout
     * listener recognise that first pass.
     */
    private int captionOverlayHeight;
    private int overlayHeight;

    private PagingIndicator pagingIndicator;

    public ExtendedMediaItemPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        RoboGuice.getInjector(context).injectMembers(this);

        LayoutInflater.from(context).inflate(R.layout.c_extended_mediaitempager, this, true);

        pager = (MediaItemPager) findViewById(R.id.news_mediaitempager_pager);

        count = (MediaItemCountView) findViewById(R.id.news_mediaitempager_count);

        overlay = (ViewGroup) findViewById(R.id.news_mediaitempager_overlay);
        overlayTitle = (TextView) findViewById(R.id.news_mediaitempager_overlay_title);
        overlaySubtitle = (TextView) findViewById(R.id.news_mediaitempager_overlay_subtitle);

        captionOverlay = (ViewGroup) findViewById(R.id.news_mediaitempager_caption_overlay);
        caption = (TextView) findViewById(R.id.news_mediaitempager_caption);

        overlayTitle.setTypeface(assets.getStandardBoldTypeface());
        overlaySubtitle.setTypeface(assets.getStandardTypeface());
        caption.setTypeface(assets.getStandardBoldTypeface());

        pager.setListener(new MediaItemPager.MediaItemPagerListener()
        {
            @Override
            public void onMediaItemSelected(int position)
            {
                // Swiping to another item while expanded refreshes the caption. If the new item
                // has no caption, the bar becomes invisible instead.
                if (pager.isExpanded())
                {
                    setCaptionEnabled(true);
                }

                // The indicator is optional and does nothing until setPagingIndicator has been
                // called.
                if (pagingIndicator != null)
                {
                    pagingIndicator.setSelectedIndicatorIndex(position);
                }
            }

            @Override
            public void onExpandedStateChanged(boolean expanded)
            {
                // The overlay and caption move in opposite directions: expanding hides the title
                // overlay and shows the caption, and collapsing reverses both.
                setExpanded(expanded);
                setCaptionEnabled(expanded);
            }

            @Override
            public void onIsDragging(boolean dragging)
            {
                // While expanded, the caption slides away during a drag and comes back when the
                // drag ends. While collapsed, drags leave it alone.
                if (pager.isExpanded())
                {
                    setCaptionEnabled(!dragging);
                }
            }
        });

        captionOverlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout()
            {
                // Heights are 0 before the first real layout, so the listener waits for a positive
                // height and then removes itself.
                if (captionOverlay.getHeight() > 0)
                {
                    // On the first measurement the bar is pushed down by its full height so it
                    // starts hidden. For example, a 60 px bar gets translationY 60.
                    if (captionOverlayHeight == 0)
                    {
                        ViewHelper.setTranslationY(captionOverlay, captionOverlay.getHeight());
                    }

                    captionOverlayHeight = captionOverlay.getHeight();

                    captionOverlay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        overlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout()
            {
                if (overlay.getHeight() > 0)
                {
                    overlayHeight = overlay.getHeight();

                    overlay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    public void setShowCount(boolean showCount)
    {
        this.showCount = showCount;
    }

    public void setData(String title, String subtitle, MediaItem[] mediaItems)
    {
        overlayTitle.setText(title);
        overlaySubtitle.setText(subtitle);

        // The pager and indicator are only updated when there is at least one item. The count view
        // below gets the array either way.
        if (mediaItems.length > 0)
        {
            pager.setMediaItems(mediaItems);

            if (pagingIndicator != null)
            {
                pagingIndicator.setNumberOfIndicators(mediaItems.length);
            }
        }

        // Returns to the collapsed look: the count follows showCount, the caption text is cleared
        // and the title overlay goes back to offset 0.
        pager.reset(false);
        count.setMediaItems(mediaItems);
        count.setVisibility(showCount ? VISIBLE : GONE);
        caption.setText("");

        ViewHelper.setTranslationY(overlay, 0);
    }

    public MediaItemPager getMediaItemPager()
    {
        return pager;
    }

    public void setPagingIndicator(PagingIndicator pagingIndicator)
    {
        this.pagingIndicator = pagingIndicator;
    }

    public void reset()
    {
        pager.reset(false);
        count.setVisibility(showCount ? VISIBLE : GONE);
        caption.setText("");

        // Unlike setData, reset also hides the caption bar by moving it down by its current
        // height.
        ViewHelper.setTranslationY(captionOverlay, captionOverlay.getHeight());
        ViewHelper.setTranslationY(overlay, 0);
    }

    private void setExpanded(boolean isExpanded)
    {
        if (isExpanded)
        {
            count.setVisibility(GONE);

            // Animates from the current offset, so an interrupted slide carries on from where it
            // was instead of jumping.
            ObjectAnimator.ofFloat(overlay, "translationY", ViewHelper.getTranslationY(overlay), overlay.getHeight()).setDuration(100).start();
        }
        else
        {
            count.setVisibility(showCount ? VISIBLE : GONE);

            ObjectAnimator.ofFloat(overlay, "translationY", ViewHelper.getTranslationY(overlay), 0).setDuration(100).start();
        }
    }

    private void setCaptionEnabled(boolean isEnabled)
    {
        if (isEnabled)
        {
            // The bar only slides up when the current item has a caption. Otherwise
            // setCaptionForCurrentItem has already made it invisible.
            boolean showCaption = setCaptionForCurrentItem();

            if (showCaption)
            {
                ObjectAnimator.ofFloat(captionOverlay, "translationY", ViewHelper.getTranslationY(captionOverlay), 0).setDuration(100).start();
            }
        }
        else
        {
            // Hiding always slides the bar down by its own height, whatever the caption is.
            ObjectAnimator.ofFloat(captionOverlay, "translationY", ViewHelper.getTranslationY(captionOverlay), captionOverlay.getHeight()).setDuration(100).start();
        }
    }

    private boolean setCaptionForCurrentItem()
    {
        // The caption text is set here, before the caller slides the bar in.
        String captionText = pager.getCurrentMediaItem().getCaption();

        if (StringUtils.isNotBlank(captionText))
        {
            captionOverlay.setVisibility(VISIBLE);
            caption.setText(captionText);

            return true;
        }
        else
        {
            // INVISIBLE keeps the bar in the layout, unlike GONE.
            captionOverlay.setVisibility(INVISIBLE);

            return false;
        }
    }
}
