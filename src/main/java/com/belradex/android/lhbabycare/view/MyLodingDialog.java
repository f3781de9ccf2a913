/*
 * Builds a loading dialog by inflating my_loding_dialog, putting the message into its text view,
 * and wrapping the view in a Dialog with the loading_dialog style.
 */
package com.belradex.android.lhbabycare.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belradex.android.lhbabycare.R;

/**
 * 加载对话框: a spinner with a message under it.
 */
public class MyLodingDialog {

	/**
	 * Builds (does not show) the dialog. Back cancels it, a touch outside does not.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		// With no parent, the root's layout_ attributes are not applied, so the dialog window
		// sizes the view.
		View view = LayoutInflater.from(context).inflate(
				R.layout.my_loding_dialog, null);
		TextView tvMsg = (TextView) view.findViewById(R.id.my_loding_dialog_msg);
		tvMsg.setText(msg);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setContentView(view);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		return loadingDialog;
	}
}
