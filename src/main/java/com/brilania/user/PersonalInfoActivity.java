/*
 * Shows and edits the signed-in user's personal details, and loads the province, city and district
 * lists that feed the area picker. onCreate wires the views and calls getPersonInfo. Each network
 * callback stores its result in a field and posts a message code to handler, which runs on the
 * main thread, updates views and starts the next request. Loading therefore runs as a chain: user
 * info, then the area version, then either the cached lists or a province, city and district
 * download. Saving runs savePersonInfo on an AddThread and reports back through the same handler,
 * with failmessage carrying any error text to the LoadingFail case.
 */
package com.brilania.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brilania.common.Commons;
import com.brilania.common.StringUtils;
import com.brilania.common.ViewUtil;
import com.brilania.config.TwitterRestClient;
import com.brilania.config.Urls;
import com.brilania.lunu.R;
import com.brilania.view.TopTitleView;
import com.alvatix.selectarealib.SelectAreaWheelPopW;
import com.alvatix.selectarealib.SelectAreaWheelPopWOnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends Activity
{
	
	/**
	 * Made visible when loading starts and when a save starts; hidden only on failure or once the
	 * area lists are ready, so it covers the whole load chain.
	 */
	private RelativeLayout rl_Load_Progress;
	
	private EditText etName;
	private RadioGroup radioGroupSex;
	private EditText etIDNO;
	private EditText etMoblie;
	private EditText etEmail;
	private EditText etAddress;
	private LinearLayout linearTop;
	/**
	 * Intent extras; null when the activity was started without any, which selects plain edit
	 * mode.
	 */
	private Bundle collectionInfo;
	private Thread mLoadThread;
	private TopTitleView topTitleView;
	/**
	 * The profile as the server returned it; stays null when the server reported no user, which
	 * makes checkModify treat the form as changed.
	 */
	private JSONObject user = null;
	/**
	 * The whole reply of the latest-update request; its "config" value is the area-list version
	 * compared with, and later stored under, AREA_LAST_UPDATE.
	 */
	private JSONObject update;

	/* 定义JSONArray对象  */  
    private JSONArray arrayProvince,arrayCity,arrayDistrict;  
	/**
	 * Picker that receives the three area arrays through getInstance once they come from the cache
	 * or the server.
	 */
	SelectAreaWheelPopW popW = new SelectAreaWheelPopW();
	private Button btnArea;
	/**
	 * isCollection is true only when the extras carry "collection" as true; a Bundle returns false
	 * for a missing key, so extras without it behave like edit mode except that linearTop stays
	 * visible.
	 */
	private Boolean isModify = false,isCollection;
	/**
	 * Sex code sent on save: "1" when the male button is checked, "0" otherwise; starts as "1"
	 * until the radio group or the loaded profile changes it.
	 */
	String strSex="1";
	private String failmessage;
	/**
	 * Message codes posted to handler; each names the step that just finished, and handler picks
	 * the next request from it.
	 */
	private final static int LoadingFinish=1;
	private final static int LoadingFail=2;
	private final static int LoadingFinishSave=3;
	private final static int LoadingProvinceFinish=4;
	private final static int LoadingCityFinish=5;
	private final static int LoadingDestrictFinish=6;
	private final static int LoadingUpdateFinish=7;
	/**
	 * Posted when the server reports success but has no user object, so the form stays empty and
	 * only the area loading continues.
	 */
	private final static int LoadingFinishNull=8;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_personalinfo);
		linearTop=(LinearLayout)findViewById(R.id.linear_top);
		collectionInfo=this.getIntent().getExtras();
		// Without extras the top area is hidden and the activity acts as a plain profile editor;
		// with extras it is one step of a collection flow.
		if(collectionInfo==null){
			isCollection=false;
			linearTop.setVisibility(View.GONE);
		}else{
			isCollection=collectionInfo.getBoolean("collection");
			linearTop.setVisibility(View.VISIBLE);
		}
		
		topTitleView=(TopTitleView)findViewById(R.id.rl_toptitle);
		topTitleView.show("个人信息", true,"保存");
		
		// In the collection flow the right button reads as a next step instead of a save; both
		// labels run the same click handler below.
		if(isCollection){
			topTitleView.btn_right.setText("下一步");
		}else{
			topTitleView.btn_right.setText("保存");
		}
		// Removes any icon the title view put on the right button, so only the text shows.
		topTitleView.btn_right.setCompoundDrawables(null, null, null, null);
		topTitleView.btn_left.setOnClickListener(new OnClickListener(){
			public void onClick(View view)
			{
				// checkModify compares the form with the loaded profile; the activity closes
				// directly only when nothing differs.
				checkModify();
				if(isModify){
					showDialogPersonal();
				}
				else{
					finish();
				}
			}
		});
		topTitleView.btn_right.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {

				// Values are trimmed, so input made only of spaces counts as empty.
				String name=etName.getText().toString().trim();
				String idno=etIDNO.getText().toString().trim();
				String moblie=etMoblie.getText().toString().trim();
				String address=etAddress.getText().toString().trim();
				String email=etEmail.getText().toString().trim();
				// Name, ID number, mobile and address are required, email is checked only when
				// something was typed, and the area is not checked; the checks run in order and
				// only the first failing one shows a toast.
				if(name.length()==0||idno.length()==0||moblie.length()==0||address.length()==0){
					Toast.makeText(PersonalInfoActivity.this, "请检查必须输入项目是否填写完整", Toast.LENGTH_LONG).show();
				}else if(!StringUtils.validateIdentityCard(idno)){
					Toast.makeText(PersonalInfoActivity.this, "请填写您正确的身份证号码", Toast.LENGTH_LONG).show();
				}else if(!StringUtils.isValidatePhone(moblie)){
					Toast.makeText(PersonalInfoActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
				}else if(email.length()>0&&!StringUtils.isValidateEmail(email)){
					Toast.makeText(PersonalInfoActivity.this, "请输入正确的电子邮箱", Toast.LENGTH_LONG).show();
				}else{
					// The overlay stays up until handler gets LoadingFinishSave, which closes the
					// activity, or LoadingFail, which hides it.
					rl_Load_Progress.setVisibility(View.VISIBLE);
					// The save uses a blocking HTTP call, so it runs off the main thread and its
					// outcome comes back through handler.
					mLoadThread= new AddThread();
					mLoadThread.start();
				}
			}
			
		});
		btnArea=(Button) findViewById(R.id.btn_area);
		btnArea.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Only the display names chosen in the picker are kept, joined with single spaces,
				// e.g. "A", "B", "C" become "A B C"; the codes are ignored. This text is what
				// savePersonInfo sends as location and what checkModify compares with the stored
				// location.
				popW.showPopw(view, new SelectAreaWheelPopWOnClick()
				{
					@Override
					public void cancleOnClick()
					{
						
					}
					@Override
					public void sureOnClick(String province, String city, String area, String province_txt, String city_txt, String area_txt)
					{
						btnArea.setText(province_txt+" "+city_txt+" "+area_txt);
					}
				});
			}
		});
		// These lookups come after the listeners above are set, which works because those
		// listeners only read the views on a click, after onCreate has returned.
		rl_Load_Progress=(RelativeLayout)findViewById(R.id.rl_load_progress);
		etName=(EditText) findViewById(R.id.et_name);
		radioGroupSex=(RadioGroup) findViewById(R.id.radiogroup_sex);
		etIDNO=(EditText) findViewById(R.id.et_identifycard);
		etMoblie=(EditText) findViewById(R.id.et_mobile);
		etEmail=(EditText) findViewById(R.id.et_email);
		etAddress=(EditText) findViewById(R.id.et_address);
		
		// Keeps strSex in step with the radio group; any checked id other than the male button,
		// including -1 when the group is cleared, maps to "0".
		radioGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(android.widget.RadioGroup group, int checkedId) 
			{
				if(checkedId==R.id.ra_male)
				{
					strSex="1";
				}
				else
				{
					strSex="0";
				}
			}
		});
		etName.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
			
			}
			
		});
		etIDNO.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {	
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
			
			}
			
		});
		etMoblie.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
			
			}
			
		});
		etEmail.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
			
			}
			
		});
		etAddress.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
			
			}
			
		});
		// Starts the load chain; the overlay stays up until the area lists are ready or a step
		// fails.
		rl_Load_Progress.setVisibility(View.VISIBLE);
		getPersonInfo();
	}
	 /**
	  * Asks before leaving with unsaved edits: the positive button closes the activity, the
	  * negative one only closes the dialog.
	  */
	 private void showDialogPersonal(){
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setMessage("本次编辑未保存是否退出？");
		  builder.setTitle("提示");
		  builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		   }
		  });
		  builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		    finish();
		   }
		  });
		  builder.create().show();
		 }
	/**
	 * Created in a field initializer, so it is bound to the main thread's looper; callbacks from
	 * the HTTP client and from AddThread post here so that view updates and the next request run
	 * on the main thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case LoadingFinish:
				try {
					// A missing key throws JSONException, which skips the remaining fields but
					// still goes on to getLastUpdate below.
					etName.setText(user.getString("userName"));
					etEmail.setText(StringUtils.isNull2String(user.getString("email")));
					etIDNO.setText(StringUtils.isNull2String(user.getString("idNo")));
					etMoblie.setText(StringUtils.isNull2String(user.getString("phone")));
					etAddress.setText(StringUtils.isNull2String(user.getString("addr")));
					btnArea.setText(StringUtils.isNull2String(user.getString("location")));
	                // Only a value equal to the string "1" selects male; anything else selects
	                // female and sets strSex to "0".
	                if(user.get("sex").equals("1")){
	                	radioGroupSex.check(R.id.ra_male);
	                	strSex="1";
	                }
	                else
	                {
	                	radioGroupSex.check(R.id.ra_female);
	                	strSex="0";
	                }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Area loading starts only after the profile is shown, so the overlay stays
				// visible through it.
				getLastUpdate();
				break;
			case LoadingFail:
				// Shows the text the failing step stored in failmessage and hides the overlay; the
				// chain stops here, so the area picker may be left without data.
				ViewUtil.showmsg(PersonalInfoActivity.this,failmessage);
				rl_Load_Progress.setVisibility(View.INVISIBLE);
				break;
				
			case LoadingFinishSave:
				 // In the collection flow success is signalled through the shared
				 // Commons.COLLECTION_PERSONAL_SAVE flag instead of a toast; both paths close the
				 // activity.
				 if(isCollection){
					    Commons.COLLECTION_PERSONAL_SAVE=true;
					    finish();
					   }else{
						    Toast toast = Toast.makeText(PersonalInfoActivity.this, "个人信息保存成功", Toast.LENGTH_LONG);
							toast.show();
							finish();
					   }
				break;
			case LoadingProvinceFinish:
				// Each downloaded list is saved as its JSON text before the next one is requested,
				// so the three keys fill in the order province, city, district.
				SharedPreferences shareinfo = getSharedPreferences("userInfo", Context.MODE_APPEND);
				   SharedPreferences.Editor editor = shareinfo.edit();
				   editor.putString("province", arrayProvince.toString());
				   editor.commit();
				   getCity();
				break;
			case LoadingCityFinish:
				SharedPreferences shareinfo2 = getSharedPreferences("userInfo", Context.MODE_APPEND);
				   SharedPreferences.Editor editor2 = shareinfo2.edit();
				   editor2.putString("city", arrayCity.toString());
				   editor2.commit();
				   getDistirct();
				break;
			case LoadingDestrictFinish:
				// Last step of a download: the overlay is hidden and the picker gets all three
				// lists.
				rl_Load_Progress.setVisibility(View.INVISIBLE);
				SharedPreferences shareinfo3 = getSharedPreferences("userInfo", Context.MODE_APPEND);
				   SharedPreferences.Editor editor3 = shareinfo3.edit();
				   editor3.putString("district", arrayDistrict.toString());
				   // The area version is kept only now that all three lists it versions are stored.
				   editor3.putString("AREA_LAST_UPDATE", update.optString("config"));
				   editor3.commit();
				   popW.getInstance(PersonalInfoActivity.this, arrayProvince, arrayCity, arrayDistrict);
				break;
			case LoadingUpdateFinish:
				try {
					  SharedPreferences userInfo = getSharedPreferences("userInfo", Context.MODE_APPEND);  
					  // "0" is the default when no version was ever stored, so a first run
					  // downloads unless the server version is also "0". Example: stored "5" and
					  // server "5" reads the cache; stored "5" and server "6" downloads all three
					  // lists again.
					  String city_config = userInfo.getString("AREA_LAST_UPDATE", "0");
					  // getString throws if "config" is missing; the catch below only logs, so the
					  // overlay then stays visible.
					  String config = update.getString("config");
					  if(city_config.equals(config)){
						  rl_Load_Progress.setVisibility(View.INVISIBLE);
						   // The "[]" defaults give an empty array for any key that is absent.
						   arrayProvince = new JSONArray(userInfo.getString("province", "[]"));
						   arrayCity=new JSONArray(userInfo.getString("city", "[]"));
						   arrayDistrict=new JSONArray(userInfo.getString("district", "[]"));
						   popW.getInstance(PersonalInfoActivity.this, arrayProvince, arrayCity, arrayDistrict);
					  }else{
						   // The new version is stored once the district list, the last of the three,
						   // has been stored.
						   getProvince();
					  }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				break;
			case LoadingFinishNull:
				// With no stored profile the form stays empty and only the area lists are loaded.
				getLastUpdate();
				break;
			}
		}
   };
   /**
    * Runs on AddThread and blocks until the POST completes; it reports its outcome only by posting
    * LoadingFinishSave or LoadingFail to handler.
    */
   private void savePersonInfo()
   {
	   try 
	   {

			String strurl = Urls.getRequestURL(Urls.METHOD_USER_INFO_EDIT);

			HttpPost httpPost = new HttpPost(strurl); 
			List <NameValuePair> params = new ArrayList<NameValuePair>();
			// Fields go out form-encoded as UTF-8, so non-ASCII names and addresses keep their
			// characters; sex comes from strSex and location from the area button's text.
			params.add(new BasicNameValuePair("id",Commons.USER_ID));
			params.add(new BasicNameValuePair("userName",this.etName.getText().toString()));
			params.add(new BasicNameValuePair("sex", strSex));  
			params.add(new BasicNameValuePair("idNo",this.etIDNO.getText().toString()));
			params.add(new BasicNameValuePair("phone",this.etMoblie.getText().toString()));
			params.add(new BasicNameValuePair("email",this.etEmail.getText().toString()));
			params.add(new BasicNameValuePair("location",this.btnArea.getText().toString()));
			params.add(new BasicNameValuePair("addr",this.etAddress.getText().toString()));

			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			System.out.println(strurl+"&"+params);
			HttpParams httpParameters = new BasicHttpParams();
			// A new client is made for each save, and its connection manager is shut down once the
			// reply has been handled.
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient.execute(httpPost);

			Log.i("PostResult","<--------");
			// Only status 200 is read; any other status counts as a failure without reading the
			// body.
			if(httpResponse.getStatusLine().getStatusCode() == 200)
			{
				String response = EntityUtils.toString(httpResponse.getEntity());

				Log.i("PostResult","<--------" + response);
				System.out.println(response);
				try {
					JSONObject root = new JSONObject(response);
					String flag = root.getString("ret");
					Message message=new Message();
					// Success needs a JSON reply whose "ret" reads as "1"; any other value shows
					// the fixed failure text.
					if(flag.equals("1"))
					{
						message.what=LoadingFinishSave;
						handler.sendMessage(message);
					}
					else
					{
						failmessage = "数据加载失败，请稍后再试";
						message.what=LoadingFail;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					failmessage = "数据加载失败，请稍后再试";
					Message message = new Message();
		    		message.what = LoadingFail;
		    		handler.sendMessage(message);	
				}	
			}
			else
			{   
				Log.i("4_getdatafail","fail");
				failmessage = "数据加载失败，请稍后再试";
	    		Message message = new Message();
	    		message.what = LoadingFail;
	    		handler.sendMessage(message);
			}
			httpClient.getConnectionManager().shutdown();
	   } 
	   catch (Exception e)
	   {
			// Network errors, encoding errors and anything else thrown above end here and post the
			// same generic failure.
			e.printStackTrace();
			failmessage = "数据加载失败，请稍后再试";
    		Message message = new Message();
    		message.what = LoadingFail;
    		handler.sendMessage(message);
	   } 
   }
   /**
    * Thread whose only job is to call savePersonInfo; a new one is created for each save click
    * that passes validation.
    */
   class AddThread extends Thread{
		@Override
		public void run()
		{
			super.run();			
			savePersonInfo();
		}
	}
   /**
    * First download step: success stores the "provinces" array and posts LoadingProvinceFinish,
    * which saves it and calls getCity.
    */
   private void getProvince(){
   	String strurl = Urls.getRequestURL(Urls.METHOD_PROVICE_LIST);
   	TwitterRestClient.cancelRequests(this);
   	TwitterRestClient.get(strurl, null, new AsyncHttpResponseHandler(){
   		public void onStart()
   		{
   		}
   		public void onSuccess(String response) {
			System.out.println(response);
			try {
				JSONObject  root = new JSONObject(response);
				String flag = root.getString("ret");
				Message message=new Message();
				if(flag.equals("1"))
				{
					arrayProvince = root.getJSONArray("provinces");  
					message.what=LoadingProvinceFinish;
					handler.sendMessage(message);
				}
				else
				{
					failmessage = "数据加载失败，请稍后再试";
					message.what = LoadingFail;
					handler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Parse errors pass the exception text on to the user, while a "ret" other than
				// "1" shows the fixed message.
				failmessage = e.toString();
				Message message = new Message();
	    		message.what = LoadingFail;
	    		handler.sendMessage(message);
			}
		}
   		public void onFailure(Throwable error)
   		{
   			System.out.println(error);
   			// Connection failures use the text from StringUtils.connectFail.
   			failmessage = StringUtils.connectFail();
   			Message message = new Message();
    		message.what = LoadingFail;
    		handler.sendMessage(message);	    
   		}
   		public void onRetry()
   		{
   		}
   		public void onProgress(int bytesWritten, int totalSize)
   		{
   		}
   		public void onFinish()
   		{
   			
   		}
   	});
   }
   /**
    * Second download step: success stores the "cities" array and posts LoadingCityFinish, which
    * saves it and calls getDistirct.
    */
   private void getCity()
   	{

   		RequestParams params  = new RequestParams();
		String strurl = Urls.getRequestURL(Urls.METHOD_CITY_LIST);
		// provinceCode is sent empty, the same on every call.
		params.add("provinceCode", "");
		TwitterRestClient.cancelRequests(this);
		TwitterRestClient.get(strurl, params, new AsyncHttpResponseHandler(){
			public void onStart()
	   		{
	   		}
			public void onSuccess(String response) {
				System.out.println(response);
				try {
					JSONObject  root = new JSONObject(response);
					String flag = root.getString("ret");
					Message message=new Message();
					if(flag.equals("1"))
					{
						arrayCity = root.getJSONArray("cities");
						message.what=LoadingCityFinish;
						handler.sendMessage(message);
					}
					else
					{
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
			public void onFailure(Throwable error)
			{
				System.out.println(error);
				failmessage = StringUtils.connectFail();
				Message message = new Message();
	    		message.what = LoadingFail;
	    		handler.sendMessage(message);	    
			}
			public void onRetry()
			{
			}
			public void onProgress(int bytesWritten, int totalSize)
			{
			}
			public void onFinish()
			{
			}
	   	});
   	}
   /**
    * Third and last download step: success stores the "districts" array and posts
    * LoadingDestrictFinish.
    */
   private void getDistirct()
	{
			RequestParams params  = new RequestParams();
			String strurl = Urls.getRequestURL(Urls.METHOD_DISTRICT_LIST);
			params.add("cityCode", "");
			TwitterRestClient.cancelRequests(this);
			TwitterRestClient.get(strurl, params, new AsyncHttpResponseHandler(){
				public void onSuccess(String response) {
					System.out.println(response);
					try {
						JSONObject  root = new JSONObject(response);
						String flag = root.getString("ret");
						Message message=new Message();
						if(flag.equals("1"))
						{
							arrayDistrict = root.getJSONArray("districts"); 
							message.what=LoadingDestrictFinish;
							handler.sendMessage(message);
						}
						else
						{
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
				public void onFailure(Throwable error)
				{
					System.out.println(error);
					failmessage = StringUtils.connectFail();
					Message message = new Message();
		    		message.what = LoadingFail;
		    		handler.sendMessage(message);	    
				}
				public void onStart()
				{
				}
				public void onRetry()
				{
				}
				public void onProgress(int bytesWritten, int totalSize)
				{
				}
				public void onFinish()
				{
				}
		   	});
	}
   /**
    * Gets the server's area version; the whole reply is kept in update so handler can read
    * "config" both for the comparison and later when storing it.
    */
   private void getLastUpdate(){
   	String strurl = Urls.getRequestURL(Urls.METHOD_LASTEST_UPDATE);
   	TwitterRestClient.cancelRequests(this);
   	TwitterRestClient.get(strurl, null, new AsyncHttpResponseHandler(){
   		public void onStart()
   		{
   		}
   		public void onSuccess(String response) {
			System.out.println(response);
			try {
				JSONObject  root = new JSONObject(response);
				String flag = root.getString("ret");
				Message message=new Message();
				if(flag.equals("1"))
				{
					update=root;
					message.what=LoadingUpdateFinish;
					handler.sendMessage(message);
				}
				else
				{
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
   		public void onFailure(Throwable error)
   		{
   			System.out.println(error);
   			failmessage = StringUtils.connectFail();
   			Message message = new Message();
    		message.what = LoadingFail;
    		handler.sendMessage(message);	    
   		}
   		public void onRetry()
   		{
   		}
   		public void onProgress(int bytesWritten, int totalSize)
   		{
   		}
   		public void onFinish()
   		{
   			
   		}
   	});
   }
   /**
    * Loads the profile for Commons.USER_ID; a success with a non-null "user" posts LoadingFinish,
    * and a success where "user" is JSON null or absent posts LoadingFinishNull.
    */
   private void getPersonInfo()
   {
	   RequestParams params  = new RequestParams();
	   params.put("userId", Commons.USER_ID);
	   String strurl = Urls.getRequestURL(Urls.METHOD_USER_INFO_GET);
	   System.out.println(strurl+"&"+params);
	   TwitterRestClient.cancelRequests(this);
	   TwitterRestClient.get(strurl, params, new AsyncHttpResponseHandler()
	   {
		public void onSuccess(String response) {
			System.out.println(response);
			try {
				JSONObject root = new JSONObject(response);
				String flag = root.getString("ret");
				Message message=new Message();
				if(flag.equals("1"))
				{
					if(!root.isNull("user"))
					{
						user = root.getJSONObject("user");
						message.what=LoadingFinish;
						handler.sendMessage(message);
					}
					else
					{
						message.what=LoadingFinishNull;
						handler.sendMessage(message);
					}
				}
				else
				{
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
		public void onFailure(Throwable error)
		{
			System.out.println(error);
			failmessage = StringUtils.connectFail();
			Message message = new Message();
    		message.what = LoadingFail;
    		handler.sendMessage(message);	    
		}
		public void onStart()
		{
		}
		public void onRetry()
		{
		}
		public void onProgress(int bytesWritten, int totalSize)
		{
		}
		public void onFinish()
		{
		}
	   });
   }
   /**
    * Sets isModify instead of returning it; the else-if chain stops at the first differing field.
    * Example: same name, stored sex "1" and the female button checked gives true without comparing
    * ID, phone and the rest.
    */
   private void checkModify(){
	    isModify=false;
	    // Without a loaded profile any form counts as changed, so leaving always asks first.
	    if(user==null){
	    	isModify=true;
	    	return;
	    }
		try {
			if(!user.getString("userName").equals(etName.getText().toString())){
				isModify=true;
			}else if(user.getString("sex").equals("1")&&radioGroupSex.getCheckedRadioButtonId()==R.id.ra_female){
				isModify=true;
			}else if(user.getString("sex").equals("0")&&radioGroupSex.getCheckedRadioButtonId()==R.id.ra_male){
				isModify=true;
			}else if(!user.getString("idNo").equals(etIDNO.getText().toString())){
				isModify=true;
			}else if(!user.getString("phone").equals(etMoblie.getText().toString())){
				isModify=true;
			}else if(!user.getString("email").equals(etEmail.getText().toString())){
				isModify=true;
			}else if(!user.getString("addr").equals(etAddress.getText().toString())){
				isModify=true;
			}else if(!user.getString("location").equals(btnArea.getText().toString())){
				isModify=true;
			}
		} catch (JSONException e) {
			// A missing key throws before any later field is compared and no earlier one differed,
			// so the form then counts as unchanged.
			e.printStackTrace();
		}
   }
	/**
	 * Hardware back goes through the same unsaved-edits check as the title bar's left button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){    
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	checkModify();
	    	if(isModify){
	    		showDialogPersonal();
	    	}else{
	    		finish();
	    	}
	    }
	    // Back is consumed here; every other key goes on to the default handling.
	    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	 }
}
