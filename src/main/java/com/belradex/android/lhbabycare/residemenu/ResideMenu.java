/*
 * Moves the activity's content view into this frame and animates it with view property animators.
 * openMenu scales the content about one edge, slides it sideways, fades in one side's menu and
 * trails a shadow behind the content; closeMenu animates everything back. The opened flag is the
 * shared state. Touch interception reads it to choose between closing on a tap and opening on a
 * swipe, and hideMenu's end action reads it so that a fade finishing after a reopen leaves the
 * menu shown. Until attachToActivity has run, openMenu returns early and touches get plain frame
 * behaviour.
 */
package com.belradex.android.lhbabycare.residemenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belradex.android.lhbabycare.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边菜单: attached to an activity, it holds the activity's content above a left and a right menu.
 * Opening a side shrinks the content (by the scale value) and moves it aside, showing that side's
 * items; a tap on the moved content, or closeMenu, puts it back. A horizontal swipe opens a side
 * unless that side's swipe is disabled.
 */
public class ResideMenu extends FrameLayout {

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	/**
	 * Milliseconds shared by every fade, scale and slide, so the content, shadow and menu move
	 * together.
	 */
	private static final int ANIMATION_DURATION = 250;
	/** Part of the width the content moves aside, leaving it to the menu. */
	private static final float MENU_WIDTH_RATIO = 0.6f;

	private View leftMenu;
	private View rightMenu;
	private LinearLayout leftItems;
	private LinearLayout rightItems;
	private View shadow;
	/**
	 * The activity's former content view, null until attachToActivity; openMenu, closeMenu and
	 * both touch methods check it before use.
	 */
	private View viewActivity;

	/**
	 * The default shows the content at half size while open; values passed to setScaleValue are
	 * not clamped.
	 */
	private float scaleValue = 0.5f;
	private boolean shadowVisible = true;
	/**
	 * Set at the start of openMenu and closeMenu, before their animations run, and read when
	 * hideMenu's fade ends.
	 */
	private boolean opened = false;
	/**
	 * Holds DIRECTION_* values; setSwipeDirectionDisable keeps duplicates out, and contains
	 * compares the boxed values by value.
	 */
	private List<Integer> disabledSwipeDirections = new ArrayList<Integer>();

	/**
	 * Position of the last ACTION_DOWN, the origin for the swipe distance measured in ACTION_MOVE.
	 */
	private float downX;
	private float downY;
	private int touchSlop;

	public ResideMenu(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.residemenu, this, true);
		leftMenu = findViewById(R.id.residemenu_left_scroll);
		rightMenu = findViewById(R.id.residemenu_right_scroll);
		leftItems = (LinearLayout) findViewById(R.id.residemenu_left_items);
		rightItems = (LinearLayout) findViewById(R.id.residemenu_right_items);
		// The platform's minimum drag distance; a swipe must move more than twice this.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Puts the activity's content view under this menu, in its place.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		// Takes the first child of the content frame, the view set by setContentView, so this must
		// be called after the activity has set its content, or there is no child to take.
		viewActivity = contentParent.getChildAt(0);
		// The view has to leave its old parent before addView can take it here.
		contentParent.removeView(viewActivity);
		// Without a background of its own the shrunk content would show the menu through it.
		if (viewActivity.getBackground() == null) {
			Drawable windowBackground = activity.getWindow().getDecorView().getBackground();
			if (windowBackground != null && windowBackground.getConstantState() != null) {
				// newDrawable gives a separate drawable instance, so bounds set on the content do
				// not change the window's own background.
				viewActivity.setBackground(windowBackground.getConstantState().newDrawable());
			}
		}
		shadow = new View(getContext());
		shadow.setBackgroundColor(getResources().getColor(R.color.residemenu_shadow));
		shadow.setVisibility(View.INVISIBLE);
		// The shadow is added before the content, so it is drawn beneath it; the menus inflated in
		// the constructor come first and sit lowest.
		addView(shadow, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(viewActivity, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// This frame then takes the content's old place and fills the content area.
		contentParent.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * @param scaleValue the content's size while the menu is open, 1 being full size
	 */
	public void setScaleValue(float scaleValue) {
		this.scaleValue = scaleValue;
	}

	public void setShadowVisible(boolean visible) {
		this.shadowVisible = visible;
		if (!visible) {
			shadow.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A swipe no longer opens the menu of that direction (openMenu still does).
	 */
	public void setSwipeDirectionDisable(int direction) {
		if (!disabledSwipeDirections.contains(direction)) {
			disabledSwipeDirections.add(direction);
		}
	}

	public void addMenuItem(ResideMenuItem menuItem, int direction) {
		if (direction == DIRECTION_RIGHT) {
			rightItems.addView(menuItem);
		} else {
			leftItems.addView(menuItem);
		}
	}

	public void openMenu(int direction) {
		if (viewActivity == null) {
			return;
		}
		opened = true;
		View menu = direction == DIRECTION_RIGHT ? rightMenu : leftMenu;
		View other = direction == DIRECTION_RIGHT ? leftMenu : rightMenu;
		// The other side is hidden at once with its animation cancelled, so switching sides never
		// shows both menus.
		other.animate().cancel();
		other.setVisibility(View.GONE);
		menu.animate().cancel();
		// Starts from alpha 0 only when hidden; a menu that is still visible, such as one in mid
		// fade-out, fades in from its current alpha.
		if (menu.getVisibility() != View.VISIBLE) {
			menu.setAlpha(0f);
			menu.setVisibility(View.VISIBLE);
		}
		menu.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();

		// Before the first layout this view's size is 0, so the display size is used instead.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
		float sign = direction == DIRECTION_RIGHT ? -1 : 1;
		float pivotX = direction == DIRECTION_RIGHT ? width : 0;
		// With width 1080 and scale 0.5 on the left side, the content scales about its left edge
		// to 540 wide and slides 648 right, covering 648 to 1188; it runs partly off screen and
		// leaves the first 648 pixels to the menu.
		moveContent(viewActivity, pivotX, height / 2f, scaleValue, sign * width * MENU_WIDTH_RATIO);
		if (shadowVisible) {
			// 阴影: a little smaller and further from the menu, showing along the content's edge
			shadow.setVisibility(View.VISIBLE);
			// 12 density-independent pixels, for example 24 pixels at density 2, so the shadow
			// stops 24 pixels short of the content and is scaled to 0.47 for the default 0.5.
			float offset = 12 * getResources().getDisplayMetrics().density;
			moveContent(shadow, pivotX, height / 2f, scaleValue * 0.94f, sign
					* (width * MENU_WIDTH_RATIO - offset));
		}
	}

	public void closeMenu() {
		opened = false;
		if (viewActivity != null) {
			// Reuses the pivot from openMenu, so the content grows back along the same edge it
			// shrank toward.
			moveContent(viewActivity, viewActivity.getPivotX(), viewActivity.getPivotY(), 1f, 0f);
		}
		if (shadow != null) {
			// The shadow is reset immediately rather than animated, so it never lags behind the
			// returning content.
			shadow.animate().cancel();
			shadow.setVisibility(View.INVISIBLE);
			shadow.setScaleX(1f);
			shadow.setScaleY(1f);
			shadow.setTranslationX(0f);
		}
		// hideMenu returns early for a menu that is already hidden, so calling it for both sides
		// is harmless.
		hideMenu(leftMenu);
		hideMenu(rightMenu);
	}

	private void hideMenu(final View menu) {
		if (menu.getVisibility() != View.VISIBLE) {
			return;
		}
		menu.animate().cancel();
		// If openMenu runs during this fade it sets opened, and the end action then leaves the
		// menu visible.
		menu.animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {

			@Override
			public void run() {
				if (!opened) {
					menu.setVisibility(View.GONE);
				}
			}
		}).start();
	}

	private void moveContent(View view, float pivotX, float pivotY, float scale,
			float translationX) {
		// Cancelling first stops the previous move, so the new pivot and target apply from the
		// view's current scale and offset.
		view.animate().cancel();
		view.setPivotX(pivotX);
		view.setPivotY(pivotY);
		view.animate().scaleX(scale).scaleY(scale).translationX(translationX)
				.setDuration(ANIMATION_DURATION).start();
	}

	/**
	 * Whether the point (in this view's coordinates) is on the moved content.
	 */
	private boolean isOnContent(float x, float y) {
		// Maps the content's unscaled bounds through its scale and translation matrix, then
		// offsets them by its layout position; in the left-side example with height 1920 this
		// gives x 648 to 1188 and y 480 to 1440.
		RectF rect = new RectF(0, 0, viewActivity.getWidth(), viewActivity.getHeight());
		viewActivity.getMatrix().mapRect(rect);
		rect.offset(viewActivity.getLeft(), viewActivity.getTop());
		return rect.contains(x, y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (viewActivity == null) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// 菜单打开时点内容区: close, and the content gets no tap
			if (opened && isOnContent(downX, downY)) {
				closeMenu();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			// Counts as a horizontal swipe only when dx is more than twice the slop and more than
			// twice dy; with slop 16 and dy 20, dx must exceed 40.
			if (Math.abs(dx) > touchSlop * 2 && Math.abs(dx) > Math.abs(dy) * 2) {
				// A finger moving right (positive dx) opens the left menu.
				int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
				if (!opened) {
					LinearLayout items = direction == DIRECTION_LEFT ? leftItems : rightItems;
					// A side with swipe disabled or with no items stays shut, and the gesture
					// carries on to the content.
					if (!disabledSwipeDirections.contains(direction)
							&& items.getChildCount() > 0) {
						openMenu(direction);
						return true;
					}
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The rest of a gesture that opened or closed the menu ends here.
		return viewActivity != null || super.onTouchEvent(event);
	}
}
