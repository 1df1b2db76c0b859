/*
 * Lists the photo reports of the user in Commons.USER_ID as a paged list with pull-to-refresh.
 * onCreate prepares the views and image options and requests page 0 through getNuPaiList. A
 * successful response supplies an image server base address plus a page of rows. These rows are
 * appended to the shared data list, and the outcome is passed to handler as a what-code. handler
 * creates the adapter for a first page, or notifies it for a later one, and manages the progress
 * and empty views. onRefresh restarts paging from page 0, while onLoadMore keeps asking for the
 * next page until isendpage is set.
 */
package com.brilania.user;

import android.app.Activity;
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
import com.brilania.entity.MyPhotoList;
import com.brilania.entity.MyPhotoListAdapter;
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
 * @note 我的拍照
 */
public class MyPhotoActivity extends Activity implements XListView.IXListViewListener  {
	
	private TopTitleView topTitleView;
	/**
	 * Every row loaded so far. The adapter works on this same list, so it is only cleared or
	 * appended to after onCreate.
	 */
	private List<MyPhotoList>  data ;
	/**
	 * Rows of the latest response; its size alone decides whether the last page has been reached.
	 */
	private List<MyPhotoList>  data_new ;
	private MyPhotoListAdapter listAdapter;
	private RelativeLayout rlDataNull;
	private RelativeLayout rl_Load_Progress;
	private XListView ls;
	private ImageLoader imageLoader ;
	private DisplayImageOptions options ;
	private String failmessage ;				// 数据加载失败信息
	/**
	 * Base address read from the latest successful response. Each new adapter receives it as a
	 * String, so an adapter keeps the value it was built with even if a later page changes this
	 * field.
	 */
	private String imgServerUrl;				// 图片服务器地址
	/**
	 * Next page to request, counting from 0; a non-empty page 0 leads to LoadingFinish, and any
	 * later page to LoadingMoreFinish.
	 */
	private int startpage = 0;					// 开始页码
	/**
	 * Once true, getNuPaiList sends nothing; only onRefresh clears it.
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
		setContentView(R.layout.user_myphoto);
		
		topTitleView = (TopTitleView) findViewById(R.id.rl_toptitle);
		topTitleView.show("我的拍照", true, "");
		topTitleView.btn_right.setCompoundDrawables(null, null, null, null);
		topTitleView.btn_left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ls = (XListView) findViewById(R.id.ls);
		rl_Load_Progress = (RelativeLayout) findViewById(R.id.rl_load_progress);
		rlDataNull=(RelativeLayout) this.findViewById(R.id.rl_datanull);
		// 加载图片的类
		imageLoader = ImageLoader.getInstance();
		// 设置加载图片的参数
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_logo)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
		
		// Load-more starts enabled, is turned off at the last page, and is turned back on by
		// onRefresh.
		ls.setPullLoadEnable(true);
		// Pull-to-refresh works from the start, so a failed or empty first load can be retried.
		ls.setXListViewListener(this);
		
		// The overlay remains visible until handler processes the first outcome.
		rl_Load_Progress.setVisibility(View.VISIBLE);
		data = new ArrayList<MyPhotoList>();
		getNuPaiList();
	}
	
	/**
	 * 获得拍照列表
	 */
	private void getNuPaiList() {
	    // This guard turns onLoadMore into a no-op once the last page has arrived.
	    if (!isendpage) {
	        RequestParams params = new RequestParams();
	        params.put("userId", Commons.USER_ID);
	        // The page index is sent as text, for example "0" for the first request.
	        params.put("page", String.valueOf(startpage));
	
	        // 准备 URL 请求地址
	        String strurl = Urls.getRequestURL(Urls.METHOD_MY_NUPAI_LIST);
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
	                	// A new list is made per response. If a row fails to parse, the rows read
	                	// before it stay here and are never added to data, since addAll follows
	                	// the loop.
	                	data_new = new ArrayList<MyPhotoList>();
	                    JSONObject jsonObject = new JSONObject(response);
	                    // Only ret equal to "1" is treated as success; any other value becomes
	                    // LoadingFail with a fixed message.
	                    String ret = jsonObject.getString("ret");
	                    msg = new Message();
	                    if (ret.equals("1")) {    // 成功获取到数据
	                        // serverUrl is read before the array, so a response without it fails
	                        // as a whole even if it contains rows.
	                        imgServerUrl = jsonObject.getString("serverUrl");
	                        JSONArray jsonArray = jsonObject.getJSONArray("nupais");
	                        if (jsonArray.length() > 0) {
	                            for (int i = 0; i < jsonArray.length(); i++) {
	                                JSONObject jObject = jsonArray.getJSONObject(i);
	                                
	                                MyPhotoList myPhotoList = new MyPhotoList();
	                                // Each of these keys is required; if any one is missing, a
	                                // JSONException is thrown and the whole page is dropped.
	                                myPhotoList.setAddressAbstract(jObject.getString("addressAbstract"));
	                                myPhotoList.setCreateDate(jObject.getString("createDate"));
	                                myPhotoList.setComment(jObject.getString("comment"));
	                                myPhotoList.setHeadstockPhoto(jObject.getString("headstockPhoto"));
	                                myPhotoList.setTailstockPhoto(jObject.getString("tailstockPhoto"));
	                                myPhotoList.setCarbodyPhoto(jObject.getString("carbodyPhoto"));
	                                myPhotoList.setSurroundingPhoto1(jObject.getString("surroundingPhoto1"));
	                                myPhotoList.setSurroundingPhoto2(jObject.getString("surroundingPhoto2"));
	                                myPhotoList.setState(jObject.getString("state"));
	                                myPhotoList.setLatitude(jObject.getString("latitude"));
	                                myPhotoList.setLongitude(jObject.getString("longitude"));
	                                data_new.add(myPhotoList);
	                            }
	                            
	                            data.addAll(data_new);
	                            if (startpage == 0) {
	                                msg.what = LoadingFinish;
	                            }
	                            else {
	                                msg.what = LoadingMoreFinish;
	                            }
	                            // Pages are taken to hold 10 rows. For example, 10 rows keep
	                            // paging open, while 4 rows set isendpage and disable pull-up
	                            // loading.
	                            if (data_new.size() < 10) {    // 当前页数取完数据
	                                isendpage = true;
	                                ls.setPullLoadEnable(false);
	                            }
	                            // This runs for every non-empty page, so the next load-more asks
	                            // for the following page.
	                            startpage++;
	                        } 
	                        else {    // 已经加载到最后一页
	                            isendpage = true;
	                            ls.setPullLoadEnable(false);
	                            // An empty page, even page 0, is sent as LoadingMoreFinish. That
	                            // branch checks data.size() before using listAdapter, which may
	                            // still be null.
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
	                    // The text of the exception is shown as the message.
	                    failmessage = e.toString();
	                    msg = new Message();
	                    msg.what = LoadingFail;
	                    handler.sendMessage(msg);
	                }
	            }
	
	            @Override
	            public void onFailure(Throwable error) {
	                System.out.println(error);
	                // Paging state is left as it was, so the next load-more retries the same page.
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
	 * Bound to the main thread, because it is created together with the activity. All adapter and
	 * overlay changes for a result happen here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LoadingFinish:
					if(data.size() > 0){
						rlDataNull.setVisibility(View.INVISIBLE);
						// The adapter is rebuilt on every first page, including after a refresh,
						// and receives the imgServerUrl from that response.
						listAdapter = new MyPhotoListAdapter(MyPhotoActivity.this, data, ls , imageLoader, options, imgServerUrl);
						ls.setAdapter(listAdapter);
					}else{
						rlDataNull.setVisibility(View.VISIBLE);
					}
				// Stops whichever gesture started the request before the overlay is hidden.
				onLoad();
				rl_Load_Progress.setVisibility(View.INVISIBLE);
				ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
				break;
				
			case ReLoadingFinish:
				if(data.size() > 0){
					rlDataNull.setVisibility(View.INVISIBLE);
					listAdapter = new MyPhotoListAdapter(MyPhotoActivity.this, data, ls , imageLoader, options, imgServerUrl);
					ls.setAdapter(listAdapter);
				}else{
					rlDataNull.setVisibility(View.VISIBLE);
				}
				onLoad();
				rl_Load_Progress.setVisibility(View.INVISIBLE);
				break;
				
			case LoadingMoreFinish:
				if(data.size()>0){
					// Rows were appended to the adapter's own list, so a change notice redraws
					// them.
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
				
			case LoadingFail:
				// The empty view is shown on any failure, even while earlier pages remain in the
				// list.
				rlDataNull.setVisibility(View.VISIBLE);
				ViewUtil.showmsg(MyPhotoActivity.this, failmessage);
				onLoad();
				rl_Load_Progress.setVisibility(View.INVISIBLE);
				break;
				
			default:
				break;
			}
		};
	};
	
	/**
	 * Ends both the refresh and the load-more indicators, whatever triggered the request, and
	 * stamps the header with the current local time.
	 */
	private void onLoad() {
        ls.stopLoadMore();
        ls.stopRefresh();
        ls.setRefreshTime(new Date().toLocaleString());
    }

	
	@Override
	public void onRefresh(int tag) {
		// Resetting isendpage and re-enabling load-more let paging start again from page 0 after
		// the list had reached its end.
		isendpage = false;
		ls.setPullLoadEnable(true);
		data.clear();
		// The adapter shows this same list, so it is told at once that the rows are gone.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		startpage = 0;
		rl_Load_Progress.setVisibility(View.VISIBLE);
		getNuPaiList();
	}

	@Override
	public void onLoadMore(int tag) {
		// The guard in getNuPaiList stops this after the last page, and startpage already holds
		// the next page.
		getNuPaiList();
	}
	
}
