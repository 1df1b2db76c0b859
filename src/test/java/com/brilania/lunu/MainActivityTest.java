/*
 * Launches MainActivity on AppTestCase's local server and checks the first screen with its guide,
 * switching among the five tabs, the login gate of two of them, and the back key. The tab
 * fragments sit in the static MainActivity.fragments list, cleared before each test, and the
 * current tab in MainActivity.tabAdapter, so a second launch in one test must replace the first
 * launch's fragments. The login screen and its result are driven by hand through the activity's
 * shadow, as the system would deliver them.
 */
package com.brilania.lunu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilania.article.PreviousListFragment;
import com.brilania.common.Commons;
import com.brilania.home.HotNewsFragment;
import com.brilania.user.LoginActivity;

import org.junit.Test;

/** The main screen: its start with the guide, the tab bar with its login gate, and back. */
public class MainActivityTest extends AppTestCase {

	/** The guide image over the main screen, or null: the last child of help_slide's FrameLayout. */
	private static ImageView guide(MainActivity main) {
		// While the guide shows, it is added after help_slide in the same parent; once it is
		// removed, help_slide is the last child again.
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.help_slide).getParent();
		View top = frame.getChildAt(frame.getChildCount() - 1);
		return top.getId() == R.id.help_slide ? null : (ImageView) top;
	}

	@Test
	public void startShowsTabsHotTabAndTheGuideOnce() throws Exception {
		MainActivity main = launch();
		for (int id : new int[] { R.id.ra_hot, R.id.ra_previous, R.id.ra_nupai, R.id.ra_collection, R.id.ra_mine }) {
			ImageView tab = (ImageView) main.findViewById(id);
			assertTrue(tab.isShown());
			assertNotNull(tab.getDrawable());
		}
		assertTrue(main.findViewById(R.id.ra_hot).isSelected());
		// Index 0 is the hot tab, and its view is the first child of the tab container.
		HotNewsFragment hot = (HotNewsFragment) MainActivity.fragments.get(0);
		assertTrue(hot.isVisible());
		assertEquals(hot.getView(), ((ViewGroup) main.findViewById(R.id.tab_content)).getChildAt(0));
		assertEquals("路怒e族", ((TextView) main.findViewById(R.id.toptv)).getText().toString());

		ImageView guide = guide(main);
		assertEquals(R.drawable.home_help1, resId(guide.getDrawable()));
		// Each click on the guide moves to the next of six images; the click after the sixth
		// removes it.
		int[] next = { R.drawable.home_help2, R.drawable.home_help3, R.drawable.home_help4, R.drawable.home_help5,
				R.drawable.home_help6 };
		for (int res : next) {
			guide.performClick();
			assertEquals(res, resId(guide.getDrawable()));
		}
		guide.performClick();
		assertNull(guide(main));
		// Lets the first launch's requests finish before the second launch.
		settle();

		// The guide was seen, so the second launch shows none.
		MainActivity again = launch();
		assertNull(guide(again));
		assertEquals(5, MainActivity.fragments.size()); // the tabs are the new activity's
		assertSame(again, MainActivity.fragments.get(0).getActivity());
	}

	@Test
	public void tabsSwitchAndTheLoginGate() throws Exception {
		MainActivity main = launch();
		View hot = main.findViewById(R.id.ra_hot), previous = main.findViewById(R.id.ra_previous);
		previous.performClick();
		settle();
		assertTrue(MainActivity.fragments.get(1) instanceof PreviousListFragment);
		assertTrue(MainActivity.fragments.get(1).isVisible());
		assertFalse(MainActivity.fragments.get(0).isVisible());
		assertTrue(previous.isSelected());
		assertFalse(hot.isSelected());

		// logged out: the photo report and collection tabs ask for a login; "not now" goes back to the hot tab
		for (int id : new int[] { R.id.ra_nupai, R.id.ra_collection }) {
			View gated = main.findViewById(id);
			gated.performClick();
			settle();
			// The login is started for a result; the same intent also shows as an ordinary started
			// activity, and reading both empties the queue for the next round.
			Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(toLogin, shadowOf(main).getNextStartedActivity());
			assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
			LoginActivity login = start(LoginActivity.class, toLogin);
			login.findViewById(R.id.btn_nologin).performClick();
			assertTrue(login.isFinishing());
			// Hands the login screen's result back by hand; on the "not now" result the main
			// screen returns to the hot tab.
			shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
			settle();
			assertTrue(hot.isSelected());
			assertFalse(gated.isSelected());
			assertTrue(MainActivity.fragments.get(0).isVisible());
			assertEquals(0, MainActivity.tabAdapter.getCurrentTab());
		}

		// a locked account: the two tabs refuse and nothing switches
		Commons.IS_LOGIN = true;
		// Signed in but with ISDELETE "1": both tabs only toast, start nothing and leave the hot
		// tab selected.
		Commons.ISDELETE = "1";
		for (int id : new int[] { R.id.ra_nupai, R.id.ra_collection }) {
			View gated = main.findViewById(id);
			gated.performClick();
			assertEquals("您的账号已经被锁定", latestToast());
			settle();
			assertNull(shadowOf(main).getNextStartedActivity());
			assertFalse(gated.isSelected());
			assertTrue(hot.isSelected());
			assertEquals(0, MainActivity.tabAdapter.getCurrentTab());
		}
	}

	@Test
	public void backCancelsRequestsAndQuits() throws Exception {
		MainActivity main;
		// While this block holds the server's monitor, the article request can't be answered, so
		// it is still open when back is pressed.
		synchronized (server) { // the stand-in answers nothing while the test holds it
			main = launch(); // the hot tab's article request is under way
			assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))); // left to the system
			assertFalse(main.isFinishing());
			// Back is pressed while the request is still pending.
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		// Back finishes the activity; after the looper runs, the summary is still empty, so the
		// cancelled request never filled it.
		assertTrue(main.isFinishing());
		settle();
		assertEquals("", ((TextView) main.findViewById(R.id.btnContent)).getText().toString());
	}
}
