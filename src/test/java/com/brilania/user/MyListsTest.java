/*
 * Checks the signed-in user's two lists reached from the Mine tab: saved surveys in
 * MyCollectionActivity and photo reports in MyPhotoActivity, both shown in an XListView. Data is
 * seeded through the server API with call and form before a screen opens. The tests then wait for
 * the load progress view to hide and read rows from the list's adapter or its children. The survey
 * test also pages through the footer and opens two rows in MyCollectionDetailActivity. The photo
 * test checks thumbnails by bitmap width and the hand-off to BigPicActivity, and both end with a
 * pull-down that must keep the list's count in step with its adapter.
 */
package com.brilania.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brilania.lunu.AppTestCase;
import com.brilania.lunu.MainActivity;
import com.brilania.lunu.R;
import com.brilania.view.XListView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each test signs in under a name of its own and seeds only that user's data.
 */
public class MyListsTest extends AppTestCase {

	/** Opens a row of the Mine tab as a signed-in user taps it. */
	private <T extends Activity> T fromMine(int row, Class<T> type) throws Exception {
		MainActivity main = launch();
		main.findViewById(R.id.ra_mine).performClick();
		// The Mine tab's rows are polled for, since they need not exist right after the tab click.
		waitFor(() -> main.findViewById(row) != null);
		main.findViewById(row).performClick();
		return next(main, type);
	}

	/** The list's adapter, with XListView's header at 0 and its footer last. */
	private static ListAdapter rows(Activity a) {
		// Position 0 is XListView's header, data row n sits at n + 1 and the footer comes last:
		// ten rows give a count of 12, with the footer at 11.
		return ((XListView) a.findViewById(R.id.ls)).getAdapter();
	}

	private static boolean loaded(Activity a) {
		// True once the progress view is hidden, whether or not any rows came back.
		return a.findViewById(R.id.rl_load_progress).getVisibility() != View.VISIBLE;
	}

	private void survey(String id, String detail, String level3) throws Exception {
		// Every survey gets the same tyre details; only the description and the level-3 part vary.
		call("my_collect_add", form("frontUserId", id, "motorLevel1", "轮胎和车轮", "motorLevel2", "轮胎", "motorLevel3", level3, "detail", detail,
				"state", "0", "whellBrand", "米其林", "treadWidth", "205", "flatnessRatio", "55", "externalDiameter", "16"));
	}

	private MyCollectionDetailActivity openRow(MyCollectionActivity list, int row, String collectId) throws Exception {
		XListView ls = (XListView) list.findViewById(R.id.ls);
		// Uses adapter position row + 1 to skip the header, as a real tap on that row would.
		ls.performItemClick(rows(list).getView(row + 1, null, ls), row + 1, 0);
		MyCollectionDetailActivity detail = next(list, MyCollectionDetailActivity.class);
		assertEquals(collectId, detail.getIntent().getStringExtra("collectionId"));
		// The detail screen loads the record from the collection id extra; the wait ends once the
		// description is longer than its 5-character label.
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.txt_problemdescription).length() > 5);
		return detail;
	}

	@Test
	public void collectionsArePagedAndARowOpensTheSavedSurvey() throws Exception {
		String id = signIn("surveyor");
		// The detail screen later shows these profile and car fields alongside each survey.
		call("user_info_edit", form("id", id, "userName", "王小明", "sex", "1", "idNo", "330106199001011234", "phone", "13800138000",
				"email", "wxm@example.com", "location", "浙江省杭州市西湖区", "addr", "文三路1号"));
		call("car_info_edit", form("frontUserId", id, "brandName", "大众", "creator", "一汽-大众", "seriesName", "速腾", "modelName",
				"2023款 300TSI 自动超越版", "carYear", "2020", "transmissionType", "DCT-双离合变速器", "spec", "1.4T", "vin", "LFV2A21K8A3012345",
				"mileage", "23000", "purchaseDate", "2020/05/01", "plateNumber", "浙A12345", "isDomestic", "0"));
		for (int i = 1; i <= 10; i++) {
			survey(id, "胎侧鼓包" + i, "胎侧");
		}
		// Switching isDomestic to "1" just before the eleventh survey makes the newest survey show
		// 进口 and the ten older ones 国产, so each survey keeps its own flag.
		call("car_info_edit", form("frontUserId", id, "isDomestic", "1"));
		survey(id, "胎噪变大", "");

		MyCollectionActivity list = fromMine(R.id.rel_collection, MyCollectionActivity.class);
		XListView ls = (XListView) list.findViewById(R.id.ls);
		// First page: header, ten rows and footer make 12, and the newest survey comes first as
		// NO.1.
		waitFor(() -> loaded(list) && rows(list) != null && rows(list).getCount() == 12);
		View first = rows(list).getView(1, null, ls);
		assertEquals("NO.1", text(first, R.id.no));
		assertEquals("提交车辆：2023款 300TSI 自动超越版", text(first, R.id.vehiclename));
		assertEquals("车牌号码：浙A12345", text(first, R.id.platenumber));
		assertEquals("车辆信息：胎噪变大", text(first, R.id.remark));
		assertEquals("待审核", text(first, R.id.state));
		assertEquals(View.INVISIBLE, list.findViewById(R.id.rl_datanull).getVisibility());

		// the footer loads page 2, the last
		View footer = rows(list).getView(11, null, ls);
		// The one survey left on page 2 raises the count from 12 to 13 and lands at position 11 as
		// NO.11, the oldest; the footer content then hides.
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(list).getCount() == 13);
		assertEquals("车辆信息：胎侧鼓包1", text(rows(list).getView(11, null, ls), R.id.remark));
		assertEquals("NO.11", text(rows(list).getView(11, null, ls), R.id.no));
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());

		// Row 0 is the newest survey with collection id "11" and row 10 the oldest with id "1", so
		// ids follow insertion order.
		View newest = openRow(list, 0, "11").getWindow().getDecorView();
		assertEquals("问题描述：胎噪变大", text(newest, R.id.txt_problemdescription));
		assertEquals("国产/进口：进口", text(newest, R.id.txt_isdomestic));
		// The empty level-3 value hides that line instead of showing a bare label.
		assertEquals(View.GONE, newest.findViewById(R.id.txt_modellevel3).getVisibility());

		View oldest = openRow(list, 10, "1").getWindow().getDecorView();
		assertEquals("问题描述：胎侧鼓包1", text(oldest, R.id.txt_problemdescription));
		assertEquals("国产/进口：国产", text(oldest, R.id.txt_isdomestic));
		assertEquals("车牌号：浙A12345", text(oldest, R.id.txt_platenumber));
		assertEquals("车架号：LFV2A21K8A3012345", text(oldest, R.id.txt_vin));
		assertEquals(View.GONE, oldest.findViewById(R.id.txt_engine).getVisibility()); // no engine number is kept
		assertEquals("行驶里程：23000公里", text(oldest, R.id.txt_mileage));
		assertEquals("购买日期：2020年05月01日", text(oldest, R.id.txt_purchasedate));
		assertEquals("品牌：大众", text(oldest, R.id.txt_brand));
		assertEquals("车型名称：2023款 300TSI 自动超越版", text(oldest, R.id.txt_model));
		assertEquals("变速器类型：DCT-双离合变速器", text(oldest, R.id.txt_transmission));
		assertEquals("所在总成：轮胎和车轮", text(oldest, R.id.txt_modellevel1));
		assertEquals("所在分总成：轮胎", text(oldest, R.id.txt_modellevel2));
		assertEquals("三级总成：胎侧", text(oldest, R.id.txt_modellevel3));
		assertEquals("轮胎品牌：米其林", text(oldest, R.id.txt_wheelbrand));
		// Built from width, flatness ratio and diameter as 205/55R16.
		assertEquals("轮胎规格：205/55R16", text(oldest, R.id.txt_wheelspec));
		assertEquals("姓名：王小明", text(oldest, R.id.txt_name));
		// Sex "1" is shown as 男.
		assertEquals("性别：男", text(oldest, R.id.txt_sex));
		assertEquals("身份证号：330106199001011234", text(oldest, R.id.txt_idno));
		assertEquals("手机号：13800138000", text(oldest, R.id.txt_mobile));
		assertEquals("电子邮箱：wxm@example.com", text(oldest, R.id.txt_email));
		assertEquals("所在位置：浙江省杭州市西湖区", text(oldest, R.id.txt_area));
		assertEquals("联系地址：文三路1号", text(oldest, R.id.txt_address));

		// a pull-down: the list hears at once that its rows went
		drag(ls, 50, 400);
		// Read right after the drag with no wait, so the adapter must already have told the list
		// that its rows were cleared; otherwise the list's cached count would differ.
		assertEquals(ls.getAdapter().getCount(), ls.getCount());
	}

	@Test
	public void noCollectionsShowsTheNoDataView() throws Exception {
		signIn("no_surveys");
		MyCollectionActivity list = fromMine(R.id.rel_collection, MyCollectionActivity.class);
		waitFor(() -> loaded(list));
		// The no-data view is visible only here; in the filled list it stays INVISIBLE.
		assertEquals(View.VISIBLE, list.findViewById(R.id.rl_datanull).getVisibility());
	}

	/** A small JPEG of one colour, as the report screen uploads it. */
	private static String jpeg(int width, int color) {
		// Only the width changes between calls, 31 to 35, so a thumbnail's bitmap width tells
		// which photo it shows; NO_WRAP keeps line breaks out of the form value.
		Bitmap b = Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	private static int shownWidth(View row, int id) {
		Drawable d = ((ImageView) row.findViewById(id)).getDrawable();
		// Gives -1 until a bitmap is set, which keeps waitFor polling.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photosListTheirFiveThumbnailsAndOneOpensLarge() throws Exception {
		String id = signIn("reporter");
		call("my_nupai_add", form("frontUserId", id, "longitude", "120.13", "latitude", "30.27", "province", "浙江省", "city", "杭州市",
				"district", "西湖区", "addressAbstract", "文三路与学院路口", "comment", "占用消防通道", "headstock", jpeg(31, Color.RED),
				"tailstock", jpeg(32, Color.GREEN), "carbody", jpeg(33, Color.BLUE), "surrounding1", jpeg(34, Color.GRAY),
				"surrounding2", jpeg(35, Color.YELLOW)));

		MyPhotoActivity list = fromMine(R.id.rel_nupai, MyPhotoActivity.class);
		XListView ls = (XListView) list.findViewById(R.id.ls);
		// Child views include the header, so more than one child means the first report row is
		// laid out at index 1.
		waitFor(() -> loaded(list) && ls.getChildCount() > 1);
		View row = ls.getChildAt(1);
		assertEquals("NO.1", text(row, R.id.no));
		assertEquals("位置：文三路与学院路口", text(row, R.id.address));
		assertEquals("备注：占用消防通道", text(row, R.id.remark));
		assertTrue(text(row, R.id.time).startsWith("时间："));
		int[] thumbs = { R.id.img_headstockPhoto, R.id.img_tailstockPhoto, R.id.img_carbodyPhoto, R.id.img_surroundingPhoto1,
				R.id.img_surroundingPhoto2 };
		// Thumbnails arrive after the row appears; each one is awaited until its width matches,
		// e.g. the tail photo at index 1 must reach 32. The lambda needs the per-turn copies thumb
		// and width.
		for (int i = 0; i < 5; i++) {
			int thumb = thumbs[i], width = 31 + i;
			waitFor(() -> shownWidth(row, thumb) == width);
		}

		row.findViewById(R.id.img_tailstockPhoto).performClick();
		// The tap starts BigPicActivity with all five photo URLs and the tapped index.
		Intent big = shadowOf(list).getNextStartedActivity();
		assertEquals(BigPicActivity.class.getName(), big.getComponent().getClassName());
		// The server stores this first report's photos as "1_" plus the field name plus .jpg.
		String photos = server.url() + "/upload/nupai/1_";
		List<String> expected = new ArrayList<String>(Arrays.asList(photos + "headstock.jpg", photos + "tailstock.jpg",
				photos + "carbody.jpg", photos + "surrounding1.jpg", photos + "surrounding2.jpg"));
		assertEquals(expected, big.getStringArrayListExtra("filepath"));
		assertEquals(1, big.getIntExtra("position", -1));
		// Starting it with that Intent titles the screen for index 1 and preselects that image in
		// the gallery.
		BigPicActivity pic = start(BigPicActivity.class, big);
		assertEquals("车后照", text(pic.getWindow().getDecorView(), R.id.toptv));
		assertEquals(1, pic.images_ga.getSelectedItemPosition());

		// a pull-down that finds no reports (asked as someone else): the list hears at once that its rows went
		signIn("other_reporter");
		drag(ls, 50, 400);
		// The same count check as in the survey test, here after a reload that returns nothing.
		assertEquals(ls.getAdapter().getCount(), ls.getCount());
	}
}
