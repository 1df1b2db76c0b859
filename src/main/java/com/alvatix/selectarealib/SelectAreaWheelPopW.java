/*
 * Shows a bottom popup with three linked NumberPicker wheels for province, city and district,
 * built from three JSON arrays. getInstance must run first to store the context and arrays.
 * showPopw then fills the province wheel and cascades: updateCities filters cities by the chosen
 * province code and calls updateDistricts, which filters districts by the chosen city code. The
 * filtered lists stay in fields so get can map each wheel's index back to its JSON object. Confirm
 * passes six strings to the callback and cancel only notifies it; both dismiss the popup.
 */
package com.alvatix.selectarealib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.brilania.lunu.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 省、市、区三级滚轮选择弹窗。
 * 省：{code, name}；市：{code, name, provinceCode}；区：{code, name, cityCode}。
 * 市滚轮随所选省筛选，区滚轮随所选市筛选。
 */
public class SelectAreaWheelPopW {

	private Context context;
	private JSONArray provinces, cities, districts;
	/**
	 * Rows in wheel order, so index i of a list is value i of its wheel.
	 */
	private List<JSONObject> provinceList, cityList, districtList;
	private NumberPicker wheel1, wheel2, wheel3;

	/**
	 * 保存上下文与省、市、区列表，之后 showPopw 才会弹出
	 */
	public SelectAreaWheelPopW getInstance(Context context, JSONArray provinces,
			JSONArray cities, JSONArray districts) {
		// Returns this so the call can be chained into showPopw; a later call replaces the stored
		// arrays.
		this.context = context;
		this.provinces = provinces;
		this.cities = cities;
		this.districts = districts;
		return this;
	}

	/**
	 * 在窗口底部弹出选择框；未调用 getInstance 前什么也不做
	 */
	public void showPopw(View anchor, final SelectAreaWheelPopWOnClick onClick) {
		if (context == null) {
			return;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.popw_select_area, null);
		// The last argument makes the popup focusable; with the background set below, the back key
		// and touches outside close it.
		final PopupWindow popw = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popw.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		wheel1 = (NumberPicker) view.findViewById(R.id.wheel1);
		wheel2 = (NumberPicker) view.findViewById(R.id.wheel2);
		wheel3 = (NumberPicker) view.findViewById(R.id.wheel3);

		provinceList = filter(provinces, null, null);
		fill(wheel1, provinceList);
		// Fills the city and district wheels for the first province before any listener is
		// attached, so the first display already shows a full chain.
		updateCities();
		wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateCities();
			}
		});
		wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDistricts();
			}
		});

		view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Codes come first, then names, each in province, city, district order; a wheel
				// with no rows gives "" for both.
				onClick.sureOnClick(get(provinceList, wheel1, "code"),
						get(cityList, wheel2, "code"),
						get(districtList, wheel3, "code"),
						get(provinceList, wheel1, "name"),
						get(cityList, wheel2, "name"),
						get(districtList, wheel3, "name"));
				popw.dismiss();
			}
		});
		view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClick.cancleOnClick();
				popw.dismiss();
			}
		});
		popw.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	private void updateCities() {
		// A province change rebuilds this list and then the district wheel, and fill resets each
		// to index 0, so both lower wheels restart at their first row.
		cityList = filter(cities, "provinceCode", get(provinceList, wheel1, "code"));
		fill(wheel2, cityList);
		updateDistricts();
	}

	private void updateDistricts() {
		districtList = filter(districts, "cityCode", get(cityList, wheel2, "code"));
		fill(wheel3, districtList);
	}

	/**
	 * key 为 null 时取全部，否则只取 key 的值等于 code 的项
	 */
	private static List<JSONObject> filter(JSONArray array, String key, String code) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// Matching compares strings, and a missing key reads as "", so such a row matches only
			// an empty code.
			if (key == null || item.optString(key).equals(code)) {
				list.add(item);
			}
		}
		return list;
	}

	// 空列表时显示一个空白项
	private static void fill(NumberPicker wheel, List<JSONObject> list) {
		// At least one slot, so the wheel's range 0..length-1 is never empty; when there are rows,
		// the loop overwrites the blank slot.
		String[] names = new String[Math.max(list.size(), 1)];
		names[0] = "";
		for (int i = 0; i < list.size(); i++) {
			names[i] = list.get(i).optString("name");
		}
		// Old names are cleared first so the range can change: going from 2 names to 5,
		// setMaxValue(4) with the old 2-entry array still attached would index past it.
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(names.length - 1);
		wheel.setDisplayedValues(names);
		wheel.setValue(0);
	}

	/**
	 * Reads the key from the row at the wheel's current value; an empty list returns "" instead of
	 * reading the blank placeholder.
	 */
	private static String get(List<JSONObject> list, NumberPicker wheel, String key) {
		return list.isEmpty() ? "" : list.get(wheel.getValue()).optString(key);
	}
}
