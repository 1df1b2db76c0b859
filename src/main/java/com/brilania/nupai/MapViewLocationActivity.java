/*
 * Reads the device's last known position, reverse-geocodes it into an address plus province, city
 * and district, and shows the address. The confirm button passes the address, coordinates and area
 * names as string extras to PreviewPicturesActivity. The screen registers itself with
 * SysApplication, so PhotoDoneActivity's call to exit finishes it.
 */
package com.brilania.nupai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brilania.common.StringUtils;
import com.brilania.config.SysApplication;
import com.brilania.lunu.R;

import java.io.IOException;
import java.util.List;

/**
 * 拍照完成后的定位页：取设备最近一次定位（GPS，其次网络），反查地址后交给预览页。
 * 不关闭自己：预览页点位置一栏会 finish 回到这里；上报完成后由 PhotoDoneActivity 统一关闭。
 */
public class MapViewLocationActivity extends Activity {

	private TextView txtAddress;
	private Button btnOk;
	/**
	 * Start as "" so the extras are empty strings, not null, when no fix or address is found.
	 */
	private String address = "", longitude = "", latitude = "", province = "",
			city = "", district = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_location);
		SysApplication.getInstance().addActivity(this);

		txtAddress = (TextView) findViewById(R.id.txt_address);
		btnOk = (Button) findViewById(R.id.btn_ok);
		// Runs before the text is set because locate fills address synchronously.
		locate();
		txtAddress.setText(address.length() > 0 ? address : "未能获取当前位置");
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MapViewLocationActivity.this, PreviewPicturesActivity.class);
				i.putExtra("address", address);
				i.putExtra("longitude", longitude);
				i.putExtra("latitude", latitude);
				i.putExtra("province", province);
				i.putExtra("city", city);
				i.putExtra("district", district);
				startActivity(i);
			}
		});
	}

	private void locate() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only a cached fix is read and no new update is requested, so with no fix from either
		// provider every field stays "".
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location == null) {
			return;
		}
		// Coordinates are stored before geocoding, so they survive a geocoder exception or an
		// empty result.
		longitude = String.valueOf(location.getLongitude());
		latitude = String.valueOf(location.getLatitude());
		try {
			List<Address> list = new Geocoder(this).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (list != null && list.size() > 0) {
				Address a = list.get(0);
				// isNull2String turns a missing part into "", so each extra is still a string.
				address = StringUtils.isNull2String(a.getAddressLine(0));
				province = StringUtils.isNull2String(a.getAdminArea());
				city = StringUtils.isNull2String(a.getLocality());
				district = StringUtils.isNull2String(a.getSubLocality());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
