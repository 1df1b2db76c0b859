/*
 * Keeps per-screen guide flags in a private SharedPreferences file named guide, keyed by class
 * name. A screen never marked reads false; setIsGuided writes true with commit, which saves before
 * returning.
 */
package com.brilania.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录每个界面的新手引导是否已经显示过，以类名为键。
 */
public class UserPreferences {

	private static final String PREFS_NAME = "guide";

	public static boolean activityIsGuided(Context context, String className) {
		return prefs(context).getBoolean(className, false);
	}

	public static void setIsGuided(Context context, String className) {
		prefs(context).edit().putBoolean(className, true).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
