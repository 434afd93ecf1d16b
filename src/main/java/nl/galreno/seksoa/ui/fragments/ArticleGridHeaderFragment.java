/*
 * Shows a bold title above the article grid. setTitle sets the upper-cased text and its colour,
 * and it relies on the view injected before onViewCreated, so it must be called after that point.
 */
package nl.galreno.seksoa.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.ui.Assets;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class ArticleGridHeaderFragment extends RoboFragment {

    @InjectView(R.id.articles_grid_header_title)
    TextView title;

    @Inject
    Assets assets;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_articles_grid_header, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        title.setTypeface(assets.getStandardBoldTypeface());
    }

    public void setTitle(String text, int color) {
        // The text must not be null; it is upper-cased using the default locale.
        title.setText(text.toUpperCase());
        title.setTextColor(color);
    }

}
