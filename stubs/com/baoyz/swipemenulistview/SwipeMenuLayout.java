// Small replacement, written from the app's calls, for the swipe-menu list library (not served here):
// one row of a SwipeMenuListView, the adapter's view with its menu to the right, out of sight until the
// row is swiped (both slide left by the swipe's offset).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class SwipeMenuLayout extends ViewGroup {
	private View content;
	private final LinearLayout menuView;
	private SwipeMenu menu;
	private int position;
	private int offset;

	SwipeMenuLayout(Context context) {
		super(context);
		menuView = new LinearLayout(context);
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		addView(menuView);
	}

	/** Binds the row to a position, its adapter view and the menu made for it; the row is closed. */
	void bind(int position, View content, SwipeMenu menu, final SwipeMenuListView list) {
		this.position = position;
		if (this.content != content) {
			if (this.content != null) {
				removeView(this.content);
			}
			this.content = content;
			LayoutParams lp = content.getLayoutParams();
			addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
					lp != null ? lp.height : LayoutParams.WRAP_CONTENT));
		}
		this.menu = menu;
		menuView.removeAllViews();
		int index = 0;
		for (SwipeMenuItem item : menu.getMenuItems()) {
			menuView.addView(itemView(item, index, list),
					new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
			index++;
		}
		setOffset(0);
	}

	private View itemView(SwipeMenuItem item, final int index, final SwipeMenuListView list) {
		LinearLayout view = new LinearLayout(getContext());
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER);
		view.setBackground(item.getBackground());
		if (item.getIcon() != 0) {
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(item.getIcon());
			view.addView(icon);
		}
		if (item.getTitle() != null) {
			TextView title = new TextView(getContext());
			title.setText(item.getTitle());
			title.setGravity(Gravity.CENTER);
			if (item.getTitleSize() > 0) {
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			}
			title.setTextColor(item.getTitleColor());
			view.addView(title);
		}
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				list.onMenuItemTap(SwipeMenuLayout.this, index);
			}
		});
		return view;
	}

	int getPosition() {
		return position;
	}

	SwipeMenu getMenu() {
		return menu;
	}

	View getContent() {
		return content;
	}

	int getMenuWidth() {
		int width = 0;
		for (SwipeMenuItem item : menu.getMenuItems()) {
			width += item.getWidth();
		}
		return width;
	}

	int getOffset() {
		return offset;
	}

	boolean isOpen() {
		return offset > 0;
	}

	/** Whether x (in the row) falls on the shown part of the menu. */
	boolean isOnMenu(float x) {
		return offset > 0 && x >= getWidth() - offset;
	}

	void setOffset(int offset) {
		this.offset = Math.max(0, Math.min(getMenuWidth(), offset));
		if (content != null) {
			content.setTranslationX(-this.offset);
		}
		menuView.setTranslationX(-this.offset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		if (content != null) {
			measureChild(content, widthMeasureSpec, heightMeasureSpec);
			height = content.getMeasuredHeight();
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
				width = content.getMeasuredWidth();
			}
		}
		menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (content != null) {
			content.layout(0, 0, width, height);
		}
		menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
	}
}
