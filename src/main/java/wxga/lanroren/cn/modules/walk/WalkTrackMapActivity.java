/*
 * Shows one recorded walk on a Baidu map and lets the user share a picture of it. onCreate reads
 * the "workoutid" extra, then wires the views, then draws the track, then fills the summary.
 * addCustomElements loads the waypoints from DataHelper. It draws start and stop markers and a
 * line or dot, and records the track's bounding box. zoomToBounds reads that box once the map has
 * loaded. The share button, after a storage-permission check on Android M and later, snapshots the
 * map. It lays the on-screen layout over the snapshot and opens the Umeng share panel for QQ,
 * WeChat and WeChat Moments.
 */
package wxga.lanroren.cn.modules.walk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.BaseActivity;
import wxga.lanroren.cn.data.DataHelper;
import wxga.lanroren.cn.util.PermissionsUtil;
import wxga.lanroren.cn.util.StatusBarUtil;

public class WalkTrackMapActivity extends BaseActivity {
    MapView mapView;
    BaiduMap baiduMap;
    private TextView titleView;
    /**
     * Read from the intent extra "workoutid", defaulting to 0, and used as the key for both the
     * workout summary lookup and the waypoint lookup.
     */
    private  int workoutId;
    private TextView paceView,distanceView,durationView;
    private FrameLayout mapLayout;
    // 记录当前地理位置坐标纬度列表
    private List<HashMap<String,String>> wayPoints = new ArrayList<HashMap<String,String>>();
    private HashMap<String,String> point = null;

    // 创建地理位置集合
    private List<LatLng> latLngs = new ArrayList<LatLng>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu SDK is initialized before setContentView inflates the layout that holds the
        // MapView.
        SDKInitializer.initialize(this.getApplicationContext());
        setContentView(R.layout.activity_walktrackmap);
        // The status bar is made transparent only when getSysType returns a non-zero value.
        if (StatusBarUtil.getSysType(this) !=0)
            StatusBarUtil.transparencyBar(this,findViewById(R.id.relTitleLay),true);
        workoutId = getIntent().getIntExtra("workoutid",0);
        // initViews must run first: addCustomElements draws through baiduMap and showWorkoutInfo
        // writes into the text views, and both are assigned there.
        initViews();
        addCustomElements();
        showWorkoutInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView is told about each lifecycle step here, in onPause and in onDestroy. The
        // map-loaded callback is set again on every resume, so the fit to the whole track waits
        // for the map to load. That fit replaces the centre set by the last marker in
        // addCustomElements.
        mapView.onResume();
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                zoomToBounds();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    // 轨迹的经纬度范围
    private double maxLatitude;
    /**
     * These bounds are written by addCustomElements and read by zoomToBounds to build the visible
     * region.
     */
    private double minLatitude;
    private double maxLongitude;
    private double minLongitude;
    /**
     * The workout fields are stored as strings. Distance is divided by 1000 and printed with two
     * decimals, so "2345.6" shows as "2.35". Pace is the duration divided by those kilometres:
     * 1800 s over 3000 → 3.0 gives 600, which formatMinAndSec then renders. If getWorkout returns
     * null, the views keep their layout text.
     */
    private void showWorkoutInfo(){
        HashMap<String,String> workoutMap = DataHelper.getWorkout(workoutId,this);
        if (workoutMap != null){
            titleView.setText(SFDateUtil.SecondsToTime(Integer.parseInt(workoutMap.get("startTime")),"yyyy-MM-dd HH:mm"));
            distanceView.setText(String.format("%.2f", Double.parseDouble(workoutMap.get("distance"))/1000));
            durationView.setText(SFDateUtil.secToTime(Integer.parseInt(workoutMap.get("duration"))));
            paceView.setText(SFDateUtil.formatMinAndSec(WalkUtil.getAvgPace(Integer.parseInt(workoutMap.get("duration")),Double.parseDouble(workoutMap.get("distance"))/1000)));
        }
    }
    /**
     * 界面初始化
     */
    private void initViews(){
        ImageView imgBack = (ImageView)findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mapLayout =(FrameLayout) findViewById(R.id.flGPSTrackMap);
        paceView = (TextView)findViewById(R.id.txtPace);
        distanceView = (TextView)findViewById(R.id.txtDistance);
        durationView = (TextView)findViewById(R.id.txtTime);
        //设置分享按钮
        ImageView btnShare = (ImageView)findViewById(R.id.imgOpe);
        btnShare.setBackgroundResource(R.drawable.button_selector_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android M and later, sharing starts at once only if requestActivityPermission
                // returns true. Otherwise the share is resumed from onRequestPermissionsResult
                // using request code 8.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    // 8：存储权限请求
                    if (PermissionsUtil.requestActivityPermission(WalkTrackMapActivity.this, 8)){
                        shareSnapshot();
                    }
                }else{
                    shareSnapshot();
                }
            }
        });
        titleView = (TextView)findViewById(R.id.txtTitle);
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The share is retried only when the permission helper reports the request as granted.
        boolean r = PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults,"");
        if (r)
            shareSnapshot();
    }
    /**
     * 分享操作
     */
    private void shareSnapshot() {

        // The snapshot arrives asynchronously. Inside the callback the whole mapLayout is rendered
        // to a bitmap and merged over the map image, so the shared picture shows the overlay views
        // on top of the map.
        baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                Bitmap layerBitmap = SFBitMapUtil.createViewBitmap(mapLayout);
                // -1447447 is the background colour passed to mergeBitmaps. It fills any part of
                // the canvas that the map snapshot does not cover.
                Bitmap mergedBitmap = mergeBitmaps(bitmap,layerBitmap,WalkTrackMapActivity.this,-1447447);
                new ShareAction(WalkTrackMapActivity.this)
                        .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(new UMImage(WalkTrackMapActivity.this, mergedBitmap))
                        .setCallback(shareListener).open();
            }
        });

    }

    /**
     * Each share outcome is shown as a toast naming the platform. On error the throwable's message
     * is also logged when one is present. The start event is ignored.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(WalkTrackMapActivity.this, platform + " 分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(WalkTrackMapActivity.this, platform + " 分享失败", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(WalkTrackMapActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
    };

    /**
     * 合并两个bitmap：以第二个bitmap的高度为准，第一个bitmap底部对齐绘制
     * @param bitmap1
     * @param bitmap2
     * @return
     */
    private Bitmap mergeBitmaps(Bitmap bitmap1, Bitmap bitmap2 ,Activity context,int bgColor){
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Bitmap mBitmap = null;
        if (bitmap1 == null || bitmap2 == null){
            return mBitmap;
        }

        int height1 = bitmap1.getHeight();
        int height2 = bitmap2.getHeight();
        int width1 = bitmap1.getWidth();
        int width2 = bitmap2.getWidth();

        mBitmap=Bitmap.createBitmap(width1, height2,Bitmap.Config.ARGB_8888);
        Canvas canv=new Canvas(mBitmap);
        //画背景
        canv.drawColor(bgColor);
        //画图
        canv.drawBitmap(bitmap1, 0, height2 - height1, null);
        canv.drawBitmap(bitmap2, 0,0, null);

        canv.save(Canvas.ALL_SAVE_FLAG);

        canv.restore();
        return mBitmap;
    }
    /**
     * 加载自定义的控制
     */
    public void addCustomElements() {
        // A non-null waypoint list is indexed at its first and last entries, so it must hold at
        // least one point. The start marker is placed first, the track is drawn, and the stop
        // marker is placed last. Because each initOverLay call also recentres the map, the view
        // ends on the stop point until zoomToBounds runs.
        wayPoints = DataHelper.getWayPoints(workoutId,this);
        if (wayPoints != null) {
            //开始标记
            initOverLay(
                    Double.parseDouble(wayPoints.get(0).get("latitude")), Double.parseDouble(wayPoints.get(0).get("longitude")), R.drawable.position_start);
            minLatitude=Double.parseDouble(wayPoints.get(0).get("latitude"));
            minLongitude=Double.parseDouble(wayPoints.get(0).get("longitude"));
            // Each waypoint adds one LatLng to latLngs and widens the bounding box. The minimums
            // are seeded from the first point before the loop starts.
            for (HashMap<String,String> point : wayPoints) {
                //设置节点经纬度数据
                double gpUlatitude = Double.parseDouble(point.get("latitude"));
                double gpUlongtitude = Double.parseDouble(point.get("longitude"));
                LatLng pointLatLng = new LatLng(gpUlatitude,gpUlongtitude);
                latLngs.add(pointLatLng);

                //获取西北东南四个角经纬度
                maxLatitude=(gpUlatitude>maxLatitude?gpUlatitude:maxLatitude);
                minLatitude=(gpUlatitude<minLatitude?gpUlatitude:minLatitude);
                maxLongitude=(gpUlongtitude>maxLongitude?gpUlongtitude:maxLongitude);
                minLongitude=(gpUlongtitude<minLongitude?gpUlongtitude:minLongitude);

            }
            //绘制线条
            if (latLngs.size() >1){
                // 设置折线的属性
                PolylineOptions polylineOptions = new PolylineOptions()
                        .width(10).color(0XFF0793F5)
                        .points(latLngs);
                // 在地图上绘制折线
                baiduMap.addOverlay(polylineOptions);
            }else if(latLngs.size() ==1){
                DotOptions dotOptions = new DotOptions()
                        .center(latLngs.get(0))
                        .radius(10)
                        .color(Color.BLUE);
                baiduMap.addOverlay(dotOptions);
            }
            //结束标记
            initOverLay(
                    Double.parseDouble(wayPoints.get(wayPoints.size()-1).get("latitude")), Double.parseDouble(wayPoints.get(wayPoints.size()-1).get("longitude")), R.drawable.position_stop);

        }
    }
    /**
     * 初始化图标
     */
    public void initOverLay(double gpUlatitude, double gpUlongtitude,int resId) {
        // add marker overlay
        LatLng point = new LatLng(gpUlatitude, gpUlongtitude);
        // Adds a marker with the given drawable at the coordinate, then moves the map centre to
        // that coordinate.
        BitmapDescriptor icon = BitmapDescriptorFactory
                .fromResource(resId);
        // 构建MarkerOption，用于在地图上添加Marker
        MarkerOptions options = new MarkerOptions().position(point).icon(icon);
        // 在地图上添加Marker，并显示
        baiduMap.addOverlay(options);
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(point);
        baiduMap.setMapStatus(update);
    }

    /**
     * 缩放地图使整条轨迹都在合适的视野内
     */
    private void zoomToBounds() {
        // The south-west and north-east corners from addCustomElements span the whole track.
        // Nothing happens when no waypoint list was loaded.
        if (wayPoints != null) {
            LatLng point0 = new LatLng(minLatitude,minLongitude);
            LatLng point1 = new LatLng(maxLatitude,maxLongitude);

            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(point0).include(point1).build());
            baiduMap.setMapStatus(update);
        }
    }
}
