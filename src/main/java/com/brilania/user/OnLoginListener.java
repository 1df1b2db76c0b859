/*
 * Declares a single sign-in callback taking an account and a data map.
 */
package com.brilania.user;

import java.util.HashMap;

public interface OnLoginListener {
	
	public boolean onSignin(String strAccount, HashMap<String, Object> data);

}
