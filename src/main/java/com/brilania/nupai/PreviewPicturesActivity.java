/*
 * Shows the five photos held in Commons.arrBitmapstemp with the address passed in the intent
 * extras, and on submit uploads them with the location and the typed comment as one form POST. The
 * submit button starts an addNuPaiThread that runs addNuPai off the main thread. addNuPai encodes
 * each bitmap as base64 JPEG and reads the response, then reports the outcome by sending
 * LoadingFinish or LoadingFail to handler, which updates the UI on the main thread. The worker
 * writes failmessage before sending LoadingFail so the handler can show it. Tapping a photo opens
 * BigPicActivity at that photo's index.
 */
package com.brilania.nupai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilania.common.Commons;
import com.brilania.common.ViewUtil;
import com.brilania.config.SysApplication;
import com.brilania.config.Urls;
import com.brilania.lunu.R;
import com.brilania.user.BigPicActivity;
import com.brilania.view.TopTitleView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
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

/**
 * 预览图片
 */
public class PreviewPicturesActivity extends Activity implements OnClickListener{

	/**
	 * Message codes for the handler; LoadingFinish leads to the done screen, LoadingFail shows
	 * failmessage and gives the submit button back for another try.
	 */
	private static final int LoadingFinish = 1;
	private static final int LoadingFail = 4;
	/**
	 * Overlay shown while an upload runs; handleMessage hides it whatever the result.
	 */
	private RelativeLayout rl_Load_Progress;
	ImageView imgHeadstockPhoto;
	ImageView imgTailstockPhoto;
	ImageView imgCarbodyPhoto;
	ImageView imgSurroundingPhoto1;
	ImageView imgSurroundingPhoto2;
	private TextView txtLocation;
	private EditText etAddressDetail;
	private RelativeLayout relLocation;
	/**
	 * A new thread is created for each submit; the thread object is not reused.
	 */
	private Thread mLoadThread;
	/**
	 * Intent extras, read in onCreate for the address text and again by the worker thread for the
	 * location fields; missing extras would make onCreate throw at the address lookup.
	 */
	Bundle bundle;
	private TopTitleView topTitleView;
	/**
	 * Written on the worker thread just before LoadingFail is sent, and read by the handler on the
	 * main thread.
	 */
	private String failmessage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏title
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.nupai_previewpictures);
		
		rl_Load_Progress = (RelativeLayout) findViewById(R.id.rl_load_progress);
		
		// 注册Activity
		SysApplication.getInstance().addActivity(this);
		topTitleView = (TopTitleView) findViewById(R.id.rl_toptitle);
		topTitleView.show("预览",true,"提交");
		topTitleView.btn_right.setText("提交");
		topTitleView.btn_right.setCompoundDrawables(null, null, null, null);
		topTitleView.btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PreviewPicturesActivity.this.finish();
			}
		});
		topTitleView.btn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//失效提示
				topTitleView.btn_right.setEnabled(false);
				// The button is disabled and the overlay shown before the thread starts, so a
				// second tap cannot start a parallel upload; only a LoadingFail message enables
				// the button again.
				rl_Load_Progress.setVisibility(View.VISIBLE);
				mLoadThread = new addNuPaiThread();
				mLoadThread.start();
			}
		});
		imgHeadstockPhoto = (ImageView) findViewById(R.id.img_headstockPhoto);
		imgTailstockPhoto = (ImageView) findViewById(R.id.img_tailstockPhoto);
		imgCarbodyPhoto = (ImageView) findViewById(R.id.img_carbodyPhoto);
		imgSurroundingPhoto1 = (ImageView) findViewById(R.id.img_surroundingPhoto1);
		imgSurroundingPhoto2 = (ImageView) findViewById(R.id.img_surroundingPhoto2);
		Bitmap bitmap;
		bundle = getIntent().getExtras();
		//1~5  ,  0~4
		for (int i = 1; i < 6; i++) {
			 // View numbers 1..5 map to array slots 0..4 in the order head, tail, body,
			 // surrounding 1, surrounding 2; addNuPai and BigPicActivity's titles rely on the same
			 // order.
			 bitmap = Commons.arrBitmapstemp[i-1];
			switch (i) {
			case 1:
				imgHeadstockPhoto.setImageBitmap(bitmap);
				break;
			case 2:
				imgTailstockPhoto.setImageBitmap(bitmap);
				break;
			case 3:
				imgCarbodyPhoto.setImageBitmap(bitmap);
				break;
			case 4:
				imgSurroundingPhoto1.setImageBitmap(bitmap);
				break;
			case 5:
				imgSurroundingPhoto2.setImageBitmap(bitmap);
				break;
			default:
				break;
			}
		}
		
		// Tags 1..5 are read back in onClick and reduced by one to give the gallery position.
		imgHeadstockPhoto.setOnClickListener(this);
		imgHeadstockPhoto.setTag(1);
		imgTailstockPhoto.setOnClickListener(this);
		imgTailstockPhoto.setTag(2);
		imgCarbodyPhoto.setOnClickListener(this);
		imgCarbodyPhoto.setTag(3);
		imgSurroundingPhoto1.setOnClickListener(this);
		imgSurroundingPhoto1.setTag(4);
		imgSurroundingPhoto2.setOnClickListener(this);
		imgSurroundingPhoto2.setTag(5);
		txtLocation = (TextView) findViewById(R.id.location);
		
		
		etAddressDetail = (EditText) findViewById(R.id.et_address);
		relLocation = (RelativeLayout) findViewById(R.id.rel_location);
		// Tapping the location row only closes this screen and returns to the previous one.
		relLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PreviewPicturesActivity.this.finish();
			}
		});
		txtLocation.setText(bundle.getString("address"));
	}
	
	/**
	 * Runs the blocking HTTP upload off the UI thread; results return only through handler.
	 */
	class addNuPaiThread extends Thread {
		@Override
		public void run() {
			super.run();
			addNuPai();
		}
	}

	/**
	 * Created while the activity is constructed, so messages sent from the worker are handled on
	 * the main thread, where touching views is allowed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			rl_Load_Progress.setVisibility(View.INVISIBLE);
			switch (msg.what) {
			case LoadingFinish: {
				// On success this screen is not finished and the submit button stays disabled.
				Intent i = new Intent(PreviewPicturesActivity.this,PhotoDoneActivity.class);
				startActivity(i);
				break;
			}
			case LoadingFail:
				topTitleView.btn_right.setEnabled(true);
				ViewUtil.showmsg(PreviewPicturesActivity.this, failmessage);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Builds the form, posts it and turns the result into a handler message: ret "1" in a 200
	 * response gives LoadingFinish; a non-200 status, unparsable JSON, a missing "ret" or any
	 * thrown exception gives LoadingFail.
	 */
	private void addNuPai() {
		try {
			String strurl=Urls.getRequestURL(Urls.METHOD_MY_NUPAI_ADD);
			HttpPost httpPost = new HttpPost(strurl);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("frontUserId", Commons.USER_ID));
			params.add(new BasicNameValuePair("longitude", bundle.getString("longitude")));
			params.add(new BasicNameValuePair("latitude", bundle.getString("latitude")));
			params.add(new BasicNameValuePair("province", bundle.getString("province")));
			params.add(new BasicNameValuePair("city", bundle.getString("city")));
			params.add(new BasicNameValuePair("district", bundle.getString("district")));
			params.add(new BasicNameValuePair("addressAbstract", bundle.getString("address")));
			params.add(new BasicNameValuePair("comment", etAddressDetail.getText().toString()));
			Bundle bundlePic = getIntent().getExtras();
			//1~5  ,  0~4
			for (int i = 1; i < 6; i++) {
				
					ByteArrayOutputStream baos1 = new ByteArrayOutputStream();  
					 int size = Commons.arrBitmapstemp[i-1].getByteCount();
					 // Quality 100 keeps the JPEG large; Base64.DEFAULT adds line breaks, and form
					 // encoding then escapes those and '+', '/' and '='. For example, a
					 // 300,000-byte JPEG becomes 400,000 base64 characters before line breaks and
					 // escaping.
					 Commons.arrBitmapstemp[i-1].compress(Bitmap.CompressFormat.JPEG, 100, baos1); 
					 byte[] bis=baos1.toByteArray();
					 int processedOrigImageLength=bis.length; 
				 // The form field names follow the same slot order as the preview images.
				 switch (i) {
				case 1:
					params.add(new BasicNameValuePair("headstock", android.util.Base64.encodeToString(bis, android.util.Base64.DEFAULT)));
					break;
				case 2:
					params.add(new BasicNameValuePair("tailstock", android.util.Base64.encodeToString(bis, android.util.Base64.DEFAULT)));
					break;
				case 3:
					params.add(new BasicNameValuePair("carbody", android.util.Base64.encodeToString(bis, android.util.Base64.DEFAULT)));
					break;
				case 4:
					params.add(new BasicNameValuePair("surrounding1", android.util.Base64.encodeToString(bis, android.util.Base64.DEFAULT)));
					break;
				case 5:
					params.add(new BasicNameValuePair("surrounding2", android.util.Base64.encodeToString(bis, android.util.Base64.DEFAULT)));
					break;
				default:
					break;
				}
			}
			// The whole body, images included, is built in memory as one UTF-8 form entity.
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			System.out.println(strurl+"&"+params);
			HttpParams httpParameters = new BasicHttpParams();
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			BasicHttpResponse  httpResponse = (BasicHttpResponse) httpClient.execute(httpPost);
			Log.i("PostResult", "<--------");
			// The body is read only for status 200; any other status goes straight to the failure
			// message.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String response = EntityUtils.toString(httpResponse.getEntity());
				Log.i("PostResult", "<--------" + response);
				System.out.println(response);
				try {
					JSONObject root = new JSONObject(response);
					// getString also turns a numeric ret into text, so both 1 and "1" count as
					// success.
					String flag = root.getString("ret");
					Message message = new Message();
					if (flag.equals("1")) {
						message.what = LoadingFinish;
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
			// 发送消息
			Message message = new Message();
			message.what = LoadingFail;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onClick(View v) {
		// For example, tapping the tail photo (tag 2) opens position 1, titled 车后照; the isdata
		// extra makes BigPicActivity show the in-memory bitmaps.
		Intent i=new Intent(this,BigPicActivity.class);
		i.putExtra("position", Integer.parseInt(v.getTag().toString())-1);
		i.putExtra("isdata", true);
		startActivity(i);
	}

}
