package com.brilania.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilania.home.HotDetailActivity;
import com.brilania.lunu.AppTestCase;
import com.brilania.lunu.MainActivity;
import com.brilania.lunu.R;
import com.brilania.stub.BackendStandIn;
import com.brilania.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PreviousListTest extends AppTestCase {

	/**
	 * Kept so rowAndCommentButtonOpenTheDetail can read from its shadow the activities it started.
	 */
	private MainActivity main;

	/** Opens the previous tab from the launcher and waits for its first page. */
	private XListView openPrevious() throws Exception {
		main = launch();
		main.findViewById(R.id.ra_previous).performClick();
		settle();
		// The list is looked up inside the fragment at index 1, the previous tab, rather than in
		// the activity's own view tree.
		XListView ls = (XListView) MainActivity.fragments.get(1).getView().findViewById(R.id.ls);
		// More than two entries means at least one article besides the header and footer, so the
		// first page has arrived.
		waitFor(() -> ls.getAdapter() != null && ls.getAdapter().getCount() > 2);
		return ls;
	}

	private static View row(XListView ls, int position) {
		// A null convertView makes the adapter build a fresh row, so no recycled view can carry
		// another row's text.
		return ls.getAdapter().getView(position, null, ls);
	}

	@Test
	public void firstPagePullUpForMoreAndPullDownToRefresh() throws Exception {
		XListView ls = openPrevious();
		// pull-to-refresh header + 10 rows + load-more footer; titles cut to 13 characters on a narrow screen
		assertEquals(12, ls.getAdapter().getCount());
		// Position 0 is the refresh header, so position 1 is the newest article.
		View first = row(ls, 1);
		assertEquals("节假日出行高峰，如何避开拥...", text(first, R.id.lblcontent));
		assertEquals("五月. 2024", text(first, R.id.lblMonth));
		assertEquals("5评论", text(first, R.id.btnComment));
		for (int p = 1; p <= 10; p++) { // newest first: May 20 down to May 11
			// For example, p = 1 expects "20" and p = 10 expects "11".
			assertEquals(String.format("%02d", 21 - p), text(row(ls, p), R.id.lblDay));
		}
		assertEquals("一分钟视频：自己动手更换备...", text(row(ls, 3), R.id.lblcontent));
		assertEquals("1评论", text(row(ls, 3), R.id.btnComment));
		assertEquals("新手上路：看懂轮胎侧面的数...", text(row(ls, 10), R.id.lblcontent));
		assertEquals("0评论", text(row(ls, 10), R.id.btnComment));

		// thumbnails: the article's image, a video's .jpg cover, the default when there is none
		String prefix = server.url() + "/upload/";
		ImageView thumb = (ImageView) row(ls, 1).findViewById(R.id.imgtop);
		ImageView cover = (ImageView) row(ls, 3).findViewById(R.id.imgtop);
		// Both images must leave the default drawable before their disk-cache entries are checked,
		// so the loader has finished fetching them.
		waitFor(() -> resId(thumb.getDrawable()) != R.drawable.pic_default && resId(cover.getDrawable()) != R.drawable.pic_default);
		assertTrue(ImageLoader.getInstance().getDiskCache().get(prefix + "article/13.png").exists());
		assertTrue(ImageLoader.getInstance().getDiskCache().get(prefix + "video/11.jpg").exists());
		assertEquals(R.drawable.pic_default, resId(((ImageView) row(ls, 10).findViewById(R.id.imgtop)).getDrawable()));

		// pull-up at the end loads page 2: the three oldest articles
		ls.setSelection(11);
		settle();
		drag(ls, 400, 100);
		// 12 entries plus the three oldest articles gives 15.
		waitFor(() -> ls.getAdapter().getCount() == 15);
		assertEquals("高速爆胎怎么办？三个动作要...", text(row(ls, 11), R.id.lblcontent));
		assertEquals("08", text(row(ls, 13), R.id.lblDay));
		// Page 2 brings only 3 rows, fewer than a full page of 10, and the footer content is
		// hidden afterwards.
		assertEquals(View.GONE, row(ls, 14).findViewById(R.id.xlistview_footer_content).getVisibility());

		// someone comments meanwhile; pull-down reloads page 1 with the new count
		String other = call("login", "openId=p&userName=p&userPhoto=&sex=1&openType=1").getString("userid");
		// Article 12 is the second-newest and sits at position 2, which is checked for the new
		// count after the refresh.
		call("article_discuss_add", "frontUserId=" + other + "&articleId=12&content=new");
		ls.setSelection(0);
		settle();
		drag(ls, 50, 400);
		assertEquals(ls.getAdapter().getCount(), ls.getCount()); // the list is told its rows were cleared
		waitFor(() -> ls.getAdapter().getCount() == 12);
		settle();
		assertEquals(12, ls.getAdapter().getCount());
		assertEquals("2评论", text(row(ls, 2), R.id.btnComment));
		// After a full page of 10 has been reloaded, the footer content is visible again.
		assertEquals(View.VISIBLE, row(ls, 11).findViewById(R.id.xlistview_footer_content).getVisibility());
		assertEquals(View.INVISIBLE, MainActivity.fragments.get(1).getView().findViewById(R.id.rl_datanull).getVisibility());
	}

	@Test
	public void rowAndCommentButtonOpenTheDetail() throws Exception {
		XListView ls = openPrevious();
		// Position 2 is article 12; a tap on the row passes type 0.
		ls.performItemClick(row(ls, 2), 2, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(HotDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("12", intent.getStringExtra("articleId"));
		assertEquals(0, intent.getIntExtra("type", -1));

		// The comment button of the newest row opens the same detail screen for article 13 with
		// type 1.
		row(ls, 1).findViewById(R.id.btnComment).performClick();
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals("13", intent.getStringExtra("articleId"));
		assertEquals(1, intent.getIntExtra("type", -1));
		// Each click starts exactly one activity: the queue is empty after two reads.
		assertNull(shadowOf(main).getNextStartedActivity());
		// type 1: the detail opens scrolled to its comments (row 2, below both headers)
		HotDetailActivity detail = start(HotDetailActivity.class, intent);
		XListView comments = (XListView) detail.findViewById(R.id.ls);
		waitFor(() -> comments.getAdapter().getCount() > 3);
		settle();
		// Position 2 is the first comment-group title, after the list header at 0 and the article
		// header at 1.
		assertEquals(2, comments.getFirstVisiblePosition());
		assertNotNull(comments.getChildAt(0).findViewById(R.id.lbltitle));
		assertEquals("热门评论", text(comments.getChildAt(0), R.id.lbltitle));
		assertTrue(comments.getChildCount() > 1);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void anEmptyListShowsTheNoDataView() throws Exception {
		Field articles = BackendStandIn.class.getDeclaredField("articles"); // a server with no articles yet
		articles.setAccessible(true);
		List<Object> list = (List<Object>) articles.get(server), all = new ArrayList<Object>(list);
		list.clear();
		main = launch();
		main.findViewById(R.id.ra_previous).performClick();
		settle();
		View noData = MainActivity.fragments.get(1).getView().findViewById(R.id.rl_datanull);
		waitFor(() -> noData.getVisibility() == View.VISIBLE);

		// articles are published meanwhile; a pull-down shows them without the no-data view
		list.addAll(all);
		XListView ls = (XListView) MainActivity.fragments.get(1).getView().findViewById(R.id.ls);
		// Dragging from y 50 down to y 400 is a pull-down refresh.
		drag(ls, 50, 400);
		waitFor(() -> ls.getAdapter() != null && ls.getAdapter().getCount() == 12);
		assertEquals(View.INVISIBLE, noData.getVisibility());
	}
}
