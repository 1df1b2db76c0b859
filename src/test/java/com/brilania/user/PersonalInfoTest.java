/*
 * Exercises PersonalInfoActivity: loading the saved profile, a three-wheel area picker filled from
 * province, city and district lists, input checks on save, and the confirm-on-back dialog. open
 * launches MainActivity once per test and taps the personal-info row each time, waiting until the
 * load progress view is INVISIBLE. Each reopen therefore builds a fresh screen from whatever the
 * server and the userInfo preferences then hold. The lists are cached in the preferences next to
 * AREA_LAST_UPDATE, the area version from lastest_update. The first test checks that a matching
 * version reuses the cache, and that a broken fetch leaves the old version stored so the next open
 * fetches again.
 */
package com.brilania.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilania.config.Urls;
import com.brilania.lunu.AppTestCase;
import com.brilania.lunu.MainActivity;
import com.brilania.lunu.R;
import com.brilania.view.TopTitleView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The personal-info screen, opened from the Mine tab. */
public class PersonalInfoTest extends AppTestCase {

	/**
	 * Null at the start of each test; after the first open, later opens only tap the personal-info
	 * row again.
	 */
	private MainActivity main;

	/** Opens the personal-info row of the Mine tab and waits for the profile and area lists. */
	private PersonalInfoActivity open() throws Exception {
		if (main == null) {
			main = launch();
			main.findViewById(R.id.ra_mine).performClick();
			// Idling the main looper lets the Mine tab build its rows before the personal-info row
			// is looked up.
			shadowOf(Looper.getMainLooper()).idle();
		}
		main.findViewById(R.id.rel_personalinfo).performClick();
		PersonalInfoActivity info = next(main, PersonalInfoActivity.class);
		// The wait matches INVISIBLE exactly, so a load that ended with GONE would never satisfy
		// it.
		waitFor(() -> info.findViewById(R.id.rl_load_progress).getVisibility() == View.INVISIBLE);
		return info;
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/** Opens the area picker from the area button; its wheels are wheel1..3. */
	private static View picker(PersonalInfoActivity a) {
		a.findViewById(R.id.btn_area).performClick();
		// The picker is a PopupWindow, taken from Robolectric's record of the latest one shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	private static NumberPicker wheel(View picker, int id) {
		return (NumberPicker) picker.findViewById(id);
	}

	/** Turns a wheel as a user does: the value changes and the wheel tells its listener. */
	private static void turn(View picker, int id, int value) {
		NumberPicker wheel = wheel(picker, id);
		int old = wheel.getValue();
		wheel.setValue(value);
		// NumberPicker.setValue does not call the change listener, so turn calls it with the old
		// and new value; that is what refills the dependent wheels.
		NumberPicker.OnValueChangeListener l = shadowOf(wheel).getOnValueChangeListener();
		if (l != null) {
			l.onValueChange(wheel, old, value);
		}
	}

	@Test
	public void opensWithTheSavedProfileAndPicksTheAreaFromCachedLists() throws Exception {
		String id = signIn("小王");
		// Sex 0 shows as the female button, and the location is one space-separated string that
		// the area button shows unchanged.
		call("user_info_edit", "id=" + id + "&userName=王小明&sex=0&idNo=11010519491231002X&phone=13800138000"
				+ "&email=wang@example.com&location=浙江省 杭州市 西湖区&addr=西湖大道1号");
		PersonalInfoActivity info = open();
		assertEquals("王小明", text(info, R.id.et_name));
		assertEquals(R.id.ra_female, ((RadioGroup) info.findViewById(R.id.radiogroup_sex)).getCheckedRadioButtonId());
		assertEquals("11010519491231002X", text(info, R.id.et_identifycard));
		assertEquals("13800138000", text(info, R.id.et_mobile));
		assertEquals("wang@example.com", text(info, R.id.et_email));
		assertEquals("浙江省 杭州市 西湖区", text(info, R.id.btn_area));
		assertEquals("西湖大道1号", text(info, R.id.et_address));
		// the lists were fetched and kept against the server's area version
		String config = call("lastest_update", "").getString("config");
		assertEquals(config, prefs().getString("AREA_LAST_UPDATE", null));
		assertEquals(2, new org.json.JSONArray(prefs().getString("province", "[]")).length());

		View picker = picker(info);
		assertArrayEquals(new String[] { "浙江省", "江苏省" }, wheel(picker, R.id.wheel1).getDisplayedValues());
		assertArrayEquals(new String[] { "杭州市", "宁波市" }, wheel(picker, R.id.wheel2).getDisplayedValues());
		assertArrayEquals(new String[] { "西湖区", "余杭区" }, wheel(picker, R.id.wheel3).getDisplayedValues());
		// Index 1 on wheel 1 refills wheels 2 and 3 with that province's cities and its first
		// city's districts; turning wheel 2 then refills wheel 3 only.
		turn(picker, R.id.wheel1, 1);
		assertArrayEquals(new String[] { "南京市", "苏州市" }, wheel(picker, R.id.wheel2).getDisplayedValues());
		assertArrayEquals(new String[] { "玄武区", "鼓楼区" }, wheel(picker, R.id.wheel3).getDisplayedValues());
		turn(picker, R.id.wheel2, 1);
		assertArrayEquals(new String[] { "姑苏区", "吴中区" }, wheel(picker, R.id.wheel3).getDisplayedValues());
		turn(picker, R.id.wheel3, 1);
		// Confirming joins the three chosen names with spaces, the same form as the stored
		// location.
		picker.findViewById(R.id.yes).performClick();
		assertEquals("江苏省 苏州市 吴中区", text(info, R.id.btn_area));
		info.finish();

		// Same version: a reopen builds the picker from the prefs and requests no list (a list
		// request would overwrite the marked cache with the server's lists).
		String marked = "[{\"code\":\"330000\",\"name\":\"浙江省(缓存)\"}]";
		// Only the province key is replaced, and wheel 2 still lists 杭州市 and 宁波市, so city lists
		// are read from elsewhere.
		prefs().edit().putString("province", marked).commit();
		info = open();
		picker = picker(info);
		assertArrayEquals(new String[] { "浙江省(缓存)" }, wheel(picker, R.id.wheel1).getDisplayedValues());
		assertArrayEquals(new String[] { "杭州市", "宁波市" }, wheel(picker, R.id.wheel2).getDisplayedValues());
		assertEquals(marked, prefs().getString("province", null));
		// Cancel closes the picker and leaves the area button as it was.
		picker.findViewById(R.id.no).performClick();
		info.finish();

		// another version, and the lists break off (the address goes bad once a value is stored): the old version stays
		prefs().edit().putString("AREA_LAST_UPDATE", "older").commit();
		String api = Urls.SERVER_URL;
		// The listener runs on the screen's own preference writes, so the address breaks partway
		// through the list download and the refresh cannot complete.
		SharedPreferences.OnSharedPreferenceChangeListener cut = (p, key) -> Urls.SERVER_URL = server.url() + "/gone/";
		prefs().registerOnSharedPreferenceChangeListener(cut);
		open().finish();
		prefs().unregisterOnSharedPreferenceChangeListener(cut);
		// The address is restored before the next open, so that refresh can run to the end.
		Urls.SERVER_URL = api;
		// A partial download does not record the new version.
		assertEquals("older", prefs().getString("AREA_LAST_UPDATE", null));
		// so the next open fetches the lists again
		info = open();
		// With the server reachable, the mismatched version triggers a full fetch that stores
		// config and the server's province list again.
		assertEquals(config, prefs().getString("AREA_LAST_UPDATE", null));
		assertArrayEquals(new String[] { "浙江省", "江苏省" }, wheel(picker(info), R.id.wheel1).getDisplayedValues());
	}

	@Test
	public void saveChecksTheInputThenSavesAndBackAsksFirst() throws Exception {
		String id = signIn("小王");
		PersonalInfoActivity info = open();
		assertEquals("小王", text(info, R.id.et_name));
		Button save = ((TopTitleView) info.findViewById(R.id.rl_toptitle)).btn_right;
		EditText idNo = (EditText) info.findViewById(R.id.et_identifycard);
		EditText phone = (EditText) info.findViewById(R.id.et_mobile);
		EditText email = (EditText) info.findViewById(R.id.et_email);

		save.performClick();
		// An empty required field blocks saving before any format check runs.
		assertEquals("请检查必须输入项目是否填写完整", latestToast());
		// These sixteen characters fail the ID check; the 18-character value below, ending in X,
		// passes.
		idNo.setText("1101051949123100");
		phone.setText("13800138000");
		((EditText) info.findViewById(R.id.et_address)).setText("西湖大道1号");
		save.performClick();
		assertEquals("请填写您正确的身份证号码", latestToast());
		idNo.setText("11010519491231002X");
		// This 10-digit number starting with 2 is rejected, and the 11-digit one starting with 1
		// is accepted.
		phone.setText("2380013800");
		save.performClick();
		assertEquals("请输入正确的手机号", latestToast());
		phone.setText("13800138000");
		email.setText("wang@");
		save.performClick();
		assertEquals("请输入正确的电子邮箱", latestToast());
		settle();
		// The server's idNo is still empty after settling, so none of the rejected saves reached
		// it.
		assertEquals("", call("user_info_get", "userId=" + id).getJSONObject("user").getString("idNo"));
		assertFalse(info.isFinishing());

		// back with unsaved edits asks; "取消" stays
		((TopTitleView) info.findViewById(R.id.rl_toptitle)).btn_left.performClick();
		// The negative button dismisses the dialog and keeps the screen open.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("本次编辑未保存是否退出？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(info.isFinishing());

		((EditText) info.findViewById(R.id.et_name)).setText("王小明");
		((RadioGroup) info.findViewById(R.id.radiogroup_sex)).check(R.id.ra_female);
		email.setText("wang@example.com");
		save.performClick();
		// A valid save finishes the screen once the server replies, with a success toast.
		waitFor(info::isFinishing);
		assertEquals("个人信息保存成功", latestToast());
		JSONObject user = call("user_info_get", "userId=" + id).getJSONObject("user");
		assertEquals("王小明", user.getString("userName"));
		// The female button is saved as sex "0".
		assertEquals("0", user.getString("sex"));
		assertEquals("11010519491231002X", user.getString("idNo"));
		assertEquals("13800138000", user.getString("phone"));
		assertEquals("wang@example.com", user.getString("email"));
		assertEquals("西湖大道1号", user.getString("addr"));

		info = open();
		assertEquals("王小明", text(info, R.id.et_name));
		assertEquals(R.id.ra_female, ((RadioGroup) info.findViewById(R.id.radiogroup_sex)).getCheckedRadioButtonId());
		assertEquals("11010519491231002X", text(info, R.id.et_identifycard));
		assertEquals("西湖大道1号", text(info, R.id.et_address));
		// unchanged: back leaves at once; with only the email changed it asks
		((TopTitleView) info.findViewById(R.id.rl_toptitle)).btn_left.performClick();
		assertTrue(info.isFinishing());
		((EditText) info.findViewById(R.id.et_email)).setText("li@example.com");
		((TopTitleView) info.findViewById(R.id.rl_toptitle)).btn_left.performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void theAreaButtonOpensNothingUntilTheListsArrive() throws Exception {
		signIn("小李");
		// Done by hand so the server can be stopped between building the Mine tab and opening the
		// screen.
		main = launch();
		main.findViewById(R.id.ra_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		server.stop(); // no area list can arrive
		main.findViewById(R.id.rel_personalinfo).performClick();
		PersonalInfoActivity info = next(main, PersonalInfoActivity.class);
		// Lets the failed requests run out before the button is tapped.
		settle();
		info.findViewById(R.id.btn_area).performClick();
		// Without the lists the button opens no popup at all, and its text stays empty.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertEquals("", text(info, R.id.btn_area));
	}
}
