/*
 * Builds the slide-out side menu: it inflates its layout, sets up tab items with badge counts from
 * the injected managers, and builds a collapsible list of category sub-items. It also hosts a
 * search field whose text feeds a SearchIndexer overlay. Tab and category clicks are reported
 * through OnItemSelectedListener, while searches go straight to the NavigationController. The host
 * drives the slide effect by calling setAnimationParameters; dispatchDraw then shifts the content
 * for parallax and paints a shadow and a dimming overlay from those values. The category list
 * measures its full height once after its first layout, collapses to zero, and is then opened or
 * closed by resizing its layout params.
 */
package nl.galreno.seksoa.ui.controls.phone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import nl.galreno.seksoa.Device;
import nl.galreno.seksoa.Preferences;
import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.managers.ArticleManager;
import nl.galreno.seksoa.businesslogic.managers.CategoryManager;
import nl.galreno.seksoa.businesslogic.managers.EventManager;
import nl.galreno.seksoa.businesslogic.managers.NewsManager;
import nl.galreno.seksoa.businesslogic.models.Category;
import nl.galreno.seksoa.ui.NavigationController;
import nl.galreno.seksoa.ui.Tab;
import nl.galreno.seksoa.ui.activities.phone.TabHostActivity;
import nl.galreno.seksoa.ui.controls.SearchIndexer;
import nl.galreno.seksoa.ui.listeners.SearchIndexerListener;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import roboguice.RoboGuice;

public class MenuView extends RelativeLayout implements SearchIndexerListener {
    /**
     * The content moves at a quarter of the menu's opening rate. At openness 1 with a content
     * width of 400 px, the content is shifted 100 px to the left.
     */
    private static final float PARALLAX_SPEED_RATIO = 0.25f;
    /**
     * Overlay alpha at full openness, out of 255. The alpha scales linearly down to 0 when the
     * menu is closed.
     */
    private static final int MAX_OVERLAY_ALPHA = 150;

    @Inject
    private ArticleManager articleManager;

    @Inject
    private EventManager eventManager;

    @Inject
    private NewsManager newsManager;

    @Inject
    private CategoryManager categoryManager;

    @Inject
    private Device device;

    @Inject
    private LayoutUtil layoutUtil;

    @Inject
    private Preferences preferences;

    @Inject
    private NavigationController controller;


    /**
     * Horizontal pixel position where the shadow ends and up to which the overlay is painted. It
     * is changed only through setAnimationParameters.
     */
    private float offset;
    /**
     * Used as a factor for both the parallax shift and the overlay alpha. A value of 0 gives no
     * shift and a fully transparent overlay.
     */
    private float opennessRatio;

    /**
     * Filled in onFinishInflate. setSelectedItem reads this map, so it depends on that having run.
     */
    private Map<Tab, MenuItem> menuItems;

    /**
     * The single highlighted category item. It is reset to null whenever the category menu closes.
     */
    private MenuItem selectedCategoryMenuItem = null;
    private Tab selectedTab;
    private GradientDrawable shadowGradient;

    private int shadowWidth;
    private Paint overlayPaint;
    private OnItemSelectedListener onItemSelectedListener;

    private ViewGroup content;
    private LinearLayout categoriesMenuContainer;
    /**
     * Tracks the requested open or closed state, not the height the animation has currently
     * reached.
     */
    private boolean categoryMenuActive;
    private Animation categoryMenuAnimation;
    /**
     * Set once, at the first layout with a positive height. It stays 0 until then, so opening the
     * menu before that layout opens it to zero height.
     */
    private int categoryMenuMaxHeight;
    private View overlayView;

    private EditText searchField;

    private SearchIndexer indexer;
    /**
     * When true, the overlay consumes every touch so it never reaches the views beneath. It is set
     * to true at the end of construction.
     */
    private boolean interceptTouches;

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflation happens before the edit-mode check so the layout preview still shows the
        // children.
        LayoutInflater.from(context).inflate(R.layout.c_menuview, this, true);

        if (!isInEditMode()) {
            // Injection must come first, because the next line already uses layoutUtil and later
            // lines use device.
            RoboGuice.getInjector(context).injectMembers(this);

            shadowWidth = layoutUtil.dpToPx(7.0f);
            overlayPaint = new Paint();

            content = (ViewGroup) findViewById(R.id.c_menuview_content);
            categoriesMenuContainer = (LinearLayout) findViewById(R.id.c_menu_categories_menu_container);
            overlayView = findViewById(R.id.c_menu_overlay);

            searchField = (EditText)findViewById(R.id.titlebar_searchfield);

            // The indexer is added after inflation, so it is drawn above the inflated children. It
            // fills this view except for a 40 dp strip at the top.
            RelativeLayout.LayoutParams searchindexparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            searchindexparams.topMargin = device.dpToPx(40.0f);
            indexer = new SearchIndexer(context, attrs, this);
            addView(indexer, searchindexparams);


            // Returning true consumes the event, so setInterceptTouches(false) lets touches pass
            // through the overlay.
            overlayView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return interceptTouches;
                }
            });


            // The real height is only known after layout. The listener removes itself at the first
            // positive height so later layouts, including collapsed zero-height ones, cannot
            // overwrite the stored maximum. The list is then collapsed.
            categoriesMenuContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (categoriesMenuContainer.getHeight() > 0) {
                        categoryMenuMaxHeight = categoriesMenuContainer.getHeight();
                        categoriesMenuContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        setCategoryMenuHeight(0);
                    }
                }
            });

            // The cursor is shown only while the field has focus. hideKeyboard moves focus away,
            // which hides the cursor again.
            searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    TabHostActivity context = (TabHostActivity)getContext();
                    if (hasFocus) {
                        searchField.setCursorVisible(true);
                    } else {
                        searchField.setCursorVisible(false);
                    }
                }
            });
            searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean consumed = false;
                    // Only the search action is handled. Other actions return false so their
                    // default handling continues.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        consumed = true;
                        hideKeyboard(null);

                        String searchText = searchField.getText().toString();
                        // For blank or whitespace-only input the keyboard is still hidden, but
                        // there is no navigation and the text is kept.
                        if (searchText.trim().length() > 0) {
                            controller.navigateToArticleSearch(searchText);
                            indexer.clear();
                            // Clearing the text fires onTextChanged, which passes an empty string
                            // to the indexer.
                            searchField.setText("");
                        }
                    }
                    return consumed;
                }
            });
            searchField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each change pushes the full current text, not just the edited part.
                    indexer.setSearch(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            interceptTouches = true;
        }
    }

    /**
     * Called back by the indexer. It clears the indexer and the field first, then navigates with
     * the text as given, without trimming or checking it.
     */
    @Override
    public void search(String searchText) {
        indexer.clear();
        searchField.setText("");
        controller.navigateToArticleSearch(searchText);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setInterceptTouches(boolean interceptTouches) {
        this.interceptTouches = interceptTouches;
    }

    /**
     * Runs after the constructor, so the managers are already injected and the category container
     * is found. Category items are built before the tab items.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            createCategoryMenuItems();

            menuItems = new HashMap<Tab, MenuItem>();
            menuItems.put(Tab.Home, createMenuItem(R.id.c_menu_item_home, Tab.Home));
            menuItems.put(Tab.News, createMenuItem(R.id.c_menu_item_news, Tab.News, newsManager.getNewsBadgeCount()));
            menuItems.put(Tab.Events, createMenuItem(R.id.c_menu_item_events, Tab.Events, eventManager.getEventsBadgeCount()));
            menuItems.put(Tab.Articles, createMenuItem(R.id.c_menu_item_articles, Tab.Articles, articleManager.getArticlesBadgeCount()));
            menuItems.put(Tab.Favorites, createMenuItem(R.id.c_menu_item_favorites, Tab.Favorites));
            menuItems.put(Tab.Colophon, createMenuItem(R.id.c_menu_item_colophon, Tab.Colophon));

            // selectedTab is still null at this point, so Home always passes the change check and
            // becomes highlighted.
            setSelectedItem(Tab.Home);
        }
    }


    /**
     * Does nothing if the tab is already selected. Passing null deselects everything. A tab
     * missing from the map only updates selectedTab.
     */
    public void setSelectedItem(Tab tab) {
        if (tab != selectedTab) {
            if (selectedTab != null && menuItems.get(selectedTab) != null) {
                menuItems.get(selectedTab).setSelected(false);
            }

            selectedTab = tab;
            if (selectedTab != null && menuItems.get(selectedTab) != null) {
                menuItems.get(selectedTab).setSelected(true);
            }
        }
    }

    private MenuItem createMenuItem(int id, final Tab tab) {
        return createMenuItem(id, tab, 0);
    }

    /**
     * The layout must contain a MenuItem with this id, or the cast or the calls on it fail.
     */
    private MenuItem createMenuItem(int id, final Tab tab, int badgeCount) {
        final MenuItem item = (MenuItem) findViewById(id);
        item.setTitle(tab.getTitle());
        item.setIcon(tab.getIconResId());
        item.setBadgeCount(badgeCount);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click selects the tab, may clear its badge, and then notifies the listener, in
                // that order.
                onMenuItemClick(item, tab);
            }
        });
        return item;
    }

    /**
     * Creates one SubMenu item per category, in the order the manager returns them, and appends it
     * to the container. The icon is a plain colour swatch taken from the category's colour.
     */
    private void createCategoryMenuItems() {
        for (final Category category : categoryManager.getCategories()) {
            final MenuItem menuItem = new MenuItem(getContext(), null, MenuItem.MenuItemStyle.SubMenu);
            menuItem.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            menuItem.setIconDrawable(new ColorDrawable(category.parseColor()));
            menuItem.setTitle(category.getName().toUpperCase());
            menuItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps the selection single among the categories: the previous item is
                    // unhighlighted before the new one is highlighted.
                    if (selectedCategoryMenuItem != null) {
                        selectedCategoryMenuItem.setSelected(false);
                    }
                    menuItem.setSelected(true);
                    selectedCategoryMenuItem = menuItem;
                    onItemSelectedListener.onCategorySelected(category);
                }
            });
            categoriesMenuContainer.addView(menuItem);
        }
    }

    /**
     * Flips the current state, always with animation where the platform allows it.
     */
    public void toggleCategoryMenu() {
        if (categoryMenuActive) {
            setCategoryMenuActive(false);
        } else {
            setCategoryMenuActive(true);
        }
    }

    public void setCategoryMenuActive(boolean active) {
        setCategoryMenuActive(active, true);
    }

    public void setCategoryMenuActive(boolean active, boolean animate) {

        // On API 10 and lower the height is always set immediately, even when animation is
        // requested.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            animate = false;
        }

        // Stops any running animation so the new one starts from the height the last frame left
        // behind.
        if (categoryMenuAnimation != null) {
            categoriesMenuContainer.clearAnimation();
        }

        if (active) {
            categoryMenuActive = true;

            if (animate) {
                // The animation starts from the current height, so reversing midway continues
                // smoothly. For example, closing stopped at 120 of 300 px and then reopened
                // animates from 120 to 300.
                categoryMenuAnimation = new CategoryMenuAnimation(categoriesMenuContainer.getHeight(), categoryMenuMaxHeight);
                categoriesMenuContainer.startAnimation(categoryMenuAnimation);
            } else {
                setCategoryMenuHeight(categoryMenuMaxHeight);
            }
        } else {
            categoryMenuActive = false;
            if (animate) {
                categoryMenuAnimation = new CategoryMenuAnimation(categoriesMenuContainer.getHeight(), 0);
                categoriesMenuContainer.startAnimation(categoryMenuAnimation);
            } else {
                setCategoryMenuHeight(0);
            }

            // Closing also drops the category highlight. Opening does not restore it.
            if (selectedCategoryMenuItem != null) {
                selectedCategoryMenuItem.setSelected(false);
                selectedCategoryMenuItem = null;
            }
        }
    }

    /**
     * The listener may be null here, so the check avoids a call on null.
     */
    private void onMenuItemClick(MenuItem item, Tab tab) {
        setSelectedItem(tab);
        updateTabBadgeCount(item, tab);
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(tab);
        }
    }

    /**
     * Only Articles, Events and News record a refresh timestamp and clear their badge. Every other
     * tab returns early and leaves its badge untouched.
     */
    private void updateTabBadgeCount(MenuItem item, Tab tab) {
        switch (tab) {
            case Articles:
                // when opening the Articles tab, we update the last article refresh timestamp
                preferences.updateLastArticlesRefreshTimestamp();
                break;
            case Events:
                // when opening the Events tab, we update the last event refresh timestamp
                preferences.updateLastEventsRefreshTimestamp();
                break;
            case News:
                // when opening the News tab, we update the last news refresh timestamp
                preferences.updateLastNewsRefreshTimestamp();
                break;
            default:
                // we only have reason to update the badgecount when articles, events or news are selected by the user!
                return;
        }
        item.setBadgeCount(0);
    }

    /**
     * Only stores the values; nothing is redrawn here, so they show on the next draw.
     */
    public void setAnimationParameters(float offset, float opennessRatio) {
        this.offset = offset;
        this.opennessRatio = opennessRatio;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Recreated on each size change so its bounds follow the new height. It fades from
        // transparent on the left to 40% black on the right.
        shadowGradient = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0, 0x66000000});
        shadowGradient.setBounds(0, 0, shadowWidth, getHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!isInEditMode()) {

            // offsetLeftAndRight moves the view relative to where it is, so the target left minus
            // the current left gives the step. With openness 0.5, width 400 and left 0, the target
            // is -50 and the step is -50; on the next draw, with the same ratio and left now -50,
            // the step is 0.
            int leftRightOffset = (int) (-opennessRatio * content.getWidth() * PARALLAX_SPEED_RATIO) - content.getLeft();
            content.offsetLeftAndRight(leftRightOffset);

            super.dispatchDraw(canvas);

            // draw shadow gradient
            canvas.save();
            // Places the gradient so its right edge sits exactly at offset.
            canvas.translate(offset - shadowWidth, 0);
            shadowGradient.draw(canvas);
            canvas.restore();

            // draw overlay
            int alpha = (int) (opennessRatio * MAX_OVERLAY_ALPHA);
            overlayPaint.setAlpha(alpha);
            canvas.drawRect(0, 0, offset, getHeight(), overlayPaint);
        }
    }

    /**
     * Setting the layout params again triggers a relayout at the new height. This is used both for
     * instant changes and for each animation frame.
     */
    private void setCategoryMenuHeight(int height) {
        ViewGroup.LayoutParams params = categoriesMenuContainer.getLayoutParams();
        params.height = height;

        categoriesMenuContainer.setLayoutParams(params);
    }

    /**
     * A null event always hides the keyboard. Otherwise the keyboard is hidden only when the raw
     * screen coordinates fall outside the search field. Moving focus to the next view below takes
     * focus away from the field, which hides its cursor.
     */
    public void hideKeyboard(MotionEvent event) {

        if (event == null || !layoutUtil.isPointInsideView(event.getRawX(), event.getRawY(), searchField)) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            View focusableView = searchField.focusSearch(View.FOCUS_DOWN);
            if (focusableView != null) {
                focusableView.requestFocus();
            }
        }
    }


    /*
    NESTED CLASSES
     */

    private class CategoryMenuAnimation extends Animation {
        private int startHeight, endHeight;

        /**
         * Each open or close takes a fixed 250 ms, whatever the distance.
         */
        public CategoryMenuAnimation(int startHeight, int endHeight) {
            this.startHeight = startHeight;
            this.endHeight = endHeight;

            setDuration(250);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // Linear interpolation between the two heights. From 0 to 300 at time 0.5 this gives
            // 150; the int cast truncates any fraction.
            int height = (int) ((endHeight - startHeight) * interpolatedTime + startHeight);
            setCategoryMenuHeight(height);
        }


    }

    /**
     * Implemented by the host to react to tab clicks and category clicks.
     */
    public interface OnItemSelectedListener {
        public void onItemSelected(Tab tab);

        public void onCategorySelected(Category category);
    }

}
