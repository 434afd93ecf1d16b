package nl.galreno.seksoa.businesslogic.models;

import java.io.Serializable;

/**
 * A side block of an article: a title and an HTML content. Serializable, since Article holds
 * them.
 */
public class ArticleSideBlock implements Serializable {

	private static final long serialVersionUID = 5172961837012564237L;
	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
