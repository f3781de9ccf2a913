/*
 * Lets the user set an electronic fence on an AMap map around the device's last known location and
 * save it to the server through WsHelper. The fence is a hexagon whose size follows the radius
 * seek bar, the add and sub buttons, or a stored fence. getLatLngVertices builds the vertices,
 * latLngVertices2Str turns them into a "lat,lng;" string, and drawPolyLine parses that string back
 * and draws it. initData reads MyApp.mRail and MyApp.mDeviceLocation, which the rest of the app
 * shares, and fetches them in background tasks when they are null. A save whose reply matches a
 * fixed string writes the fence back into MyApp.mRail, and a separate toggle switches the fence
 * alarm on the server.
 */
package com.belradex.android.lhbabycare.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.belradex.android.lhbabycare.MyApp;
import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.entity.RailEntity;
import com.belradex.android.lhbabycare.task.Callback;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.utils.WsHelper;
import com.belradex.android.lhbabycare.view.MyActionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 添加电子围栏
 *
 */
public class SetElecFenceActivity extends BaseActivity implements AMap.OnMarkerClickListener {

	/**
	 * minimum fence radius in degrees
	 */
	private final float minradius=0.001F;
	/**
	 * scale rate approximate plotting
	 */
	private final float plotting_scale=0.00009F;
	
	/**
	 * Obtained once in onCreate; each redraw clears the whole map, which removes the marker and
	 * the polygon together.
	 */
	private AMap aMap;
	/**
	 * Set by initMap each time it places the device marker.
	 */
	private Marker marker;
	private ImageButton btn_add;
	private ImageButton btn_sub;
	private MapView mapView;
	private Spinner spinner_fence_type;
	private ToggleButton tgl_elec_fence;
	private SeekBar seekbar_Radius;
	private Button btn_save;
	private Button btn_relocation;
	private TextView tv_radius;
	private MyActionBar action_bar;
	
	/**
	 * Fence vertices in drawing order. The list is created in findViewById, filled by
	 * getLatLngVertices and rebuilt by drawPolyLine from the vertex string, so the list and
	 * verticesStr stay in step.
	 */
	private ArrayList<LatLng> latLngVertices;
	/**
	 * False only while code sets the toggle itself, so onCheckedChanged does not send that change
	 * back to the server.
	 */
	private boolean toggleByMan;
	/**
	 * 顶点集合
	 */
	private String verticesStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_elec_fence);		
		mapView = (MapView) findViewById(R.id.map);
		// MapView needs the activity's lifecycle calls passed on to it, starting with onCreate
		// here and continuing in onPause, onResume, onDestroy and onSaveInstanceState.
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnMarkerClickListener(this);
			// 显示地图比例尺控件
			aMap.getUiSettings().setScaleControlsEnabled(true);
		}
		// Order matters: findViewById creates latLngVertices and binds the views that initView and
		// initData use.
		findViewById();
		initView();
		initData();
		
	}
	
	private void initData() {
		// The progress bar is hidden only when the fence status reply arrives, the last of up to
		// three background loads started here.
		action_bar.showLoadingProgessBar();
		// A cached fence is drawn at once. Otherwise the callback ignores the returned string and
		// draws only if MyApp.mRail has been set by the time the fetch finishes.
		if (MyApp.mRail != null) {
			initSurface();
		}
		else {
			this.doAsync(new Callable<String>() {
				@Override
				public String call() throws Exception {
					return WsHelper.getElecFence();
				}
			}, new Callback<String>() {
				@Override
				public void onCallback(String v) {
					if (MyApp.mRail!=null)
						initSurface();
				}
			});
		}
		// Without a cached location, the map is centred once the fetch returns; if the location is
		// still null, initMap shows a message instead.
		if (MyApp.mDeviceLocation == null) {
			doAsync(new Callable<String>() {
				@Override
				public String call() throws Exception {
					WsHelper.getLastLocation();
					return null;
				}
			}, new Callback<String>() {
				@Override
				public void onCallback(String pCallbackValue) {
					initMap(null);	
					// A fence that came first was drawn without the watch: drawn again around it.
					if (MyApp.mRail != null)
						initSurface();
				}
			});
		}else {
			initMap(null);	
		}
		doAsync(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return WsHelper.getElecFenceStatus();
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String pCallbackValue) {
				action_bar.hideLoadingProgessBar();
				toggleByMan=false;//辨别是否用户直接操作开关
				try {
					// Only the reply "1" checks the toggle; any other reply, null included, leaves
					// it unchecked.
					tgl_elec_fence.setChecked("1".equals(pCallbackValue));
				} catch (NumberFormatException e) {
				}
				toggleByMan=true;
			}
		});
	}

	private void initSurface() {
		
		try {
			// The stored name field holds the radius as seek bar progress and the type field holds
			// the spinner index. If either is not a whole number, the rest of this block is
			// skipped.
			int radius=Integer.parseInt(MyApp.mRail.getEfname());
			int index=Integer.parseInt(MyApp.mRail.getEptype());
			seekbar_Radius.setProgress(radius);
			// Redraws the hexagon around the current device location, not from the stored
			// vertices; progress 20 gives 0.001 + 20 × 0.00009 = 0.0028 degrees.
			getLatLngVertices(minradius+radius*plotting_scale);
			if (index>=0&&index<4) {
				spinner_fence_type.setSelection(index);
			}
		} catch (NumberFormatException e) {
		}
		
		// verticesStr takes the stored vertices, though a save rebuilds it from latLngVertices
		// before sending.
		verticesStr=MyApp.mRail.getLoandlastr();
	}

	private void initMap(CameraPosition cameraPosition) {
		if (MyApp.mDeviceLocation == null) {
			showMessageShort(R.string.null_value);
		}
		else{
			// The default view is centred on the device with zoom 16.6, tilt 30 degrees and
			// bearing 0.
			if (cameraPosition == null)
				cameraPosition = new CameraPosition(new LatLng(MyApp.mDeviceLocation.getGLa(), MyApp.mDeviceLocation.getGLo()),16.6f, 30, 0);
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(MyApp.mDeviceLocation.getGLa(), MyApp.mDeviceLocation.getGLo())).title(getString(R.string.gps_time)+ MyApp.mDeviceLocation.getGPSTime()));
			marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
		}
	}
	
	/**
	 * Parses pairs written as "lat,lng;" and draws them. split drops the trailing empty piece, so
	 * three pairs give three vertices. Two or fewer pairs clear the list and draw nothing, and an
	 * empty string returns before the list is touched.
	 */
	private void drawPolyLine(String verticesStr) {
		if (TextUtils.isEmpty(verticesStr))
			return;
		String[] aStr = verticesStr.split(";");
		int len = aStr.length;
		latLngVertices.clear();
		if (len>2){
			for (int i = 0; i< len; i++) {
				double d1 = Double.valueOf(aStr[i].split(",")[0]);
				double d2 = Double.valueOf(aStr[i].split(",")[1]);
				latLngVertices.add(new LatLng(d1,d2));
			}
			// 绘制围栏多边形
			PolygonOptions pOption = new PolygonOptions();
			for (LatLng l : latLngVertices) {
				pOption.add(l);  
			}
			// The first vertex is added again to close the outline.
			pOption.add(latLngVertices.get(0));
			// Draws a red 3-pixel outline with a pale yellow fill at alpha 0x7F, about half
			// transparent.
			aMap.addPolygon(pOption.strokeColor(Color.RED).strokeWidth(3).fillColor(Color.argb(0x7F,0xFF,0xFF,0xCC)));
		}
	}

	@Override
	protected void findViewById() {
		action_bar = (MyActionBar) findViewById(R.id.action_bar);
		action_bar.setTitleText(R.string.set_elec_fence, R.color.peter_river);
		action_bar.hideActionButton();
		spinner_fence_type = (Spinner) findViewById(R.id.spinner_fence_type);
		tgl_elec_fence = (ToggleButton) findViewById(R.id.tgl_elec_fence);
		seekbar_Radius = (SeekBar) findViewById(R.id.seekbar_radius);
		btn_add = (ImageButton) findViewById(R.id.btn_add);
		btn_sub = (ImageButton) findViewById(R.id.btn_sub);
		tv_radius = (TextView) findViewById(R.id.tv_radius);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_relocation = (Button) findViewById(R.id.btn_relocation);
		latLngVertices = new ArrayList<LatLng>();
	}

	@Override
	protected void initView() {
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner position is sent as the type. Position 0 is rejected, so only later
				// entries can be saved.
				final String fenceType = String.valueOf(spinner_fence_type.getSelectedItemPosition());
				// Rebuilt from the current list so the saved vertices match what is drawn.
				verticesStr = latLngVertices2Str(latLngVertices);
				if("0".equals(fenceType)){
					showMessageShort(R.string.select_elefence_type);
				}
				else if(latLngVertices == null||latLngVertices.size()<3){
					showMessageLong(R.string.not_draw_fence);
				}
				else{
					// The radius progress goes in the name field, matching how initSurface reads
					// it back.
					final String fenceName = ""+seekbar_Radius.getProgress();
					action_bar.showProcessingProgessBar();
					doAsync(new Callable<String>() {
						@Override
						public String call() throws Exception {
							return WsHelper.saveElecFence(fenceName, fenceType,verticesStr);
						}
					}, new Callback<String>() {
						@Override
						public void onCallback(String pCallbackValue) {
							action_bar.hideProcessingProgessBar();
							// Null means the request gave no reply; otherwise the reply text is
							// shown as the message.
							if (pCallbackValue==null) {
								showMessageShort(R.string.failure);
							} else {
								// Only when the reply matches this fixed string is the fence
								// cached in MyApp.mRail, so reopening the screen draws it without
								// a fetch.
								if("???".equals(pCallbackValue)){
									if (MyApp.mRail == null)
										MyApp.mRail = new RailEntity();
									MyApp.mRail.setEfname(fenceName);
									MyApp.mRail.setEptype(fenceType);
									MyApp.mRail.setLoandlastr(verticesStr);
								}
								showMessageShort(pCallbackValue);
							}
						}
					});
				}
			}
		});
		btn_relocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops the drawn fence and all map overlays; the hexagon returns only when the
				// radius is changed again.
				verticesStr="";
				latLngVertices.clear();
				aMap.clear();
				action_bar.showLoadingProgessBar();
				doAsync(new Callable<String>() {
					@Override
					public String call() throws Exception {
						WsHelper.getLastLocation();
						return null;
					}
				}, new Callback<String>() {
					@Override
					public void onCallback(String pCallbackValue) {
						initMap(null);	
						action_bar.hideLoadingProgessBar();
					}
				});
			}
		});
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int radius = seekbar_Radius.getProgress();
				// Moves in steps of 5, capped at 100. Progress 95 and 97 both go to 100, drawn
				// with 0.01 degrees, which the formula also gives at 100.
				if (radius+5<100) {
					seekbar_Radius.setProgress(radius+5);
					getLatLngVertices(minradius+(radius+5)*plotting_scale);
				} else {
					seekbar_Radius.setProgress(100);
					getLatLngVertices(0.01F);
				}
			}
		});
		btn_sub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int radius = seekbar_Radius.getProgress();
				// Moves in steps of 5 with a floor of 0; progress 3 becomes 0 and is drawn with
				// the minimum radius of 0.001 degrees.
				if ((radius-5)>=0) {
					seekbar_Radius.setProgress(radius-5);
					getLatLngVertices(minradius+(radius-5)*plotting_scale);
				} else {
					seekbar_Radius.setProgress(0);
					getLatLngVertices(minradius);
				}				
			}
		});
		seekbar_Radius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Redraws only when the drag ends, not on every progress change; progress 0 uses
				// the minimum radius.
				final int radius = seekBar.getProgress();
				if (radius>0) {
					getLatLngVertices(minradius+radius*plotting_scale);
				} else {
					seekbar_Radius.setProgress(0);
					getLatLngVertices(minradius);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {}
		});
		tgl_elec_fence.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				final String state = isChecked ? "1" : "0";
				// Only changes made by the user reach the server.
				if(toggleByMan){
					action_bar.showProcessingProgessBar();
					doAsync(new Callable<String>() {
						@Override
						public String call() throws Exception {
							return WsHelper.setElecFenceAlarm(state);
						}
					}, new Callback<String>() {
						@Override
						public void onCallback(String pCallbackValue) {
							action_bar.hideProcessingProgessBar();
							if (pCallbackValue == null) {
								showMessageShort(R.string.null_value);
							}
							else {
								// When the reply matches this fixed string, the toggle is flipped
								// back with the flag cleared, so the flip sends no second request.
								if ("???????".equals(pCallbackValue)) {
									toggleByMan = false;
									tgl_elec_fence.setChecked(!tgl_elec_fence.isChecked());
									toggleByMan = true;
								}
								else if("??????".equals(pCallbackValue)){
								}
								showMessageShort(pCallbackValue);
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * 根据坐标中心和圆的经纬度确定轨迹顶点经纬度
	 * @param radius 围栏半径（经纬度）
	 */
	private void getLatLngVertices(float radius) {
		// Shows the radius in degrees times 100000 as meters: 0.0028 degrees reads 280 and the
		// minimum of 0.001 reads 100.
		tv_radius.setText(String.format("%s%4.0f %s", getString(R.string.fence_radius), radius*100000, getString(R.string.meter)));
		latLngVertices.clear();
		int num = 6;//顶点数量
		// Places six vertices 60 degrees apart. The loop runs i = 0 to 6, so seven points are
		// stored and the last one lands on the first.
		double stepRad = Math.PI * 2 / num;
		// With no location or a zero coordinate, the list stays empty, verticesStr becomes empty
		// and nothing is drawn.
		if (MyApp.mDeviceLocation!=null&&MyApp.mDeviceLocation.getGLa()!=0&&MyApp.mDeviceLocation.getGLo()!=0) {
			for (int i = 0; i <= num; i++) {// 画轨迹顶点
				// 需要同时变化纵坐标和横坐标,利用三角函数求得
				latLngVertices.add(new LatLng(MyApp.mDeviceLocation.getGLa()+ radius * Math.sin(i*stepRad), MyApp.mDeviceLocation.getGLo()+ radius * Math.cos(i*stepRad)));
			}
		}
		// Clearing removes the previous polygon and marker. initMap re-adds the marker and also
		// moves the camera back to the default view.
		aMap.clear();
		initMap(null);	
		verticesStr = latLngVertices2Str(latLngVertices);
		drawPolyLine(verticesStr);
	}
	
	/**
	 * Each vertex becomes "lat,lng;", the format that drawPolyLine parses and that the save sends.
	 */
	private String latLngVertices2Str(List<LatLng> latLngVertices) {
		StringBuilder sb = new StringBuilder();
		for (LatLng l : latLngVertices) {
			sb.append(l.latitude);
			sb.append(",");
			sb.append(l.longitude);
			sb.append(";");
		}
		return sb.toString();
	}

	@Override
	public boolean onMarkerClick(Marker mark) {
		if (mark.isInfoWindowShown()) {
			mark.hideInfoWindow();
			// Handled: the map's default would show the window again.
			return true;
		}
		// Returning false leaves the tap to the map, which shows the info window titled in
		// initMap.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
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
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
}
