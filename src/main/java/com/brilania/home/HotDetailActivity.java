/*
 * Shows one article and its comments in a single scrolling list: a header row with title, date,
 * vote counts, cover image or video and an HTML body, followed by paged comment rows. onCreate
 * wires the views and calls article_info, whose success fills the header and then calls
 * article_discuss_list; each comment page is appended to dataAll and a message to handler rebuilds
 * or refreshes the adapter. State shared between the network callbacks and the UI is kept in
 * fields: startpage for paging, iLatestIndex for where new comments go, curMyVote gating the vote
 * buttons, and curDiscussId holding the reply target. Sending a comment goes through
 * article_discuss_add, which splices the server's returned comment into dataAll after the
 * latest-comments group row.
 */
package com.brilania.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.brilania.common.Commons;
import com.brilania.common.StringUtils;
import com.brilania.common.ViewUtil;
import com.brilania.config.TwitterRestClient;
import com.brilania.config.Urls;
import com.brilania.entity.ArticleCommentList;
import com.brilania.entity.ArticleCommentListAdapter;
import com.brilania.lunu.R;
import com.brilania.user.LoginActivity;
import com.brilania.view.TopTitleView;
import com.brilania.view.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * InflateParams is suppressed because the list header is inflated with a null parent before being
 * handed to addHeaderView.
 */
@SuppressLint("InflateParams")
public class HotDetailActivity extends Activity implements XListView.IXListViewListener
{
	private TopTitleView topTitleView;
	private TextView lblDay, lblMonth, lbltitle;
	private Button btnlike, btnunlike, btnComment, btnsend;
	private RelativeLayout rl_Load_Progress, rl_load_progress;

	private XListView ls;
	/**
	 * Backing list for the comment adapter, holding both group-title rows (isGroup true, empty
	 * discussId) and comment rows in display order; network callbacks append to it and handler
	 * tells the adapter to redraw.
	 */
	private List<ArticleCommentList> dataAll = null;
	private List<ArticleCommentList> dataLastest = null;
	private List<ArticleCommentList> dataTopHot = null;
	private ArticleCommentListAdapter listAdapter;

	private String mVideoUrl, mStitle, mImageName, failmessage, mContent, imgServerUrl;

	/**
	 * Index in dataAll just past the latest-comments group row, set on the first page;
	 * article_discuss_add inserts a new comment after index iLatestIndex - 1.
	 */
	private int iLatestIndex;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	private WebView webview;

	/**
	 * Page number sent as pageNo; 0 means the next load is the first page, which also adds the
	 * group-title rows. It advances by one after each successfully parsed page.
	 */
	private int startpage = 0;
	private boolean isendpage = false;

	private ImageView imgTop;
	private ImageButton btnplay, btntop;
	private VideoView videoView;
	private EditText ettext;

	/**
	 * mType comes from the intent extra "type" and, when above 0, makes the list jump past the
	 * header to the comments; mMidType is the articleImages type, where 1 marks a video.
	 */
	private int mType, mMidType;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hotdetail);
		// curDiscussId starts empty, so a send before any comment row is tapped posts a comment.
		curDiscussId = "";

		// getExtras() must be non-null here; a missing "type" key reads as 0, so no auto-scroll
		// happens.
		mType = this.getIntent().getExtras().getInt("type");

		topTitleView = (TopTitleView) findViewById(R.id.rl_toptitle);
		topTitleView.show("路怒e族", true, "分享");
		topTitleView.btn_left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				HotDetailActivity.this.finish();
			}
		});

		topTitleView.btn_right.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showShare();
			}
		});

		ls = (XListView) findViewById(R.id.ls);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.pic_default).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.pic_default).build();

		// The header row holds the whole article and scrolls with the comments; pull-to-refresh is
		// turned off while pull-to-load-more stays on for comment paging.
		View headrowView = LayoutInflater.from(HotDetailActivity.this).inflate(R.layout.hotheader, null);
		ls.addHeaderView(headrowView);
		ls.setPullLoadEnable(true);
		ls.setPullRefreshEnable(false);

		// An adapter over the still empty dataAll is set so the list can show the header at once;
		// handler replaces it with one that has the default head bitmap after the first page
		// arrives.
		dataAll = new ArrayList<ArticleCommentList>();
		listAdapter = new ArticleCommentListAdapter(HotDetailActivity.this, dataAll, ls, imageLoader, options, null);
		ls.setAdapter(listAdapter);

		btnlike = (Button) headrowView.findViewById(R.id.btnlike);
		btnunlike = (Button) headrowView.findViewById(R.id.btnunlike);
		btnComment = (Button) headrowView.findViewById(R.id.btnComment);
		lblDay = (TextView) headrowView.findViewById(R.id.lblDay);
		lblMonth = (TextView) headrowView.findViewById(R.id.lblMonth);
		imgTop = (ImageView) headrowView.findViewById(R.id.imgtop);
		btnplay = (ImageButton) headrowView.findViewById(R.id.btnplay);
		videoView = (VideoView) headrowView.findViewById(R.id.video_view);
		lbltitle = (TextView) headrowView.findViewById(R.id.lbltitle);
		webview = (WebView) headrowView.findViewById(R.id.webView1);

		rl_load_progress = (RelativeLayout) findViewById(R.id.rl_load_progress);

		ettext = (EditText) findViewById(R.id.etComment);
		btnsend = (Button) findViewById(R.id.btnsend);
		btntop = (ImageButton) findViewById(R.id.btntop);

		// Plays mVideoUrl in the VideoView, sized to match the cover image; mVideoUrl is only set
		// by article_info when the article media type is 1, which is also the only case where it
		// shows this button.
		btnplay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				videoView.setVisibility(View.VISIBLE);
				Uri uri = Uri.parse(mVideoUrl);
				videoView.setLayoutParams(imgTop.getLayoutParams());
				videoView.setMediaController(new MediaController(HotDetailActivity.this));
				videoView.setVideoURI(uri);
				videoView.start();
				videoView.requestFocus();

				// The cover image is hidden only once playback is prepared, and restored when
				// playback completes, so the header never shows an empty slot.
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
				{
					public void onPrepared(MediaPlayer mp)
					{
						videoView.setVisibility(View.VISIBLE);
						imgTop.setVisibility(View.GONE);
					}
				});

				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					public void onCompletion(MediaPlayer mp)
					{
						videoView.setVisibility(View.GONE);
						imgTop.setVisibility(View.VISIBLE);
					}
				});
			}
		});

		btntop.setOnClickListener(new View.OnClickListener()
		{
			
			
			@Override
			public void onClick(View v)
			{
				// Scrolls the list back to position 0, the top of the article header.
				ls.setSelection(0);
			}
		});
		btnlike.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// curMyVote is 0 only while the user has not voted; a successful vote sets it to 1
				// or -1, so each user can vote once per screen load.
				if (curMyVote == 0)
				{
					article_evaluate(1);
				}
			}
		});

		btnunlike.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (curMyVote == 0)
				{
					article_evaluate(0);
				}
			}
		});

		btnsend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checks run in order: locked account, empty text, not logged in, then posting.
				// Blank input is rejected after trim, and a not-logged-in user is sent to
				// LoginActivity with the text discarded.
				if (Commons.ISDELETE.equals("1"))
				{
					Toast.makeText(HotDetailActivity.this, "您的账号已经被锁定", Toast.LENGTH_LONG).show();
				} else
				{
					String content = ettext.getText().toString().trim();
					if (content.length() <= 0)
					{
						Toast.makeText(HotDetailActivity.this, "请输入评论内容！", Toast.LENGTH_LONG).show();
						ettext.setText("");
					}

					else if (!Commons.IS_LOGIN)
					{
						Intent i = new Intent(HotDetailActivity.this, LoginActivity.class);
						startActivity(i);
						ettext.setText("");
					} else
					{
						// A non-empty curDiscussId means a comment row was tapped, so the text is
						// posted as a reply to it (type 1) rather than as a top-level comment
						// (type 0).
						if (curDiscussId.length() > 0)
						{
							article_discuss_add(content, 1);
						} else
						{
							article_discuss_add(content, 0);
						}
					}

				}
			}
		});

		final View activityRootView = findViewById(R.id.activityRoot);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// The root view being taller than the activity root by more than 100 px is taken
				// to mean the soft keyboard is open. When the keyboard is closed and a reply is
				// pending, its target is cleared, so the next send posts a top-level comment.
				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
				if (heightDiff > 100)
				{

					Log.e("msg", "111111111111");
				} else if (curDiscussId.length() > 0)
				{

					Log.e("msg", "2222222222222");
					// 不再回复某条评论，恢复为直接评论
					curDiscussId = "";
					ettext.setHint("我来说两句～～");
				}
			}
		});

		// JavaScript is enabled for the article body HTML loaded later by article_info.
		webview.getSettings().setJavaScriptEnabled(true);

		webview.setWebViewClient(new WebViewClient()
		{

			// Returning true keeps the WebView on the article body; tapped links are logged but
			// never loaded.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Log.i("onPageFinished:url", url);

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);

				Log.i("onPageFinished:url", url);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);

				// Once the body has rendered and the header height is final, position 2 is moved
				// to the top. Position 2 is the first row after the two list headers, so the view
				// lands on the comments.
				if (mType > 0)
				{
					ls.setSelectionFromTop(2, 0);
				}
			}

		});

		// articleId from the intent is only the first lookup key; article_info replaces it with
		// the id the server returns. Focus is put on the comment box, and dist 0 is sent with the
		// article request.
		articleId = this.getIntent().getExtras().getString("articleId");
		ettext.setFocusable(true);
		ettext.setFocusableInTouchMode(true);
		ettext.requestFocus();
		article_info(0);

	}

	/**
	 * Sent with every request and used in the share link; after article_info it holds the server's
	 * numeric article id as a string.
	 */
	private String articleId;

	/**
	 * Current user's vote: 0 none, 1 liked, -1 disliked. setEvaluate picks the button icons from
	 * it, and the vote buttons only act while it is 0.
	 */
	private int curMyVote;
	/**
	 * discussId of the comment being replied to, or "" for a top-level comment; set by tapping a
	 * comment row and cleared by the layout listener when the keyboard closes.
	 */
	private String curDiscussId;

	/**
	 * Posts a vote for the article (type 1 like, 0 dislike). On ret 1 it records the vote and
	 * bumps the visible count by one without refetching, then redraws the icons.
	 */
	private void article_evaluate(final int itype)
	{
		RequestParams params = new RequestParams();
		params.put("id", articleId);
		params.put("userId", Commons.USER_ID);
		params.put("type", Integer.toString(itype));

		String strurl = Urls.getRequestURL(Urls.METHOD_ARTICLE_EVALUATE);

		TwitterRestClient.post(strurl, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart()
			{

			}

			@Override
			public void onFinish()
			{

			}

			@Override
			public void onProgress(final int bytesWritten, final int totalSize)
			{

			}

			@Override
			public void onRetry()
			{

			}

			@Override
			public void onSuccess(String response)
			{
				System.out.println(response);
				try
				{
					JSONObject json = new JSONObject(response);
					String ret = json.getString("ret");
					int intflag = Integer.valueOf(ret);
					if (intflag == 1)
					{
						if (itype == 1)
						{
							curMyVote = 1;
							// The button text was set to a plain integer by article_info, so it
							// parses back; for example "12" becomes 13 and is shown as "13".
							int iGood = Integer.valueOf((String) btnlike.getText()).intValue() + 1;
							btnlike.setText(String.valueOf(iGood));
						} else
						{
							curMyVote = -1;
							int iBad = Integer.valueOf((String) btnunlike.getText()).intValue() + 1;
							btnunlike.setText(String.valueOf(iBad));
						}

						setEvaluate();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error)
			{
				System.out.println(error);
			}
		});
	}

	/**
	 * Fetches comment page startpage. The response carries "topHot" and "lastest" arrays; hot
	 * comments and the group titles are only added on page 0, while latest comments are appended
	 * on every page. Both arrays must be present or JSONException skips the page.
	 */
	private void article_discuss_list()
	{

		RequestParams params = new RequestParams();
		params.put("articleId", articleId);
		params.put("userId", Commons.USER_ID);
		params.put("pageNo", String.valueOf(startpage));
		String strurl = Urls.getRequestURL(Urls.METHOD_ARTICLE_DISCUSS_LIST2);

		TwitterRestClient.get(strurl, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart()
			{

			}

			@Override
			public void onFinish()
			{

			}

			@Override
			public void onProgress(final int bytesWritten, final int totalSize)
			{

			}

			@Override
			public void onRetry()
			{

			}

			@Override
			public void onSuccess(String response)
			{
				System.out.println(response);
				try
				{

					JSONObject root = new JSONObject(response);
					String ret = root.getString("ret");

					Message m = new Message();
					int intflag = Integer.valueOf(ret);
					if (intflag == 1)
					{
						JSONArray arrayTopHot = root.getJSONArray("topHot");
						JSONArray arrayLastest = root.getJSONArray("lastest");

						// 第一页时加入热门评论和最新评论分组
						if (startpage == 0)
						{
							if (arrayTopHot.length() > 0)
							{
								// Rows on page 0 are hot title, hot comments, then the latest
								// title. With 3 hot comments the latest title sits at index 4, so
								// iLatestIndex is 5; with none it sits at index 0 and iLatestIndex
								// is 1.
								iLatestIndex = arrayTopHot.length() + 2;// 最新评论index
								ArticleCommentList articlecomment = new ArticleCommentList();
								articlecomment.setIsGroup(true);
								articlecomment.setDiscussId("");
								articlecomment.setUserName("热门评论");
								dataAll.add(articlecomment);
							} else
							{
								iLatestIndex = 1;
							}

							// 热门评论
							for (int i = 0; i < arrayTopHot.length(); i++)
							{
								JSONObject item = arrayTopHot.getJSONObject(i);
								ArticleCommentList articlecomment = new ArticleCommentList();
								articlecomment.setIsGroup(false);

								String createDate = item.getString("createDate");
								articlecomment.setCreateDate(createDate);
								JSONObject dicuser = item.getJSONObject("user");

								String userName = StringUtils.isNull2String(dicuser.getString("userName"));
								articlecomment.setUserName(userName);

								String discussId = item.getString("discussId");
								articlecomment.setDiscussId(discussId);

								// An empty goodCount is stored as "0" so the adapter always gets a
								// count.
								String goodCount = StringUtils.isNull2String(item.getString("goodCount"));
								if (goodCount.length() > 0)
								{
									articlecomment.setGoodCount(goodCount);
								} else
								{
									articlecomment.setGoodCount("0");
								}
								String userPhoto = dicuser.getString("userPhoto");
								articlecomment.setUserPhoto(userPhoto);

								// An empty vote is treated as 0 before Integer.valueOf, which
								// would otherwise throw on an empty string.
								String vote = StringUtils.isNull2String(item.getString("vote"));
								if (vote.length() <= 0)
								{
									vote = "0";
								}
								articlecomment.setVote(Integer.valueOf(vote));

								String content = item.getString("content");
								articlecomment.setContent(content);

								// A missing or JSON-null replayedDiscussInfo leaves the reply
								// fields unset; otherwise the quoted comment's content and author
								// name are copied onto the row.
								if (!item.isNull("replayedDiscussInfo"))
								{
									JSONObject replayedDiscussInfo = item.getJSONObject("replayedDiscussInfo");
									String replyContent = replayedDiscussInfo.getString("content");
									articlecomment.setReplyContent(replyContent);

									JSONObject dicuser2 = replayedDiscussInfo.getJSONObject("user");
									String replyUserName = dicuser2.getString("userName");
									articlecomment.setReplyUserName(replyUserName);
								}

								dataAll.add(articlecomment);
							}

							// 最新评论
							ArticleCommentList articlecomment = new ArticleCommentList();
							articlecomment.setIsGroup(true);
							articlecomment.setDiscussId("");
							articlecomment.setUserName("最新评论");
							dataAll.add(articlecomment);
						}

						// 最新评论
						for (int i = 0; i < arrayLastest.length(); i++)
						{
							JSONObject item = arrayLastest.getJSONObject(i);
							ArticleCommentList articlecomment = new ArticleCommentList();
							articlecomment.setIsGroup(false);

							String discussId = item.getString("discussId");
							articlecomment.setDiscussId(discussId);

							String createDate = item.getString("createDate");
							articlecomment.setCreateDate(createDate);

							JSONObject dicuser = item.getJSONObject("user");
							String userName = StringUtils.isNull2String(dicuser.getString("userName"));
							articlecomment.setUserName(userName);
							String goodCount = StringUtils.isNull2String(item.getString("goodCount"));
							if (goodCount.length() > 0)
							{
								articlecomment.setGoodCount(goodCount);
							} else
							{
								articlecomment.setGoodCount("0");
							}
							String userPhoto = dicuser.getString("userPhoto");
							articlecomment.setUserPhoto(userPhoto);
							String vote = StringUtils.isNull2String(item.getString("vote"));
							if (vote.length() <= 0)
							{
								vote = "0";
							}

							articlecomment.setVote(Integer.valueOf(vote));
							String content = item.getString("content");
							articlecomment.setContent(content);
							if (!item.isNull("replayedDiscussInfo"))
							{
								JSONObject replayedDiscussInfo = item.getJSONObject("replayedDiscussInfo");
								String replyContent = replayedDiscussInfo.getString("content");
								articlecomment.setReplyContent(replyContent);
								JSONObject dicuser2 = replayedDiscussInfo.getJSONObject("user");
								String replyUserName = dicuser2.getString("userName");
								articlecomment.setReplyUserName(replyUserName);
							}

							dataAll.add(articlecomment);
						}

						// An empty latest array means no further pages, so pull-to-load is
						// switched off.
						if (arrayLastest.length() <= 0)
						{
							// 没东西了
							ls.setPullLoadEnable(false);
						}

						// The first page needs a full adapter setup in handler, while later pages
						// only need a redraw, so the message code depends on the page just loaded.
						if (startpage == 0)
						{
							m.what = LoadingFinish;
						} else
						{
							m.what = LoadingMoreFinish;
						}
						// startpage only advances when ret is 1 and parsing finished, so a failed
						// page is requested again on the next load-more.
						startpage = startpage + 1;

						// handler was created on the main thread as an activity field, so list and
						// adapter updates run there.
						handler.sendMessage(m);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error)
			{
				System.out.println(error);
			}
		});
	}

	/**
	 * Loads the article header for articleId with the given dist. On success it fills counts, the
	 * user's vote, cover media, date, title and body, and only then starts the comment load, so
	 * comments are requested with the server's article id. On failure a connection-failure message
	 * is shown.
	 */
	private void article_info(int idist)
	{

		RequestParams params = new RequestParams();
		params.put("articleId", articleId);
		params.put("userId", Commons.USER_ID);
		params.put("dist", Integer.toString(idist));
		String strurl = Urls.getRequestURL(Urls.METHOD_ARTICLE_INFO);

		TwitterRestClient.get(strurl, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart()
			{

			}

			@Override
			public void onFinish()
			{

			}

			@Override
			public void onProgress(final int bytesWritten, final int totalSize)
			{

			}

			@Override
			public void onRetry()
			{

			}

			@Override
			public void onSuccess(String response)
			{
				System.out.println(response);
				try
				{
					JSONObject root = new JSONObject(response);
					String ret = root.getString("ret");
					int intflag = Integer.valueOf(ret);
					if (intflag == 1)
					{
						JSONObject dicarticle = root.getJSONObject("article");
						String sContent = dicarticle.getString("contentSummary");
						int articleid = dicarticle.getInt("id");
						// The server's id replaces the intent value and is used by every later
						// request and by the share URL.
						articleId = Integer.toString(articleid);
						String publishDate = dicarticle.getString("publishDate");
						int igood = dicarticle.getInt("goodCount");
						int ibad = dicarticle.getInt("badCount");
						int icomment = dicarticle.getInt("commentCount");

						if (root.has("myvote"))
						{
							String myvote = StringUtils.isNull2String(root.getString("myvote"));
						}
						// An absent "myvote" counts as no vote (0).
						curMyVote = root.optInt("myvote");

						// serverUrl is the prefix for media paths; an image name "a/b.jpg" becomes
						// serverUrl + "/a/b.jpg".
						String serverUrl = root.getString("serverUrl");

						btnlike.setText(String.valueOf(igood));
						btnunlike.setText(String.valueOf(ibad));
						btnComment.setText(String.valueOf(icomment));

						String imageName = "";

						if (!dicarticle.isNull("articleImages"))
						{
							JSONObject dicimgs = dicarticle.getJSONObject("articleImages");
							mMidType = dicimgs.getInt("type");
							imageName = dicimgs.getString("imageName");
							imageName = serverUrl + "/" + imageName;

							// For a video, the media path is the video itself and the cover is a
							// same-named .jpg: "media/clip.mp4" becomes "media/clip.jpg" by
							// cutting at the last dot.
							if (mMidType == 1)
							{
								// 视频：封面图为同名jpg，显示播放按钮
								mVideoUrl = imageName;
								imageName = imageName.substring(0, imageName.lastIndexOf("."));
								imageName = imageName + ".jpg";
								btnplay.setVisibility(View.VISIBLE);
							}

							else
							{
								btnplay.setVisibility(View.GONE);
								imgTop.setScaleType(ImageView.ScaleType.FIT_XY);

							}
						}

						// The video view stays hidden until the play button is tapped.
						videoView.setVisibility(View.GONE);

						// publishDate is read as epoch milliseconds, matching the Date(long)
						// constructor.
						long lcc_time = Long.valueOf(publishDate);
						Date date = new Date(lcc_time);
						initDay(date);

						mStitle = dicarticle.getString("title");

						mContent = sContent;
						mImageName = imageName;

						// Called after curMyVote has been read so the icons match the server's
						// record of the user's vote.
						setEvaluate();

						String contentInfo = dicarticle.getString("contentInfo");
						// The body fragment is wrapped in a full XHTML page with fixed background
						// and text colors and an explicit utf-8 meta, then loaded with utf-8
						// encoding.
						String strintro = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
								+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"zh-CN\" dir=\"ltr\"><head> "
								+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title></title> </head> "
								+ "<body style=\"background-color: #fffdf6;color: #222222\"> " + contentInfo + "</body> </html> ";

						webview.loadDataWithBaseURL("", strintro, "text/html", "utf-8", "");
						webview.getSettings().setDefaultTextEncodingName("utf-8");

						lbltitle.setText(mStitle);

						// Rebuilt options cache the cover on disk but not in memory. When the
						// article has no articleImages, mImageName stays "" and the
						// showImageForEmptyUri option shows pic_default.
						imageLoader = ImageLoader.getInstance();
						options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.pic_default).cacheInMemory(false).cacheOnDisk(true).build();

						imageLoader.displayImage(mImageName, imgTop, options);

						// 主信息加载完成，加载评论列表
						article_discuss_list();

					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error)
			{
				System.out.println(error);
				ViewUtil.showmsg(HotDetailActivity.this, StringUtils.connectFail());
			}
		});
	}

	/**
	 * Posts a new comment, adding replyDiscussId when itype is 1. On ret 1 it clears the input,
	 * hides the keyboard and builds a row from the returned "discuss" object using the same field
	 * defaults as the list parser. curDiscussId is not reset here; only the layout listener in
	 * onCreate clears it.
	 */
	private void article_discuss_add(String content, int itype)
	{

		// The progress overlay stays up until the request ends: on success, on non-1 ret, on JSON
		// error and on failure.
		rl_load_progress.setVisibility(View.VISIBLE);

		RequestParams params = new RequestParams();
		params.put("frontUserId", Commons.USER_ID);
		params.put("articleId", articleId);
		params.put("content", content);
		if (itype == 1)
		{
			params.put("replyDiscussId", curDiscussId);
		}

		String strurl = Urls.getRequestURL(Urls.METHOD_ARTICLE_DISCUSS_ADD);

		TwitterRestClient.post(strurl, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart()
			{

			}

			@Override
			public void onFinish()
			{

			}

			@Override
			public void onProgress(final int bytesWritten, final int totalSize)
			{

			}

			@Override
			public void onRetry()
			{

			}

			@Override
			public void onSuccess(String response)
			{
				System.out.println(response);
				try
				{
					JSONObject root = new JSONObject(response);
					String ret = root.getString("ret");
					int intflag = Integer.valueOf(ret);
					if (intflag == 1)
					{
						ettext.setText("");
						HideKeyboard(ettext);
						JSONObject discuss = root.getJSONObject("discuss");

						ArticleCommentList articlecomment = new ArticleCommentList();
						articlecomment.setIsGroup(false);

						String discussId = discuss.getString("discussId");
						articlecomment.setDiscussId(discussId);

						String createDate = discuss.getString("createDate");
						articlecomment.setCreateDate(createDate);

						JSONObject dicuser = discuss.getJSONObject("user");
						String userName = StringUtils.isNull2String(dicuser.getString("userName"));
						articlecomment.setUserName(userName);
						String goodCount = StringUtils.isNull2String(discuss.getString("goodCount"));
						if (goodCount.length() > 0)
						{
							articlecomment.setGoodCount(goodCount);
						} else
						{
							articlecomment.setGoodCount("0");
						}
						String userPhoto = dicuser.getString("userPhoto");
						articlecomment.setUserPhoto(userPhoto);
						String vote = StringUtils.isNull2String(discuss.getString("vote"));
						if (vote.length() <= 0)
						{
							vote = "0";
						}

						articlecomment.setVote(Integer.valueOf(vote));
						String content = discuss.getString("content");
						articlecomment.setContent(content);
						if (!discuss.isNull("replayedDiscussInfo"))
						{
							JSONObject replayedDiscussInfo = discuss.getJSONObject("replayedDiscussInfo");
							String replyContent = replayedDiscussInfo.getString("content");
							articlecomment.setReplyContent(replyContent);
							JSONObject dicuser2 = replayedDiscussInfo.getJSONObject("user");
							String replyUserName = dicuser2.getString("userName");
							articlecomment.setReplyUserName(replyUserName);
						}

						// 新评论插入到“最新评论”分组标题之后
						List<ArticleCommentList> dataAllTemp = new ArrayList<ArticleCommentList>();
						dataAllTemp.addAll(dataAll);
						dataAll.clear();
						for (int i = 0; i < dataAllTemp.size(); i++)
						{
							dataAll.add(dataAllTemp.get(i));

							// With iLatestIndex 5 the new row is added after index 4, the latest
							// title, and becomes index 5. If dataAll is still empty or shorter
							// than iLatestIndex, the loop never matches and the row is not added.
							if (i == iLatestIndex - 1)
							{
								dataAll.add(articlecomment);
							}
						}

						Message message = new Message();
						message.what = DiscussAdd;
						handler.sendMessage(message);
					}

					rl_load_progress.setVisibility(View.INVISIBLE);

				} catch (JSONException e)
				{
					rl_load_progress.setVisibility(View.INVISIBLE);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error)
			{
				System.out.println(error);
				rl_load_progress.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Chooses the like and dislike icons from curMyVote, highlighting at most one. Bounds must be
	 * set because setCompoundDrawables draws each drawable at its own bounds, and a drawable with
	 * no bounds would not show.
	 */
	private void setEvaluate()
	{
		Drawable drawable1, drawable2;
		if (curMyVote == -1)
		{
			// 踩
			drawable1 = getResources().getDrawable(R.drawable.icon_like);
			drawable2 = getResources().getDrawable(R.drawable.icon_unlike_on);
		} else if (curMyVote == 1)
		{
			// 赞
			drawable1 = getResources().getDrawable(R.drawable.icon_like_on);
			drawable2 = getResources().getDrawable(R.drawable.icon_unlike);
		} else
		{
			// 无表态
			drawable1 = getResources().getDrawable(R.drawable.icon_like);
			drawable2 = getResources().getDrawable(R.drawable.icon_unlike);
		}

		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
		btnlike.setCompoundDrawables(drawable1, null, null, null);// 画在左边
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
		btnunlike.setCompoundDrawables(drawable2, null, null, null);// 画在左边
	}

	/**
	 * Splits the publish date into the day label and a "month. year" label. Calendar.MONTH is
	 * zero-based, hence the +1; day 5 shows as "05" through %02d, and a month outside 1 to 12
	 * leaves the month name empty.
	 */
	private void initDay(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		month = month + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		String sDay = String.format("%02d", day);
		lblDay.setText(sDay);

		String sMonth = "";
		switch (month)
		{
		case 1:
			sMonth = "一月";
			break;
		case 2:
			sMonth = "二月";
			break;
		case 3:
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

		String sInfo = String.format("%s. %d", sMonth, year);

		lblMonth.setText(sInfo);
	}

	/**
	 * Message codes posted to handler by the network callbacks.
	 */
	private static final int LoadingFinish = 1;
	private static final int ReLoadingFinish = 2;
	private static final int LoadingMoreFinish = 3;
	private static final int LoadingFail = 4;
	private static final int DiscussAdd = 5;

	/**
	 * Runs list updates for the loaders. LoadingFinish installs a new adapter with the default
	 * head bitmap, sets load-more, registers the load listener and row taps, and scrolls past the
	 * header when mType > 0. LoadingMoreFinish and DiscussAdd only redraw the existing adapter.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
			case LoadingFinish:

				if (dataAll.size() > 0)
				{
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pic_head);
					listAdapter = new ArticleCommentListAdapter(HotDetailActivity.this, dataAll, ls, imageLoader, options, bmp);
					ls.setAdapter(listAdapter);

					// The row count includes group titles: 1 hot title, 3 hot comments, the latest
					// title and 4 latest comments make 9, so load-more is turned off.
					if (dataAll.size() < 10)
					{
						ls.setPullLoadEnable(false);
					} else
					{
						ls.setPullLoadEnable(true);
					}
				}

				onLoad();
				ls.setXListViewListener(HotDetailActivity.this);
				ls.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
					{

						try
						{
							Log.e("111111", "2222222");
							// 位置减去列表前面的两个头部
							ArticleCommentList articlecomment = dataAll.get(position - 2);
							Boolean isGroup = articlecomment.getIsGroup();
							if (!isGroup)
							{
								// Tapping a comment makes it the reply target and opens the
								// keyboard, with a hint naming that comment's author.
								curDiscussId = articlecomment.getDiscussId();
								String userName = articlecomment.getUserName();
								String sreplay = "对[" + userName + "]回复";
								ettext.setHint(sreplay);
								ShowKeyboard(ettext);
							}

						} catch (Exception e)
						{
							e.printStackTrace();
						}

					}
				});

				if (mType > 0)
				{
					ls.setSelectionFromTop(2, 0);
				}

				break;

			case LoadingMoreFinish:

				if (dataAll.size() > 0)
				{
					listAdapter.notifyDataSetChanged();
				}
				onLoad();

				break;

			case DiscussAdd:

				if (dataAll.size() > 0)
				{
					listAdapter.notifyDataSetChanged();
				}
				break;

			case LoadingFail:
				ViewUtil.showmsg(HotDetailActivity.this, failmessage);
				onLoad();
				rl_Load_Progress.setVisibility(View.INVISIBLE);
				break;

			}

		}
	};

	/**
	 * Ends both the load-more and refresh indicators and stamps the current time as the refresh
	 * time label.
	 */
	private void onLoad()
	{
		ls.stopLoadMore();
		ls.stopRefresh();
		ls.setRefreshTime(new Date().toLocaleString());
	}

	/**
	 * Resets the paging fields to page 1 and shows the progress overlay; pull-to-refresh is
	 * disabled in onCreate.
	 */
	@Override
	public void onRefresh(int tag)
	{
		isendpage = false;
		startpage = 1;

		rl_Load_Progress.setVisibility(View.VISIBLE);

	}

	/**
	 * Each load-more request asks for page startpage, which the previous successful load already
	 * advanced.
	 */
	@Override
	public void onLoadMore(int tag)
	{
		article_discuss_list();

	}

	/**
	 * SHOW_FORCED opens the soft keyboard for v even when it was not opened by a direct user tap
	 * on it.
	 */
	public static void ShowKeyboard(View v)
	{
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * The keyboard is only hidden when the input method manager reports it is active, using the
	 * window token from v.
	 */
	public static void HideKeyboard(View v)
	{
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm.isActive())
		{
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * Builds and opens the share dialog for this article. The link is Urls.URL plus "/content_" +
	 * articleId + "_0.html", so id 42 gives Urls.URL + "/content_42_0.html", used as the title,
	 * content and site URL. The cover image is attached only when mImageName is non-empty.
	 */
	private void showShare()
	{
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		String url = "/content_" + articleId + "_0.html";
		// title标题
		oks.setTitle(mStitle);
		// titleUrl 标题跳转链接
		oks.setTitleUrl(Urls.URL + url);
		// text是分享文本
		oks.setText(mContent);

		oks.setUrl(Urls.URL + url);
		// comment是对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(Urls.URL + url);

		if (mImageName != null && mImageName.length() > 0)
			oks.setImageUrl(mImageName);
		// 启动分享GUI
		oks.show(this);
	}

}
