/*
 * Plain data holder for one article list entry: id, title, publish date, image name and comment
 * count, each set and read through a matching setter and getter without checks; strings start null
 * and commentCount starts at 0.
 */
package com.brilania.entity;

public class PreviousList {
	private String articleId;
	private String title;
	private String publishDate;
	private String imageName;
	private int commentCount;

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImageName() {
		return imageName;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getCommentCount() {
		return commentCount;
	}
}
