package com.brilania.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilania.common.Commons;
import com.brilania.config.Urls;
import com.brilania.lunu.AppTestCase;
import com.brilania.lunu.MainActivity;
import com.brilania.lunu.R;
import com.brilania.nupai.PhotoDoneActivity;
import com.brilania.user.MyCollectionActivity;
import com.brilania.user.MyCollectionDetailActivity;
import com.brilania.user.PersonalInfoActivity;
import com.brilania.user.VehicleInfoActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tab 3, the problem survey: agreement, car check, part levels, next checks, preview and submit. */
public class ProblemSurveyTest extends AppTestCase {

	/**
	 * Reused to check the car screen's model spinner and the preview's model line.
	 */
	private static final String MODEL = "2023款 1.5L 自动舒适版";
	/**
	 * Held so tests can pause the main activity while a child screen is driven, then resume it and
	 * let the survey react.
	 */
	private ActivityController<MainActivity> mc;
	private MainActivity main;

	// ---- helpers ----

	/** The user's car on the server; without {@code complete} it lacks vin and purchase date. */
	private void car(boolean complete) throws Exception {
		// The base fields lack vin and purchaseDate; with complete both are appended, so a test
		// chooses whether the survey first sends the user to the car screen.
		String f = form("frontUserId", Commons.USER_ID, "brandName", "大众", "creator", "上汽大众", "seriesName", "朗逸", "modelName", MODEL,
				"carYear", "2023", "transmissionType", "AT-自动变速器", "spec", "1.5L", "mileage", "12000", "plateNumber", "京A12345",
				"isDomestic", "0");
		// A ret other than "1" fails the setup here, not later in the UI.
		assertEquals("1", call("car_info_edit", complete ? f + "&" + form("vin", "LSVAA4180E2123456", "purchaseDate", "2023/05/01") : f)
				.getString("ret"));
	}

	private void profile(String name) throws Exception {
		assertEquals("1", call("user_info_edit", form("id", Commons.USER_ID, "userName", name, "sex", "1", "idNo", "110101199003074514",
				"phone", "13800138000", "email", "a@b.cn", "location", "北京市 北京市 东城区", "addr", "长安街1号")).getString("ret"));
	}

	private void open() throws Exception {
		// Starting from the launcher intent makes MainActivity start as it would from the home
		// screen.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.brilania.lunu");
		mc = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		main = mc.get();
		final TextView hot = (TextView) main.findViewById(R.id.btnContent);
		// The tab switch waits until the hot tab has shown its article, so it happens after that
		// start-up load.
		waitFor(() -> hot.getText().length() > 0); // the hot tab has its article, then the user goes to tab 3
		tab(R.id.ra_collection);
	}

	private void tab(int id) {
		main.findViewById(id).performClick();
		// Idling the main looper runs the work the tab switch posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View v(int id) {
		return MainActivity.fragments.get(3).getView().findViewById(id);
	}

	private static List<String> items(View spinner) {
		Adapter a = ((Spinner) spinner).getAdapter();
		List<String> l = new ArrayList<String>();
		// A spinner without an adapter reads as an empty list instead of throwing.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			l.add(a.getItem(i).toString());
		}
		return l;
	}

	private static void click(Dialog d, int which) {
		((AlertDialog) d).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
	}

	private static Dialog dialogSaying(final String start) throws Exception {
		// Keeps polling until the latest alert dialog is showing and its message begins with
		// start.
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && shadowOf(d).getMessage().toString().startsWith(start);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits until the part levels have loaded for level-one choice {@code one}. */
	private void levelsFor(final String one, final String... two) throws Exception {
		// The progress view must also be hidden, so no load is still running when the test acts on
		// the spinners.
		waitFor(() -> one.equals(((Spinner) v(R.id.sp_motorlevel1)).getSelectedItem())
				&& items(v(R.id.sp_motorlevel2)).equals(Arrays.asList(two)) && v(R.id.rl_load_progress).getVisibility() != View.VISIBLE);
		settle();
	}

	/** A signed-in user with a complete car and profile {@code name} opens the survey; the tyre levels load. */
	private void openWithProfile(String user, String name) throws Exception {
		signIn(user);
		car(true);
		profile(name);
		// False skips the agreement page and shows the form at once.
		Commons.IS_FIRST_COLLECTION = false;
		open();
		levelsFor("轮胎和车轮", "轮胎", "轮毂");
	}

	private Intent started(Class<?> type) {
		Intent i = shadowOf(main).getNextStartedActivity();
		assertTrue("expected " + type.getSimpleName() + " but got " + i, i != null && i.getComponent().getClassName().equals(type.getName()));
		return i;
	}

	// ---- tests ----

	@Test
	public void firstUseShowsAgreementAndRemembersAcceptance() throws Exception {
		signIn("ann");
		car(true);
		open();
		settle();
		assertEquals(View.VISIBLE, v(R.id.rel_agreement).getVisibility());
		assertEquals(View.INVISIBLE, v(R.id.linear_problem).getVisibility());
		assertEquals("车辆问题征集", ((TextView) v(R.id.toptv)).getText().toString());
		// The agreement page shows the protocol page under Urls.URL.
		assertEquals(Urls.URL + "/protocol/userinfo", shadowOf((WebView) v(R.id.webview)).getLastLoadedUrl());

		v(R.id.btn_agreement).performClick();
		assertEquals(View.INVISIBLE, v(R.id.rel_agreement).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.linear_problem).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.btn_right).getVisibility());
		levelsFor("轮胎和车轮", "轮胎", "轮毂");

		// a new start of the app: the acceptance is restored from prefs, the form shows at once
		Commons.IS_FIRST_COLLECTION = true;
		// The flag is set back to true and the application's onCreate is rerun; it must read the
		// stored acceptance and reset the flag to false.
		RuntimeEnvironment.getApplication().onCreate();
		assertFalse(Commons.IS_FIRST_COLLECTION);
		Commons.IS_LOGIN = true;
		// fragments is static, so it is cleared before the new activity builds its own tabs.
		MainActivity.fragments.clear();
		open();
		assertEquals(View.INVISIBLE, v(R.id.rel_agreement).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.linear_problem).getVisibility());
		assertEquals("反馈问题", ((TextView) v(R.id.toptv)).getText().toString());
		levelsFor("轮胎和车轮", "轮胎", "轮毂");
	}

	@Test
	public void incompleteCarAsksForTheCarAndBackStepReopensIt() throws Exception {
		signIn("ben");
		car(false);
		Commons.IS_FIRST_COLLECTION = false;
		open();
		Dialog first = dialogSaying("为了更好的收集反馈信息");
		// Declining returns the user to tab 0 and shows the hot fragment again.
		click(first, DialogInterface.BUTTON_NEGATIVE); // 不用了
		assertEquals(0, MainActivity.tabAdapter.getCurrentTab());
		assertFalse(MainActivity.fragments.get(0).isHidden());

		tab(R.id.ra_collection);
		// The first dialog stays the latest until reopening tab 3 raises a new one, so the test
		// waits for a different instance.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		click(dialogSaying("为了更好的收集反馈信息"), DialogInterface.BUTTON_POSITIVE); // 去完善
		Intent carIntent = started(VehicleInfoActivity.class);
		// The collection extra marks the car screen as opened from the survey.
		assertTrue(carIntent.getBooleanExtra("collection", false));

		// complete the car on the car screen and save
		mc.pause();
		final VehicleInfoActivity car = start(VehicleInfoActivity.class, carIntent);
		waitFor(() -> MODEL.equals(((Spinner) car.findViewById(R.id.sp_model)).getSelectedItem()));
		((EditText) car.findViewById(R.id.et_vehicleidentificationnumber)).setText("LSVAA4180E2123456");
		car.findViewById(R.id.btn_purchase).performClick();
		// The purchase date is set by accepting the date picker's default date.
		click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE); // the date picker's OK
		car.findViewById(R.id.btn_right).performClick();
		// Saving finishes the car screen; the server must then hold the vin, the model and a
		// purchase date.
		waitFor(car::isFinishing);
		JSONObject saved = call("car_info_get", "frontUserId=" + Commons.USER_ID).getJSONObject("userCar");
		assertEquals("LSVAA4180E2123456", saved.getString("vin"));
		assertEquals(MODEL, saved.getString("modelName"));
		assertTrue(saved.getString("purchaseDate").length() > 0);

		// Resuming main makes the survey reload its part levels with the now complete car.
		mc.resume();
		levelsFor("轮胎和车轮", "轮胎", "轮毂");
		assertEquals(View.VISIBLE, v(R.id.linear_problem).getVisibility());
		TextView back = (TextView) v(R.id.btn_back);
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals("上一步", back.getText().toString());
		back.performClick();
		// The back button, labelled for the previous step, reopens the car screen with the same
		// extra.
		assertTrue(started(VehicleInfoActivity.class).getBooleanExtra("collection", false));
	}

	@Test
	public void partLevelsFollowTheChoiceAbove() throws Exception {
		signIn("cat");
		car(true);
		Commons.IS_FIRST_COLLECTION = false;
		open();
		levelsFor("轮胎和车轮", "轮胎", "轮毂");
		assertEquals(Arrays.asList("轮胎和车轮", "制动系统", "悬挂系统", "发动机"), items(v(R.id.sp_motorlevel1)));
		// Level three loads after level two, so its items are waited for on their own.
		waitFor(() -> items(v(R.id.sp_motorlevel3)).equals(Arrays.asList("胎面", "胎侧", "气门嘴")));
		assertEquals(View.VISIBLE, v(R.id.rel_motorleve3).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.linear_wheel).getVisibility());

		((Spinner) v(R.id.sp_motorlevel2)).setSelection(1); // 轮毂: no level 3
		waitFor(() -> v(R.id.rel_motorleve3).getVisibility() == View.GONE);
		assertTrue(items(v(R.id.sp_motorlevel3)).isEmpty());

		((Spinner) v(R.id.sp_motorlevel1)).setSelection(1);
		levelsFor("制动系统", "刹车片", "制动盘");
		waitFor(() -> items(v(R.id.sp_motorlevel3)).equals(Arrays.asList("前刹车片", "后刹车片")));
		assertEquals(View.VISIBLE, v(R.id.rel_motorleve3).getVisibility());
		// The wheel fields show only for the tyre group, not for brakes.
		assertEquals(View.GONE, v(R.id.linear_wheel).getVisibility());

		// leave and reopen the tab: the lists reload and level 1 is not doubled
		tab(R.id.ra_hot);
		tab(R.id.ra_collection);
		// Reopening the tab reloads from the first choice; a size of 4 shows level one was not
		// appended twice.
		levelsFor("轮胎和车轮", "轮胎", "轮毂");
		assertEquals(4, items(v(R.id.sp_motorlevel1)).size());

		// The example overlay opens from its button and closes on a tap on itself.
		v(R.id.example).performClick();
		assertEquals(View.VISIBLE, v(R.id.rel_collection_example).getVisibility());
		v(R.id.rel_collection_example).performClick();
		assertEquals(View.GONE, v(R.id.rel_collection_example).getVisibility());
	}

	@Test
	public void nextAfterAFailedPartListAsksAgainOrGoesOnWithoutLevelThree() throws Exception {
		openWithProfile("fay", "费雅");
		waitFor(() -> items(v(R.id.sp_motorlevel3)).size() == 3);
		((EditText) v(R.id.et_problemdescription)).setText("轮毂变形");
		String api = Urls.SERVER_URL;

		// The extra path segment makes requests fail, so the level-two load shows the load-failed
		// toast; the URL is restored after.
		Urls.SERVER_URL = api + "none/"; // the level-two list fails to load
		((Spinner) v(R.id.sp_motorlevel1)).setSelection(1);
		waitFor(() -> "数据加载失败，请稍后再试".equals(latestToast()));
		settle();
		Urls.SERVER_URL = api;
		// The count is noted so the click below can be shown to add exactly one toast.
		int toasts = ShadowToast.shownToastCount();
		// With level two missing, Next repeats the load-failed toast and starts nothing.
		v(R.id.btn_right).performClick();
		settle();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("数据加载失败，请稍后再试", latestToast());
		assertTrue(shadowOf(main).getNextStartedActivity() == null);

		((Spinner) v(R.id.sp_motorlevel1)).setSelection(0);
		levelsFor("轮胎和车轮", "轮胎", "轮毂");
		waitFor(() -> items(v(R.id.sp_motorlevel3)).size() == 3);
		// Now only the level-three load fails, for the second level-two choice.
		Urls.SERVER_URL = api + "none/"; // now the level-three list fails to load
		((Spinner) v(R.id.sp_motorlevel2)).setSelection(1);
		// A new toast past the saved count marks the failed load.
		waitFor(() -> ShadowToast.shownToastCount() > toasts + 1);
		settle();
		Urls.SERVER_URL = api;
		v(R.id.btn_right).performClick();
		// peek leaves the intent queued for started() to consume.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// A failed level-three load does not block Next: the preview gets an empty motorLevel3.
		Intent preview = started(MyCollectionDetailActivity.class);
		assertEquals("轮毂", preview.getStringExtra("motorLevel2"));
		assertEquals("", preview.getStringExtra("motorLevel3"));
	}

	@Test
	public void nextNeedsDescriptionAndCompleteProfile() throws Exception {
		// An empty name leaves the profile incomplete, which Next must catch after the
		// description.
		openWithProfile("dan", ""); // everything but the name
		((EditText) v(R.id.et_wheelbrand)).setText("米其林"); // typed for a tyre, then a brake problem is chosen
		((Spinner) v(R.id.sp_motorlevel1)).setSelection(1);
		levelsFor("制动系统", "刹车片", "制动盘");
		waitFor(() -> items(v(R.id.sp_motorlevel3)).size() == 2);

		// With no description, the description check fires first and nothing is started.
		v(R.id.btn_right).performClick();
		assertEquals("请完善问题描述", latestToast());
		assertTrue(shadowOf(main).getNextStartedActivity() == null);

		((EditText) v(R.id.et_problemdescription)).setText("刹车异响");
		v(R.id.btn_right).performClick();
		// Accepting opens the profile screen with the survey's description and level one, so the
		// form can go on after the profile is saved.
		click(dialogSaying("加油！就差最后一步啦"), DialogInterface.BUTTON_POSITIVE); // 去完善
		Intent personal = started(PersonalInfoActivity.class);
		assertTrue(personal.getBooleanExtra("collection", false));
		assertEquals("刹车异响", personal.getStringExtra("detail"));
		assertEquals("制动系统", personal.getStringExtra("motorLevel1"));

		mc.pause();
		final PersonalInfoActivity p = start(PersonalInfoActivity.class, personal);
		waitFor(() -> p.findViewById(R.id.rl_load_progress).getVisibility() != View.VISIBLE);
		assertEquals("13800138000", text(p, R.id.et_mobile));
		// From the survey, the profile screen's right button reads as a next step.
		assertEquals("下一步", text(p, R.id.btn_right));
		((EditText) p.findViewById(R.id.et_name)).setText("丁丹");
		p.findViewById(R.id.btn_right).performClick();
		waitFor(p::isFinishing);
		assertEquals("丁丹", call("user_info_get", "userId=" + Commons.USER_ID).getJSONObject("user").getString("userName"));

		// Resuming after the profile was saved goes on to the preview with no further tap.
		mc.resume();
		settle();
		Intent preview = started(MyCollectionDetailActivity.class);
		assertEquals("制动系统", preview.getStringExtra("motorLevel1"));
		assertEquals("刹车片", preview.getStringExtra("motorLevel2"));
		assertEquals("前刹车片", preview.getStringExtra("motorLevel3"));
		assertEquals("", preview.getStringExtra("whellBrand"));
		assertEquals(Commons.USER_ID, preview.getStringExtra("frontUserId"));
	}

	@Test
	public void previewSubmitAndMyCollections() throws Exception {
		openWithProfile("eve", "易娃");
		waitFor(() -> items(v(R.id.sp_motorlevel3)).size() == 3);
		((EditText) v(R.id.et_wheelbrand)).setText("米其林");
		((EditText) v(R.id.et_wheelspec1)).setText("205");
		((EditText) v(R.id.et_wheelspec2)).setText("55");
		((EditText) v(R.id.et_wheelspec3)).setText("16");
		((EditText) v(R.id.et_problemdescription)).setText("胎侧鼓包");
		v(R.id.btn_right).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

		final MyCollectionDetailActivity preview = next(main, MyCollectionDetailActivity.class);
		waitFor(() -> text(preview, R.id.txt_name).equals("姓名：易娃"));
		// Each text pairs with the id at the same index. The tyre spec joins 205, 55 and 16 as
		// "205/55R16", and isDomestic "0" shows as domestic.
		String[] shown = { "所在总成：轮胎和车轮", "所在分总成：轮胎", "三级总成：胎面", "轮胎品牌：米其林", "轮胎规格：205/55R16", "问题描述：胎侧鼓包",
				"车牌号：京A12345", "车型名称：" + MODEL, "国产/进口：国产", "手机号：13800138000", "联系地址：长安街1号" };
		int[] ids = { R.id.txt_modellevel1, R.id.txt_modellevel2, R.id.txt_modellevel3, R.id.txt_wheelbrand, R.id.txt_wheelspec,
				R.id.txt_problemdescription, R.id.txt_platenumber, R.id.txt_model, R.id.txt_isdomestic, R.id.txt_mobile, R.id.txt_address };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(preview, ids[i]));
		}
		assertEquals("提交", text(preview, R.id.btn_right));

		preview.findViewById(R.id.btn_right).performClick();
		waitFor(() -> "征集信息提交完成".equals(latestToast()));
		// Submitting launches PhotoDoneActivity with the collection extra, and the preview
		// finishes.
		Intent doneIntent = shadowOf(preview).getNextStartedActivity();
		assertEquals(PhotoDoneActivity.class.getName(), doneIntent.getComponent().getClassName());
		assertTrue(doneIntent.getBooleanExtra("collection", false));
		PhotoDoneActivity done = start(PhotoDoneActivity.class, doneIntent);
		assertTrue(preview.isFinishing());
		// The previous button selects tab 1 and the hot-article button selects tab 0; each
		// finishes the done screen, so it is started again for the second button.
		done.findViewById(R.id.previous).performClick();
		assertEquals(1, MainActivity.tabAdapter.getCurrentTab());
		assertTrue(done.isFinishing());
		done = start(PhotoDoneActivity.class, doneIntent);
		done.findViewById(R.id.hotarticle).performClick();
		assertEquals(0, MainActivity.tabAdapter.getCurrentTab());
		assertTrue(done.isFinishing());

		// the server keeps it, and My collections shows it and its detail
		JSONObject kept = call("my_collect_list", "userId=" + Commons.USER_ID + "&page=0").getJSONArray("collections").getJSONObject(0);
		assertEquals("胎侧鼓包", kept.getString("detail"));
		assertEquals("胎面", kept.getString("motorLevel3"));
		assertEquals("205", kept.getString("treadWidth"));
		assertEquals("米其林", kept.getString("whellBrand"));

		final MyCollectionActivity mine = start(MyCollectionActivity.class, new Intent());
		final ListView list = (ListView) mine.findViewById(R.id.ls);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		settle();
		// Child 1 is the submitted collection's row, and the click below passes position 1 to
		// match.
		View row = list.getChildAt(1);
		assertEquals("车牌号码：京A12345", ((TextView) row.findViewById(R.id.platenumber)).getText().toString());
		assertEquals("待审核", ((TextView) row.findViewById(R.id.state)).getText().toString());
		list.performItemClick(row, 1, 1);
		final MyCollectionDetailActivity detail = next(mine, MyCollectionDetailActivity.class);
		assertEquals(kept.getString("id"), detail.getIntent().getStringExtra("collectionId"));
		waitFor(() -> text(detail, R.id.txt_name).equals("姓名：易娃"));
		assertEquals("问题描述：胎侧鼓包", text(detail, R.id.txt_problemdescription));
		assertEquals("国产/进口：国产", text(detail, R.id.txt_isdomestic));
		assertEquals("轮胎规格：205/55R16", text(detail, R.id.txt_wheelspec));
		// A detail opened from My collections is read-only: it has no submit button.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_right).getVisibility());
	}
}
