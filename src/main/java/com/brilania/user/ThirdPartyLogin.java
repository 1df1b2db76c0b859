/*
 * Shows a dialog with three login choices. A click maps the tapped view to a ShareSDK platform,
 * attaches a listener and calls showUser. On success, the platform name and the returned profile
 * map go to the OnLoginListener and the dialog closes. setOnLoginListener must be called before a
 * login completes, since onComplete calls the listener with no null check.
 */
package com.brilania.user;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.brilania.lunu.R;

import java.util.HashMap;

/**
 * 第三方登录对话框：选微信、QQ或微博，经ShareSDK取得用户资料后交给OnLoginListener
 */
public class ThirdPartyLogin {
	private OnLoginListener signinListener;

	public void setOnLoginListener(OnLoginListener listener) {
		this.signinListener = listener;
	}

	public void show(Context context) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.tpl_login_page);
		View.OnClickListener onClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// tvWeixin picks Wechat, tvQq picks QZone, and any other id falls through to
				// SinaWeibo.
				String name = v.getId() == R.id.tvWeixin ? Wechat.NAME : v.getId() == R.id.tvQq ? QZone.NAME : SinaWeibo.NAME;
				Platform plat = ShareSDK.getPlatform(name);
				// Each click sets a new listener on the platform, replacing the one set by an
				// earlier click.
				plat.setPlatformActionListener(new PlatformActionListener() {

					@Override
					public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
						signinListener.onSignin(platform.getName(), res);
						dialog.dismiss();
					}

					@Override
					public void onError(Platform platform, int action, Throwable t) {
						// On error or cancel the dialog stays open, so the user can choose again.
						t.printStackTrace();
					}

					@Override
					public void onCancel(Platform platform, int action) {
					}
				});
				plat.showUser(null);
			}
		};
		dialog.findViewById(R.id.tvWeixin).setOnClickListener(onClick);
		dialog.findViewById(R.id.tvQq).setOnClickListener(onClick);
		dialog.findViewById(R.id.tvWeibo).setOnClickListener(onClick);
		dialog.show();
	}
}
