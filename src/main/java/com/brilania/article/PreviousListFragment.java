/*
 * Shows a paged list of past articles. onCreateView sets up the list and requests page 1, and the
 * HTTP success callback parses each JSON page into PreviousList items, appends them to the shared
 * data list and posts a message code to handler. handler then binds or refreshes the adapter and
 * stops the pull indicators. startpage and isendpage carry the paging state between requests:
 * onRefresh resets them and clears data, while onLoadMore just asks for the next page. failmessage
 * is written before a LoadingFail message is posted, so handler shows the text for that failure.
 */
package com.brilania.article;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.brilania.common.StringUtils;
import com.brilania.common.ViewUtil;
import com.brilania.config.TwitterRestClient;
import com.brilania.config.Urls;
import com.brilania.entity.PreviousList;
import com.brilania.entity.PreviousListAdapter;
import com.brilania.home.HotDetailActivity;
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

public class PreviousListFragment extends Fragment implements
		XListView.IXListViewListener {

	/**
	 * Next page number to request; starts at 1 and advances only after a response that holds at
	 * least one item.
	 */
	private int startpage = 1;// 往期列表分页起始页
	/**
	 * Set once a page is empty or holds fewer than 10 items; while it is true, getPreviousList
	 * sends nothing until onRefresh clears it.
	 */
	private boolean isendpage = false;// 往期列表分页是否到达底部

	private View view;
	private PreviousListAdapter listAdapter;
	private TopTitleView topTitleView;
	private RelativeLayout rlDataNull;
	private XListView ls;
	/**
	 * data holds every item loaded so far and backs the adapter; data_new holds only the items
	 * parsed from the latest response.
	 */
	private List<PreviousList> data, data_new;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String imgServerUrl, failmessage;

	private RelativeLayout rl_Load_Progress;

	private static final int LoadingFinish = 1;
	private static final int ReLoadingFinish = 2;
	private static final int LoadingMoreFinish = 3;
	private static final int LoadingFail = 4;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// First page loaded: builds a new adapter over data and registers the item click
			// listener, or shows the empty-state layout when no items came back.
			case LoadingFinish:
				if (data.size() > 0) {
					rlDataNull.setVisibility(View.INVISIBLE);
					listAdapter = new PreviousListAdapter(view.getContext(),
							data, ls, imageLoader, options);
					ls.setAdapter(listAdapter);
					ls.setXListViewListener(PreviousListFragment.this);
					ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							try {

								Intent i = new Intent(getActivity(),
										HotDetailActivity.class);
								// Position p reads data index p-1, so the row at position 0 is not
								// an article and position 1 opens the first item.
								String articleId = data.get(position-1).getArticleId();
								i.putExtra("articleId", articleId);
								i.putExtra("type", 0);
								
								startActivity(i);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				} else {
					rlDataNull.setVisibility(View.VISIBLE);
				}
				onLoad();
				break;
			// Same binding as LoadingFinish, but the listeners are not registered again.
			case ReLoadingFinish:
				if (data.size() > 0) {
					rlDataNull.setVisibility(View.INVISIBLE);
					listAdapter = new PreviousListAdapter(view.getContext(),
							data, ls, imageLoader, options);
					ls.setAdapter(listAdapter);
				} else {
					rlDataNull.setVisibility(View.VISIBLE);
				}
				onLoad();
				break;
			case LoadingFail:
				ViewUtil.showmsg(view.getContext(), failmessage);
				onLoad();
				break;
			// data already holds the appended page, so notifying the adapter built over that list
			// shows the new rows without rebuilding it.
			case LoadingMoreFinish:
				listAdapter.notifyDataSetChanged();
				onLoad();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.previouslist, container, false);

		topTitleView = (TopTitleView) view.findViewById(R.id.rl_toptitle);
		topTitleView.show("往期", false, "");
		topTitleView.btn_right.setCompoundDrawables(null, null, null, null);
		ls = (XListView) view.findViewById(R.id.ls);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pic_default).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.pic_default).build();

		ls.setPullLoadEnable(true);
		ls.setXListViewListener(this);
		rlDataNull = (RelativeLayout) view.findViewById(R.id.rl_datanull);
		// Created before the first request, since the success callback appends to it and handler
		// reads its size.
		data = new ArrayList<PreviousList>();
		getPreviousList();
		return view;
	}

	// 获得往期列表
	private void getPreviousList() {
		if (!isendpage) {
			RequestParams params = new RequestParams();
			params.put("page", String.valueOf(startpage));
			String strurl = Urls.getRequestURL(Urls.METHOD_ARTICLE_LIST);
			System.out.println(strurl + "&" + params);

			TwitterRestClient.cancelRequests(view.getContext());

			TwitterRestClient.get(strurl, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(String response) {
							System.out.println(response);
							Message message;
							try {
								data_new = new ArrayList<PreviousList>();
								JSONObject root = new JSONObject(response);
								String flag = root.getString("ret");
								message = new Message();
								// Only a ret value of "1" counts as success; any other value ends
								// in LoadingFail with a fixed message.
								if (flag.equals("1")) {
									imgServerUrl = root.getString("serverUrl");
									JSONArray array = root
											.getJSONArray("articles");
									if (array.length() > 0) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject item = array
													.getJSONObject(i);
											PreviousList previous = new PreviousList();

											String articleId = item
													.getString("id");
											previous.setArticleId(articleId);

											String title = item
													.getString("title");
											previous.setTitle(title);

											String publishDate = item
													.getString("publishDate");
											previous.setPublishDate(publishDate);

											int commentCount = 0;
											String scomment = StringUtils
													.isNull2String(item
															.getString("commentCount"));
											// commentCount stays 0 when its string form, after
											// StringUtils.isNull2String, is empty; otherwise the
											// field is read again as an int.
											if (scomment.length() > 0) {
												commentCount = item
														.getInt("commentCount");
											}
											previous.setCommentCount(commentCount);

											if (!item.isNull("articleImages")) {
												JSONObject dicimgs = item
														.getJSONObject("articleImages");
												int midType = 0;
												if (!dicimgs.isNull("type")) {
													midType = dicimgs
															.getInt("type");
												}
												String imageName = dicimgs
														.getString("imageName");
												imageName = imgServerUrl + "/"
														+ imageName;
												// type 1 images are served as .jpg
												if (midType == 1) {
													// Drops everything from the last dot on and appends
													// .jpg, so "server/a/b.png" becomes
													// "server/a/b.jpg".
													imageName = imageName
															.substring(
																	0,
																	imageName
																			.lastIndexOf("."));
													imageName = imageName
															+ ".jpg";
												}
												previous.setImageName(imageName);
											}
											data_new.add(previous);
										}

										data.addAll(data_new);

										// Page 1 goes to LoadingFinish, which builds the adapter;
										// later pages go to LoadingMoreFinish, which only notifies
										// it.
										if (startpage <= 1) {
											message.what = LoadingFinish;// 第一页
										} else {
											message.what = LoadingMoreFinish;// 加载更多
										}

										startpage++;
										// A short page, such as 7 items where 10 fill a page, is
										// taken as the last one, so pull-to-load is switched off.
										if (data_new.size() < 10) {// 到达底部
											isendpage = true;
											ls.setPullLoadEnable(false);
											ls.setFooterDividersEnabled(false);

										}

									} else {
										// An empty page also marks the end; if it is page 1,
										// LoadingFinish finds data empty and shows the empty-state
										// layout.
										isendpage = true;
										ls.setPullLoadEnable(false);
										if (startpage <= 1) {
											message.what = LoadingFinish;// 第一页无数据
										} else {
											message.what = LoadingMoreFinish;// 已经到达底部
										}
									}

									handler.sendMessage(message);
								} else {
									failmessage = "数据加载失败，请稍后再试";
									message.what = LoadingFail;
									handler.sendMessage(message);

								}
							} catch (JSONException e) {
								e.printStackTrace();
								// The exception text becomes the message shown to the user.
								failmessage = e.toString();
								message = new Message();
								message.what = LoadingFail;
								handler.sendMessage(message);
							}
						}

						@Override
						public void onFailure(Throwable error) {
							System.out.println(error);
							failmessage = StringUtils.connectFail();
							Message message = new Message();
							message.what = LoadingFail;
							handler.sendMessage(message);
						}

						@Override
						public void onRetry() {
						}

						@Override
						public void onProgress(int bytesWritten, int totalSize) {
						}

						@Override
						public void onFinish() {
						}
					});

		}

	}

	/**
	 * Runs after every handler outcome, so both the refresh and the load-more indicators stop and
	 * the refresh label shows the current local time.
	 */
	private void onLoad() {
		ls.stopLoadMore();
		ls.stopRefresh();
		ls.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onRefresh(int tag) {
		isendpage = false;
		ls.setPullLoadEnable(true);
		// Clearing data and notifying the adapter empties the list before the new first page
		// arrives; resetting startpage to 1 sends that page to LoadingFinish.
		data.clear();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		startpage = 1;

		getPreviousList();
	}

	@Override
	public void onLoadMore(int tag) {
		getPreviousList();
	}

}
