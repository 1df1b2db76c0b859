package com.brilania.lunu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brilania.common.Commons;
import com.brilania.config.Urls;
import com.brilania.stub.BackendStandIn;
import com.brilania.view.XListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each test against a fresh backend stand-in on 127.0.0.1, with the app's shared state as a new
 * install has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected BackendStandIn server;

	@Before
	public void startServer() {
		// Each test gets a new server, so votes and reports from one test never reach another.
		server = BackendStandIn.start();
		// Urls are static, so each test points them at its own server's port.
		Urls.URL = server.url();
		Urls.SERVER_URL = server.url() + "/ApiV1/";
		// fragments is static and outlives its activity. Clearing it means indexes 0 to 4 belong
		// to this test's activity.
		MainActivity.fragments.clear();
	}

	@After
	public void stopServer() {
		server.stop();
		// Commons is static and survives between tests in the same process, so it is reset after
		// each one.
		resetCommons();
	}

	/** Commons as a freshly started process has it. */
	protected static void resetCommons() {
		Commons.USER_ID = "";
		Commons.USER_NAME = "";
		Commons.USER_PHOTO = "";
		Commons.SEX = "";
		Commons.ISDELETE = "0";
		Commons.IS_LOGIN = false;
		Commons.IS_FIRST_COLLECTION = true;
		Commons.CHECKCOLLECTION = false;
		Commons.COLLECTION_PERSONAL_SAVE = false;
		// Five slots, one for each photo of a report.
		Commons.arrBitmapstemp = new android.graphics.Bitmap[5];
	}

	/** Runs the main looper, letting the app's requests and threads finish, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Allows 60 s. After that the assertion fails the test instead of letting it loop forever.
		long end = System.currentTimeMillis() + 60000; // room for a loaded machine
		// Idles once before the first check, so a condition already met by posted work returns
		// without sleeping.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			// The sleep gives the app's background threads and the server time to work, since
			// idling runs only the main looper.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets pending requests answer when there is nothing in particular to wait for. */
	protected static void settle() throws Exception {
		// 25 rounds of 20 ms, about half a second.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Drags a finger over the list from one height to another, as a pull down or up does. */
	protected static void drag(XListView ls, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		ls.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 4; i++) {
			// Four moves, each a quarter of the way. From 100 to 500 they pass 200, 300, 400 and
			// 500, and the up event comes at 50 ms.
			ls.onTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 4, 0));
		}
		ls.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** A form body for call(...), its values URL-encoded. */
	protected static String form(String... keysAndValues) throws Exception {
		StringBuilder b = new StringBuilder();
		// Expects key and value pairs; an odd count throws at the last key. Only the values are
		// encoded.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		return b.toString();
	}

	/** The drawable resource a view shows. */
	protected static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** Opens the manifest's launcher, as a tap on the app icon does. */
	protected static MainActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.brilania.lunu");
		return start(MainActivity.class, launcher);
	}

	/** The activity that the given one started last, created and resumed. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A null intent, meaning nothing was started, fails with this message rather than a
		// NullPointerException.
		assertTrue("expected " + type.getSimpleName() + " but got " + intent,
				intent != null && intent.getComponent().getClassName().equals(type.getName()));
		return start(type, intent);
	}

	/** A user signed in on the stand-in, as LoginActivity leaves Commons after a WeChat sign-in. */
	protected String signIn(String name) throws Exception {
		// Signs in with an empty photo. The userid in the answer is the id later calls must use.
		JSONObject answer = call("login", "openId=" + name + "&userName=" + name + "&userPhoto=&sex=1&openType=1");
		Commons.USER_ID = answer.getString("userid");
		Commons.USER_NAME = name;
		Commons.SEX = "1";
		Commons.IS_LOGIN = true;
		return Commons.USER_ID;
	}

	/** Calls a method of the stand-in directly, as a second client would. */
	protected JSONObject call(String method, String form) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(Urls.SERVER_URL + method).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		http.getOutputStream().write(form.getBytes("UTF-8"));
		// getInputStream throws on an HTTP error status, so a failing method fails the test here.
		InputStream in = http.getInputStream();
		// "\\A" reads the whole body as one token. An empty body becomes "", which JSONObject
		// rejects.
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = scanner.hasNext() ? scanner.next() : "";
		in.close();
		return new JSONObject(body);
	}
}
