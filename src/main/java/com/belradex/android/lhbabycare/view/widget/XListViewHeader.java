/*
 * The header row is a LinearLayout holding one inflated container, and that container's layout
 * height is the visible height. XListView grows and shrinks it, and setState swaps the hint and
 * spinner for the normal, ready and refreshing states. The content's full height comes from a
 * dimension resource, which XListView reads as the refresh threshold.
 */
package com.belradex.android.lhbabycare.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belradex.android.lhbabycare.R;

/**
 * XListView 的下拉刷新头: its content (hint, last refresh time, spinner) has a fixed height and is
 * shown as far as the list is pulled down (the visible height).
 */
public class XListViewHeader extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private LinearLayout container;
	private View content;
	private TextView hintTextView;
	private TextView timeTextView;
	private ProgressBar progressBar;
	/**
	 * -1 matches no state, so the constructor's first setState always applies.
	 */
	private int state = -1;

	public XListViewHeader(Context context) {
		super(context);
		container = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, this, false);
		// Starts at height 0, so the header takes no room until it is pulled.
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setGravity(Gravity.BOTTOM);
		content = container.findViewById(R.id.xlistview_header_content);
		hintTextView = (TextView) container.findViewById(R.id.xlistview_header_hint);
		timeTextView = (TextView) container.findViewById(R.id.xlistview_header_time);
		progressBar = (ProgressBar) container.findViewById(R.id.xlistview_header_progressbar);
		setState(STATE_NORMAL);
	}

	/**
	 * @return the full height of the content in px
	 */
	public int getContentHeight() {
		return getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
	}

	public void setState(int state) {
		// Skipping a repeat avoids resetting the label on every move event while the pull stays on
		// one side of the threshold.
		if (state == this.state) {
			return;
		}
		switch (state) {
		case STATE_READY:
			progressBar.setVisibility(View.INVISIBLE);
			hintTextView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			progressBar.setVisibility(View.VISIBLE);
			hintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			progressBar.setVisibility(View.INVISIBLE);
			hintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		}
		this.state = state;
	}

	public void setVisibleHeight(int height) {
		// Clamped, so getVisibleHeight is never negative and a drag upward stops at 0.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		return container.getLayoutParams().height;
	}

	public void setContentVisible(boolean visible) {
		content.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setTime(String time) {
		// The time is inserted into a formatted string resource.
		timeTextView.setText(getResources().getString(
				R.string.xlistview_header_last_time, time));
	}
}
