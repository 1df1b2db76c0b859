/*
 * Collects feedback text and contact details and posts both, together with the user id, to the
 * feedback endpoint. Submit only sends when both fields are non-empty and shows a progress overlay
 * until the response arrives. The response callback sets failmessage and posts a result code, and
 * handler shows that message, closing the screen on success or hiding the overlay on failure. The
 * title back button and the back key share one rule: leave at once if both fields are empty,
 * otherwise ask for confirmation through showDialogConfirm.
 */
package com.brilania.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brilania.common.Commons;
import com.brilania.common.ViewUtil;
import com.brilania.config.TwitterRestClient;
import com.brilania.config.Urls;
import com.brilania.lunu.R;
import com.brilania.view.TopTitleView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈功能的类。
 */
public class FeedBackActivity extends Activity {
	private TopTitleView topTitleView;// 顶部 抬头
	private Button btn_Commit;// 提交事件 按钮
	private EditText et_Content, et_Contact;
	private RelativeLayout rl_Load_Progress;
	private static final int LoadingFinish = 1;
	private static final int LoadingFail = 2;
	/**
	 * Message shown by handler; the callbacks set it before posting, and an empty string means
	 * nothing is shown.
	 */
	private String failmessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_feedback);

		topTitleView = (TopTitleView) this.findViewById(R.id.rl_toptitle);
		topTitleView.show("意见反馈", true, "");
		topTitleView.btn_right.setCompoundDrawables(null, null, null, null);
		topTitleView.btn_left.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// With nothing typed there is nothing to lose, so the screen closes without
				// asking.
				if (et_Content.getText().toString().length() == 0
						&& et_Contact.getText().toString().length() == 0) {
					finish();
				} else {
					showDialogConfirm();
				}
			}
		});
		btn_Commit = (Button) findViewById(R.id.commit);
		et_Content = (EditText) findViewById(R.id.et_content);
		et_Contact = (EditText) findViewById(R.id.et_contact);
		rl_Load_Progress = (RelativeLayout) findViewById(R.id.rl_load_progress);
		btn_Commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are required; text made only of spaces still counts as filled in.
				if ((!et_Content.getText().toString().equals(""))
						&& (!et_Contact.getText().toString().equals(""))) {
					// The overlay is hidden again by handler on either result.
					rl_Load_Progress.setVisibility(View.VISIBLE);
					feedback();
				} else {
					Toast.makeText(FeedBackActivity.this,
							"内容和联系方式不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 完成内容反馈
	 */
	private void feedback() {
		String strurl = "";
		final RequestParams params = new RequestParams();
		params.put("frontUserId", Commons.USER_ID);
		params.put("content", et_Content.getText().toString());
		params.put("contactInfo", et_Contact.getText().toString());
		strurl = Urls.getRequestURL(Urls.MEHTOD_FEEDBACK_ADD);
		TwitterRestClient.cancelRequests(this);
		TwitterRestClient.post(strurl, params, new AsyncHttpResponseHandler() {

			public void onStart() {
			}

			public void onSuccess(String response) {
				System.out.println(response);
				try {
					JSONObject o = new JSONObject(response);
					String flag = o.getString("ret");
					System.out.println(":" + flag);
					// Only "ret" equal to "1" counts as success; any other value is reported as a
					// failed submission.
					if (flag.equals("1")) {
						failmessage = "您的反馈信息已提交成功";
						Message message = new Message();
						message.what = LoadingFinish;
						handler.sendMessage(message);

					} else {
						failmessage = "反馈信息提交是失败，可以重新尝试";
						Message message = new Message();
						message.what = LoadingFail;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error or network failure clears the message, so the overlay is
					// hidden without any text.
					failmessage = "";
					Message message = new Message();
					message.what = LoadingFail;
					handler.sendMessage(message);
				}
			}

			public void onFailure(Throwable error) {
				System.out.println(error);
				failmessage = "";
				Message message = new Message();
				message.what = LoadingFail;
				handler.sendMessage(message);
			}

			public void onFinish() {
			}

			public void onRetry() {
			}

			public void onProgress(int bytesWritten, int totalSize) {
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LoadingFinish:
				// On success the confirmation is shown and the screen closes.
				if (failmessage.length() > 0) {
					ViewUtil.showmsg(FeedBackActivity.this, failmessage);
				}
				rl_Load_Progress.setVisibility(View.INVISIBLE);
				finish();
				break;
			case LoadingFail:
				rl_Load_Progress.setVisibility(View.GONE);
				if (failmessage.length() > 0) {
					ViewUtil.showmsg(FeedBackActivity.this, failmessage);
				}

			}
		}
	};

	/**
	 * 是否要退出编辑
	 */
	private void showDialogConfirm() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("本次编辑未保存是否退出？");
		builder.setTitle("提示");
		// Cancel only closes the dialog and keeps the typed text.
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("是",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same empty-fields rule as the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (et_Content.getText().toString().length() == 0
					&& et_Contact.getText().toString().length() == 0) {
				finish();
			} else {
				showDialogConfirm();
			}
		}
		// Back is consumed here; every other key goes on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
