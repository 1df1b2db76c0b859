/*
 * Checks HotDetailActivity as reached by a user who taps the newest article (id 13) in the
 * previous tab: its header and body, the hot and newest comment groups, paging, votes on the
 * article and on comments, comments and replies, and the checks made before sending. openNewest
 * reuses `main` when it is set, so a test can sign in as another user and reopen the detail in the
 * same app. row(entry) adds two adapter positions for the list header and the article header.
 * Server data is prepared and checked through call(), including comments and votes from other
 * users.
 */
package com.brilania.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brilania.common.Commons;
import com.brilania.lunu.AppTestCase;
import com.brilania.lunu.MainActivity;
import com.brilania.lunu.R;
import com.brilania.user.LoginActivity;
import com.brilania.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HotDetailTest extends AppTestCase {

	private static final String NEWEST = "节假日出行高峰，如何避开拥堵路段";
	private static final String OLDEST_COMMENT = "早上六点出发，一路畅通，错峰真的有用。";

	private MainActivity main;
	private HotDetailActivity detail;
	private XListView ls;

	/** Opens the newest article as a user does: previous tab, tap its row; waits for the comments. */
	private void openNewest() throws Exception {
		// Only the first call in a test launches the app; later calls reopen the detail from the
		// same list.
		if (main == null) {
			main = launch();
			main.findViewById(R.id.ra_previous).performClick();
			settle();
		}
		XListView previous = (XListView) MainActivity.fragments.get(1).getView().findViewById(R.id.ls);
		waitFor(() -> previous.getAdapter() != null && previous.getAdapter().getCount() > 2);
		previous.performItemClick(row(previous, 1), 1, 0);
		detail = next(main, HotDetailActivity.class);
		ls = (XListView) detail.findViewById(R.id.ls);
		waitFor(() -> ls.getAdapter().getCount() > 3);
		settle();
	}

	/** Adapter position of a comment-list entry: after XListView's header and the article header. */
	private View row(int entry) {
		// For example, entry 0, the hot-group title, is at adapter position 2.
		return row(ls, entry + 2);
	}

	private static View row(XListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private String text(int id) {
		// Lookup starts at the decor view, so views outside the comment list, such as the send
		// box, are found too.
		return text(detail.getWindow().getDecorView(), id);
	}

	private static int leftIcon(View button) {
		// Index 0 of the compound drawables is the left one, the icon showing whether the vote is
		// set.
		return resId(((Button) button).getCompoundDrawables()[0]);
	}

	private void send(String content) {
		((EditText) detail.findViewById(R.id.etComment)).setText(content);
		detail.findViewById(R.id.btnsend).performClick();
	}

	private JSONObject latest(String userId) throws Exception {
		// The first entry of page 0's "lastest" array is the newest comment.
		return call("article_discuss_list2", "articleId=13&userId=" + userId + "&pageNo=0").getJSONArray("lastest").getJSONObject(0);
	}

	@Test
	public void headerBodyCommentGroupsAndPullUpForMoreComments() throws Exception {
		String other = call("login", "openId=x&userName=x&userPhoto=&sex=1&openType=1").getString("userid");
		// Eight more comments make 13 in all, more than the 10 on one page.
		for (int i = 1; i <= 8; i++) {
			call("article_discuss_add", "frontUserId=" + other + "&articleId=13&content=c" + i);
		}
		openNewest();
		assertEquals(NEWEST, text(R.id.lbltitle));
		assertEquals("20", text(R.id.lblDay));
		assertEquals("五月. 2024", text(R.id.lblMonth));
		assertEquals("40", text(R.id.btnlike));
		assertEquals("4", text(R.id.btnunlike));
		assertEquals("13", text(R.id.btnComment));
		String html = shadowOf((WebView) detail.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<p>假期首日上午和最后一日下午是出行高峰，建议错开这两个时段。</p>"));

		// hot group: the three liked comments, most liked first; then the newest ten
		assertEquals("热门评论", text(row(0), R.id.lbltitle));
		assertEquals(OLDEST_COMMENT, text(row(1), R.id.lblcontent));
		assertEquals("12", text(row(1), R.id.btncommentlike));
		assertEquals("老司机阿强", text(row(1), R.id.lblname));
		assertEquals("同意，我上次就是出发前发现后胎扎了钉子。  //@胎压侦探：出发前顺便把胎压也查一下。", text(row(3), R.id.lblcontent));
		assertEquals("最新评论", text(row(4), R.id.lbltitle));
		assertEquals("c8", text(row(5), R.id.lblcontent));
		// The count is 2 headers, the 15 group entries (title, 3 hot, title, 10 newest) and the
		// footer.
		assertEquals(2 + 15 + 1, ls.getAdapter().getCount());

		// pull-up: a tap on the footer loads the last three comments
		row(ls, ls.getAdapter().getCount() - 1).findViewById(R.id.xlistview_footer_content).performClick();
		// The remaining 3 of the 13 newest comments bring the count from 18 to 21.
		waitFor(() -> ls.getAdapter().getCount() == 2 + 18 + 1);
		// Entry 17 is the last of the newest group, the oldest comment.
		assertEquals(OLDEST_COMMENT, text(row(17), R.id.lblcontent));
	}

	@Test
	public void likeAndDislikeTheArticle() throws Exception {
		String first = signIn("liker");
		openNewest();
		detail.findViewById(R.id.btnlike).performClick();
		waitFor(() -> text(R.id.btnlike).equals("41"));
		assertEquals(R.drawable.icon_like_on, leftIcon(detail.findViewById(R.id.btnlike)));
		// A dislike after a like changes nothing: the dislike count stays 4 and the server keeps
		// myvote 1.
		detail.findViewById(R.id.btnunlike).performClick(); // one vote per article
		settle();
		assertEquals("4", text(R.id.btnunlike));
		assertEquals(1, call("article_info", "articleId=13&userId=" + first + "&dist=0").getInt("myvote"));

		String second = signIn("disliker");
		openNewest();
		// The second user sees the first user's like in the count, but the icon stays off because
		// votes are per user.
		assertEquals("41", text(R.id.btnlike));
		assertEquals(R.drawable.icon_like, leftIcon(detail.findViewById(R.id.btnlike)));
		detail.findViewById(R.id.btnunlike).performClick();
		waitFor(() -> text(R.id.btnunlike).equals("5"));
		assertEquals(R.drawable.icon_unlike_on, leftIcon(detail.findViewById(R.id.btnunlike)));
		assertEquals(-1, call("article_info", "articleId=13&userId=" + second + "&dist=0").getInt("myvote"));
	}

	@Test
	public void postACommentAndAReply() throws Exception {
		String me = signIn("writer");
		openNewest();
		send("路上注意安全");
		waitFor(() -> text(row(5), R.id.lblcontent).equals("路上注意安全"));
		assertEquals("writer", text(row(5), R.id.lblname));
		assertEquals("最新评论", text(row(4), R.id.lbltitle));
		assertEquals("", text(R.id.etComment));
		assertEquals("路上注意安全", latest(me).getString("content"));
		settle();

		// Entry 1 sits at adapter position 3; tapping it makes the next send a reply to that
		// comment.
		ls.performItemClick(row(1), 3, 0); // the most liked comment, by 老司机阿强
		assertEquals("对[老司机阿强]回复", ((EditText) detail.findViewById(R.id.etComment)).getHint().toString());
		send("同感");
		waitFor(() -> text(row(5), R.id.lblcontent).startsWith("同感"));
		// A reply shows its text, two spaces, then //@ with the quoted author and comment.
		assertEquals("同感  //@老司机阿强：" + OLDEST_COMMENT, text(row(5), R.id.lblcontent));
		// The earlier comment moves down to entry 6 behind the reply.
		assertEquals("路上注意安全", text(row(6), R.id.lblcontent));
		JSONObject reply = latest(me);
		assertEquals("同感", reply.getString("content"));
		assertEquals(OLDEST_COMMENT, reply.getJSONObject("replayedDiscussInfo").getString("content"));

		// sent at once on a just created detail of article 5: a comment, not a reply to discussion 5
		Intent intent = new Intent(detail, HotDetailActivity.class).putExtra("articleId", "5").putExtra("type", 0);
		detail = Robolectric.buildActivity(HotDetailActivity.class, intent).create().get();
		send("第一条");
		waitFor(() -> call("article_discuss_list2", "articleId=5&userId=&pageNo=0").getJSONArray("lastest").length() == 1);
		assertTrue(call("article_discuss_list2", "articleId=5&userId=&pageNo=0").getJSONArray("lastest").getJSONObject(0).isNull("replayedDiscussInfo"));
	}

	@Test
	public void sendNeedsTextAndAnUnlockedSignedInUser() throws Exception {
		openNewest();
		int count = ls.getAdapter().getCount();
		// Text of spaces only counts as empty.
		send("  ");
		assertEquals("请输入评论内容！", latestToast());

		send("游客留言");
		// A signed-out send opens LoginActivity.
		Intent login = shadowOf(detail).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		signIn("locked");
		// ISDELETE "1" marks the account as locked: the send shows a toast and the list count and
		// the server's 5 comments stay unchanged.
		Commons.ISDELETE = "1";
		send("被锁的人");
		assertEquals("您的账号已经被锁定", latestToast());
		settle();
		assertEquals(count, ls.getAdapter().getCount());
		assertEquals(5, call("article_discuss_list2", "articleId=13&userId=&pageNo=0").getJSONArray("lastest").length());
	}

	@Test
	public void likeAComment() throws Exception {
		openNewest();
		// The like button of the most liked comment, pressed while signed out.
		row(1).findViewById(R.id.btncommentlike).performClick(); // logged out
		Intent login = shadowOf(detail).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		String me = signIn("fan");
		row(1).findViewById(R.id.btncommentlike).performClick();
		// The like raises the count from 12 to 13.
		waitFor(() -> text(row(1), R.id.btncommentlike).equals("13"));
		assertEquals(R.drawable.icon_comment_like_on, leftIcon(row(1).findViewById(R.id.btncommentlike)));
		// the same comment further down, in the newest group, shows the like too
		assertEquals(OLDEST_COMMENT, text(row(9), R.id.lblcontent));
		assertEquals("13", text(row(9), R.id.btncommentlike));
		assertEquals(R.drawable.icon_comment_like_on, leftIcon(row(9).findViewById(R.id.btncommentlike)));
		// Entry 2, another hot comment, keeps the unlit icon.
		assertEquals(R.drawable.icon_comment_like, leftIcon(row(2).findViewById(R.id.btncommentlike)));
		JSONObject liked = call("article_discuss_list2", "articleId=13&userId=" + me + "&pageNo=0").getJSONArray("topHot").getJSONObject(0);
		assertEquals("1", liked.getString("vote"));
		assertEquals(13, liked.getInt("goodCount"));
		// A signed-in like starts no activity.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
