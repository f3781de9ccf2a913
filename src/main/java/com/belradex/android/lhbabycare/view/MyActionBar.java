/*
 * A custom title bar that inflates its own layout into itself and gives the host screen a back
 * button, a title, a loading or processing state and one optional action button. The setTitleText
 * methods record the title text, so that hideLoadingProgessBar and hideProcessingProgessBar can
 * put it back in white after an orange status message has replaced it. The context passed in must
 * be an Activity, because the back handler casts it to one.
 */
package com.belradex.android.lhbabycare.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belradex.android.lhbabycare.AppManager;
import com.belradex.android.lhbabycare.R;

public class MyActionBar extends RelativeLayout {

	private ImageButton btn_action;
	private TextView tv_title;
	private ProgressBar pgb_loading;
	private View layout_action;
	private Context mContext;
	private int titleResId;
	/**
	 * Last title passed to either setTitleText method; it stays null until one of them has been
	 * called.
	 */
	private String titleText;

	public MyActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public MyActionBar(Context context) {
		super(context);
		this.mContext = context;
		init();

	}

	private void init() {
		View actionBar = LayoutInflater.from(mContext).inflate(
				R.layout.actionbar, this, true);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_title);
		// inflate attaches to this view and returns this view itself, so this lookup searches the
		// same tree as the actionBar.findViewById calls around it.
		pgb_loading = (ProgressBar) findViewById(R.id.pgb_loading);
		layout_action = actionBar.findViewById(R.id.layout_action);
		btn_action = (ImageButton) actionBar.findViewById(R.id.btn_action);

		actionBar.findViewById(R.id.btn_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						((Activity) mContext).finish();
						AppManager.getInstance().killTopActivity();
					}
				});
	}

	/**
	 * The resolved string is kept in titleText as well as shown, because the hide methods restore
	 * the title from titleText and not from the resource id.
	 */
	public void setTitleText(int titleResId, int colorResId) {
		tv_title.setTextColor(getResources().getColor(colorResId));
		tv_title.setText(getResources().getString(titleResId));
		this.titleResId = titleResId;
		this.titleText = getResources().getString(titleResId);
	}

	public void setTitleText(String titleText, int colorResId) {
		tv_title.setTextColor(getResources().getColor(colorResId));
		tv_title.setText(titleText);
		this.titleText = titleText;
	}

	public void setActionButtonImage(int imageId) {
		btn_action.setImageResource(imageId);
	}

	public void showLoadingProgessBar() {
		pgb_loading.setVisibility(View.VISIBLE);
		// Only the displayed text changes; titleText keeps the real title for
		// hideLoadingProgessBar to restore.
		tv_title.setTextColor(getResources().getColor(R.color.orange));
		tv_title.setText(getResources().getString(R.string.loading));
	}

	public void hideLoadingProgessBar() {
		pgb_loading.setVisibility(View.INVISIBLE);
		// Restores the last title set by either setTitleText, in white.
		setTitleText(titleText, R.color.white);
	}

	/**
	 * Unlike hideLoadingProgessBar, this leaves the orange loading text on screen.
	 */
	public void hideLoadingSpinner() {
		pgb_loading.setVisibility(View.INVISIBLE);
	}

	public void showProcessingProgessBar() {
		pgb_loading.setVisibility(View.VISIBLE);
		// The displayed text is overwritten, but titleText is left as it was for
		// hideProcessingProgessBar.
		tv_title.setTextColor(getResources().getColor(R.color.orange));
		tv_title.setText(getResources().getString(R.string.processing));
	}

	public void hideProcessingProgessBar() {
		pgb_loading.setVisibility(View.INVISIBLE);
		setTitleText(titleText, R.color.white);
	}

	public void bindAction(OnClickListener listener) {
		btn_action.setOnClickListener(listener);
	}

	public void hideActionButton() {
		// GONE hides the whole action container and frees its space, not just the button image.
		layout_action.setVisibility(View.GONE);
	}

}
