// 替身：代替 ShareSDK 的同名类，QQ空间平台及其替身账号；资料里带 figureurl_qq_1（40px）和 figureurl_qq_2（100px）头像。
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

public class QZone extends Platform {
	public static final String NAME = "QZone";

	public QZone() {
		super(NAME, new PlatformDb("qq_20002", "QQ车友", "avatar/qq_20002_100.png", "f"));
		user.put("figureurl_qq_1", "avatar/qq_20002_40.png");
		user.put("figureurl_qq_2", getDb().getUserIcon());
	}
}
