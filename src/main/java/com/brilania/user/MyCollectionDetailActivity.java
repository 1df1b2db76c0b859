/*
 * Shows one collection record (a reported car part problem) in two modes. If the launching intent
 * carries "collectionId", getCollectionDetail fetches the saved record and the LoadingFinish
 * branch of the handler fills the car, part, tyre and owner rows from that single response.
 * Otherwise the intent extras describe a new collection to preview: the part and tyre rows are
 * filled from them, getVehicleInfo runs, its handler branch then starts getPersonInfo, and the
 * right button posts the extras from an AddThread. Every network path reports back through the
 * handler as a message code, and each failure path writes failmessage before it sends LoadingFail.
 */
package com.brilania.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilania.common.Commons;
import com.brilania.common.StringUtils;
import com.brilania.common.TimeUtil;
import com.brilania.common.ViewUtil;
import com.brilania.config.SysApplication;
import com.brilania.config.TwitterRestClient;
import com.brilania.config.Urls;
import com.brilania.lunu.R;
import com.brilania.nupai.PhotoDoneActivity;
import com.brilania.view.TopTitleView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionDetailActivity extends Activity {
	/**
	 * Set by getCollectionDetail only when "ret" is "1", and read only in the LoadingFinish
	 * branch, which expects nested "userCar" and "user" objects inside it.
	 */
	private JSONObject collectionDetail;
	/**
	 * Filled in preview mode by getPersonInfo and getVehicleInfo. The LoadingFinish branch
	 * declares locals with the same names, so it never reads these fields.
	 */
	JSONObject user, userCar;
	String collectionId;
	/**
	 * The launching intent's extras, assigned only in preview mode; they supply both the preview
	 * text and every value that saveCollectionInfo posts.
	 */
	private Bundle collectionInfo;
	/**
	 * Written by whichever request fails, just before it sends LoadingFail, and shown by the
	 * handler as the toast text.
	 */
	private String failmessage;

	private TextView txtPlateNumber, txtVIN, txtEngine, txtMileAge,
			txtPurchaseDate, txtBrand, txtCreator, txtSeries, txtModelName,
			txtCarYear, txtSpec, txtTransimisson, txtIsDomestic, txtAssembly,
			txtPartAssembly, txtThridAssembly, txtTyreBrand, txtTyreSpec,
			txtProblemDescription, txtName, txtSex, txtIDNo, txtMoblie,
			txtEmail, txtArea, txtAddress;
	private TopTitleView topTitleView;
	/**
	 * Values for Message.what. Each callback or save attempt sends one of these, and the handler's
	 * switch decides which views to update.
	 */
	private static final int LoadingFinish = 1;
	private static final int LoadingFail = 2;
	private static final int LoadingVehicleFinish = 3;
	private static final int LoadingPersonalFinish = 4;
	private static final int LoadingFinishSave = 5;
	private RelativeLayout rl_Load_Progress;
	/**
	 * A new AddThread is created and started on each tap of the right button.
	 */
	private Thread mLoadThread;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_mycollectiondetail);

		topTitleView = (TopTitleView) findViewById(R.id.rl_toptitle);
		topTitleView.show("预览", true, "");
		// Clearing the compound drawables leaves only the text that preview mode sets on this
		// button.
		topTitleView.btn_right.setCompoundDrawables(null, null, null, null);

		topTitleView.btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyCollectionDetailActivity.this.finish();
			}
		});
		topTitleView.btn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay stays up until the handler receives LoadingFinishSave or LoadingFail
				// from the save thread.
				rl_Load_Progress.setVisibility(View.VISIBLE);
				mLoadThread = new AddThread();
				mLoadThread.start();
			}
		});
		txtPlateNumber = (TextView) findViewById(R.id.txt_platenumber);
		txtVIN = (TextView) findViewById(R.id.txt_vin);
		txtEngine = (TextView) findViewById(R.id.txt_engine);
		txtMileAge = (TextView) findViewById(R.id.txt_mileage);
		txtPurchaseDate = (TextView) findViewById(R.id.txt_purchasedate);
		txtBrand = (TextView) findViewById(R.id.txt_brand);
		txtCreator = (TextView) findViewById(R.id.txt_creator);
		txtSeries = (TextView) findViewById(R.id.txt_series);
		txtModelName = (TextView) findViewById(R.id.txt_model);
		txtCarYear = (TextView) findViewById(R.id.txt_caryear);
		txtSpec = (TextView) findViewById(R.id.txt_spec);
		txtTransimisson = (TextView) findViewById(R.id.txt_transmission);
		txtIsDomestic = (TextView) findViewById(R.id.txt_isdomestic);

		txtAssembly = (TextView) findViewById(R.id.txt_modellevel1);
		txtPartAssembly = (TextView) findViewById(R.id.txt_modellevel2);
		txtThridAssembly = (TextView) findViewById(R.id.txt_modellevel3);
		txtTyreBrand = (TextView) findViewById(R.id.txt_wheelbrand);
		txtTyreSpec = (TextView) findViewById(R.id.txt_wheelspec);
		txtProblemDescription = (TextView) findViewById(R.id.txt_problemdescription);

		txtName = (TextView) findViewById(R.id.txt_name);
		txtSex = (TextView) findViewById(R.id.txt_sex);
		txtIDNo = (TextView) findViewById(R.id.txt_idno);
		txtMoblie = (TextView) findViewById(R.id.txt_mobile);
		txtEmail = (TextView) findViewById(R.id.txt_email);
		txtArea = (TextView) findViewById(R.id.txt_area);
		txtAddress = (TextView) findViewById(R.id.txt_address);

		rl_Load_Progress = (RelativeLayout) findViewById(R.id.rl_load_progress);
		rl_Load_Progress.setVisibility(View.INVISIBLE);

		// The "collectionId" extra picks the mode: with it, a stored record is loaded for viewing;
		// without it, the extras are previewed and can be submitted.
		collectionId = "";
		if (getIntent().hasExtra("collectionId")) {
			collectionId = getIntent().getStringExtra("collectionId");
			rl_Load_Progress.setVisibility(View.VISIBLE);
			getCollectionDetail();
		} else {
			SysApplication.getInstance().addActivity(this);
			topTitleView.btn_right.setVisibility(View.VISIBLE);
			topTitleView.btn_right.setText("提交");
			collectionInfo = this.getIntent().getExtras();
			// Level 1 and level 2 rows are always shown. The level 3 row and the tyre brand row
			// are hidden when isNull2String gives an empty string for their extra.
			txtAssembly
					.setText("所在总成：" + collectionInfo.getString("motorLevel1"));
			txtPartAssembly
					.setText("所在分总成：" + collectionInfo.getString("motorLevel2"));
			if (StringUtils.isNull2String(
					collectionInfo.getString("motorLevel3")).length() == 0) {
				txtThridAssembly.setVisibility(View.GONE);
			} else {
				txtThridAssembly.setText("三级总成："
						+ collectionInfo.getString("motorLevel3"));
			}
			if (StringUtils.isNull2String(
					collectionInfo.getString("whellBrand")).length() == 0) {
				txtTyreBrand.setVisibility(View.GONE);

			} else {
				txtTyreBrand.setText("轮胎品牌："
						+ collectionInfo.getString("whellBrand"));
			}
			// The three parts are joined only to test for emptiness. A missing key returns null
			// from Bundle.getString, and Java concatenation renders that as "null", so the row is
			// hidden only when all three extras exist and are empty. Example: "205", "55", "16"
			// become "205/55R16".
			String strTyreSpec = collectionInfo.getString("treadWidth")
					+ collectionInfo.getString("flatnessRatio")
					+ collectionInfo.getString("externalDiameter");

			if (strTyreSpec.length() == 0) {
				txtTyreSpec.setVisibility(View.GONE);
			} else {
				strTyreSpec = collectionInfo.getString("treadWidth") + "/"
						+ collectionInfo.getString("flatnessRatio") + "R"
						+ collectionInfo.getString("externalDiameter");
				txtTyreSpec.setText("轮胎规格：" + strTyreSpec);

			}
			txtProblemDescription.setText("问题描述："
					+ collectionInfo.getString("detail"));
			// Starts the chain vehicle info, then person info. The overlay shown here is hidden in
			// the LoadingPersonalFinish or LoadingFail branch.
			rl_Load_Progress.setVisibility(View.VISIBLE);
			getVehicleInfo();
		}
	}

	/**
	 * Requests the profile of Commons.USER_ID. When "ret" is "1", the "user" object is stored and
	 * LoadingPersonalFinish is sent. Any other "ret", a JSON parse error or a network failure
	 * sends LoadingFail instead.
	 */
	private void getPersonInfo() {

		RequestParams params = new RequestParams();
		params.put("userId", Commons.USER_ID);

		String strurl = Urls.getRequestURL(Urls.METHOD_USER_INFO_GET);
		System.out.println(strurl + "&" + params);
		TwitterRestClient.cancelRequests(this);
		TwitterRestClient.get(strurl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				JSONObject root;
				try {
					root = new JSONObject(response);
					String flag = root.getString("ret");
					// The message is built before the branch, so either outcome reuses the same
					// Message object.
					Message message = new Message();

					if (flag.equals("1")) {
						user = root.getJSONObject("user");
						message.what = LoadingPersonalFinish;
						handler.sendMessage(message);
					} else {
						failmessage = "数据加载失败，请稍后再试";
						message.what = LoadingFail;
						handler.sendMessage(message);

					}

				} catch (JSONException e) {
					e.printStackTrace();
					// The exception text itself becomes the toast shown to the user.
					failmessage = e.toString();
					Message message = new Message();
					message.what = LoadingFail;
					handler.sendMessage(message);

				}

			}

			@Override
			public void onFailure(Throwable error) {
				System.out.println(error);
				failmessage = StringUtils.connectFail();
				Message message = new Message();
				message.what = LoadingFail;
				handler.sendMessage(message);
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

	/**
	 * Same pattern as getPersonInfo, but it sends the user id as "frontUserId" and stores
	 * "userCar". Its success branch in the handler triggers getPersonInfo.
	 */
	private void getVehicleInfo() {

		RequestParams params = new RequestParams();
		params.put("frontUserId", Commons.USER_ID);

		String strurl = Urls.getRequestURL(Urls.METHOD_CAR_INFO_GET);
		System.out.println(strurl + "&" + params);
		TwitterRestClient.cancelRequests(this);
		TwitterRestClient.get(strurl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				JSONObject root;
				try {
					root = new JSONObject(response);
					String flag = root.getString("ret");
					Message message = new Message();

					if (flag.equals("1")) {
						userCar = root.getJSONObject("userCar");
						message.what = LoadingVehicleFinish;
						handler.sendMessage(message);
					} else {
						failmessage = "数据加载失败，请稍后再试";
						message.what = LoadingFail;
						handler.sendMessage(message);

					}

				} catch (JSONException e) {
					e.printStackTrace();
					failmessage = e.toString();
					Message message = new Message();
					message.what = LoadingFail;
					handler.sendMessage(message);

				}

			}

			@Override
			public void onFailure(Throwable error) {
				System.out.println(error);
				failmessage = StringUtils.connectFail();
				Message message = new Message();
				message.what = LoadingFail;
				handler.sendMessage(message);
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

	/**
	 * Loads one stored collection by the "collectId" parameter. When "ret" is "1", the whole
	 * "collection" object is kept for the LoadingFinish branch.
	 */
	private void getCollectionDetail() {
		RequestParams params = new RequestParams();
		params.put("collectId", collectionId);

		String strurl = Urls.getRequestURL(Urls.METHOD_COLLECT_DETAIL);
		System.out.println(strurl + "&" + params);
		TwitterRestClient.cancelRequests(this);
		TwitterRestClient.get(strurl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				JSONObject root;
				try {
					root = new JSONObject(response);
					String flag = root.getString("ret");
					Message message = new Message();

					if (flag.equals("1")) {
						collectionDetail = root.getJSONObject("collection");
						message.what = LoadingFinish;
						handler.sendMessage(message);
					} else {
						failmessage = "数据加载失败，请稍后再试";
						message.what = LoadingFail;
						handler.sendMessage(message);

					}

				} catch (JSONException e) {
					e.printStackTrace();
					failmessage = e.toString();
					Message message = new Message();
					message.what = LoadingFail;
					handler.sendMessage(message);

				}

			}

			@Override
			public void onFailure(Throwable error) {
				System.out.println(error);
				failmessage = StringUtils.connectFail();
				Message message = new Message();
				message.what = LoadingFail;
				handler.sendMessage(message);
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

	/**
	 * The handler is created while the activity is being constructed, so it is bound to the main
	 * thread's looper. Messages from the async callbacks and from AddThread are therefore handled
	 * on the UI thread, where the views can be changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Fills every section from the single collection object. A missing key throws
			// JSONException, which stops the filling at that field, leaves the later rows
			// unchanged, and only prints the stack trace.
			case LoadingFinish:

				rl_Load_Progress.setVisibility(View.INVISIBLE);
				try {
					JSONObject userCar = collectionDetail
							.getJSONObject("userCar");

					txtPlateNumber.setText("车牌号："
							+ userCar.getString("plateNumber"));
					txtVIN.setText("车架号：" + userCar.getString("vin"));
					// The car record keeps no engine number, so its row is hidden.
					txtEngine.setVisibility(View.GONE);
					txtMileAge.setText("行驶里程：" + userCar.getString("mileage")
							+ "公里");
					// purchaseDate is read as epoch milliseconds and divided by 1000 before it
					// goes to TimeUtil.spToTime, so 86400000 is passed as "86400". An empty value
					// leaves only the label.
					String ss = StringUtils.isNull2String(userCar.getString(
							"purchaseDate").toString());
					if (ss.length() == 0) {
						txtPurchaseDate.setText("购买日期：");
					} else {
						long intTime = Long.parseLong(ss);
						txtPurchaseDate.setText("购买日期："
								+ TimeUtil.spToTime(
										String.valueOf(intTime / 1000),
										"yyyy年MM月dd日"));

					}

					txtBrand.setText("品牌：" + userCar.getString("brandName"));
					txtCreator.setText("生产者：" + userCar.getString("creator"));
					txtSeries.setText("车型系列："
							+ userCar.getString("seriesName"));
					txtModelName.setText("车型名称："
							+ userCar.getString("modelName"));
					txtCarYear.setText("年款：" + userCar.getString("carYear"));
					txtSpec.setText("具体型号：" + userCar.getString("spec"));
					txtTransimisson.setText("变速器类型："
							+ userCar.getString("transmissionType"));
					txtSpec.setText("具体型号：" + userCar.getString("spec"));
					// "0" means domestic; any other value, including an empty string, is shown as
					// imported.
					if (userCar.getString("isDomestic").equals("0")) {
						txtIsDomestic.setText("国产/进口：国产");
					} else {
						txtIsDomestic.setText("国产/进口：进口");
					}

					txtAssembly.setText("所在总成："
							+ collectionDetail.getString("motorLevel1"));
					txtPartAssembly.setText("所在分总成："
							+ collectionDetail.getString("motorLevel2"));
					if (StringUtils.isNull2String(
							collectionDetail.getString("motorLevel3"))
							.length() == 0) {
						txtThridAssembly.setVisibility(View.GONE);
					} else {
						txtThridAssembly.setText("三级总成："
								+ collectionDetail.getString("motorLevel3"));
					}
					if (StringUtils.isNull2String(
							collectionDetail.getString("whellBrand")).length() == 0) {
						txtTyreBrand.setVisibility(View.GONE);

					} else {
						txtTyreBrand.setText("轮胎品牌："
								+ collectionDetail.getString("whellBrand"));
					}
					// Unlike the preview branch, each part goes through isNull2String before
					// joining, so absent values count as empty here.
					String strTyreSpec = StringUtils
							.isNull2String(collectionDetail
									.getString("treadWidth"))
							+ StringUtils.isNull2String(collectionDetail
									.getString("flatnessRatio"))
							+ StringUtils.isNull2String(collectionDetail
									.getString("externalDiameter"));

					if (strTyreSpec.length() == 0) {
						txtTyreSpec.setVisibility(View.GONE);
					} else {
						strTyreSpec = collectionDetail.getString("treadWidth")
								+ "/"
								+ collectionDetail.getString("flatnessRatio")
								+ "R"
								+ collectionDetail
										.getString("externalDiameter");
						txtTyreSpec.setText("轮胎规格：" + strTyreSpec);

					}
					txtProblemDescription.setText("问题描述："
							+ collectionDetail.getString("detail"));

					JSONObject user = collectionDetail.getJSONObject("user");
					txtName.setText("姓名：" + user.getString("userName"));
					// "0" maps to female; every other value maps to male.
					if (user.getString("sex").equals("0")) {
						txtSex.setText("性别：女");
					} else {
						txtSex.setText("性别：男");

					}
					txtIDNo.setText("身份证号：" + user.getString("idNo"));
					txtMoblie.setText("手机号：" + user.getString("phone"));
					txtEmail.setText("电子邮箱：" + user.getString("email"));
					txtArea.setText("所在位置：" + user.getString("location"));
					txtAddress.setText("联系地址：" + user.getString("addr"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// This is the last step of the preview chain, so the overlay is hidden here.
			case LoadingPersonalFinish:
				rl_Load_Progress.setVisibility(View.INVISIBLE);

				try {
					txtName.setText("姓名：" + user.getString("userName"));
					if (user.getString("sex").equals("0")) {
						txtSex.setText("性别：女");
					} else {
						txtSex.setText("性别：男");

					}
					txtIDNo.setText("身份证号：" + user.getString("idNo"));
					txtMoblie.setText("手机号：" + user.getString("phone"));
					txtEmail.setText("电子邮箱：" + user.getString("email"));
					txtArea.setText("所在位置：" + user.getString("location"));
					txtAddress.setText("联系地址：" + user.getString("addr"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case LoadingFail:
				ViewUtil.showmsg(MyCollectionDetailActivity.this, failmessage);
				rl_Load_Progress.setVisibility(View.INVISIBLE);
				break;
			// The overlay is not hidden here because getPersonInfo still has to run. That call
			// sits after the catch, so it runs even when a vehicle field failed to parse.
			case LoadingVehicleFinish:
				try {
					txtPlateNumber.setText("车牌号："
							+ userCar.getString("plateNumber"));
					txtVIN.setText("车架号：" + userCar.getString("vin"));
					// The car record keeps no engine number, so its row is hidden.
					txtEngine.setVisibility(View.GONE);
					txtMileAge.setText("行驶里程：" + userCar.getString("mileage")
							+ "公里");
					String ss = StringUtils.isNull2String(userCar.getString(
							"purchaseDate").toString());
					if (ss.length() == 0) {
						txtPurchaseDate.setText("购买日期：");
					} else {
						long intTime = Long.parseLong(ss);
						txtPurchaseDate.setText("购买日期："
								+ TimeUtil.spToTime(
										String.valueOf(intTime / 1000),
										"yyyy年MM月dd日"));

					}

					txtBrand.setText("品牌：" + userCar.getString("brandName"));
					txtCreator.setText("生产者：" + userCar.getString("creator"));
					txtSeries.setText("车型系列："
							+ userCar.getString("seriesName"));
					txtModelName.setText("车型名称："
							+ userCar.getString("modelName"));
					txtCarYear.setText("年款：" + userCar.getString("carYear"));
					txtSpec.setText("具体型号：" + userCar.getString("spec"));
					txtTransimisson.setText("变速器类型："
							+ userCar.getString("transmissionType"));
					txtSpec.setText("具体型号：" + userCar.getString("spec"));
					if (userCar.getString("isDomestic").equals("0")) {
						txtIsDomestic.setText("国产/进口：国产");
					} else {
						txtIsDomestic.setText("国产/进口：进口");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				getPersonInfo();
				break;

			// After a successful submit, a toast is shown and PhotoDoneActivity is opened with
			// "collection" set to true. This activity is not finished here.
			case LoadingFinishSave:
				rl_Load_Progress.setVisibility(View.INVISIBLE);
				Toast.makeText(MyCollectionDetailActivity.this, "征集信息提交完成",
						Toast.LENGTH_LONG).show();
				Intent intentPhotoDone = new Intent(
						MyCollectionDetailActivity.this, PhotoDoneActivity.class);
				intentPhotoDone.putExtra("collection", true);
				startActivity(intentPhotoDone);

				break;
			}
		}
	};

	// Submits the collection off the UI thread.
	class AddThread extends Thread {
		/**
		 * Runs the blocking save on this worker thread. Results reach the UI only through handler
		 * messages.
		 */
		public void run() {
			super.run();
			saveCollectionInfo();
		}
	};

	/**
	 * Posts the preview extras as a UTF-8 form to the add-collection URL with a blocking
	 * HttpClient call, so it has to run off the UI thread. A 200 response whose "ret" is "1" sends
	 * LoadingFinishSave. Any other status, any other "ret", a JSON error or an exception sends
	 * LoadingFail with a generic message.
	 */
	private void saveCollectionInfo() {
		String responseJson = null;
		try {
			String strurl = Urls.getRequestURL(Urls.METHOD_MY_COLLECT_ADD);
			HttpPost httpPost = new HttpPost(strurl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("frontUserId", collectionInfo
					.getString("frontUserId")));

			params.add(new BasicNameValuePair("motorLevel1", collectionInfo
					.getString("motorLevel1")));
			params.add(new BasicNameValuePair("motorLevel2", collectionInfo
					.getString("motorLevel2")));
			params.add(new BasicNameValuePair("motorLevel3", collectionInfo
					.getString("motorLevel3")));
			params.add(new BasicNameValuePair("detail", collectionInfo
					.getString("detail")));
			params.add(new BasicNameValuePair("state", collectionInfo
					.getString("state")));
			params.add(new BasicNameValuePair("whellBrand", collectionInfo
					.getString("whellBrand")));
			params.add(new BasicNameValuePair("treadWidth", collectionInfo
					.getString("treadWidth")));
			params.add(new BasicNameValuePair("flatnessRatio", collectionInfo
					.getString("flatnessRatio")));
			params.add(new BasicNameValuePair("externalDiameter", collectionInfo
					.getString("externalDiameter")));

			// The parameters are encoded as UTF-8, which keeps Chinese text in the detail and
			// assembly fields intact in the form body.
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			System.out.println(strurl + "&" + params);
			HttpParams httpParameters = new BasicHttpParams();
			// A new client with default parameters is built for each submission, and its
			// connection manager is shut down after the response is handled.
			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			BasicHttpResponse httpResponse_post = (BasicHttpResponse) httpClient
					.execute(httpPost);
			Log.i("PostResult", "<--------");

			int code_post = httpResponse_post.getStatusLine().getStatusCode();

			// The body is read only for status 200. Any other status goes straight to the failure
			// message without being parsed.
			if (code_post == 200) {
				responseJson = EntityUtils.toString(httpResponse_post
						.getEntity());
				Log.i("PostResult", "<--------" + responseJson);
				System.out.println(responseJson);
				try {
					JSONObject root = new JSONObject(responseJson);
					String flag = root.getString("ret");
					Message message = new Message();

					if (flag.equals("1")) {
						message.what = LoadingFinishSave;
						handler.sendMessage(message);
					} else {
						failmessage = "数据加载失败，请稍后再试";
						message.what = LoadingFail;
						handler.sendMessage(message);

					}

				} catch (JSONException e) {
					e.printStackTrace();
					failmessage = "数据加载失败，请稍后再试";
					Message message = new Message();
					message.what = LoadingFail;
					handler.sendMessage(message);

				}
			} else {
				Log.i("4_getdatafail", "fail");
				failmessage = "数据加载失败，请稍后再试";
				Message message = new Message();
				message.what = LoadingFail;
				handler.sendMessage(message);

			}
			httpClient.getConnectionManager().shutdown();

		} catch (Exception e) {
			e.printStackTrace();
			failmessage = "数据加载失败，请稍后再试";
			Message message = new Message();
			message.what = LoadingFail;
			handler.sendMessage(message);

		}

	}
}
