// Plain stand-in for the AMap map SDK (a renderer backed by its maker's servers): a FrameLayout holding
// one AMap. It draws no map; it shows the info window of a marker above the marker's screen point and
// passes taps near a marker to the marker-click listener.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final AMap map;
	private final int touchSlop;
	private View infoWindow;
	private float downX;
	private float downY;
	private boolean tap;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		map = new AMap(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public AMap getMap() {
		return map;
	}

	// The lifecycle calls: nothing to start, stop or save, as no map engine runs.

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	void showInfoWindow(View view) {
		removeInfoWindow();
		infoWindow = view;
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	void removeInfoWindow() {
		if (infoWindow != null) {
			removeView(infoWindow);
			infoWindow = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Point anchor = map.infoWindowAnchor();
		if (infoWindow != null && anchor != null) {
			// The window's bottom centre sits on the marker's point.
			int w = infoWindow.getMeasuredWidth();
			int h = infoWindow.getMeasuredHeight();
			infoWindow.layout(anchor.x - w / 2, anchor.y - h, anchor.x - w / 2 + w, anchor.y);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			tap = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
				tap = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (tap) {
				float radius = 24 * getResources().getDisplayMetrics().density;
				map.onTap(event.getX(), event.getY(), radius);
			}
			tap = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			tap = false;
			break;
		default:
			break;
		}
		return true;
	}
}
