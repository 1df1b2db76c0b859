/*
 * Drives sign-in end to end: each test launches MainActivity, taps a tab that needs a login, and
 * works on the LoginActivity it starts. For each platform tag, the success test checks the Commons
 * static fields, the user record returned by user_info_get, and the userInfo preferences. It then
 * clears Commons and reruns the application's onCreate to check that the login is read back. The
 * other tests cover a stopped server and the two ways out without signing in, which hand result
 * code 1 back to MainActivity through deliverResult.
 */
package com.brilania.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import com.brilania.common.Commons;
import com.brilania.lunu.AppTestCase;
import com.brilania.lunu.MainActivity;
import com.brilania.lunu.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Sign-in through the ShareSDK stand-in, as the app reaches it: a login-gated tab while logged out. */
public class LoginTest extends AppTestCase {

	/**
	 * Set by openLogin and read by deliverResult, so deliverResult works only after openLogin in
	 * the same test; JUnit builds a fresh instance for each test.
	 */
	private MainActivity main;

	/** Taps the photo tab while logged out; MainActivity then asks for a login. */
	private LoginActivity openLogin() {
		main = launch();
		main.findViewById(R.id.ra_nupai).performClick();
		// The tab is login-gated only while nobody is signed in, so this relies on Commons being
		// logged out before the tap.
		return next(main, LoginActivity.class);
	}

	private static View waiting(Activity login) {
		// The wait overlay shown between a platform tap and the server's reply; its visibility
		// tells whether a sign-in request is in flight.
		return login.findViewById(R.id.rel_car_waiting);
	}

	/** Hands the login screen's result back to MainActivity, as the platform does when it closes. */
	private void deliverResult(Activity login) {
		// The request Intent only needs to name LoginActivity; receiveResult pairs it with
		// MainActivity's pending request and delivers the login's result code with no data.
		Intent request = new Intent(main, LoginActivity.class);
		shadowOf(main).receiveResult(request, shadowOf(login).getResultCode(), null);
	}

	@Test
	public void eachPlatformSignsInSavesTheUserAndANewStartRestoresIt() throws Exception {
		// tag, openId, name, photo (QQ's 100px figureurl), sex as LoginActivity computes it
		String[][] platforms = { { "101", "wx_10001", "微信车友", "avatar/wx_10001.png", "1" },
				{ "102", "qq_20002", "QQ车友", "avatar/qq_20002_100.png", "2" },
				{ "103", "wb_30003", "微博车友", "avatar/wb_30003.png", "1" } };
		// Starts empty so the first inequality holds for any real id; each later round checks that
		// a new platform account produced a different user id.
		String previousId = "";
		for (String[] p : platforms) {
			// Clears the login so each round starts logged out and the photo tab is gated again.
			resetCommons();
			LoginActivity login = openLogin();
			// Platform buttons are found by view tag, and the tag minus 100 is the openType the
			// server stores, e.g. 102 gives "2".
			login.getWindow().getDecorView().findViewWithTag(p[0]).performClick();
			// The overlay is already visible on the tap; waitFor then polls until LoginActivity
			// finishes itself after storing the user.
			assertEquals(View.VISIBLE, waiting(login).getVisibility());
			waitFor(login::isFinishing);
			assertEquals(View.GONE, waiting(login).getVisibility());

			assertTrue(Commons.IS_LOGIN);
			assertNotEquals(previousId, Commons.USER_ID);
			previousId = Commons.USER_ID;
			assertEquals(p[2], Commons.USER_NAME);
			assertEquals(p[3], Commons.USER_PHOTO);
			assertEquals(p[4], Commons.SEX);
			// the server made the user from the platform's account ("1" WeChat, "2" QQ, "3" Weibo)
			JSONObject user = call("user_info_get", "userId=" + Commons.USER_ID).getJSONObject("user");
			assertEquals(p[1], user.getString("openId"));
			assertEquals(String.valueOf(Integer.parseInt(p[0]) - 100), user.getString("openType"));
			assertEquals(p[2], user.getString("userName"));
			// The server keeps "1" only when the app sent "1", so the app's "2" becomes "0" there.
			assertEquals("1".equals(p[4]) ? "1" : "0", user.getString("sex"));

			SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			assertEquals(Commons.USER_ID, prefs.getString("USER_ID", null));
			assertEquals(p[2], prefs.getString("USER_NAME", null));
			assertEquals(p[3], prefs.getString("USER_PHOTO", null));
			assertEquals(p[4], prefs.getString("SEX", null));
			assertTrue(prefs.getBoolean("IS_LOGIN", false));

			// the screen closes without result 1: MainActivity stays on the photo tab
			deliverResult(login);
			// Index 2 is the photo tab tapped in openLogin; a result other than 1 leaves
			// MainActivity on it.
			assertEquals(2, MainActivity.tabAdapter.getCurrentTab());

			// a new process: Commons starts empty and SysApplication restores the login
			resetCommons();
			// Rerunning onCreate after clearing Commons shows the values come back from the
			// userInfo preferences, with ISDELETE set to "0" as well.
			RuntimeEnvironment.getApplication().onCreate();
			assertTrue(Commons.IS_LOGIN);
			assertEquals(previousId, Commons.USER_ID);
			assertEquals(p[2], Commons.USER_NAME);
			assertEquals(p[3], Commons.USER_PHOTO);
			assertEquals(p[4], Commons.SEX);
			assertEquals("0", Commons.ISDELETE);
		}
	}

	@Test
	public void failedLoginHidesTheWaitAndShowsTheMessage() throws Exception {
		LoginActivity login = openLogin();
		// Stopping the server first makes the sign-in request fail, which LoginActivity reports as
		// a toast.
		server.stop();
		login.getWindow().getDecorView().findViewWithTag("101").performClick();
		waitFor(() -> "数据加载失败，请稍后再试".equals(latestToast()));
		assertEquals(View.GONE, waiting(login).getVisibility());
		// On failure the screen stays open, the user stays logged out and nothing is written to
		// userInfo.
		assertFalse(login.isFinishing());
		assertFalse(Commons.IS_LOGIN);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	@Test
	public void noLoginAndBackReturnResultOneToTheHotTab() throws Exception {
		LoginActivity login = openLogin();
		// The no-login button finishes with result code 1, and MainActivity answers it by
		// switching to tab 0.
		login.findViewById(R.id.btn_nologin).performClick();
		assertTrue(login.isFinishing());
		assertEquals(1, shadowOf(login).getResultCode());
		deliverResult(login);
		assertEquals(0, MainActivity.tabAdapter.getCurrentTab());

		// A second gated tab reopens the login screen, and the back key must give the same result
		// 1 as the no-login button.
		main.findViewById(R.id.ra_collection).performClick();
		login = next(main, LoginActivity.class);
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
		assertEquals(1, shadowOf(login).getResultCode());
		deliverResult(login);
		assertEquals(0, MainActivity.tabAdapter.getCurrentTab());
		assertFalse(Commons.IS_LOGIN);
	}
}
