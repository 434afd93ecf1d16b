package nl.galreno.seksoa.businesslogic.models;

/**
 * One pending search index job: the article id and its HTML content (may be null).
 */
public class SearchIndexQueueItem {

	private final int articleId;
	private final String content;

	public SearchIndexQueueItem(int articleId, String content) {
		this.articleId = articleId;
		this.content = content;
	}

	public int getArticleId() {
		return articleId;
	}

	public String getContent() {
		return content;
	}
}
