/*
 * Fragment for the user tab: it shows Commons.USER_NAME on each resume, and one click handler
 * serves seven rows. Each row maps to an activity, and while Commons.IS_LOGIN is false every row
 * except settings opens LoginActivity instead.
 */
package com.brilania.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilania.common.Commons;
import com.brilania.lunu.R;

/**
 * “我的”页（第4个tab）：个人信息、车辆信息、评论、拍照、征集、设置、意见反馈。
 * 除设置外的各项都按 Commons.USER_ID 取数据，未登录时先打开登录页。
 */
public class UserFragment extends Fragment implements View.OnClickListener {

	private TextView txtName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_main, container, false);
		txtName = (TextView) view.findViewById(R.id.txt_name);
		int[] rows = { R.id.rel_personalinfo, R.id.rel_vehicleinfo,
				R.id.rel_comment, R.id.rel_nupai, R.id.rel_collection,
				R.id.rel_setting, R.id.rel_feedback };
		// All rows share this fragment as their listener, so onClick tells them apart by id.
		for (int id : rows) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	// FragmentTabAdapter 切换tab时也会手动调用，登录、退出后刷新用户名
	@Override
	public void onResume() {
		super.onResume();
		txtName.setText(Commons.USER_NAME);
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		switch (v.getId()) {
		case R.id.rel_personalinfo:
			target = PersonalInfoActivity.class;
			break;
		case R.id.rel_vehicleinfo:
			target = VehicleInfoActivity.class;
			break;
		case R.id.rel_comment:
			target = CommentsActivity.class;
			break;
		case R.id.rel_nupai:
			target = MyPhotoActivity.class;
			break;
		case R.id.rel_collection:
			target = MyCollectionActivity.class;
			break;
		case R.id.rel_feedback:
			target = FeedBackActivity.class;
			break;
		default:
			// Of the registered rows, only rel_setting reaches this branch.
			target = SettingActivity.class;
			break;
		}
		// Example: tapping the comment row while logged out opens LoginActivity; tapping settings
		// always opens SettingActivity.
		if (target != SettingActivity.class && !Commons.IS_LOGIN) {
			target = LoginActivity.class;
		}
		startActivity(new Intent(getActivity(), target));
	}
}
