/*
 * Builds a title bar by inflating the title_view layout into itself and exposing its title text
 * and left and right buttons; after construction, callers set them through show.
 */
package com.brilania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilania.lunu.R;

public class TopTitleView extends RelativeLayout{
	
	private RelativeLayout moreView; 
	public TextView toptv;
	public Button btn_right,btn_left;
	private Context mContext;
	public TopTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public TopTitleView(Context context) {
		super(context);
		initView(context);
	}
	
	/**
	 * Passing isback as true leaves the left button's visibility unchanged; righttitle must not be
	 * null, and an empty string hides the right button.
	 */
	public void show(String title,boolean isback, String righttitle){
		toptv.setText(title);
		if(!isback){
			btn_left.setVisibility(View.INVISIBLE);
		}
		if(righttitle.equals("")){
			// GONE frees the right button's space, while the left button's INVISIBLE keeps its
			// space.
			btn_right.setVisibility(View.GONE);
		}else{
			btn_right.setVisibility(View.VISIBLE);
			btn_right.setText(righttitle);
		}
	}
	
	
	/**
	 * Both constructors call this, so the public fields are set before show runs.
	 */
	private void initView(Context context) {
		mContext = context;
		moreView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.title_view, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		toptv = (TextView) moreView.findViewById(R.id.toptv);
		btn_left=(Button) moreView.findViewById(R.id.btn_back);
		btn_right=(Button) moreView.findViewById(R.id.btn_right);
	}

}
