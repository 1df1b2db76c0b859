/*
 * Shows full-size photos in a swipeable gallery that starts at the "position" extra. Its adapter
 * is fed either from the in-memory preview bitmaps (when "isdata" is present) or from a "filepath"
 * list of image paths loaded through ImageLoader. The title follows the selected index 0..4 as
 * front, rear, side and two surroundings photos.
 */
package com.brilania.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.brilania.entity.BigPicAdapter;
import com.brilania.lunu.R;
import com.brilania.view.MGallery;
import com.brilania.view.TopTitleView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 大图浏览界面
 */
public class BigPicActivity extends Activity {

	private TopTitleView topTitleView;
	public MGallery images_ga;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageView bigImage;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏title
  		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.user_bigpic);
       
        topTitleView = (TopTitleView) findViewById(R.id.rl_toptitle);
		// This title is replaced by the photo name below for positions 0..4.
		topTitleView.show("关于路怒",true,"");
		topTitleView.btn_right.setCompoundDrawables(null, null, null, null);
		topTitleView.btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BigPicActivity.this.finish();
			}
		});
		imageLoader =ImageLoader.getInstance();
		// Empty URIs show the app logo, and loaded images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.icon_logo)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
		// Defaults to the first photo when no position is passed.
		int position = getIntent().getIntExtra("position", 0);
		images_ga = (MGallery) findViewById(R.id.bigpic_gallery);
		BigPicAdapter imageAdapter;
		
		// Only the presence of "isdata" is checked; its value is ignored.
		if(getIntent().hasExtra("isdata")){
			Bundle bundlePic = getIntent().getExtras();
			// This array stays empty; being non-null, it only makes the adapter show the preview
			// bitmaps held in Commons.
			Bitmap arrBitmapstemp[]= new Bitmap[5];
			imageAdapter = new BigPicAdapter(null, this, imageLoader, options, true, arrBitmapstemp);
		}else{
			// Paths mode: the adapter gets the image list from the "filepath" extra and no bitmap
			// array.
			ArrayList<String> arrayImage = getIntent().getStringArrayListExtra("filepath");
			imageAdapter = new BigPicAdapter(arrayImage, this, imageLoader, options, false, null);
		}
		images_ga.setAdapter(imageAdapter);
		images_ga.setSelection(position);
		// Sets the title for the starting photo; positions beyond 4 keep the earlier title.
		switch (position) {
		case 0:
			topTitleView.toptv.setText("车前照");
			break;
		case 1:
			topTitleView.toptv.setText("车后照");
			break;
		case 2:
			topTitleView.toptv.setText("侧面照");
			break;
		case 3:
			topTitleView.toptv.setText("环境照1");
			break;
		case 4:
			topTitleView.toptv.setText("环境照2");
			break;
		default:
			break;
		}
		images_ga.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Keeps the title in step with the photo as the user swipes, using the same
				// index-to-name mapping as the initial switch.
				switch (position) {
				case 0:
					topTitleView.toptv.setText("车前照");
					break;
				case 1:
					topTitleView.toptv.setText("车后照");
					break;
				case 2:
					topTitleView.toptv.setText("侧面照");
					break;
				case 3:
					topTitleView.toptv.setText("环境照1");
					break;
				case 4:
					topTitleView.toptv.setText("环境照2");
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
