/*
 * Drives a five-tab bottom bar in which five ImageViews, tagged 1 to 5, each switch the activity's
 * content area to the fragment at the matching list index. A tab change pauses the current
 * fragment and adds or resumes the target. showTab then hides all the others, and the matching
 * image is marked selected. currentTab is the shared state: obtainFragmentTransaction compares the
 * target with it to choose a slide direction, so it must still hold the old tab while the
 * transaction is built, and showTab updates it only afterwards. The fragment list and activity are
 * static, and the activity must be a MainActivity for clicks to complete.
 */
package com.brilania.lunu;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brilania.common.Commons;

import java.util.List;

public class FragmentTabAdapter implements View.OnClickListener {

	 /**
	  * Static, so every adapter instance shares one list, and the most recently constructed
	  * adapter's list replaces it for all of them.
	  */
	 private static List<Fragment> fragments; // 一个tab页面对应一个Fragment
	 private static FragmentActivity fragmentActivity;
	 private int fragmentContentId; // Activity中所要被替换的区域的id
	 private int currentTab; // 当前Tab页面索引
	 private ImageView img_hot;
	 private ImageView img_previous;
	 private ImageView img_nupai;
	 private ImageView img_colleciton;
	 private ImageView img_mine;

	 /**
	  * Shows fragments.get(0) at once, so the list must hold at least one fragment; currentTab's
	  * default of 0 matches this first page.
	  */
	 public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId,ImageView img_hot,ImageView img_previous,ImageView img_nupai,ImageView img_colleciton,ImageView img_mine) {
		 FragmentTabAdapter.fragments = fragments;
		 this.img_hot=img_hot;
		 this.img_previous=img_previous;
		 this.img_nupai=img_nupai;
		 this.img_colleciton=img_colleciton;
		 this.img_mine=img_mine;
		 FragmentTabAdapter.fragmentActivity = fragmentActivity;
		 this.fragmentContentId = fragmentContentId;
		 // 默认显示第一页
		 FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();	 
		 ft.add(fragmentContentId, fragments.get(0));
		 ft.commit();
		 
		 img_hot.setOnClickListener(this);
		 img_previous.setOnClickListener(this);
		 img_nupai.setOnClickListener(this);
		 img_colleciton.setOnClickListener(this);
		 img_mine.setOnClickListener(this);
		 
		 // Tags are the one-based tab positions that onClick turns back into list indexes.
		 img_hot.setTag(1);
		 img_previous.setTag(2);
		 img_nupai.setTag(3);
		 img_colleciton.setTag(4);
		 img_mine.setTag(5);
		 
		 img_hot.setSelected(true);
	}
	 
	@Override
	public void onClick(View v) {
		// Example: tapping img_nupai gives tag 3, so index 2, the third fragment.
		int index = Integer.parseInt(v.getTag().toString())-1;//tab0的Tag是1
		// For a logged-in user on tab 2 or 3 whose ISDELETE flag is "1", only a toast is shown and
		// no tab changes.
		if(Commons.IS_LOGIN==true && (index==2||index==3) && Commons.ISDELETE.equals("1")){
			Toast.makeText(fragmentActivity, "您的账号已经被锁定", Toast.LENGTH_LONG).show();
			return;
		}
		if(index==3){
			Commons.CHECKCOLLECTION=true;
		}
		Fragment fragment = fragments.get(index);
		// Built before showTab, so the animation direction is judged against the tab being left.
		FragmentTransaction ft = obtainFragmentTransaction(index);

		// currentTab still names the old tab here, so this pauses the fragment being left.
		getCurrentFragment().onPause();

		// Only the first visit adds the fragment to the container; later visits reuse the added
		// instance and call onResume directly.
		if (fragment.isAdded()) {
			fragment.onResume();
		} else {
			ft.add(fragmentContentId, fragment);
		}
		showTab(index); // 显示目标tab
		ft.commitAllowingStateLoss();
		((MainActivity)fragmentActivity).checkIsLogin(index);
		switch (Integer.parseInt(v.getTag().toString())) {
		case 1:
			img_hot.setSelected(true);
			img_previous.setSelected(false);
			img_nupai.setSelected(false);
			img_colleciton.setSelected(false);
			img_mine.setSelected(false);
			break;
		case 2:
			img_hot.setSelected(false);
			img_previous.setSelected(true);
			img_nupai.setSelected(false);
			img_colleciton.setSelected(false);
			img_mine.setSelected(false);
			break;
		case 3:
			img_hot.setSelected(false);
			img_previous.setSelected(false);
			img_nupai.setSelected(true);
			img_colleciton.setSelected(false);
			img_mine.setSelected(false);
			break;
		case 4:
			img_hot.setSelected(false);
			img_previous.setSelected(false);
			img_nupai.setSelected(false);
			img_colleciton.setSelected(true);
			img_mine.setSelected(false);
			break;
		case 5:
			img_hot.setSelected(false);
			img_previous.setSelected(false);
			img_nupai.setSelected(false);
			img_colleciton.setSelected(false);
			img_mine.setSelected(true);
			break;
		default:
			break;
		}
	}
	/**
	 * Same switch as onClick but without the lock check, the collection flag or the login check,
	 * for switches driven by code rather than taps.
	 */
	public void tomain(int index) {
		Fragment fragment = fragments.get(index);
		FragmentTransaction ft = obtainFragmentTransaction(index);

		getCurrentFragment().onPause();

		if (fragment.isAdded()) {
			fragment.onResume();
		} else {
			ft.add(fragmentContentId, fragment);
		}
		showTab(index); // 显示目标tab
		ft.commitAllowingStateLoss();

		// 记录当前Tab页
		currentTab = index;
		switch (currentTab+1) {
		case 1:
			img_hot.setSelected(true);
			img_previous.setSelected(false);
			img_nupai.setSelected(false);
			img_colleciton.setSelected(false);
			img_mine.setSelected(false);
			break;
		case 2:
			img_hot.setSelected(false);
			img_previous.setSelected(true);
			img_nupai.setSelected(false);
			img_colleciton.setSelected(false);
			img_mine.setSelected(false);
			break;
		case 3:
			img_hot.setSelected(false);
			img_previous.setSelected(false);
			img_nupai.setSelected(true);
			img_colleciton.setSelected(false);
			img_mine.setSelected(false);
			break;
		case 4:
			img_hot.setSelected(false);
			img_previous.setSelected(false);
			img_nupai.setSelected(false);
			img_colleciton.setSelected(true);
			img_mine.setSelected(false);
			break;
		case 5:
			img_hot.setSelected(false);
			img_previous.setSelected(false);
			img_nupai.setSelected(false);
			img_colleciton.setSelected(false);
			img_mine.setSelected(true);
			break;
		default:
			break;
		}

	}
	/**
	 * 切换tab
	 */
	public  void showTab(int idx) {

		// Each fragment gets its own transaction, shown if it is the target and hidden otherwise;
		// for example, idx 1 with five fragments commits one show and four hides.
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			FragmentTransaction ft = obtainFragmentTransaction(idx);
			
			if (idx == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commitAllowingStateLoss();
		}
		currentTab = idx; // 更新目标tab为当前tab
		

	}

	/**
	 * 获取一个带动画的FragmentTransaction
	 */
	private  FragmentTransaction obtainFragmentTransaction(int index) {
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		// 设置切换动画
		if (index > currentTab) {
			 ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		} else {
			 ft.setCustomAnimations(R.anim.slide_right_in,R.anim.slide_right_out);
		}	
		return ft;
	}


	public  int getCurrentTab() {
		return currentTab;
	}

	public  Fragment getCurrentFragment() {
		return fragments.get(currentTab);
	}


	
	
}
