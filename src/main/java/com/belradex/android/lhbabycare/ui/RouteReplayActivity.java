/*
 * Replays a recorded route on an AMap map by moving through parsed coordinates, one step every
 * three seconds. onCreate reads the route string from the intent bundle, parseCoordinates turns it
 * into routeRecordList, and initView centres the camera on the first point, adds a start marker,
 * sets up the seek bar and walking animation, and starts a Timer. Each timer tick posts message 1
 * to PlayHandler, which calls play. play uses the distance from the previous point to pick a
 * target zoom, then either pans and marks at once or hands off to zoomInOrOut. play and the zoom
 * callbacks share curIndex, currentLatLng and zoomSteps.
 */
package com.belradex.android.lhbabycare.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.view.MyActionBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 路径回放
 * 
 */
public class RouteReplayActivity extends BaseActivity {

	private MapView mapView;
	private AMap aMap;
	private MyActionBar action_bar;
	private String coordinates;
	protected ArrayList<LatLng> routeRecordList;

	private SeekBar seekbar_replay;
	private int counter;
	private int curIndex;
	private LatLng currentLatLng;
	private TextView tv_hint;
	private PlayHandler handler;
	private Timer timer;
	private Marker pointMarker;
	private ImageView ivBaby;
	private AnimationDrawable animation;
	private UiSettings uiSettings;
	/**
	 * Signed number of whole zoom levels still to animate: positive zooms in, negative zooms out.
	 */
	float zoomSteps = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_replay);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 创建地图
		if (aMap == null) {
			aMap = mapView.getMap();
			uiSettings = aMap.getUiSettings();// 实例化UiSettings类对象
		}
		uiSettings.setScaleControlsEnabled(true);
		// All map gestures are switched off, so the camera moves only through the replay code.
		uiSettings.setAllGesturesEnabled(false);
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setZoomGesturesEnabled(false);
		uiSettings.setScrollGesturesEnabled(false);
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setTiltGesturesEnabled(false);
		// 传递的是字符串的数据
		Bundle args = getIntent().getBundleExtra("routeReplay");
		coordinates = args.getString("route");
		// Created on the main thread in onCreate, so its messages are handled on the main thread.
		handler = new PlayHandler(this);
		findViewById();
		initData();
		initView();
	}

	@SuppressLint("NewApi")
	private void initData() {
		// 只提取后台获得的坐标
		if (coordinates != null && !coordinates.isEmpty()) {
			parseCoordinates(coordinates);
		} else {
			showMessageShort(R.string.no_data);
		}
	}

	/**
	 * 格式："#时间:经度,纬度,...;#时间:经度,纬度,...;"
	 * 将服务器返回的坐标信息转化为一个LatLng集合。
	 * 
	 * @param coordinates
	 */
	private void parseCoordinates(String coordinates) {
		if (!TextUtils.isEmpty(coordinates)) {
			// For a record "#t:116.3,39.9", split(":")[1] gives "116.3,39.9", which yields
			// longitude 116.3 and latitude 39.9. A record that fails to split or parse throws and
			// is skipped by the empty catch.
			String[] routeRecords = coordinates.split(";");
			if (routeRecordList == null) {
				routeRecordList = new ArrayList<LatLng>();
			} else {
				// Reparsing replaces the old points instead of appending to them.
				routeRecordList.clear();
			}
			int len = routeRecords.length;
			for (int i = 0; i < len; i++) {
				try {
					String[] latLngData = routeRecords[i].split(":")[1]
							.split(",");
					double lat = Double.parseDouble(latLngData[1]);
					double lng = Double.parseDouble(latLngData[0]);
					LatLng latlng = new LatLng(lat, lng);
					routeRecordList.add(latlng);
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void findViewById() {
		action_bar = (MyActionBar) findViewById(R.id.action_bar);
		seekbar_replay = (SeekBar) findViewById(R.id.seekbar_replay);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		ivBaby = (ImageView) findViewById(R.id.iv_baby);
	}

	@Override
	protected void initView() {
		action_bar.setTitleText(R.string.route_replay, R.color.white);
		action_bar.hideActionButton();
		action_bar.hideLoadingProgessBar();

		// 没有可回放的坐标
		if (routeRecordList == null || routeRecordList.isEmpty()) {
			// Leaving here means no marker is added, the seek bar is not set up and no timer is
			// started, so nothing replays.
			return;
		}

		LatLng lng = routeRecordList.get(0);
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lng,// 地图中心位置显示在起点上
				13));// 设置放大倍数

		BitmapDescriptor d = BitmapDescriptorFactory
				.fromResource(R.drawable.point);
		LatLng startLatlng = routeRecordList.get(0);
		MarkerOptions markerOptions = new MarkerOptions().position(startLatlng)
				.icon(d);// 标记的图标
		pointMarker = aMap.addMarker(markerOptions);
		pointMarker.setPosition(startLatlng);

		// counter is the number of points, and the seek bar runs from 0 to counter - 1. It stays
		// disabled, so its progress only advances through play.
		counter = routeRecordList.size();
		curIndex = 0;
		seekbar_replay.setMax(counter - 1);
		seekbar_replay.setProgress(0);
		seekbar_replay.setEnabled(false);
		seekbar_replay
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekbar) {
						// Lets a released drag set the next point play will show.
						curIndex = seekbar.getProgress();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekbar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekbar, int progress,
							boolean fromUser) {

					}
				});
		ivBaby.setBackgroundResource(R.anim.animation_list);
		animation = (AnimationDrawable) ivBaby.getBackground();
		animation.setOneShot(false);// 是否循环播放
		animation.start();
		timer = new Timer();
		// The first tick runs at once and then every 3000 ms. Each tick sends message 1 so that
		// play runs through PlayHandler rather than on the timer thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}, 0, 3000);

	}

	private void play() {
		if (curIndex < counter) {
			currentLatLng = routeRecordList.get(curIndex);
			if (currentLatLng != null) {
				float distance = 0;
				// The first point has no predecessor, so its distance stays 0 and no marker is
				// drawn for it.
				if (curIndex > 0) {
					LatLng previousLatlng = routeRecordList.get(curIndex - 1);
					distance = AMapUtils.calculateLineDistance(previousLatlng,
							currentLatLng);
				}
				// 与上一个距离不超过36米，没必要描点
				if (distance > 36f) {

					// The bands step the zoom down by one level as the jump grows. For example,
					// 150 m falls in the 92–188 band and gives zoom 17, while anything beyond
					// 18332 m gives zoom 10.
					float toZoom;
					if (distance >= 36f
							&& distance <= 92f) {
						toZoom = 18f;
					} else if (distance > 92f
							&& distance <= 188f) {
						toZoom = 17f;
					} else if (distance > 188f
							&& distance <= 366f) {
						toZoom = 16f;
					} else if (distance > 366f
							&& distance <= 732f) {
						toZoom = 15f;
					} else if (distance > 732f
							&& distance <= 1832f) {
						toZoom = 14f;
					} else if (distance > 1832f
							&& distance <= 3666f) {
						toZoom = 13f;
					} else if (distance > 3666f
							&& distance <= 7332f) {
						toZoom = 12f;
					} else if (distance > 7332f
							&& distance <= 18332f) {
						toZoom = 11f;
					} else {
						toZoom = 10f;
					}

					float zoom = aMap.getCameraPosition().zoom;

					// The marker is added and the camera pans straight away only when the camera
					// is already at the target level. Otherwise zoomSteps holds the level
					// difference. For example, camera 18 and target 16 give -2.
					if (zoom == toZoom) {
						BitmapDescriptor d = BitmapDescriptorFactory
								.fromResource(R.drawable.point);
						MarkerOptions markerOptions = new MarkerOptions()
								.position(currentLatLng).icon(d);// 标记的图标
						pointMarker = aMap.addMarker(markerOptions);
						pointMarker.setPosition(currentLatLng);
						CameraUpdate update = CameraUpdateFactory
								.changeLatLng(currentLatLng);
						aMap.animateCamera(update, 1000, null);
					} else {
						// zoom 和转换的目标zoom的差值，大于0，就是放大，小于0就是缩小。
						// zoom单独记住一个值。
						zoomSteps = toZoom - zoom;
						zoomInOrOut();
					}
				}
				// The index advances even when the point was within 36 m and no marker was drawn,
				// so the hint still counts every point.
				curIndex++;
				seekbar_replay.incrementProgressBy(1);
				tv_hint.setText(curIndex + "/" + counter);
			}
		} else {
			// After the last point, every later tick comes here, shows the completed text, stops
			// the walking animation and sets the stop image.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					tv_hint.setText(R.string.completed);
					animation.stop();
					ivBaby.setBackgroundResource(R.drawable.stop);
				}
			});
		}

	}

	/**
	 * zoomSteps > 0 放大 zoomSteps < 0 缩小
	 */
	private void zoomInOrOut() {
		// Exactly one level remains, so after this zoom-out the camera pans to currentLatLng and
		// the point's marker is added.
		if (zoomSteps == -1) {
			CameraUpdate zoomUpdate = CameraUpdateFactory.zoomOut();
			aMap.animateCamera(zoomUpdate, new AMap.CancelableCallback() {

				@Override
				public void onFinish() {
					CameraUpdate update = CameraUpdateFactory
							.changeLatLng(currentLatLng);
					aMap.animateCamera(update, 1000, null);
					BitmapDescriptor d = BitmapDescriptorFactory
							.fromResource(R.drawable.point);
					MarkerOptions markerOptions = new MarkerOptions().position(
							currentLatLng).icon(d);// 标记的图标
					pointMarker = aMap.addMarker(markerOptions);
					pointMarker.setPosition(currentLatLng);
				}

				@Override
				public void onCancel() {

				}
			});
		} else if (zoomSteps == 1) {
			// Mirrors the -1 case for the last zoom-in step.
			CameraUpdate zoomUpdate = CameraUpdateFactory.zoomIn();
			aMap.animateCamera(zoomUpdate, new AMap.CancelableCallback() {

				@Override
				public void onFinish() {
					CameraUpdate update = CameraUpdateFactory
							.changeLatLng(currentLatLng);
					aMap.animateCamera(update, 1000, null);
					BitmapDescriptor d = BitmapDescriptorFactory
							.fromResource(R.drawable.point);
					MarkerOptions markerOptions = new MarkerOptions().position(
							currentLatLng).icon(d);// 标记的图标
					pointMarker = aMap.addMarker(markerOptions);
					pointMarker.setPosition(currentLatLng);

				}

				@Override
				public void onCancel() {

				}
			});
		} else if(zoomSteps>0){
			CameraUpdate zoomUpdate = CameraUpdateFactory.zoomIn();
			aMap.animateCamera(zoomUpdate, new AMap.CancelableCallback() {

				@Override
				public void onFinish() {
					zoomInOrOut();
				}

				@Override
				public void onCancel() {

				}
			});
			// zoomSteps is lowered right after the animation is started, so when onFinish calls
			// back in it already holds the remaining steps. For example, going from zoom 13 to 15
			// gives zoomSteps 2: zoom in, zoomSteps becomes 1, then the zoomSteps == 1 branch zooms
			// in once more and places the marker.
			zoomSteps = zoomSteps - 1;
		}else if (zoomSteps < 0) {
			// When more than one level remains, this zooms out one level and onFinish calls
			// zoomInOrOut again with the updated count.
			CameraUpdate zoomUpdate = CameraUpdateFactory.zoomOut();
			aMap.animateCamera(zoomUpdate, new AMap.CancelableCallback() {

				@Override
				public void onFinish() {

					zoomInOrOut();

				}

				@Override
				public void onCancel() {

				}
			});
			// Raised right after the animation starts, for the same reason zoomSteps is lowered in
			// the zoom-in branch.
			zoomSteps = zoomSteps + 1;
		}
	}

	/**
	 * Holds the activity through a WeakReference so that queued messages do not keep it strongly
	 * reachable.
	 */
	static class PlayHandler extends Handler {
		WeakReference<RouteReplayActivity> mActivity;

		PlayHandler(RouteReplayActivity activity) {
			mActivity = new WeakReference<RouteReplayActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final RouteReplayActivity activity = mActivity.get();
			switch (msg.what) {
			case 1:
				if (activity.aMap != null) {
					try {
						// Any exception thrown while playing a step is caught and printed, and the
						// next tick tries the following index.
						activity.play();
					} catch (Exception e) {
						System.out.println("就是你。。。。报的错");
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// AMap's MapView must be sent the activity lifecycle events, which is done here and in
		// onResume, onDestroy and onSaveInstanceState.
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (timer != null) {
			// Cancelling the timer stops further ticks after the map is destroyed.
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

}
