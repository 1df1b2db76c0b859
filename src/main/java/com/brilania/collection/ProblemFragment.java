/*
 * Drives a vehicle-problem feedback form: on the first visit it shows an agreement web page, and
 * accepting it persists a flag and starts loading. Loading is a chain: the car record is fetched
 * and checked for nine non-empty fields, then the level-one part list is fetched, and each spinner
 * selection fetches the next level on a background thread using a blocking HTTP POST. Every
 * network result is stored in a field (userCar, user, arrayMotorLevel1 to 3, failmessage) and then
 * announced by a message code to handler, which makes the resulting view changes. Pressing next
 * fetches the profile, and a complete profile opens the detail screen with the form packed into a
 * bundle. Static flags in Commons carry state across the vehicle and profile editors, and onResume
 * checks them on return.
 */
package com.brilania.collection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.brilania.common.Commons;
import com.brilania.common.StringUtils;
import com.brilania.common.ViewUtil;
import com.brilania.config.TwitterRestClient;
import com.brilania.config.Urls;
import com.brilania.lunu.MainActivity;
import com.brilania.lunu.R;
import com.brilania.user.MyCollectionDetailActivity;
import com.brilania.user.PersonalInfoActivity;
import com.brilania.user.VehicleInfoActivity;
import com.brilania.view.TopTitleView;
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

public class ProblemFragment extends Fragment {
	
	/**
	 * Message codes posted to handler. Each sender stores its data in a field before posting, and
	 * handleMessage switches on the code, so the values only need to be distinct.
	 */
	private static final int LoadingFail = 2;
	private static final int LoadingFinish = 1;
	private static final int LoadingFinishNull = 7;
	private static final int LoadingMotorLevel1Finish = 3;
	private static final int LoadingMotorLevel2Finish = 4;
	private static final int LoadingMotorLevel3Finish = 5;
	private static final int LoadingPersonalFinish = 6;
	private static final int LoadingPersonalFinishNull = 8;
	
	private TopTitleView topTitleView;
	/**
	 * Loading overlay, made visible when a car or profile request starts and hidden by the handler
	 * when that result or a failure arrives.
	 */
	private RelativeLayout rl_Load_Progress;
	/**
	 * Example-picture overlay. btnExample shows it, and tapping the overlay itself hides it again.
	 */
	private RelativeLayout relPicExample;
	private EditText et_detail;//故障描述
	private Button btnExample;//示例图
	/**
	 * Agreement panel, shown instead of linearProblem until the user accepts on the first
	 * collection.
	 */
	private RelativeLayout relAgreement;
	private LinearLayout linearProblem;
	private WebView webView;
	private Button btnAgreement;
	private Spinner spMotorLevel1;
	private Spinner spMotorLevel2;
	private Spinner spMotorLevel3;
	private ArrayAdapter<String> MotorLevel1Adapter;
	private ArrayAdapter<String> MotorLevel2Adapter;
	private ArrayAdapter<String> MotorLevel3Adapter;
	/**
	 * Tyre fields panel. The level-one listener shows it only for the tyre-and-wheel category,
	 * which is also the only case in which its four fields reach the detail screen.
	 */
	private LinearLayout linearWheel;
	private EditText et_treadWidth;//轮胎胎面宽（MM）
	private EditText et_flatnessRatio;//扁平比%
	private EditText et_externalDiameter;//外胎直径（R）
	private EditText et_whellBrand;//轮胎品牌
	/**
	 * Row holding the level-three spinner. The handler hides it when the level-three list is
	 * empty.
	 */
	private RelativeLayout relMotorleve3;
	/**
	 * Profile from getPersonInfo, written before LoadingPersonalFinish is posted and read only in
	 * that case.
	 */
	JSONObject user;
	/**
	 * Car record from getVehicleInfo, written before LoadingFinish is posted and read only in that
	 * case.
	 */
	JSONObject userCar;
	/**
	 * Part lists for the three spinners, written by the HTTP callback or background thread and
	 * read by the matching LoadingMotorLevel case. The name key of each element differs per level:
	 * levelonename, leveltwoname, levelthridname.
	 */
	JSONArray arrayMotorLevel1;
	JSONArray arrayMotorLevel2;
	JSONArray arrayMotorLevel3;
	/**
	 * Holds the fetch thread most recently started by a spinner selection. Each new selection
	 * replaces it with a fresh thread.
	 */
	private Thread mLoadThread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Runs after onCreateView, so every view field is already set. Coming back from the vehicle
	 * editor, profile editor or detail screen passes through here, and the Commons flags decide
	 * whether to open the detail screen or reload the car record.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The spinner is hidden on every resume and is shown again only when
		// a load starts.
		rl_Load_Progress.setVisibility(View.INVISIBLE);
		Log.i("onResume", "onResume");
		// This flag is consumed once, so returning here again does not reopen the detail screen.
		// It assumes the level-one and level-two spinners already hold selections, as "next"
		// requires before the profile screen can be reached.
		if (Commons.COLLECTION_PERSONAL_SAVE) {
			Commons.COLLECTION_PERSONAL_SAVE = false;
			Intent i1 = new Intent(getActivity(),
					com.brilania.user.MyCollectionDetailActivity.class); // 详情子页面
			Bundle bundle = new Bundle();
			bundle.putString("frontUserId", Commons.USER_ID);
			bundle.putString("motorLevel1", spMotorLevel1.getSelectedItem().toString()); //一级部件
			bundle.putString("motorLevel2", spMotorLevel2.getSelectedItem().toString()); //二级部件
			// Level three is optional. When the level-three list is empty (none, or its request
			// failed), an empty string is sent instead of reading the spinner.
			if (MotorLevel3Adapter.getCount()>0) {
				bundle.putString("motorLevel3", spMotorLevel3.getSelectedItem().toString()); //三级部件
			}else{
				bundle.putString("motorLevel3", ""); //无三级部件，为空
			}			
			bundle.putString("state", "0");
			bundle.putString("detail", et_detail.getText().toString()); //描述问题
			// Tyre details only for the tyre-and-wheel category, as in the direct path below.
			boolean tyre = spMotorLevel1.getSelectedItem().toString().equals("轮胎和车轮");
			bundle.putString("whellBrand", tyre ? et_whellBrand.getText().toString() : ""); //轮胎品牌
			bundle.putString("treadWidth", tyre ? et_treadWidth.getText().toString() : ""); //胎面宽mm
			bundle.putString("flatnessRatio", tyre ? et_flatnessRatio.getText().toString() : ""); //扁平比%
			bundle.putString("externalDiameter", tyre ? et_externalDiameter.getText().toString() : ""); //外胎直径R
			i1.putExtras(bundle);
			this.startActivityForResult(i1, 1);
		}
		// This fragment sets this flag just before it opens the vehicle editor, so coming back
		// re-checks the car record. While the agreement is still pending, nothing is loaded.
		if (Commons.CHECKCOLLECTION) {
			Commons.CHECKCOLLECTION = false;
			if (!Commons.IS_FIRST_COLLECTION) {
				topTitleView.btn_right.setVisibility(View.VISIBLE);
				rl_Load_Progress.setVisibility(View.VISIBLE);
				getVehicleInfo();
			}
		}
		// Cleared on every resume. The bundle built above has already copied the description, so
		// clearing it here does not change what the detail screen receives.
		et_detail.setText("");
	}
	
	/**
	 * Inflates the form and wires the title buttons, the agreement button, the three part spinners
	 * and the example overlay. Whether the agreement or the form is shown depends on
	 * Commons.IS_FIRST_COLLECTION at creation time. The click listeners refer to fields assigned
	 * further down, which works because they only run after this method returns.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "SetJavaScriptEnabled" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		// The container only supplies layout parameters.
		View view = inflater.inflate(R.layout.collection_problem, container,false);
		
		topTitleView = (TopTitleView) view.findViewById(R.id.rl_toptitle);
		topTitleView.show("反馈问题", false, "下一步");
		topTitleView.btn_right.setCompoundDrawables(null, null, null, null); //去掉图标
		topTitleView.btn_right.setText("下一步");
		topTitleView.btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// CHECKCOLLECTION makes onResume reload the car record when the user returns. The
				// vehicle dialog's positive button uses the same extra and flag.
				Intent i =new Intent(getActivity(),VehicleInfoActivity.class);
				i.putExtra("collection", true);
				Commons.CHECKCOLLECTION = true;
				startActivity(i);
			}
		});
		topTitleView.btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The description is required here, whitespace-only text counting as empty, and
				// the part lists must have loaded down to level two.
				if(et_detail.getText().toString().trim().length()==0){
					Toast.makeText(getActivity(), "请完善问题描述", Toast.LENGTH_LONG).show();
				}else if (spMotorLevel2.getSelectedItem()==null) {
					ViewUtil.showmsg(getActivity(), "数据加载失败，请稍后再试");
				}else {
					rl_Load_Progress.setVisibility(View.VISIBLE);
					// Submitting first fetches the profile. The handler opens the detail screen
					// only if every required profile field is non-empty (LoadingPersonalFinish).
					getPersonInfo();
				}				
			}
		});
		
		rl_Load_Progress = (RelativeLayout) view.findViewById(R.id.rl_load_progress);
		relAgreement = (RelativeLayout) view.findViewById(R.id.rel_agreement);
		linearProblem = (LinearLayout) view.findViewById(R.id.linear_problem);
		webView = (WebView) view.findViewById(R.id.webview);
		btnAgreement = (Button) view.findViewById(R.id.btn_agreement);
		// Accept button of the agreement. It clears the first-collection flag in memory and in
		// preferences, swaps the agreement panel for the form, and starts loading the car record.
		btnAgreement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 更改是否首次提交标志
				Commons.IS_FIRST_COLLECTION = false;
				topTitleView.btn_right.setVisibility(View.VISIBLE);
				
				// 保存首次提交标志
				SharedPreferences user = getActivity().getSharedPreferences("userInfo",
						Activity.MODE_APPEND);
				SharedPreferences.Editor editor = user.edit();
				editor.putBoolean("IS_FIRST_COLLECTION", false);
				editor.commit();

				relAgreement.setVisibility(View.INVISIBLE);
				linearProblem.setVisibility(View.VISIBLE);
				// Starts the loading chain. The overlay stays visible until the car result or a
				// failure reaches the handler.
				rl_Load_Progress.setVisibility(View.VISIBLE);
				getVehicleInfo();
			}
		});
		
		// Hiding the next button keeps the form from being submitted before the agreement is
		// accepted. The accept button shows it again.
		if (Commons.IS_FIRST_COLLECTION) {
			topTitleView.btn_right.setVisibility(View.INVISIBLE);
			relAgreement.setVisibility(View.VISIBLE);
			linearProblem.setVisibility(View.INVISIBLE);
			topTitleView.toptv.setText("车辆问题征集");
			// 支持javascript
			webView.getSettings().setJavaScriptEnabled(true);
			// 设置可以支持缩放
			webView.getSettings().setSupportZoom(true);
			// 设置出现缩放工具
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setHorizontalScrollbarOverlay(true);
			// densityDpi is compared exactly with the two constants. 240 dpi gets FAR, 160 dpi
			// gets MEDIUM, and any other value, for example 320 dpi, falls through to CLOSE.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int scale = dm.densityDpi;
			if (scale == DisplayMetrics.DENSITY_HIGH) { // 高分辨率
				webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			} else if (scale == DisplayMetrics.DENSITY_MEDIUM) {
				webView.getSettings().setDefaultZoom(
						WebSettings.ZoomDensity.MEDIUM);
			} else {
				webView.getSettings().setDefaultZoom(
						WebSettings.ZoomDensity.CLOSE);
			}
			// 设置打开的页面地址
			String sdisclaimer = Urls.URL + "/protocol/" + "userinfo";
			webView.loadUrl(sdisclaimer);
			
		}else {
			topTitleView.toptv.setText("反馈问题");
			topTitleView.btn_right.setVisibility(View.VISIBLE);
			relAgreement.setVisibility(View.INVISIBLE);
			linearProblem.setVisibility(View.VISIBLE);
		}
		
		spMotorLevel1 = (Spinner) view.findViewById(R.id.sp_motorlevel1);
		spMotorLevel2 = (Spinner) view.findViewById(R.id.sp_motorlevel2);
		spMotorLevel3 = (Spinner) view.findViewById(R.id.sp_motorlevel3);
		// All three adapters are created empty. They are filled only from the handler's three
		// LoadingMotorLevel messages, after the server lists arrive.
		MotorLevel1Adapter = new ArrayAdapter<String>(getActivity(), R.layout.myspinner);
	    MotorLevel1Adapter.setDropDownViewResource(R.layout.drop_down_item);
	    
	    MotorLevel2Adapter = new ArrayAdapter<String>(getActivity(), R.layout.myspinner);
	    MotorLevel2Adapter.setDropDownViewResource(R.layout.drop_down_item);
	    
	    MotorLevel3Adapter = new ArrayAdapter<String>(getActivity(), R.layout.myspinner);
	    MotorLevel3Adapter.setDropDownViewResource(R.layout.drop_down_item);
	    
	    // Must run after the spinners and adapters above exist, since the listeners use them. No
	    // selection event can fire until the handler calls setAdapter once the level-one list
	    // loads.
	    setSpinnerClick();
		
		//轮胎和车轮
		linearWheel = (LinearLayout) view.findViewById(R.id.linear_wheel);
		// Hidden by default. Only a level-one selection can make it visible.
		linearWheel.setVisibility(View.GONE);
		
		et_detail = (EditText) view.findViewById(R.id.et_problemdescription);
		et_treadWidth = (EditText) view.findViewById(R.id.et_wheelspec1);
		et_flatnessRatio =(EditText) view.findViewById(R.id.et_wheelspec2);
		et_externalDiameter = (EditText) view.findViewById(R.id.et_wheelspec3);
		et_whellBrand = (EditText) view.findViewById(R.id.et_wheelbrand);
		//示例图片
		btnExample = (Button) view.findViewById(R.id.example);
		btnExample.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				relPicExample.setVisibility(View.VISIBLE);
			}
		});
		relPicExample = (RelativeLayout) view.findViewById(R.id.rel_collection_example);
		// Drawable alpha runs from 0 to 255, so 50 leaves the overlay background about one fifth
		// opaque.
		relPicExample.getBackground().setAlpha(50);
		relPicExample.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				relPicExample.setVisibility(View.GONE);
			}
		});
		
		relMotorleve3 = (RelativeLayout) view.findViewById(R.id.rel_motorleve3);
		return view;
	}
	/**
	 * Attaches the cascade. A level-one selection clears both lower lists and starts a level-two
	 * fetch, and a level-two selection clears level three and starts a level-three fetch.
	 * Level-three selections are not handled, because that spinner is read only when a bundle is
	 * built.
	 */
	private void setSpinnerClick(){
		// Returning false leaves the touch to the spinner's own handling, so the popup still
		// opens. The same holds for the other two spinners.
		spMotorLevel1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	    spMotorLevel1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Spinner spinner = (Spinner) parent;
				// The category name is compared exactly. The same string decides whether tyre
				// fields are sent in the detail-screen bundles.
				if (spinner.getSelectedItem().toString().equals("轮胎和车轮")) {
					linearWheel.setVisibility(View.VISIBLE);
				}else {
					linearWheel.setVisibility(View.GONE);
				}
				// Clearing level two leaves spMotorLevel2 with no selected item until the new list
				// arrives. The next button and the level-three thread both test for that null.
				MotorLevel3Adapter.clear();
				MotorLevel2Adapter.clear();
				// The fetch uses a blocking HTTP call, so it runs off the UI thread. Its result
				// comes back through LoadingMotorLevel2Finish.
				mLoadThread=new getMotorLevelTwoThread();
   	             mLoadThread.start();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}

	    });

	    spMotorLevel2.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	    // A new level-two selection, including the one made by setSelection(0) for
	    // LoadingMotorLevel2Finish, triggers the level-three fetch for the current level-one and
	    // level-two pair.
	    spMotorLevel2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				MotorLevel3Adapter.clear();
				mLoadThread=new getMotorLevelThreeThread();
   	             mLoadThread.start();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}

	    });

	    spMotorLevel3.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	    spMotorLevel3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}

	    });
	}
	/**
	 * Created when the fragment is constructed, so it is bound to that thread's looper. HTTP
	 * callbacks and the background fetch threads only store data and post a code here, and
	 * handleMessage makes all view updates for results.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment is detached are dropped, because the cases
			// need the activity for toasts, dialogs and intents.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			
              // Car record check: all nine fields must be non-empty after isNull2String. If any is
              // empty, or a key is missing so getString throws, the vehicle dialog asks the user
              // to complete the record.
              case LoadingFinish:
            	rl_Load_Progress.setVisibility(View.INVISIBLE);
       			try {
	    			    String brand = StringUtils.isNull2String(userCar.getString("brandName"));
	    			    String creator = StringUtils.isNull2String(userCar.getString("creator"));
	    			    String seriesNmae = StringUtils.isNull2String(userCar.getString("seriesName"));
	    			    String modelName = StringUtils.isNull2String(userCar.getString("modelName"));
	    			    String carYear = StringUtils.isNull2String(userCar.getString("carYear"));
	    			    String vin = StringUtils.isNull2String(userCar.getString("vin"));
	    			    String purchaseDate = StringUtils.isNull2String(userCar.getString("purchaseDate"));
	    			    String mileAge = StringUtils.isNull2String(userCar.getString("mileage"));
	    			    String plateNumber = StringUtils.isNull2String(userCar.getString("plateNumber"));
	    			   
	    			    if (brand.length() == 0 || creator.length() == 0|| seriesNmae.length() == 0
	    			    ||modelName.length() == 0|| carYear.length() == 0|| vin.length() == 0
	    			    ||purchaseDate.length() == 0|| mileAge.length() == 0|| plateNumber.length() == 0) {
                       showDialogVehicle();
	    			    }else {
	    			    	// A complete record relabels the left button as the previous step and
	    			    	// starts the level-one fetch, the next link in the chain.
	    			    	topTitleView.btn_left.setVisibility(View.VISIBLE);
	    			    	topTitleView.btn_left.setText("上一步");
	    			    	topTitleView.btn_left.setCompoundDrawables(null, null, null, null);
	    			    	getMotorLeveloneList();
	    			    }
       			}catch (JSONException e) {
   					e.printStackTrace();
   					showDialogVehicle();
   				}
			  break;
			   
              case LoadingFail:
            	// failmessage is set by the sender just before LoadingFail is posted. It is read
            	// here as the text to show.
            	ViewUtil.showmsg(getActivity(), failmessage);
    			rl_Load_Progress.setVisibility(View.INVISIBLE);
				break;
              // Filling the adapter and selecting position 0 fires the level-one listener, which
              // starts the level-two fetch. An empty array leaves nothing to select, so no
              // level-two fetch follows.
              case LoadingMotorLevel1Finish:
            	try {
       				MotorLevel1Adapter.clear();
       				for (int i = 0; i < arrayMotorLevel1.length(); i++) {
       					MotorLevel1Adapter.add(arrayMotorLevel1.getJSONObject(i).getString("levelonename")); //部件显示名称(一级部件)
       				}
       				spMotorLevel1.setAdapter(MotorLevel1Adapter);
       				spMotorLevel1.setSelection(0);
       				
       			}catch (JSONException e) {
					rl_Load_Progress.setVisibility(View.INVISIBLE);
					e.printStackTrace();
				}
              break;
			    	
			case LoadingMotorLevel2Finish:
				
     			try {
     				MotorLevel2Adapter.clear();
     				for (int i = 0; i < arrayMotorLevel2.length(); i++) {
     					MotorLevel2Adapter.add(arrayMotorLevel2.getJSONObject(i).getString("leveltwoname")); //部件显示名称(二级部件)
     				}
     				spMotorLevel2.setAdapter(MotorLevel2Adapter);
     				spMotorLevel2.setSelection(0);

     			}catch (JSONException e) {
					rl_Load_Progress.setVisibility(View.INVISIBLE);
					e.printStackTrace();
				}
			  break;
			    
			// Level three may be empty. An empty array hides the row, and the bundle code then
			// sends an empty string because the adapter count is zero.
			case LoadingMotorLevel3Finish:
				try {
     				MotorLevel3Adapter.clear();
     				for (int i = 0; i < arrayMotorLevel3.length(); i++) {
     					MotorLevel3Adapter.add(arrayMotorLevel3.getJSONObject(i).getString("levelthridname")); //部件显示名称(三级部件)
     				}
     				spMotorLevel3.setAdapter(MotorLevel3Adapter);
     				spMotorLevel3.setSelection(0);
     				if(arrayMotorLevel3.length()==0){
     					relMotorleve3.setVisibility(View.GONE);
     				}else {
     					relMotorleve3.setVisibility(View.VISIBLE);
     				}
     			}catch (JSONException e) {
					rl_Load_Progress.setVisibility(View.INVISIBLE);
					e.printStackTrace();
				}
			  break;
			
			// Profile check: userName, sex, idNo, phone and addr must all be non-empty. Otherwise
			// the profile dialog offers to complete them, and the detail screen does not open.
			case LoadingPersonalFinish:
        		rl_Load_Progress.setVisibility(View.INVISIBLE);
    			try {

    			    String userName = StringUtils.isNull2String(user.getString("userName"));
    			    String sex = StringUtils.isNull2String(user.getString("sex"));
    			    String idNo = StringUtils.isNull2String(user.getString("idNo"));
    			    String phone = StringUtils.isNull2String(user.getString("phone"));
    			    String addr = StringUtils.isNull2String(user.getString("addr"));
    			   
    			    if (userName.length() == 0 || sex.length() == 0|| idNo.length() == 0
    			    ||phone.length() == 0|| addr.length() == 0) {
                    showDialogPersonal();
    			    }else {
    			    	// Built with the same keys as the bundle in onResume, so the detail screen
    			    	// receives identical extras from either path.
    			    	Intent i1 = new Intent(getActivity(),
    			    			com.brilania.user.MyCollectionDetailActivity.class); // 详情子页面
    			    	Bundle bundle = new Bundle();
    			    	bundle.putString("frontUserId", Commons.USER_ID);
    			    	bundle.putString("motorLevel1", spMotorLevel1.getSelectedItem().toString()); //一级部件
    			    	bundle.putString("motorLevel2", spMotorLevel2.getSelectedItem().toString()); //二级部件
    			    	if (MotorLevel3Adapter.getCount()>0) {
    			    		bundle.putString("motorLevel3", spMotorLevel3.getSelectedItem().toString()); //三级部件
						}else{
						   bundle.putString("motorLevel3", ""); //无三级部件，为空
						}			
    			    	bundle.putString("state", "0");
    			    	bundle.putString("detail", et_detail.getText().toString()); //描述问题
    			    	// Tyre details are sent only when level one is the tyre-and-wheel
    			    	// category; other categories send empty strings.
    			    	if (spMotorLevel1.getSelectedItem().toString().equals("轮胎和车轮")) {
    			    		bundle.putString("whellBrand", et_whellBrand.getText().toString()); //轮胎品牌
    			    		bundle.putString("treadWidth", et_treadWidth.getText().toString()); //胎面宽mm
    			    		bundle.putString("flatnessRatio", et_flatnessRatio.getText().toString()); //扁平比%
    			    		bundle.putString("externalDiameter", et_externalDiameter.getText().toString()); //外胎直径R
						}else {
							bundle.putString("whellBrand", ""); 
				        	bundle.putString("treadWidth", ""); 
				        	bundle.putString("flatnessRatio", ""); 
				        	bundle.putString("externalDiameter",""); 
						}
    			    	
    			    	i1.putExtras(bundle);
    			    	// Started for a result with request code 1, the same code onResume uses
    			    	// for the flag-driven path.
    			    	ProblemFragment.this.startActivityForResult(i1, 1);
    			    }
    			}catch (JSONException e) {
					rl_Load_Progress.setVisibility(View.INVISIBLE);
					e.printStackTrace();
				}
			  break;
			case LoadingFinishNull:
         		rl_Load_Progress.setVisibility(View.INVISIBLE);
        		// LoadingFinishNull means the server returned ret=1 with no userCar object. This is
        		// treated the same as an incomplete car record.
        		showDialogVehicle();
     		  	break;
			// A successful reply with no user object is handled like an incomplete profile.
			case LoadingPersonalFinishNull:
         		rl_Load_Progress.setVisibility(View.INVISIBLE);
        		showDialogPersonal();
     		  	break;
			default:
				break;
			}
		}
	};
	/**
	 * Text for LoadingFail, written by whichever sender fails just before it posts. The handler
	 * shows the value present when the message is processed, so a later failure's text can replace
	 * an earlier one.
	 */
	private String failmessage;
	
	//获取个人信息
	private void getPersonInfo() {
		// Fetches the profile with an async GET keyed by userId; the car request uses frontUserId
		// instead. The result is stored in user and reported as LoadingPersonalFinish,
		// LoadingPersonalFinishNull or LoadingFail. cancelRequests on the activity runs first, as
		// it does before each async request in this class.
		RequestParams params =  new RequestParams();
		params.put("userId", Commons.USER_ID);
		String strurl = Urls.getRequestURL(Urls.METHOD_USER_INFO_GET);
		System.out.println(strurl + "&" + params);	
		TwitterRestClient.cancelRequests(getActivity());
		TwitterRestClient.get(strurl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {

			}
			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				try {
					JSONObject root = new JSONObject(response);
					// A ret equal to "1" means success. Any other value shows a generic message,
					// and a missing ret or an unparseable body shows the exception text.
					String flag = root.getString("ret");
					Message message1=new Message();
					if (flag.equals("1")) {
						// An absent or JSON-null "user" is treated as "no profile yet"
						// (LoadingPersonalFinishNull), not as a failure.
						if(!root.isNull("user")){
							user=root.getJSONObject("user");
							message1.what=LoadingPersonalFinish;
							handler.sendMessage(message1);
						}else{
							message1.what=LoadingPersonalFinishNull;
    				       handler.sendMessage(message1);
						}						
					} else {
						failmessage="数据加载失败，请稍后再试";
						message1.what=LoadingFail;
						handler.sendMessage(message1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					failmessage=e.toString();
					Message message1=new Message();
					message1.what=LoadingFail;
					handler.sendMessage(message1);
				}
			}
			@Override
			public void onFailure(Throwable error) {
				System.out.println(error);
				// Transport failures show the text from StringUtils.connectFail rather than the
				// error itself.
				failmessage=StringUtils.connectFail();
				Message message1=new Message();
				message1.what=LoadingFail;
				handler.sendMessage(message1);
			}
			@Override
			public void onRetry() {
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {

			}
		});
	}
	
	//获取车辆信息
		private void getVehicleInfo() {
			// Fetches the car record for the current user with an async GET. Its outcome decides
			// whether the part lists are loaded (LoadingFinish) or the vehicle dialog is shown
			// (LoadingFinishNull, or an incomplete record). Error handling matches getPersonInfo.
			RequestParams params =  new RequestParams();
			params.put("frontUserId", Commons.USER_ID);
			String strurl = Urls.getRequestURL(Urls.METHOD_CAR_INFO_GET);
			System.out.println(strurl + "&" + params);	
			TwitterRestClient.cancelRequests(getActivity());
			TwitterRestClient.get(strurl, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
				}
				@Override
				public void onFinish() {

				}
				@Override
				public void onSuccess(String response) {
					System.out.println(response);
					try {
						JSONObject root = new JSONObject(response);
						String flag = root.getString("ret");
						Message message1=new Message();
						if (flag.equals("1")) {
							if(!root.isNull("userCar")){
							userCar=root.getJSONObject("userCar");
							message1.what=LoadingFinish;
							handler.sendMessage(message1);
							}else{
								message1.what=LoadingFinishNull;
	    				        handler.sendMessage(message1);
							}							
						} else {
							failmessage="数据加载失败，请稍后再试";
							message1.what=LoadingFail;
							handler.sendMessage(message1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						failmessage=e.toString();
						Message message1=new Message();
						message1.what=LoadingFail;
						handler.sendMessage(message1);
					}
				}
				@Override
				public void onFailure(Throwable error) {
					System.out.println(error);
					failmessage=StringUtils.connectFail();
					Message message1=new Message();
					message1.what=LoadingFail;
					handler.sendMessage(message1);
				}
				@Override
				public void onRetry() {
				}

				@Override
				public void onProgress(int bytesWritten, int totalSize) {

				}
			});
		}
		
		 /**
		  * Asks the user to complete the car record. It cannot be cancelled, so the user must
		  * choose. Declining calls MainActivity.tabAdapter.tomain(0). Accepting opens the vehicle
		  * editor and sets CHECKCOLLECTION, so onResume re-checks the record on return.
		  */
		 private void showDialogVehicle(){
		    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    	builder.setMessage("为了更好的收集反馈信息，方便后续联系，需要完善您的车辆资料");
		    	builder.setTitle("提示");
		    	
				builder.setNegativeButton("不用了", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MainActivity.tabAdapter.tomain(0);
					}
				});
				
				builder.setPositiveButton("去完善", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        Intent i =new Intent(getActivity(),VehicleInfoActivity.class);
                        i.putExtra("collection", true);
                        Commons.CHECKCOLLECTION = true;
         		        startActivity(i);
					}
				});
				builder.setCancelable(false);
				builder.create().show();
		    } 
		 
		 /**
		  * Asks the user to complete the profile, and unlike the vehicle dialog it stays
		  * cancellable. Accepting opens the profile editor with the whole form through
		  * startActivity, so no result comes back to this fragment directly.
		  */
		 private void showDialogPersonal(){
		    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    	builder.setMessage("加油！就差最后一步啦。赶紧完善征集人的信息吧");
		    	builder.setTitle("提示");
				builder.setNegativeButton("休息一下", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				builder.setPositiveButton("去完善", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i=new Intent(getActivity(), PersonalInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("frontUserId", Commons.USER_ID);
						bundle.putString("motorLevel1", spMotorLevel1.getSelectedItem().toString()); //一级部件
			            bundle.putString("motorLevel2", spMotorLevel2.getSelectedItem().toString()); //二级部件
			            // An empty level-three adapter decides the empty value, as on the other
			            // paths.
			            if (MotorLevel3Adapter.getCount()==0) {
	    				   bundle.putString("motorLevel3", ""); //三级部件  
					    }else {
						   bundle.putString("motorLevel3", spMotorLevel3.getSelectedItem().toString()); //三级部件
					    }	
			            bundle.putString("state", "0");
			            bundle.putString("detail", et_detail.getText().toString()); //描述问题
			            // Tyre fields are copied as typed whatever the level-one category. The
			            // detail-screen bundles blank them outside the tyre category.
			            bundle.putString("whellBrand", et_whellBrand.getText().toString()); //轮胎品牌
			            bundle.putString("treadWidth", et_treadWidth.getText().toString()); //胎面宽mm
			            bundle.putString("flatnessRatio", et_flatnessRatio.getText().toString()); //扁平比%
			            bundle.putString("externalDiameter", et_externalDiameter.getText().toString()); //外胎直径R
			            // The collection flag is added only on this path, not on the detail-screen
			            // bundles.
			            bundle.putBoolean("collection", true);
		                i.putExtras(bundle);
						startActivity(i);
					}
				});
				builder.create().show();
		    }
		 
		//汽车设备分类列表  
			private void getMotorLeveloneList() {
				// Fetches the level-one list with an async GET and no parameters. On success it
				// stores motorLevels in arrayMotorLevel1 and posts LoadingMotorLevel1Finish, which
				// fills the spinner and starts the cascade.
				String strurl = Urls.getRequestURL(Urls.MEHTOD_MOTOR_LEVELONE_LIST);
				TwitterRestClient.cancelRequests(getActivity());
				TwitterRestClient.get(strurl, null,new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {

					}		

					@Override
					public void onSuccess(String response) {
						System.out.println(response);
						try {
							JSONObject root = new JSONObject(response);
							String flag = root.getString("ret");
							Message message1 = new Message();
							
							if (flag.equals("1")) {
								// getJSONArray throws if motorLevels is missing. That lands in the
								// catch and shows the exception text.
								arrayMotorLevel1 = root.getJSONArray("motorLevels");
								message1.what = LoadingMotorLevel1Finish;
								handler.sendMessage(message1);
							} else {
								failmessage="数据加载失败，请稍后再试";
								message1.what=LoadingFail;
    				        	handler.sendMessage(message1);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							failmessage=e.toString();
							Message message1=new Message();
							message1.what=LoadingFail;
							handler.sendMessage(message1);
						}

					}
                      
					@Override
					public void onFailure(Throwable error) {
						System.out.println(error);
						failmessage=StringUtils.connectFail();
						Message message1=new Message();
						message1.what=LoadingFail;
						handler.sendMessage(message1);					
					}
					@Override
					public void onRetry() {
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize) {

					}
				});
			}
			
			//二级部件列表  
			private void getMotorLeveltwoList(String levelOneName) {
				// Runs on getMotorLevelTwoThread rather than the UI thread, because
				// DefaultHttpClient.execute blocks until the reply arrives. It posts the level-one
				// name as a form field and reports through arrayMotorLevel2 and
				// LoadingMotorLevel2Finish.
				try {
					String strurl = Urls.getRequestURL(Urls.MEHTOD_MOTOR_LEVELTWO_LIST);
					HttpPost httpPost = new HttpPost(strurl);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("levelOneName", levelOneName));
					// UTF-8 is given explicitly so that non-ASCII category names survive the form
					// encoding.
					httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					System.out.println(strurl + "&" + params);
					
					HttpParams httpParameters = new BasicHttpParams();
					// A new client with default parameters is created for each call. Its
					// connection manager is shut down after the reply has been handled.
					DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
					BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient.execute(httpPost);
					Log.i("PostResult", "<--------");

					// Only status 200 is parsed. Any other status, a bad body, or an I/O exception
					// becomes LoadingFail with a generic message.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String response = EntityUtils.toString(httpResponse.getEntity());
						Log.i("PostResult", "<--------" + response);
						
						System.out.println(response);
						try {
							JSONObject root = new JSONObject(response);
							String flag = root.getString("ret");
							Message message1 = new Message();
							
							if (flag.equals("1")) {
								arrayMotorLevel2 = root.getJSONArray("motorLevels");
								message1.what = LoadingMotorLevel2Finish;
								handler.sendMessage(message1);
							} else {
								failmessage="数据加载失败，请稍后再试";
								message1.what=LoadingFail;
    				        	handler.sendMessage(message1);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							failmessage="数据加载失败，请稍后再试";
							Message message1=new Message();
							message1.what=LoadingFail;
							handler.sendMessage(message1);
						}
						
					} else {
						Log.i("4_getdatafail", "fail");
						failmessage="数据加载失败，请稍后再试";
						Message message1=new Message();
						message1.what=LoadingFail;
						handler.sendMessage(message1);						
					}
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
					failmessage="数据加载失败，请稍后再试";
					Message message1=new Message();
					message1.what=LoadingFail;
					handler.sendMessage(message1);
				}				
			}
			
			//三级部件列表  
			private void getMotorLevelthreeList(String levelOneName,String levelTwoName) {
				// Follows the level-two fetch, but posts both the level-one and level-two names.
				// An empty motorLevels array is a valid result that hides the level-three row.
				try {
					String strurl = Urls.getRequestURL(Urls.MEHTOD_MOTOR_LEVELTHREE_LIST);
					HttpPost httpPost = new HttpPost(strurl);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("levelOneName", levelOneName));
					params.add(new BasicNameValuePair("levelTwoName", levelTwoName));
					httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					System.out.println(strurl + "&" + params);
					
					HttpParams httpParameters = new BasicHttpParams();
					DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
					BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient.execute(httpPost);
					Log.i("PostResult", "<--------");

					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String response = EntityUtils.toString(httpResponse.getEntity());
						Log.i("PostResult", "<--------" + response);
						
						System.out.println(response);
						try {
							JSONObject root = new JSONObject(response);
							String flag = root.getString("ret");
							Message message1 = new Message();
							
							if (flag.equals("1")) {
								arrayMotorLevel3 = root.getJSONArray("motorLevels");
								message1.what = LoadingMotorLevel3Finish;
								handler.sendMessage(message1);
							} else {
								failmessage="数据加载失败，请稍后再试";
								message1.what=LoadingFail;
    				        	handler.sendMessage(message1);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							failmessage="数据加载失败，请稍后再试";
							Message message1=new Message();
							message1.what=LoadingFail;
							handler.sendMessage(message1);
						}
						
					} else {
						Log.i("4_getdatafail", "fail");
						failmessage="数据加载失败，请稍后再试";
						Message message1=new Message();
						message1.what=LoadingFail;
						handler.sendMessage(message1);						
					}
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
					failmessage="数据加载失败，请稍后再试";
					Message message1=new Message();
					message1.what=LoadingFail;
					handler.sendMessage(message1);
				}				
			}
			
			/**
			 * Fetch thread for level two. It reads the level-one selection when it runs, not when
			 * it is created.
			 */
			class getMotorLevelTwoThread extends Thread{
	   	         @Override
	   	         public void run() {
	   	        	 super.run();
	   	        	 getMotorLeveltwoList(spMotorLevel1.getSelectedItem().toString());
	   	         }
			}
			
			/**
			 * Reads both spinner selections at run time. A newer level-one choice may have emptied
			 * level two by then; that choice's own level-two list starts the next fetch, so this
			 * one is skipped.
			 */
			class getMotorLevelThreeThread extends Thread{
	   	         @Override
	   	         public void run() {
	   	        	 super.run();
	   	        	 Object levelTwo = spMotorLevel2.getSelectedItem();
	   	        	 if (levelTwo != null) {
	   	        		 getMotorLevelthreeList(spMotorLevel1.getSelectedItem().toString(), levelTwo.toString());
	   	        	 }
	   	         }
			}
			
}
