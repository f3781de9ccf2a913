/*
 * Adds a pull-down header and a pull-up footer to the list, both driven from onTouchEvent. Finger
 * moves resize the header (its visible height) or the footer (its bottom margin) at 1/1.8 of the
 * finger's travel. On release the view either starts a refresh or a load, or animates the header
 * or footer back. pullRefreshing and pullLoading each block a second callback until the caller
 * ends the work with stopRefresh or stopLoadMore. The list registers itself as its own scroll
 * listener to track totalItemCount and to auto load, and it forwards every scroll event to the
 * listener the caller set.
 */
package com.belradex.android.lhbabycare.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载的 ListView. The pull-to-refresh header is always the list's first row, so
 * item positions run one ahead of the adapter's. Pulled down at the top past the header's height
 * and released, it calls onRefresh; with load-more enabled, the footer (tapped, pulled up, or the
 * end reached with auto load) calls onLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Milliseconds for the header and footer to animate back after release.
	 */
	private static final int SCROLL_DURATION = 400;
	/** Pull up this far (dp) past the end to load more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/** The header or footer follows the finger at this fraction of its move. */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Raw y of the previous touch event, or -1 between gestures. Because of the -1, the first
	 * event seen, even a move whose down went elsewhere, measures from its own position and yields
	 * a delta of 0.
	 */
	private float lastY = -1;
	private OnScrollListener scrollListener;
	private IXListViewListener listViewListener;

	private XListViewHeader header;
	/**
	 * Full content height in px, read once. A release beyond it starts a refresh, and while
	 * refreshing the header settles back to it.
	 */
	private int headerHeight;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;
	private ValueAnimator headerAnimator;

	private XListViewFooter footer;
	private boolean footerAdded = false;
	private boolean enablePullLoad = false;
	private boolean enableAutoLoad = false;
	private boolean pullLoading = false;
	/**
	 * PULL_LOAD_MORE_DELTA in px: at density 3, 50 dp gives 150 px of bottom margin that must be
	 * passed before a release loads more.
	 */
	private int pullLoadMoreDelta;
	private ValueAnimator footerAnimator;

	/**
	 * Row count from the last onScroll, with the header and footer rows included, so
	 * totalItemCount - 1 is the footer's position.
	 */
	private int totalItemCount;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// setOnScrollListener is overridden to only store the caller's listener, so the list
		// registers itself through super and passes each event on.
		super.setOnScrollListener(this);

		header = new XListViewHeader(context);
		headerHeight = header.getContentHeight();
		// Not selectable, so a tap on the header is no item click.
		addHeaderView(header, null, false);

		footer = new XListViewFooter(context);
		// Folded from the start; setPullLoadEnable(true) unfolds it.
		footer.hide();
		pullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA
				* context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, last; it stays folded while load-more is off.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// Only hides the header's content; pulling is stopped by the enablePullRefresh checks in
		// onTouchEvent.
		header.setContentVisible(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enable) {
			footer.hide();
			footer.setOnClickListener(null);
		} else {
			// Cleared so that a load cut off by disabling does not block startLoadMore after
			// load-more is enabled again.
			pullLoading = false;
			footer.show();
			footer.setState(XListViewFooter.STATE_NORMAL);
			footer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * With load-more enabled, loads more when the list is scrolled to its end.
	 */
	public void setAutoLoadEnable(boolean enable) {
		enableAutoLoad = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		listViewListener = listener;
	}

	/**
	 * Shown in the header as the last refresh time.
	 */
	public void setRefreshTime(String time) {
		header.setTime(time);
	}

	/**
	 * Ends the refresh: the header folds away.
	 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so a second call, or a call before any
		// refresh, has no effect.
		if (pullRefreshing) {
			pullRefreshing = false;
			header.setState(XListViewHeader.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			// Only the footer's label and spinner change; its margin was already animated back on
			// release.
			footer.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// A pull at the top is checked before one at the end. Once the header shows any
			// height, upward moves shrink it too, since the check passes with a negative delta.
			// Example: a 90 px drag down grows the header by 50 px; at the end, an upward drag
			// grows the footer margin the same way.
			if (enablePullRefresh && getFirstVisiblePosition() == 0
					&& (header.getVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉: the header follows
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (enablePullLoad && !pullLoading
					&& getLastVisiblePosition() == totalItemCount - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
				// 在底部上拉
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// up or cancel
			lastY = -1;
			// On release the header is settled whenever the first row is visible, so in a list
			// short enough to show both ends the footer branch is not reached.
			if (getFirstVisiblePosition() == 0) {
				if (enablePullRefresh && !pullRefreshing
						&& header.getVisibleHeight() > headerHeight) {
					startRefresh();
				}
				// Runs after startRefresh, so pullRefreshing is already set and the header settles
				// at its full height instead of folding away.
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == totalItemCount - 1) {
				// Example: at density 2, a bottom margin over 100 px loads more; the footer folds
				// back either way.
				if (enablePullLoad && footer.getBottomMargin() > pullLoadMoreDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Every event also goes to the platform's own handling, so the list still scrolls and
		// takes clicks.
		return super.onTouchEvent(ev);
	}

	private void updateHeaderHeight(float delta) {
		// A drag stops any fold animation still running, so the two don't both set the height.
		if (headerAnimator != null) {
			headerAnimator.cancel();
		}
		// The cast truncates each step toward zero, so steps under 1 px are dropped; a negative
		// result is clamped to 0 by the header.
		header.setVisibleHeight((int) delta + header.getVisibleHeight());
		// While refreshing, the header keeps its refreshing label however far it is pulled.
		if (!pullRefreshing) {
			header.setState(header.getVisibleHeight() > headerHeight ? XListViewHeader.STATE_READY
					: XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list at its top while the header grows.
		setSelection(0);
	}

	/**
	 * Folds the header: to its full height while refreshing, else away.
	 */
	private void resetHeaderHeight() {
		int height = header.getVisibleHeight();
		int finalHeight = pullRefreshing ? headerHeight : 0;
		// Nothing runs when the header already sits at its target. While refreshing, a header
		// pulled less than its full height is left where it is. Example: while refreshing, 120 px
		// animates down to headerHeight, but 40 px stays at 40.
		if (height == finalHeight || (pullRefreshing && height < headerHeight)) {
			return;
		}
		if (headerAnimator != null) {
			headerAnimator.cancel();
		}
		// Animates from the current height to the target over SCROLL_DURATION, decelerating, and
		// sets the visible height on each frame.
		headerAnimator = ValueAnimator.ofInt(height, finalHeight);
		headerAnimator.setDuration(SCROLL_DURATION);
		headerAnimator.setInterpolator(new DecelerateInterpolator());
		headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				header.setVisibleHeight((Integer) animation.getAnimatedValue());
			}
		});
		headerAnimator.start();
	}

	private void startRefresh() {
		// Set before the callback, so a stopRefresh made inside onRefresh ends this refresh.
		pullRefreshing = true;
		header.setState(XListViewHeader.STATE_REFRESHING);
		if (listViewListener != null) {
			listViewListener.onRefresh();
		}
	}

	private void updateFooterHeight(float delta) {
		if (footerAnimator != null) {
			footerAnimator.cancel();
		}
		// The footer clamps its margin at 0, but the label's threshold test uses the unclamped
		// sum.
		int height = footer.getBottomMargin() + (int) delta;
		footer.setBottomMargin(height);
		footer.setState(height > pullLoadMoreDelta ? XListViewFooter.STATE_READY
				: XListViewFooter.STATE_NORMAL);
	}

	private void resetFooterHeight() {
		int bottomMargin = footer.getBottomMargin();
		// Nothing to animate when the footer is already folded.
		if (bottomMargin == 0) {
			return;
		}
		if (footerAnimator != null) {
			footerAnimator.cancel();
		}
		footerAnimator = ValueAnimator.ofInt(bottomMargin, 0);
		footerAnimator.setDuration(SCROLL_DURATION);
		footerAnimator.setInterpolator(new DecelerateInterpolator());
		footerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				footer.setBottomMargin((Integer) animation.getAnimatedValue());
			}
		});
		footerAnimator.start();
	}

	private void startLoadMore() {
		// Guards every way in (tap, release and auto load), so onLoadMore runs once until
		// stopLoadMore is called.
		if (!enablePullLoad || pullLoading) {
			return;
		}
		pullLoading = true;
		footer.setState(XListViewFooter.STATE_LOADING);
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Auto load checks when scrolling stops, with the footer row (getCount() - 1) visible.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && enableAutoLoad
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {

		void onRefresh();

		void onLoadMore();
	}
}
