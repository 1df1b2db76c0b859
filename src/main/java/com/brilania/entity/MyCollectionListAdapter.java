/*
 * Fills ListView rows from MyCollectionList items using the user_mycollection_item layout, caching
 * its views in a ViewHolderMyCollectionList kept as the row's tag. Each bind writes a 1-based row
 * number, four labelled fields and a status badge. It also wires the detail area to open
 * MyCollectionDetailActivity with the item's collectionId. A missing value leaves only the label
 * prefix, and every field is rewritten on each bind, so recycled rows never show stale data.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilania.common.TimeUtil;
import com.brilania.lunu.R;
import com.brilania.user.MyCollectionDetailActivity;
import com.brilania.view.MTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyCollectionListAdapter extends ArrayAdapter<MyCollectionList> {

	private Context context;

	private List<MyCollectionList> data;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public class ViewHolderMyCollectionList {
		private TextView no;// NO.8
		private TextView modelName;
		private TextView createTime;
		private TextView plateNumber;
		private MTextView vehicleInfo;
		private TextView state;
		private LinearLayout detail;
	}

	public MyCollectionListAdapter(Context context, List<MyCollectionList> objects,
			ListView listviews, ImageLoader load, DisplayImageOptions opt) {
		super(context, 0, objects);
		this.context = context;
		this.data = objects;
		this.imageLoader = load;
		this.options = opt;
	}

	@SuppressLint("InlinedApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.i("getView==", "getView=");
		ViewHolderMyCollectionList holder;
		View rowView = convertView;
		if (rowView == null) {
			// 导入列布局
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.user_mycollection_item, null);
			holder = new ViewHolderMyCollectionList();
			// 赋值
			holder.no = (TextView) rowView.findViewById(R.id.no);
			holder.vehicleInfo=(MTextView)rowView.findViewById(R.id.remark);
			holder.modelName = (TextView) rowView.findViewById(R.id.vehiclename);
			holder.createTime=(TextView)rowView.findViewById(R.id.time);
			holder.plateNumber=(TextView)rowView.findViewById(R.id.platenumber);
			holder.state=(TextView)rowView.findViewById(R.id.state);
			holder.detail=(LinearLayout)rowView.findViewById(R.id.detail);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolderMyCollectionList) rowView.getTag();
		}
		// 得到数据
		holder.no.setText("NO."+(position + 1) +"");
		if (data.get(position).getModelName() != null && !data.get(position).getModelName().toString().equals("")) {
			holder.modelName.setText("提交车辆：" + data.get(position).getModelName());
		} else {
			holder.modelName.setText("提交车辆：");
		}
		// createTime is epoch milliseconds, and dividing by 1000 gives the seconds spToTime takes:
		// "1600000000999" becomes 1600000000. Non-numeric text makes parseLong throw.
		if (data.get(position).getCreateTime() != null && !data.get(position).getCreateTime().toString().equals("")) {
			String ss = data.get(position).getCreateTime().toString();
			String time = TimeUtil.spToTime((Long.parseLong(ss) / 1000 + ""), "yyyy-MM-dd HH:mm");
			holder.createTime.setText("提交时间："+time);
		} else {
			holder.createTime.setText("提交时间：");
		}
		// Plate number and vehicle info also treat the literal text "null" as missing, besides
		// null and "".
		if ((data.get(position).getPlateNumber() != null && !data.get(position).getPlateNumber().toString().equals(""))
				&&!data.get(position).getPlateNumber().toString().equals("null")) {
			holder.plateNumber.setText("车牌号码：" + data.get(position).getPlateNumber());
		} else {
			holder.plateNumber.setText("车牌号码：");
		}
		if ((data.get(position).getVehicleInfo() != null
				&& !data.get(position).getVehicleInfo().toString().equals("")
				&&!data.get(position).getVehicleInfo().toString().equals("null"))) {
			
			String str = "车辆信息：" + data.get(position).getVehicleInfo();
			// Filled text goes through setMText while the empty case uses setText. invalidate
			// follows both paths so the custom view redraws.
			holder.vehicleInfo.setMText(str);
			holder.vehicleInfo.invalidate();
		} else {
			holder.vehicleInfo.setText("车辆信息：");
			holder.vehicleInfo.invalidate();
		}
		// 设置状态
		int state = 0;
		// Each case sets the label, the outline drawable and the text color together, keeping the
		// badge's three properties in step.
		switch (state) {
		case 0:
			holder.state.setText("待审核");
			holder.state.setBackgroundResource(R.drawable.shape_stroke_blue);
			holder.state.setTextColor(context.getResources().getColor(R.color.color_lightblue));
			break;
		case 1:
			holder.state.setText("已通过");
			holder.state.setTextColor(context.getResources().getColor(R.color.lightdarkgrey));
			holder.state.setBackgroundResource(R.drawable.shape_stroke_gray);
			break;
		case 2:
			holder.state.setText("未通过");
			holder.state.setBackgroundResource(R.drawable.shape_stroke_red);
			holder.state.setTextColor(context.getResources().getColor(R.color.color_red));
			break;
		}
		//detail
		holder.detail.setTag(position);
		holder.detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i =new Intent(context,MyCollectionDetailActivity.class);
				 // The tag holds the Integer set above; toString then parseInt turns it back into
				 // an index into data.
				 int position =Integer.parseInt(v.getTag().toString());
				  i.putExtra("collectionId",data.get(position).getCollectionId());
				  context.startActivity(i);
			}
		});
		return rowView;
	}

}
