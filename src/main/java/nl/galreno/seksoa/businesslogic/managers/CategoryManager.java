/*
 * Loads the categories table in position order into a map keyed by id, and keeps the first row as
 * the fallback category. Each article stores its categories as a ';'-separated string. The second
 * field is read as a category id, and the fallback is used whenever that id cannot be used. bootup
 * must run before the getters, because the map is null until then.
 */
package nl.galreno.seksoa.businesslogic.managers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.galreno.seksoa.businesslogic.database.DatabaseHelper;
import nl.galreno.seksoa.businesslogic.models.Article;
import nl.galreno.seksoa.businesslogic.models.Category;

@Singleton
public class CategoryManager {
	
	@Inject
	private DatabaseHelper databaseHelper;
	
	/**
	 * A LinkedHashMap keeps insertion order, so getCategories returns the categories in position
	 * order.
	 */
	private Map<Integer, Category> categories;
	private Category fallbackCategory;

	public Category[] getCategories() {
		return categories.values().toArray(new Category[0]);
	}
	
	/**
	 * Returns null for an id that was not loaded.
	 */
	public Category getCategory(int id) {
		return categories.get(id);
	}
	
	public Category getDefaultCategory() {
		return fallbackCategory;
	}
	
	public void bootup() {
		
		// A new map on each bootup replaces the old categories instead of merging with them.
		categories = new LinkedHashMap<Integer, Category>();
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		fallbackCategory = null;
		
		Cursor cursor = db.query(DatabaseHelper.TABLE_CATEGORIES, null, null, null, null, null, "position ASC");
		try {
			while (cursor.moveToNext()) {
				Category category = new Category(cursor);
				categories.put(category.getId(), category);
				// The fallback is the category with the lowest position. It stays null if the
				// table is empty.
				if (fallbackCategory == null) {
					fallbackCategory = category;
				}
			}
		}
		finally {
			cursor.close();
		}
	}
	
	public Category getCategoryForArticle(Article article) {
		Category result = null;
		
		String categories = article.getCategories();
		if (categories != null) {
			String[] categoryParts = categories.split(";");
			// The id comes from the second field. ";7" splits to ["", "7"] and gives id 7. "7"
			// alone has one field and gets the fallback. A non-numeric field or an unknown id also
			// gets the fallback.
			if (categoryParts.length > 1) {
				try {
					Integer id = Integer.valueOf(categoryParts[1]);
					result = this.categories.get(id);
					if (result != null) {
						return result;
					}
				}
				catch (NumberFormatException e) {
					// not a numeric category id, use the fallback category
				}
			}
		}
		
		return fallbackCategory;
	}
	
	/**
	 * Seven fixed categories, each with a hex colour string.
	 */
	public List<Category> getDummyCategories() {
		
		List<Category> categories = new ArrayList<Category>();		
		
		categories.add(new Category("Alle Artikelen", "#9C9C9C"));
		categories.add(new Category("Editorials/Columns", "#9C9C9C"));
		categories.add(new Category("Medisch", "#6CB34D"));
		categories.add(new Category("Onderzoek", "#6DA9CB"));
		categories.add(new Category("Mensen", "#E25939"));
		categories.add(new Category("Internationaal", "#F97E3A"));
		categories.add(new Category("Preventie", "#B842A2"));
		
		return categories;
	}

}
