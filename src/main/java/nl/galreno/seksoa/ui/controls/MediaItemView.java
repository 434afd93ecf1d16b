/*
 * Shows one media item's image, fetched at the view's own pixel size, with a spinner while it
 * loads and an optional play button for videos. setMediaItem picks the item, onSizeChanged works
 * out the target width and height, and loadImage asks the URL factory for an image URL of that
 * size and hands it to the shared ImageLoader, whose callbacks switch the visible state. Loading
 * needs both an item and a positive size, so whichever arrives last starts it, and the imageLoaded
 * flag and currentUrl keep it from being repeated. Tapping play opens the YouTube player when its
 * service is available, and the video URL otherwise.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.net.URL;

import nl.galreno.seksoa.Debugging;
import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.models.MediaItem;
import nl.galreno.seksoa.businesslogic.util.UrlFactory;
import nl.galreno.seksoa.ui.NavigationController;

import roboguice.RoboGuice;

/**
 * Supports viewing images and launching videos
 */
public class MediaItemView extends RelativeLayout {

    /**
     * Loading shows only the spinner over a black background, Complete shows only the image, and
     * Failed hides both.
     */
    private enum State {
        Loading, Complete, Failed
    }

    /**
     * Target image size in pixels; it stays -1 until the first onSizeChanged, which keeps
     * loadImage from running before layout.
     */
    private int width = -1;
    private int height = -1;

    /**
     * Set once loadImage has run for the current item and size, and cleared whenever either
     * changes so the next loadImage call does work.
     */
    private boolean imageLoaded = false;

    private ImageView image;
    private ProgressBar progressBar;
    private ImageButton playButton;
    private boolean playButtonEnabled;
    private boolean fullSizeEnabled;
    private int fixedHeight;

    private MediaItem mediaItem;
    private MediaItem[] mediaItems;

    /**
     * URL of the last image that loaded successfully. A new load is skipped when the built URL
     * equals it, and it is cleared on failure so the same URL can be tried again.
     */
    private String currentUrl;

    @Inject private UrlFactory urlFactory;
    @Inject private NavigationController controller;

    public MediaItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.c_mediaitemview, this, true);

        // Injection must come before the click listener and loadImage use urlFactory and
        // controller.
        RoboGuice.getInjector(context).injectMembers(this);

        image = (ImageView) findViewById(R.id.c_mediaitem_imageview_image);
        progressBar = (ProgressBar) findViewById(R.id.c_mediaitem_imageview_progress);
        playButton = (ImageButton) findViewById(R.id.c_mediaitem_button_play);

        setState(State.Loading);
        playButtonEnabled = false;

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service check runs on each tap, so it reflects the device's state at that
                // moment.
                YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getContext());

                if (result == YouTubeInitializationResult.SUCCESS) {
                    controller.loadYouTubePlayer(mediaItem);
                } else {
                    URL videoURL = urlFactory.createMediaItemVideoURL(mediaItem);
                    controller.loadUrl(videoURL);
                }
            }
        });

        fullSizeEnabled = false;
        fixedHeight = 0;
    }

    public void setMediaItems(MediaItem[] mediaItems, MediaItem selectedMediaItem) {
        this.mediaItems = mediaItems;
        this.mediaItem = selectedMediaItem;

        setMediaItem(selectedMediaItem);
        updatePlayButton();
    }

    /**
     * Does nothing when given the same item reference, so rebinding an unchanged item keeps the
     * shown image. A new item resets imageLoaded; the load starts here only if a size is already
     * known, and otherwise onSizeChanged starts it.
     */
    public void setMediaItem(MediaItem mediaItem) {
        if (mediaItem != this.mediaItem) {
            this.mediaItem = mediaItem;

            if (this.mediaItem != null) {
                updatePlayButton();

                imageLoaded = false;
                loadImage();
            } else {
                // A null item hides both the image and the spinner, so the last image is no
                // longer shown.
                currentUrl = null;
                setState(State.Failed);
            }
        }
    }

    /**
     * The play button shows only when this flag is on and the current item is a video.
     */
    public void setPlayVideoEnabled(boolean enabled) {
        this.playButtonEnabled = enabled;
        updatePlayButton();
    }

    /**
     * Read only in onSizeChanged and loadImage, so it must be set before layout to affect the next
     * size calculation; it never triggers a reload by itself.
     */
    public void setFullSizeEnabled(boolean fullSizeEnabled) {
        this.fullSizeEnabled = fullSizeEnabled;
    }

    /**
     * Zero means the measured height is used; like full size, it affects only the next layout.
     */
    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A positive fixed height replaces the measured height for all the sizing below.
        if(fixedHeight > 0) {
            h = fixedHeight;
        }
        int oldWidth = width;
        int oldHeight = height;

        // Full size keeps the item's aspect ratio inside w by h. Example: a 1000x500 image in a
        // 300x400 view takes the w < h branch, giving width 300 and height 500 * 0.3 = 150;
        // neither clamp then fires.
        if (fullSizeEnabled && !mediaItem.isVideo()) {
            Debugging.log(this, "fullsize: " + "w=" + w + " h=" + h + " mediaItem.getWidth: " + mediaItem.getWidth() + " mediaItem.getHeight: " + mediaItem.getHeight());
            // Fits to the shorter view side first; the two clamps below then shrink both sides if
            // the other side still overflows.
            if (w < h) {
                width = w;
                height = (int) ((float)mediaItem.getHeight() * ((float)w / mediaItem.getWidth()));
            }
            else {
                height = h;
                width = (int) ((float)mediaItem.getWidth() * ((float)h / mediaItem.getHeight()));
            }

            if (height > h) {
                width = (int)(width * ((float)h / height));
                height = h;
            }

            if (width > w) {
                height = (int)(height * ((float)w / width));
                width = w;
            }
        }
        else {
            width = w;
            height = h;

        }

        // Reloads only when the size really changed, so a relayout at the same size does not fetch
        // again.
        if (oldWidth != width || oldHeight != height) {
            imageLoaded = false;
            loadImage();
        }
    }

    private void updatePlayButton() {
        // Guards against calls made before the button is found or while there is no item.
        if (playButton != null && mediaItem != null) {
            if(playButtonEnabled) {
                playButton.setVisibility(mediaItem.isVideo() ? VISIBLE : GONE);
            } else {
                playButton.setVisibility(GONE);
            }
        }
    }

    private void setState(State state) {
        switch (state) {
            case Loading:
                // The black background remains after loading, behind any area the scaled image
                // does not cover.
                image.setBackgroundColor(Color.BLACK);
                image.setVisibility(INVISIBLE);
                progressBar.setVisibility(VISIBLE);
                break;
            case Complete:
                image.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                break;
            case Failed:
                image.setVisibility(INVISIBLE);
                progressBar.setVisibility(GONE);
                break;
        }
    }

    private void loadImage() {
        // Runs once per item and size, and only after both an item and a positive size exist.
        if (!imageLoaded && mediaItem != null && width > 0 && height > 0) {
            // Videos and fixed-height views fill and crop. Otherwise full size centres the image
            // unscaled, and the default stretches it to the view.
            if (mediaItem.isVideo() || fixedHeight > 0) {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                image.setScaleType(fullSizeEnabled ? ImageView.ScaleType.CENTER : ImageView.ScaleType.FIT_XY);
            }

            // The URL depends on the pixel size, so a new size yields a new URL.
            final String url = urlFactory.createMediaItemImageURL(mediaItem, width, height).toExternalForm();

            // A URL equal to the last successful one keeps the image already shown and makes no
            // request.
            if(!url.equals(currentUrl)) {
                ImageLoader.getInstance().displayImage(url, image,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            setState(State.Loading);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // Clearing it lets the same URL be loaded again later.
                            currentUrl = null;
                            setState(State.Failed);
                            Debugging.log(this, "failed: " + imageUri + " " + failReason);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            setState(State.Complete);
                            // Recorded only on success, so only completed loads suppress repeats.
                            currentUrl = url;
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    }
                );
            }

            // Set even when the URL matched and no request went out.
            imageLoaded = true;
        }
    }
}
