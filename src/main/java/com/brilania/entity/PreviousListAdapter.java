/*
 * Binds each PreviousList article to a previouslist_item row, reusing cached child views on
 * recycled rows. Each row gets a title, which is shortened on screens where Commons.Width is under
 * 480; an image loaded from the record's URL or pic_default; and a comment-count button whose
 * listener opens HotDetailActivity for that article. The publish date sets the badge colour by
 * whether it is today, yesterday, the day before or older, and fills the day and Chinese
 * month-and-year labels.
 */
package com.brilania.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilania.common.Commons;
import com.brilania.common.StringUtils;
import com.brilania.home.HotDetailActivity;
import com.brilania.lunu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PreviousListAdapter extends ArrayAdapter<PreviousList> {

	private Context context;
	private List<PreviousList> data;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Holds one row's child views so that rebinding a recycled row skips findViewById.
	 */
	public class ViewHolderPreviousList {

		public TextView lblcontent;
		public TextView lblDay;
		public TextView lblMonth;
		public ImageView imgtop;
		public Button btnComment;
		public RelativeLayout rlyout;

	}

	/**
	 * The context is kept for inflating rows, loading drawables and starting HotDetailActivity
	 * from the button listener.
	 */
	public PreviousListAdapter(Context context, List<PreviousList> objects,
			ListView listview, ImageLoader load, DisplayImageOptions opt) {

		super(context, 0, objects);

		this.context = context;

		this.data = objects;

		imageLoader = load;

		options = opt;

	}

	@SuppressLint({ "DefaultLocale", "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("getView==", "getView=");
		View rowView = convertView;
		ViewHolderPreviousList holder;
		if (rowView == null) {

			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.previouslist_item, null);
			holder = new ViewHolderPreviousList();
			holder.lblDay = (TextView) rowView.findViewById(R.id.lblDay);
			holder.lblMonth = (TextView) rowView.findViewById(R.id.lblMonth);
			holder.imgtop = (ImageView) rowView.findViewById(R.id.imgtop);
			holder.lblcontent = (TextView) rowView.findViewById(R.id.lblcontent);
			holder.rlyout = (RelativeLayout) rowView.findViewById(R.id.rly02);
			holder.btnComment = (Button) rowView.findViewById(R.id.btnComment);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolderPreviousList) rowView.getTag();
		}

		String title = data.get(position).getTitle();
		// A title longer than 13 characters is cut to its first 13 plus "...", but only when
		// Commons.Width is below 480; otherwise it is shown in full.
		if (Commons.Width < 480 && title.length() > 13) {
			holder.lblcontent.setText(title.subSequence(0, 13) + "...");
		} else {
			holder.lblcontent.setText(title);
		}
		
		String imageUrl = data.get(position).getImageName();
		// 评论数
		int icomment = data.get(position).getCommentCount();
		// 重置评论按钮文字
		holder.btnComment.setText(String.valueOf(icomment)
				+ "评论");
				
		// 为了方便触发事件，单独给lvButton加事件
		holder.btnComment.setOnClickListener(new lvButtonListener(position));
			
		if (imageUrl != null && !imageUrl.equals("")) {
			// Unlike the photo adapter, the image name is passed to the loader as the whole URL,
			// with no server prefix.
			imageLoader.displayImage(imageUrl, holder.imgtop, options);

		} else {
			holder.imgtop.setImageDrawable(context.getResources().
					getDrawable(R.drawable.pic_default));
		}

		// 时间
		long lcc_time;
		String publishDate = data.get(position).getPublishDate();
		// An empty publish date becomes 0, so the row shows the epoch date in the device time zone
		// and the grey badge.
		if(StringUtils.isNullString(publishDate)){
			lcc_time=0;
		}else{
			lcc_time = Long.valueOf(publishDate);
		}
		Date date = new Date(lcc_time);

		// 获取当前时间并计算相关数据
		Calendar todayCalendar = Calendar.getInstance(); // 今天
		
		Calendar yesterdayCalendar = Calendar.getInstance(); // 昨天
		Calendar theDBYCalendar = Calendar.getInstance(); // 前天
		Calendar calendar = Calendar.getInstance(); // 数据源

		Date todayDate = new Date(); // 今天

		// 今天
		todayCalendar.setTime(todayDate);

		// 昨天
		todayCalendar.add(Calendar.DAY_OF_MONTH, -1);
		// Stepping todayCalendar back one day and copying it gives yesterday, and a second step
		// gives the day before; it is then reset to now so that the today test compares the
		// current date.
		yesterdayCalendar.setTime(todayCalendar.getTime());

		// 前天
		todayCalendar.add(Calendar.DAY_OF_MONTH, -1);
		theDBYCalendar.setTime(todayCalendar.getTime());

		todayCalendar.setTime(todayDate); // 今天
		calendar.setTime(date);// 选择的日期

		// Comparing YEAR together with DAY_OF_YEAR keeps year boundaries right: on January 1,
		// yesterday is December 31 of the year before and still matches.
		if (todayCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
				todayCalendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
			holder.rlyout.setBackgroundColor(Color.RED);
			
		} else if (yesterdayCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
				yesterdayCalendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) { 

			holder.rlyout.setBackgroundColor(Color.parseColor("#60B5DE")); 
			
		} else if (theDBYCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
				theDBYCalendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) { 

			holder.rlyout.setBackgroundColor(Color.parseColor("#4CAE7F"));
			

		} else { 
			holder.rlyout.setBackgroundColor(Color.parseColor("#C0C0C0"));
		}

		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to get 1 to 12 for the switch below.
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// The day is padded to two digits, so 5 shows as "05".
		String sDay = String.format("%02d", day); 
		holder.lblDay.setText(sDay);
		
		String sMonth = "";
		switch(month) {
		case 1 :
			sMonth = "一月";
			break;
		case 2 :
			sMonth = "二月";
			break;
		case 3 :
			sMonth = "三月";
			break;
		case 4:
			sMonth = "四月";
			break;
		case 5:
			sMonth = "五月";
			break;
		case 6:
			sMonth = "六月";
			break;
		case 7:
			sMonth = "七月";
			break;
		case 8:
			sMonth = "八月";
			break;
		case 9:
			sMonth = "九月";
			break;
		case 10:
			sMonth = "十月";
			break;
		case 11:
			sMonth = "十一月";
			break;
		case 12:
			sMonth = "十二月";
			break;
		default:
			break;
		}
		// Month 3 gives "三月." and the year then follows after a space; a month outside 1 to 12
		// would leave just "." before the year.
		String sInfo = String.format("%s.",sMonth);
		sInfo = String.format("%s %d",sInfo,year);
		holder.lblMonth.setText(sInfo);

		return rowView;
	}
	
	// 实现按钮监听功能
		class lvButtonListener implements View.OnClickListener {
			private int position;

			// 构造器，传入当前位置
			lvButtonListener(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {
				v.getId();
				Log.e("22222", "22222");
				// The article id comes from data at tap time, using the stored position, and is
				// passed with type 1 to HotDetailActivity.
				Intent i = new Intent(context, HotDetailActivity.class);
				String articleId = data.get(position).getArticleId();
				i.putExtra("articleId", articleId);
				i.putExtra("type", 1);
				context.startActivity(i);
			}
		}
		
	

}
