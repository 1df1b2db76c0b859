/*
 * Plain data holder for one comment entry, keeping article, reply and own-comment details as
 * strings, with a setter and a getter per field and no other behaviour.
 */
package com.brilania.entity;

/**
 * Every field is a String that starts as null; setters store values unchecked, so dates and ids
 * keep whatever text form they were given.
 */
public class CommentList {
	/**
	 * articleId is kept as text, so comparing entries needs string equality rather than numeric
	 * comparison.
	 */
	private String articleId;
	private String articleCommentContent;
	private String articleTitle;
	private String replayUserName;
	private String replayUserPhoto;
	private String replayCreateDate;
	private String replayToMeContent;
	private String myContent;
	private String articleCreateDate;
	private String myTime;
	private String myReplayuserName;
	private String myReplayCreateDate;
	private String myReplayContent;
	/**
	 * discussContent is independent of articleCommentContent and myContent; the class keeps no
	 * link or fallback between them.
	 */
	private String discussContent;

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleCommentContent(String articleCommentContent) {
		this.articleCommentContent = articleCommentContent;
	}

	public String getArticleCommentContent() {
		return articleCommentContent;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setReplayUserName(String replayUserName) {
		this.replayUserName = replayUserName;
	}

	public String getReplayUserName() {
		return replayUserName;
	}

	public void setReplayUserPhoto(String replayUserPhoto) {
		this.replayUserPhoto = replayUserPhoto;
	}

	public String getReplayUserPhoto() {
		return replayUserPhoto;
	}

	public void setReplayCreateDate(String replayCreateDate) {
		this.replayCreateDate = replayCreateDate;
	}

	public String getReplayCreateDate() {
		return replayCreateDate;
	}

	public void setReplayToMeContent(String replayToMeContent) {
		this.replayToMeContent = replayToMeContent;
	}

	public String getReplayToMeContent() {
		return replayToMeContent;
	}

	public void setMyContent(String myContent) {
		this.myContent = myContent;
	}

	public String getMyContent() {
		return myContent;
	}

	public void setArticleCreateDate(String articleCreateDate) {
		this.articleCreateDate = articleCreateDate;
	}

	public String getArticleCreateDate() {
		return articleCreateDate;
	}

	public void setMyReplayuserName(String myReplayuserName) {
		this.myReplayuserName = myReplayuserName;
	}

	public String getMyReplayuserName() {
		return myReplayuserName;
	}

	public void setMyReplayCreateDate(String myReplayCreateDate) {
		this.myReplayCreateDate = myReplayCreateDate;
	}

	public String getMyReplayCreateDate() {
		return myReplayCreateDate;
	}

	public void setMyReplayContent(String myReplayContent) {
		this.myReplayContent = myReplayContent;
	}

	public String getMyReplayContent() {
		return myReplayContent;
	}

	public void setDiscussContent(String discussContent) {
		this.discussContent = discussContent;
	}

	public String getDiscussContent() {
		return discussContent;
	}

	/**
	 * The myTime accessors are spelled setMytime and getMytime, so JavaBeans-style tools derive
	 * the property name mytime, not myTime.
	 */
	public void setMytime(String myTime) {
		this.myTime = myTime;
	}

	public String getMytime() {
		return myTime;
	}

}
