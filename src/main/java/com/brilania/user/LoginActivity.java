/*
 * Signs the user in through a social platform using ShareSDK, then sends the platform's profile to
 * the server and keeps the identity the server returns. fastlogin picks the platform from the
 * clicked view's tag and sets loginType. authorize then requests the user profile; its listener
 * fills uid, sex and the Commons fields and calls login2. login2 posts those values and reports
 * the outcome to handler as LoadingFinish or LoadingFail. handler either saves the user to the
 * "userInfo" preferences and finishes, or shows failmessage. The fields uid, sex, loginType,
 * loginInfo and failmessage are written before a message is sent and read when handler processes
 * it.
 */
package com.brilania.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.brilania.common.Commons;
import com.brilania.common.StringUtils;
import com.brilania.common.ViewUtil;
import com.brilania.config.TwitterRestClient;
import com.brilania.config.Urls;
import com.brilania.lunu.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	/**
	 * Message codes switched on in handler; MSG_SMSSDK_CALLBACK has no case there, so it would
	 * fall to the default branch and do nothing.
	 */
	private static final int MSG_SMSSDK_CALLBACK = 1;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	private static final int LoadingFinish = 5;
	private static final int LoadingFail = 6;
	private static final int AUTHORIZE_SUCC = 7;

	private Button btnNoLogin;
	
	private RelativeLayout relCarWaiting;
	private ImageView imgCarWaiting;

	/**
	 * Set by fastlogin and the authorize listener, then sent to the server as openId, sex and
	 * openType; sex ends up "1" for gender "m" and "2" for anything else.
	 */
	private String uid, sex, loginType;//登录参数

	/**
	 * Holds the whole server JSON reply once "ret" has been read; the LoadingFinish case reads
	 * "userid" and "isDelete" from it, so it must be assigned before that message is sent.
	 */
	JSONObject loginInfo; // 登录数据
	/**
	 * Assigned just before every LoadingFail message so that handler can show it.
	 */
	private String failmessage;//存储错误信息

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this order is
		// required.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_login);

		// 初始化ShareSDK
		ShareSDK.initSDK(this);

		btnNoLogin = (Button) findViewById(R.id.btn_nologin);
		// Result code 1 marks a skipped login; a successful login finishes without setResult, so
		// the caller then receives the default RESULT_CANCELED (0).
		btnNoLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginActivity.this.setResult(1);//返回结果码1
				LoginActivity.this.finish();
			}
		});

		relCarWaiting = (RelativeLayout) findViewById(R.id.rel_car_waiting);
		imgCarWaiting = (ImageView) findViewById(R.id.img_car_waiting);
		
		// The overlay starts hidden, and its image gets the animation resource as background so
		// that showloading can cast that background to AnimationDrawable.
		relCarWaiting.setVisibility(View.GONE);
		imgCarWaiting.setBackgroundResource(R.anim.car_wait); // 设置背景

	}

	private void showDemo() {
		// Builds a ThirdPartyLogin whose listener accepts every sign-in by returning true.
		ThirdPartyLogin tpl = new ThirdPartyLogin();
		tpl.setOnLoginListener(new OnLoginListener() {

			@Override
			public boolean onSignin(String platName, HashMap<String, Object> res) {
				return true;
			}

		});
		tpl.show(this);
	}

	/**
	 * onclick事件
	 * 
	 * @param v
	 */
	public void fastlogin(View v) {
		// Called with the tapped view, whose tag must be a numeric string or parseInt throws. Tag
		// 101 selects WeChat with type "1", 102 selects QQ through QZone with "2", and 103 selects
		// Sina Weibo with "3". Any other tag only shows the loading animation.
		showloading(true);
		switch (Integer.parseInt(v.getTag().toString())) {
		case 101:// 微信登录
			loginType = "1";
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			authorize(wechat);
			break;
		case 102:// QQ登录
			loginType = "2";
			System.out.print("102");
			Platform qzone = ShareSDK.getPlatform(QZone.NAME);
			authorize(qzone);
			break;
		case 103:// 微博登录
			loginType = "3";
			System.out.print("103");
			// 授权微博
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(sina);
			break;

		default:
			break;
		}
	}

	// 授权并获取第三方用户信息，然后登录
	private void authorize(Platform plat) {
		try {
			// The listener has to be registered before showUser(null), which asks the platform for
			// the current user's profile and answers through these callbacks with action
			// ACTION_USER_INFOR. Exceptions raised while setting this up are only logged.
			plat.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform platform, int action, Throwable t) {
					// Only failures of the user-info request reach handler; the stack trace is
					// printed for every action.
					if (action == Platform.ACTION_USER_INFOR) {
						handler.sendEmptyMessage(MSG_AUTH_ERROR);
					}
					t.printStackTrace();
				}

				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					if (action == Platform.ACTION_USER_INFOR) {
						// The Message is built only to unpack the same platform name and result
						// map again and is never sent. The work runs directly in this callback,
						// which ends by calling login2.
						Message msg = new Message();
						msg.what = MSG_AUTH_COMPLETE;
						msg.obj = new Object[] { platform.getName(), res };
						Object[] objs = (Object[]) msg.obj;
						String platName = (String) objs[0];
						HashMap<String, Object> userRes = (HashMap<String, Object>) objs[1];

						String sphoto = "";
						// For QQ the photo is taken from figureurl_qq_2, or from figureurl_qq_1 if
						// that is empty. For example, an empty _2 and "u" in _1 gives "u".
						if (loginType.equals("2")) {// QQ头像
							sphoto = userRes.get("figureurl_qq_2").toString();
							if (sphoto.length() <= 0) {
								sphoto = userRes.get("figureurl_qq_1").toString();
							}
						}

						PlatformDb platDB = platform.getDb();
						Commons.USER_NAME = platDB.getUserName();
						// When the photo is still empty, as for WeChat and Weibo, the platform
						// database's user icon is used instead.
						if (sphoto.length() <= 0) {
							sphoto = platDB.getUserIcon();
						}
						Commons.USER_PHOTO = sphoto;
						platDB.getUserIcon();
						uid = platDB.getUserId();
						sex = platDB.getUserGender();
						// Maps the platform gender to the server's code: "m" becomes "1", and "f"
						// or any other value becomes "2".
						sex = sex.equals("m") ? "1" : "2";
						Commons.SEX = sex;
						Log.e("msg", "msg");
						login2();
					}
				}

				@Override
				public void onCancel(Platform platform, int action) {
					if (action == Platform.ACTION_USER_INFOR) {
						handler.sendEmptyMessage(MSG_AUTH_CANCEL);
					}
				}
			});
			plat.SSOSetting(false);
			plat.showUser(null);
		} catch (Exception e1) {
			Log.e("Exception", e1.toString());
		}
	}

	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Has the same shape as the listener callback but forwards to handler, whose
		// MSG_AUTH_COMPLETE case only shows a toast and logs.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = new Object[] { platform.getName(), res };
			handler.sendMessage(msg);
		}
	}

	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		t.printStackTrace();
	}

	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	// 通过异步GET请求登录
	private void login() {
		// Sends the same five values as login2, but as an asynchronous GET. Pending requests tied
		// to this context are cancelled first.
		RequestParams params = new RequestParams();
		params.put("openId", uid);
		params.put("userName", Commons.USER_NAME);
		params.put("userPhoto", Commons.USER_PHOTO);
		params.put("sex", sex);
		params.put("openType", loginType);
		String strurl = Urls.getRequestURL(Urls.METHOD_LOGIN);
		System.out.println(strurl + "&" + params);
		TwitterRestClient.cancelRequests(this);
		TwitterRestClient.get(strurl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				try {
					JSONObject root = new JSONObject(response);
					// getString throws if "ret" is missing, which routes to LoadingFail with the
					// exception text; only "ret" equal to "1" counts as success.
					String flag = root.getString("ret");
					loginInfo = root;
					Message message1 = new Message();
					if (flag.equals("1")) {
						message1.what = LoadingFinish;
						handler.sendMessage(message1);
					} else {
						failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
						message1.what = LoadingFail;
						handler.sendMessage(message1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					failmessage = e.toString();
					Message message1 = new Message();
					message1.what = LoadingFail;
					handler.sendMessage(message1);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				System.out.println(error);
				// A network or HTTP failure gets the shared connection-failure text rather than
				// the server's reply.
				failmessage = StringUtils.connectFail();
				Message message1 = new Message();
				message1.what = LoadingFail;
				handler.sendMessage(message1);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onRetry() {
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
			}

			@Override
			public void onFinish() {
			}
		});
	}

	// 通过同步POST请求登录
	private void login2() {
		// Posts the five login fields form-encoded in UTF-8 and blocks the calling thread until
		// the reply arrives. Any exception, network errors included, ends in LoadingFail with the
		// same fixed message.
		try {
			String strurl = Urls.getRequestURL(Urls.METHOD_LOGIN);
			HttpPost httpPost = new HttpPost(strurl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("openId", uid));
			params.add(new BasicNameValuePair("userName", Commons.USER_NAME));
			params.add(new BasicNameValuePair("userPhoto", Commons.USER_PHOTO));
			params.add(new BasicNameValuePair("sex", sex));
			params.add(new BasicNameValuePair("openType", loginType));
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			System.out.println(strurl + "&" + params);
			HttpParams httpParameters = new BasicHttpParams();
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient.execute(httpPost);
			Log.i("PostResult", "<--------");
			// Only an HTTP 200 body is parsed; any other status goes straight to LoadingFail.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String response = EntityUtils.toString(httpResponse.getEntity());
				Log.i("PostResult", "<--------" + response);
				System.out.println(response);
				try {
					JSONObject root = new JSONObject(response);
					String flag = root.getString("ret");
					loginInfo = root;
					Message message1 = new Message();
					if (flag.equals("1")) {
						message1.what = LoadingFinish;
						handler.sendMessage(message1);
					} else {
						failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
						message1.what = LoadingFail;
						handler.sendMessage(message1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
					Message message1 = new Message();
					message1.what = LoadingFail;
					handler.sendMessage(message1);
				}
			} else {
				Log.i("4_getdatafail", "fail");
				failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
				Message message1 = new Message();
				message1.what = LoadingFail;
				handler.sendMessage(message1);
			}
			// Reached only when execute and the reading above did not throw.
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			failmessage = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
			Message message1 = new Message();
			message1.what = LoadingFail;
			handler.sendMessage(message1);
		}
	}

	// 处理第三方回调的handler
	Handler handler = new Handler() {
		// The handler was created during field initialisation on the main thread, so these toasts
		// and view changes run on the UI thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AUTH_CANCEL: {
				showloading(false);// 隐藏加载动画
				Toast.makeText(LoginActivity.this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			}
				break;
			case MSG_AUTH_ERROR: {
				showloading(false);// 隐藏加载动画
				Toast.makeText(LoginActivity.this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			}
				break;
			case MSG_AUTH_COMPLETE: {
				// Shows a toast and unpacks the platform name and result map but does nothing else
				// with them.
				Toast.makeText(LoginActivity.this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
				Object[] objs = (Object[]) msg.obj;
				String platform = (String) objs[0];
				HashMap<String, Object> res = (HashMap<String, Object>) objs[1];

				Log.e("msg", "MSG_AUTH_COMPLETE");
			}
				break;
			case LoadingFinish:// 数据加载完成
				try {
					// "userid" is required: if it is missing, getString throws, and the outer
					// catch hides the animation without finishing. "isDelete" is optional and
					// defaults to "0".
					Commons.IS_LOGIN = true;//标记已登录
					Commons.USER_ID = loginInfo.getString("userid");
					
					String isdelete="0";
					if (loginInfo.has("isDelete")) {
						isdelete = StringUtils.isNull2String(loginInfo.getString("isDelete"));
					}
					Commons.ISDELETE = isdelete;
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("USER_ID", Commons.USER_ID);
					jsonObject.put("USER_NAME", Commons.USER_NAME);
					jsonObject.put("USER_PHOTO", Commons.USER_PHOTO);
					jsonObject.put("IS_LOGIN", Commons.IS_LOGIN);
					jsonObject.put("ISDELETE",Commons.ISDELETE);
					jsonObject.put("SEX",Commons.SEX);

					try {
						//获取用户信息并持久保存
						SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_APPEND);
						SharedPreferences.Editor editor = preferences.edit();

						if (jsonObject != null) {
							editor.putString("USER_ID", jsonObject.getString("USER_ID"));
							editor.putString("USER_NAME", jsonObject.getString("USER_NAME"));
							editor.putString("ISDELETE", jsonObject.getString("ISDELETE"));
							editor.putString("SEX", jsonObject.getString("SEX"));
							
							editor.putString("USER_PHOTO", jsonObject.getString("USER_PHOTO"));
							editor.putBoolean("IS_LOGIN", jsonObject.getBoolean("IS_LOGIN"));
						}
						editor.commit();
					} catch (JSONException er) {
						er.printStackTrace();
					}

					showloading(false);// 隐藏加载动画
					// Finishes without setResult, so the caller sees the default result code
					// rather than the 1 used for skipping.
					LoginActivity.this.finish();

				} catch (JSONException e) {
					e.printStackTrace();
					showloading(false);// 隐藏加载动画
				}

				break;
			case LoadingFail:
				showloading(false);// 隐藏加载动画
				// Shows whichever text the failing path stored in failmessage.
				ViewUtil.showmsg(LoginActivity.this, failmessage);
				break;
			case AUTHORIZE_SUCC:
				showloading(true);// 显示正在加载
				break;
			default:
				break;
			}
		}
	};

	// 显示或隐藏加载动画
	private void showloading(boolean isShowLoading) {
		// Relies on onCreate having set the animation resource as the background;
		// setOneShot(false) makes the frames loop until stop.
		AnimationDrawable mAnimationDrawable = (AnimationDrawable) imgCarWaiting.getBackground();
		mAnimationDrawable.setOneShot(false);
		if (isShowLoading) {
			relCarWaiting.setVisibility(View.VISIBLE);
			mAnimationDrawable.start();
		} else {
			relCarWaiting.setVisibility(View.GONE);
			mAnimationDrawable.stop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, sets result 1 and finishes. Every back
		// event returns true, so the default back handling never runs; other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(1);
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
