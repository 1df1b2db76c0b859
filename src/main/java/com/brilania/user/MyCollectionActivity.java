/*
 * Shows the collection entries of the user in Commons.USER_ID as a paged list with
 * pull-to-refresh. onCreate sets up the title bar, views and image options, then requests page 0
 * through getCollectionList. Each response is parsed inside the HTTP callback into a page list,
 * which is appended to the shared data list. The callback then reports the outcome to handler as a
 * what-code, and handler builds or updates the adapter and hides the progress and empty views.
 * onRefresh resets paging and data before asking again. onLoadMore just asks for the next page,
 * until a short or empty page sets isendpage.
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
import android.widget.RelativeLayout;

import com.brilania.common.Commons;
import com.brilania.common.StringUtils;
import com.brilania.common.ViewUtil;
import com.brilania.config.TwitterRestClient;
import com.brilania.config.Urls;
import com.brilania.entity.MyCollectionList;
import com.brilania.entity.MyCollectionListAdapter;
import com.brilania.lunu.R;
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
 * @note 我的征集
 */
public class MyCollectionActivity extends Activity implements XListView.IXListViewListener  {
	
	private TopTitleView topTitleView;
	/**
	 * All rows loaded so far, in page order. The adapter is built on this same list, and after
	 * onCreate it is only cleared or appended to, never replaced.
	 */
	private List<MyCollectionList>  data ;
	/**
	 * Rows of the latest response only; its size, not the size of data, decides whether more pages
	 * exist.
	 */
	private List<MyCollectionList>  data_new ;
	private MyCollectionListAdapter listAdapter;
	private RelativeLayout rlDataNull;
	private RelativeLayout rl_Load_Progress;
	private XListView ls;
	private ImageLoader imageLoader ;
	private DisplayImageOptions options ;
	private String failmessage ;				// 数据加载失败信息
	/**
	 * Next page to request, counting from 0. A non-empty page 0 is reported as LoadingFinish, and
	 * any later page as LoadingMoreFinish.
	 */
	private int startpage = 0;					// 开始页码
	/**
	 * Once true, getCollectionList sends nothing; only onRefresh sets it back to false.
	 */
	private boolean isendpage = false;			// 是否最后一页
	/**
	 * What-codes that the HTTP callback sends to handler.
	 */
	private static final int LoadingFinish = 1;
	private static final int ReLoadingFinish = 2;
	private static final int LoadingMoreFinish = 3;
	private static final int LoadingFail = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_mycollection);
		
		topTitleView = (TopTitleView) findViewById(R.id.rl_toptitle);
		topTitleView.show("我的征集", true, "");
		topTitleView.btn_right.setCompoundDrawables(null, null, null, null);
		topTitleView.btn_left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ls = (XListView) findViewById(R.id.ls);
		rl_Load_Progress = (RelativeLayout) findViewById(R.id.rl_load_progress);
		// 加载图片的类
		imageLoader = ImageLoader.getInstance();
		// 设置加载图片的参数
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_logo)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
		
		// Load-more starts enabled, is turned off when the last page arrives, and is turned back
		// on by onRefresh.
		ls.setPullLoadEnable(true);
		// Pull-to-refresh works from the start, so a failed or empty first load can be retried.
		ls.setXListViewListener(this);
		
		rlDataNull=(RelativeLayout) this.findViewById(R.id.rl_datanull);
		// The progress overlay stays up until handler processes the first result, whether it
		// succeeded or failed.
		rl_Load_Progress.setVisibility(View.VISIBLE);
		data = new ArrayList<MyCollectionList>();
		getCollectionList();
	}
	
	/**
	 * 获得征集列表
	 */
	private void getCollectionList() {
	    // This guard makes onLoadMore do nothing after the last page, so no further request is
	    // sent.
	    if (!isendpage) {
	        RequestParams params = new RequestParams();
	        params.put("userId", Commons.USER_ID);
	        // The page number is sent as text, for example "0" on the first request.
	        params.put("page", String.valueOf(startpage));
	
	        // 准备 URL 请求地址
	        String strurl = Urls.getRequestURL(Urls.METHOD_MY_COLLECT_LIST);
	        System.out.println(strurl+"&"+params);
	
	        TwitterRestClient.cancelRequests(this);
	        TwitterRestClient.get(strurl, params, new AsyncHttpResponseHandler() {
	            @Override
	            public void onStart() {
	            }
	
	            @Override
	            public void onFinish() {
	            }
	
	            @Override
	            public void onProgress(int bytesWritten, int totalSize) {
	            }
	
	            @Override
	            public void onSuccess(String response) {
	                System.out.println(response);
	                Message msg;
	                try {
	                	// A new list is made for each response. If parsing fails partway, the rows
	                	// read so far never reach data, because addAll runs only after the whole
	                	// loop.
	                	data_new = new ArrayList<MyCollectionList>();
	                    JSONObject jsonObject = new JSONObject(response);
	                    // Only the value "1" counts as success; any other ret goes to LoadingFail
	                    // with a fixed message.
	                    String ret = jsonObject.getString("ret");
	                    msg = new Message();
	                    if (ret.equals("1")) {    // 成功获取到数据
	                        JSONArray jsonArray = jsonObject.getJSONArray("collections");
	                        if (jsonArray.length() > 0) {
	                            for (int i = 0; i < jsonArray.length(); i++) {
	                                JSONObject jObject = jsonArray.getJSONObject(i);
	                                
	                                MyCollectionList myCollectionList = new MyCollectionList();
	                                myCollectionList.setCreateTime(jObject.getString("createTime"));
	                                // Model name and plate come from the nested userCar object. If
	                                // a row lacks that object or either key, a JSONException is
	                                // thrown and the whole page fails.
	                                myCollectionList.setModelName(jObject.getJSONObject("userCar").getString("modelName"));
	                                myCollectionList.setPlateNumber(jObject.getJSONObject("userCar").getString("plateNumber"));
	                                myCollectionList.setState(jObject.getString("state"));
	                                myCollectionList.setVehicleInfo(jObject.getString("detail"));
	                                myCollectionList.setCollectionId(jObject.getString("id"));
	                                data_new.add(myCollectionList);
	                            }
	                            
	                            data.addAll(data_new);
	                            if (startpage == 0) {
	                                msg.what = LoadingFinish;
	                            }
	                            else {
	                                msg.what = LoadingMoreFinish;
	                            }
	                            startpage++;
	                            // Pages are taken to hold 10 rows. For example, 10 rows leave
	                            // isendpage false, so the next load-more asks for page startpage.
	                            // Seven rows mark the end and disable pull-up loading.
	                            if (data_new.size() < 10) {    // 当前页数取完数据
	                                isendpage = true;
	                                ls.setPullLoadEnable(false);
	                            }
	                        } 
	                        else {    // 已经加载到最后一页
	                            isendpage = true;
	                            ls.setPullLoadEnable(false);
	                            // An empty page uses this code even when it is page 0, for example
	                            // after a refresh. The LoadingMoreFinish branch checks data.size()
	                            // before touching listAdapter, which may not exist yet.
	                            msg.what = LoadingMoreFinish;
	                        }
	                        handler.sendMessage(msg);
	                    }
	                    else {    // 数据加载失败
	                        failmessage = "数据加载失败，请稍后再试";
	                        msg.what = LoadingFail;
	                        handler.sendMessage(msg);
	                    }
	                } 
	                catch (JSONException e) {
	                    e.printStackTrace();
	                    // The text of the exception itself becomes the message shown to the user.
	                    failmessage = e.toString();
	                    msg = new Message();
	                    msg.what = LoadingFail;
	                    handler.sendMessage(msg);
	                }
	            }
	
	            @Override
	            public void onFailure(Throwable error) {
	                System.out.println(error);
	                // Paging state is left unchanged here, so a later load-more asks for the same
	                // page again.
	                failmessage = StringUtils.connectFail();
	                Message msg = new Message();
	                msg.what = LoadingFail;
	                handler.sendMessage(msg);
	            }
	
	            @Override
	            public void onRetry() {
	            }
	        });
	    }
	}
	
	/**
	 * Created on the main thread together with the activity, so the adapter, list and overlays are
	 * updated here rather than in the HTTP callbacks.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LoadingFinish:
					if(data.size() > 0){
						rlDataNull.setVisibility(View.INVISIBLE);
						// A new adapter is built for every first page, which covers both the
						// initial load and each refresh.
						listAdapter = new MyCollectionListAdapter(MyCollectionActivity.this, data, ls , imageLoader, options);
						ls.setAdapter(listAdapter);
					}else{
						rlDataNull.setVisibility(View.VISIBLE);
					}
				// Stops whichever gesture was active before the progress overlay is hidden.
				onLoad();
				rl_Load_Progress.setVisibility(View.INVISIBLE);
				// Item clicks are attached only after the first page succeeds.
				ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 列表带有下拉头，位置需减一
						try {
							Intent intent = new Intent(MyCollectionActivity.this, MyCollectionDetailActivity.class);
							// Positions outside the rows, such as the header at 0, make data.get
							// throw. The catch swallows this, so such taps do nothing.
							intent.putExtra("collectionId",data.get(position-1).getCollectionId());
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				break;
				
			case ReLoadingFinish:
				if(data.size() > 0){
					rlDataNull.setVisibility(View.INVISIBLE);
					listAdapter = new MyCollectionListAdapter(MyCollectionActivity.this, data, ls , imageLoader, options);
					ls.setAdapter(listAdapter);
				}else{
					rlDataNull.setVisibility(View.VISIBLE);
				}
				onLoad();
				rl_Load_Progress.setVisibility(View.INVISIBLE);
				break;
				
			case LoadingMoreFinish:
				if(data.size() > 0){
					// New rows are already in data, which is the adapter's own list, so a change
					// notice is all that is needed.
					listAdapter.notifyDataSetChanged();
				}
				onLoad();
				rl_Load_Progress.setVisibility(View.INVISIBLE);
				if(data.size() > 0){
					rlDataNull.setVisibility(View.GONE);
				}else{
					rlDataNull.setVisibility(View.VISIBLE);
				}
				break;
				
			// Failure always shows the empty view, even while earlier pages are still listed.
			case LoadingFail:
				ViewUtil.showmsg(MyCollectionActivity.this, failmessage);
				onLoad();
				rl_Load_Progress.setVisibility(View.INVISIBLE);
				rlDataNull.setVisibility(View.VISIBLE);
				break;
				
			default:
				break;
			}
		};
	};
	
	/**
	 * Stops both the load-more and the refresh indicators, whatever started the request, and
	 * stamps the header with the current local time.
	 */
	private void onLoad() {
        ls.stopLoadMore();
        ls.stopRefresh();
        ls.setRefreshTime(new Date().toLocaleString());
    }

	
	@Override
	public void onRefresh(int tag) {
		// Clearing isendpage and re-enabling load-more let paging restart at page 0 after the list
		// had reached its end.
		isendpage = false;
		ls.setPullLoadEnable(true);
		data.clear();
		// The adapter shows this same list, so it is told at once that the rows are gone.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		startpage = 0;
		rl_Load_Progress.setVisibility(View.VISIBLE);
		getCollectionList();
	}

	@Override
	public void onLoadMore(int tag) {
		// startpage already points at the next page, and the isendpage guard in getCollectionList
		// stops requests after the last page.
		getCollectionList();
	}
	
}
