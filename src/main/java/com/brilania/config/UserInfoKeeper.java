/*
 * Wipes every entry of the "userInfo" SharedPreferences file; a null context does nothing.
 */
package com.brilania.config;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserInfoKeeper {

	public static final String REFERENCES_NAME_USER_INFO = "userInfo";

	public static void clearUserInfo(Context context) {
		if (null != context) {
			SharedPreferences pref = context.getSharedPreferences(
					REFERENCES_NAME_USER_INFO,
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.clear();
			// commit writes synchronously; its boolean result is ignored.
			editor.commit();
		}
	}

}
