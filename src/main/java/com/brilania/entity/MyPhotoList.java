/*
 * Carries one photo submission as eleven string fields (date, comment, five photo references,
 * coordinates, address and state), each with a getter and setter and no checks.
 */
package com.brilania.entity;

public class MyPhotoList {
	private String createDate; // 提交时间
	private String comment; // 提交内容
	/**
	 * Each of the five photo fields holds one image reference as text. Any of them may be null,
	 * since nothing here requires a value.
	 */
	private String headstockPhoto; // 车头照
	private String tailstockPhoto; // 车尾照
	private String carbodyPhoto; // 车身照
	private String surroundingPhoto1; // 周围环境照1
	private String surroundingPhoto2; // 周围环境照2
	/**
	 * Coordinates are kept as text like every other field, so callers must parse them before any
	 * numeric use, and an unset value stays null.
	 */
	private String latitude; // 纬度
	private String longitude; // 经度
	private String addressAbstract; //地址
	private String state; // 状态

	public void setAddressAbstract(String addressAbstract) {
		this.addressAbstract = addressAbstract;
	}

	public String getAddressAbstract() {
		return addressAbstract;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}

	public void setHeadstockPhoto(String headstockPhoto) {
		this.headstockPhoto = headstockPhoto;
	}

	public String getHeadstockPhoto() {
		return headstockPhoto;
	}

	public void setTailstockPhoto(String tailstockPhoto) {
		this.tailstockPhoto = tailstockPhoto;
	}

	public String getTailstockPhoto() {
		return tailstockPhoto;
	}

	public void setCarbodyPhoto(String carbodyPhoto) {
		this.carbodyPhoto = carbodyPhoto;
	}

	public String getCarbodyPhoto() {
		return carbodyPhoto;
	}

	public void setSurroundingPhoto1(String surroundingPhoto1) {
		this.surroundingPhoto1 = surroundingPhoto1;
	}

	public String getSurroundingPhoto1() {
		return surroundingPhoto1;
	}

	public void setSurroundingPhoto2(String surroundingPhoto2) {
		this.surroundingPhoto2 = surroundingPhoto2;
	}

	public String getSurroundingPhoto2() {
		return surroundingPhoto2;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getState() {
		return state;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
