/*
 * Shows one tracked device on an AMap map, with a left slide-out menu and buttons for refresh,
 * calling, voice chat, alarms, zoom and map type. A refresh shows a loading dialog and runs four
 * WsHelper requests through doAsync. initSurface then reads the static MyApp fields
 * mDeviceLocation and mRail to redraw the marker, its info window text and the fence line. The
 * manual-positioning menu item sends a command through WsHelper.handGPS and reports the reply,
 * using the same dialog field. onCreate builds the menu and map before initView, because
 * initView's first refresh and onResume both depend on them.
 */
package com.belradex.android.lhbabycare.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belradex.android.lhbabycare.AppManager;
import com.belradex.android.lhbabycare.MyApp;
import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.residemenu.ResideMenu;
import com.belradex.android.lhbabycare.residemenu.ResideMenuItem;
import com.belradex.android.lhbabycare.services.PullService;
import com.belradex.android.lhbabycare.task.Callback;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.utils.GaodeMapHelper;
import com.belradex.android.lhbabycare.utils.WsHelper;
import com.belradex.android.lhbabycare.view.MyLodingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.concurrent.Callable;

@SuppressWarnings("deprecation")
public class HomeActivity extends BaseActivity implements OnMarkerClickListener,
		OnInfoWindowClickListener, InfoWindowAdapter {
	
	
	/**
	 * Folder read in onResume; a head.jpg found there replaces the head icon in the menu.
	 */
	private static String path = "/sdcard/myHead/";// sd路径
	/**
	 * Menu entries; setMenu creates and adds six of them to the left side of the menu.
	 */
	private ResideMenuItem positioning,headCenter,fence,securitySetting
	,aboutUs,historicalTrack,addDevice,changePass,passwordLock;
	private ImageButton ibCall, ibLocation, ibAdd, ibSub,ibLocationF1,ibCallF1;
	private ImageView ibVoice;
	private MapView mapView;
	private AMap aMap;
	private Timer timer;
    private ResideMenu resideMenu;
	private UiSettings uiSettings;
	/**
	 * Buffer for the marker snippet, reused across refreshes and emptied at the start of each
	 * initSurface.
	 */
	private StringBuilder sb;
	/**
	 * Device position last drawn by initSurface, used both for the camera and for the marker.
	 */
	private LatLng latLng;
	/**
	 * Time of the last back press that showed the exit hint; 0 means the first press always shows
	 * the hint.
	 */
	private long keyPressTime = 0;
	/**
	 * The one loading dialog shared by doRefresh and sendPositioning; null means none is built yet
	 * or the last one was dismissed.
	 */
	private Dialog dialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_content);
		setMenu();
		mapView = (MapView) findViewById(R.id.map);
		// The MapView needs the saved state here and the lifecycle calls forwarded in onPause,
		// onResume and onDestroy, or the map will not render or release correctly.
		mapView.onCreate(savedInstanceState);
		sb = new StringBuilder();
		// aMap is null on every new instance, so this block runs once per onCreate. It registers
		// this activity as the info-window adapter, which makes getInfoWindow build the popup. The
		// built-in zoom controls are hidden because ibAdd and ibSub zoom instead.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnInfoWindowClickListener(this);
			aMap.setOnMarkerClickListener(this);
			aMap.setInfoWindowAdapter(this);
			uiSettings = aMap.getUiSettings();
			uiSettings.setZoomControlsEnabled(false);
		}
		// Defaults to true when no runPushMsgServ preference has been stored; the static value is
		// read again in onKeyDown.
		MyApp.mPushMsgServiceIsRunning = getSharedPreferences("options",
				Activity.MODE_PRIVATE).getBoolean("runPushMsgServ", true);
		// The views must be looked up before initView attaches their listeners.
		findViewById();
		initView();
		setPushMsgService();
	}
	

	
	/**
	 * Both swipe directions are disabled, so the menu opens only from btn_menu. The 0.85 scale
	 * shrinks the content view while the menu is open.
	 */
	private void setMenu(){
		  // attach to current activity;
        resideMenu = new ResideMenu(this);
        resideMenu.setBackgroundColor(getResources().getColor(R.color.leftbg));
        resideMenu.attachToActivity(this);
        resideMenu.setScaleValue(0.85f);
        resideMenu.setShadowVisible(false);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
        // Head entry whose icon and title onResume may replace with the saved photo and nickname.
        headCenter= new ResideMenuItem(this, R.drawable.head,"小宝贝", ResideMenuItem.TYPE_HEAD);
        positioning= new ResideMenuItem(this, R.drawable.posiding,"手动定位");
        historicalTrack= new ResideMenuItem(this, R.drawable.historicaltrack,"历史轨迹");
        fence= new ResideMenuItem(this, R.drawable.crawl,"围栏");
        securitySetting= new ResideMenuItem(this, R.drawable.setting,"参数设置");
        aboutUs= new ResideMenuItem(this, R.drawable.aboutus,"关于我们");
        resideMenu.addMenuItem(headCenter, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(positioning, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(historicalTrack, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(fence, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(securitySetting, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(aboutUs, ResideMenu.DIRECTION_LEFT);
        headCenter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	openActivity(PersonalActivity.class);
            }
        });
        historicalTrack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				openActivity(HistoricalTrackActivity.class);
			}
		});
        // Starts the fence editor with request code 1; onActivityResult only passes results on to
        // super.
        fence.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Intent intent = new Intent(HomeActivity.this, 
						SetElecFenceActivity.class);
				startActivityForResult(intent, 1);
			}
		});
        securitySetting.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				openActivity(SecuritySetActivity.class);
			}
		});
        aboutUs.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				openActivity(AboutusActivity.class);
			}
		});
        positioning.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The menu is closed before the command dialog appears over the map.
				resideMenu.closeMenu();
				sendPositioning();
			}
		});
		
	}
	
	
	
	
	// 设置推送服务
	private void setPushMsgService() {
		// Starts the pull service only when the flag is set; nothing in this class stops it.
		if (MyApp.mPushMsgServiceIsRunning)
			PullService.actionStart(getApplicationContext());
	}

	/**
	 * No-argument helper that stores the buttons in fields; initView dereferences every one of
	 * them, so this must run first.
	 */
	protected void findViewById() {
		ibLocation = (ImageButton) findViewById(R.id.ib_localtion);
		ibCall = (ImageButton) findViewById(R.id.ib_call);
		ibAdd = (ImageButton) findViewById(R.id.btn_add);
		ibSub = (ImageButton) findViewById(R.id.btn_sub);
		ibVoice = (ImageView) findViewById(R.id.ib_voice);
		ibCallF1 = (ImageButton) findViewById(R.id.ib_call_f1);
		ibLocationF1 = (ImageButton) findViewById(R.id.ib_localtion_f1);
		
	}

	/**
	 * The plain and F1 variants of the location and call buttons share the same handlers. The
	 * method ends by building the dialog and running the first refresh.
	 */
	protected void initView() {
		((ImageButton) findViewById(R.id.btn_menu))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
					}
				});
		ibLocation.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				doRefresh();
			}
		});
		ibCall.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				callPhone();
			}
		});
		ibLocationF1.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				doRefresh();
			}
		});
		ibCallF1.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				callPhone();
			}
		});
		ibVoice.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				openActivity(VoiceChatActivity.class);
			}
		});
		((ImageButton) findViewById(R.id.btn_maptype)).setOnClickListener(new OnClickListener() {// 地图状态切换
			
			public void onClick(View arg0) {
				// Toggles between normal and satellite; any other current type is switched back to
				// normal.
				if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
					aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
				}else{
					aMap.setMapType(AMap.MAP_TYPE_NORMAL);
				}
			}
		});
		
		((ImageButton) findViewById(R.id.btn_exit)).setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				// The btn_exit button opens the alarms screen; leaving the app is handled by the
				// double back press in onKeyDown.
				openActivity(AlarmsActivity.class);
			}
		});
		
		ibAdd.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				aMap.animateCamera(CameraUpdateFactory.zoomIn());
			}
		});
		ibSub.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				aMap.animateCamera(CameraUpdateFactory.zoomOut());
			}
		});
		
		// Built here so the doRefresh call right after shows it instead of creating a second one.
		dialog = MyLodingDialog.createLoadingDialog(HomeActivity.this, "加载数据中...");
		doRefresh();
	}

	/**
	 * The loading dialog is shared with sendPositioning and set to null once dismissed, so it is
	 * rebuilt on the next call. On first start both initView and onResume call this. The second
	 * call re-shows the same dialog, and whichever callback returns first dismisses it.
	 */
	private void doRefresh(){
		if(dialog==null){
			dialog = MyLodingDialog.createLoadingDialog(HomeActivity.this, "加载数据中...");
		}
		dialog.show();
		doAsync(new Callable<String>() {
			
			public String call() throws Exception {
				getLocationAndStatus();
				return null;
			}
		}, new Callback<String>() {
			
			@Override
			public void onCallback(String pCallbackValue) {
				if(dialog!=null){
					dialog.dismiss();
					dialog = null;
				}
				// initSurface runs only after all four WsHelper calls in getLocationAndStatus have
				// returned.
				initSurface();
			}
		});
	}
	
	/**
	 * Runs on the doAsync worker, not the UI thread. The return values are ignored; initSurface
	 * reads the results afterwards from MyApp.mDeviceLocation and MyApp.mRail.
	 */
	private void getLocationAndStatus(){
		WsHelper.getLastLocation();
		WsHelper.getLastOnline();
		WsHelper.getTerminalDetail();
		WsHelper.getElecFence();
	}
	
	private void callPhone() {
		// Slot 2 of the mode set selects the dialog text: 0 is talk mode and 1 is monitor
		// mode. Any other value shows nothing.
		if (MyApp.mModeDataSet[2] == 0) {// 通讯模式
			new AlertDialog.Builder(HomeActivity.this)

			.setTitle("提示")

			.setMessage("当前通话模式为：通话")

			.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog,
						int which) {
					// The number comes from the options preferences under monitorNum, with an
					// empty default when none is saved.
					String monitorNum = getSharedPreferences(
							"options", Activity.MODE_PRIVATE)
							.getString("monitorNum", "");
					// Only a stored number exactly 11 characters long places the call; a
					// 10-character string, for example, shows the hint instead. ACTION_CALL dials
					// without user confirmation and needs the CALL_PHONE permission.
					if (!monitorNum.equals("") && monitorNum.length() == 11) {
						Intent phoneIntent = new Intent(
								"android.intent.action.CALL", Uri
										.parse("tel:" + monitorNum));
						startActivity(phoneIntent);
					} else {
						showMessageLong("没有设备SIM卡号，请在“参数设置”中设置");
					}
				}
			}).show();

		} else if (MyApp.mModeDataSet[2] == 1) {
			// Monitor mode shows a different message, but confirming runs the same number check
			// and call.
			new AlertDialog.Builder(HomeActivity.this)

			.setTitle("提示")

			.setMessage("当前通话模式为：监听")

			.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog,
						int which) {
					String monitorNum = getSharedPreferences(
							"options", Activity.MODE_PRIVATE)
							.getString("monitorNum", "");
					if (!monitorNum.equals("") && monitorNum.length() == 11) {
						Intent phoneIntent = new Intent(
								"android.intent.action.CALL", Uri
										.parse("tel:" + monitorNum));
						startActivity(phoneIntent);
					} else {
						showMessageLong("没有设备SIM卡号，请在“参数设置”中设置");
					}
				}
			}).show();
		}
	}



	private void initSurface() {
		// With no location yet, the map is left as it was, including any earlier marker.
		if (MyApp.mDeviceLocation != null) {
			// Clearing removes the old marker and fence line, so each refresh redraws exactly one
			// of each.
			aMap.clear();
			latLng = new LatLng(MyApp.mDeviceLocation.getGLa(),
					MyApp.mDeviceLocation.getGLo());
			// 定位到位置
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
					new CameraPosition(latLng, 17.6f, 30, 0))); // 移动地图
			sb.delete(0, sb.length());
			sb.append(getString(R.string.gps_time));
			sb.append(MyApp.mDeviceLocation.getGPSTime() == null ? ""
					: MyApp.mDeviceLocation.getGPSTime());
			sb.append("\n");
			sb.append(getString(R.string.locate_type)).append(":");
			sb.append(MyApp.mDeviceLocation.getStatus() == null ? ""
					: MyApp.mDeviceLocation.getStatus());
			sb.append("\n");
			sb.append(getString(R.string.last_online));
			sb.append(MyApp.mDeviceLocation.getLastOnline() == null ? ""
					: MyApp.mDeviceLocation.getLastOnline());
			sb.append("\n");
			sb.append(getString(R.string.online_status));
			// An isOnline value of 1 means online and 2 means sleep; 0 and every other value show
			// offline.
			if (MyApp.mDeviceLocation.getIsOnline() == 1) {
				sb.append(getString(R.string.online));
			} else if (MyApp.mDeviceLocation.getIsOnline() == 2) {
				sb.append(getString(R.string.sleep));
			} else {
				sb.append(getString(R.string.offline));
			}
			// A blank line separates the status block from the address text.
			sb.append("\n\n");
			sb.append(MyApp.mDeviceLocation.getGeoInfo() == null ? "" : MyApp.mDeviceLocation.getGeoInfo());
			// render copies the title and snippet set here into the custom popup built by
			// getInfoWindow.
			Marker marker = aMap
					.addMarker(new MarkerOptions()
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.stop))
							.position(latLng)
							.title("===" + getString(R.string.click_refreash) + "===")
							.snippet(sb.toString()));
			marker.showInfoWindow();
			
			// The fence is drawn only when both the rail and its point data are present, and after
			// the clear, so it is redrawn on every refresh.
			if(MyApp.mRail!=null && MyApp.mRail.getLoandlastr()!=null){
				GaodeMapHelper.drawPolyLine(aMap, MyApp.mRail.getLoandlastr());
			}
		}
	}

	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Runs every time the screen returns, for example after PersonalActivity closes, so a
		// changed photo or nickname shows up. On first start it is the second refresh.
		doRefresh();
		Bitmap bt = BitmapFactory.decodeFile(path + "head.jpg");
		// decodeFile returns null when the file is missing or unreadable, and the current icon
		// then stays.
		if (bt != null) {
			@SuppressWarnings("deprecation")
			Drawable drawable = new BitmapDrawable(bt);
			headCenter.setIcon(drawable);
		}
		String nickName = getSharedPreferences("options",
				Activity.MODE_PRIVATE).getString("nickName", "");
		// An empty nickname keeps the default title given in setMenu.
		if(!nickName.equals("")){
			headCenter.setTitle(nickName);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Dismissing a dialog that is still showing stops its window from outliving the activity.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	/**
	 * The first back press shows a hint and records the time; a second press within 2000 ms exits.
	 * For example, presses at 0 ms and 1500 ms exit, while a second press at 2500 ms only shows
	 * the hint again. Both paths return true, so back never just finishes the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (System.currentTimeMillis() - keyPressTime > 2000) {
					showMessageShort(R.string.press_again_exit);
					keyPressTime = System.currentTimeMillis();
				} else {
					// 是否运行推送消息服务
					if (MyApp.mPushMsgServiceIsRunning)
						PullService.actionStart(getApplicationContext());
					MobclickAgent.onKillProcess(getApplicationContext());
					AppManager.getInstance().AppExit(getApplicationContext());
				}
				flag = true;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}




	
	 public ResideMenu getResideMenu(){
	        return resideMenu;
	    }



	






	/**
	 * Taps on the info window do nothing; closing is done by the button wired in render.
	 */
	public void onInfoWindowClick(Marker arg0) {
		
	}






	public boolean onMarkerClick(Marker marker) {
		// A tap toggles the popup, so a second tap on the marker hides it again.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		} else {
			marker.showInfoWindow();
		}
		// true: the tap is handled here, so the map does not show the window again.
		return true;
	}






	public View getInfoContents(Marker arg0) {
		// Returning null here is fine because getInfoWindow always returns a full custom view,
		// which takes its place.
		return null;
	}






	public View getInfoWindow(Marker marker) {
		// A new view is inflated for each call, with no parent and no attachment, and filled in by
		// render.
		View view = getLayoutInflater().inflate(R.layout.custom_info_window,
				null,false);
		render(marker, view);
		return view;
	}
	
	
	
	 /**
	   * 自定义的信息窗口
	   * 
	   * @param marker
	   * @param view
	   */
	  public void render(final Marker marker, View view) {
		  // A null title or snippet is shown as empty text, not left at the layout's placeholder.
		  String title = marker.getTitle();
		    TextView titleUi = ((TextView) view.findViewById(R.id.marker_title));
		    if (title != null) {
		    	  titleUi.setText(title);
		      
		    } else {
		      titleUi.setText("");
		    }
		    String snippet = marker.getSnippet();
		    TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		    if (snippet != null) {
		      snippetUi.setText(snippet);
		    } else {
		      snippetUi.setText("");
		    }
		    ImageButton button = ((ImageButton) view.findViewById(R.id.btn_close));
		    // The close button hides the window of the marker captured here, not of whichever
		    // marker is current.
		    button.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					marker.hideInfoWindow();
				}
			});
	  }


	  /**
	   * 发送定位
	   */
	  private void sendPositioning(){
		  // If a refresh dialog still exists, it is reused with its loading text rather than being
		  // rebuilt with the sending text.
		  if(dialog==null){
				dialog = MyLodingDialog.createLoadingDialog(HomeActivity.this,
						"指令发送中...");
		  }
		  dialog.show();
		  doAsync(new Callable<String>() {
			
			public String call() throws Exception {
				
				// Sends the positioning command for MyApp.mCurrentTsn; the returned string is what
				// the callback checks.
				return WsHelper.handGPS(MyApp.mCurrentTsn);
			}
		}, new Callback<String>() {
			
			@Override
			public void onCallback(String pCallbackValue) {
				// The dialog goes whatever the reply. The checks then run in order: null means no
				// network, then the two timeout tokens, then the success text. Any other returned
				// string is shown to the user as is.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if(pCallbackValue!=null){
					if(!pCallbackValue.equals("ConnectTimeout")){
						if(!pCallbackValue.equals("SocketTimeout")){
							if(pCallbackValue.equals("发送成功")){
								new AlertDialog.Builder(HomeActivity.this)

								.setTitle("提示")

								.setMessage("指令已发出，请稍后刷新宝贝位置...")

								.setPositiveButton("确定", null)
								.show();
							}else{
								showMessageShort(pCallbackValue);
							}
						}else{
							showMessageShort(R.string.SocketTimeout);
						}
							
					}else{
						showMessageShort(R.string.ConnectTimeout);
					}
				}else{
					showMessageShort(R.string.network_disconnected);
				}
			}
		});
	  }
}
