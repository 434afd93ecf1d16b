/*
 * A list row that shows one article: its first media item, its title in upper case, its date in
 * Dutch and a colour strip taken from the article's category. The constructor injects
 * dependencies, inflates the row layout into itself and sets the typefaces once. After that,
 * setArticle can be called again and again to fill the same row with a different article.
 */
package nl.galreno.seksoa.ui.controls.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.managers.CategoryManager;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.controls.MediaItemView;

import roboguice.RoboGuice;

public class ArticleListItem extends LinearLayout
{
    /**
     * Static, so every row shares one Dutch formatter. The pattern gives the day number without a
     * leading zero, the full Dutch month name and the four-digit year.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", new Locale("nl"));

    @Inject
    private Assets assets;

    @Inject
    private CategoryManager categoryManager;

    private MediaItemView image;
    private TextView title;
    private TextView date;
    private View color;

    public ArticleListItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Must run before the typeface lines below, because assets is only filled by this
        // injection.
        RoboGuice.getInjector(context).injectMembers(this);

        // Passing true attaches the inflated views as children of this LinearLayout, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.c_article_listitem, this, true);

        image = (MediaItemView) findViewById(R.id.c_article_listitem_image);
        title = (TextView) findViewById(R.id.c_article_listitem_title);
        date = (TextView) findViewById(R.id.c_article_listitem_date);
        color = findViewById(R.id.c_article_listitem_color);

        title.setTypeface(assets.getStandardBoldTypeface());
        date.setTypeface(assets.getStandardTypeface());
    }

    public void setArticle(Article article)
    {
        // Only the first media item is shown. An empty array clears the image of a recycled row.
        if (article.getMediaItems().length > 0)
        {
            image.setMediaItem(article.getMediaItems()[0]);
        }
        else
        {
            image.setMediaItem(null);
        }

        // toUpperCase() without a locale argument uses the device's default locale.
        title.setText(article.getTitle().toUpperCase());
        date.setText(dateFormat.format(article.getDate()));

        // The int from the category's parseColor() becomes the strip view's background.
        color.setBackgroundColor(categoryManager.getCategoryForArticle(article).parseColor());
    }
}
