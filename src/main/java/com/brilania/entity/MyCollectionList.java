/*
 * Holds one collection record as six string fields with plain getters and setters and no
 * validation; MyCollectionListAdapter reads every field but state when drawing a row.
 */
package com.brilania.entity;

public class MyCollectionList {
	private String collectionId;
	/**
	 * MyCollectionListAdapter reads this as decimal epoch milliseconds; any other text makes its
	 * parseLong throw.
	 */
	private String createTime;
	private String plateNumber;
	private String modelName;
	private String vehicleInfo;
	private String state;

	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}

	public String getCollectionId() {
		return collectionId;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getModelName() {
		return modelName;
	}

	public void setVehicleInfo(String vehicleInfo) {
		this.vehicleInfo = vehicleInfo;
	}

	public String getVehicleInfo() {
		return vehicleInfo;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getState() {
		return state;
	}

}
