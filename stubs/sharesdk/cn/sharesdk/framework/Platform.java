// 替身：代替 ShareSDK 的同名类。一个平台及其已登录的替身账号；showUser 在工作线程上把该账号交给监听器。
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db;
	/** showUser 交出的用户资料（平台原样的键） */
	protected final HashMap<String, Object> user = new HashMap<String, Object>();
	private PlatformActionListener listener;

	protected Platform(String name, PlatformDb db) {
		this.name = name;
		this.db = db;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
		// 替身没有客户端可调，授权方式无所谓
	}

	/**
	 * Unlike the ShareSDK showUser, this ignores the account and makes no request; the listener
	 * gets a copy of the fixed user map.
	 */
	public void showUser(String account) {
		new Thread() {
			@Override
			public void run() {
				listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>(user));
			}
		}.start();
	}
}
