/*
 * Binds each MyPhotoList record to a row of the user_myphoto_item layout, showing a row number,
 * address, creation time, remark, five photos and a review-state label. getView reuses a row's
 * cached holder when the ListView hands back a recycled view, and otherwise inflates the layout
 * and caches its child views. Each photo is loaded from imgServerUrl plus "/" plus the record's
 * file name, or shows pic_logo when the name is null or empty. A tap on any photo opens
 * BigPicActivity with the row's five photo URLs and the index of the photo that was tapped.
 */
package com.brilania.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilania.common.StringUtils;
import com.brilania.common.TimeUtil;
import com.brilania.lunu.R;
import com.brilania.user.BigPicActivity;
import com.brilania.view.MTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class MyPhotoListAdapter extends ArrayAdapter<MyPhotoList> {

	/**
	 * Caches the child views of one inflated row so that findViewById runs only when a row is
	 * first inflated, not on every rebind.
	 */
	public class ViewHolderMyPhotoList {
		private TextView no;
		private TextView addressAbstract;
		private MTextView comment;
		private ImageView headstockPhoto;
		private ImageView tailstockPhoto;
		private ImageView carbodyPhoto;
		private ImageView surroundingPhoto1;
		private ImageView surroundingPhoto2;
		private TextView state;
		private TextView createDate;

	}

	/**
	 * These are shared by every row and by the click listeners, which read data and imgServerUrl
	 * when the tap happens.
	 */
	private Context context;
	private List<MyPhotoList> data;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	// 服务器图片路径
	private String imgServerUrl;

	/**
	 * Resource id 0 is passed to ArrayAdapter because getView inflates its own layout and never
	 * uses the default one.
	 */
	public MyPhotoListAdapter(Context context, List<MyPhotoList> objects,
			ListView listview, ImageLoader load, DisplayImageOptions opt,
			String imgServerUrl) {

		super(context, 0, objects);

		this.context = context;

		this.data = objects;

		imageLoader = load;

		options = opt;

		this.imgServerUrl = imgServerUrl;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		 Log.i("getView==", "getView=");
		// A non-null convertView is a recycled row whose tag already holds its holder, so only a
		// null one needs inflating.
		View rowView = convertView;

		ViewHolderMyPhotoList holder;
		if (rowView == null) {

			// The layout is inflated with a null parent, so the row is built without the parent's
			// layout params.
			rowView = LayoutInflater.from(context).inflate(
					R.layout.user_myphoto_item, null);
			holder = new ViewHolderMyPhotoList();
			// NO
			holder.no = (TextView) rowView.findViewById(R.id.no);
			// 位置
			holder.addressAbstract = (TextView) rowView
					.findViewById(R.id.address);
			// 时间
			holder.createDate = (TextView) rowView.findViewById(R.id.time);
			// 备注
			holder.comment = (MTextView) rowView.findViewById(R.id.remark);
			// 车头照
			holder.headstockPhoto = (ImageView) rowView
					.findViewById(R.id.img_headstockPhoto);
			// 车尾照
			holder.tailstockPhoto = (ImageView) rowView
					.findViewById(R.id.img_tailstockPhoto);
			// 车身照
			holder.carbodyPhoto = (ImageView) rowView
					.findViewById(R.id.img_carbodyPhoto);
			// 周围环境图1
			holder.surroundingPhoto1 = (ImageView) rowView
					.findViewById(R.id.img_surroundingPhoto1);
			// 周围环境图2
			holder.surroundingPhoto2 = (ImageView) rowView
					.findViewById(R.id.img_surroundingPhoto2);

			// Button is a TextView subclass, so it fits the TextView-typed state field.
			holder.state = (Button) rowView
					.findViewById(R.id.state);

			// The holder is stored as the row's tag, which is how the else branch below finds it
			// again.
			rowView.setTag(holder);
		} else {
			holder = (ViewHolderMyPhotoList) rowView.getTag();
		}

		//NO
		holder.no.setText("NO." + String.valueOf(position + 1));

		// 位置（摘要）
		if (data.get(position).getAddressAbstract() != null && !data.get(position).getAddressAbstract().toString().equals("")) {
			holder.addressAbstract.setText("位置："+StringUtils.isNull2String(data.get(position).getAddressAbstract()));
		} else {
			holder.addressAbstract.setText("位置：");
		}

		

		// 时间
		if (data.get(position).getCreateDate() != null && !data.get(position).getCreateDate().toString().equals("") ) {
			 // The stored create date is divided by 1000 before it goes to spToTime, so
			 // "1500000000000" is passed on as "1500000000"; a value that is not a whole number
			 // makes Long.valueOf throw.
			 long lcc_time = Long.valueOf(data.get(position).getCreateDate())  / 1000L ; 
			 holder.createDate.setText("时间："+TimeUtil.spToTime(String.valueOf(lcc_time), "yyyy年MM月dd日 HH:mm"));
		} else {
			holder.createDate.setText("时间："); 
		}
		
		// 备注
		if (data.get(position).getComment() != null && !data.get(position).getComment().toString().equals("")  && !data.get(position).getComment().toString().equals("null")  ) {
			// Besides null and empty, a remark stored as the literal text "null" also falls to the
			// bare "备注：" label.
			String str = "备注：" + data.get(position).getComment();
			holder.comment.setMText(str);
			holder.comment.invalidate();
		} else {
			// Every field on a recycled row is overwritten in both branches, so no text from the
			// row's previous record is left showing.
			holder.comment.setText("备注：");
		}

		//车头照
		final String imageUrlhead = data.get(position).getHeadstockPhoto();
		 Log.i("imageUrl==", "imageUrl=" + imageUrlhead);
		// The tag is reset on every bind, so on a recycled view it always names the row the view
		// currently shows, and the click listener reads it back from there.
		holder.headstockPhoto.setTag(position);
		if (imageUrlhead != null && !imageUrlhead.equals("")  ) {
			// The full URL is the server path, a slash and the file name, e.g. "base" and "a.jpg"
			// give "base/a.jpg".
			imageLoader.displayImage(imgServerUrl + "/" + imageUrlhead,
					holder.headstockPhoto, options);

		} else {
			// The placeholder also replaces any image a recycled view still held from its earlier
			// row.
			holder.headstockPhoto.setImageResource(R.drawable.pic_logo);
		}
			
		// 图片点击事件
		holder.headstockPhoto.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 构建意图
						Intent i = new Intent(context, BigPicActivity.class);
						// The tag holds the Integer set at bind time, so toString and parseInt
						// give back that row's index.
						int position = Integer.parseInt(v.getTag().toString());
						ArrayList<String> arrayImage = new ArrayList<String>();
						// The list always has five entries in this fixed order (head, tail, body,
						// surroundings 1 and 2), so each photo's index is the same for every row
						// whatever its click source; an empty or null name still gets an entry
						// built from it.
						arrayImage.add(imgServerUrl + "/" + data.get(position).getHeadstockPhoto());
						arrayImage.add(imgServerUrl + "/" + data.get(position).getTailstockPhoto());
						arrayImage.add(imgServerUrl + "/" + data.get(position).getCarbodyPhoto());
						arrayImage.add(imgServerUrl + "/" + data.get(position).getSurroundingPhoto1());
						arrayImage.add(imgServerUrl + "/" + data.get(position).getSurroundingPhoto2());
						i.putStringArrayListExtra("filepath",arrayImage);
						// Index 0 tells BigPicActivity to start at the head photo, the first of
						// the five entries.
						i.putExtra("position", 0);
						// 跳转
						context.startActivity(i);

					}
				});

		 //车尾照
		 final String imageUrltail = data.get(position).getTailstockPhoto();
		 Log.i("imageUrl==", "imageUrl=" + imageUrltail);
		 // The tail photo repeats the head photo's tag, load and click steps, with its own index
		 // in the list.
		 holder.tailstockPhoto.setTag(position);
		 if (imageUrltail != null && !imageUrltail.equals("")) {
		 imageLoader.displayImage(imgServerUrl + "/" + imageUrltail,
		 holder.tailstockPhoto, options);
		
		 } else {
		 holder.tailstockPhoto.setImageResource(R.drawable.pic_logo);
		 }
		
		 // 图片点击事件
		 holder.tailstockPhoto.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
		 // 构建意图
		 Intent i = new Intent(context, BigPicActivity.class);
		 int position = Integer.parseInt(v.getTag().toString());
		 ArrayList<String> arrayImage = new ArrayList<String>();
			arrayImage.add(imgServerUrl + "/" + data.get(position).getHeadstockPhoto());
			arrayImage.add(imgServerUrl + "/" + data.get(position).getTailstockPhoto());
			arrayImage.add(imgServerUrl + "/" + data.get(position).getCarbodyPhoto());
			arrayImage.add(imgServerUrl + "/" + data.get(position).getSurroundingPhoto1());
			arrayImage.add(imgServerUrl + "/" + data.get(position).getSurroundingPhoto2());
		 i.putStringArrayListExtra("filepath",arrayImage);
		 // Index 1 matches the tail photo's place in the list.
		 i.putExtra("position", 1);
		 // 跳转
		 context.startActivity(i);
		
		 }
		 });
			
		 //车身照
		 final String imageUrlbody = data.get(position).getCarbodyPhoto();
		 Log.i("imageUrl==", "imageUrl=" + imageUrlbody);
		 holder.carbodyPhoto.setTag(position);
		 if (imageUrlbody != null && !imageUrlbody.equals("")) {
			 imageLoader.displayImage(imgServerUrl + "/" + imageUrlbody,
					 holder.carbodyPhoto, options);
		
		 } else {
			 holder.carbodyPhoto.setImageResource(R.drawable.pic_logo);
		 }
		 
		 // 图片点击事件
		 holder.carbodyPhoto.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
		 // 构建意图
		 Intent i = new Intent(context, BigPicActivity.class);
		 int position = Integer.parseInt(v.getTag().toString());
		 ArrayList<String> arrayImage = new ArrayList<String>();
		 arrayImage.add(imgServerUrl + "/" + data.get(position).getHeadstockPhoto());
		 arrayImage.add(imgServerUrl + "/" + data.get(position).getTailstockPhoto());
		 arrayImage.add(imgServerUrl + "/" + data.get(position).getCarbodyPhoto());
		 arrayImage.add(imgServerUrl + "/" + data.get(position).getSurroundingPhoto1());
		 arrayImage.add(imgServerUrl + "/" + data.get(position).getSurroundingPhoto2());
		 i.putStringArrayListExtra("filepath",arrayImage);
		 // Index 2 matches the body photo's place in the list.
		 i.putExtra("position", 2);
		 // 跳转
		 context.startActivity(i);
		 
		 }
		 });
		 
		 //周围图1
		 final String imageUrlsurrounding1 = data.get(position).getSurroundingPhoto1();
		 Log.i("imageUrl==", "imageUrl=" + imageUrlsurrounding1);
		 holder.surroundingPhoto1.setTag(position);
		 if (imageUrlsurrounding1 != null && !imageUrlsurrounding1.equals("")) {
			 imageLoader.displayImage(imgServerUrl + "/" + imageUrlsurrounding1,
					 holder.surroundingPhoto1, options);
			 
		 } else {
			 holder.surroundingPhoto1.setImageResource(R.drawable.pic_logo);
		 }
		 
		 // 图片点击事件
		 holder.surroundingPhoto1.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
		 // 构建意图
		 Intent i = new Intent(context, BigPicActivity.class);
		 int position = Integer.parseInt(v.getTag().toString());
		 ArrayList<String> arrayImage = new ArrayList<String>();
		 arrayImage.add(imgServerUrl + "/" + data.get(position).getHeadstockPhoto());
		 arrayImage.add(imgServerUrl + "/" + data.get(position).getTailstockPhoto());
		 arrayImage.add(imgServerUrl + "/" + data.get(position).getCarbodyPhoto());
		 arrayImage.add(imgServerUrl + "/" + data.get(position).getSurroundingPhoto1());
		 arrayImage.add(imgServerUrl + "/" + data.get(position).getSurroundingPhoto2());
		 i.putStringArrayListExtra("filepath",arrayImage);
		 // Index 3 matches the first surroundings photo's place in the list.
		 i.putExtra("position", 3);
		 // 跳转
		 context.startActivity(i);
		 
		 }
		 });
		 
		//周围图2
		final String imageUrlsurrounding2 = data.get(position).getSurroundingPhoto2();
		Log.i("imageUrl==", "imageUrl=" + imageUrlsurrounding2);
		holder.surroundingPhoto2.setTag(position);
		if (imageUrlsurrounding2 != null && !imageUrlsurrounding2.equals("")) {
			imageLoader.displayImage(imgServerUrl + "/" + imageUrlsurrounding2,
					holder.surroundingPhoto2, options);
			
		} else {
			holder.surroundingPhoto2.setImageResource(R.drawable.pic_logo);
		}
		
		// 图片点击事件
		holder.surroundingPhoto2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 构建意图
				Intent i = new Intent(context, BigPicActivity.class);
				int position = Integer.parseInt(v.getTag().toString());
				ArrayList<String> arrayImage = new ArrayList<String>();
				arrayImage.add(imgServerUrl + "/" + data.get(position).getHeadstockPhoto());
				arrayImage.add(imgServerUrl + "/" + data.get(position).getTailstockPhoto());
				arrayImage.add(imgServerUrl + "/" + data.get(position).getCarbodyPhoto());
				arrayImage.add(imgServerUrl + "/" + data.get(position).getSurroundingPhoto1());
				arrayImage.add(imgServerUrl + "/" + data.get(position).getSurroundingPhoto2());
				i.putStringArrayListExtra("filepath",arrayImage);
				// Index 4 matches the second surroundings photo's place in the list.
				i.putExtra("position", 4);
				// 跳转
				context.startActivity(i);
				
			}
		});

		
		// 审核状态，目前固定为待审核
		int stateValue = 0; 
		// Each case sets the label, the outline drawable and the text colour together, so a
		// recycled button never mixes one state's text with another state's styling.
		switch (stateValue) {
		case  0:
			holder.state.setText("待审核");
			holder.state.setBackgroundResource(R.drawable.shape_stroke_blue);
			holder.state.setTextColor(context.getResources().getColor(R.color.color_lightblue));
			break;
		case  1:
			holder.state.setText("已通过");
			holder.state.setTextColor(context.getResources().getColor(R.color.lightdarkgrey));
			holder.state.setBackgroundResource(R.drawable.shape_stroke_gray);
			break;
		case  2:
			holder.state.setText("未通过");
			holder.state.setBackgroundResource(R.drawable.shape_stroke_red);
			holder.state.setTextColor(context.getResources().getColor(R.color.color_red));
			break;

		// A value other than 0, 1 or 2 leaves the button exactly as it was when recycled.
		default:
			break;
		}
		
		
		return rowView;
	}

}
