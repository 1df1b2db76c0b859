/*
 * On opening, finishes every activity recorded through SysApplication.addActivity, then offers two
 * buttons that each switch the main screen to a tab and close this screen.
 */
package com.brilania.nupai;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.brilania.config.SysApplication;
import com.brilania.lunu.MainActivity;
import com.brilania.lunu.R;

/**
 * 拍照举报上传或问题征集提交完成后的页面：关闭上报流程中的界面，按钮回到主界面的热文或往期。
 */
public class PhotoDoneActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nupai_photodone);
		// This screen never registers itself, so it is not finished by this call.
		SysApplication.getInstance().exit();

		findViewById(R.id.hotarticle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 0 is used here for hot articles, 1 below for previous issues.
				MainActivity.tabAdapter.tomain(0);
				finish();
			}
		});
		findViewById(R.id.previous).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.tabAdapter.tomain(1);
				finish();
			}
		});
	}
}
