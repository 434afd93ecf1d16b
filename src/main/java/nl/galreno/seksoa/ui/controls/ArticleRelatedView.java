package nl.galreno.seksoa.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.google.inject.Inject;

import nl.galreno.seksoa.R;
import nl.galreno.seksoa.businesslogic.database.DatabaseHelper;
import nl.galreno.seksoa.businesslogic.managers.CategoryManager;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.businesslogic.models.Category;
import nl.galreno.seksoa.ui.Assets;
import nl.galreno.seksoa.ui.listeners.RelatedArticleActionListener;
import nl.galreno.seksoa.ui.util.LayoutUtil;

import roboguice.RoboGuice;

/**
 * The ArticleRelatedView represents a block that shows a set of items related
 * to the current article.
 *
 */
public class ArticleRelatedView extends LinearLayout implements LoaderManager.LoaderCallbacks<Cursor> {
	@Inject
	private DatabaseHelper databaseHelper;
	@Inject
	private Assets assets;
	@Inject
	private CategoryManager categoryManager;
	@Inject
	private LayoutUtil layoutUtil;
	
	private Category category;
	private Article article;
	private int categoryColor;
	
	private TextView title;
	private TableLayout container;
	
	private RelatedArticleActionListener listener;

	public ArticleRelatedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		RoboGuice.getInjector(context).injectMembers(this);
		LayoutInflater.from(context).inflate(R.layout.c_article_related, this, true);
		this.title = (TextView)findViewById(R.id.c_article_related_title);
		this.title.setTypeface(this.assets.getStandardBoldTypeface());
		this.container = (TableLayout)findViewById(R.id.c_article_related_container);
	}
	
	/**
	 * Sets the listener for when a related article is selected.
	 * @param listener
	 */
	public void setListener(RelatedArticleActionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Sets the article for which a set of related articles will be displayed.
	 * @param article
	 */
	public void setArticle(Article article) {
		// Must be called before the loader starts, because onCreateLoader reads both article and
		// category.
		this.article = article;
		this.category = this.categoryManager.getCategoryForArticle(article);
		this.categoryColor = this.category.parseColor();
		// The header shows the category name in quotes, in the category colour.
		this.title.setText("Meer '" + this.category.getName() + "'");
		this.title.setTextColor(this.categoryColor);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The view must live in an Activity or this cast throws. The loader gets the application
		// context rather than the activity.
		Activity activity = (Activity)getContext();
		// Selects at most three newest other articles whose categories text contains the category
		// id between semicolons, as the import stores it (";3;13;"), so id 1 does not match 12.
		return new SQLiteCursorLoader(
				activity.getApplicationContext(),
				this.databaseHelper,
				"SELECT * FROM articles " +
				"WHERE categories LIKE ? " +
				"AND _id<>? " +
				"ORDER BY datetime DESC LIMIT 3",
				new String[] { "%;" + this.category.getId() + ";%", String.valueOf(this.article.getId()) }
		);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Rows are only appended here. The container is cleared only in onLoaderReset. A cursor
		// delivered again is read from its first row.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			addRelatedArticle(new Article(cursor));
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		this.container.removeAllViews();
	}
	
	private void addRelatedArticle(final Article article) {
		View.OnClickListener onClickListener = new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		        if (listener != null) {
		        	listener.onRelatedArticleSelected(article);
		        }
		    }
		};
		
        //Creating a row for a table
        TableRow tableRow = new TableRow(getContext(), null);
        tableRow.setOnClickListener(onClickListener);
        
        //Adding a bullet in column 1
        TextView textView = new TextView(getContext(), null);
        // TableRow.LayoutParams(1) puts the bullet in column 1, and the title goes in column 2.
        textView.setLayoutParams(new TableRow.LayoutParams(1));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTypeface(this.assets.getStandardTypeface());
        textView.setText("\u2022 ");
        textView.setTextColor(0xFF666666);
        tableRow.addView(textView);
        
        // Creating a TextView for the related title in column 2
        TableRow.LayoutParams params = new TableRow.LayoutParams(2);
        params.width = TableRow.LayoutParams.WRAP_CONTENT;   
        textView = new TextView(getContext(), null);
        textView.setLayoutParams(params);
        textView.setTypeface(this.assets.getStandardTypeface());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setText(article.getTitle());
        if (this.layoutUtil.isTabletLayout()) {
	        textView.setPadding(0, 0, (int)this.layoutUtil.pxToDp(10), (int)this.layoutUtil.pxToDp(10));
	        textView.setLineSpacing(0, 1.4f);
        } else {
	        textView.setPadding(0, 0, 0, 0);
	        textView.setLineSpacing(0, 1.2f);        	
        }
        // The title is clickable so its pressed state applies. It shares the row's listener.
        textView.setClickable(true);
        // Pressed shows the category colour, otherwise grey. The empty state set matches
        // everything, so it must come last.
        textView.setTextColor(new ColorStateList(
        	new int[][] {
        		new int[] { android.R.attr.state_pressed },
        		new int[0]
        	},
        	new int[] {
        		this.categoryColor,
        		0xFF666666
        	}
        ));
        textView.setOnClickListener(onClickListener);
        tableRow.addView(textView);

        // Adding TableRow to container TableLayout
        this.container.addView(tableRow);
        invalidate();
	}
}
