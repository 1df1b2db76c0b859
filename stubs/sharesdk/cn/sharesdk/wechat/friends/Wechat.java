// 替身：代替 ShareSDK 的同名类，微信平台及其替身账号。
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public Wechat() {
		super(NAME, new PlatformDb("wx_10001", "微信车友", "avatar/wx_10001.png", "m"));
	}
}
