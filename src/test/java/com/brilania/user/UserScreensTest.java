package com.brilania.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilania.common.Commons;
import com.brilania.config.Urls;
import com.brilania.home.HotDetailActivity;
import com.brilania.lunu.AppTestCase;
import com.brilania.lunu.MainActivity;
import com.brilania.lunu.R;
import com.brilania.view.TopTitleView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Mine tab, the settings, feedback and my-comments screens. */
public class UserScreensTest extends AppTestCase {

	private static final int[] ROWS = { R.id.rel_personalinfo, R.id.rel_vehicleinfo, R.id.rel_comment, R.id.rel_nupai,
			R.id.rel_collection, R.id.rel_setting, R.id.rel_feedback };
	private static final Class<?>[] SCREENS = { PersonalInfoActivity.class, VehicleInfoActivity.class, CommentsActivity.class,
			MyPhotoActivity.class, MyCollectionActivity.class, SettingActivity.class, FeedBackActivity.class };

	/** Opens the app on the Mine tab. */
	private static MainActivity mine() {
		MainActivity main = launch();
		main.findViewById(R.id.ra_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static String startedScreen(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void mineTabShowsTheUserAndEachRowOpensItsScreen() throws Exception {
		signIn("阿明");
		MainActivity main = mine();
		assertEquals("阿明", text(main.getWindow().getDecorView(), R.id.txt_name));
		for (int i = 0; i < ROWS.length; i++) {
			main.findViewById(ROWS[i]).performClick();
			assertEquals(SCREENS[i].getName(), startedScreen(main));
		}
	}

	@Test
	public void loggedOutTheRowsThatNeedAUserOpenLogin() throws Exception {
		MainActivity main = mine();
		for (int i = 0; i < ROWS.length; i++) {
			main.findViewById(ROWS[i]).performClick();
			Class<?> expected = ROWS[i] == R.id.rel_setting ? SettingActivity.class : LoginActivity.class;
			assertEquals(expected.getName(), startedScreen(main));
		}
	}

	@Test
	public void settingsOpenAboutPagesAndHelpAndLogoutForgetsTheUser() throws Exception {
		signIn("阿明");
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("USER_ID", Commons.USER_ID)
				.putString("USER_NAME", "阿明").putBoolean("IS_LOGIN", true).commit();
		MainActivity main = mine();
		main.findViewById(R.id.rel_setting).performClick();
		SettingActivity setting = next(main, SettingActivity.class);

		setting.findViewById(R.id.rel_aboutlunu).performClick();
		AboutLunuActivity about = next(setting, AboutLunuActivity.class);
		about.findViewById(R.id.useragreement).performClick();
		assertPage(next(about, AboutusStatementActivity.class), "用户协议", "/protocol/userregister");
		about.findViewById(R.id.privacystatement).performClick();
		assertPage(next(about, AboutusStatementActivity.class), "隐私声明", "/protocol/disclaimer");
		setting.findViewById(R.id.rel_help).performClick();
		assertPage(next(setting, AboutusStatementActivity.class), "路怒帮助", "/protocol/lunuhelp");

		setting.findViewById(R.id.logout).performClick();
		assertTrue(setting.isFinishing());
		assertTrue(app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getAll().isEmpty());
		assertFalse(Commons.IS_LOGIN);
		assertEquals("", Commons.USER_ID);
		assertEquals("", Commons.USER_NAME);
		main.findViewById(R.id.ra_nupai).performClick();
		assertEquals(LoginActivity.class.getName(), startedScreen(main));
		main.findViewById(R.id.ra_collection).performClick();
		assertEquals(LoginActivity.class.getName(), startedScreen(main));
	}

	/** The page's title, the address its WebView loads, and that the server serves that address. */
	private static void assertPage(AboutusStatementActivity page, String title, String path) throws Exception {
		assertEquals(title, ((TopTitleView) page.findViewById(R.id.rl_toptitle)).toptv.getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(Urls.URL + path, url);
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, http.getResponseCode());
		http.disconnect();
	}

	@Test
	public void feedbackNeedsContentAndContactThenIsSent() throws Exception {
		signIn("阿明");
		MainActivity main = mine();
		main.findViewById(R.id.rel_feedback).performClick();
		FeedBackActivity feedback = next(main, FeedBackActivity.class);
		EditText content = (EditText) feedback.findViewById(R.id.et_content);
		EditText contact = (EditText) feedback.findViewById(R.id.et_contact);

		content.setText("希望增加夜间模式");
		feedback.findViewById(R.id.commit).performClick();
		assertEquals("内容和联系方式不能为空", latestToast());
		content.setText("");
		contact.setText("13800138000");
		feedback.findViewById(R.id.commit).performClick();
		assertEquals("内容和联系方式不能为空", latestToast());
		assertFalse(feedback.isFinishing());

		content.setText("希望增加夜间模式");
		feedback.findViewById(R.id.commit).performClick();
		waitFor(feedback::isFinishing);
		assertEquals("您的反馈信息已提交成功", latestToast());
	}

	@Test
	public void myCommentsListMyCommentsMyRepliesAndRepliesToMe() throws Exception {
		String me = signIn("阿明");
		String other = call("login", "openId=zhang&userName=老张&userPhoto=&sex=1&openType=2").getString("userid");
		String mine = call("article_discuss_add", "frontUserId=" + me + "&articleId=5&content=轮毂变形要早查")
				.getJSONObject("discuss").getString("discussId");
		call("article_discuss_add", "frontUserId=" + other + "&articleId=5&content=说得对&replyDiscussId=" + mine);
		// seed comment 2 on article 13 is 路边小草's
		call("article_discuss_add", "frontUserId=" + me + "&articleId=13&content=我也这么觉得&replyDiscussId=2");

		MainActivity main = mine();
		main.findViewById(R.id.rel_comment).performClick();
		CommentsActivity comments = next(main, CommentsActivity.class);
		ListView list = (ListView) comments.findViewById(R.id.ls);
		View unread = comments.findViewById(R.id.lblIsRead);
		waitFor(() -> rows(list) == 2);
		assertEquals(View.VISIBLE, unread.getVisibility());
		assertEquals("我也这么觉得", text(row(list, 0), R.id.myarticlecomment));
		assertEquals("节假日出行高峰，如何避开拥堵路段", text(row(list, 0), R.id.articletitle));
		assertEquals("轮毂变形要早查", text(row(list, 1), R.id.myarticlecomment));
		assertEquals("城市道路坑洼多，轮毂变形早发现", text(row(list, 1), R.id.articletitle));
		row(list, 1).performClick();
		Intent article = shadowOf(comments).getNextStartedActivity();
		assertEquals(HotDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("5", article.getStringExtra("articleId"));

		comments.findViewById(R.id.myreply).performClick();
		waitFor(() -> rows(list) == 1 && row(list, 0).findViewById(R.id.username1) != null);
		assertEquals("我也这么觉得", text(row(list, 0), R.id.myreplaycontent));
		assertEquals("路边小草", text(row(list, 0), R.id.username1));
		assertEquals("堵车的时候最容易上火，大家都慢一点。", text(row(list, 0), R.id.disscusscontent));

		comments.findViewById(R.id.replaytome).performClick();
		waitFor(() -> rows(list) == 1 && row(list, 0).findViewById(R.id.replaytomecontent) != null);
		assertEquals("老张", text(row(list, 0), R.id.username));
		assertEquals("说得对", text(row(list, 0), R.id.replaytomecontent));
		assertEquals("轮毂变形要早查", text(row(list, 0), R.id.myreplaycontent));

		// the reply has now been read: the unread hint goes
		comments.findViewById(R.id.commentarticle).performClick();
		waitFor(() -> rows(list) == 2 && row(list, 0).findViewById(R.id.articletitle) != null);
		assertEquals(View.INVISIBLE, unread.getVisibility());
	}

	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Data row i (after XListView's header) as the list builds it. */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i + 1, null, list);
	}
}
