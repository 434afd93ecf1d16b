/*
 * Combines a swipeable pager of an article's media items with two sliding overlays: an article
 * overlay with title, date, share and react buttons, and a caption overlay for the current item.
 * The pager's listener drives everything. Expanding slides the article overlay down by its height
 * and brings the caption up, changing the page updates the caption and the optional external
 * paging indicator, and dragging while expanded hides the caption. One-time layout listeners
 * record each overlay's height once it is measured and start the caption hidden below.
 * setNewsArticle binds a new article and returns the views to the collapsed look.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.models.MediaItem;
import nl.galreno.seksoa.businesslogic.models.NewsArticle;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.NavigationController;
import nl.galreno.seksoa.ui.util.DateHelper;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import org.apache.commons.lang3.StringUtils;

import roboguice.RoboGuice;

public class NewsMediaItemPager extends RelativeLayout {

    /**
     * Article handed to the share and react actions; it stays null until setNewsArticle is called.
     */
    private NewsArticle newsArticle;
    private MediaItemPager pager;
    private MediaItemCountView count;
    private PagingIndicator pagingIndicator;

    private ViewGroup overlay;
    private TextView title;
    private TextView date;
    private ImageButton shareButton;
    private ImageButton reactButton;

    private ViewGroup captionOverlay;
    private TextView caption;

    /**
     * Heights are recorded on the first measured layout; a captionOverlayHeight of 0 marks that
     * the caption overlay has not yet been pushed down.
     */
    private int captionOverlayHeight;
    private int overlayHeight;

    @Inject private Assets assets;
    @Inject private NavigationController controller;
    @Inject private LayoutUtil layoutUtil;

    public NewsMediaItemPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        RoboGuice.getInjector(context).injectMembers(this);

        LayoutInflater.from(context).inflate(R.layout.c_news_mediaitempager, this, true);

        pager = (MediaItemPager) findViewById(R.id.news_mediaitempager_pager);
        count = (MediaItemCountView) findViewById(R.id.news_mediaitempager_count);

        overlay = (ViewGroup)findViewById(R.id.news_mediaitempager_article_overlay);
        title = (TextView) findViewById(R.id.news_mediaitempager_article_title);
        date = (TextView) findViewById(R.id.news_mediaitempager_article_date);
        shareButton = (ImageButton) findViewById(R.id.news_mediaitempager_button_share);
        reactButton = (ImageButton) findViewById(R.id.news_mediaitempager_button_react);

        captionOverlay = (ViewGroup)findViewById(R.id.news_mediaitempager_caption_overlay);
        caption = (TextView) findViewById(R.id.news_mediaitempager_mediaitem_caption);

        title.setTypeface(assets.getStandardBoldTypeface());
        date.setTypeface(assets.getStandardTypeface());
        caption.setTypeface(assets.getStandardBoldTypeface());

        pager.setListener(new MediaItemPager.MediaItemPagerListener() {
            @Override
            public void onMediaItemSelected(int position) {
                // The caption follows the selection only while expanded; collapsed, it stays
                // hidden.
                if (pager.isExpanded()) {
                    setCaptionEnabled(true);
                }

                if (pagingIndicator != null) {
                    pagingIndicator.setSelectedIndicatorIndex(position);
                }
            }

            @Override
            public void onExpandedStateChanged(boolean expanded) {
                // Expanding and collapsing move both overlays together.
                toggleExpanded(expanded);
                setCaptionEnabled(expanded);
            }

            @Override
            public void onIsDragging(boolean isDragging) {
                // While expanded, the caption hides during a drag and comes back when the drag
                // stops.
                if (pager.isExpanded()) {
                    setCaptionEnabled(!isDragging);
                }
            }
        });

        reactButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.reactToNewsArticle(newsArticle);
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.shareNewsArticle(newsArticle);
            }
        });

        // Waits for a measured height, then moves the caption overlay down by its own height so it
        // starts hidden below, and removes itself so this runs once.
        captionOverlay.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (captionOverlay.getHeight() > 0) {
                        if (captionOverlayHeight == 0) {
                            ViewHelper.setTranslationY(captionOverlay, captionOverlay.getHeight());
                        }

                        captionOverlayHeight = captionOverlay.getHeight();

                        captionOverlay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        );

        // Only records the height; the article overlay is not moved here.
        overlay.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (overlay.getHeight() > 0) {
                        overlayHeight = overlay.getHeight();

                        overlay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        );
    }

    /**
     * Optional: while it is null, selection and count updates for the indicator are skipped. It
     * must be set before setNewsArticle for the page count to reach it.
     */
    public void setPagingIndicator(PagingIndicator pagingIndicator) {
        this.pagingIndicator = pagingIndicator;
    }

    public MediaItemPager getMediaItemPager() {
        return pager;
    }

    /**
     * The pager and indicator get new items only when the article has any, while the pager reset,
     * the count and the collapsed look are always applied.
     */
    public void setNewsArticle(NewsArticle newsArticle) {
        this.newsArticle = newsArticle;

        title.setText(newsArticle.getTitle());
        date.setText(DateHelper.getNewsDateFormat().format(newsArticle.getDate()));

        if (newsArticle.getMediaItems().length > 0) {
            pager.setMediaItems(newsArticle.getMediaItems());

            if (pagingIndicator != null) {
                pagingIndicator.setNumberOfIndicators(newsArticle.getMediaItems().length);
            }
        }

        pager.reset(false);
        count.setMediaItems(newsArticle.getMediaItems());

        count.setVisibility(VISIBLE);
        caption.setText("");
        ViewHelper.setTranslationY(overlay, 0);
    }

    /**
     * Resets the pager. The count, caption and both overlays are restored only when the pager
     * still reports expanded after that reset.
     */
    public void reset() {
        pager.reset(false);

        if (pager.isExpanded()) {
            count.setVisibility(VISIBLE);
            caption.setText("");
            ViewHelper.setTranslationY(captionOverlay, captionOverlay.getHeight());
            ViewHelper.setTranslationY(overlay, 0);
        }
    }

    /**
     * Slides the article overlay over 100 ms, starting from its current offset so an animation
     * already under way continues smoothly. The count is hidden while expanded.
     */
    private void toggleExpanded(boolean isExpanded) {
        if (isExpanded) {
            count.setVisibility(GONE);

            ObjectAnimator.ofFloat(
                    overlay,
                    "translationY",
                    ViewHelper.getTranslationY(overlay),
                    overlay.getHeight()
            ).setDuration(100).start();
        } else {
            count.setVisibility(VISIBLE);

            ObjectAnimator.ofFloat(
                    overlay,
                    "translationY",
                    ViewHelper.getTranslationY(overlay),
                    0
            ).setDuration(100).start();
        }
    }

    /**
     * Showing first fills in the current item's caption, then slides the overlay to offset 0;
     * hiding slides it down by its own height. Both start from the current offset.
     */
    private void setCaptionEnabled(boolean showCaptionOverlay) {
        if (showCaptionOverlay) {
            setCaptionForCurrentItem();

            ObjectAnimator.ofFloat(
                    captionOverlay,
                    "translationY",
                    ViewHelper.getTranslationY(captionOverlay),
                0
            ).setDuration(100).start();
        } else {
            ObjectAnimator.ofFloat(
                    captionOverlay,
                    "translationY",
                    ViewHelper.getTranslationY(captionOverlay),
                    captionOverlay.getHeight()
            ).setDuration(100).start();
        }
    }

    /**
     * A blank or whitespace-only caption makes the overlay invisible instead of showing an empty
     * bar, and the earlier text stays set in that case.
     */
    private void setCaptionForCurrentItem() {
        MediaItem currentItem = pager.getCurrentMediaItem();
        String captionText = currentItem.getCaption();

        if (StringUtils.isNotBlank(captionText)) {
            captionOverlay.setVisibility(VISIBLE);
            caption.setText(captionText);
        }
        else {
            captionOverlay.setVisibility(INVISIBLE);
        }
    }
}
