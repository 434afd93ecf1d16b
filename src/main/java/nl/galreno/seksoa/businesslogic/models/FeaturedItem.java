/*
 * Carries either a news article or a banner as one featured entry. getType reports the news
 * article when both are set and returns null when neither is.
 */
package nl.galreno.seksoa.businesslogic.models;

/**
 * Place in which all info of a featured item is represented.
 */
public class FeaturedItem {
	private NewsArticle newsArticle;
	private Banner banner;

	public NewsArticle getNewsArticle() {
		return newsArticle;
	}

	public void setNewsArticle(NewsArticle newsArticle) {
		this.newsArticle = newsArticle;
	}

	public Banner getBanner() {
		return banner;
	}

	public void setBanner(Banner banner) {
		this.banner = banner;
	}

	public FeaturedItemType getType() {
		if (newsArticle != null) {
			return FeaturedItemType.NewsItem;
		} else if (banner != null) {
			return FeaturedItemType.Banner;
		} else {
			return null;
		}
	}

	public enum FeaturedItemType {
		NewsItem, Banner
	}
}
