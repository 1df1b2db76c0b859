/*
 * Renders a mixed list of comment rows and group header rows for an article, and lets a logged-in
 * user like a comment. getView picks one of two layouts from each item's isGroup flag. A
 * like-button click either opens LoginActivity or calls article_discuss_evaluate, which posts to
 * the article_discuss_evaluate endpoint. On success it bumps the count and vote flag on every item
 * sharing that discussId, then calls notifyDataSetChanged. The data list passed in is shared with
 * the ArrayAdapter base and is changed in place.
 */
package com.brilania.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brilania.common.Commons;
import com.brilania.common.StringUtils;
import com.brilania.common.TimeUtil;
import com.brilania.config.TwitterRestClient;
import com.brilania.config.Urls;
import com.brilania.lunu.R;
import com.brilania.user.LoginActivity;
import com.brilania.view.XCRoundImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleCommentListAdapter extends
		ArrayAdapter<ArticleCommentList> {
	private final Context context;
	private List<ArticleCommentList> data;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private ListView listView;
	
	private Bitmap bitmap;

	public ArticleCommentListAdapter(Context context,
			List<ArticleCommentList> data,ListView listView,ImageLoader load,DisplayImageOptions opt,Bitmap bmp) {
		super(context, 0, data);
		this.context = context;
		this.data = data;
		this.imageLoader = load;
		this.options = opt;
		this.bitmap = bmp;
		this.listView = listView;
	}

	

	// 该函数的作用，只获取指定的item中对应的view(布局文件)
	@SuppressLint({ "DefaultLocale", "InflateParams", "ResourceAsColor", "NewApi" }) @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		View rowView=null;
		Log.i("getView==","getView=");
		
		try {
			// isGroup selects the header layout when true and the comment layout when false.
			boolean isGroup = data.get(position).getIsGroup();
			if (!isGroup) {				
				LayoutInflater inflater = LayoutInflater.from(context);
				// 把hotdetail_item.xml文件解析，并且将之转换为一个View对象
				rowView = inflater.inflate(R.layout.hotdetail_item, null);	
				
				// 新建ViewHolder
				ViewHolderArticleCommentList myView = new ViewHolderArticleCommentList();
				//赋值
				myView.lblname = (TextView)rowView.findViewById(R.id.lblname);
				myView.lbltime = (TextView)rowView.findViewById(R.id.lbltime);
				myView.imgtop = (XCRoundImageView) rowView.findViewById(R.id.imgtop);
				myView.lblcontent = (TextView) rowView.findViewById(R.id.lblcontent);
				myView.btncommentlike = (Button)rowView.findViewById(R.id.btncommentlike);
				
				String susername = data.get(position).getUserName();
				myView.lblname.setText(susername);	
				String publishDate=data.get(position).getCreateDate();
				// createDate must be epoch milliseconds as a decimal string; anything else throws,
				// and the catch below then turns this row into null.
				long lcc_time = Long.valueOf(publishDate);
		        Date date = new Date(lcc_time);				
				myView.lbltime.setText(TimeUtil.ToDateName(date));
				
				int vote=data.get(position).getVote();
				Drawable drawable;
				// A vote of 0 shows the plain like icon; any other value shows the highlighted
				// one.
				if(vote==0){
					drawable =context.getResources().getDrawable(R.drawable.icon_comment_like);
				}else{
					drawable =context.getResources().getDrawable(R.drawable.icon_comment_like_on);
				}				
				
				// setCompoundDrawables uses the drawable's existing bounds, so they are set to its
				// minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				myView.btncommentlike.setCompoundDrawables(drawable,null,null,null);
				String scomment=data.get(position).getGoodCount();
				myView.btncommentlike.setText(scomment);
				// The position is stored on the button so the listener reads the current item at
				// click time.
				myView.btncommentlike.setTag(position);
				myView.btncommentlike.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						int intpos = (Integer) v.getTag();
						int vote=data.get(intpos).getVote();
						// A user who is not logged in is sent to LoginActivity; a logged-in user
						// who already voted gets no action.
						if(!Commons.IS_LOGIN){
							Intent i = new Intent(context, LoginActivity.class);
					        context.startActivity(i);
						}
						else if(vote==0){
							article_discuss_evaluate(intpos);
						}					
					}
				});
								
				String imageUrl=data.get(position).getUserPhoto();	
				if (imageUrl != null && !imageUrl.equals("")) {
					imageLoader.displayImage(imageUrl, myView.imgtop,
							options);
				} else {
					Drawable myFaDrawable = context.getResources()
							.getDrawable(R.drawable.pic_default);
					myView.imgtop.setImageDrawable(myFaDrawable);
				}
				String content=data.get(position).getContent();
				final String replycontent=data.get(position).getReplyContent();
				if(replycontent!=null&&!replycontent.equals("")){
					final String replyusername=data.get(position).getReplyUserName();
					// Example: content "Nice", reply user "Tom" and reply "OK" give "Nice
					// //@Tom：OK", and the blue span runs from 4 to 13, covering exactly the
					// inserted "  //@Tom：" marker.
					final String replycmt=String.format("  //@%s：", replyusername);
					String replycontnet_all=content+replycmt+replycontent;
					SpannableString ss = new SpannableString(replycontnet_all);
					ss.setSpan(
							new ForegroundColorSpan(context.getResources().getColor(
									R.color.color_blue)), content.length(), (content+replycmt).length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					myView.lblcontent.setText(ss);
				}else{
					myView.lblcontent.setText(content);
				}
				
			} else {				
				// 得到layout对象:
				LayoutInflater inflater = LayoutInflater.from(context);
				// 把hotdetail_group.xml文件解析，并且将之转换为一个View对象
				rowView = inflater.inflate(R.layout.hotdetail_group, null);						
				TextView lbltitle = (TextView)rowView.findViewById(R.id.lbltitle);
				String sTitle=data.get(position).getUserName();	
				lbltitle.setText(sTitle);	
				TextView lblnocomment = (TextView)rowView.findViewById(R.id.lblnocomment);
				TextView lblline = (TextView)rowView.findViewById(R.id.lblline);
				// The "no comment" text shows only when the list holds just this header and its
				// title is 最新评论.
				if(data.size()==1&&sTitle.equals("最新评论")){
					lblnocomment.setVisibility(View.VISIBLE);
					lblline.setVisibility(View.VISIBLE);
				}else{
					lblnocomment.setVisibility(View.GONE);
					lblline.setVisibility(View.VISIBLE);	
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while binding is printed, and the method returns null for this
			// position.
			rowView=null;
		}
		return rowView;
	}
	
	/**
	 * Groups one comment row's widgets while getView binds them.
	 */
	public class ViewHolderArticleCommentList
	{
		public TextView lblname;
		public TextView lbltime;
		public XCRoundImageView imgtop;
		public TextView lblcontent;
		public Button btncommentlike;
		public TextView lbltitle;
	}
	
	/**
	 * 点论坛评论
	 */
	private void article_discuss_evaluate(final int index) {
		RequestParams params = new RequestParams();
		// discussId is captured as final so the callback can match it against other rows later.
		final String discussId = data.get(index).getDiscussId();
		params.put("userId", Commons.USER_ID);
		params.put("discussId", discussId);

		// 获取请求链接
		String strurl = Urls.getRequestURL(Urls.METHOD_ARTICLE_DISCUSS_EVALUATE);

		TwitterRestClient.post(strurl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				String ret;
				try {
					JSONObject jsonObject = new JSONObject(content);
					ret = jsonObject.getString("ret");
					// ret must be a numeric string; 1 means the like was recorded, and any other
					// value changes nothing.
					int intflag = Integer.valueOf(ret);
					if (intflag == 1) {
						// goodCount is held as a string, so it is parsed, incremented and stored
						// back; for example "7" becomes "8".
						int sgoodcnt=Integer.valueOf(data.get(index).getGoodCount());
						sgoodcnt+=1;
						data.get(index).setGoodCount(String.valueOf(sgoodcnt));
						data.get(index).setVote(1);
						// The same discussion can appear in more than one row, so every other item
						// with an equal discussId gets the same increment and vote flag, keeping
						// the copies in step.
						for (int i=0;i<data.size();i++) {
							if (i != index) {
								String tdiscussId=StringUtils.isNull2String(data.get(i).getDiscussId()) ;
								if(tdiscussId.equals(discussId)){
									int sgoodcntTemp=Integer.valueOf(data.get(i).getGoodCount());
									sgoodcntTemp+=1;
									data.get(i).setGoodCount(String.valueOf(sgoodcntTemp));
									data.get(i).setVote(1);	
								}
							}
						}
						// Redraws the rows so the new counts and icon appear.
						notifyDataSetChanged();					
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// Failures are only printed; counts and vote flags stay as they were.
				System.out.println(error);
			}

			@Override
			public void onStart() {
				// 开始请求
			}

			@Override
			public void onFinish() {
				// 完成后调用，失败，成功，都要调用
			}

			@Override
			public void onRetry() {
				// 连接不到服务器执行该动作
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
			}

		});
	}
	
	Drawable bitmap2Drawable(Bitmap b){
		return new BitmapDrawable(b);
	}
}
