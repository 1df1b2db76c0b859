/*
 * Fragment with a checkbox and a button: the button starts TakePhotoActivity only while the box is
 * ticked, and otherwise shows a short toast asking the user to agree first.
 */
package com.brilania.nupai;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.brilania.lunu.R;

/**
 * 拍照举报说明页（第2个tab）：勾选同意后才能开始拍照。
 */
public class PhotoIntroductionFragment extends Fragment {

	private CheckBox raCheck;
	private Button btnPaizhao;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nupai_photointroduction, container, false);
		raCheck = (CheckBox) view.findViewById(R.id.ra_check);
		btnPaizhao = (Button) view.findViewById(R.id.paizhao);
		btnPaizhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is read at click time, so unticking the box blocks the button again.
				if (raCheck.isChecked()) {
					startActivity(new Intent(getActivity(), TakePhotoActivity.class));
				} else {
					Toast.makeText(getActivity(), "请先阅读并同意拍照须知", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return view;
	}
}
