/*
 * A list row for a news article. The constructor inflates its layout and applies the injected
 * Assets typefaces, then setNewsArticle fills the image, the title and a date written in Dutch.
 * Each call overwrites all three views, so recycled rows never show old data.
 */
package nl.galreno.seksoa.ui.controls.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.models.NewsArticle;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.controls.MediaItemView;

import roboguice.RoboGuice;

public class NewsArticleListItem extends LinearLayout {
    /**
     * Day without a leading zero, full Dutch month name and four-digit year. The formatter is
     * shared by every row.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", new Locale("nl"));

    private MediaItemView image;
    private TextView title;
    private TextView date;

    @Inject
    private Assets assets;

    public NewsArticleListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Injection has to come before the typeface lines below, because they use assets.
        RoboGuice.getInjector(context).injectMembers(this);

        LayoutInflater.from(context).inflate(R.layout.c_news_listitem, this, true);
        image = (MediaItemView) findViewById(R.id.c_news_listitem_image);
        title = (TextView) findViewById(R.id.c_news_listitem_title);
        date = (TextView) findViewById(R.id.c_news_listitem_date);

        title.setTypeface(assets.getStandardBoldTypeface());
        date.setTypeface(assets.getStandardTypeface());
    }

    public void setNewsArticle(NewsArticle newsArticle) {
        // Without media items, the image of a recycled row is cleared.
        if (newsArticle.getMediaItems().length > 0)
            image.setMediaItem(newsArticle.getMediaItems()[0]);
        else
            image.setMediaItem(null);
        title.setText(newsArticle.getTitle());
        // The article date must be non-null to be formatted.
        date.setText(dateFormat.format(newsArticle.getDate()));
    }
}
