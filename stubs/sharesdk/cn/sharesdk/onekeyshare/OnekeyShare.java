// 替身：代替 ShareSDK 的同名类。show 只在对话框里显示标题、正文和链接，什么也不发送；
// 评论、站点、图片等只有真实分享才用，这里收下不用。
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

public class OnekeyShare {
	private String title, text, link;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * In this stub, setTitleUrl and setUrl share one link field, so show displays whichever was
	 * set last.
	 */
	public void setTitleUrl(String titleUrl) {
		link = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		link = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void show(Context context) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(text + "\n" + link)
				.setPositiveButton("确定", null).show();
	}
}
