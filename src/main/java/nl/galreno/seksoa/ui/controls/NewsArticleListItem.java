/*
 * Shows one news row: the article's title, its date in the shared news format, and its first media
 * item as a thumbnail. Injection runs before inflation because the injected assets' typefaces are
 * applied as soon as the views are found, and setNewsArticle rebinds all three views for each
 * article.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.models.NewsArticle;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.util.DateHelper;

import roboguice.RoboGuice;

public class NewsArticleListItem extends LinearLayout {

    private TextView title;
    private TextView date;
    private MediaItemView thumbnail;

    @Inject private Assets assets;

    public NewsArticleListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        RoboGuice.getInjector(context).injectMembers(this);

        LayoutInflater.from(context).inflate(R.layout.c_news_listitem, this, true);

        title = (TextView)findViewById(R.id.c_news_listitem_title);
        title.setTypeface(assets.getStandardBoldTypeface());

        date = (TextView)findViewById(R.id.c_news_listitem_date);
        date.setTypeface(assets.getStandardTypeface());

        thumbnail = (MediaItemView)findViewById(R.id.c_news_listitem_thumbnail);
    }

    /**
     * Expects a non-null article with a non-null media array.
     */
    public void setNewsArticle(NewsArticle newsArticle) {
        title.setText(newsArticle.getTitle());
        date.setText(DateHelper.getNewsDateFormat().format(newsArticle.getDate()));

        // An article with no media items clears the thumbnail, so a recycled row drops its old image.
        if (newsArticle.getMediaItems().length > 0) {
            thumbnail.setMediaItem(newsArticle.getMediaItems()[0]);
        } else {
            thumbnail.setMediaItem(null);
        }
    }
}
