package nl.galreno.seksoa.businesslogic.models;

import android.database.Cursor;
import android.graphics.Color;

import nl.galreno.seksoa.businesslogic.database.CursorUtil;

/**
 * Place in which all info of a category is represented.
 */
public class Category {
	private int id;
	private String name;
	private String color;

	public Category(String name, String color) {
		this.name = name;
		this.color = color;
	}

	public Category(final Cursor cursor) {
		this.id = CursorUtil.getCursorInteger(cursor, "_id");
		this.name = CursorUtil.getCursorString(cursor, "name");
		this.color = CursorUtil.getCursorString(cursor, "color");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The colour string, such as "#6CB34D", as a colour int.
	 */
	public int parseColor() {
		return Color.parseColor(color);
	}
}
