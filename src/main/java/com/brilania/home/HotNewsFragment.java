/*
 * Shows one server article at a time: swipes step to neighbouring articles, and the user can cast
 * one like or dislike vote, open the detail screen for the text or the comments, play an attached
 * video and share a link. article_info posts the current id and an offset. On success the response
 * root goes into mRoot and travels as a LoadingFinish message to handler, which fills the views
 * and sets curArticleId, curMyVote and the share fields. Errors put text in failmessage and send
 * LoadingFail, which handler shows as a toast. Votes go through article_evaluate, which updates
 * the counters on screen without reloading.
 */
package com.brilania.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.brilania.common.Commons;
import com.brilania.common.StringUtils;
import com.brilania.config.TwitterRestClient;
import com.brilania.config.Urls;
import com.brilania.lunu.MainActivity;
import com.brilania.lunu.R;
import com.brilania.view.TopTitleView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HotNewsFragment extends Fragment implements GestureDetector.OnGestureListener {

	/**
	 * Values for Message.what sent to handler; its switch acts on LoadingFinish and LoadingFail.
	 */
	private static final int LoadingFinish = 1;
	private static final int ReLoadingFinish = 2;
	private static final int LoadingMoreFinish = 3;
	private static final int LoadingFail = 4;

	private ViewFlipper flipper;
	/**
	 * Filled in onCreateView; handler plays index 1 after a left swipe (direction 1) and index 2
	 * after a right swipe (direction 2).
	 */
	private Animation[] animations = new Animation[4];
	/**
	 * Minimum horizontal travel between touch down and up; for example x1 = 200 and x2 = 150 gives
	 * 50 > 30, which counts as a left swipe.
	 */
	final int FLIP_DISTANCE = 30;
	/**
	 * 0 for a reload from onResume, 1 after a left swipe (dist -1), 2 after a right swipe (dist
	 * 1); picks the slide animation and the toast shown when the server has no article.
	 */
	int direction = 0;
	Activity activity;
	private View view;

	private TopTitleView topTitleView;
	private Button btnlike, btnunlike, btnComment, btnContent;
	private TextView lblDay, lblMonth;
	private ImageView imgTop;
	private ImageButton btnplay;
	private VideoView videoView;
	private RelativeLayout rl_load_progress;

	/**
	 * Root of the last response with ret 1, kept so handler can read myvote and serverUrl next to
	 * the article object.
	 */
	private JSONObject mRoot;
	private String mStitle, mContent, mImageName;
	/**
	 * mMidType is the articleImages type, where 1 marks a video; curMyVote is 0 for no vote, 1 for
	 * like and -1 for dislike, and the vote buttons only send while it is 0.
	 */
	private int mMidType, curMyVote;
	/**
	 * curArticleId is the id of the article on screen as a string, sent with every request; it is
	 * empty until the first load succeeds.
	 */
	private String failmessage, mVideoUrl, curArticleId;
	private GestureDetector detector;
	private ScrollView scrollView;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Registered with MainActivity so that activity touch events reach detector.
	 */
	MainActivity.MyOntouchListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("onResume", "onResume");
		direction = 0;
		// Reloads the current article (offset 0) every time the fragment resumes; direction is
		// reset first so this reload plays no slide animation and any no-article toast uses the
		// non-left message.
		article_info(0);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.hotnews, container, false);// 关联布局文件

		topTitleView = (TopTitleView) view.findViewById(R.id.rl_toptitle);
		topTitleView.show("路怒e族", true, "分享");

		topTitleView.btn_left.setVisibility(View.INVISIBLE);

		topTitleView.btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();
			}
		});

		btnlike = (Button) view.findViewById(R.id.btnlike);
		btnunlike = (Button) view.findViewById(R.id.btnunlike);
		btnComment = (Button) view.findViewById(R.id.btnComment);
		btnContent = (Button) view.findViewById(R.id.btnContent);
		lblDay = (TextView) view.findViewById(R.id.lblDay);
		lblMonth = (TextView) view.findViewById(R.id.lblMonth);
		imgTop = (ImageView) view.findViewById(R.id.imgtop);
		btnplay = (ImageButton) view.findViewById(R.id.btnplay);
		videoView = (VideoView) view.findViewById(R.id.video_view);
		rl_load_progress = (RelativeLayout) view.findViewById(R.id.rl_load_progress);

		imgTop.setEnabled(false);
		btnplay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// mVideoUrl is set by handler only for type 1 media. The video takes imgTop's
				// layout params so it fills the same area, and the picture is hidden only once
				// playback is prepared and restored when it completes.
				videoView.setVisibility(View.VISIBLE);
				final Uri uri = Uri.parse(mVideoUrl);
				videoView.setLayoutParams(imgTop.getLayoutParams());
				videoView.setMediaController(new MediaController(view.getContext()));
				videoView.setVideoURI(uri);
				videoView.start();
				videoView.requestFocus();

				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						videoView.setVisibility(View.VISIBLE);
						imgTop.setVisibility(View.GONE);
					}

				});

				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						videoView.setVisibility(View.GONE);
						imgTop.setVisibility(View.VISIBLE);
					}
				});

			}
		});

		// 滑动事件
		scrollView = (ScrollView) view.findViewById(R.id.scrollView1);
		// Stores the ACTION_DOWN point in x1/y1 and compares it with the ACTION_UP point;
		// returning false leaves the event to the ScrollView, so vertical scrolling still works.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x1 = event.getX();
					y1 = event.getY();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					x2 = event.getX();
					y2 = event.getY();

					// only mostly horizontal swipes switch the article
					if (!(y1 - y2 > 50) && !(y2 - y1 > 30)) {
						// The vertical tolerance is uneven: up to 50 px of upward and up to 30 px
						// of downward travel still count. Example: down at (300,400), up at
						// (250,360) gives y1-y2 = 40 and x1-x2 = 50, so direction 1 and
						// article_info(-1).
						if (x1 - x2 > FLIP_DISTANCE) {
							direction = 1;
							article_info(-1);
						} else if (x2 - x1 > FLIP_DISTANCE) {
							direction = 2;
							article_info(1);
						}
					}
				}

				return false;
			}
		});


		btnlike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a user with no vote yet on this article can send one; 1 means like, as in
				// article_evaluate.
				if (curMyVote == 0) {
					article_evaluate(1);
				}
			}
		});

		btnunlike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (curMyVote == 0) {
					article_evaluate(0);
				}

			}
		});

		btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons open HotDetailActivity for the same article; type 1 here and type 0
				// for the content button.
				Intent i = new Intent(getActivity(), HotDetailActivity.class);
				i.putExtra("articleId", curArticleId);
				i.putExtra("type", 1);
				startActivity(i);
			}
		});

		btnContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), HotDetailActivity.class);
				i.putExtra("articleId", curArticleId);
				i.putExtra("type", 0);
				startActivity(i);
			}
		});

		animations[0] = AnimationUtils.loadAnimation(view.getContext(), R.anim.alpha_rotate);
		animations[1] = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_left_in);
		animations[2] = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_right_in);
		animations[3] = AnimationUtils.loadAnimation(view.getContext(), R.anim.translate_rotate);
		// Reset here so the first article_info, called from onResume after onCreateView, sends an
		// empty id.
		curArticleId = "";
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The host must be a MainActivity or the cast below throws; every gesture callback of this
		// class returns false, so forwarded events change nothing here.
		activity = getActivity();
		detector = new GestureDetector(activity, this);

		listener = new MainActivity.MyOntouchListener() {

			@Override
			public void onTouchEvent(MotionEvent event) {
				detector.onTouchEvent(event);
			}
		};
		((MainActivity) activity).registerListener(listener);

		super.onActivityCreated(savedInstanceState);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			try {

				switch (msg.what) {
				case LoadingFinish:
					// 载入数据成功
					// 更新UI
					if (direction == 1) {
						view.startAnimation(animations[1]);
					} else if (direction == 2) {
						view.startAnimation(animations[2]);
					}

					// Same object as mRoot, so article fields and root fields below come from one
					// response.
					JSONObject dic = (JSONObject) msg.obj;
					JSONObject dicarticle = dic.getJSONObject("article");
					String sContent = dicarticle.getString("contentSummary");
					int articleid = dicarticle.getInt("id");
					// The next swipe's offset is taken relative to this id.
					curArticleId = Integer.toString(articleid);
					String publishDate = dicarticle.getString("publishDate");
					int igood = dicarticle.getInt("goodCount");
					int ibad = dicarticle.getInt("badCount");
					int icomment = dicarticle.getInt("commentCount");
					// The user's own vote is read from the response root, not from the article
					// object. mRoot is assigned before this message is sent, so it always belongs
					// to the same response as msg.obj. An absent "myvote" counts as no vote (0).
					curMyVote = mRoot.optInt("myvote");
					// Prefix joined with "/" to the media file name below.
					String serverUrl = mRoot.getString("serverUrl");

					btnlike.setText(String.valueOf(igood));
					btnunlike.setText(String.valueOf(ibad));
					btnComment.setText(String.valueOf(icomment));

					String imageName = "";

					// The default picture, CENTER_CROP and a hidden play button are reset on every
					// load, so an article without articleImages keeps nothing of the previous one.
					imgTop.setImageResource(R.drawable.pic_default);
					btnplay.setVisibility(View.GONE);

					imgTop.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// isNull is true both for a JSON null and for a missing key, so either case
					// keeps the default picture.
					if (!dicarticle.isNull("articleImages")) {
						JSONObject dicimgs = dicarticle.getJSONObject("articleImages");
						mMidType = dicimgs.getInt("type");
						imageName = dicimgs.getString("imageName");
						imageName = serverUrl + "/" + imageName;
						// For a video the full name becomes mVideoUrl and the thumbnail swaps the
						// extension for .jpg, for example srv/clips/a.mp4 turns into
						// srv/clips/a.jpg; other types show the file itself stretched with FIT_XY.
						if (mMidType == 1) {

							mVideoUrl = imageName;
							imageName = imageName.substring(0, imageName.lastIndexOf("."));
							imageName = imageName + ".jpg";
							btnplay.setVisibility(View.VISIBLE);
							imgTop.setScaleType(ImageView.ScaleType.CENTER_CROP);
						} else {
							btnplay.setVisibility(View.GONE);
							imgTop.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					}
					// The video view is hidden and the picture shown on every load so that a video
					// from the previous article does not stay on screen.
					videoView.setVisibility(View.GONE);
					imgTop.setVisibility(View.VISIBLE);

					// publishDate is read as milliseconds since the epoch.
					long lcc_time = Long.valueOf(publishDate);
					Date date = new Date(lcc_time);
					initDay(date);
					btnContent.setText(sContent);

					mStitle = dicarticle.getString("title");
					mContent = sContent;
					mImageName = imageName;

					// Runs after curMyVote is set so the icons match the vote from this response.
					setEvaluate();

					imageLoader = ImageLoader.getInstance();
					// Images are cached on disk only; an empty imageName (no articleImages) shows
					// pic_default.
					options = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.pic_default)
							.cacheInMemory(false)
							.cacheOnDisk(true)
							.build();

					imageLoader.displayImage(imageName, imgTop, options);
					break;
				case LoadingFail:
					// failmessage is always assigned before LoadingFail is sent.
					Toast.makeText(view.getContext(), failmessage, Toast.LENGTH_LONG).show();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Maps curMyVote to icons: -1 highlights unlike, 1 highlights like, any other value shows both
	 * plain.
	 */
	private void setEvaluate() {
		// 设置评价
		Drawable drawable1 = null;
		Drawable drawable2 = null;
		if (curMyVote == -1) {

			drawable1 = this.getResources().getDrawable(R.drawable.icon_like);
			drawable2 = this.getResources().getDrawable(R.drawable.icon_unlike_on);
		} else if (curMyVote == 1) {

			drawable1 = this.getResources().getDrawable(R.drawable.icon_like_on);
			drawable2 = this.getResources().getDrawable(R.drawable.icon_unlike);
		} else {

			drawable1 = this.getResources().getDrawable(R.drawable.icon_like);
			drawable2 = this.getResources().getDrawable(R.drawable.icon_unlike);
		}

		// 这一步必须要做,否则不会显示.
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
		btnlike.setCompoundDrawables(drawable1, null, null, null); // 设置左图标
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
		btnunlike.setCompoundDrawables(drawable2, null, null, null); // 设置左图标
	}

	/**
	 * Sends articleId, userId and dist, the offset from curArticleId (-1 for a left swipe, 1 for a
	 * right swipe, 0 for a reload). With ret 1 the root is stored in mRoot and sent to handler;
	 * any other ret shows a toast and leaves the current article on screen. The progress overlay
	 * is hidden on every outcome.
	 */
	private void article_info(int idist) {
		// 调用接口
		rl_load_progress.setVisibility(RelativeLayout.VISIBLE);
		RequestParams params = new RequestParams();
		params.put("articleId", curArticleId);
		params.put("userId", Commons.USER_ID);
		params.put("dist", Integer.toString(idist));

		String strurl = Urls.getRequestURL(Urls.METHOD_ARTICLE_INFO);
		TwitterRestClient.post(strurl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				JSONObject root;
				try {
					root = new JSONObject(response);
					String ret = root.getString("ret");
					int intflag = Integer.valueOf(ret);
					if (intflag == 1) {
						mRoot = root;
						Message message1 = new Message();
						message1.what = LoadingFinish;
						message1.obj = root;
						handler.sendMessage(message1);
					} else {
						// Direction 1 means the user asked for dist -1; directions 0 and 2 both
						// get the other message.
						if (direction == 1) {
							Toast.makeText(view.getContext(), "前面已无文章！", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(view.getContext(), "已经是最新文章了！", Toast.LENGTH_LONG).show();
						}

					}
					rl_load_progress.setVisibility(RelativeLayout.INVISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
					failmessage = e.toString();
					Message message1 = new Message();
					message1.what = LoadingFail;
					handler.sendMessage(message1);
					rl_load_progress.setVisibility(RelativeLayout.INVISIBLE);
				}

			};

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable error) {
				System.out.println(error);
				rl_load_progress.setVisibility(RelativeLayout.INVISIBLE);
				failmessage = StringUtils.connectFail();
				Message message1 = new Message();
				message1.what = LoadingFail;
				handler.sendMessage(message1);
			}

			@Override
			public void onRetry() {
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
			}

		});
	}

	/**
	 * A null view, a drawable that is not a BitmapDrawable, a null bitmap or an already recycled
	 * bitmap are left as they are; otherwise the bitmap is recycled while still set on the view,
	 * so the caller must replace it before the view draws again.
	 */
	public static void releaseImageViewResouce(ImageView imageView) {
		if (imageView == null)
			return;
		Drawable drawable = imageView.getDrawable();
		if (drawable != null && drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	// 喜欢 1，不喜欢0
	private void article_evaluate(final int itype) {
		// On ret 1 the vote is stored locally (-1 for dislike) and the matching button's number
		// rises by one, for example "12" becomes "13", so the button text must hold the plain
		// integer set by handler. Any other ret sends LoadingFail with a fixed message.
		RequestParams params = new RequestParams();
		params.put("id", curArticleId);
		params.put("userId", Commons.USER_ID);
		params.put("type", Integer.toString(itype));

		String strurl = Urls.getRequestURL(Urls.METHOD_ARTICLE_EVALUATE);
		TwitterRestClient.post(strurl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				JSONObject root;
				try {
					Message message1 = new Message();

					root = new JSONObject(response);
					String ret = root.getString("ret");
					int intflag = Integer.valueOf(ret);
					if (intflag == 1) {
						if (itype == 1) {
							curMyVote = 1;

							int iGood = Integer.valueOf((String) btnlike.getText());
							iGood = iGood + 1;
							btnlike.setText(String.valueOf(iGood));
						} else {
							curMyVote = -1;

							int iBad = Integer.valueOf((String) btnunlike.getText());
							iBad = iBad + 1;
							btnunlike.setText(String.valueOf(iBad));
						}

						setEvaluate();
					} else {
						failmessage = "数据提交失败，请稍后再试";
						message1.what = LoadingFail;
						handler.sendMessage(message1);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					failmessage = e.toString();
					Message message1 = new Message();
					message1.what = LoadingFail;
					handler.sendMessage(message1);
				}

			};

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable error) {
				System.out.println(error);
				failmessage = StringUtils.connectFail();
				Message message1 = new Message();
				message1.what = LoadingFail;
				handler.sendMessage(message1);
			}

			@Override
			public void onRetry() {
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
			}

		});
	}

	private void initDay(Date date) {
		// Uses the default time zone; Calendar.MONTH counts from 0, so the increment below lets
		// January match case 1.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		month++;
		int day = calendar.get(Calendar.DATE);

		// Zero-pads the day, so 7 is shown as 07.
		String sDay = String.format("%02d", day);
		lblDay.setText(sDay);

		String sMonth = "";
		switch (month) {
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
		}

		// Month name, a period, then the four-digit year from the Calendar.
		String sInfo = String.format("%s. %d", sMonth, year);
		lblMonth.setText(sInfo);
	}

	/**
	 * The GestureDetector callbacks below do nothing and return false; switching articles comes
	 * only from the scroll view's touch listener.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// swipes are handled by the scroll view's touch listener
		return false;
	}
	/**
	 * Down and up coordinates of the current touch on the scroll view, shared between its
	 * ACTION_DOWN and ACTION_UP events.
	 */
	float x1 = 0, x2 = 0;
	float y1 = 0, y2 = 0;

	/**
	 * Initializes ShareSDK on every call. The link Urls.URL + "/content_<id>_0.html" serves as
	 * title link, share link and site link. mStitle and mContent come from the last loaded
	 * article, and an image is attached only when that article had media.
	 */
	private void showShare() {
		ShareSDK.initSDK(view.getContext());
		OnekeyShare oks = new OnekeyShare();

		String url = "/content_" + curArticleId + "_0.html";
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle(mStitle);
		// 标题的网络链接
		oks.setTitleUrl(Urls.URL + url);
		// 分享文本
		oks.setText(mContent);
		// 分享链接
		oks.setUrl(Urls.URL + url);
		// 评论
		oks.setComment("我是测试评论文本");
		// 网站名称
		oks.setSite(getString(R.string.app_name));
		// 网站地址
		oks.setSiteUrl(Urls.URL + url);

		if (mImageName != null && mImageName.length() > 0) {
			oks.setImageUrl(mImageName);
		}

		// 启动分享GUI
		oks.show(view.getContext());
	}

	/**
	 * Wraps the bitmap in a BitmapDrawable built without a Resources object.
	 */
	Drawable bitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);

	}
}
