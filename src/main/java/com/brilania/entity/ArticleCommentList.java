/*
 * Plain data holder for one comment row: each setter stores its argument unchanged and each getter
 * returns it, without checks. Fields left unset stay null, false or 0.
 */
package com.brilania.entity;

public class ArticleCommentList {
	private boolean isGroup;
	private String discussId;
	private String userName;
	private String createDate;
	/**
	 * goodCount is kept as text while vote is an int; callers convert as they need.
	 */
	private String goodCount;
	private String userPhoto;
	private String content;
	private String replyContent;
	private String replyUserName;
	private int vote;

	public void setIsGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public boolean getIsGroup() {
		return isGroup;
	}

	public void setDiscussId(String discussId) {
		this.discussId = discussId;
	}

	public String getDiscussId() {
		return discussId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setGoodCount(String goodCount) {
		this.goodCount = goodCount;
	}

	public String getGoodCount() {
		return goodCount;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setVote(int vote) {
		this.vote = vote;
	}

	public int getVote() {
		return vote;
	}
}
