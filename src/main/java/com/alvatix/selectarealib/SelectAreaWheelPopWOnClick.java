package com.alvatix.selectarealib;

/**
 * 接口回调方法用于获取触发事件
 *
 */
public interface SelectAreaWheelPopWOnClick {
	
	/**
	 * 获取触发"确定"事件返回结果
	 * @param provinceId 省对应编码
	 * @param cityId 市对应编码
	 * @param areaId 区对应编码
	 * @param province 用户选择的省
	 * @param city  用户选择的市
	 * @param area  用户选择的区
	 */
	public void sureOnClick(String provinceId,String cityId,String areaId,String province,String city,String area);
	
	
	/**
	 * 触发"取消"事件
	 */
	public void cancleOnClick();


}
