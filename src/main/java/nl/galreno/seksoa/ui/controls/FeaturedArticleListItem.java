/*
 * Displays one article as a row in the featured list: a color strip from the article's category,
 * its first media item, the title in capitals and a long-format Dutch date. The constructor
 * injects assets and the category manager, inflates the layout and sets the fonts. setArticle
 * fills the views and stores the article, which row taps then pass to the listener.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.managers.CategoryManager;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.listeners.FeaturedArticleActionListener;

import roboguice.RoboGuice;

public class FeaturedArticleListItem extends RelativeLayout {
    @Inject
    private Assets assets;

    @Inject
    private CategoryManager categoryManager;

    private Article article;

    private View colorStrip;
    private MediaItemView image;
    private TextView title, date;

    private FeaturedArticleActionListener listener;

    /**
     * Shared by all rows; the LONG style in the Dutch locale writes the day, the full month name
     * and the year.
     */
    private static DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, new Locale("nl"));

    public FeaturedArticleListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        RoboGuice.getInjector(context).injectMembers(this);

        LayoutInflater.from(context).inflate(R.layout.c_featuredarticles_listitem, this, true);

        colorStrip = findViewById(R.id.c_featuredarticles_listitem_color);
        image = (MediaItemView) findViewById(R.id.c_featuredarticles_listitem_image);
        title = (TextView) findViewById(R.id.c_featuredarticles_listitem_title);
        date = (TextView) findViewById(R.id.c_featuredarticles_listitem_date);

        title.setTypeface(assets.getStandardBoldTypeface());
        date.setTypeface(assets.getStandardTypeface());

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps with no listener are ignored, and a tap before setArticle passes a null
                // article.
                if (listener != null) {
                    listener.onArticleSelected(article);
                }
            }
        });
    }

    public void setListener(FeaturedArticleActionListener listener) {
        this.listener = listener;
    }

    public void setArticle(Article article) {
        this.article = article;

        // The category manager's result is used directly to parse the strip color, so it has to
        // return a category for every article shown.
        colorStrip.setBackgroundColor(categoryManager.getCategoryForArticle(article).parseColor());

        // With no media items the image is cleared, so a recycled row drops its old image.
        if (article.getMediaItems().length > 0) {
            image.setMediaItem(article.getMediaItems()[0]);
        } else {
            image.setMediaItem(null);
        }

        // The title is uppercased, and each call overwrites every field, so a recycled row shows
        // nothing from its previous article.
        title.setText(article.getTitle().toUpperCase());
        date.setText(dateFormat.format(article.getDate()));
    }
}
