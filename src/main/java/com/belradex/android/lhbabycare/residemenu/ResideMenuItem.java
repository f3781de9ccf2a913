/*
 * Builds one menu row by inflating either the head layout or the plain layout into this
 * horizontal, vertically centred LinearLayout, then filling its icon and title. Both layouts must
 * contain the two view ids looked up here, because the constructor and both setters use them.
 */
package com.belradex.android.lhbabycare.residemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belradex.android.lhbabycare.R;

/**
 * 侧边菜单项: a row of an icon and a title. Type 1 is the head item (the avatar, in a circle, and the
 * nickname); any other type is a plain row.
 */
public class ResideMenuItem extends LinearLayout {

	/** The head item: avatar and nickname. */
	public static final int TYPE_HEAD = 1;

	private ImageView ivIcon;
	private TextView tvTitle;

	public ResideMenuItem(Context context, int icon, String title) {
		// Passes type 0, which gives a plain row.
		this(context, icon, title, 0);
	}

	public ResideMenuItem(Context context, int icon, String title, int type) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Only the value 1 selects the head layout; 0 or any other value gives the plain one.
		LayoutInflater.from(context).inflate(
				type == TYPE_HEAD ? R.layout.residemenu_item_head
						: R.layout.residemenu_item, this, true);
		ivIcon = (ImageView) findViewById(R.id.residemenu_item_icon);
		tvTitle = (TextView) findViewById(R.id.residemenu_item_title);
		// Takes a drawable resource id; setIcon can later replace it with a Drawable object.
		ivIcon.setImageResource(icon);
		tvTitle.setText(title);
	}

	public void setIcon(Drawable icon) {
		ivIcon.setImageDrawable(icon);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}
}
