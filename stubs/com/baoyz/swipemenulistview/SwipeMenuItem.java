// Small replacement, written from the app's calls, for the swipe-menu list library (not served here):
// one item of a row's menu (background, width in pixels, title or icon).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
	private Drawable background;
	private int width;
	private String title;
	private int titleSize;
	private int titleColor;
	private int icon;

	/** The context is not needed: the list builds the item's view. */
	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** In sp. */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	Drawable getBackground() {
		return background;
	}

	int getWidth() {
		return width;
	}

	String getTitle() {
		return title;
	}

	int getTitleSize() {
		return titleSize;
	}

	int getTitleColor() {
		return titleColor;
	}

	int getIcon() {
		return icon;
	}
}
