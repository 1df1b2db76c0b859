/*
 * Drives the hot tab through MainActivity against the local server that AppTestCase starts for
 * each test, reading the article's texts from views by id. open() marks the main activity's guide
 * as seen, launches the app and waits until the summary button has text; every test starts with it
 * except the server-down case, which stops the server first and repeats its first two steps.
 * swipe() and older() move between articles by handing touch events to the window. The tests
 * compare the screen with the server's fixed articles, its stored votes, the share dialog and the
 * intents the tab starts.
 */
package com.brilania.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.brilania.common.StringUtils;
import com.brilania.lunu.AppTestCase;
import com.brilania.lunu.MainActivity;
import com.brilania.lunu.R;
import com.brilania.user.UserPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The hot tab (HotNewsFragment) against the backend stand-in; data.json's newest article is id 13. */
public class HotNewsTest extends AppTestCase {

	/**
	 * Summary of article 13; it shows first and stays after a refused swipe toward newer articles.
	 */
	private static final String NEWEST_SUMMARY = "错峰出发、提前查看路况，长时间跟车时注意保持车距和平和心态。";
	/**
	 * Set by open() or launch() in each test; text() reads from it, so it must be set before any
	 * lookup.
	 */
	private MainActivity main;

	/** Starts the app as after an earlier start (guide seen) and waits for the hot tab's article. */
	private void open() throws Exception {
		// Marks the guide as seen so the launch shows the article, not the first-start guide
		// images.
		UserPreferences.setIsGuided(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
		main = launch();
		// The summary stays empty until the article answer arrives, so any text means the load is
		// done.
		waitFor(() -> text(R.id.btnContent).length() > 0);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** A finger swipe across the article's picture, handed to the window as the touch screen does. */
	private void swipe(boolean toOlder) {
		View picture = main.findViewById(R.id.imgtop);
		int[] at = new int[2];
		picture.getLocationInWindow(at);
		// The gesture runs along a line one fifth down the picture, from 20% to 80% of its width:
		// for a picture 500 pixels wide at x 0, between 100 and 400.
		float y = at[1] + picture.getHeight() / 5f, left = at[0] + picture.getWidth() * 0.2f,
				right = at[0] + picture.getWidth() * 0.8f;
		// Toward older articles the finger moves right to left, toward newer ones left to right.
		float from = toOlder ? right : left, to = toOlder ? left : right;
		// All three events share one down time, with event times 40 and 80 ms later, so they read
		// as one gesture.
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, to, y, 0));
	}

	/** Swipes to the older article and waits until it shows. */
	private void older() throws Exception {
		// The wait ends only when the summary changes, so this can't be used where no older
		// article follows.
		String before = text(R.id.btnContent);
		swipe(true);
		waitFor(() -> !text(R.id.btnContent).equals(before));
	}

	@Test
	public void showsTheNewestArticle() throws Exception {
		open();
		assertEquals(NEWEST_SUMMARY, text(R.id.btnContent));
		assertEquals("20", text(R.id.lblDay));
		assertEquals("五月. 2024", text(R.id.lblMonth));
		assertEquals("40", text(R.id.btnlike));
		assertEquals("4", text(R.id.btnunlike));
		assertEquals("5", text(R.id.btnComment));
		ImageView picture = (ImageView) main.findViewById(R.id.imgtop);
		// The picture loads after the texts; until then the ImageView keeps the default drawable.
		waitFor(() -> resId(picture.getDrawable()) != R.drawable.pic_default);
		// Article 13 has no video, so the play button stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.btnplay).getVisibility());
	}

	@Test
	public void swipesToOlderArticlesAndStopsAtBothEnds() throws Exception {
		open();
		// Toward newer from the newest article: only a toast, and the summary does not change.
		swipe(false);
		waitFor(() -> "已经是最新文章了！".equals(latestToast()));
		assertEquals(NEWEST_SUMMARY, text(R.id.btnContent));

		older();
		assertEquals("新铺的降噪沥青路面减少了胎噪，雨天排水性能也有提升。", text(R.id.btnContent));
		assertEquals("19", text(R.id.lblDay));
		assertEquals("15", text(R.id.btnlike));
		// Together with the step above, twelve steps back from the newest article reach the oldest
		// one, whose day is 08.
		for (int i = 0; i < 11; i++) {
			older();
		}
		assertEquals("气温升高胎压随之上升，按车门标签值在冷胎时测量即可，不宜刻意放气。", text(R.id.btnContent));
		assertEquals("08", text(R.id.lblDay));
		// older() would wait forever here, since a refused swipe changes nothing but the toast.
		swipe(true);
		waitFor(() -> "前面已无文章！".equals(latestToast()));
		assertEquals("08", text(R.id.lblDay));
	}

	@Test
	public void serverDownShowsTheConnectFailure() throws Exception {
		// With the server stopped before launch, the first article request fails: the
		// connect-failure toast shows and the summary stays empty.
		server.stop();
		UserPreferences.setIsGuided(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
		main = launch();
		waitFor(() -> StringUtils.connectFail().equals(latestToast()));
		assertEquals("", text(R.id.btnContent));
	}

	@Test
	public void likeAndDislikeCountAndTheServerKeepsTheVote() throws Exception {
		// Signed in before launch, so the votes carry this user id and article_info can report
		// them back as myvote.
		String userId = signIn("voter");
		open();
		Button like = (Button) main.findViewById(R.id.btnlike);
		like.performClick();
		// One click moves article 13's 40 likes to 41.
		waitFor(() -> text(R.id.btnlike).equals("41"));
		assertEquals(R.drawable.icon_like_on, resId(like.getCompoundDrawables()[0]));
		// Read back directly from the server, as a second client would: myvote 1 is a like.
		assertEquals(1, call("article_info", "articleId=13&dist=0&userId=" + userId).getInt("myvote"));

		older();
		Button dislike = (Button) main.findViewById(R.id.btnunlike);
		dislike.performClick();
		waitFor(() -> text(R.id.btnunlike).equals("4"));
		assertEquals(R.drawable.icon_unlike_on, resId(dislike.getCompoundDrawables()[0]));
		// myvote -1 is a dislike, kept for article 12.
		assertEquals(-1, call("article_info", "articleId=12&dist=0&userId=" + userId).getInt("myvote"));
	}

	@Test
	public void shareShowsTitleSummaryAndLink() throws Exception {
		open();
		Button share = (Button) main.findViewById(R.id.btn_right);
		assertTrue(share.isShown());
		share.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("节假日出行高峰，如何避开拥堵路段", shadowOf(dialog).getTitle().toString());
		// The message is the summary, a line break, then the server's URL and the page path for
		// article 13.
		assertEquals(NEWEST_SUMMARY + "\n" + server.url() + "/content_13_0.html", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void playsTheArticlesVideo() throws Exception {
		open();
		older();
		older(); // id 11, the video article
		View play = main.findViewById(R.id.btnplay);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		VideoView video = (VideoView) main.findViewById(R.id.video_view);
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(server.url() + "/upload/video/11.mp4", shadowOf(video).getVideoURIString());
		// The shadow never prepares the video by itself, so the test calls the prepared listener
		// to reach the playing state.
		shadowOf(video).getOnPreparedListener().onPrepared(null); // playing: the video in place of the picture
		assertEquals(View.GONE, main.findViewById(R.id.imgtop).getVisibility());

		older(); // id 10, no picture: no play button, the default picture again
		assertEquals(View.GONE, play.getVisibility());
		assertEquals(View.GONE, video.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.imgtop).getVisibility());
	}

	@Test
	public void contentAndCommentButtonsOpenTheDetail() throws Exception {
		open();
		// Pairs of button id and expected type extra: the summary opens the detail with type 0,
		// the comment count with type 1.
		int[][] buttons = { { R.id.btnContent, 0 }, { R.id.btnComment, 1 } };
		for (int[] button : buttons) {
			main.findViewById(button[0]).performClick();
			// Taking the started intent removes it from the queue, so the next round sees only its
			// own.
			Intent detail = shadowOf(main).getNextStartedActivity();
			assertEquals(HotDetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals("13", detail.getStringExtra("articleId"));
			assertEquals(button[1], detail.getIntExtra("type", -1));
		}
	}
}
