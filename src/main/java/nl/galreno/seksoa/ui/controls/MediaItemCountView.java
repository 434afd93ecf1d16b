/*
 * Shows how many of a set of MediaItems are images and how many are videos, in two text views from
 * an inflated layout. Any item not reporting isVideo counts as an image.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.models.MediaItem;
import nl.galreno.seksoa.ui.Assets;

import roboguice.RoboGuice;

public class MediaItemCountView extends RelativeLayout {
    @Inject private Assets assets;

    private TextView image;
    private TextView video;

    public MediaItemCountView(Context context, AttributeSet attrs) {
        super(context, attrs);

        RoboGuice.getInjector(context).injectMembers(this);

        LayoutInflater.from(context).inflate(R.layout.c_mediaitem_countview, this, true);

        image = (TextView) findViewById(R.id.c_mediaitem_count_image);
        video = (TextView) findViewById(R.id.c_mediaitem_count_video);

        image.setTypeface(assets.getStandardTypeface());
        video.setTypeface(assets.getStandardTypeface());
    }

    /**
     * A single pass counts the videos, and the image count is the remainder. For example, 7 items
     * with 2 videos show 5 and 2, and an empty array shows 0 and 0.
     */
    public void setMediaItems(MediaItem[] mediaItems) {
        int videoCount = 0;

        for (MediaItem item : mediaItems) {
            if (item.isVideo()) {
                videoCount++;
            }
        }

        image.setText("" + (mediaItems.length - videoCount));
        video.setText("" + videoCount);
    }
}
