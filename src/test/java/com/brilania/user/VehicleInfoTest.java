package com.brilania.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilania.config.Urls;
import com.brilania.lunu.AppTestCase;
import com.brilania.lunu.MainActivity;
import com.brilania.lunu.R;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class VehicleInfoTest extends AppTestCase {

	private static final String MODEL = "2023款 300TSI 自动超越版";

	/** The main screen on the Mine tab. */
	private static MainActivity mine() throws Exception {
		MainActivity main = launch();
		main.findViewById(R.id.ra_mine).performClick();
		waitFor(() -> main.findViewById(R.id.rel_vehicleinfo) != null);
		return main;
	}

	/** The screen as the Mine tab's row opens it, once its lists have arrived. */
	private static VehicleInfoActivity open(MainActivity main) throws Exception {
		main.findViewById(R.id.rel_vehicleinfo).performClick();
		VehicleInfoActivity car = next(main, VehicleInfoActivity.class);
		// the lists cascade from the brand down to the model
		waitFor(() -> spinner(car, R.id.sp_brand).getCount() > 1 && spinner(car, R.id.sp_model).getCount() > 0);
		return car;
	}

	private static Spinner spinner(VehicleInfoActivity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	private static String selected(VehicleInfoActivity a, int id) {
		return String.valueOf(spinner(a, id).getSelectedItem());
	}

	private static List<String> items(VehicleInfoActivity a, int id) {
		Spinner s = spinner(a, id);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < s.getCount(); i++) {
			l.add(String.valueOf(s.getItemAtPosition(i)));
		}
		return l;
	}

	private static void choose(VehicleInfoActivity a, int id, String item) {
		int at = items(a, id).indexOf(item);
		assertTrue(item + " in " + items(a, id), at > 0);
		spinner(a, id).setSelection(at);
	}

	private static void type(VehicleInfoActivity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void pickDate(VehicleInfoActivity a, int year, int month, int day) {
		a.findViewById(R.id.btn_purchase).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void save(VehicleInfoActivity a) {
		a.findViewById(R.id.btn_right).performClick();
	}

	private JSONObject savedCar(String userId) throws Exception {
		return call("car_info_get", "frontUserId=" + userId).optJSONObject("userCar");
	}

	@Test
	public void opensWithTheSavedCarAndTheListsFollowTheChoices() throws Exception {
		String id = signIn("car_owner");
		call("car_info_edit", form("frontUserId", id, "brandName", "大众", "creator", "一汽-大众", "seriesName", "速腾", "modelName", MODEL,
				"carYear", "2020", "transmissionType", "DCT-双离合变速器", "spec", "1.4T 豪华型", "vin", "LFV2A21K8A3012345", "mileage",
				"23000", "purchaseDate", "2020/05/01", "plateNumber", "浙A12345", "isDomestic", "1"));
		VehicleInfoActivity car = open(mine());
		waitFor(() -> MODEL.equals(selected(car, R.id.sp_model)));

		assertEquals("大众", selected(car, R.id.sp_brand));
		assertEquals(Arrays.asList("请下拉选择生产厂家", "上汽大众", "一汽-大众"), items(car, R.id.sp_creator));
		assertEquals("一汽-大众", selected(car, R.id.sp_creator));
		assertEquals(Arrays.asList("请下拉选择车型", "朗逸", "帕萨特", "速腾"), items(car, R.id.sp_series));
		assertEquals("速腾", selected(car, R.id.sp_series));
		assertEquals("2020", selected(car, R.id.sp_caryear));
		assertEquals("DCT-双离合变速器", selected(car, R.id.sp_transmission));
		assertEquals("进口", selected(car, R.id.sp_isdomestic));
		assertEquals("1.4T 豪华型", text(car, R.id.et_spec));
		assertEquals("LFV2A21K8A3012345", text(car, R.id.et_vehicleidentificationnumber));
		assertEquals("23000", text(car, R.id.et_drivingrange));
		assertEquals("浙A12345", text(car, R.id.et_platenumber));
		assertEquals("2020/05/01", text(car, R.id.btn_purchase));
		assertEquals(8, items(car, R.id.sp_transmission).size());
		assertEquals(Arrays.asList("提示：下拉选择车辆生产方式", "国产", "进口"), items(car, R.id.sp_isdomestic));

		// another brand brings its creators and series; a series brings its models
		choose(car, R.id.sp_brand, "丰田");
		waitFor(() -> items(car, R.id.sp_series).contains("卡罗拉"));
		assertEquals(Arrays.asList("请下拉选择生产厂家", "广汽丰田", "一汽丰田"), items(car, R.id.sp_creator));
		assertEquals(Arrays.asList("请下拉选择车型", "凯美瑞", "卡罗拉"), items(car, R.id.sp_series));
		choose(car, R.id.sp_series, "卡罗拉");
		waitFor(() -> items(car, R.id.sp_model).contains("2023款 1.5L 先锋版"));
		assertEquals(Arrays.asList("请下拉选择车型名称", "2023款 1.5L 先锋版"), items(car, R.id.sp_model));

		pickDate(car, 2021, 2, 15);
		assertEquals("2021/03/15", text(car, R.id.btn_purchase));
		pickDate(car, 2022, 8, 18); // a later date after a pick
		assertEquals("2022/09/18", text(car, R.id.btn_purchase));
	}

	@Test
	public void saveNamesTheMissingOrWrongFieldAndSendsNothing() throws Exception {
		String id = signIn("new_owner");
		VehicleInfoActivity car = open(mine());
		assertEquals("请选择车辆购买日期", text(car, R.id.btn_purchase));

		save(car);
		assertEquals("请输入车架号", latestToast());
		type(car, R.id.et_vehicleidentificationnumber, "LFV2A21K8A3012345");
		save(car);
		assertEquals("请输入行驶里程", latestToast());
		type(car, R.id.et_drivingrange, "1200");
		save(car);
		assertEquals("请输入车牌号码", latestToast());
		type(car, R.id.et_platenumber, "苏e88888");
		save(car);
		assertEquals("请选择车辆购买日期", latestToast());
		assertEquals("苏E88888", text(car, R.id.et_platenumber));

		pickDate(car, 2022, 0, 9);
		type(car, R.id.et_platenumber, "苏888888");
		save(car);
		assertEquals("请输入正确车牌号码", latestToast());
		type(car, R.id.et_platenumber, "苏E88888");
		type(car, R.id.et_vehicleidentificationnumber, "LFV2A21K8A30123IO");
		save(car);
		assertEquals("请输入正确车架号", latestToast());
		assertFalse(car.isFinishing());
		assertTrue(savedCar(id) == null);
	}

	@Test
	public void goodInputIsSavedAndShownOnReopen() throws Exception {
		String id = signIn("careful_owner");
		MainActivity main = mine();
		VehicleInfoActivity car = open(main);
		choose(car, R.id.sp_brand, "比亚迪");
		waitFor(() -> items(car, R.id.sp_series).contains("秦PLUS"));
		choose(car, R.id.sp_series, "秦PLUS");
		waitFor(() -> items(car, R.id.sp_model).contains("2023款 DM-i 55KM 领先型"));
		// a creator reloads the series, back on their prompt
		choose(car, R.id.sp_creator, "比亚迪汽车");
		waitFor(() -> spinner(car, R.id.sp_series).getSelectedItemPosition() == 0);
		choose(car, R.id.sp_series, "宋PLUS");
		waitFor(() -> items(car, R.id.sp_model).contains("2023款 DM-i 110KM 旗舰型"));
		choose(car, R.id.sp_model, "2023款 DM-i 110KM 旗舰型");
		choose(car, R.id.sp_caryear, "2023");
		choose(car, R.id.sp_transmission, "DCT-双离合变速器");
		choose(car, R.id.sp_isdomestic, "国产");
		type(car, R.id.et_spec, "DM-i 旗舰");
		type(car, R.id.et_vehicleidentificationnumber, "LGXCE4CB0P0123456");
		type(car, R.id.et_drivingrange, "8000");
		type(car, R.id.et_platenumber, "粤b12d45");
		pickDate(car, 2023, 6, 20);
		save(car);
		waitFor(car::isFinishing);
		assertEquals("车辆信息保存成功", latestToast());

		JSONObject kept = savedCar(id);
		assertEquals("比亚迪", kept.getString("brandName"));
		assertEquals("比亚迪汽车", kept.getString("creator"));
		assertEquals("宋PLUS", kept.getString("seriesName"));
		assertEquals("2023款 DM-i 110KM 旗舰型", kept.getString("modelName"));
		assertEquals("2023", kept.getString("carYear"));
		assertEquals("DCT-双离合变速器", kept.getString("transmissionType"));
		assertEquals("DM-i 旗舰", kept.getString("spec"));
		assertEquals("LGXCE4CB0P0123456", kept.getString("vin"));
		assertEquals("8000", kept.getString("mileage"));
		assertEquals("粤B12D45", kept.getString("plateNumber"));
		assertEquals("0", kept.getString("isDomestic"));
		assertEquals("2023/07/20", new SimpleDateFormat("yyyy/MM/dd").format(kept.getLong("purchaseDate")));

		VehicleInfoActivity again = open(main);
		waitFor(() -> "2023款 DM-i 110KM 旗舰型".equals(selected(again, R.id.sp_model)));
		assertEquals("比亚迪", selected(again, R.id.sp_brand));
		assertEquals("比亚迪汽车", selected(again, R.id.sp_creator));
		assertEquals("宋PLUS", selected(again, R.id.sp_series));
		assertEquals("2023", selected(again, R.id.sp_caryear));
		assertEquals("DCT-双离合变速器", selected(again, R.id.sp_transmission));
		assertEquals("国产", selected(again, R.id.sp_isdomestic));
		assertEquals("粤B12D45", text(again, R.id.et_platenumber));
		assertEquals("LGXCE4CB0P0123456", text(again, R.id.et_vehicleidentificationnumber));
		assertEquals("8000", text(again, R.id.et_drivingrange));
		assertEquals("2023/07/20", text(again, R.id.btn_purchase));
	}

	/** A proxy before the stand-in that holds one brand's creator list until released; answered counts it passed on. */
	private HttpServer holding(String brand, CountDownLatch release, CountDownLatch answered) throws Exception {
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.setExecutor(Executors.newCachedThreadPool());
		proxy.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			boolean held = ex.getRequestURI().getPath().endsWith("creator_list")
					&& new String(body, "UTF-8").contains(URLEncoder.encode(brand, "UTF-8"));
			try {
				release.await(held ? 60 : 0, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			HttpURLConnection http = (HttpURLConnection) new URL(server.url() + ex.getRequestURI()).openConnection();
			if (body.length > 0) { // the lists are posted as forms, the rest asked with GET
				http.setDoOutput(true);
				http.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
				http.getOutputStream().write(body);
			}
			byte[] reply = http.getInputStream().readAllBytes();
			ex.getResponseHeaders().set("Content-Type", http.getContentType());
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
			if (held) {
				answered.countDown();
			}
		});
		proxy.start();
		return proxy;
	}

	@Test
	public void aLateCreatorListOfAnEarlierBrandIsNotShown() throws Exception {
		signIn("quick_owner");
		CountDownLatch release = new CountDownLatch(1), answered = new CountDownLatch(1);
		HttpServer proxy = holding("丰田", release, answered);
		Urls.SERVER_URL = "http://127.0.0.1:" + proxy.getAddress().getPort() + "/ApiV1/";
		VehicleInfoActivity car = open(mine());
		choose(car, R.id.sp_brand, "丰田");
		waitFor(() -> spinner(car, R.id.sp_creator).getCount() == 0); // its creators are on their way
		choose(car, R.id.sp_brand, "比亚迪");
		waitFor(() -> items(car, R.id.sp_series).contains("秦PLUS"));
		release.countDown();
		answered.await();
		settle();
		assertEquals(Arrays.asList("请下拉选择生产厂家", "比亚迪汽车"), items(car, R.id.sp_creator));
		proxy.stop(0);
	}
}
