/*
 * A footer row whose content view is folded to nothing by hide, unfolded by show, and stretched by
 * its bottom margin as the list is pulled up. setState swaps the label and spinner for the normal,
 * ready and loading states.
 */
package com.belradex.android.lhbabycare.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belradex.android.lhbabycare.R;

/**
 * XListView 的加载更多尾: a hint and a spinner; pulled up past the end of the list, its bottom
 * margin grows.
 */
public class XListViewFooter extends LinearLayout {

	/**
	 * States passed to setState; any value other than READY or LOADING shows the normal label.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private View content;
	private TextView hintTextView;
	private ProgressBar progressBar;

	public XListViewFooter(Context context) {
		super(context);
		View layout = LayoutInflater.from(context).inflate(
				R.layout.xlistview_footer, this, false);
		// Inflated with this view as the parent but attached by hand, so content keeps the margin
		// layout params that setBottomMargin and getBottomMargin cast to.
		addView(layout);
		content = layout.findViewById(R.id.xlistview_footer_content);
		hintTextView = (TextView) layout.findViewById(R.id.xlistview_footer_hint);
		progressBar = (ProgressBar) layout.findViewById(R.id.xlistview_footer_progressbar);
		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		switch (state) {
		case STATE_READY:
			progressBar.setVisibility(View.GONE);
			hintTextView.setText(R.string.xlistview_footer_hint_ready);
			break;
		case STATE_LOADING:
			progressBar.setVisibility(View.VISIBLE);
			hintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			progressBar.setVisibility(View.GONE);
			hintTextView.setText(R.string.xlistview_footer_hint_normal);
			break;
		}
	}

	public void setBottomMargin(int margin) {
		// Clamped, so a shrinking pull stops at a margin of 0.
		if (margin < 0) {
			margin = 0;
		}
		MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
		lp.bottomMargin = margin;
		content.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((MarginLayoutParams) content.getLayoutParams()).bottomMargin;
	}

	/**
	 * Folds the footer to no height (it stays in the list).
	 */
	public void hide() {
		ViewGroup.LayoutParams lp = content.getLayoutParams();
		// Height 0 as well as GONE, so the row takes no room even though the footer stays in the
		// list.
		lp.height = 0;
		content.setLayoutParams(lp);
		content.setVisibility(View.GONE);
	}

	public void show() {
		ViewGroup.LayoutParams lp = content.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		content.setLayoutParams(lp);
		content.setVisibility(View.VISIBLE);
	}
}
