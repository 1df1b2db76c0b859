/*
 * Shows the current user's comments in a pull-to-refresh list with three tabs: comments on
 * articles (type "-1"), the user's replies to others ("0") and replies to the user ("1"). A tab
 * switch, refresh or load-more calls getCommentsList, which fetches one page over HTTP, parses its
 * JSON into CommentList rows appended to the shared data list, and posts a result code to handler.
 * The handler then builds or refreshes the adapter, toggles the empty and progress views and stops
 * the list's refresh or load-more state. The data, startpage, isendpage and disscussType fields
 * are shared across these paths, and tab switches and refreshes reset them before fetching.
 */
package com.brilania.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilania.common.Commons;
import com.brilania.common.StringUtils;
import com.brilania.common.ViewUtil;
import com.brilania.config.TwitterRestClient;
import com.brilania.config.Urls;
import com.brilania.entity.CommentList;
import com.brilania.entity.CommentListAdapter;
import com.brilania.home.HotDetailActivity;
import com.brilania.lunu.R;
import com.brilania.view.SegmentedGroup;
import com.brilania.view.TopTitleView;
import com.brilania.view.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对文章的批评回复页。
 */
public class CommentsActivity extends Activity implements XListView.IXListViewListener {
	private TopTitleView topTitleView;
	private XListView ls;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private List<CommentList> data;
	private List<CommentList> data_new;
	private RelativeLayout rl_Load_Progress;
	private CommentListAdapter listAdapter;
	/**
	 * Page number sent to the server: the article tab starts at 1, both reply tabs start at 0, and
	 * it goes up by one after each non-empty page; comparing it with the starting value tells a
	 * first page from a later one.
	 */
	private int startpage = 1;
	private String disscussType;// 评论类别 -1 是文章评论 0 是我对别人回复的信息 1 是别人回复我的信息
	/**
	 * Set once a page returns fewer than 10 rows or none; while it is true getCommentsList sends
	 * nothing, until a tab switch or refresh clears it.
	 */
	private boolean isendpage = false;
	/**
	 * Result codes posted by the request callbacks and dispatched in handler.
	 */
	private static final int LoadingFinish = 1;
	private static final int ReLoadingFinish = 2;
	private static final int LoadingMoreFinish = 3;
	private static final int LoadingFail = 4;
	private String failmessage;
	private RelativeLayout rlDataNull;
	private TextView lblIsRead;
	/**
	 * Unread count read from the article-comment response; it only drives lblIsRead while the
	 * article tab is active.
	 */
	int unread = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_comments);

		topTitleView = (TopTitleView) this.findViewById(R.id.rl_toptitle);
		topTitleView.show("我的怒评", true, "");
		topTitleView.btn_right.setCompoundDrawables(null, null, null, null);
		topTitleView.btn_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 提示是否有未读的评论
		lblIsRead = (TextView) this.findViewById(R.id.lblIsRead);
		
		//标签导航栏
		SegmentedGroup segmented = (SegmentedGroup) findViewById(R.id.segmented);
		segmented.setTintColor(0xFF1B7CE8);
		segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab clears the list, resets paging and shows the progress overlay before
				// fetching, so rows from the previous tab are never mixed in.
				switch (checkedId) {
				case R.id.commentarticle://文章评论
					isendpage = false;
					data.clear();
					startpage = 1;
					disscussType="-1";
					rl_Load_Progress.setVisibility(View.VISIBLE);
					getCommentsList(disscussType);
					break;
				case R.id.myreply://我对别人回复的信息
					isendpage = false;
					data.clear();
					startpage = 0;
					disscussType="0";
					rl_Load_Progress.setVisibility(View.VISIBLE);
					getCommentsList(disscussType);
					break;
				case R.id.replaytome://别人回复我的信息
					isendpage = false;
					data.clear();
					startpage = 0;
					disscussType="1";
					rl_Load_Progress.setVisibility(View.VISIBLE);
					getCommentsList(disscussType);
					break;
				default:
					break;
				}
			}
		});
		
		
		ls = (com.brilania.view.XListView) this.findViewById(R.id.ls);
		rl_Load_Progress = (RelativeLayout) findViewById(R.id.rl_load_progress);
		imageLoader = ImageLoader.getInstance();// 异步加载图片
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_logo).cacheInMemory()
				.cacheOnDisc().build();
		ls.setPullLoadEnable(true);
		rlDataNull = (RelativeLayout) findViewById(R.id.rl_datanullcomment);
		// The first load uses the article-comment tab.
		rl_Load_Progress.setVisibility(View.VISIBLE);
		data = new ArrayList<CommentList>();
		disscussType = "-1";
		getCommentsList("-1");
	}
	
	/*
	 * 填充数据的异步处理类。
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// First page of a tab: a new adapter wraps the same data list, so later appends only
			// need notifyDataSetChanged.
			case LoadingFinish:
				if(data.size()>0){
					rlDataNull.setVisibility(View.INVISIBLE);
					listAdapter = new CommentListAdapter(CommentsActivity.this,data, ls, imageLoader, options,disscussType);
					ls.setAdapter(listAdapter);
				}else{
					rlDataNull.setVisibility(View.VISIBLE);	
				}
				
				// The unread label is updated only on the article tab, because only that response
				// carries "unread".
				if (disscussType.equals("-1")) {
					if (unread > 0) { 
						lblIsRead.setVisibility(View.VISIBLE);
					}else{
						lblIsRead.setVisibility(View.INVISIBLE);
					}
				}
				
				onLoad();
				rl_Load_Progress.setVisibility(View.INVISIBLE);
				// The refresh and load-more callbacks and the row click handler are first wired
				// here, after a first page has loaded.
				ls.setXListViewListener(CommentsActivity.this);
				ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try{
							Intent i = new Intent(CommentsActivity.this, HotDetailActivity.class);
							// Position is shifted by one to index into data, so position 1 opens
							// data.get(0); position 0 would give index -1, which throws and is
							// caught below.
							i.putExtra("articleId", data.get(position-1).getArticleId());
							// Only the replies-to-me tab adds the "type" extra.
							if(disscussType.equals("1")){
								i.putExtra("type", 1);
							}
							startActivity(i);
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				break;
			// Rebuilds the adapter like LoadingFinish, but skips the unread label and listener
			// setup.
			case ReLoadingFinish:
				if(data.size()>0){
					rlDataNull.setVisibility(View.INVISIBLE);
					listAdapter = new CommentListAdapter(CommentsActivity.this,data, ls, imageLoader, options,disscussType);
					ls.setAdapter(listAdapter);
				}else{
					rlDataNull.setVisibility(View.VISIBLE);	
				}
				onLoad();
				rl_Load_Progress.setVisibility(View.INVISIBLE);
				break;
			// Also posted for an empty page, so the adapter is only notified when there are rows;
			// on an empty first page listAdapter may not exist yet.
			case LoadingMoreFinish:
				if (data.size() > 0)
					listAdapter.notifyDataSetChanged();
				onLoad();
				rl_Load_Progress.setVisibility(View.INVISIBLE);
				if(data.size()>0){
					rlDataNull.setVisibility(View.GONE);
				}else{
					rlDataNull.setVisibility(View.VISIBLE);		
				}
				break;
			// Shows failmessage and leaves the empty view visible; rows already in data stay in
			// the adapter.
			case LoadingFail:
				ViewUtil.showmsg(CommentsActivity.this, failmessage);
				onLoad();
				rl_Load_Progress.setVisibility(View.INVISIBLE);
				rlDataNull.setVisibility(View.VISIBLE);	
				break;
			}
		}
		
	};
	
	/**
	 * 获取我的评论列表
	 */
	private void getCommentsList(final String disscussType) {
		// After the last page has been seen, load-more calls do nothing.
		if(!isendpage)
		{
			String strurl = "";
			final RequestParams params = new RequestParams();
			params.put("userId", Commons.USER_ID);
			params.put("page", String.valueOf(startpage));
			// The article tab uses its own endpoint and sends no discussType; the reply tabs share
			// one endpoint and are told apart by discussType.
			if(disscussType.equals("-1")){
				strurl = Urls.getRequestURL(Urls.METHOD_MY_ARTICLEDICUSS_LIST);
			}else
			{
				strurl = Urls.getRequestURL(Urls.METHOD_MY_DISCUSS_LIST);
				params.put("discussType", disscussType);
			}
			
			System.out.println(strurl+"&"+params);
			TwitterRestClient.cancelRequests(this);
			TwitterRestClient.get(strurl, params, new AsyncHttpResponseHandler() {

				public void onStart() {
				}

				public void onSuccess(String response) {
					System.out.println(response);
					try {
						data_new = new ArrayList<CommentList>();
						JSONObject o = new JSONObject(response);
						// A "ret" other than "1" is treated as a failed load.
						String flag = o.getString("ret");
						Message message = new Message();
						if (flag.equals("1")) {
							if (disscussType.equals("-1")) {
								unread = Integer.parseInt(o.getString("unread"));
							}
							
							// All three types return their rows under "articles", but each reads
							// different fields below.
							JSONArray ary = o.getJSONArray("articles");
							if (ary.length() > 0) {
								for (int i = 0; i < ary.length(); i++) {
									JSONObject json = ary.getJSONObject(i);
									CommentList list = new CommentList();
									// The reply types read the first element of "replayDiscuss";
									// if it is missing, a JSONException is thrown and the whole
									// page is reported as a failure.
									if (disscussType.equals("-1")) {
										list.setArticleId(json
												.getString("articleId"));
										list.setArticleCreateDate(json
												.getString("createDate"));
										list.setArticleCommentContent(json
												.getString("content"));
										list.setArticleTitle(json
												.getJSONObject("article")
												.getString("title"));
									}else if(disscussType.equals("0")){
										list.setArticleId(json
												.getString("articleId"));
										list.setMyReplayuserName(json
												.getJSONArray("replayDiscuss").getJSONObject(0)
												.getJSONObject("user")
												.getString("userName"));
										list.setMyReplayCreateDate(json
												.getString("createDate"));
										list.setMyReplayContent(json
												.getString("content"));
										list.setDiscussContent(json
												.getJSONArray("replayDiscuss").getJSONObject(0)
												.getString("content"));
									}else if(disscussType.equals("1"))
									{
										list.setArticleId(json
												.getString("articleId"));
										list.setReplayUserName(json
												.getJSONObject("user").getString("userName"));
										list.setReplayUserPhoto(json
												.getJSONObject("user").getString("userPhoto"));
										list.setReplayCreateDate(json
												.getString("createDate"));
										list.setReplayToMeContent(json
												.getString("content"));
										list.setMyContent(json
												.getJSONArray("replayDiscuss").getJSONObject(0).getString("content"));
										list.setMytime(json
												.getJSONArray("replayDiscuss").getJSONObject(0).getString("createDate"));
										
									}
									data_new.add(list);
								}
								// Rows are appended before the result code is chosen, so the
								// handler sees the combined list.
								data.addAll(data_new);
								// A first page is detected by startpage still being at its
								// starting value; for example, the first reply response has
								// startpage 0 and gives LoadingFinish, startpage then becomes 1,
								// and the next response gives LoadingMoreFinish.
								if(disscussType.equals("-1")){
									if (startpage == 1) {
										message.what = LoadingFinish;
									} else {
										message.what = LoadingMoreFinish;
									}
								}else{
									if (startpage == 0) {
										message.what = LoadingFinish;
									} else {
										message.what = LoadingMoreFinish;
									}
								}
								// A page shorter than 10 rows is taken as the last one; for
								// example, 7 rows ends paging and disables pull-to-load.
								if (data_new.size() < 10) {
									isendpage = true;
									ls.setPullLoadEnable(false);
								}
								startpage++;
							}else {
								isendpage=true;
								ls.setPullLoadEnable(false);
								message.what=LoadingMoreFinish;
							}
							handler.sendMessage(message);
						} else {
							failmessage = "数据加载失败，请稍后再试";
							message.what = LoadingFail;
							handler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// The exception text itself becomes the message shown to the user.
						failmessage = e.toString();
						Message message = new Message();
						message.what = LoadingFail;
						handler.sendMessage(message);
					}
				}

				public void onFailure(Throwable error) {
					System.out.println(error);
					failmessage = StringUtils.connectFail();
					Message message = new Message();
					message.what = LoadingFail;
					handler.sendMessage(message);
				}

				public void onFinish() {
				}

				public void onRetry() {
				}

				public void onProgress(int bytesWritten, int totalSize) {
				}
			});
					
		}
	}

	/**
	 * 刷新完成后停止刷新和加载更多
	 */
	private void onLoad() {
		// Ends both the refresh and load-more animations, since this is called after either kind
		// of request, and stamps the current time as the refresh time.
		ls.stopLoadMore();
		ls.stopRefresh();
		ls.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onRefresh(int which) {
		// Resets paging like a tab switch, and also re-enables pull-to-load, which an earlier last
		// page had turned off.
		isendpage = false;
		ls.setPullLoadEnable(true);
		data.clear();
		if (disscussType.equals("-1")) {
			startpage = 1;
		}else{
			startpage =0;
		}
		rl_Load_Progress.setVisibility(View.VISIBLE);
		getCommentsList(disscussType);
	}

	@Override
	public void onLoadMore(int which) {
		// Relies on startpage having been advanced by the previous page; the isendpage guard stops
		// requests past the last page.
		getCommentsList(disscussType);
	}
}
