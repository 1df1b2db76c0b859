/*
 * Looks up the platform's status_bar_height dimension by name and returns it in pixels, or 0 when
 * no such resource id exists.
 */
package com.brilania.common;

import android.content.Context;
import android.content.res.Resources;

public class DeviceUtil {

	/** 状态栏高度（px），取系统的 status_bar_height 尺寸 */
	public static int getStatusBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
