/*
 * Shows one article: the header texts, the HTML body, a category colour strip, and share, react
 * and bookmark buttons. Below them a container holds media items, side blocks and related
 * articles. onViewCreated wires the buttons and, when newInstance supplied an article, fills the
 * views through setArticle. setArticle works on the injected views, so it needs onViewCreated to
 * have run first. Share and react go to the navigation controller, and bookmark toggles go to the
 * listener. Related articles are loaded through loader id 0, with the related view as the loader
 * callbacks.
 */
package nl.galreno.seksoa.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.managers.ArticleManager;
import nl.galreno.seksoa.businesslogic.managers.CategoryManager;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.businesslogic.models.ArticleSideBlock;
import nl.galreno.seksoa.businesslogic.models.MediaItem;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.NavigationController;
import nl.galreno.seksoa.ui.controls.ArticleMediaItemView;
import nl.galreno.seksoa.ui.controls.ArticleRelatedView;
import nl.galreno.seksoa.ui.controls.ArticleSideBlockView;
import nl.galreno.seksoa.ui.html.CustomWebView;
import nl.galreno.seksoa.ui.html.sanitizers.ArticleHtmlSanitizer;
import nl.galreno.seksoa.ui.listeners.ArticleActionListener;
import nl.galreno.seksoa.ui.listeners.RelatedArticleActionListener;
import nl.galreno.seksoa.ui.util.DateHelper;

import org.apache.commons.lang3.StringUtils;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class ArticleFragment extends RoboFragment {

    @Inject
    private ArticleManager articleManager;
    @Inject
    private CategoryManager categoryManager;
    @Inject
    private Assets assets;
    @Inject
    private NavigationController controller;

    @InjectView(R.id.article_title)
    private TextView title;

    @InjectView(R.id.article_subtitle)
    private TextView subtitle;

    @InjectView(R.id.article_header_date)
    private TextView date;

    @InjectView(R.id.article_header_authors)
    private TextView authors;

    @InjectView(R.id.article_button_share)
    private ImageButton shareButton;

    @InjectView(R.id.article_button_react)
    private ImageButton reactButton;

    @InjectView(R.id.article_button_bookmark)
    private ImageButton bookmarkButton;

    @InjectView(R.id.article_body)
    private CustomWebView body;

    @InjectView(R.id.article_color)
    private View colorStrip;

    @InjectView(R.id.article_media_container)
    private LinearLayout mediaContainer;

    /**
     * May be null; the bookmark click checks for that before notifying.
     */
    private ArticleActionListener listener;
    /**
     * Handed to each related view that setArticle creates. It must be set before setArticle runs
     * to reach that view.
     */
    private RelatedArticleActionListener relatedArticleListener;
    /**
     * Kept so that the previous related-articles load can be abandoned when another article is
     * shown.
     */
    private Loader<Cursor> relatedArticlesLoader;

    private Article article;

    /**
     * Rebuilt on every setArticle call.
     */
    private ArticleRelatedView relatedView;

    /**
     * The article and listener are kept only in fields, not in the arguments bundle. A fragment
     * that the system recreates therefore starts with both null, and onViewCreated then skips
     * filling the views.
     */
    public static ArticleFragment newInstance(Article article, ArticleActionListener listener) {
        ArticleFragment articleFragment = new ArticleFragment();
        articleFragment.article = article;
        articleFragment.listener = listener;
        return articleFragment;
    }

    public void setListener(ArticleActionListener listener) {
        this.listener = listener;
    }

    public void setRelatedArticleListener(RelatedArticleActionListener relatedArticleListener) {
        this.relatedArticleListener = relatedArticleListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article, null, false);
    }

    @Override
    public void onDestroy() {
        // The web view's children are removed and the view is destroyed before the fragment's own
        // teardown.
        body.removeAllViews();
        body.destroy();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        title.setTypeface(assets.getStandardBoldTypeface());
        subtitle.setTypeface(assets.getStandardTypeface());
        date.setTypeface(assets.getStandardTypeface());
        authors.setTypeface(assets.getStandardTypeface());

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.shareArticle(article);
            }
        });

        reactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.reactToArticle(article);
            }
        });

        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection flips first so the listener receives the new state. An unselected
                // button becomes selected and reports true.
                bookmarkButton.setSelected(!bookmarkButton.isSelected());
                if (listener != null) {
                    listener.onArticleBookmarkStatusChanged(article, bookmarkButton.isSelected());
                }
            }
        });

        // Null when the fragment was not created through newInstance. In that case setArticle has
        // to be called later.
        if (article != null) {
            setArticle(article);
        }
    }

    public void setArticle(Article article) {
        // The title is upper-cased using the default locale.
        title.setText(article.getTitle().toUpperCase());

        // A null, empty or whitespace-only subtitle hides the view with GONE, so it takes no space
        // in the layout.
        if (StringUtils.isNotBlank(article.getSubtitle())) {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(article.getSubtitle());
        } else {
            subtitle.setVisibility(View.GONE);
        }

        date.setText(DateHelper.getArticleDateFormat().format(article.getDate()));
        // An empty or missing author shows "-".
        authors.setText("Auteur(s): " + (StringUtils.isNotBlank(article.getAuthor()) ? article.getAuthor() : "-"));

        // The category colour is passed as both colour arguments of the sanitizer, together with
        // the article id.
        int customColor = categoryManager.getCategoryForArticle(article).parseColor();
        body.setHtml(article.getContent(), new ArticleHtmlSanitizer(assets, customColor, customColor, article.getId()));

        // The same category colour is looked up again for the strip.
        int color = categoryManager.getCategoryForArticle(article).parseColor();

        colorStrip.setBackgroundColor(color);

        bookmarkButton.setSelected(article.isBookmarked());

        // Cleared so that repeated setArticle calls do not stack views from a previous article.
        // The views are then added in order: media items, side blocks, and the related view last.
        mediaContainer.removeAllViews();

        // Media items
        MediaItem[] mediaItems = article.getMediaItems();
        // Each media view receives the whole array plus its own item.
        for (MediaItem mediaItem : mediaItems) {
            ArticleMediaItemView mediaItemView = new ArticleMediaItemView(getActivity(), null);
            mediaItemView.setArticleMediaItems(mediaItems, mediaItem);
            mediaContainer.addView(mediaItemView);
        }

        // Side blocks
        for(ArticleSideBlock sideBlock : article.getSideBlocks()) {
            ArticleSideBlockView sideBlockView = new ArticleSideBlockView(getActivity(), null);
            sideBlockView.setArticleSideBlock(sideBlock);
            mediaContainer.addView(sideBlockView);
        }

        // Gets the related listener that is current at this moment; later
        // setRelatedArticleListener calls do not reach this view.
        relatedView = new ArticleRelatedView(getActivity(), null);
        relatedView.setArticle(article);
        relatedView.setListener(relatedArticleListener);
        mediaContainer.addView(relatedView);

        // The previous loader is abandoned before loader 0 is started anew for the new related
        // view.
        if (relatedArticlesLoader != null) {
            relatedArticlesLoader.abandon();
        }
        // restartLoader replaces any loader with id 0 and routes the new results to the newest
        // related view.
        relatedArticlesLoader = getLoaderManager().restartLoader(0, null, relatedView);
    }

}
