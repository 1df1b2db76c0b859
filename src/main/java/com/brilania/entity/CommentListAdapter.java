/*
 * Binds a list of CommentList records into ListView rows using one of three layouts. The layout is
 * chosen by the disscussType string ("-1", "0" or "1") that is fixed at construction. getView
 * inflates the layout on first use and caches its views in a ViewHolderCommentList stored as the
 * row's tag, then fills that holder from the item at the given position. disscussType is never
 * reassigned after the constructor, so every recycled row carries the layout and holder fields
 * that match the current mode. In modes "-1" and "1", a tap opens HotDetailActivity with the
 * item's articleId.
 */
package com.brilania.entity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilania.common.Commons;
import com.brilania.common.StringUtils;
import com.brilania.common.TimeUtil;
import com.brilania.home.HotDetailActivity;
import com.brilania.lunu.R;
import com.brilania.view.XCRoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

public class CommentListAdapter extends ArrayAdapter<CommentList> {

	private Context context;

	private List<CommentList> data;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Selects both the row layout and which holder fields get assigned. It is compared with
	 * equals, so it must be non-null and one of "-1", "0" or "1".
	 */
	private String disscussType;

	/**
	 * Holds view references for all three layouts. Only the group matching disscussType is
	 * assigned; the other groups stay null for the life of this adapter.
	 */
	public class ViewHolderCommentList {
		// for my article comment
		public XCRoundImageView myPhoto;
		public TextView articleCommentContent;
		public TextView articleTitle;
		public TextView articleCreateDate;
		// for my replay
		public TextView myReplayuserName;
		public TextView userName;
		public TextView myReplayCreateDate;
		public TextView myReplayContent;
		public TextView discussContent;
		public XCRoundImageView myReplayPhoto;
		// for replay to me
		public XCRoundImageView replayUserPhoto;
		public TextView replayUserName;
		public TextView replayCreateDate;
		public TextView replayToMeContent;
		public TextView myContent;
		public TextView myTime;

	}

	/**
	 * The ImageLoader and options are shared by every row's image request. objects is both the
	 * adapter's backing list and data, which getView indexes by position.
	 */
	public CommentListAdapter(Context context, List<CommentList> objects,
			ListView listviews, ImageLoader load, DisplayImageOptions opt,
			String disscussType) {
		super(context, 0, objects);
		this.context = context;
		this.data = objects;
		this.imageLoader = load;
		this.options = opt;
		this.disscussType = disscussType;
	}

	/**
	 * A new row is inflated and tagged only when convertView is null; otherwise the holder comes
	 * back from the tag. Every text view of the active mode is set on each call, to "" when its
	 * value is missing, so a recycled row never keeps text from its previous position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.i("getView==", "getView=");
		ViewHolderCommentList holder;
		View rowView = convertView;
		if (rowView == null) {
			// 导入列布局
			LayoutInflater inflater = LayoutInflater.from(context);
			if (disscussType.equals("-1")) {
				rowView = inflater.inflate(
						R.layout.user_comment_article_item, null);
			} else if (disscussType.equals("0")) {
				rowView = inflater.inflate(
						R.layout.user_comment_myreplay_item, null);
			} else if (disscussType.equals("1")) {
				rowView = inflater.inflate(
						R.layout.user_comment_replaytome_item, null);
			}

			holder = new ViewHolderCommentList();
			// 赋值
			if (disscussType.equals("-1")) {
				holder.myPhoto = (XCRoundImageView) rowView
						.findViewById(R.id.myphoto);
				holder.articleCommentContent = (TextView) rowView
						.findViewById(R.id.myarticlecomment);
				holder.articleTitle = (TextView) rowView
						.findViewById(R.id.articletitle);
				holder.articleCreateDate = (TextView) rowView
						.findViewById(R.id.time);
			} else if (disscussType.equals("0")) {
				holder.myReplayuserName = (TextView) rowView
						.findViewById(R.id.username);
				holder.userName = (TextView) rowView
						.findViewById(R.id.username1);
				holder.myReplayCreateDate = (TextView) rowView
						.findViewById(R.id.time);
				holder.myReplayContent = (TextView) rowView
						.findViewById(R.id.myreplaycontent);
				holder.discussContent = (TextView) rowView
						.findViewById(R.id.disscusscontent);
				holder.myReplayPhoto = (XCRoundImageView) rowView
						.findViewById(R.id.myphoto);

			} else if (disscussType.equals("1")) {
				holder.replayUserPhoto = (XCRoundImageView) rowView
						.findViewById(R.id.userphoto);
				holder.replayUserName = (TextView) rowView
						.findViewById(R.id.username);
				holder.replayCreateDate = (TextView) rowView
						.findViewById(R.id.time);
				holder.replayToMeContent = (TextView) rowView
						.findViewById(R.id.replaytomecontent);
				holder.myContent = (TextView) rowView
						.findViewById(R.id.myreplaycontent);
				holder.myTime = (TextView) rowView.findViewById(R.id.mytime);
			}

			// Keeping the holder on the view as its tag lets later binds skip the findViewById
			// lookups.
			rowView.setTag(holder);
		} else {
			holder = (ViewHolderCommentList) rowView.getTag();
		}
		// 得到数据
		if (disscussType.equals("-1")) {

			// 处理提交时间
			if ((data.get(position).getArticleCreateDate() != null)
					&& !(data.get(position).getArticleCreateDate().toString()
							.equals(""))) {

				// The stored date is epoch milliseconds as a decimal string, and dividing by 1000
				// gives the seconds spToTime takes. For example, "1500000000123" becomes
				// 1500000000, formatted as yyyy-MM-dd HH:mm. Non-numeric text makes parseLong
				// throw.
				String ss = data.get(position).getArticleCreateDate()
						.toString();
				String time = TimeUtil.spToTime(
						(Long.parseLong(ss) / 1000 + ""), "yyyy-MM-dd HH:mm");
				holder.articleCreateDate.setText(time);
			} else {
				holder.articleCreateDate
						.setText("");
			}

			// 标题
			if ((data.get(position).getArticleTitle() != null && !(data
					.get(position).getArticleTitle().toString().equals("")))) {
				holder.articleTitle.setText(StringUtils
						.isNull2String(data.get(position).getArticleTitle()));
			} else {
				holder.articleTitle.setText("");
			}
			// Comment text also counts as empty when it is the literal string "null", not only
			// when it is null or "".
			if (data.get(position).getArticleCommentContent() != null
					&& !data.get(position).getArticleCommentContent()
							.toString().equals("")
					&& !data.get(position).getArticleCommentContent()
							.toString().equals("null")) {
				
				holder.articleCommentContent
						.setText(data.get(position).getArticleCommentContent()
								);
			} else {
				holder.articleCommentContent.setText("");
			}
			// The listener captures this call's position and is replaced on every bind, so a
			// recycled row opens the article of the item it now shows.
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, HotDetailActivity.class);
					i.putExtra("articleId", data.get(position).getArticleId());
					context.startActivity(i);
				}
			});
			// Modes "-1" and "0" show the same Commons.USER_PHOTO in every row rather than a
			// per-item image.
			imageLoader.displayImage(Commons.USER_PHOTO, holder.myPhoto,
					options);

		} else if (disscussType.equals("0")) {
			if ((data.get(position).getMyReplayCreateDate() != null && !(data
					.get(position).getMyReplayCreateDate().toString().equals("")))) {
				// In this mode the text is parsed as milliseconds straight into a Date, with no
				// division by 1000 as in mode "-1". Long.valueOf throws on non-numeric text.
				String replayDate = data.get(position).getMyReplayCreateDate();
				long lcc_time = Long.valueOf(replayDate);
				Date date = new Date(lcc_time);
				holder.myReplayCreateDate.setText(TimeUtil.ToDateName(date));
			} else {
				holder.myReplayCreateDate.setText("");
			}
			if ((data.get(position).getMyReplayuserName() != null && !(data
					.get(position).getMyReplayuserName().toString().equals("")))) {
				holder.myReplayuserName.setText(StringUtils
						.isNull2String(data.get(position).getMyReplayuserName()));
			} else {
				holder.myReplayuserName.setText("");
			}
			// username1 gets the same getMyReplayuserName value as username above.
			if ((data.get(position).getMyReplayuserName() != null && !(data
					.get(position).getMyReplayuserName().toString().equals("")))) {
				holder.userName.setText(StringUtils
						.isNull2String(data.get(position).getMyReplayuserName()));
			} else {
				holder.userName.setText("");
			}
			if (data.get(position).getMyReplayContent() != null
					&& !data.get(position).getMyReplayContent().toString()
							.equals("")
					&& !data.get(position).getMyReplayContent().toString()
							.equals("null")) {
				holder.myReplayContent.setText(data.get(position)
						.getMyReplayContent());
			} else {
				holder.myReplayContent.setText("");
			}
			if (data.get(position).getDiscussContent() != null
					&& !data.get(position).getDiscussContent().toString()
							.equals("")
					&& !data.get(position).getDiscussContent().toString()
							.equals("null")) {
				holder.discussContent.setText(data.get(position)
						.getDiscussContent());
			} else {
				holder.discussContent.setText("");
			}
			imageLoader.displayImage(Commons.USER_PHOTO, holder.myReplayPhoto,
					options);
		} else if (disscussType.equals("1")) {
			String userPhoto = data.get(position).getReplayUserPhoto();
			// A per-item photo URL is loaded when present. Otherwise the logo drawable is set, so
			// a recycled view does not keep the previous row's photo.
			if (userPhoto != null&&!userPhoto.equals("")) {
				imageLoader
						.displayImage(userPhoto, holder.replayUserPhoto, options);
			} else {
				holder.replayUserPhoto.setImageResource(R.drawable.icon_logo);
			}

			if ((data.get(position).getReplayCreateDate() != null && !(data
					.get(position).getReplayCreateDate().toString().equals("")))) {
				String replayDate = data.get(position).getReplayCreateDate();
				long lcc_time = Long.valueOf(replayDate);
				Date date = new Date(lcc_time);
				holder.replayCreateDate.setText(TimeUtil.ToDateName(date));
			} else {
				holder.replayCreateDate.setText("");
			}
			if ((data.get(position).getReplayUserName() != null && !(data
					.get(position).getReplayUserName().toString().equals("")))) {
				holder.replayUserName.setText(StringUtils
						.isNull2String(data.get(position).getReplayUserName()));
			} else {
				holder.replayUserName.setText("");
			}
			if (data.get(position).getReplayToMeContent() != null
					&& !data.get(position).getReplayToMeContent().toString()
							.equals("")
					&& !data.get(position).getReplayToMeContent().toString()
							.equals("null")) {
				holder.replayToMeContent.setText(data.get(position)
						.getReplayToMeContent() );
			} else {
				holder.replayToMeContent.setText("");
			}
			// In this mode only the reply text is clickable, not the whole row. It opens
			// HotDetailActivity with the articleId of the item at this position.
			holder.replayToMeContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, HotDetailActivity.class);
					i.putExtra("articleId", data.get(position).getArticleId());
					context.startActivity(i);
				}
			});
			if (data.get(position).getMyContent() != null
					&& !data.get(position).getMyContent().toString().equals("")
					&& !data.get(position).getMyContent().toString()
							.equals("null")) {
				holder.myContent.setText(data.get(position).getMyContent() );
			} else {
				holder.myContent.setText("");
			}
			// Unlike the other dates, mytime is also skipped when it equals "null", text that
			// Long.valueOf could not parse.
			if (data.get(position).getMytime() != null
					&& !data.get(position).getMytime().toString().equals("")
					&& !data.get(position).getMytime().toString().equals("null")) {
				String replayDate = data.get(position).getMytime();
				long lcc_time = Long.valueOf(replayDate);
				Date date = new Date(lcc_time);
				holder.myTime.setText(TimeUtil.ToDateName(date));
			} else {
				holder.myTime.setText("");
			}
		}
		return rowView;
	}

}
