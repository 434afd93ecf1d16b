/*
 * Inflates c_select_category into itself and fills its container with one button per category from
 * CategoryManager. The buttons are built once, in the constructor, so categories that change later
 * are not shown. A button click hands that category to the listener registered with setListener.
 * Clicks made while no listener is set are ignored.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.managers.CategoryManager;
import nl.galreno.seksoa.businesslogic.models.Category;
import nl.galreno.seksoa.ui.Assets;

import roboguice.RoboGuice;

public class SelectCategoryView extends LinearLayout {
    @Inject private Assets assets;
    @Inject private CategoryManager categoryManager;
    private SelectCategoryViewListener listener;
    private LinearLayout categoryContainer;

    public SelectCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Injection must come before inflating and adding buttons, because addCategory reads
        // assets and the loop below reads categoryManager.
        RoboGuice.getInjector(context).injectMembers(this);

        LayoutInflater.from(context).inflate(R.layout.c_select_category, this, true);

        categoryContainer = (LinearLayout) findViewById(R.id.select_category_container);

        // Buttons are appended in the order getCategories returns them.
        for (Category category : this.categoryManager.getCategories())
            addCategory(category);
    }

    public void setListener(SelectCategoryViewListener listener) {
        this.listener = listener;
    }

    /**
     * Each button shows the category name upper-cased, in the color from category.parseColor, on a
     * transparent background so only the text is visible. The final parameter lets the click
     * handler capture this particular category.
     */
    private void addCategory(final Category category) {
        Button button = new Button(getContext());
        button.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        button.setText(category.getName().toUpperCase());
        button.setTextColor(category.parseColor());
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTypeface(assets.getStandardTypeface());
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read when the click happens, not when the button is
                // created. A listener set after construction therefore still receives clicks.
                if (listener != null)
                    listener.onCategorySelected(category);
            }
        });

        this.categoryContainer.addView(button);
    }

    /**
     * Callback for a tap on a category button, receiving the Category that button was built for.
     */
    public interface SelectCategoryViewListener {
        public void onCategorySelected(Category category);
    }
}
