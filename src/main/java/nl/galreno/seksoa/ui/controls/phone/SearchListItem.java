/*
 * A list row for a search result. It reuses the article list-item layout and Assets typefaces, and
 * setSearchItem fills the image, a title prefixed with the content type, and a date written in
 * Dutch. Each call overwrites the image, title and date, so recycled rows show no old data.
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
import nl.galreno.seksoa.businesslogic.models.SearchItem;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.controls.MediaItemView;

import roboguice.RoboGuice;

public class SearchListItem extends LinearLayout {
    /**
     * Day without a leading zero, full Dutch month name and four-digit year, shared by every row.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", new Locale("nl"));

    private MediaItemView image;
    private TextView title;
    private TextView date;
    private View color;

    @Inject
    private Assets assets;

    @Inject
    private CategoryManager categoryManager;


    public SearchListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        RoboGuice.getInjector(context).injectMembers(this);

        // Uses the article list-item layout, so the ids below must come from that layout.
        LayoutInflater.from(context).inflate(R.layout.c_article_listitem, this, true);
        image = (MediaItemView) findViewById(R.id.c_article_listitem_image);
        title = (TextView) findViewById(R.id.c_article_listitem_title);
        date = (TextView) findViewById(R.id.c_article_listitem_date);
        color = findViewById(R.id.c_article_listitem_color);

        title.setTypeface(assets.getStandardBoldTypeface());
        date.setTypeface(assets.getStandardTypeface());
    }

    public void setSearchItem(SearchItem searchItem) {
        // Without media items, the image of a recycled row is cleared.
        if (searchItem.getMediaItems().length > 0) {
            image.setMediaItem(searchItem.getMediaItems()[0]);
        } else {
            image.setMediaItem(null);
        }
        // The content type is joined to the uppercased title with a space. For example, type
        // "News" and title "Match" give "News MATCH". Uppercasing uses the default locale.
        title.setText(searchItem.getContentType() + " " + searchItem.getTitle().toUpperCase());
        // The item date must be non-null to be formatted.
        date.setText(dateFormat.format(searchItem.getDate()));
    }
}
