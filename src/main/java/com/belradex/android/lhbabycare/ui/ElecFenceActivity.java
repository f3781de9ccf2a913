/*
 * Lets the user view and set a geofence on an AMap map around the device's last known location. On
 * start, background tasks load the location, the stored fence and the alarm switch state. A stored
 * fence's length becomes a radius in degrees and is drawn as a hexagon around the device.
 * Relocation instead lets the user trace an area on a transparent overlay: screen points are
 * collected until the stroke crosses itself or the finger lifts, then projected to
 * latitude/longitude, drawn as a polygon and kept in latLngVertices for Save. The toggle sends the
 * alarm state, and toggleByMan keeps changes made by code from sending anything.
 */
package com.belradex.android.lhbabycare.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.belradex.android.lhbabycare.MyApp;
import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.task.Callback;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.utils.WsHelper;
import com.belradex.android.lhbabycare.view.MyActionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ElecFenceActivity extends BaseActivity implements AMap.OnMarkerClickListener {
    private MapView mapView;
    private AMap aMap;
    private Marker marker;
    private MyActionBar action_bar;
    private  Spinner spinner_fence_type;
    private ToggleButton tgl_elec_fence;
    private TextView tv_radius;
    private Button btn_save;
    private Button btn_relocation;
    /**
     * False only while code sets the toggle, so onCheckedChanged sends no request for that change.
     */
    private boolean toggleByMan;
    /**
     * Vertices as "lat,lon;" pairs, each ending in a semicolon; rebuilt from latLngVertices when
     * Save is pressed.
     */
    private String verticesStr;
    /**
     * Current fence vertices, either the hexagon from getLatLngVertices or the projected drawing;
     * Save requires at least three.
     */
    private ArrayList<LatLng> latLngVertices;
    // 最小电子栅栏半径
    private final float minradius = 1F / 1000;

    /**
     * Degrees of radius per unit of stored length; with minradius, length 100 gives 100 * 0.00009
     * + 0.001 = 0.01 degrees, shown as 1000 meters.
     */
    private final float plotting_scale = 18F / 200000;

    private ImageView vCanvas;

    private Bitmap baseBitmap;

    private Canvas canvas;

    private Paint paint;

    /**
     * Screen points of the current stroke in touch order; restarted on each ACTION_DOWN.
     */
    private List<Point> listPoints;

    private List<LatLng> listLatLngs;

    /**
     * Set once the stroke crosses itself; from then on every touch is ignored until Relocation
     * resets it.
     */
    private boolean isCross = false;

    /**
     * Position in listPoints of the first point of the crossed segment; pointToLng starts there,
     * so the tail before the loop is dropped. Stays 0 when the stroke closes on lift.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elec_fence);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive the activity's lifecycle calls, starting with onCreate, before
        // getMap is used.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMarkerClickListener(this);
            aMap.getUiSettings().setScaleControlsEnabled(true);

        }
        findViewById();
        initView();
        initData();
    }

    private void initData() {
        action_bar.showLoadingProgessBar();
        // The camera and the marker go on the watch before anything is drawn, since a drawn area
        // is projected from the map's view; the stored fence is then shown around the watch.
        doAsync(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        // Each call runs only when its shared MyApp field is null; the callback
                        // reads those fields rather than the return value.
                        if (MyApp.mDeviceLocation == null) {
                            WsHelper.getLastLocation();
                        }
                        if (MyApp.mRail == null) {
                            WsHelper.getElecFence();
                        }
                        return null;
                    }
                },
                new Callback<String>() {
                    @Override
                    public void onCallback(String pCallbackValue) {
                        initMap(null);
                        if (MyApp.mRail != null) {
                            initSurface();
                            // Shown only: Save sends an area drawn on this screen.
                            latLngVertices.clear();
                        }
                    }
                });
        // Only this task's callback hides the loading bar.
        doAsync(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        return WsHelper.getElecFenceStatus();
                    }
                },
                new Callback<String>() {
                    @Override
                    public void onCallback(String pCallbackValue) {
                        action_bar.hideLoadingProgessBar();
                        // The flag is lowered around setChecked so this counts as loading, not a
                        // user change; "1" means on, and any other reply, null included, leaves it
                        // off.
                        toggleByMan = false;
                        try {
                            tgl_elec_fence.setChecked("1".equals(pCallbackValue));
                        } catch (NumberFormatException e) {
                        }
                        toggleByMan = true;
                    }
                });
    }

    private void initSurface() {
        try {
            // The stored name holds the length and eptype the spinner position; if either fails to
            // parse, the hexagon and spinner update are skipped, but the stored vertex string is
            // still taken below.
            int length = Integer.parseInt(MyApp.mRail.getEfname());
            int position = Integer.parseInt(MyApp.mRail.getEptype());
            float radius = length * plotting_scale + minradius;
            getLatLngVertices(radius);
            // Only positions 0 to 3 are applied; any other value keeps the current selection.
            if (position >= 0 && position < 4) {
                spinner_fence_type.setSelection(position);
            }
        } catch (NumberFormatException e) {
        }
        verticesStr = MyApp.mRail.getLoandlastr();

    }

    private void initMap(CameraPosition cameraPosition) {
        // Without a location there is no camera move and no marker, and callers carry on
        // regardless.
        if (MyApp.mDeviceLocation == null) {
            showMessageShort(R.string.null_value);
        } else {
            if (cameraPosition == null) {
                // Default view centres on the device at zoom 16.6, tilted 30 degrees, with north
                // up.
                cameraPosition = new CameraPosition(new LatLng(MyApp.mDeviceLocation.getGLa(), MyApp.mDeviceLocation.getGLo()), 16.6f, 30, 0);
            }
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            marker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(new LatLng(MyApp.mDeviceLocation.getGLa(), MyApp.mDeviceLocation.getGLo()))
                    .title(getString(R.string.gps_time) + MyApp.mDeviceLocation.getGPSTime()));
            marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));

        }
    }

    private void drawPolyLine(String verticesString) {
        if (!TextUtils.isEmpty(verticesString)) {
            // The trailing semicolon adds no extra piece, since split drops trailing empty
            // strings; the 7-pair hexagon string gives 7 pieces.
            String[] verticesStr = verticesString.split(";");
            int verticeCount = verticesStr.length;
            latLngVertices.clear();
            // With fewer than three pieces nothing is drawn, though latLngVertices has already
            // been cleared.
            if (verticeCount > 2) {
                for (int i = 0; i < verticeCount; i++) {
                    double la = Double.valueOf(verticesStr[i].split(",")[0]);
                    double lo = Double.valueOf(verticesStr[i].split(",")[1]);
                    latLngVertices.add(new LatLng(la, lo));
                }
                PolygonOptions polygonOptions = new PolygonOptions();
                for (LatLng latLng : latLngVertices) {
                    polygonOptions.add(latLng);
                }
                // The first vertex is added again to close the outline.
                polygonOptions.add(latLngVertices.get(0));
                aMap.addPolygon(polygonOptions
                        .strokeColor(Color.RED).strokeWidth(3).fillColor(Color.argb(127, 255, 255, 204)));
            }
        }
    }

    @Override
    protected void findViewById() {
        action_bar = (MyActionBar) findViewById(R.id.action_bar);
        action_bar.setTitleText(R.string.set_elec_fence, R.color.white);
        action_bar.hideActionButton();
        spinner_fence_type = (Spinner) findViewById(R.id.spinner_fence_type);
        tgl_elec_fence = (ToggleButton) findViewById(R.id.tgl_elec_fence);
        tv_radius = (TextView) findViewById(R.id.tv_radius);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_relocation = (Button) findViewById(R.id.btn_relocation);
        latLngVertices = new ArrayList<LatLng>();

        vCanvas = (ImageView) findViewById(R.id.v_canvas);
        vCanvas.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initView() {
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spinner position 0 counts as no type chosen; the position itself is sent as the
                // type.
                String fenceType = String.valueOf(spinner_fence_type.getSelectedItemPosition());
                verticesStr = latLngVertices2Str(latLngVertices);
                if ("0".equals(fenceType)) {
                    showMessageShort(R.string.select_elefence_type);
                } else if (latLngVertices == null || latLngVertices.size() < 3) {
                    showMessageLong(R.string.not_draw_fence);
                } else {
                    // A drawn area has no radius; the name "0" still parses as the length initSurface reads.
                    action_bar.showProcessingProgessBar();
                    doAsync(new Callable<String>() {
                        @Override
                        public String call() throws Exception {
                            return WsHelper.saveElecFence("0", fenceType, verticesStr);
                        }
                    }, new Callback<String>() {
                        @Override
                        public void onCallback(String pCallbackValue) {
                            action_bar.hideProcessingProgessBar();
                            // A null reply shows the generic failure text; otherwise the server's
                            // reply is shown as is.
                            showMessageShort(pCallbackValue == null ? getString(R.string.failure) : pCallbackValue);
                        }
                    });
                }

            }
        });

        btn_relocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Builds a transparent, screen-sized bitmap as the drawing surface and resets all
                // stroke state, so a new area is traced from scratch.
                DisplayMetrics metric = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metric);
                int width = metric.widthPixels;  // 屏幕宽度（像素）
                int height = metric.heightPixels;
                baseBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(baseBitmap);
                canvas.drawColor(Color.TRANSPARENT);

                paint = new Paint();
                paint.setColor(Color.RED);
                paint.setStrokeWidth(5);


                canvas.drawBitmap(baseBitmap, new Matrix(), paint);

                if (listPoints != null) {
                    listPoints.clear();
                    Log.d("info", "listPoints.clear()");
                }

                if (listLatLngs != null) {
                    listLatLngs.clear();
                    Log.d("info", "listLatLngs.clear()");
                }
                isCross = false;
                // Back to 0 so a stroke that ends on lift is converted from its first point.
                index = 0;
                vCanvas.setImageBitmap(baseBitmap);
                vCanvas.setVisibility(View.VISIBLE);
            }
        });

        vCanvas.setOnTouchListener(new View.OnTouchListener() {
            // Last recorded point, and the stroke's first point, used for the closing line drawn
            // on lift.
            int startX;
            int startY;
            int firstX;
            int firstY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isCross) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = (int) event.getX();
                            startY = (int) event.getY();

                            firstX = startX;
                            firstY = startY;
                            if (listPoints == null) {
                                listPoints = new ArrayList<Point>();
                            } else {
                                listPoints.clear();
                            }
                            listPoints.add(new Point(startX, startY));
                            break;

                        case MotionEvent.ACTION_MOVE:
                            int stopX = (int) event.getX();
                            int stopY = (int) event.getY();

                            // Each move draws the segment from the previous point to the new one
                            // onto the bitmap, then stores the new point.
                            canvas.drawLine(startX, startY, stopX, stopY, paint);

                            startX = (int) event.getX();
                            startY = (int) event.getY();

                            listPoints.add(new Point(startX, startY));
                            Log.d("xy", "x:" + startX + "y:" + startY);
                            // Tests the new segment against earlier ones; on a hit, the loop from
                            // the crossed segment to here becomes the area and drawing ends.
                            if (isCross(startX, startY)) {
                                Log.d("sdf", "----------------------------------------------------相交了");
                                pointToLng();
                                play();
                                vCanvas.setVisibility(View.INVISIBLE);
                            }


                            vCanvas.setImageBitmap(baseBitmap);
                            break;

                        case MotionEvent.ACTION_UP:
                            if (!isCross) {
                                // Closes the shape visually from the last point back to the first
                                // touch.
                                canvas.drawLine(firstX, firstY, startX, startY, paint);

                                // The first and last segments share an endpoint with the closing
                                // chord, so each counts when not parallel to it; more than two
                                // hits means the chord cuts the stroke elsewhere, and the area is
                                // rejected.
                                if (countCrossings() > 2) {
                                    Log.d("er", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
                                    showMessageShort("区域无效，请重新设置");
                                    vCanvas.setVisibility(View.INVISIBLE);

                                } else {
                                    pointToLng();
                                    play();
                                    vCanvas.setVisibility(View.INVISIBLE);
                                }
                            }
                            Log.d("size", "=============" + listPoints.size());
                            break;
                    }
                } else {
                    Log.d("sdf", "----------------------------------------------------已经相交了");
                }

                // Consuming every event, ACTION_DOWN included, keeps ACTION_MOVE and ACTION_UP
                // coming to this listener.
                return true;
            }
        });


        tgl_elec_fence.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final String state = isChecked ? "1" : "0";
                // Only user changes send a request; setChecked calls made by code run with
                // toggleByMan false.
                if (toggleByMan) {
                    action_bar.showProcessingProgessBar();
                    doAsync(new Callable<String>() {
                                @Override
                                public String call() throws Exception {
                                    return WsHelper.setElecFenceAlarm(state);
                                }
                            },
                            new Callback<String>() {
                                @Override
                                public void onCallback(String pCallbackValue) {
                                    action_bar.hideProcessingProgessBar();
                                    if (pCallbackValue == null) {
                                        showMessageShort(R.string.null_value);
                                    } else {
                                        // On the failure reply the toggle is flipped back with
                                        // toggleByMan lowered, so the revert sends no new request.
                                        if ("设置失败".equals(pCallbackValue)) {
                                            toggleByMan = false;
                                            tgl_elec_fence.setChecked(!tgl_elec_fence.isChecked());
                                            toggleByMan = true;
                                        } else if ("更新成功".equals(pCallbackValue)) {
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
     * 判断两条线段是否相交
     */
    public static boolean isIntersect(double px1, double py1, double px2,
                                      double py2, double px3, double py3, double px4, double py4) {
        // Solves P1 + r(P2 - P1) = P3 + s(P4 - P3); d is the cross product of the two directions
        // and is zero for parallel or collinear segments, which therefore never count as crossing.
        boolean flag = false;
        double d = (px2 - px1) * (py4 - py3) - (py2 - py1) * (px4 - px3);
        if (d != 0) {
            double r = ((py1 - py3) * (px4 - px3) - (px1 - px3) * (py4 - py3))
                    / d;
            double s = ((py1 - py3) * (px2 - px1) - (px1 - px3) * (py2 - py1))
                    / d;
            // Both parameters within [0, 1] put the meeting point on both segments, endpoints
            // included, so segments that only touch also count. Example: (0,0)-(2,2) and
            // (0,2)-(2,0) give d = -8 and r = s = 0.5.
            if ((r >= 0) && (r <= 1) && (s >= 0) && (s <= 1)) {
                flag = true;
            }
        }
        return flag;
    }

    public boolean isCross(int x, int y) {
        // Needs at least four points; the new segment runs from (x, y), already the last point, to
        // the point before it.
        if (listPoints.size() > 3) {
            Point c1 = listPoints.get(listPoints.size() - 2);
            // Stopping at size - 3 skips the adjacent segment, which always touches the new one;
            // with 5 points, segment 4-3 is tested against 0-1 and 1-2. index keeps the last
            // crossing found.
            for (int i = 0; i < listPoints.size() - 3; i++) {
                Point t1 = listPoints.get(i);
                Point t2 = listPoints.get(i + 1);

                if (isIntersect(x, y, c1.x, c1.y, t1.x, t1.y, t2.x, t2.y)) {
                    isCross = true;
                    index = i;
                    Log.d("info", "***********************相交点下标" + i);
                }
            }
        }
        // Returns the field, so once true it stays true on later calls.
        return isCross;
    }

    private int countCrossings() {
        int s = 0;
        // Counts the stroke segments met by the chord from the first point to the last.
        Point p1 = listPoints.get(0);
        Point p2 = listPoints.get(listPoints.size() - 1);
        for (int i = 0; i < listPoints.size() - 1; i++) {
            Point t1 = listPoints.get(i);
            Point t2 = listPoints.get(i + 1);
            if (isIntersect(p1.x, p1.y, p2.x, p2.y, t1.x, t1.y, t2.x, t2.y)) {

                Log.d("ssssss", "sssssssssss" + ++s);
            }
        }
        return s;
    }

    private void pointToLng() {
        listLatLngs = new ArrayList<LatLng>();

        // Points are projected with the map's camera as it is at conversion time.
        Projection p = aMap.getProjection();
        for (int i = index; i < listPoints.size(); i++) {
            listLatLngs.add(p.fromScreenLocation(listPoints.get(i)));

        }
        // Replaces latLngVertices with a copy, so Save sends this drawn area.
        latLngVertices = new ArrayList<LatLng>(listLatLngs);


    }


    private void play() {

        // Clearing removes the device marker and any earlier fence before the drawn polygon is
        // added.
        aMap.clear();

        aMap.addPolygon(new PolygonOptions().addAll(listLatLngs)
                .fillColor(getResources().getColor(R.color.viewfinder_mask)).strokeColor(Color.RED).strokeWidth(15));

    }

    private void getLatLngVertices(float radius) {
        // Radius is in degrees; times 100000 gives the meters shown, so the minimum 0.001 shows
        // 100.
        tv_radius.setText(String.format(
                "%s%4.0f %s", getString(R.string.fence_radius),
                radius * 100000, getString(R.string.meter)));
        latLngVertices.clear();
        int numPoints = 6;
        double phase = 2 * Math.PI / numPoints;
        if (MyApp.mDeviceLocation != null && MyApp.mDeviceLocation.getGLa() != 0 && MyApp.mDeviceLocation.getGLo() != 0) {
            // Seven points at 60-degree steps, the seventh repeating the first up to rounding;
            // point 1 is lat + 0.866 r, lon + 0.5 r, using the same degree offset on both axes.
            // With no location, or a zero latitude or longitude, the list stays empty and nothing
            // is drawn.
            for (int i = 0; i <= numPoints; i++) {
                latLngVertices.add(new LatLng(MyApp.mDeviceLocation.getGLa() + radius * Math.sin(i * phase)
                        , MyApp.mDeviceLocation.getGLo() + radius * Math.cos(i * phase)));
            }
        }
        // Clearing, then re-adding the marker, leaves one marker and one fence on the map.
        aMap.clear();
        initMap(null);
        // The hexagon passes through its string form, and drawPolyLine rebuilds latLngVertices
        // from it.
        verticesStr = latLngVertices2Str(latLngVertices);
        drawPolyLine(verticesStr);
    }

    private String latLngVertices2Str(List<LatLng> latLngVertices) {
        StringBuilder latLngStrings = new StringBuilder();
        for (LatLng latLng : latLngVertices) {
            latLngStrings.append(latLng.latitude).append(",").append(latLng.longitude).append(";");
        }
        return latLngStrings.toString();
    }

    @Override
    public boolean onMarkerClick(Marker mark) {
        if (mark.isInfoWindowShown()) {
            mark.hideInfoWindow();
            // Handled: the map's default would show the window again.
            return true;
        }
        // Returning false lets the map run its default handling for the click.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each lifecycle call is forwarded to the MapView.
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
