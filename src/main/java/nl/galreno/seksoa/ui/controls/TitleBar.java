/*
 * Top bar with a back button, a GPS range selector, a search field, and either a logo or a title.
 * Its Context must be a TabHostActivity. The back button calls onBackPressed on the activity's
 * current activity. Focusing the search field pauses the activity and losing focus restarts it.
 * Each text change goes to the SearchIndexer. The search key, or the SearchIndexerListener.search
 * callback, navigates to article search through NavigationController. hideKeyboard closes the soft
 * keyboard, moves focus away and clears the indexer.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import nl.galreno.seksoa.Device;
import nl.galreno.seksoa.R;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.NavigationController;
import nl.galreno.seksoa.ui.activities.tablet.TabHostActivity;
import nl.galreno.seksoa.ui.listeners.SearchIndexerListener;

import org.apache.commons.lang3.StringUtils;

import roboguice.RoboGuice;

public class TitleBar extends RelativeLayout implements SearchIndexerListener {
    @Inject private Assets assets;
    @Inject private Device device;
    @Inject private NavigationController controller;

    private ImageButton backButton;
    private GpsRangeSelector gpsRangeSelector;
    private EditText searchField;
    private ImageView logo;
    private TextView title;
    /**
     * Set from outside through setSearchIndexer. onTextChanged uses it without a null check, so it
     * must be set before the user types.
     */
    private SearchIndexer indexer;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        RoboGuice.getInjector(context).injectMembers(this);

        LayoutInflater.from(context).inflate(R.layout.c_titlebar, this, true);

        this.backButton = (ImageButton) findViewById(R.id.titlebar_button_back);
        this.gpsRangeSelector = (GpsRangeSelector) findViewById(R.id.titlebar_gpsrangeselector);
        this.searchField = (EditText) findViewById(R.id.titlebar_searchfield);
        this.logo = (ImageView) findViewById(R.id.titlebar_logo);
        this.title = (TextView) findViewById(R.id.titlebar_title);

        this.title.setTypeface(assets.getStandardBoldTypeface());

        this.backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast fails unless this view was created with a TabHostActivity as its
                // context.
                TabHostActivity activity = (TabHostActivity) getContext();
                activity.getCurrentActivity().onBackPressed();
            }
        });

        this.searchField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TabHostActivity activity = (TabHostActivity) getContext();

                // While the field has focus the cursor is shown and the activity is paused. When
                // focus moves away, for example through hideKeyboard, the activity restarts and
                // the cursor is hidden.
                if (hasFocus) {
                    activity.pauseActivity();
                    searchField.setCursorVisible(true);
                } else {
                    activity.restartActivity();
                    searchField.setCursorVisible(false);
                }
            }
        });

        this.searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Only the search action is consumed. Every other action returns false, so the
                // default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();

                    String searchText = searchField.getText().toString();

                    // Blank input such as "   " does not navigate, but the keyboard is still
                    // hidden and the action is still reported as handled. Text that is not blank
                    // is passed on untrimmed.
                    if (searchText.trim().length() > 0)
                        controller.navigateToArticleSearch(searchText);

                    handled = true;
                }

                return handled;
            }
        });

        this.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This also fires for programmatic changes: clearSearchText's setText("") sends ""
                // to the indexer.
                indexer.setSearch(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    public void setSearchIndexer(SearchIndexer indexer) {
        this.indexer = indexer;
    }

    public void setBackButtonActive(boolean active) {
        // INVISIBLE keeps the button's space, so the rest of the bar does not move.
        backButton.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
    }

    public void setGpsRangeSelectorActive(boolean active) {
        gpsRangeSelector.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
    }

    public GpsRangeSelector getGpsRangeSelector() {
        return gpsRangeSelector;
    }

    public void setTitle(String titleText) {
        // Null or "" shows the logo. Any other text, even " ", hides the logo and shows the text
        // upper-cased.
        if (StringUtils.isNotEmpty(titleText)) {
            logo.setVisibility(View.INVISIBLE);
            title.setVisibility(View.VISIBLE);
            title.setText(titleText.toUpperCase());
        } else {
            title.setVisibility(View.INVISIBLE);
            logo.setVisibility(View.VISIBLE);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Moving focus to the next focusable view below takes focus off the search field, which
        // runs its focus listener and restarts the activity. If no view is found, focus stays
        // where it is.
        View focusableView = focusSearch(FOCUS_DOWN);

        if (focusableView != null)
            focusableView.requestFocus();

        if (indexer !=null )
            indexer.clear();
    }

    public void clearSearchText() {
        searchField.setText("", TextView.BufferType.EDITABLE);
    }

    @Override
    public void search(String searchText) {
        // The text is cleared first, which sends "" to the indexer through the watcher. Navigation
        // follows, and hideKeyboard then clears the indexer and moves focus off the field.
        clearSearchText();
        controller.navigateToArticleSearch(searchText);
        hideKeyboard();
    }
}
