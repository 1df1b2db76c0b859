/*
 * Hosts the main screen: onCreate stores screen metrics in Commons, refills the static fragment
 * list with five tab fragments and hands them, with the five tab images, to a FragmentTabAdapter
 * held statically. After each tab switch the adapter calls back into checkIsLogin, which opens
 * LoginActivity for tabs 2 and 3 when the user is not logged in. onActivityResult then moves to
 * tab 0 or tab 1 depending on the result code. onStart lays a tap-through help overlay over the
 * layout until the user has seen it once, and raw touch events are forwarded to registered
 * listeners.
 */
package com.brilania.lunu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brilania.article.PreviousListFragment;
import com.brilania.collection.ProblemFragment;
import com.brilania.common.Commons;
import com.brilania.common.DeviceUtil;
import com.brilania.common.ViewUtil;
import com.brilania.config.TwitterRestClient;
import com.brilania.home.HotNewsFragment;
import com.brilania.nupai.PhotoIntroductionFragment;
import com.brilania.user.LoginActivity;
import com.brilania.user.UserFragment;
import com.brilania.user.UserPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 主窗口Activity
 * 
 */
public class MainActivity extends FragmentActivity{

    /**
     * Static so that other classes can reach the current adapter; every onCreate replaces it.
     */
    public static FragmentTabAdapter tabAdapter;
    /**
     * Static list that onCreate empties and fills with this activity's five fragments.
     */
    public static List<Fragment> fragments = new ArrayList<Fragment>();
    public static int RequestCode=1;
	private ImageView img_hot;
	private ImageView img_previous;
	private ImageView img_nupai;
	private ImageView img_colleciton;
	private ImageView img_mine;
	//导航页
	private int guideResourceId =0;
	/**
	 * Stays null until addGuideImage runs and is set again from findViewById on each call, so
	 * onStart retries the guide while R.id.help_slide is not found.
	 */
	View currentView=null;
	public String hello="hello ";
	private int currenttap=0;
	@Override
	protected void onStart(){
		super.onStart();
		if(currentView==null){
			addGuideImage();
		}
	}
	/**
	 *添加使用向导帧布局
	 */
	public void addGuideImage(){
		View currentView = getWindow().getDecorView().findViewById(R.id.help_slide);
		this.currentView=currentView;
		if(currentView != null){
			//判断当前activity是否是有向导的
			if(!UserPreferences.activityIsGuided(MainActivity.this, this.getClass().getName())){
				ViewParent viewTarent = currentView.getParent();
				// The overlay only works over a FrameLayout parent, where a child added last
				// covers its siblings; any other parent means no guide.
				if (viewTarent instanceof FrameLayout) {
					//获得父级的FrameLayout
					final FrameLayout frameLayout = (FrameLayout) viewTarent;
					// Zero means no guide image has been chosen; onCreate sets home_help1 before
					// onStart reaches here.
					if (guideResourceId != 0) {
						final ImageView guideImage = new ImageView(MainActivity.this);
						android.widget.FrameLayout.LayoutParams layoutparams = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
						guideImage.setLayoutParams(layoutparams);
						guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
						guideImage.setImageResource(guideResourceId );
						
						guideImage.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Each tap advances one image, from home_help1 to home_help2 and
								// so on; a tap on home_help6 removes the overlay and records the
								// activity as guided.
								switch (guideResourceId) {
								case R.drawable.home_help1:
									guideImage.setImageResource(R.drawable.home_help2);
									guideResourceId=R.drawable.home_help2;
									break;
								case R.drawable.home_help2:
									guideImage.setImageResource(R.drawable.home_help3);
									guideResourceId=R.drawable.home_help3;
									break;
								case R.drawable.home_help3:
									guideImage.setImageResource(R.drawable.home_help4);
									guideResourceId=R.drawable.home_help4;
									break;
								case R.drawable.home_help4:
									guideImage.setImageResource(R.drawable.home_help5);
									guideResourceId=R.drawable.home_help5;
									break;
								case R.drawable.home_help5:
									guideImage.setImageResource(R.drawable.home_help6);
									guideResourceId=R.drawable.home_help6;
									break;
								case R.drawable.home_help6:
									frameLayout.removeView(guideImage);
									UserPreferences.setIsGuided(getApplicationContext(), MainActivity.this.getClass().getName());
									break;

								default:
									break;
								}
							}
						});
						// Added after the existing children, so it is drawn on top and receives
						// the taps.
						frameLayout.addView(guideImage);
					}
				}
			}
		}
	}
	protected void setGuideResId(int resId){
		this.guideResourceId=resId;
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int statusBarHeight=DeviceUtil.getStatusBarHeight(this);
		Commons.StatusBarHeight=statusBarHeight;
		Log.i("statusBarHeight", ":"+statusBarHeight);
		Commons.Width=dm.widthPixels;
		//实际屏幕高度，是减去状态栏以后的高度
		Commons.Height=dm.heightPixels-statusBarHeight;
		Commons.Density=dm.density;
		// The list is static and outlives the activity, so without clearing it a recreated
		// activity would hold ten fragments and the adapter's indexes 0 to 4 would point at the
		// old instances.
		fragments.clear();
		fragments.add(new HotNewsFragment());
    	fragments.add(new PreviousListFragment());
    	fragments.add(new PhotoIntroductionFragment());
    	fragments.add(new ProblemFragment());
    	fragments.add(new UserFragment());
		
    	img_hot = (ImageView)findViewById(R.id.ra_hot);
    	img_previous = (ImageView)findViewById(R.id.ra_previous);
    	img_nupai=(ImageView)findViewById(R.id.ra_nupai);
    	img_colleciton=(ImageView)findViewById(R.id.ra_collection);
    	img_previous=(ImageView)findViewById(R.id.ra_previous);
    	img_mine = (ImageView)findViewById(R.id.ra_mine);
    	
    	// Must be set before onStart calls addGuideImage; otherwise guideResourceId stays zero and
    	// no guide appears.
    	setGuideResId(R.drawable.home_help1);
		// The constructor shows the first fragment and wires the five images at once, so the views
		// must already be found.
		tabAdapter = new FragmentTabAdapter(this,fragments, R.id.tab_content,img_hot, img_previous, img_nupai, img_colleciton, img_mine);
		
    	
		
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
	public void onResume(){
    	super.onResume();
    	Log.i("onResume", "onResume");
    }
    /**
     * Called by the adapter after a tab switch; index is zero-based, so 2 and 3 are the third and
     * fourth tabs.
     */
    public void checkIsLogin(int index){
    	currenttap=index;
    	if(index==2&&!Commons.IS_LOGIN){
    		Intent i=new Intent(this,LoginActivity.class);
    		this.startActivityForResult(i, RequestCode);
    	}
    	if(index==3&&!Commons.IS_LOGIN){
    		Intent i=new Intent(this,LoginActivity.class);
    		this.startActivityForResult(i, RequestCode);
    	}
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
       System.out.println("sssssss");
       // Result 1 returns to tab 0 and result 2 to tab 1; RESULT_OK and any other code leave the
       // tab that was switched to before login opened.
       if(resultCode==1){
    	   tabAdapter.tomain(0);
       }else if(resultCode==RESULT_OK){
       }else if(resultCode==2){
    	   tabAdapter.tomain(1);
       }
      
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			TwitterRestClient.cancelRequests(this);
			ViewUtil.quit(this);
		}

		// Back is reported as handled; other keys get the default handling. Only the first back
		// press, with repeat count 0, cancels requests and quits.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Lets other code receive every touch event that reaches this activity's onTouchEvent.
	 */
	public static interface MyOntouchListener {
		public void onTouchEvent(MotionEvent event);
	}
	private ArrayList<MyOntouchListener> touchListeners = new ArrayList<MyOntouchListener>();


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Listeners run in registration order and cannot consume the event; the default handling
		// still decides the return value.
		for (MyOntouchListener listener : touchListeners) {
			listener.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}


	/**
	 * The list allows duplicates, so a listener registered twice is called twice per event, and
	 * each unRegisterListener call removes one occurrence.
	 */
	public void registerListener(MyOntouchListener listener) {
		touchListeners.add(listener);
	}
	
	public void unRegisterListener(MyOntouchListener listener){
		touchListeners.remove(listener);
	}
}
