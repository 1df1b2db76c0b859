/*
 * ListView with a pull-to-refresh header and an optional load-more footer. onTouchEvent grows the
 * header as the finger moves down at the top; on release it either starts a refresh or collapses
 * the header. Pulling up at the last row, tapping the footer or a scroll that stops there starts a
 * load. The refreshing and loading flags block another request until the caller calls stopRefresh
 * or stopLoadMore. Both callbacks get this view's id, so one listener can serve several lists.
 */
package com.brilania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilania.lunu.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。自带的头部是第 0 行（调用方用 position-1），
 * 尾部在 setPullLoadEnable(true) 时加入。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh(int which);

		void onLoadMore(int which);
	}

	// 下拉距离与头部增高的比例
	private static final float OFFSET_RATIO = 1.8f;

	private IXListViewListener listener;
	private View headerContent, headerArrow, headerProgress;
	private TextView headerHint, headerTime;
	private int headerContentHeight;
	private View footerView, footerContent, footerProgress;
	private TextView footerHint;

	/**
	 * Load-more starts off, and the footer is not attached until setPullLoadEnable(true).
	 */
	private boolean enablePullRefresh = true, enablePullLoad, footerAdded;
	private boolean refreshing, loading, movedUp;
	/**
	 * -1 means no gesture is being tracked, so the next event seeds it.
	 */
	private float lastY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// 布局里给出的高度即完全拉出时的高度，平时收起为 0
		headerContentHeight = headerContent.getLayoutParams().height;
		setHeaderHeight(0);
		// Added as a non-selectable header, so it is row 0.
		addHeaderView(header, null, false);

		footerView = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});

		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		// The footer is added once; disabling later only hides its content and leaves the footer
		// row in place.
		if (enable && !footerAdded) {
			addFooterView(footerView, null, false);
			footerAdded = true;
		}
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		refreshing = false;
		// Collapses the header straight to zero height.
		setHeaderHeight(0);
		setHeaderHint(R.string.xlistview_header_hint_normal);
	}

	public void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Clamped so moving back up can never give a negative height.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	private void setHeaderHint(int resId) {
		boolean isLoading = resId == R.string.xlistview_header_hint_loading;
		headerHint.setText(resId);
		headerArrow.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
		headerProgress.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
	}

	private void startLoadMore() {
		// Keeps loading and refreshing from running together and ignores repeat triggers.
		if (!enablePullLoad || loading || refreshing) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setVisibility(View.GONE);
		if (listener != null) {
			listener.onLoadMore(getId());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		// Read before the switch, so ACTION_UP decides from the height left by the last move.
		int height = headerContent.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reset on each touch-down so a new drag is measured from where it starts.
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			movedUp = deltaY < 0;
			// Needs the first row in view and either a header already open or a downward move, so
			// an open header also shrinks when the finger moves back up.
			if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				// 在顶部下拉：头部随手指增高
				height += (int) (deltaY / OFFSET_RATIO);
				setHeaderHeight(height);
				setHeaderHint(height > headerContentHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Keeps the list at the top so rows do not scroll while the header grows.
				setSelection(0);
			} else if (enablePullLoad && !loading && movedUp && getLastVisiblePosition() == getCount() - 1) {
				footerHint.setText(R.string.xlistview_footer_hint_ready);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手：拉过头部高度则刷新，否则收回
			lastY = -1;
			if (enablePullLoad && movedUp && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore(); // 在末尾上拉
			}
			// While a refresh is running the header keeps its height until stopRefresh.
			if (!refreshing && height > 0) {
				if (height > headerContentHeight) {
					refreshing = true;
					// Snaps to the full content height while the refresh runs.
					setHeaderHeight(headerContentHeight);
					setHeaderHint(R.string.xlistview_header_hint_loading);
					if (listener != null) {
						listener.onRefresh(getId());
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The event still reaches ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 向上滑到最后一行时加载更多
		if (scrollState == SCROLL_STATE_IDLE && movedUp && getLastVisiblePosition() == getCount() - 1) {
			// movedUp holds the direction of the last move, so a scroll that comes to rest at the
			// end after an upward drag also loads.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
