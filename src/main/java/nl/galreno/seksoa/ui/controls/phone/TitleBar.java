/*
 * The top bar of phone screens. Dependencies are injected in the constructor, and child views are
 * looked up in onFinishInflate, so the setters rely on inflation having finished. The menu, back
 * and refresh buttons forward their clicks to the hosting BasePhoneActivity. Public setters choose
 * which left button shows, whether the refresh button or a progress spinner is visible, and
 * whether the logo or a text title appears.
 */
package nl.galreno.seksoa.ui.controls.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.activities.BasePhoneActivity;

import org.apache.commons.lang3.StringUtils;

import roboguice.RoboGuice;

public class TitleBar extends RelativeLayout {
    private TextView title;
    private ImageView logo;

    private ImageButton refreshButton;
    private ProgressBar refreshProgress;
    private ImageButton menuButton;
    private ImageButton backButton;

    @Inject
    private Assets assets;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Injection is skipped in the layout editor, where the injector is not used.
        if (!isInEditMode()) {
            RoboGuice.getInjector(context).injectMembers(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            title = (TextView) findViewById(R.id.titlebar_title);
            title.setTypeface(assets.getStandardBoldTypeface());
            logo = (ImageView) findViewById(R.id.titlebar_logo);

            menuButton = (ImageButton) findViewById(R.id.titlebar_button_menu);
            // Each click handler casts the context, so the bar must live inside a
            // BasePhoneActivity or the cast fails when a button is clicked.
            menuButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((BasePhoneActivity) getContext()).toggleMenu();
                }
            });

            backButton = (ImageButton) findViewById(R.id.titlebar_button_back);
            backButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((BasePhoneActivity) getContext()).onBackButtonPressed();
                }
            });

            refreshButton = (ImageButton) findViewById(R.id.titlebar_refresh_button);
            refreshButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((BasePhoneActivity) getContext()).onRefreshButtonPressed();
                }
            });

            refreshProgress = (ProgressBar) findViewById(R.id.titlebar_refresh_progress);

            // The refresh controls start hidden until a screen asks for them.
            setRefreshState(RefreshState.StateGone);
        }
    }

    /**
     * Exactly one of the menu and back buttons is left visible.
     */
    public void setLeftButtonType(LeftButtonType buttonType) {
        switch (buttonType) {
            case ButtonBack:
                menuButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                break;
            case ButtonMenu:
                menuButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The three states are mutually exclusive: busy swaps the button for the spinner, and gone
     * hides both.
     */
    public void setRefreshState(RefreshState refreshState) {
        switch (refreshState) {
            case StateGone:
                refreshButton.setVisibility(View.GONE);
                refreshProgress.setVisibility(View.GONE);
                break;
            case StateBusy:
                refreshButton.setVisibility(View.GONE);
                refreshProgress.setVisibility(View.VISIBLE);
                break;
            case StateVisible:
                refreshButton.setVisibility(View.VISIBLE);
                refreshProgress.setVisibility(View.GONE);
                break;
        }
    }

    public void setTitle(String title) {
        // Null, empty or whitespace-only titles count as blank and show the logo instead. The old
        // text stays in the hidden title view.
        if (StringUtils.isNotBlank(title)) {
            logo.setVisibility(View.GONE);
            this.title.setVisibility(View.VISIBLE);
            this.title.setText(title);
        } else {
            logo.setVisibility(View.VISIBLE);
            this.title.setVisibility(View.GONE);
        }
    }

    public enum RefreshState {
        StateGone,
        StateVisible,
        StateBusy
    }

    public enum LeftButtonType {
        ButtonMenu,
        ButtonBack
    }
}
