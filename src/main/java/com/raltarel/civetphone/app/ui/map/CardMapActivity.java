/*
 * Shows the user's position on a map beside the attendance sites loaded from the server, and lets
 * the user punch in from there, optionally after face recognition. Location fixes update the
 * current coordinates, trigger a one-time load of sites, draw their markers and radius circles,
 * and zoom to frame the nearest one; tapping a site plans and draws a walking route to it. The
 * punch button submits a signed attendance request on a worker thread and shows the outcome
 * through animations. A separate FaceRecognitionInfo record is saved locally and uploaded with the
 * face result and device checks. Worker threads post back through runOnUiThread or the handler and
 * share state through this activity's fields.
 */
package com.raltarel.civetphone.app.ui.map;

import app.file.FileUtil;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.FaceActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import app.util.ToastUtil;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import api.bridge.AttendanceApi;
import api.bridge.ItemApi;
import api.bridge.RecordListApi;

import app.api.DefaultResultListener;
import app.dialog.DialogHelper;
import logging.Logger;
import location.AttendanceResult;
import app.model2.FaceRecognitionInfo;
import app.pref.UpdateTimePrefs;
import app.store.AttendanceDao;
import trace.ClickTrace;
import app.ui.view.AlertDialogView;
import app.util.SelranoUtil;
import util.DateUtil;
import app.util.DeviceSecurity;
import util.PermissionUtil;
import util.StringUtil;
import app.util.SystemUtil;

/**
 * Only onGetWalkingRouteResult handles results from RoutePlanSearch; the other route callbacks are
 * empty.
 */
public class CardMapActivity extends BaseActivity implements OnGetRoutePlanResultListener{
	/**
	 * Request code for the face activity, matched in onActivityResult.
	 */
	public static final int OPEN_FACE_ACTIVITY = 20792;
	/**
	 * Appended as the final "key=" pair of every string signed in runFaceVerify and againListener.
	 */
	private static final String SIGNATURE_KEY = "YOUR_SIGNATURE_KEY";
	public String domainUrl;
	public String needFace;
	public Button cardButton;//打卡按钮
	public InfoWindow infoWindow;
	public LinearLayout positionLayout;
	public InfoWindowClickHandler infoWindowClickHandler;
	/**
	 * Stays 0 until the first accepted fix; the compass listener sends no location data while
	 * currentLatitude is exactly 0.
	 */
	public double currentLatitude=0;
	public double currentLongitude=0;
	public BaiduMap baiduMap;
	public MapView mapView;
	//定位相关
	public LocationClient locationClient;//定位实例
	public LocationReceiver myListener;
	/**
	 * Cleared by the first accepted fix, which loads sites, places the location dot and zooms
	 * once.
	 */
	public boolean firstLocate = true;//第一次加载标记
	public BitmapDescriptor locationIcon,defaultLocationIcon;//定位图标
	public float accuracy;//当前经纬度的定位精度
	public float direction;//当前经纬度的方向
	//查询参数信息
	public String timestamp="";
	public String latitudeText="";
	public String longitudeText="";
	public String signature="";
	public CompassSensor attendanceHelper;//获取方向的类
	public double lastLatitude=0;
	public double lastLongitude=0;
	//按钮
	public Button relocationButton;//定位按钮
	public ImageButton historyButton;
	public ImageView bottomView,recordIcon;
	public TextView recordText;
	//动画
	public LottieAnimationView successAnimation; //成功时动画
	public LottieAnimationView failAnimation; //失败时动画
	public LottieAnimationView failSuccessAnimation; //失败后再成功时动画
	//指针选择标识
	public LatLng selectedPosition;
	//路线导航
	public Polyline routePolyline,startPolyline,endPolyline;
	//定位模式
	public MyLocationConfiguration.LocationMode normalMode = MyLocationConfiguration.LocationMode.NORMAL;//标准模式
	public MyLocationConfiguration.LocationMode compassMode = MyLocationConfiguration.LocationMode.COMPASS;//罗盘模式
	public int mapMode;//地图模式 0:普通模式已滑动 1:普通模式 2:罗盘模式 3:罗盘模式已滑动
	/**
	 * isSlideMode is set by map touches and by gesture-started status changes, and cleared when
	 * either mode is entered; onMapStatusChangeFinish combines it with the mode flags to pick
	 * mapMode.
	 */
	public boolean isNormalMode, isCompassMode, isSlideMode;//判断当前地图模式
	public boolean ignoreNextStatusChange = false;//切回普通模式后忽略下一次地图状态变化
	//设定地图地标
	public BitmapDescriptor startIcon = BitmapDescriptorFactory.fromResource(R.drawable.start);//起点图标
	public BitmapDescriptor endIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);//地图上的标志地标
	{
		BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
	}
	public BitmapDescriptor cardIcon = BitmapDescriptorFactory.fromResource(R.drawable.card_mainche);
	/**
	 * targetMarker holds the last site marker drawn; while it is non-null, sites are not redrawn
	 * and a tapped marker can become the highlighted selection.
	 */
	public Marker startMarker,targetMarker,selectedMarker;//起点,终点,指定的地图上的标志地标
	public WalkingRouteLine walkingRoute = null;
	public OverlayManager overlayManager = null;
	public RoutePlanSearch routeSearch = null;
	/**
	 * Shared by initMap, the compass listener, the first fix and moveToCurrentLocation;
	 * adjustZoomLevel overwrites it, while enterNormalMode and enterCompassMode use local zoom
	 * values and leave it unchanged.
	 */
	public float zoomLevel = 18;//缩放值
	//路线绿色箭头与灰色点线
	public BitmapDescriptor greenArrowIcon =
			BitmapDescriptorFactory.fromAsset("icon_road_green_arrow.png");
	public BitmapDescriptor grayArrowIcon =
			BitmapDescriptorFactory.fromAsset("icon_road_gray.png");
	/**
	 * Rebuilt on every updateAttendanceList call, but filled only when markers are actually drawn.
	 */
	public List<Double> distances = null;//所设地标到当前位置的距离的集合
	public List<AttendanceResult> attendanceList = null;//所设地标集合
	//地图范围参数
	public Circle accuracyCircle;
	/**
	 * Coordinates of the nearest site, and the midpoint between it and the user; the midpoint is
	 * the camera target.
	 */
	public double nearestLatitude=0,nearestLongitude=0;
	public double centerLatitude=0,centerLongitude=0;
	public double mapLatitude,mapLongitude;
	/**
	 * Radius of the nearest site in meters, computed as getRadiusKm()*1000; adjustZoomLevel adds
	 * it to the distance.
	 */
	public double areaMaxKm;
	/**
	 * pendingFaceCheck is set when a punch without face recognition starts; it makes the next
	 * handled location fix upload attendanceInfo once.
	 */
	public boolean hasSelectedMarker = false,pendingFaceCheck;//true已修改图标，false没有修改图标
	/**
	 * Written by the loader thread; later position changes reload sites only after a load that
	 * returned data.
	 */
	public boolean hasRecords;//表示当前用户是否有地标数据,true有地标，false没有地标
	//路线信息
	public double destLatitude,destLongitude;//终点位置
	//人脸识别信息
	public String osName="Android", deviceId, selranoNo;//获取相应的查询信息
	public String faceResult="", faceUuid="";
	public String resultTag="";
	/**
	 * Keeps the no-network dialog from stacking up on every fix; it is reset after each fix
	 * received while online.
	 */
	public boolean canShowNetworkDialog = true;
	/**
	 * Created in loadLastSignDate; location fixes, the face activity result and the handler all
	 * fill in and upload this one record.
	 */
	public FaceRecognitionInfo attendanceInfo;
	public DialogHelper alertDialog;

	/**
	 * Reads the login identity, requires network access and a domainUrl, and builds the map.
	 * attendanceInfo is created only when location permission and the location service are both
	 * on; otherwise the prompt dialogs send the user to settings and finish the activity. needFace
	 * defaults to "false" when the extra is absent.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		selranoNo = SelranoUtil.getLoginConfig(context).getSelranoNo().toLowerCase();
		deviceId = getLoginConfig().getDeviceId();

		if(!SystemUtil.isNetworkConnected(this)){
			ToastUtil.showToast(getString(R.string.connect_network));
			this.finish();
		}

		domainUrl = getIntent().getStringExtra("domainUrl");
		needFace = getIntent().getStringExtra("needFace");
		if(StringUtil.isBlank(needFace)){
			needFace = "false";
		}

		if(StringUtil.isBlank(domainUrl)){
			ToastUtil.showToast(getResources().getString(R.string.function_not_open));
			finish();
		}

		setContentView(R.layout.activity_card_map);
		initTopBar(getResources().getString(R.string.card_map));

		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 检查定位权限与 GPS 是否开启
		boolean gpsEnabled = checkLocationPermission();
		if (!gpsEnabled) {
			return;
		}

		loadLastSignDate();
	}
	//检查定位权限及定位服务
	public final boolean checkLocationPermission() {
		// 检查是否已授予定位权限
		if (!PermissionUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
			new DialogHelper(this).showMessageDialog("",
					getResources().getString(R.string.face_turn_on_loc),
					context.getResources().getString(R.string.confirm),
					permissionDialogListener);
			return false;
		} else if (!SelranoUtil.isLocationEnabled(context)) { // GPS 关闭，请求打开 GPS
			new DialogHelper(this).showMessageDialog("",
					getResources().getString(R.string.please_turn_on_location),
					context.getResources().getString(R.string.confirm),
					(d, i) -> openLocationSettings(d, i));
			return false;
		}
		return true;
	}
	private void openLocationSettings(DialogInterface dialog, int which) {
		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		finish();
	}
	/**
	 * Creates the map and the location client, and registers the location listener. It centers the
	 * map on the last position cached in MMKV, which is 0,0 when nothing is stored. It also wires
	 * up the compass sensor and sets the location options; the client itself is started in
	 * onStart.
	 */
	public final void initMap() throws Exception{
		mapView = (MapView)findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);//设置地图类型，卫星/普通
		infoWindowClickHandler=new InfoWindowClickHandler();
		locationClient = new LocationClient(this);//定位初始化
		myListener = new LocationReceiver();//定位的监听函数
		locationClient.registerLocationListener(myListener);
		View child = mapView.getChildAt(1);//隐藏百度的logo标
		if(child != null &&(child instanceof ImageView || child instanceof ZoomControls)){
			child.setVisibility(View.INVISIBLE);
		}
		mapView.showScaleControl(false);//隐藏比例尺
		mapView.showZoomControls(false);//不显示地图缩放控件
		locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.position);
		// 监听手势事件
		baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
				Logger.log(Log.DEBUG, "dnd.setOnMapTouchListener=========");
				isSlideMode = true;
			}
		});
		MMKV mmkv = MMKV.mmkvWithID("baidu_location");
		double longitude = mmkv.decodeDouble("longitude", 0.0);
		double latitude = mmkv.decodeDouble("latitude", 0.0);
		LatLng latLng = new LatLng(latitude, longitude);
		MapStatusUpdate ms = MapStatusUpdateFactory.newMapStatus(
				new MapStatus.Builder().target(latLng).zoom(zoomLevel).build()
				);
		baiduMap.animateMapStatus(ms);
		attendanceHelper = new CompassSensor(context);
		// Each heading change re-sends the current fix with the new direction so the location
		// arrow rotates. Before the first fix currentLatitude is 0, so nothing is sent.
		attendanceHelper.setOrientationListener(new CompassSensor.OrientationListener() {
			@Override
			public void onOrientationChanged(float orientation) {
				direction = orientation;
				BigDecimal latitudeDec = new BigDecimal(currentLatitude);
				if (latitudeDec.compareTo(new BigDecimal(0.0)) == 0) {
					return;
				} else {
					MapStatus.Builder builder = new MapStatus.Builder();
					LatLng point = new LatLng(centerLatitude, centerLongitude);//确定中心点位置坐标
					builder.target(point);
					builder.zoom(zoomLevel);

					MyLocationData locData = new MyLocationData.Builder()
							.direction(direction)//direction(~~~)表示你所看的角度
							.accuracy(accuracy)//accuracy表示可信程度（也就是那个半透明的圆），该值越小代表精度越高
							.latitude(currentLatitude)
							.longitude(currentLongitude).build();//根据获取到的x,y确定当前所在经纬度
					baiduMap.setMyLocationData(locData);
				}

			}

		});
		//设置所有的定位条件,具体参数设置见百度文档说明
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//精度选择高
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度，默认值gcj02
		option.setOpenAutoNotifyMode();
		// Replaces the argument-free auto-notify call on the previous line with the explicit
		// arguments 1000, 1 and 1.
		option.setOpenAutoNotifyMode(1000, 1, 1);
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		option.setOpenGps(true);//开启Gps
		// 5 * 60 * 1000 = 300000 ms, which is five minutes.
		option.setWifiCacheTimeOut(5 * 60 * 1000);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(false);// 可选，设置是否需要地址描述
		option.setIsNeedLocationPoiList(false);// 可选，设置是否需要设置POI结果，有POI结果才可以显示附近位置
		option.setIgnoreKillProcess(true);// 可选，定位SDK内部是一个service，并放到了独立进程。
		//设置是否在stop的时候杀死这个进程，默认杀死
		option.SetIgnoreCacheException(false);// 可选，设置是否收集Crash信息，默认收集
		option.setEnableSimulateGps(false);// 可选，设置是否需要过滤掉模拟Gps定位结果，默认需要
		locationClient.setLocOption(option);//给定位客户端设置定位参数
	}
	/**
	 * Must run after setContentView. initMap comes first because the listeners below are set on
	 * baiduMap.
	 */
	public final void initView() throws Exception{
		initMap();
		relocationButton = (Button) findViewById(R.id.relocation);
		relocationButton.setOnClickListener(relocateClickListener);//设置监听，重新定位
		cardButton = (Button)findViewById(R.id.card_map_button);
		cardButton.setOnClickListener(cardClickListener);
		recordIcon = (ImageView)findViewById(R.id.attendance_record_icon);
		recordText = (TextView)findViewById(R.id.attendance_record_txt);
		bottomView = (ImageView)findViewById(R.id.map_bottom_view);
		// mapTouchListener returns true, consuming touches on the bottom image so they do not pan
		// the map beneath it.
		bottomView.setOnTouchListener(mapTouchListener);//拦截底部视图的触摸事件
		baiduMap.setOnMarkerClickListener(markerClickListener);//地图指定标识物触发事件
		routeSearch = RoutePlanSearch.newInstance();
		routeSearch.setOnGetRoutePlanResultListener(this);//创建路线查询对象
		historyButton = (ImageButton)findViewById(R.id.punch_history_btn);
		historyButton.setVisibility(View.VISIBLE);
		historyButton.setOnClickListener(historyClickListener);

		baiduMap.setOnMapStatusChangeListener(mapStatusListener);
		// Inflated once and reused for every info window through updatePositionName.
		positionLayout = (LinearLayout) LayoutInflater.from(
				context).inflate(R.layout.baidumap_infowindow, null);
		baiduMap.setOnMapClickListener(mapClickListener);//点击地图其它地方触发事件，隐藏窗体
		successAnimation = (LottieAnimationView) findViewById(R.id.animation_view_success);
		failAnimation = (LottieAnimationView) findViewById(R.id.animation_view_unsuccess);
		failSuccessAnimation = (LottieAnimationView) findViewById(R.id.animation_view_fail_success);
	}
	@Override
	public void onResume (){
		super.onResume();
	}
	@Override
	public void onPause (){
		super.onPause();
	}
	/**
	 * Releases the map view, the route search and the bitmap descriptors. mapView is cleared
	 * afterwards, so nothing may use it after this.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		mapView.onDestroy();
		if (null != routeSearch) {
			routeSearch.destroy();
		}
		if (null != greenArrowIcon) {
			greenArrowIcon.recycle();
		}
		if (null != grayArrowIcon) {
			grayArrowIcon.recycle();
		}
		dismissProgressDialog();
		startIcon.recycle();
		cardIcon.recycle();
		endIcon.recycle();
		mapView = null;
	}

	/**
	 * Unregistering before registering keeps myListener from being added a second time on top of
	 * initMap's registration before the client starts delivering fixes.
	 */
	@Override
	public void onStart() {
		// 开启图层定位
		super.onStart();
		baiduMap.setMyLocationEnabled(true);
		locationClient.unRegisterLocationListener(myListener);
		locationClient.registerLocationListener(myListener);
		locationClient.start();
		attendanceHelper.start();
	}

	/**
	 * Stops the sensor and the client and removes the listener; onStart registers it again.
	 */
	@Override
	public void onStop() {
		// 关闭图层定位
		super.onStop();
		attendanceHelper.stop();
		baiduMap.setMyLocationEnabled(false);
		LocationClient client = locationClient;
		if(client!=null){
			client.stop();
			locationClient.unRegisterLocationListener(myListener);
		}
	}
	/**
	 * Maps each face activity result code to a face code and a message, then submits the
	 * attendance request through runFaceVerify. It then records the photo path and threshold,
	 * which stay empty and -1 when no data came back, and uploads attendanceInfo. Any other result
	 * code finishes the activity without uploading.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 人脸识别画面返回
		if (requestCode == OPEN_FACE_ACTIVITY) {
			String imgPath = "";
			double threshold = -1;
			if (data != null){
				imgPath = data.getStringExtra("imagePath");
				threshold = data.getDoubleExtra("threshold",-1);
			}
			switch (resultCode) {
			case 11:
				attendanceInfo.setFaceCode(200);
				runFaceVerify("true", getResources().getString(R.string.face_recognition_succeeded));
				break;
			case -11:
				attendanceInfo.setFaceCode(220);
				runFaceVerify("false", getResources().getString(R.string.face_not_match));
				break;
			case -12:
				attendanceInfo.setFaceCode(210);
				runFaceVerify("false", getResources().getString(R.string.face_no_face));
				break;
			// Result codes -13 and -14 reset the stored faceFileTime to its initial value, so the
			// next downloadFaceData request sends that initial time.
			case -13:
				attendanceInfo.setFaceCode(500);
				//将本地dat时间修改至初始时间
				UpdateTimePrefs.putPref(context, "faceFileTime", "1900-01-01 00:00:00");
				runFaceVerify("false", getResources().getString(R.string.face_no_dat));
				break;
			case -14:
				attendanceInfo.setFaceCode(530);
				//将本地dat时间修改至初始时间
				UpdateTimePrefs.putPref(context, "faceFileTime", "1900-01-01 00:00:00");
				runFaceVerify("false", getString(R.string.face_dat_updated));
				break;

			default:
				finish();
				return;
			}
			attendanceInfo.setPhotoFilePath(imgPath);
			attendanceInfo.setThreshold(threshold);
			uploadRecord(attendanceInfo);
		}
	}
	/**
	 * Request code 52 matches onRequestPermissionsResult, which repeats this same branch once the
	 * camera permission is granted. Without face recognition, the attendance request is sent at
	 * once with an empty verify and tag, and pendingFaceCheck lets the next location fix upload
	 * the local record.
	 */
	public View.OnClickListener cardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			ClickTrace.onClickStart(arg0);
			try {
				if (PermissionUtil.checkPermission(CardMapActivity.this, Manifest.permission.CAMERA, 52)) {
					if(needFace.equalsIgnoreCase("true")){
						checkFaceData();
					}else{
						//不需要人脸
						pendingFaceCheck = true;
						runFaceVerify("","");
					}
				}
			} finally {
				ClickTrace.onClickEnd();
			}
		}
	};
	public View.OnTouchListener mapTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};
	/**
	 * Recenters on the user, then toggles the mode: follow mode (1) goes into compass mode, and
	 * every other mode goes back to normal mode. Example: the first press, with mapMode 0, enters
	 * normal mode; when its animation ends mapMode becomes 1, so the next press enters compass
	 * mode.
	 */
	public View.OnClickListener relocateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTrace.onClickStart(v);
			try {
				Logger.log(Log.DEBUG, "dnd.onClick.mode========="+mapMode);
				moveToCurrentLocation();
				if (mapMode == 1) {
					enterCompassMode();
				} else {
					enterNormalMode();
				}
			} finally {
				ClickTrace.onClickEnd();
			}
		}
	};
	/**
	 * Opens the attendance history page under domainUrl in the in-app web view.
	 */
	public View.OnClickListener historyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTrace.onClickStart(v);
			try {
				Intent intent = new Intent(CardMapActivity.this,WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url.key", domainUrl + "/MyAttendance#Share&lang=tw");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtras(bundle);
				startActivity(intent);
			} finally {
				ClickTrace.onClickEnd();
			}
		}
	};
	public BaiduMap.OnMapStatusChangeListener mapStatusListener = new BaiduMap.OnMapStatusChangeListener() {
		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {
		}

		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
			isSlideMode = false;
			if (reason == 1) { //手势操作
				isSlideMode = true;
			}
		}

		@Override
		public void onMapStatusChange(MapStatus mapStatus) {
		}

		// Records the map coordinate under the view's center, then derives mapMode from the mode
		// flags and from whether the change came from a gesture.
		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
			int[] mapViewLocation = new int[2];
			mapView.getLocationOnScreen(mapViewLocation);
			int centerX = mapViewLocation[0] + mapView.getWidth() / 2;
			int centerY = mapViewLocation[1] + mapView.getHeight() / 2;
			Point point = new Point(centerX, centerY);
			if (baiduMap.getProjection() != null) {
				LatLng latLng = baiduMap.getProjection().fromScreenLocation(point);
				mapLatitude = latLng.latitude;
				mapLongitude = latLng.longitude;
			}
			Logger.log(Log.DEBUG, "dnd.onMapStatusChangeFinish.isSlide========="+ isSlideMode);
			Logger.log(Log.DEBUG, "dnd.onMapStatusChangeFinish.isNormal========="+ isNormalMode);
			Logger.log(Log.DEBUG, "dnd.onMapStatusChangeFinish.isCompass========="+ isCompassMode);
			// enterNormalMode below starts its own animation. This flag swallows that animation's
			// finish so mapMode stays 3 instead of being reset to 1.
			if (ignoreNextStatusChange) {
				ignoreNextStatusChange = false;
			} else {
				if (isNormalMode && isSlideMode) {
					relocationButton.setBackgroundResource(R.drawable.card_location);
					mapMode = 0;
				} else if (isCompassMode && isSlideMode) {
					// 滑动后退出罗盘模式
					enterNormalMode();
					relocationButton.setBackgroundResource(R.drawable.card_location);
					ignoreNextStatusChange = true;
					mapMode = 3;
				} else if (isCompassMode) {
					// 位于罗盘模式
					relocationButton.setBackgroundResource(R.drawable.compass);
					mapMode = 2;
				} else if (isNormalMode) {
					relocationButton.setBackgroundResource(R.drawable.card_location_click);
					mapMode = 1;
				}
			}
		}
	};
	/**
	 * Plans a walking route to the tapped marker, restores the site icon on the previous
	 * selection, highlights the tapped marker with cardIcon, and shows its site name in an info
	 * window. Icons are rebuilt whenever their bitmap is null, because onDestroy recycles them.
	 * Returning true marks the click as handled.
	 */
	public BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			LatLng position = marker.getPosition();
			// 当选择其他指定地图标识，重新绘制路线
			startWalkingRoute(position);

			if (hasSelectedMarker) {
				if (endIcon.getBitmap() == null) {
					endIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);//地图上的标志地标
				}
				selectedMarker.setIcon(endIcon);
				hasSelectedMarker = false;
			}
			if (targetMarker != null) {
				selectedMarker = marker;
				if (cardIcon.getBitmap() == null) {
					cardIcon = BitmapDescriptorFactory.fromResource(R.drawable.card_mainche);//地图上的标志地标
				}
				marker.setIcon(cardIcon);
				selectedPosition = new LatLng(position.latitude, position.longitude);
				hasSelectedMarker = true;
			}
			if (startIcon.getBitmap() == null) {
				startIcon = BitmapDescriptorFactory.fromResource(R.drawable.start);
			}
			// The start marker carries startIcon and has no positionName extra, so it gets no info
			// window.
			if (!marker.getIcon().equals(startIcon)) {
				Bundle extraInfo = marker.getExtraInfo();
				if (extraInfo != null) {
					String positionName = String.valueOf(extraInfo.get("positionName"));
					updatePositionName(positionLayout,positionName);
					infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(positionLayout),
							position, -180, infoWindowClickHandler);
					baiduMap.showInfoWindow(infoWindow);
				}
			}
			return true;
		}
	};
	/**
	 * Caches the TextView in a PositionViewHolder stored as the layout's tag, so findViewById runs
	 * only on first use. The name is cut to one line with a trailing ellipsis.
	 */
	public final void updatePositionName(LinearLayout views,String positionName) {
		PositionViewHolder holder;
		if (views.getTag() == null) {
			holder = new PositionViewHolder();
			holder.positionNameView = (TextView) views.findViewById(R.id.position_name);
			views.setTag(holder);
		}
		holder = (PositionViewHolder) views.getTag();
		holder.positionNameView.setText(positionName);
		holder.positionNameView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		holder.positionNameView.setSingleLine(true);
		holder.positionNameView.setMaxEms(20);
	}
	public class PositionViewHolder {
		public TextView positionNameView;
	}
	public final class InfoWindowClickHandler implements InfoWindow.OnInfoWindowClickListener {
		public InfoWindowClickHandler() {
		}

		@Override
		public void onInfoWindowClick() {
			baiduMap.hideInfoWindow();
		}
	}
	public BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng point) {
			baiduMap.hideInfoWindow();//隐藏指定地图区域上的窗体
		}

		@Override
		public void onMapPoiClick(MapPoi poi) {
		}
	};
	/**
	 * verify is "" for a punch without face recognition, and "true" or "false" after the face
	 * activity; tag is the message shown with the result. Both are stored so againListener can
	 * retry. A worker thread then stamps the current time and coordinates, builds the signature
	 * over the parameters in fixed alphabetical order ending with the key, and submits. The
	 * timestamp, coordinate text and signature fields are written from that thread.
	 */
	public final void runFaceVerify(final String verify, final String tag){
		faceResult = verify;
		resultTag = tag;
		final AttendanceApi attendance = new AttendanceApi();
		new Thread(){
			public void run(){
				timestamp = String.valueOf(System.currentTimeMillis());
				latitudeText = Double.toString(currentLatitude);
				longitudeText = Double.toString(currentLongitude);

				if(verify.equals("")) { //不需要人臉驗証時
					signature = StringUtil.sha1Hex("civetno="+selranoNo+"&device_id="+deviceId+"&latitude="+latitudeText+"&longitude="+longitudeText+"&os_name="+osName+"&timestamp="+timestamp+"&key="+SIGNATURE_KEY);

					//查看是否有网络
					if(SystemUtil.isNetworkConnected(context)){
						AttendanceResult atd = attendance.submitAttendance(new DefaultResultListener(false), selranoNo, deviceId, osName, latitudeText, longitudeText, null, null, timestamp, signature, domainUrl);
						//取得打卡結果
						showSignResult(atd, tag);
					}
					else{
						showNetworkError();
					}
				}else{ //需要人臉辨識
					// Each face submission gets a fresh faceUuid, made of the login number
					// followed by a random UUID, and it is part of the signed string.
					faceUuid =SelranoUtil.getLoginConfig(getContext()).getSelranoNo() + UUID.randomUUID().toString();
					signature = StringUtil.sha1Hex("civetno="+selranoNo+"&device_id="+deviceId+"&face_result="+verify+"&face_uuid="+faceUuid+"&latitude="+latitudeText+"&longitude="+longitudeText+"&os_name="+osName+"&timestamp="+timestamp+"&key="+SIGNATURE_KEY);
					if(SystemUtil.isNetworkConnected(context)){
						AttendanceResult atd = attendance.submitAttendance(new DefaultResultListener(false), selranoNo, deviceId, osName, latitudeText, longitudeText, verify, faceUuid, timestamp, signature, domainUrl);
						//取得人臉辨識結果
						showSignResult(atd, tag);
					}else{
						showNetworkError();
					}
				}
			}
		}.start();
	}
	//显示签到结果信息
	public final void showSignResult(final AttendanceResult atd, final String verify){
		if(atd != null){
			if(atd.getErrorMessage() != null && !atd.getErrorMessage().equals("")){
				runOnUiThread(new Runnable(){
					@Override
					public void run(){
						if(verify.equals("")) { //不需要人脸识别
							cardButton.setBackgroundColor(Color.TRANSPARENT);
							cardButton.setText("");
							successAnimation.setVisibility(View.GONE);
							failSuccessAnimation.setVisibility(View.GONE);
							failAnimation.setVisibility(View.VISIBLE);
							failAnimation.playAnimation();
							recordIcon.setBackgroundResource(R.drawable.attendance_error);
							recordText.setText(atd.getErrorMessage());
							recordText.setTextColor(Color.parseColor("#E83828"));
						}else{ //需要人脸辨识
							cardButton.setBackgroundColor(Color.TRANSPARENT);
							cardButton.setText("");
							successAnimation.setVisibility(View.GONE);
							failSuccessAnimation.setVisibility(View.GONE);
							failAnimation.setVisibility(View.VISIBLE);
							failAnimation.playAnimation();
							recordIcon.setBackgroundResource(R.drawable.attendance_error);
							recordText.setText(verify+";"+atd.getErrorMessage());
							recordText.setTextColor(Color.parseColor("#E83828"));
						}

					}
				});
			}else{
				// No error message means the punch succeeded. The button is disabled, and the
				// server sign time is shown and saved as signDate for the next visit.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						cardButton.setBackgroundColor(Color.TRANSPARENT);
						cardButton.setText("");
						cardButton.setClickable(false);
						// After an earlier failure, the fail-to-success animation also starts,
						// alongside the success animation set below.
						if(failAnimation.getVisibility() == View.VISIBLE){
							failAnimation.setVisibility(View.GONE);
							successAnimation.setVisibility(View.GONE);
							failSuccessAnimation.setVisibility(View.VISIBLE);
							failSuccessAnimation.playAnimation();
						}
						failAnimation.setVisibility(View.GONE);
						successAnimation.setVisibility(View.VISIBLE);
						successAnimation.playAnimation();
						recordIcon.setBackgroundResource(R.drawable.attendance_success);
						String signTime = atd.getSignTime();
						SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						// Parsed and reformatted in GMT+8. An unparsable time leaves date null,
						// and the raw server text is shown instead.
						sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
						Date date = sdf.parse(normalizeSignTime(signTime),new ParsePosition(0));
						sdf.applyPattern("yyyy-MM-dd HH:mm");
						String timeTmp = date != null ? sdf.format( date ) : signTime;
						Logger.log(Log.DEBUG, "CardMapActivity.getCardMap:cardMap.getMessage()----timeTmp----111----"+timeTmp);
						recordText.setText(getString(R.string.card_map_success)+ timeTmp);
						recordText.setTextColor(Color.parseColor("#7592ce"));
						getSharedPreferences("AttendanceRecords", MODE_PRIVATE).edit().putString("signDate", timeTmp).apply();
					}
				});
			}
		}else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cardButton.setBackgroundColor(Color.TRANSPARENT);
					cardButton.setText("");
					successAnimation.setVisibility(View.GONE);
					failAnimation.setVisibility(View.VISIBLE);
					failAnimation.playAnimation();
					recordIcon.setBackgroundResource(R.drawable.attendance_error);
					recordText.setText(getResources().getString(R.string.identify_unknown_error));
					recordText.setTextColor(Color.parseColor("#E83828"));
				}
			});
		}

	}

	/**
	 * Reshapes an ISO-style time to fit the Z pattern of SimpleDateFormat. Digits beyond three
	 * after the decimal point are dropped, a trailing offset loses its colon, and a trailing Z
	 * becomes +0000. Example: "12:30:45.1234567+08:00" becomes "12:30:45.123+0800".
	 */
	private static String normalizeSignTime(String signTime) {
		return signTime.replaceFirst("(\\.\\d{3})\\d+", "$1")
				.replaceFirst("([+-]\\d{2}):(\\d{2})$", "$1$2")
				.replaceFirst("Z$", "+0000");
	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

	}

	@Override
	public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

	}

	@Override
	public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

	}

	/**
	 * A null result only shows a toast. An ambiguous start or end shows two toasts and stops; any
	 * other error shows one toast and draws nothing. On success only the first route line is
	 * drawn.
	 */
	@Override//查看结果
	public void onGetWalkingRouteResult(WalkingRouteResult walkingResult) {
		if (walkingResult == null || walkingResult.error != SearchResult.ERRORNO.NO_ERROR) {
			ToastUtil.showToast(getString(R.string.not_find_result));
			if (walkingResult == null)
				return;
		}
		if (walkingResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
			ToastUtil.showToast(getString(R.string.starting_point_conflict));
			return;
		}
		if (walkingResult.error == SearchResult.ERRORNO.NO_ERROR) {
			if (walkingResult.getRouteLines().size() >= 1) {
				walkingRoute = walkingResult.getRouteLines().get(0);
				drawWalkingRoute(walkingRoute);
			} else {
				Log.d("route result", "结果数<0");
			}

		}
	}

	/**
	 * Clears the previous route overlays and start marker, places a draggable start marker at the
	 * current fix, and starts an asynchronous walking search answered by onGetWalkingRouteResult.
	 * The destination is kept in destLatitude and destLongitude for drawWalkingRoute's end
	 * connector.
	 */
	public final void startWalkingRoute(LatLng position) {
		walkingRoute = null;
		if (overlayManager != null) {
			overlayManager.removeFromMap();
		}
		if (routePolyline != null) {
			routePolyline.remove();
		}
		if (null != startPolyline && null != endPolyline) {
			startPolyline.remove();
			endPolyline.remove();
		}
		if (null != startMarker) {
			startMarker.remove();
		}
		WalkingRoutePlanOption route = new WalkingRoutePlanOption();
		destLatitude = position.latitude;//地标的经纬度
		destLongitude = position.longitude;
		PlanNode startNode = PlanNode.withLocation(new LatLng(currentLatitude, currentLongitude));
		PlanNode endNode = PlanNode.withLocation(new LatLng(position.latitude, position.longitude));
		route.from(startNode);
		route.to(endNode);
		//绘制出发点
		LatLng startPosition = new LatLng(currentLatitude, currentLongitude);
		if (startIcon.getBitmap() == null) {
			startIcon = BitmapDescriptorFactory.fromResource(R.drawable.start);
		}
		MarkerOptions startoption = new MarkerOptions()
				.position(startPosition)
				.icon(startIcon)
				.zIndex(9)
				.draggable(true);
		startMarker = (Marker) (baiduMap.addOverlay(startoption));
		routeSearch.walkingSearch(route);
	}
	/**
	 * Feeds the location layer the fix coordinates with the latest compass direction and accuracy;
	 * onReceiveLocation sets accuracy to 0 for every accepted fix.
	 */
	public final void updateMyLocation(BDLocation location) {
		MyLocationData locData = new MyLocationData.Builder()
				.direction(direction)//direction(~~~)表示你所看的角度
				.accuracy(accuracy)//accuracy表示可信程度（也就是那个半透明的圆），该值越小代表精度越高
				.latitude(location.getLatitude())
				.longitude(location.getLongitude())
				.build();//根据获取到的x,y确定当前所在经纬度
		baiduMap.setMyLocationData(locData);
	}

	//跳转到普通定位模式
	public final void enterNormalMode() {
		MyLocationConfiguration config =
				new MyLocationConfiguration(normalMode, true, locationIcon);
		baiduMap.setMyLocationConfiguration(config);
		float zoomLevel = 17;
		MapStatus.Builder builder = new MapStatus.Builder();
		MapStatus m = builder.overlook(0).zoom(zoomLevel).build();
		MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(m);
		baiduMap.animateMapStatus(update, 1000);
		relocationButton.setBackgroundResource(R.drawable.card_location_click);
		isNormalMode = true;
		isCompassMode = false;
		isSlideMode = false;
		Logger.log(Log.DEBUG, "dnd.normalMode================");
	}
	//跳转到罗盘定位模式
	public final void enterCompassMode() {
		// 罗盘定位模式
		MyLocationConfiguration myLocationConfigeration =
				new MyLocationConfiguration(compassMode, true, locationIcon);
		baiduMap.setMyLocationConfiguration(myLocationConfigeration);
		float zoomLevel = 19;
		MapStatus.Builder builder = new MapStatus.Builder();
		//overlook设置地图俯角
		MapStatusUpdate ms1 = MapStatusUpdateFactory.newMapStatus(builder.zoom(zoomLevel).overlook(-45).build());
		baiduMap.animateMapStatus(ms1, 1000);
		relocationButton.setBackgroundResource(R.drawable.compass);
		isNormalMode = false;
		isCompassMode = true;
		isSlideMode = false;
		Logger.log(Log.DEBUG, "dnd.compassMode================");
	}
	/**
	 * Handles each fix from the location client. Offline, it shows one no-network dialog whose
	 * confirm finishes the activity, and drops the fix. Online, it accepts only the listed
	 * location types and updates the current coordinates and attendanceInfo. It follows the user
	 * unless the map was slid in normal mode, and loads sites on the first fix, or after movement
	 * while none are drawn.
	 */
	public class LocationReceiver implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			if(!SystemUtil.isNetworkConnected(context)){
				if (alertDialog == null) {
					alertDialog = new DialogHelper(CardMapActivity.this);
				}
				if (canShowNetworkDialog) {
					alertDialog.showMessageDialog("", CardMapActivity.this.getResources().getString(R.string.no_network_connect),
							context.getResources().getString(R.string.confirm), (d, i) -> finishActivityOnDismiss(d, i));
					canShowNetworkDialog = false;
				}
				return;
			}

			if(bdLocation == null) return;
			LatLng ll = new LatLng(0, 0);
			try {
				if(bdLocation.getLocType() == 61 //GPS定位
						|| bdLocation.getLocType() == 65 //缓存定位
						|| bdLocation.getLocType() == 66 //离线定位
						|| bdLocation.getLocType() == 68 //网络连接失败时的离线定位
						|| bdLocation.getLocType() == 161 ) { //网络定位
					ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
					currentLatitude = bdLocation.getLatitude();
					currentLongitude = bdLocation.getLongitude();
					attendanceInfo.setLongitude(ll.longitude);
					attendanceInfo.setLatitude(ll.latitude);
					attendanceInfo.setGpsCode(200);
					// Accepted fixes set accuracy to 0, so the location layer gets a zero accuracy
					// radius.
					accuracy = 0;
					// In mapMode 0, which is also the state before any mode is entered, the camera
					// stays where the user left it.
					if (mapMode != 0) {
						ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
						baiduMap.animateMapStatus(
								MapStatusUpdateFactory.newLatLng(ll), 1000);
					}

					// lastLatitude stays 0 until the first-fix block below sets it. So this reload
					// check starts with the second accepted fix, and acts only while no site
					// marker or circle has been drawn.
					if (lastLatitude != 0 && lastLongitude != 0) {
						if((currentLatitude != lastLatitude) || (currentLongitude != lastLongitude)){
							lastLatitude = currentLatitude;
							lastLongitude = currentLongitude;
							if(targetMarker == null && accuracyCircle == null){
								if(hasRecords ){
									loadAttendanceRecords();//更新数据，重新绘制地图
									updateMyLocation(bdLocation);
								}
							}
						}
					}
					if(firstLocate){
						firstLocate = false;
						lastLatitude = currentLatitude;
						lastLongitude = currentLongitude;
						loadAttendanceRecords();//更新数据，重新绘制地图
						updateMyLocation(bdLocation);
						ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
						MapStatus.Builder builder = new MapStatus.Builder();
						builder.target(ll).zoom(zoomLevel);
						baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					}
				}else{
					//定位失败
					ToastUtil.showWarning(getResources().getString(R.string.fail_fixed_position));
					// A failed fix sets the record's GPS code to 800 and leaves the coordinates
					// unchanged.
					attendanceInfo.setGpsCode(800);
				}
				// Face code 100 is set only when face recognition is not needed. Together with
				// pendingFaceCheck, it uploads the record once after the punch button was pressed.
				if (attendanceInfo.getFaceCode() == 100){
					if (pendingFaceCheck){
						uploadRecord(attendanceInfo);
						pendingFaceCheck = false;
					}
				}

			} catch (Exception e) {
				if (locationClient != null) {
					locationClient.stop();
					locationClient.unRegisterLocationListener(myListener);
				}
				e.printStackTrace();
			}
			// Reaching this line means the device was online, so the no-network dialog may be
			// shown again and any open one is closed.
			CardMapActivity.this.canShowNetworkDialog = true;
			if (alertDialog != null)
				alertDialog.dismiss();
		}

		private void finishActivityOnDismiss(DialogInterface dialog, int which) {
			finish();
		}

	}
	//绘制步行路线
	public final void drawWalkingRoute(WalkingRouteLine route) {
		List<BitmapDescriptor> customTextures = new ArrayList<>();
		customTextures.add(greenArrowIcon);
		List<Integer> textIndex = new ArrayList<>();
		textIndex.add(0);
		if (route.getAllStep() != null && route.getAllStep().size() > 0) {
			List<LatLng> walkNodes = new ArrayList<LatLng>();
			for (WalkingRouteLine.WalkingStep step : route.getAllStep()) {
				List<LatLng> out = step.getWayPoints();
				if (out != null) {
					walkNodes.addAll(out);
				}
			}
			OverlayOptions routelineOption = new PolylineOptions()
					.width(20)
					.points(walkNodes)
					.dottedLine(true)
					.customTextureList(customTextures)
					.textureIndex(textIndex);
			routePolyline = (Polyline) (baiduMap.addOverlay(routelineOption));

			//补充两端线
			// 画灰色点线
			List<BitmapDescriptor> customStartTextures = new ArrayList<BitmapDescriptor>();
			customStartTextures.add(grayArrowIcon);
			List<Integer> startTextIndex = new ArrayList<Integer>();
			startTextIndex.add(0);
			List<LatLng> startList = new ArrayList<LatLng>();
			LatLng currentPos = new LatLng(currentLatitude, currentLongitude);
			//路线起点线
			LatLng startMatchPos = walkNodes.get(0);
			startList.add(currentPos);
			startList.add(startMatchPos);
			OverlayOptions startLineOption = new PolylineOptions().width(20)
					.points(startList)
					.dottedLine(true)
					.customTextureList(customStartTextures)
					.textureIndex(startTextIndex);
			startPolyline = (Polyline) (baiduMap.addOverlay(startLineOption));
			//路线终点线
			List<BitmapDescriptor> customEndTextures = new ArrayList<BitmapDescriptor>();
			customEndTextures.add(grayArrowIcon);
			List<Integer> endTextIndex = new ArrayList<Integer>();
			endTextIndex.add(0);
			List<LatLng> endList = new ArrayList<LatLng>();
			LatLng destPos = new LatLng(destLatitude, destLongitude);
			LatLng endMatchPos = walkNodes.get(walkNodes.size()-1);
			endList.add(destPos);
			endList.add(endMatchPos);
			OverlayOptions endLineOption = new PolylineOptions().width(20)
					.points(endList)
					.dottedLine(true)
					.customTextureList(customEndTextures)
					.textureIndex(endTextIndex);
			endPolyline = (Polyline) (baiduMap.addOverlay(endLineOption));

		}

	}
	/**
	 * Completes a punch deferred by camera permission request 52. On denial, from API 23 on, a
	 * dialog points the user to the permission.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 52) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if(needFace.equalsIgnoreCase("true")){
					checkFaceData();
				}else{
					//不需要人脸
					pendingFaceCheck = true;
					runFaceVerify("","");
				}
			} else {
				if (Build.VERSION.SDK_INT >= 23) { //引导用户开启权限
					showPermissionDialog(context.getResources().getString(R.string.camera_permission));
				}
			}
		}
	}
	/**
	 * The face data file lives at dataDir/<login number>_face.dat. If it is missing, it is
	 * downloaded behind a progress dialog and the handler opens the face activity; otherwise the
	 * face activity opens at once.
	 */
	public final void checkFaceData(){
		if(!FileUtil.fileExists(context.getApplicationInfo().dataDir + "/"+ SelranoUtil.getLoginConfig(context).getSelranoNo()+"_face.dat"))   //檢查是否已下載
		{
			showProgressDialog(getResources().getString(R.string.face_dat_downloading));
			downloadFaceData();
		}else{   //已下載人脸
			openFaceActivity();
		}
	}
	/**
	 * The result returns to onActivityResult under OPEN_FACE_ACTIVITY; mode 2 is passed through as
	 * given.
	 */
	public final void openFaceActivity() {
		Intent intent = new Intent();
		intent.putExtra("mode", 2);
		intent.setClass(context, FaceActivity.class);
		startActivityForResult(intent, OPEN_FACE_ACTIVITY);
	}
	/**
	 * Asks the server for face tracker info using the stored faceFileTime (the initial value when
	 * unset), saves the threshold and MD5, and hands the download to FileUtil with the handler and
	 * a prepared message. Other outcomes reach the handler as follows: 1 with the server face code
	 * when there is no URL but a non-zero code; 2 with 500 when there is no URL and code 0; -4
	 * when the info is null; and -3 when offline.
	 */
	public final void downloadFaceData() {
		if(SystemUtil.isNetworkConnected(context)) {
			new Thread(){
				public void run() {
					ItemApi item = new ItemApi();
					String selranoNo = SelranoUtil.getLoginConfig(context).getSelranoNo();
					String faceTime = UpdateTimePrefs.getStringPrefOrDefault(context, "1900-01-01 00:00:00", "faceFileTime");
					FaceRecognitionInfo info = item.getFaceTracker(new DefaultResultListener(false), selranoNo, faceTime);

					Message msg = handler.obtainMessage();
					if (info != null) {
						if(!"".equals(info.getTrackerUrl())) {
							//將人臉辨識門檻值儲存起來
							SharedPreferences prefs = context.getSharedPreferences(SelranoUtil.userPrefsName, MODE_PRIVATE);
							prefs.edit().putString("Face_threshold", ""+info.getThreshold()).apply();
							prefs.edit().putString("Face_dat_MD5", info.getDatMD5()).apply();

							String face = context.getApplicationInfo().dataDir + "/"+ SelranoUtil.getLoginConfig(context).getSelranoNo()+"_face.dat";
							FileUtil.downloadNetFile(info.getTrackerUrl(), face, handler, msg);

						}else{//人臉資料不存在,記録錯誤碼
							if(info.getFaceCode() != 0) {
								msg.what = 1;
								msg.arg1 = info.getFaceCode();
							}else{
								msg.what = 2;
								msg.arg1 = 500;
							}
							handler.sendMessage(msg);
						}
					}else{
						msg.what = -4;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
		else{
			//無网络
			handler.sendEmptyMessage(-3);
		}
	}
	/**
	 * Runs on the main thread, because it is created during activity construction with that
	 * thread's looper. Every message first dismisses the progress dialog. what 0 stores the
	 * bundle's updateTime as faceFileTime and opens face recognition. -1, -2 and -4 upload the
	 * record with face code 900; 1 and 2 upload it with arg1 as the face code; -3 only shows a
	 * toast; -5 is the loader's end signal.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			dismissProgressDialog();
			Bundle data = null;
			String url2 = "";
			String postData="";
			String updateTime = "";
			if (msg.getData() != null) {
				data = msg.getData();
				url2 = data.getString("url2");
				postData = data.getString("postData");
				updateTime = data.getString("updateTime");
			}
			Logger.log(Log.DEBUG, "WEebViewActivity.handlerFace.updateTime="+updateTime);
			Message message = new Message();
			Bundle bundle = new Bundle();
			switch (msg.what) {
			case 0:
				//將人臉文件存檔時間記錄下來
				UpdateTimePrefs.putPref(context, "faceFileTime", updateTime);
				//開啟人臉辨識畫面
				openFaceActivity();
				break;
			case -1:
			case -2:
				ToastUtil.showToast(getResources().getString(R.string.face_download_fail));
				attendanceInfo.setFaceCode(900);
				uploadRecord(attendanceInfo);
				break;
			case -3:
				ToastUtil.showToast(context.getResources().getString(R.string.no_network_connect));
				break;
			case 1:
				//使用者無法使用人臉辨識
				ToastUtil.showToast(getResources().getString(R.string.face_not_support));
				String uuid = attendanceInfo.getUuid();
				attendanceInfo.setFaceCode(msg.arg1);
				uploadRecord(attendanceInfo);
				break;
			case 2:
				//人臉資料不存在
				String uuid1 = attendanceInfo.getUuid();
				attendanceInfo.setFaceCode(msg.arg1);
				uploadRecord(attendanceInfo);
				UpdateTimePrefs.putPref(context, "faceFileTime", "1900-01-01 00:00:00");
				ToastUtil.showToast(getResources().getString(R.string.face_no_dat));
				break;

			case -4:
				ToastUtil.showToast(getResources().getString(R.string.face_download_fail));
				attendanceInfo.setFaceCode(900);
				uploadRecord(attendanceInfo);
				break;
			case -5:
				dismissProgressDialog();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The back key on the loading dialog closes it and finishes the activity. newAlertDialogUtil
	 * is replaced here, and dismissProgressDialog closes whichever dialog it last held, including
	 * the network and retry alerts.
	 */
	public void showProgressDialog(String message) {
		new AlertDialogView(context).setCenterProgressDialog(message);
		newAlertDialogUtil = new DialogHelper(this);
		newAlertDialogUtil.showLoadingDialog("", message, new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismissProgressDialog();
					finish();
					return true;
				}
				return false;
			}
		}, true);
	}

	public void dismissProgressDialog() {
		if (newAlertDialogUtil != null) {
			newAlertDialogUtil.dismiss();
		}
	}

	//无网络时提示重试
	public final void showNetworkError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (CardMapActivity.this.isFinishing()) {
					return;
				}
				if(newAlertDialogUtil==null) {
					newAlertDialogUtil = new DialogHelper(CardMapActivity.this);
				}
				newAlertDialogUtil.showAlertDialog("",
						context.getResources().getString(R.string.no_network_connect),
						context.getResources().getString(R.string.cancel),
						context.getResources().getString(R.string.try_again),
						againListener, cancleTheListener);
			}
		});
	}

	/**
	 * Cancel clears the stored submission state, so a later retry starts from empty values.
	 */
	public DialogInterface.OnClickListener cancleTheListener=new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dismissProgressDialog();
			//清空信息
			timestamp = latitudeText = longitudeText = faceResult = faceUuid = signature = resultTag = "";
		}
	};
	/**
	 * Retries the last submission with the stored faceResult and resultTag. Before re-signing it
	 * takes a new timestamp, the latest coordinates and, for face punches, a new faceUuid. If
	 * still offline, it shows the same alert again.
	 */
	public DialogInterface.OnClickListener againListener = new DialogInterface.OnClickListener() {
		private AttendanceApi attendance = new AttendanceApi();
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dismissProgressDialog();
			new Thread(){
				public void run(){
					timestamp = String.valueOf(System.currentTimeMillis());
					latitudeText = Double.toString(currentLatitude);
					longitudeText = Double.toString(currentLongitude);
					if(faceResult.equals("")) { //不需要人臉驗証
						signature = StringUtil.sha1Hex("civetno="+selranoNo+"&device_id="+deviceId+"&latitude="+latitudeText+"&longitude="+longitudeText+"&os_name="+osName+"&timestamp="+timestamp+"&key="+SIGNATURE_KEY);
						//查看是否有网络
						if(SystemUtil.isNetworkConnected(context)){
							AttendanceResult atd = attendance.submitAttendance(new DefaultResultListener(false), selranoNo, deviceId, osName, latitudeText, longitudeText, null, null, timestamp, signature, domainUrl);
							showSignResult(atd, resultTag);
						}else
							showNetworkError();
					}
					else{ //需要人臉驗証
						faceUuid =SelranoUtil.getLoginConfig(getContext()).getSelranoNo() + UUID.randomUUID().toString();
						signature = StringUtil.sha1Hex("civetno="+selranoNo+"&device_id="+deviceId+"&face_result="+faceResult+"&face_uuid="+faceUuid+"&latitude="+latitudeText+"&longitude="+longitudeText+"&os_name="+osName+"&timestamp="+timestamp+"&key="+SIGNATURE_KEY);
						if(SystemUtil.isNetworkConnected(context)) {
							AttendanceResult atd = attendance.submitAttendance(new DefaultResultListener(false), selranoNo, deviceId, osName, latitudeText, longitudeText, faceResult, faceUuid, timestamp, signature, domainUrl);
							//取得人臉辨識結果
							showSignResult(atd, resultTag);
						}else
							showNetworkError();
					}
				}
			}.start();
		}
	};
	public DialogInterface.OnClickListener cancleListener=new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dismissProgressDialog();
		}
	};

	/**
	 * Confirm on the missing-permission dialog opens this app's settings page and finishes the
	 * activity.
	 */
	public DialogInterface.OnClickListener permissionDialogListener = (dialog, which) -> openAppSettings(dialog, which);

	private void openAppSettings(DialogInterface dialog, int which) {
		newAlertDialogUtil.dismiss();
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
		finish();
	}
	/**
	 * Retry on the no-sites alert reloads the site list.
	 */
	public DialogInterface.OnClickListener regainListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dismissProgressDialog();
			loadAttendanceRecords();
		}
	};
	/**
	 * Fetches today's sites on a worker thread, formatting the current time as yyyy-MM-dd HH:mm:ss
	 * for the request. With results, the UI thread draws them and resets the location layer mode,
	 * using locationIcon when an orientation sensor exists. With none, a regain/cancel alert
	 * appears. Either way, -5 tells the handler to drop the progress dialog; offline, -3 is sent
	 * instead.
	 */
	public final void loadAttendanceRecords(){
		if (SystemUtil.isNetworkConnected(context)) {
			showProgressDialog(getResources().getString(R.string.loading_data_prompt));
			new Thread() {
				public void run() {
					List<AttendanceResult> results = new ArrayList<AttendanceResult>();
					RecordListApi record = new RecordListApi();
					String selrano = SelranoUtil.getLoginConfig(context).getSelranoNo();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String currentDate = sdf.format(new Date(System.currentTimeMillis()));
					results = record.getLocations(new DefaultResultListener(false), selrano, currentDate, domainUrl);
					if (results != null && results.size() != 0) {
						hasRecords = true;
						final List<AttendanceResult> loaded = results;
						runOnUiThread(new Runnable() {
							public void run() {
						updateAttendanceList(loaded);
						if (!isCompassMode)  {
							if (attendanceHelper.orientationSensor != null) {
								MyLocationConfiguration config = new MyLocationConfiguration(
										normalMode, true, locationIcon);
								baiduMap.setMyLocationConfigeration(config);
							} else {
								MyLocationConfiguration config = new MyLocationConfiguration(
										normalMode, true, defaultLocationIcon);
								baiduMap.setMyLocationConfigeration(config);
							}
						}else{
							MyLocationConfiguration config = new MyLocationConfiguration(
									compassMode, true, locationIcon);
							baiduMap.setMyLocationConfigeration(config);
						}
							}
						});
					}else{
						hasRecords = false;
						runOnUiThread(new Runnable() {
							public void run() {
								if (CardMapActivity.this.isFinishing()) {
									return;
								}
								if(newAlertDialogUtil==null) {
									newAlertDialogUtil = new DialogHelper(CardMapActivity.this);
								}
								newAlertDialogUtil.showAlertDialog("",
										context.getResources().getString(R.string.card_machine_fail),
										context.getResources().getString(R.string.cancel),
										context.getResources().getString(R.string.regain),
										regainListener, cancleListener);
							}
						});
					}
					handler.sendEmptyMessage(-5);
				}
			}.start();
		} else {
			handler.sendEmptyMessage(-3);
		}
	}
	/**
	 * Returns the DAO's result; uploadRecord treats values above 0 as a saved database row.
	 */
	public final int saveAttendanceRecord(FaceRecognitionInfo faceRecognitionInfo) {
		FileUtil.ignore("uploadAttendanceRecord", "2883======="+faceRecognitionInfo.toString());
		return AttendanceDao.getInstance(context).saveAttendanceRecord(faceRecognitionInfo);
	}
	/**
	 * Draws markers and radius circles only while neither a site marker nor a circle exists, so
	 * sites are drawn once, and targetMarker ends up as the last site drawn. It then picks the
	 * nearest site and, on every call, reframes the camera from that site's distance.
	 */
	public final void updateAttendanceList(List<AttendanceResult> results){
		distances = new ArrayList<Double>();
		attendanceList = new ArrayList<AttendanceResult>();
		if (results.size() != 0) {
			if(targetMarker == null && accuracyCircle==null) {
				for (int i = 0; i < results.size(); i++) {
					// Radius in meters, truncated: 0.25 km gives 250.
					int rad=(new Double((results.get(i).getRadiusKm())*1000)).intValue();
					LatLng mPosition = new LatLng(results.get(i).getLatitude(), results.get(i).getLongitude());
					if(endIcon.getBitmap() == null) {
						endIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);//地图上的标志地标
					}
					//添加地标图标
					MarkerOptions textoption = new MarkerOptions()
							.position(mPosition)
							.icon(endIcon)
							.zIndex(9)
							.draggable(true);
					targetMarker = (Marker) (baiduMap.addOverlay(textoption));
					Bundle b = new Bundle();
					b.putString("positionName",results.get(i).getPositionName());
					targetMarker.setExtraInfo(b);
					//添加对应位置圆
					OverlayOptions circleOpt = new CircleOptions().fillColor(0x506495ED)
							.center(mPosition)
							.stroke(new Stroke(5, 0x504169E1)).radius(rad);
					accuracyCircle = (Circle) baiduMap.addOverlay(circleOpt);
					double distance = DistanceUtil.getDistance(
							new LatLng(results.get(i).getLatitude(), results.get(i).getLongitude()),
							new LatLng(currentLatitude, currentLongitude));
					//设定对应地标和当前位置的距离
					AttendanceResult targetCar = new AttendanceResult();
					targetCar.setLatitude(results.get(i).getLatitude());
					targetCar.setLongitude(results.get(i).getLongitude());
					targetCar.setRadiusKm(results.get(i).getRadiusKm());
					targetCar.setDistance(distance);
					attendanceList.add(targetCar);
					distances.add(distance);
				}
				if (null != distances && null != attendanceList) {
					// Only the copy in distances is sorted. The nearest site is found by an exact
					// comparison of its stored distance, and ties go to the first site in server
					// order.
					Collections.sort(distances);
					//找出距离最近的地标
					double lessDistance =distances.get(0);
					BigDecimal decNum = new BigDecimal(lessDistance);
					for (int i = 0; i < attendanceList.size(); i++) {
						BigDecimal decDisctance = new BigDecimal(attendanceList.get(i).getDistance());
						int n = decNum.compareTo(decDisctance);
						if (0 == n) {
							nearestLatitude = attendanceList.get(i).getLatitude();
							nearestLongitude = attendanceList.get(i).getLongitude();
							areaMaxKm = attendanceList.get(i).getRadiusKm()*1000;
							break;
						}
					}
				}
			}
			// Uses the stored nearest site even when this call drew nothing; until a nearest site
			// is found it is 0,0.
			double distance = DistanceUtil.getDistance(new LatLng(nearestLatitude, nearestLongitude),
					new LatLng(currentLatitude, currentLongitude));
			adjustZoomLevel(distance);
		}
	}
	/**
	 * Picks the first table entry larger than the site radius plus the distance, sets zoomLevel to
	 * 23 minus that entry's index, and centers halfway between the site and the user. Example: a
	 * 100 m radius and a 150 m distance give 250; the first larger entry is 500 at index 5, so the
	 * zoom is 18. At 2000000 or more nothing matches, and the map is left as it was.
	 */
	public final float adjustZoomLevel(double distance){
		Logger.log(Log.DEBUG, "getLevel.distance=="+distance+"areaMaxKm="+areaMaxKm);
		int []levels=new int[18];
		levels[0]=10;
		levels[1]=20;
		levels[2]=50;
		levels[3]=100;
		levels[4]=200;
		levels[5]=500;
		levels[6]=1000;
		levels[7]=2000;
		levels[8]=5000;
		levels[9]=10000;
		levels[10]=20000;
		levels[11]=25000;
		levels[12]=50000;
		levels[13]=100000;
		levels[14]=200000;
		levels[15]=500000;
		levels[16]=1000000;
		levels[17]=2000000;
		for(int i=0;i<levels.length;i++){
			double temp = levels[i] - (areaMaxKm+distance);
			if(temp> 0.0){
				zoomLevel = 18-i+5;
				Logger.log(Log.DEBUG, "getLevel.level=="+zoomLevel+"distance=="+distance );
				MapStatus.Builder builder = new MapStatus.Builder();
				centerLatitude = (nearestLatitude+currentLatitude)/2;
				centerLongitude = (nearestLongitude+currentLongitude)/2;
				LatLng target = new LatLng(centerLatitude, centerLongitude);
				builder.target(target);
				builder.zoom(zoomLevel);
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
				break;
			}
		}
		return zoomLevel;
	}
	/**
	 * Creates attendanceInfo with a uuid made of the login number plus a random UUID. Without face
	 * recognition it starts with face code 100, which onReceiveLocation waits for. It also shows
	 * the last sign time saved by showSignResult.
	 */
	public final void loadLastSignDate() {
		if(needFace.equalsIgnoreCase("true")) {
			attendanceInfo = new FaceRecognitionInfo();
			attendanceInfo.setUuid(SelranoUtil.getLoginConfig(getContext()).getSelranoNo() + UUID.randomUUID().toString());
		}else{
			attendanceInfo = new FaceRecognitionInfo();
			attendanceInfo.setFaceCode(100);
			attendanceInfo.setUuid(SelranoUtil.getLoginConfig(getContext()).getSelranoNo() + UUID.randomUUID().toString());
		}
		String recordDate = getSharedPreferences("AttendanceRecords", MODE_PRIVATE).getString("signDate","");
		if(StringUtil.isBlank(recordDate)==false){
			recordText.setText(getString(R.string.last_card_map_record) + recordDate);
		}
	}
	/**
	 * The pan and the zoom are issued as two separate animations. The zoom uses the zoomLevel
	 * field as last set by adjustZoomLevel.
	 */
	public final void moveToCurrentLocation() {
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(
				new LatLng(currentLatitude, currentLongitude));
		baiduMap.animateMapStatus(msu);
		msu = MapStatusUpdateFactory.zoomTo(zoomLevel);
		baiduMap.animateMapStatus(msu);
	}
	/**
	 * Adds device flags to the GPS code, stamps the time, device id and version, then saves the
	 * record locally and, when online, uploads it on a worker thread. Example: GPS code 200 on a
	 * rooted device with mock location on becomes 203. A successful upload (result 1) deletes the
	 * local copy and the photo under dataDir. A failed database save falls back to
	 * SharedPreferences, and a failed or skipped upload leaves the local copy in place.
	 */
	public final void uploadRecord(final FaceRecognitionInfo record){
		final String selrano = SelranoUtil.getLoginConfig(context).getSelranoNo();
		FileUtil.ignore("uploadAttendanceRecord", "start====="+record.toString());

		//檢查手機是否已經被 Root
		if(DeviceSecurity.isRooted()){
			record.setGpsCode(record.getGpsCode()+1);
		}

		FileUtil.ignore("uploadAttendanceRecord", "2895==========="+record.toString());

		//檢查此應用程式是否已開啟虛擬定位功能
		if(DeviceSecurity.checkMockLocation(context)){
			record.setGpsCode(record.getGpsCode()+2);
		}

		FileUtil.ignore("uploadAttendanceRecord", "2899============="+record.toString());
		record.setTime(DateUtil.currentTimestamp());

		FileUtil.ignore("uploadAttendanceRecord", "info.setTime=========="+record.toString());

		record.setDeviceId(getLoginConfig().getDeviceId());

		FileUtil.ignore("uploadAttendanceRecord", "info.setDeviceId=========="+record.toString());

		record.setSelranoVer("6.1");

		FileUtil.ignore("uploadAttendanceRecord", "info.setCivetVer=========="+record.toString());
		final ItemApi itemApi = new ItemApi();
		//本地保存
		if (saveAttendanceRecord(record)>0){
			if (SystemUtil.isNetworkConnected(context)) {
				new Thread(){
					public void run(){
						//保存到服务器
						if(itemApi.uploadFaceImage(new DefaultResultListener(), context, record, selrano)==1){
							//保存到服务器成功，删除本地保存及人脸检测照片文件
							AttendanceDao.getInstance(context).deleteAttendanceRecord(record.getUuid());
							if (!StringUtil.isBlank(record.getPhotoFilePath())){
								FileUtil.deleteFile(context.getApplicationInfo().dataDir+File.separator+record.getPhotoFilePath());
							}
						}
					}
				}.start();
			}
		}else{
			//1.保存到SharedPreferences
			AttendanceDao.getInstance(context).saveRecordToPrefs(context,record);
			if (SystemUtil.isNetworkConnected(context)) {
				new Thread(){
					public void run(){
						//2.上传服务器
						if(itemApi.uploadFaceImage(new DefaultResultListener(), context, record, selrano)==1){
							//3.上传服务器成功后，刪除本地SharedPreferences记录
							AttendanceDao.getInstance(context).removeRecordFromPrefs(context, record.getUuid());
							//删除人脸检测照片文件
							if (!StringUtil.isBlank(record.getPhotoFilePath()) ){
								FileUtil.deleteFile(context.getApplicationInfo().dataDir+File.separator+record.getPhotoFilePath());
							}
						}
					}
				}.start();
			}
		}
	}
}
