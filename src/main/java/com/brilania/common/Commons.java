/*
 * Static mutable fields shared by all screens: login identity and flags, screen metrics and five
 * photo slots. SysApplication restores the login fields at start, and SettingActivity resets them
 * on logout.
 */
package com.brilania.common;

import android.graphics.Bitmap;

/**
 * 全局共享状态：登录用户信息、屏幕尺寸、拍照暂存的图片。
 * SysApplication.onCreate 从 "userInfo" 偏好中恢复登录信息。
 */
public class Commons {
	public static String USER_ID = "";
	public static String USER_NAME = "";
	public static String USER_PHOTO = "";
	// "1"=男 "2"=女
	public static String SEX = "";
	// "1" 表示账号已被停用
	public static String ISDELETE = "0";

	public static boolean IS_LOGIN = false;
	public static boolean IS_FIRST_COLLECTION = true;
	public static boolean CHECKCOLLECTION = false;
	public static boolean COLLECTION_PERSONAL_SAVE = false;

	/**
	 * These stay 0 until other code assigns them; nothing here measures the screen.
	 */
	public static int Width;
	public static int Height;
	public static int StatusBarHeight;
	public static float Density;

	// 车头、车尾、车身、周边1、周边2 五张照片
	public static Bitmap[] arrBitmapstemp = new Bitmap[5];
}
