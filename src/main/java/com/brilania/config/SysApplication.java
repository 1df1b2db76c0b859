/*
 * Application subclass that, at start, initialises the image loader with default settings, begins
 * tracking the most recent activity and copies saved login data into Commons. It also keeps a list
 * of activities registered through addActivity so exit can finish them together. getInstance
 * returns the instance stored in onCreate and is null before that runs.
 */
package com.brilania.config;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.brilania.common.Commons;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class SysApplication extends Application {

	private static SysApplication instance;
	// 拍照上报流程中打开的界面，上报完成后一起关闭
	private List<Activity> activityList = new ArrayList<Activity>();
	// 最近创建或回到前台的界面：TwitterRestClient 把请求记在它名下
	private Activity currentActivity;

	public static SysApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so any code reached from the rest of onCreate can already call getInstance.
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Both creation and resume update it, so returning to a screen points it back
				// there; the other callbacks leave it unchanged.
				currentActivity = activity;
			}

			public void onActivityResumed(Activity activity) {
				currentActivity = activity;
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});

		// 恢复 LoginActivity 与 ProblemFragment 保存的用户信息
		SharedPreferences pref = getSharedPreferences(UserInfoKeeper.REFERENCES_NAME_USER_INFO, Context.MODE_PRIVATE);
		// Each read falls back to the current Commons value when the key is absent, so a first
		// launch keeps "" and "0".
		Commons.USER_ID = pref.getString("USER_ID", Commons.USER_ID);
		Commons.USER_NAME = pref.getString("USER_NAME", Commons.USER_NAME);
		Commons.USER_PHOTO = pref.getString("USER_PHOTO", Commons.USER_PHOTO);
		Commons.ISDELETE = pref.getString("ISDELETE", Commons.ISDELETE);
		Commons.SEX = pref.getString("SEX", Commons.SEX);
		Commons.IS_LOGIN = pref.getBoolean("IS_LOGIN", false);
		Commons.IS_FIRST_COLLECTION = pref.getBoolean("IS_FIRST_COLLECTION", true);
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭 addActivity 记下的所有界面 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Clearing lets the next report flow start from an empty list.
		activityList.clear();
	}
}
