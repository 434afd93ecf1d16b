/*
 * Fixed set of tabs, each with a display index, a title and an icon resource. Colophon and Search
 * both have index -1, so a lookup by index cannot tell them apart, and Search reuses the articles
 * icon.
 */
package nl.galreno.seksoa.ui;

import nl.galreno.seksoa.R;

public enum Tab {
	
	Home(0, "HOME", R.drawable.tab_home_selector),
	News(1, "NIEUWS", R.drawable.tab_news_selector),
	Events(2, "AGENDA", R.drawable.tab_events_selector),
	Articles(3, "ARTIKELEN", R.drawable.tab_articles_selector),
	Favorites(4, "FAVORIETEN", R.drawable.tab_favorites_selector),
	More(5, "MEER", R.drawable.tab_more),
	Colophon(-1, "COLOFON", R.drawable.tab_colophon_selector),
	Search(-1, "SEARCH", R.drawable.tab_articles_selector);
	
	private int index;
	private String title;
	private int iconResId;
	
	Tab(int index, String title, int iconResId) {
		this.index = index;
		this.title = title;
		this.iconResId = iconResId;
	}
	
	public int getIndex() {
		return this.index;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public int getIconResId() {
		return this.iconResId;
	}

}
