/*
 * Two UI helpers: a short toast for a message, and quit, which calls finish on the one activity it
 * is given.
 */
package com.brilania.common;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ViewUtil {

	public static void showmsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 在主界面按返回键：退出应用 */
	public static void quit(Activity activity) {
		activity.finish();
	}
}
