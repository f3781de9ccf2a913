/*
 * Builds a themed dialog from a layout resource and sizes its window by converting dp to pixels.
 */
package com.belradex.android.lhbabycare.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog that shows the given layout, in the given style, centred at the given size (in dp).
 * The layout's views are reached with findViewById.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int layout, int style, int width,
			int height) {
		super(context, style);
		setContentView(layout);
		float density = context.getResources().getDisplayMetrics().density;
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Rounds to the nearest pixel: 300 dp at density 1.5 gives (int)(450 + 0.5) = 450, and 101
		// dp gives (int)(151.5 + 0.5) = 152.
		params.width = (int) (width * density + 0.5f);
		params.height = (int) (height * density + 0.5f);
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}
}
