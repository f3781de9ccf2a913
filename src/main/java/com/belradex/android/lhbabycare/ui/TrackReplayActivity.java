/*
 * Replays one day's location track on a map, showing one point every three seconds. onCreate reads
 * the date from the intent, turns off map gestures and starts loading the day's track from the web
 * service. The load callback parses the JSON into listTrack and the coordinate strings into
 * routeRecordList, whose indices line up. initView then shows the first point and starts a Timer,
 * and each tick reaches PlayHandler on the main thread, which calls play to advance curIndex by
 * one point. play picks a zoom level from the distance to the previous point and either pans at
 * once or hands off to zoomInOrOut, which steps the zoom one level per animation before panning.
 */
package com.belradex.android.lhbabycare.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.belradex.android.lhbabycare.entity.TrackEntity;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.utils.JSONHelper;
import com.belradex.android.lhbabycare.utils.WsHelper;
import com.belradex.android.lhbabycare.view.MyActionBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * 轨迹回放
 */
public class TrackReplayActivity extends BaseActivity {
	private MapView mapView;
	private UiSettings uiSettings;

	/**
	 * Map points kept parallel to listTrack: index i in both lists refers to the same track entry.
	 */
	protected ArrayList<LatLng> routeRecordList;
	private Timer timer;
	/**
	 * Index of the next point that play will show. The seek bar's progress advances in step with
	 * it.
	 */
	private int curIndex;
	/**
	 * Number of points in the route, fixed when playback starts. play stops advancing once
	 * curIndex reaches it.
	 */
	private int counter;
	/**
	 * Whole zoom levels still to go: positive zooms in, negative zooms out. play sets it, and
	 * zoomInOrOut counts it toward ±1.
	 */
	float zoomSteps = 0;

	private TextView tv_hint;
	private AMap aMap;
	private LatLng currentLatLng;
	private Marker pointMarker;

	private PlayHandler handler;
	private SeekBar seekbar_replay;
	private ImageView ivBaby;
	private TextView tvTime, tvAddr, tvDW;
	private LinearLayout llInfo;
	private AnimationDrawable animation;

	/**
	 * Day of the track. It becomes the title and the base of the time range that is loaded.
	 */
	private String date = "";
	private List<TrackEntity> listTrack;
	private String coordinates;
	private MyActionBar action_bar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_replay);

		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
			uiSettings = aMap.getUiSettings();
		}
		uiSettings.setScaleControlsEnabled(true);
		// With every gesture off, the camera moves only through the replay's own updates.
		uiSettings.setAllGesturesEnabled(false);
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setZoomGesturesEnabled(false);
		uiSettings.setScrollGesturesEnabled(false);
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setTiltGesturesEnabled(false);

		// The starting intent must carry a trackReplay bundle that holds a date string.
		date = getIntent().getBundleExtra("trackReplay").getString("date");
		handler = new PlayHandler(this);

		findViewById();
		action_bar.setTitleText(date, R.color.white);
		action_bar.hideActionButton();
		listTrack = new ArrayList<TrackEntity>();

		initData();
	}

	@SuppressLint("NewApi")
	private void initData() {
		doAsync(new Callable<String>() {
			@Override
			public String call() throws Exception {
				// The date is padded to cover the whole day, from its first minute to 23:59.
				String startime = date + " 00:00";
				String endtime = date + " 23:59";
				return WsHelper.GetTrajectoryLocationForS2New(startime, endtime);
			}
		}, new com.belradex.android.lhbabycare.task.Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				action_bar.hideLoadingSpinner();
				// Only when this parse yields null is the reply checked for the timeout markers.
				// Other replies that fail to parse show nothing.
				if (JSONHelper.parseCollection(pCallbackValue,
						ArrayList.class, TrackEntity.class) != null) {
					listTrack.addAll(JSONHelper.parseCollection(pCallbackValue,
							ArrayList.class, TrackEntity.class));
					// Playback starts only when at least one point has usable coordinates, because
					// initView reads the first point.
					if (listTrack.size() != 0) {
						parseCoordinates();
						if (!routeRecordList.isEmpty())
							initView();
					}

				} else if ("ConnectTimeout".equals(pCallbackValue)
						|| "SocketTimeout".equals(pCallbackValue)) {
					showMessageShort("网络异常，请重试...");
				}
			}
		});
	}

	/**
	 * Rebuilds routeRecordList from listTrack. Entries whose coordinates fail to parse are dropped
	 * without notice, from listTrack too, so one index serves both lists.
	 */
	private void parseCoordinates() {
		if (routeRecordList == null) {
			routeRecordList = new ArrayList<>();
		} else {
			routeRecordList.clear();
		}

		int len = listTrack.size();
		// On a bad entry, i is stepped back and len is reduced. The entry that slides into slot i
		// is therefore still checked, and the loop never reads past the shortened list.
		for (int i = 0; i < len; i++) {
			try {
				String[] latLngData = listTrack.get(i).getCoordinates()
						.split(",");
				// The coordinate string holds longitude first, then latitude. For example,
				// "116.4,39.9" gives lat 39.9 and lng 116.4.
				double lat = Double.parseDouble(latLngData[1]);
				double lng = Double.parseDouble(latLngData[0]);
				LatLng latlng = new LatLng(lat, lng);
				routeRecordList.add(latlng);
			} catch (Exception e) {
				listTrack.remove(i--);
				len--;
			}
		}
	}

	@Override
	protected void findViewById() {
		action_bar = (MyActionBar) findViewById(R.id.action_bar);
		seekbar_replay = (SeekBar) findViewById(R.id.seekbar_replay);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		ivBaby = (ImageView) findViewById(R.id.iv_baby);

		tvTime = (TextView) findViewById(R.id.tv_times);
		tvAddr = (TextView) findViewById(R.id.tv_addres);
		tvDW = (TextView) findViewById(R.id.tv_dw);

		llInfo = (LinearLayout) findViewById(R.id.ll_info);
	}

	@Override
	protected void initView() {
		LatLng lng = routeRecordList.get(0);
		// Playback starts at the first point at zoom 13. play recomputes the zoom at each later
		// step.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lng, 13));

		BitmapDescriptor d = BitmapDescriptorFactory
				.fromResource(R.drawable.point);
		LatLng startLatlng = routeRecordList.get(0);
		MarkerOptions markerOptions = new MarkerOptions().position(startLatlng)
				.icon(d);
		pointMarker = aMap.addMarker(markerOptions);
		pointMarker.setPosition(startLatlng);
		counter = routeRecordList.size();
		curIndex = 0;

		TrackEntity trk = listTrack.get(curIndex);

		tvTime.setText(trk.getStartTime());
		tvAddr.setText(trk.getLocation());
		tvDW.setText(trk.getMileage() + "定位");
		llInfo.setVisibility(View.VISIBLE);

		// The seek bar only displays progress: its range equals the point count, and play advances
		// it by one per step.
		seekbar_replay.setMax(counter);
		seekbar_replay.setProgress(0);
		seekbar_replay.setEnabled(false);
		seekbar_replay
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekbar) {
						curIndex = seekbar.getProgress();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekbar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekbar, int arg1,
							boolean arg2) {
					}
				});
		ivBaby.setBackgroundResource(R.anim.animation_list);
		animation = (AnimationDrawable) ivBaby.getBackground();
		animation.setOneShot(false);
		animation.start();
		timer = new Timer();
		// The first tick fires at once, then every 3 seconds. run executes on the timer's own
		// thread, so it only posts a message, and play runs on the main thread through the
		// handler.
		timer.schedule(new TimerTask() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}, 0, 3000);
	}

	private void play() {
		// After all points are shown the timer keeps ticking, and each further tick only sets the
		// completed state again.
		if (curIndex < counter) {

			currentLatLng = routeRecordList.get(curIndex);
			if (currentLatLng != null) {
				float distance = 0;
				// The first point has no predecessor and keeps distance 0, so it only updates the
				// time.
				if (curIndex > 0) {
					LatLng previousLatlng = routeRecordList.get(curIndex - 1);
					distance = AMapUtils.calculateLineDistance(previousLatlng,
							currentLatLng);
				}
				// Moves of 36 m or less leave the map and the marker as they are and only refresh
				// the time. calculateLineDistance returns metres.
				if (distance > 36) {

					TrackEntity trk = listTrack.get(curIndex);

					tvTime.setText(trk.getStartTime());
					tvAddr.setText(trk.getLocation());
					tvDW.setText(trk.getMileage() + "定位");
					// Nearer points get a closer zoom. For example, 500 m falls in the 366 to 732
					// bucket and gives level 15, while anything beyond 18332 m keeps the default
					// of 10.
					float toZoom = 10;
					if (distance >= 36 && distance <= 92) {
						toZoom = 18;
					} else if (distance > 92 && distance <= 188) {
						toZoom = 17;
					} else if (distance > 188 && distance <= 366) {
						toZoom = 16;
					} else if (distance > 366 && distance <= 732) {
						toZoom = 15;
					} else if (distance > 732 && distance <= 1832) {
						toZoom = 14;
					} else if (distance > 1832 && distance <= 3666) {
						toZoom = 13;
					} else if (distance > 3666 && distance <= 7332) {
						toZoom = 12;
					} else if (distance > 7332 && distance <= 18332) {
						toZoom = 11;
					}

					// Rounded, so the steps below are whole levels and end on ±1 (the camera is
					// between levels while a zoom animation runs).
					float zoom = Math.round(aMap.getCameraPosition().zoom);

					// If the camera is already at the target level, the marker is added and the
					// camera pans over one second. Otherwise zoomSteps is the signed level
					// difference; for example, camera 13 and target 16 give 3.
					if (zoom == toZoom) {
						BitmapDescriptor d = BitmapDescriptorFactory
								.fromResource(R.drawable.point);
						MarkerOptions markerOptions = new MarkerOptions()
								.position(currentLatLng).icon(d);
						// Each shown point gets a new marker, and earlier markers stay on the map.
						pointMarker = aMap.addMarker(markerOptions);
						pointMarker.setPosition(currentLatLng);
						CameraUpdate update = CameraUpdateFactory
								.changeLatLng(currentLatLng);
						aMap.animateCamera(update, 1000, null);
					} else {
						zoomSteps = toZoom - zoom;
						zoomInOrOut();
					}

				} else {
					TrackEntity trk = listTrack.get(curIndex);
					tvTime.setText(trk.getStartTime());
				}
				// The index advances even while the camera is still animating, because zoomInOrOut
				// finishes later from its callbacks.
				curIndex++;
				seekbar_replay.incrementProgressBy(1);
				// Shows progress as shown/total, for example 4/20 after the fourth point.
				tv_hint.setText((curIndex) + "/" + counter);
			}
		} else {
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
	 * Changes zoom one level per animation and chains the next step from onFinish. Only the last
	 * step (zoomSteps ±1) pans to the point and adds its marker. For example, zoomSteps 3 runs
	 * three zoom-ins before the pan.
	 */
	private void zoomInOrOut() {
		// The ±1 branches are the final step: zoom, then pan to currentLatLng and add its marker.
		// currentLatLng is read when onFinish runs, so the point used is whichever is current at
		// that moment.
		if (zoomSteps == -1) {
			CameraUpdate zoomUpdate = CameraUpdateFactory.zoomOut();
			aMap.animateCamera(zoomUpdate,
					new AMap.CancelableCallback() {
						@Override
						public void onFinish() {
							CameraUpdate update = CameraUpdateFactory
									.changeLatLng(currentLatLng);
							aMap.animateCamera(update, 1000, null);

							BitmapDescriptor d = BitmapDescriptorFactory
									.fromResource(R.drawable.point);
							MarkerOptions markerOptions = new MarkerOptions()
									.position(currentLatLng).icon(d);
							pointMarker = aMap.addMarker(markerOptions);
							pointMarker.setPosition(currentLatLng);
						}

						@Override
						public void onCancel() {
						}
					});
		} else if (zoomSteps == 1) {
			CameraUpdate zoomUpdate = CameraUpdateFactory.zoomIn();
			aMap.animateCamera(zoomUpdate,
					new AMap.CancelableCallback() {
						@Override
						public void onFinish() {
							CameraUpdate update = CameraUpdateFactory
									.changeLatLng(currentLatLng);
							aMap.animateCamera(update, 1000, null);
							BitmapDescriptor d = BitmapDescriptorFactory
									.fromResource(R.drawable.point);
							MarkerOptions markerOptions = new MarkerOptions()
									.position(currentLatLng).icon(d);
							pointMarker = aMap.addMarker(markerOptions);
							pointMarker.setPosition(currentLatLng);
						}

						@Override
						public void onCancel() {
						}
					});
		} else if (zoomSteps > 0) {
			CameraUpdate zoomUpdate = CameraUpdateFactory.zoomIn();
			aMap.animateCamera(zoomUpdate,
					new AMap.CancelableCallback() {
						@Override
						public void onFinish() {
							zoomInOrOut();
						}

						@Override
						public void onCancel() {
						}
					});
			// The count is decremented right after the animation starts, before its onFinish calls
			// back, so the recursive call sees the reduced count.
			zoomSteps = zoomSteps - 1;
		} else if (zoomSteps < 0) {
			CameraUpdate zoomUpdate = CameraUpdateFactory.zoomOut();
			aMap.animateCamera(zoomUpdate,
					new AMap.CancelableCallback() {
						@Override
						public void onFinish() {
							zoomInOrOut();
						}

						@Override
						public void onCancel() {
						}
					});
			// Mirrors the zoom-in branch, counting up toward -1.
			zoomSteps = zoomSteps + 1;
		}
	}

	/**
	 * Static, with a weak reference, so queued messages do not keep the activity reachable.
	 */
	static class PlayHandler extends Handler {
		WeakReference<TrackReplayActivity> mActivity;

		PlayHandler(TrackReplayActivity activity) {
			mActivity = new WeakReference<TrackReplayActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			TrackReplayActivity activity = mActivity.get();
			switch (msg.what) {
			case 1:
				if (activity.aMap != null) {
					// Any exception from a playback step is caught and printed, so the
					// timer-driven loop carries on with the next tick.
					try {
						activity.play();
					} catch (Exception ex) {
						ex.printStackTrace();
						System.out.println("就是你。。。。报的错");
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MapView needs the activity lifecycle passed on to it, and each of these overrides
		// forwards its event.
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
		// Cancelling the timer stops any further ticks from reaching the handler.
		if (timer != null) {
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
