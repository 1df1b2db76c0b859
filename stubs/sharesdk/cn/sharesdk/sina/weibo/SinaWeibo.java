// 替身：代替 ShareSDK 的同名类，新浪微博平台及其替身账号。
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo() {
		super(NAME, new PlatformDb("wb_30003", "微博车友", "avatar/wb_30003.png", "m"));
	}
}
