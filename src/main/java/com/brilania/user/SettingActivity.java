/*
 * Settings screen with a back button, links to the about page and to a help page, and a logout
 * row. Logout clears the saved user info through UserInfoKeeper, resets the login fields in
 * Commons and closes the screen.
 */
package com.brilania.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.brilania.common.Commons;
import com.brilania.config.UserInfoKeeper;
import com.brilania.lunu.R;
import com.brilania.view.TopTitleView;

/**
 * 设置页：关于路怒、路怒帮助、退出登录。
 */
public class SettingActivity extends Activity {

	private TopTitleView topTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_setting);

		topTitleView = (TopTitleView) findViewById(R.id.rl_toptitle);
		topTitleView.show("设置", true, "");
		topTitleView.btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.rel_aboutlunu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, AboutLunuActivity.class));
			}
		});
		findViewById(R.id.rel_help).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingActivity.this, AboutusStatementActivity.class);
				// The help page opens the same AboutusStatementActivity, told apart only by this
				// extra.
				i.putExtra("filepath", "lunuhelp");
				startActivity(i);
			}
		});
		findViewById(R.id.logout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除保存的登录信息，Commons 中的登录字段恢复默认值
				UserInfoKeeper.clearUserInfo(SettingActivity.this);
				// These match the defaults Commons declares; IS_FIRST_COLLECTION and the other
				// Commons flags are left unchanged.
				Commons.USER_ID = "";
				Commons.USER_NAME = "";
				Commons.USER_PHOTO = "";
				Commons.SEX = "";
				Commons.ISDELETE = "0";
				Commons.IS_LOGIN = false;
				finish();
			}
		});
	}
}
