/*
 * Runs a live location-sharing map for one chat room. The device's own position comes from a
 * location client about every 2 seconds. Other sharers' positions come from a server call repeated
 * every 5 seconds and from local broadcasts. Each person appears as a round avatar marker keyed by
 * jid. The first accepted fix centers the map and starts the server polling, and later fixes that
 * move upload the new coordinates. Worker threads and the timer only fetch data and post to
 * main-thread handlers, which rebuild the member list, the avatar strip and the markers from the
 * shared sharedLocations list.
 */
package com.raltarel.civetphone.app.ui.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.recycler.MapRecyclerAdapter;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.view.widget.MyLinearLayoutManager;
import app.util.ToastUtil;

import api.bridge.AreaApi;
import app.dialog.DialogHelper;
import app.api.DefaultResultListener;
import location.MapLocation;
import logging.Logger;
import app.model2.ConferenceInfo2;
import app.store.ConferenceDao;
import app.store.VCardDao;
import trace.ClickTracer;
import app.util.ImageLoader;
import app.util.ImageUtils;
import util.StringUtil;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * State lives in public fields shared by the location listener, the handlers, the receiver and the
 * timer task. Members, markers and the avatar strip are changed by the handlers and the receiver,
 * while sharedLocations is also reassigned from worker threads.
 */
public class ShareMapActivity extends BaseActivity 
{
	//进入地图的来源
	public int fromSource = 0;
	
	
	/**
	 * Set to null in onDestroy right after its own onDestroy call, which also makes that block of
	 * cleanup run only once.
	 */
	public MapView mMapView = null;
	/**
	 * Map controller taken from mMapView in init; onCreate's later calls such as setMapType need
	 * init to have run first.
	 */
	public BaiduMap mBaiduMap;
	
	/**
	 * Created in onCreate and used from worker threads for the enter, change and close server
	 * calls.
	 */
	public AreaApi shareService;
	/**
	 * The logged-in user's name with the default domain added; it keys this user's own marker, and
	 * each rebuild of memberJids puts it first.
	 */
	public String currentUserJid;
	public ImageButton backButton;
	
	public String roomId;
	
	/**
	 * Delivers fixes to locationListener at the 2000 ms interval set in setupLocationOption;
	 * started in onStart, stopped in onStop and onDestroy.
	 */
	public LocationClient locationClient;
	public MyLocationListener locationListener;
	
	
	/**
	 * Holds whichever marker was added last by addLocationMarker or myHeadHandler; per-person
	 * lookups go through markers instead.
	 */
	public Marker myMarker;
	
	
	/**
	 * True until the first accepted fix. While it is true, back actions ask for confirmation and
	 * onResume does not start the refresh timer.
	 */
	public Boolean isFirstIn = true; // 判断是否是第一次定位
		
	/**
	 * Latest accepted fix, 0 before the first one; sent by uploadLocation and the enter calls, and
	 * used for the own marker and the recenter button.
	 */
	public double latitude;
	public double longitude;
	
	// 方向传感器X方向值
	public float bearing;
	/**
	 * Own-position icon used when the compass helper has an orientation sensor;
	 * orientationIconNone is used otherwise.
	 */
	public BitmapDescriptor orientationIcon;
	public BitmapDescriptor orientationIconNone;
	/**
	 * Feeds bearing through its listener; started in onStart and stopped in onStop.
	 */
	public CompassSensor compassHelper;
	
	public RelativeLayout rootLayout;
	public ImageView closeMapButton;	//关闭
	public ImageView backToChatButton;	//返回聊天界面
	/**
	 * Shows the size of memberJids through the share_person string.
	 */
	public TextView sharePersonText;	//共享人员
	
	//上次定位地点的经纬度
	public double lastLatitude = 0;
	/**
	 * Together with lastLatitude it stays 0 until the first fix, so the first fix never triggers
	 * uploadLocation; after that an upload happens only when a fix differs from the stored last
	 * position.
	 */
	public double lastLongitude = 0;
	
	//服务端返回的初始化的单聊地图/定时刷新的单聊地图(单群聊数据一样)
	public List<MapLocation> sharedLocations = null;
	//地图上的定位点
	public HashMap<String , Marker> markers = new HashMap<String , Marker>();
	
	//地图上显示的小头像的adapter
	public MapRecyclerAdapter avatarAdapter;
	//头像显示列表
	public RecyclerView avatarRecyclerView;
	//位置共享的成员jid
	public List<String> memberJids;
		
	//设置的定位图标的地图模式NORMAL, FOLLOWING, COMPASS
	public MyLocationConfiguration.LocationMode locationMode = MyLocationConfiguration.LocationMode.NORMAL;
	
	/**
	 * isActivityPaused belongs to this instance; isReceiverRegistered is shared by all instances.
	 */
	public boolean isActivityPaused = false;
	public static boolean isReceiverRegistered = false;
	
	//已在地图上标记过的jid
	public List<String> markedJids = new ArrayList<String>();
	
	/**
	 * Shared cancel button for the close-share and back-to-chat dialogs; it only dismisses the
	 * dialog.
	 */
	public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			newAlertDialogUtil.dismiss();
		}
	};
	
	//刷新最新的数据
	public Timer refreshTimer = null;
	public LocationTimerTask locationTask;
	
	//查看别人定位地图返回的状态
	public Handler closeHandler = new Handler()
	{
		// Created with the activity, so it runs on the main thread. Worker threads send 1 after a
		// user-requested close succeeded, 0 after the close that follows a kick, and -1 when the
		// server call failed.
		public void handleMessage(Message msg)
		{
			// The progress dialog from showProgressDialog is dismissed first for every outcome,
			// including failure.
			dismissAlertDialog();
			switch (msg.what)
			{
				//成功退出定位
				case 1:
				{
					Logger.log(Log.DEBUG,"kbt======map==showLocationMember======mapBackHandler == >="
							+ "");
					Intent intent = new Intent(ShareMapActivity.this , ChatActivity.class);
					if(ChatActivity.getInstance() != null && sharedLocations != null)
					{
						// Clears the chat screen's sharing flag; totalInShare is the size of the
						// list as last fetched.
						ChatActivity.getInstance().isShareMyLocation2 = false;
						intent.putExtra("totalInShare", sharedLocations.size());
					}
					else if(ChatActivity.getInstance() == null || sharedLocations == null)
					{
						// mapIsNull marks that no count could be given, either because the chat is
						// not open or because no list was fetched.
						intent.putExtra("mapIsNull", true);
					}
					
					intent.putExtra("closeShare", true);
					// Result code 22 is also used by the back-to-chat paths; closeShare tells the
					// caller that this result ended the share.
					setResult(22, intent);
					// Polling stops before finish, so no further timer runs post into the closing
					// activity.
					cancelRefreshTimer();
					finish();
				}
				break;
				case -1:
					// A failed close keeps the activity open and the share running.
					ToastUtil.show(getResources().getString(R.string.server_exception));
					break;
				case 0:
					// Kick case: when the chat screen is open the intent carries totalInShare 0,
					// and the chat refreshes its members at once.
					Intent intent = new Intent(ShareMapActivity.this , ChatActivity.class);
					setResult(22, intent);
					if(ChatActivity.getInstance() != null)
					{
						intent.putExtra("totalInShare", 0);
						ChatActivity.getInstance().isShareMyLocation2 = false;
						ChatActivity.getInstance().refreshMember2();
					}
					
					cancelRefreshTimer();
					finish();
					break;
			}
		};
	};
	
	/**
	 * Confirm button of the close dialog. With a network it shows a progress dialog and calls
	 * closeSharedLocation on a worker thread, passing the outcome to closeHandler. Without a
	 * network only a toast appears and the share stays open.
	 */
	public DialogInterface.OnClickListener closeShareListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			newAlertDialogUtil.dismiss();
			if (SystemUtil.isNetworkConnected(context))
			{
				showProgressDialog(getResources().getString(R.string.back_data));	
				new Thread()
				{
					public void run()
					{
						Logger.log(Log.DEBUG, "zqw===close====roomId=" + roomId);
						// Blocking server call, which is why it runs off the main thread.
						boolean flag = shareService.closeSharedLocation(new DefaultResultListener(), currentUserJid,
								roomId);
						Logger.log(Log.DEBUG, "zqw===close====flag=" + flag);
						// 1 selects the user-close branch of closeHandler, which reports the
						// fetched count; kickListener sends 0 instead.
						if (flag) closeHandler.sendEmptyMessage(1);
						else closeHandler.sendEmptyMessage(-1);
					}
				}.start();
			}
			else
				ToastUtil.show(getResources().getString(R.string.io_exception));
		}
	};
	/**
	 * 关闭共享位置按钮的监听
	 */
	public View.OnClickListener closeMapClickListener = new View.OnClickListener()
	{
		// Opens the confirm dialog whose positive button is closeShareListener; ClickTracer start
		// and end stay paired through finally even if showing the dialog throws.
		@Override
		public void onClick(View v)
		{
			ClickTracer.onClickStart(v);
			try {
				newAlertDialogUtil.showAlertDialog("", getResources().getString(R.string.content_share),
						context.getResources().getString(R.string.cancel),
						context.getResources().getString(R.string.close_share), closeShareListener,
						cancelListener);
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};
	
	/**
	 * 查看别人定位  进入地图中   的所有人员中转消息
	 */
	public Handler mapEnterHandler = new Handler()
	{
		// Main-thread consumer of loadEnterLocations and LocationTimerTask results. 1 means
		// sharedLocations has entries, -1 means the fetch returned null or an empty list, and -2
		// means no network.
		public void handleMessage(Message msg)
		{
			Logger.log(Log.DEBUG,"zqw1123===ShareMapActivity   p197==map==mapEnterHandler======msg.what == =" + msg.what);
			switch (msg.what)
			{
				// 查看别人定位主动操作中转消息
				case 1:
					Logger.log(Log.DEBUG,"kbt====p204=====map==mapEnterHandler=====map=" + sharedLocations);
					if (sharedLocations != null)
					{
						// memberJids is rebuilt from scratch on each refresh, with the current
						// user first. Example: entries for B, C, B give members [me, B, C], and
						// the text is set to 2 after B and to 3 after C.
						memberJids.clear();
						memberJids.add(currentUserJid);
						for (MapLocation m : sharedLocations)
						{
							if (!memberJids.contains(m.getJid()))
							{
								memberJids.add(m.getJid());
								sharePersonText.setText(getString(R.string.share_person ,
										memberJids.size()));
							}
							
							//地图所有定位信息的jid集合
							markedJids.add(m.getJid());
							//把在allLocations中的头像删掉，memberJids中没有的，下线了
							for(int i=0; i< markedJids.size(); i++)
							{	
								// Markers of recorded jids that are absent from memberJids are
								// taken off the map; their entries stay in the markers map.
								if (markers.get(markedJids.get(i))!= null && (!memberJids.contains(markedJids.get(i))))
								{
									markers.get(markedJids.get(i)).remove();
								}
							}
							// Draws or replaces this person's marker; the image loads
							// asynchronously, so the marker appears when the callback fires.
							addLocationMarker(m);
						}
						Logger.log(Log.DEBUG, "zqw=======sharesize==>" + memberJids.size());
					}
					// The adapter was built over memberJids in init, so this shows the rebuilt
					// list; it also runs when sharedLocations is null.
					avatarAdapter.notifyDataSetChanged();
					break;
				case -1:
					Logger.log(Log.DEBUG,"zqw1123===ShareMapActivity   p232=map is null");
					Logger.log(Log.DEBUG,"zqw1123===ShareMapActivity   p249====alllocation==" + markers);
					if (markers != null && markers.size() >= 0)
					{
						Logger.log(Log.DEBUG,"zqw1123===ShareMapActivity   p251====alllocation.size()==" + markers.size());
					}
					// An empty or missing list leaves the markers on the map untouched; only the
					// chat screen, when open, refreshes its members.
					if(ChatActivity.getInstance() != null)
					{
						ChatActivity.getInstance().refreshMember2();
					}
					
					break;
				case -2:
					// No network: existing markers and members stay as they were.
					ToastUtil.show(getResources().getString(R.string.io_exception));
					break;
			}
		}
	};
	
	/**
	 * Button of the dialog shown for an unaccepted fix type. It clears the chat's sharing flag and
	 * starts ChatActivity without finishing this activity.
	 */
	public DialogInterface.OnClickListener openChatListener = new DialogInterface.OnClickListener()
	{
		
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// 点击后跳至ChatActiviy
			newAlertDialogUtil.dismiss();
			Intent intent = new Intent(ShareMapActivity.this, ChatActivity.class);
			if (ChatActivity.getInstance() != null)
            {
                ChatActivity.getInstance().isShareMyLocation2 = false;
            }

			startActivity(intent);
		}
	};
	
	/**
	 * Confirmation from showBackChatDialog; it returns to the chat while sharing continues,
	 * reporting isShareMyLocation2 as true.
	 */
	public DialogInterface.OnClickListener backChatListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			newAlertDialogUtil.dismiss();
			Intent intent = new Intent();
			// With two fetched entries the caller receives totalInShare 3.
			if (sharedLocations != null)
			{
				Logger.log(Log.DEBUG, "ShareMapActivty.backchat.onclick----------map.size():" + sharedLocations.size());
				//+1 while numbers of people sharing geographical location
				intent.putExtra("totalInShare", sharedLocations.size()+ 1 );
			}
			else
				intent.putExtra("mapIsNull", true);
			
			intent.putExtra("isShareMyLocation2", true);
			setResult(22, intent);
			finish();
		}
	};
	
	/**
	 * Order matters here. memberJids must exist before init hands it to the avatar adapter, init
	 * must run before mBaiduMap is used, locationClient must exist before setupLocationOption, and
	 * compassHelper must exist before onStart starts it. The broadcast receiver is registered last
	 * and released in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_map);
		
		// Seeded with the current user, so the avatar strip shows this user before any server data
		// arrives.
		memberJids = new ArrayList<String>();
		memberJids.add(StringUtil.addDefaultDomain(getLoginConfig().getUsername()));
		// Reads roomid and from from the launching intent; fromSource is checked below for the
		// starting count text.
		parseInit();
		lastLatitude = 0;
		lastLongitude = 0;
		init();
		Logger.log(Log.DEBUG, "zqw====share onCreate111==");
		try
        {
			locationClient = new LocationClient(this);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
		// 注册监听函数
		locationListener = new MyLocationListener();
		
		Logger.log(Log.DEBUG, "zqw====share onCreate222==");
		// First registration; onStart unregisters and registers again on every start.
		locationClient.registerLocationListener(locationListener);
		Logger.log(Log.DEBUG, "zqw====share onCreate333==");
		setupLocationOption();
		
		Logger.log(Log.DEBUG, "zqw====share onCreate444==");
		orientationIcon = BitmapDescriptorFactory.fromResource(R.drawable.orientation_map);
		orientationIconNone = BitmapDescriptorFactory.fromResource(R.drawable.orientation_map_none);
		// The compass listener only stores the angle, which reaches the map on the next fix
		// through MyLocationData.direction.
		compassHelper = new CompassSensor(context);
		compassHelper.setOrientationListener(new CompassSensor.OrientationListener() {
			
			@Override
			public void onOrientationChanged(float x) {
				bearing = x;
			}
		});

		mBaiduMap.setMapType(1);
		// With fromSource 2 the count text starts at 1, matching the single entry memberJids holds
		// at this point.
		if (fromSource == 2)
		{
			sharePersonText.setText(getString(R.string.share_person , 1));
		}
		shareService = new AreaApi();
		// The receiver handles room position changes, share status notices, room participant
		// changes and new messages; isReceiverRegistered records the registration.
		IntentFilter mapIntentFilter = new IntentFilter();
		mapIntentFilter.addAction("location_change");
		mapIntentFilter.addAction("share_location");
		mapIntentFilter.addAction("multiuserchat.participant.status.change");
		mapIntentFilter.addAction("roster.newmessage");
		AppContext.getLocalBroadcastManager().registerReceiver(messageReceiver, mapIntentFilter);
		isReceiverRegistered = true;
	}

	/**
	 * locationClient.stop runs here whether or not the map view was still present, which covers
	 * the case where onStop skipped its own stop because onPause had not run first.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// The map view and the receiver of this instance are released on every destroy.
		if (mMapView != null)
		{
			mMapView.onDestroy();
			mMapView = null;
			// Cancelling here also covers the case where onStop skipped its own cancel.
			cancelRefreshTimer();
			
			if (messageReceiver != null)
			{
				AppContext.getLocalBroadcastManager().unregisterReceiver(messageReceiver);
				Logger.log(Log.DEBUG,"zqw==============unregisterbroadcast=====onDestroy == >=" + hashCode());
				isReceiverRegistered = false;
			}
			
			Logger.log(Log.DEBUG,"zqw==============ShareMapActivity=====onDestroy == >=" + hashCode());
		}
		
		if(locationClient !=null)
        {
        	locationClient.stop();
        }
	}

	/**
	 * 初始化
	 */
	public void init()
	{
		// Binds the views and the map, sets the starting zoom and wires the two buttons. It reads
		// memberJids, so onCreate must create that list first.
		rootLayout = (RelativeLayout)findViewById(R.id.layout);
		// Alpha ranges from 0 to 255, so 178 leaves the layout background partly transparent.
		rootLayout.getBackground().setAlpha(178);
		closeMapButton = (ImageView) findViewById(R.id.closemap);
		sharePersonText = (TextView) findViewById(R.id.shareperson);
		currentUserJid = StringUtil.addDefaultDomain(getLoginConfig().getUsername());
		closeMapButton.setOnClickListener(closeMapClickListener);
		
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.id_bmapView);
		// Zoom level 17 is applied before any fix; the first fix later changes only the center.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17);
		
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapStatus(msu);
		avatarRecyclerView = (RecyclerView)findViewById(R.id.shareimageView);
		MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
		avatarRecyclerView.setLayoutManager(linearLayoutManager);
		// The adapter receives memberJids itself; later code clears and refills that same list and
		// then calls notifyDataSetChanged.
		avatarAdapter = new MapRecyclerAdapter(this, memberJids);
		avatarRecyclerView.setAdapter(avatarAdapter);
		
		backButton = (ImageButton) findViewById(R.id.backbutton);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try {
					MapStatusUpdate msu = null;
					// Recenters on the latest fix; before the first fix latitude and longitude are
					// 0, so the map moves to 0,0.
					msu = MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude));
					mBaiduMap.animateMapStatus(msu);
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});
		
		backToChatButton = (ImageView) findViewById(R.id.backtochat);
		backToChatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try {
					Logger.log(Log.DEBUG, "ShareMapActivty.backchat.onclick----------isFirstIn=" + isFirstIn);
					// Before the first fix the user must confirm leaving; after it, the result is
					// returned at once.
					if(isFirstIn)
					{
						showBackChatDialog();
					}
					else 
					{
						Intent intent = new Intent();
						// With three fetched entries the result carries totalInShare 4; with no
						// fetched list mapIsNull is sent instead.
						if (sharedLocations != null)
						{
							Logger.log(Log.DEBUG, "ShareMapActivty.backchat.onclick----------map.size():" + sharedLocations.size());
							//+1 while tracking location
							intent.putExtra("totalInShare", sharedLocations.size() + 1);
						}
						else
							intent.putExtra("mapIsNull", true);

						// Tells the chat that the share keeps running after this activity closes.
						intent.putExtra("isShareMyLocation2", true);
						
						setResult(22, intent);
						finish();
					}
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});
	}

	/**
	 * Creates the dialog helper lazily, so this works while the field is still null.
	 */
	public final void showBackChatDialog()
	{
		if(newAlertDialogUtil == null)
		{
			newAlertDialogUtil = new DialogHelper(ShareMapActivity.this);
		}
		newAlertDialogUtil.showAlertDialog("", 
				getResources().getString(R.string.backchat), 
				context.getResources().getString(R.string.cancel), 
				context.getResources().getString(R.string.confirm),
				backChatListener, cancelListener);
	}

	/**
	 * Must run after locationClient exists and before onStart calls start. The 2000 ms scan span
	 * sets how often onReceiveLocation runs, and so how often a moved position can be uploaded.
	 */
	public void setupLocationOption() {
		LocationClientOption option = new LocationClientOption();
	    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
	    option.setCoorType("bd09ll");//设置返回的定位结果坐标系
	    int span=2000;
	    option.setScanSpan(span);//设置发起定位请求的间隔，单位毫秒
	    option.setIsNeedAddress(true);//需要地址信息
	    option.setOpenGps(true);//使用gps
	    // 5*60*1000 is 300000 ms, five minutes.
	    option.setWifiCacheTimeOut(5*60*1000);//WiFi缓存的有效期
	    option.setLocationNotify(true);//设置是否当gps有效时输出GPS结果
	    option.setIsNeedLocationDescribe(false);//不需要位置语义化结果
	    option.setIsNeedLocationPoiList(false);//不需要POI结果
	    option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位SDK的进程
	    option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
	    option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果
	    locationClient.setLocOption(option);
	}	
	
	//查看共享第一次进入时，加载地图上的共享位置
	public final void loadEnterLocations()
	{
		//先刷新一次地图，后来定时刷新
		new Thread()
		{
			// Runs once, from the first accepted fix. The worker thread starts the 5-second timer,
			// whose first run is immediate, and also makes its own enter call, so two enter
			// requests go out almost together and each writes sharedLocations and posts to
			// mapEnterHandler.
			public void run()
			{
				// refreshTimer is assigned on this worker thread, while onPause, onResume and
				// cancelRefreshTimer read it on the main thread.
				refreshTimer = new Timer();
				locationTask = new LocationTimerTask();
				refreshTimer.schedule(locationTask, 0, 5000);
				if (SystemUtil.isNetworkConnected(context))
				{
					Logger.log(Log.DEBUG, "zqw====ShareMapActivity.getEnterLocations=======enterpuchlocation");
					Logger.log(Log.DEBUG, "zqw====ShareMapActivity.getEnterLocations=======mLatitude==>"
									+ latitude
									+ ",  mLontitude:" + longitude
									+ ",   roomId:" + roomId);
					
					// Sends the coordinates of the fix that triggered this load, since latitude
					// and longitude were set just before.
					sharedLocations = shareService.enterSharedLocation(
							new DefaultResultListener(),
							currentUserJid,
							longitude,
							latitude,
							roomId);
					
					Logger.log(Log.DEBUG, "zqw====ShareMapActivity.getEnterLocations=======map:" + sharedLocations);
					if(sharedLocations != null){
						Logger.log(Log.DEBUG, "zqw====ShareMapActivity.getEnterLocations=======map.toString:" + sharedLocations.toString());
						Logger.log(Log.DEBUG, "zqw====ShareMapActivity.getEnterLocations=======map.size:" + sharedLocations.size());
					}
					
					// A null result and an empty list are both reported as -1.
					if (sharedLocations == null
							|| sharedLocations.size() <= 0) {
						Logger.log(Log.DEBUG, "zqw====ShareMapActivity.getEnterLocations=======mapEnterHandler   start  -1====");
						mapEnterHandler.sendEmptyMessage(-1);
					} else {
						Logger.log(Log.DEBUG, "zqw====ShareMapActivity.getEnterLocations=======mapsizegroup====" + sharedLocations.size());
						Logger.log(Log.DEBUG, "zqw====ShareMapActivity.getEnterLocations=======mapEnterHandler   start  1====");
						mapEnterHandler.sendEmptyMessage(1);
					}
				}
				else
				{
					Logger.log(Log.DEBUG, "zqw====ShareMapActivity.getEnterLocations=======mapEnterHandler   start  -2====");
					mapEnterHandler.sendEmptyMessage(-2);
				}
			}
		}.start();
	}
	
	//取消定时刷新
	public final void cancelRefreshTimer()
	{
		// Reads the field once into a local, so a concurrent reset to null cannot cause a second
		// cancel. After cancel the timer never runs again, and a new one is created by
		// loadEnterLocations or onResume.
		Timer timer = refreshTimer;
		if (timer != null)
		{
			timer.cancel();
			refreshTimer = null;
		}
	}
	
	/**
	 * Does nothing while the dialog helper field is null.
	 */
	public void dismissAlertDialog()
	{
		if(newAlertDialogUtil != null)
		{
			newAlertDialogUtil.dismiss();
		}
	}
	
	/**
	 * Back before the first fix opens the confirm dialog and consumes the key. After it, the
	 * result is set and finish is called, and the key is still passed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(isFirstIn)
			{
				showBackChatDialog();
				return true;
			}
			else if (!isFirstIn)
			{
				Intent intent = new Intent(ShareMapActivity.this , ChatActivity.class);
				// totalInShare needs both the chat screen and a fetched list, otherwise mapIsNull
				// is sent. Example: with the chat open and one fetched entry the result carries
				// totalInShare 2.
				if(ChatActivity.getInstance() != null && sharedLocations != null)
				{
					intent.putExtra("totalInShare", sharedLocations.size() + 1);
				}
				else if(ChatActivity.getInstance() == null || sharedLocations == null)
				{
					intent.putExtra("mapIsNull", true);
				}
				
				intent.putExtra("isShareMyLocation2", true);
				setResult(22, intent);
				finish();
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause()
	{
		// MAPView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		super.onPause();
		Logger.log(Log.DEBUG, "zqw====share onPause111==" + hashCode());
		// Must be set before onStop runs, because it checks it before releasing anything.
		isActivityPaused = true;
		mMapView.onPause();
		Logger.log(Log.DEBUG, "zqw====share onPause222==" + hashCode());
		Logger.log(Log.DEBUG, "zqw====share onPause333==" + hashCode());
		// Polling stops while paused; onResume restarts it once the first fix has arrived.
		cancelRefreshTimer();
		if(newAlertDialogUtil != null)
		{
			dismissAlertDialog();
		}
		
		Logger.log(Log.DEBUG, "zqw=====share onpause444==" + hashCode());
	}

	/**
	 * Restarts polling only after the first fix, because before it loadEnterLocations is what
	 * starts the timer; the null check avoids creating a second timer while one is running.
	 */
	@Override
	public void onResume()
	{
		// MAPView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		super.onResume();
		isActivityPaused = false;
		Logger.log(Log.DEBUG, "zqw====share onresume111==");
		mMapView.onResume();
		if (!isFirstIn && refreshTimer == null)
		{
			refreshTimer = new Timer();
			locationTask = new LocationTimerTask();
			// A delay of 0 makes the first poll run immediately, then every 5000 ms.
			refreshTimer.schedule(locationTask, 0, 5000);
		}
		Logger.log(Log.DEBUG, "zqw====share onresume222==");
		Logger.log(Log.DEBUG, "zqw====share onresume444==");
	}

	/**
	 * Turns the own-location layer back on and restarts the location client and the compass that
	 * onStop turned off.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		Logger.log(Log.DEBUG, "zqw=====share onStart111==");
		mBaiduMap.setMyLocationEnabled(true);
		// Unregistering first removes the registration made in onCreate or in a previous onStart
		// before adding it again.
		locationClient.unRegisterLocationListener(locationListener);
		locationClient.registerLocationListener(locationListener);
		locationClient.start();
		Logger.log(Log.DEBUG, "zqw=====share onStart222==");
		compassHelper.start();
		Logger.log(Log.DEBUG, "zqw=====share onStart333==");

	}

	@Override
	public void onStop()
	{
		super.onStop();
		
		// Location and compass updates stop here only when onPause has run first. The listener is
		// unregistered here and registered again by onStart.
		if(isActivityPaused)
		{
			cancelRefreshTimer();
			
			compassHelper.stop();
			Logger.log(Log.DEBUG, "share map ------ShareMapActivity-----onStop  ");
			Logger.log(Log.DEBUG, "zqw====share onStop3333=");
			// Hides the own-location layer; onStart enables it again.
			mBaiduMap.setMyLocationEnabled(false);
			if(locationClient !=null)
	        {
	        	locationClient.stop();
	        	locationClient.unRegisterLocationListener(locationListener);
	        }
		}
		
	}
	
	/**
	 * Requires an extras bundle on the launching intent; getString yields null when roomid is
	 * absent.
	 */
	public void parseInit()
	{
		Bundle mBundle = getIntent().getExtras();
		fromSource = getIntent().getIntExtra("from", 0);
		roomId = mBundle.getString("roomid");
	}

	/**
	 * Back while the progress dialog shows only dismisses it and consumes the key; the close
	 * request already running goes on, and closeHandler still acts on its result.
	 */
	public void showProgressDialog(String msg)
	{
		newAlertDialogUtil.showProgressDialogWithKey("", msg , 
				new android.content.DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey(DialogInterface dialog , int keyCode , KeyEvent event)
					{
						if (keyCode == KeyEvent.KEYCODE_BACK)
						{
							dismissAlertDialog();
							return true;
						}
						return false;
					}
				} , 
				true);
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {
		
		/**
		 * Called by the location client at the scan interval. For accepted fix types it updates
		 * the own-location layer, stores the coordinates, uploads moved positions, refreshes the
		 * own avatar marker and picks the icon. The first accepted fix also recenters the map and
		 * starts loading the shared locations.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			
			if (location != null)
            {
                try {
                    Logger.log(Log.DEBUG, "ShareMapActivity.MyLocationListener--------location.getLocType==>" + location.getLocType());
                    int locationResult = location.getLocType();
                    // GPS, network, offline, offline-after-network-failure and cache results count
                    // as usable; any other type shows the close dialog.
                    if(locationResult == BDLocation.TypeGpsLocation
                            || locationResult == BDLocation.TypeNetWorkLocation
                            || locationResult == BDLocation.TypeOffLineLocation
                            || locationResult == BDLocation.TypeOffLineLocationNetworkFail
                            || locationResult == BDLocation.TypeCacheLocation) {
                        // 构造定位数据
                        MyLocationData locData = new MyLocationData.Builder()
                                // 此处设置开发者获取到的方向信息，顺时针0-360
                                .direction(bearing)
                                .accuracy(location.getRadius())
                                .latitude(location.getLatitude())
                                .longitude(location.getLongitude()).build();
                        // 设置定位数据
                        mBaiduMap.setMyLocationData(locData);
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        // Example: after a first fix at (30.1, 120.2), a fix at (30.1, 120.3)
                        // uploads and becomes the stored position; a further fix at (30.1, 120.3)
                        // then uploads nothing.
                        if (lastLatitude != 0 && lastLongitude != 0) {
                            if (latitude != lastLatitude || longitude != lastLongitude) {
                                // 向服务器上传新的位置信息经纬度
                                uploadLocation();
                                lastLatitude = latitude;
                                lastLongitude = longitude;
                            }
                        }
                        // The thread only posts to myHeadHandler, so the marker work itself runs
                        // on the main thread.
                        new Thread() {
                            public void run() {
                                myHeadHandler.sendEmptyMessage(0);
                            }
                        }.start();

                        // Chooses the arrow icon when the compass helper has an orientation
                        // sensor, else the plain icon; the configuration is set again on each
                        // accepted fix.
                        if (compassHelper.orientationSensor != null) {
                            MyLocationConfiguration config = new MyLocationConfiguration(locationMode,
                                    true, orientationIcon);
                            mBaiduMap.setMyLocationConfigeration(config);
                        } else {
                            MyLocationConfiguration config = new MyLocationConfiguration(locationMode,
                                    true, orientationIconNone);
                            mBaiduMap.setMyLocationConfigeration(config);
                        }

                        // isFirstIn is cleared before loadEnterLocations, so later fixes take the
                        // upload path instead of loading again. Storing the last coordinates here
                        // is what enables uploads from the next fix on.
                        if (isFirstIn) {

                            MapStatusUpdate msu = null;
                            msu = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                            mBaiduMap.animateMapStatus(msu);

                            isFirstIn = false;

                            Logger.log(Log.DEBUG, "ShareMapActivity.MyLocationListener--------getEnterLocations==");
                            loadEnterLocations();
                            lastLatitude = latitude;
                            lastLongitude = longitude;
                        }
                    }
                    else
                    {
                    	// Unaccepted fix types show this dialog on each such fix.
                    	newAlertDialogUtil.showSingleButtonDialog("", getResources().getString(R.string.content_close), context.getResources().getString(R.string.confirm),
    							openChatListener);
                    }
                } catch (Exception e)
                {
                    // Any exception while handling a fix stops location updates until onStart
                    // registers and starts the client again.
                    if(locationClient !=null)
                    {
                        locationClient.stop();
                        locationClient.unRegisterLocationListener(locationListener);
                    }
                    e.printStackTrace();
                }
            }
		}
	}
	
	/**
	 * Looks up the person's head image URL in the local vcard store, loads that thumbnail or a
	 * placeholder at 100 by 100, rounds it with toRoundBitmap and places a marker at the entry's
	 * coordinates. markers holds one marker per jid: an existing one is removed from the map
	 * before the new one takes its key, so repeated calls move the avatar rather than duplicate
	 * it.
	 */
	public final void addLocationMarker(final MapLocation marks)
	{
		final String jid;
		
		jid = marks.getJid();
		final String url = VCardDao.getInstance(context).getVCardInfo(jid).getHeadUrl();
		
		// When StringUtil.hasValue rejects the URL, the placeholder drawable is loaded instead.
		if (!StringUtil.hasValue(url)) { // nophoto
            Logger.log(Log.DEBUG, "ShareMapActivity.addIcon   enter if ");
            ImageLoader.loadResourceWithCallback(
                    context,
                    R.drawable.pin_person_nophoto_96,
                    100,
                    100,
                    new ImageLoader.ImageCallback() {

                        @Override
                        public void onResourceReady(Bitmap bm) {
                            // Coordinates are read when the image arrives, so an update to the
                            // entry made during the load is used.
                            LatLng point = new LatLng(marks.getLatitude(), marks.getLongitude());
                            BitmapDescriptor bitmap = BitmapDescriptorFactory
                                    .fromBitmap(toRoundBitmap(bm));

                            MarkerOptions option = new MarkerOptions().position(point)
                                    .icon(bitmap);
                            if (!markers.containsKey(marks.getJid())) {

                                myMarker = (Marker) mBaiduMap.addOverlay(option);
                                markers.put(marks.getJid(), myMarker);
                                Logger.log(Log.DEBUG, "zqw==========addhead=jid=>" + marks.getJid());
                            } else {
                                markers.get(marks.getJid()).remove();
                                Logger.log(Log.DEBUG, "zqw==========removehead=jid=>" + marks.getJid());
                                myMarker = (Marker) mBaiduMap.addOverlay(option);
                                markers.put(marks.getJid(), myMarker);
                                Logger.log(Log.DEBUG, "zqw=========readdhead=jid=>" + marks.getJid());
                            }

                        }

                        // A failed load leaves this jid's previous marker, if any, in place.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        }
                    });

        } else { // 非nophoto
            Logger.log(Log.DEBUG, "ShareMapActivity.addIcon   enter else ");
            // The thumbnail URL is built from the stored head URL before loading.
            ImageLoader.loadUrlWithCallback(
                    context,
                    ImageUtils.buildDefaultThumbUrl(url),
                    100,
                    100,
                    new ImageLoader.ImageCallback() {

                        @Override
                        public void onResourceReady(Bitmap bm) {
                            LatLng point = new LatLng(marks.getLatitude(), marks.getLongitude());
                            BitmapDescriptor bitmap = BitmapDescriptorFactory
                                    .fromBitmap(toRoundBitmap(bm));

                            MarkerOptions option = new MarkerOptions().position(point)
                                    .icon(bitmap);
                            if (!markers.containsKey(marks.getJid())) {
                                myMarker = (Marker) mBaiduMap.addOverlay(option);
                                markers.put(marks.getJid(), myMarker);
                            } else {
                                markers.get(marks.getJid()).remove();
                                myMarker = (Marker) mBaiduMap.addOverlay(option);
                                markers.put(marks.getJid(), myMarker);
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        }
                    });

        }
	}
	
	//加载自己的头像
	public Handler myHeadHandler = new Handler()
	{

		// Draws the current user's avatar at the latest fix, keyed by currentUserJid in markers,
		// so each fix replaces the previous own marker. Here only a null URL selects the
		// placeholder.
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Logger.log(Log.DEBUG, "ShareMapActivity.loadMyHeadHandler===   thread one");
			Logger.log(Log.DEBUG, "ShareMapActivity.loadMyHeadHandler======mLatitude==>"
							+ latitude
							+ ",  mLontitude:" + longitude
							+ ",   roomId:" + roomId);
			
			
			String url = VCardDao.getInstance(context).getVCardInfo(currentUserJid).getHeadUrl();
			Logger.log(Log.DEBUG, "ShareMapActivity.loadMyHeadHandler==========url=" + url);
			if (url == null) { // 没有头像

				ImageLoader.loadResourceWithCallback(context, R.drawable.pin_person_nophoto_50, 100, 100, new ImageLoader.ImageCallback() {
					
					@Override
					public void onResourceReady(Bitmap bm) {
						Logger.log(Log.DEBUG, "ShareMapActivity.loadMyHeadHandler=====url=null======");
						// Reads the fields at callback time, so a fix that arrived during the load
						// is the one drawn.
						LatLng point = new LatLng(latitude, longitude);
						
						BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(toRoundBitmap(bm));
						//在地图上添加Marker，并显示
						MarkerOptions option = new MarkerOptions()
					    .position(point)
					    .icon(bitmap);
						if (!markers.containsKey(currentUserJid)) {

							myMarker = (Marker) mBaiduMap.addOverlay(option);
							markers.put(currentUserJid, myMarker);// jid是当前人用的
						} else {
							markers.get(currentUserJid).remove();
							myMarker = (Marker) mBaiduMap.addOverlay(option);
							
							markers.put(currentUserJid, myMarker);
						}
					}
					@Override
					public void onLoadFailed(@Nullable Drawable placeholder) {
					}
				});
			}
			else
			{
				String headUrl = ImageUtils.buildDefaultThumbUrl(url);
				
				ImageLoader.loadUrlWithCallback( context,headUrl, 100, 100, new ImageLoader.ImageCallback() 
				{	
					@Override
					public void onResourceReady(Bitmap bm)
					{
						
						Logger.log(Log.DEBUG, "ShareMapActivity.loadMyHeadHandler===url!=null========");
						LatLng point = new LatLng(latitude, longitude);
						
						BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(toRoundBitmap(bm));
						//在地图上添加Marker，并显示
						MarkerOptions option = new MarkerOptions()
					    .position(point)
					    .icon(bitmap);
						if (!markers.containsKey(currentUserJid)) {

							myMarker = (Marker) mBaiduMap.addOverlay(option);
							markers.put(currentUserJid, myMarker);// jid是当前人用的
						} else {
							markers.get(currentUserJid).remove();
							myMarker = (Marker) mBaiduMap.addOverlay(option);
							
							markers.put(currentUserJid, myMarker);
						}
					}
					
					@Override
					public void onLoadFailed(@Nullable Drawable placeholder) {
					}
				});						
			}
		}
	};
	
	/**
	 * 把头像变成圆形
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		// Crops the source to a square and masks it with a circle. Example: a 100x80 image gives
		// clip (100-80)/2 = 10, source rect (10,0,90,80), an 80x80 output and radius 40, which
		// makes the rounded rectangle a full circle. A taller image keeps its top square: 80x100
		// uses source (0,0,80,80).
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		if (width <= height) {
			// Integer division: a width of 101 gives radius 50.
			roundPx = width / 2;
			left = 0;
			top = 0;
			right = width;
			bottom = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			// Also integer division: width 101 and height 80 give clip 10 and a source 81 pixels
			// wide, drawn into the 80-pixel square.
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}

		// ARGB_8888 keeps an alpha channel, so the pixels outside the circle stay transparent.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		// Clears the new bitmap to fully transparent before masking.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// The filled circle is only the mask; its color does not reach the result.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN draws the source only where the canvas already has coverage, that is, inside the
		// circle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
	
	/**
	 * Receives uploadLocation failures: 1 for a rejected server call, 0 for no network. Returning
	 * false lets the Handler's own handleMessage run as well.
	 */
	public Handler networkErrorHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtil.show(getResources().getString(R.string.server_exception));
				break;
			case 0:
				ToastUtil.show(getResources().getString(R.string.io_exception));
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Applies local broadcasts to the map. Each branch that changes state first checks that the
	 * broadcast's room matches roomId.
	 */
	public BroadcastReceiver messageReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			Logger.log(Log.DEBUG, "zqw===========getbroadcast=action===>" + action);
			if ("location_change".equals(action)) 
			{
				final String jid = intent.getStringExtra("jid");
				String room = intent.getStringExtra("room");
				// Missing coordinate extras default to 0.
				double longitude = intent.getDoubleExtra("longitude", 0);
				double latitude = intent.getDoubleExtra("latitude", 0);
				Logger.log(Log.DEBUG, "zqw====LOCATION_CHANGE====getbroadcast=jid===>" + jid);
				Logger.log(Log.DEBUG, "zqw====LOCATION_CHANGE====getbroadcast=confId===>" + room);
				Logger.log(Log.DEBUG, "zqw====LOCATION_CHANGE====getbroadcast=roomId===>" + roomId);
				Logger.log(Log.DEBUG, "zqw====LOCATION_CHANGE====getbroadcast=longitude===>" + longitude);
				Logger.log(Log.DEBUG, "zqw====LOCATION_CHANGE====getbroadcast=latitude===>" + latitude);
				// Broadcasts for other rooms are ignored entirely.
				if (roomId.equals(room)) 
				{
					if(sharedLocations != null)
					{
						Logger.log(Log.DEBUG, "zqw====LOCATION_CHANGE===p631==addmapsize====" + sharedLocations.size());
						int i = 0;
						for (MapLocation m : sharedLocations) 
						{
							Logger.log(Log.DEBUG, "pf====LOCATION_CHANGE===p621==map["+ (i++) + "]=" + m.toString());
						}
					}
					boolean isNew = false;
					// Group rooms match the entry by the sender's jid; one-to-one rooms match the
					// entry whose jid is the room itself. Updates from the current user never
					// match, so they fall through to the add path below.
					if (sharedLocations!= null && sharedLocations.size() > 0)
					{
						for (MapLocation m : sharedLocations) 
						{
							if (roomId.contains("@conference")) 
							{
								if (!currentUserJid.equals(jid) && m.getJid().equals(jid)) 
								{
									
									Logger.log(Log.DEBUG, "zqw====LOCATION_CHANGE====群聊already in map");
									if(jid.equals(m.getJid()))
									{
										m.setLatitude(latitude);
										m.setLongitude(longitude);
									}
									// Only this person's marker moves; the members and the count
									// stay unchanged.
									addLocationMarker(m);
									isNew = true;
									break;
								}
							}
							else 
							{
								if (!currentUserJid.equals(jid) && m.getJid().equals(room)) 
								{
									
									Logger.log(Log.DEBUG, "zqw====LOCATION_CHANGE====单聊already in map");
									Logger.log(Log.DEBUG, "zqw====LOCATION_CHANGE====单聊already in map   m.getSelranoJID()==" + m.getJid());
									m.setLatitude(latitude);
									m.setLongitude(longitude);
									addLocationMarker(m);
									isNew = true;
									break;
								}
							}

						}
					}
					Logger.log(Log.DEBUG, "zqw====LOCATION_CHANGE====p648  isNew="
							+ isNew);
					// No matching entry: a new one is appended, then the members, the count and
					// all markers are rebuilt from the whole list; both room types build the entry
					// the same way.
					if (!isNew) 
					{
						Logger.log(Log.DEBUG, "zqw====LOCATION_CHANGE====addperson to map    ");
						MapLocation m;
						if (roomId.contains("@conference"))
						{
							// Arguments are jid, longitude and latitude, in that order.
							m = new MapLocation(jid , longitude , latitude) ;
							if(sharedLocations != null)
							{
								Logger.log(Log.DEBUG, "zqw====LOCATION_CHANGE===addmapsizegroup====" + sharedLocations.size());
							}
						}else
						{
							m = new MapLocation(jid, longitude, latitude);
							if(sharedLocations != null)
							{
								Logger.log(Log.DEBUG, "zqw====LOCATION_CHANGE===p631==addmapsize====" + sharedLocations.size());
							}
						}
						// Without a fetched list the new entry is dropped, and memberJids is reset
						// to the current user alone.
						if(sharedLocations != null)
						{
							sharedLocations.add(m);
						}
						
						// The rebuild starts with the current user, as in mapEnterHandler.
						memberJids.clear();
						memberJids.add(currentUserJid);
						Logger.log(Log.DEBUG, "zqw====LOCATION_CHANGE====p636   add top map==   " + sharedLocations);
						if (sharedLocations != null)
						{
							Logger.log(Log.DEBUG, "zqw====LOCATION_CHANGE===p638==addmapsize====" + sharedLocations.size());
							for (MapLocation m0 : sharedLocations)
							{
								Logger.log(Log.DEBUG, "zqw====LOCATION_CHANGE====p640   add top jid==   " + m0.getJid());
								if (!memberJids.contains(m0.getJid()))
								{
									Logger.log(Log.DEBUG, "zqw====LOCATION_CHANGE====p643   add top jid  uncontain in jids   ");
									memberJids.add(m0.getJid());
									Logger.log(Log.DEBUG, "zqw====LOCATION_CHANGE===p645===receiver  jidsize==>"
											+ memberJids.size());
									sharePersonText.setText(getString(R.string.share_person , memberJids.size()));
								}
								if (!markedJids.contains(m0.getJid()))
								{
									markedJids.add(m0.getJid());
								}
								Logger.log(Log.DEBUG, "zqw====LOCATION_CHANGE===addtop  inreceiver==jid==>" + m0.getJid());
								// Same pruning as in mapEnterHandler: markers of recorded jids
								// that are missing from memberJids are removed from the map.
								for (int i = 0; i < markedJids.size(); i++)
								{
									if (markers.get(markedJids.get(i))!= null && (!memberJids.contains(markedJids.get(i))))
									{
										markers.get(markedJids.get(i)).remove();
									}
								}
								
								Logger.log(Log.DEBUG, "zqw====LOCATION_CHANGE===beforeaddalllocationsize===>" + markers.size());
								
								addLocationMarker(m0);
								Logger.log(Log.DEBUG, "zqw====LOCATION_CHANGE===afteraddalllocationsize===>" + markers.size());
								
							}
						}
					}
					// Runs for each location_change for this room, whether an entry moved or was
					// added.
					avatarAdapter.notifyDataSetChanged();
				}
			}
			else if ("share_location".equals(action)) 
			{
				Logger.log(Log.DEBUG, "zqw=======sharemap==brocas11======SHARE_LOCATION=");
				String room = intent.getStringExtra("room");
				String jid = intent.getStringExtra("jid");
				String status = intent.getStringExtra("status");
				Logger.log(Log.DEBUG, "zqw=======sharemap==brocas===p685==roomid====" + room);
				Logger.log(Log.DEBUG, "zqw=======sharemap==brocas===p685==roomId====" + roomId);
				Logger.log(Log.DEBUG, "zqw=======sharemap==brocas===p686==jid====" + jid);
				Logger.log(Log.DEBUG, "zqw=======sharemap==brocas===p687==status====" + status);
				Logger.log(Log.DEBUG, "zqw=======sharemap==brocas===p688==map====" + sharedLocations);
				
				// Status 0 removes the jid's entries and rebuilds the members and markers; status
				// 1 has no effect here.
				if (roomId.equals(room)) 
				{
					if (sharedLocations != null)
					{
						Logger.log(Log.DEBUG, "zqw=======sharemap==brocas===p690=map.size===="
										+ sharedLocations.size());
					}
					// The removal runs only when there is a non-empty list; otherwise the notice
					// is ignored.
					if (status.equals("0") && sharedLocations != null && sharedLocations.size() > 0) 
					{
						List<MapLocation> toBeDelete = new ArrayList<MapLocation>();
						for (MapLocation m : sharedLocations) 
						{
							Logger.log(Log.DEBUG, "zqw=======sharemap==brocas===m.getCivetJID()===="
											+ m.getJid());
							if (m.getJid().equals(jid)) 
							{
								toBeDelete.add(m);
							}
						}
						// Drops every entry collected above, which covers several entries for the
						// same jid.
						sharedLocations.removeAll(toBeDelete);
						if (sharedLocations != null)
						{
							Logger.log(Log.DEBUG, "zqw=======sharemap==brocas===m.getCivetJID()===="
											+ sharedLocations.size());
						}
						memberJids.clear();
						memberJids.add(currentUserJid);
						if (sharedLocations != null) 
						{
							Logger.log(Log.DEBUG,"zqw=====sharemap====status 0 readd top map.size==   " + sharedLocations.size());
						}
						// If entries remain, the members and markers are rebuilt as in
						// location_change; if none remain, the view falls back to the current user
						// alone.
						if (sharedLocations != null && sharedLocations.size() > 0) 
						{
							for (MapLocation m0 : sharedLocations) 
							{
								Logger.log(Log.DEBUG,"zqw=====sharemap====status 0   add top m.getSelranoJID()==   " + m0.getJid());
								if (!memberJids.contains(m0.getJid())) 
								{
									Logger.log(Log.DEBUG,"zqw=====sharemap====status 0   add top jid  uncontain in jids   ");
									memberJids.add(m0.getJid());
									Logger.log(Log.DEBUG,"zqw=====sharemap====status 0====receiver  jidsize==>"+ memberJids.size());
								}
								// The count text is set for each entry here, not only when a
								// member is added.
								sharePersonText.setText(getString(R.string.share_person , memberJids.size()));
								
								if (!markedJids.contains(m0.getJid()))
								{
									markedJids.add(m0.getJid());
								}
								Logger.log(Log.DEBUG,"zqw=====sharemap====status 0==addtop  inreceiver==m.getSelranoJID()==>"
										+ m0.getJid());
								for (int i = 0; i < markedJids.size(); i++)
								{
									if (markers.get(markedJids.get(i))!= null && (!memberJids.contains(markedJids.get(i))))
									{
										markers.get(markedJids.get(i)).remove();
									}
								}
								Logger.log(Log.DEBUG,"zqw=====sharemap====status 0 beforeaddalllocationsize===>"+ markers.size());
								addLocationMarker(m0);
								Logger.log(Log.DEBUG,"zqw=====sharemap====status 0 afteraddalllocationsize===>"+ markers.size());
							}
						}
						else 
						{
							Logger.log(Log.DEBUG, "zqw=====sharemap====only myself in sharemap ");
							memberJids.clear();
							memberJids.add(currentUserJid);
							Logger.log(Log.DEBUG, "zqw=====sharemap====only myself in sharemap  jids.size():"+ memberJids.size());
							sharePersonText.setText(getString(R.string.share_person , memberJids.size()));
							// The room-keyed marker is removed, then each marker of a recorded
							// jid, and markedJids is emptied so later pruning starts fresh.
							if (markers.get(roomId) != null) {
								markers.get(roomId).remove();
							}
							for(int i=0; i< markedJids.size(); i++)
							{
								if (markers.get(markedJids.get(i)) != null)
								{
									markers.get(markedJids.get(i)).remove();
								}
							}
							markedJids.clear();
						}
						// Reached only for status 0 with a non-empty list.
						avatarAdapter.notifyDataSetChanged();
					}
					else if (status.equals("1")) 
					{

					}
				}
			}
			else if ("multiuserchat.participant.status.change".equals(action))
			{
				Logger.log(Log.DEBUG, "zqw===STATUS_CHANGE_ACTION====roomId=" + roomId);
				Logger.log(Log.DEBUG, "zqw===STATUS_CHANGE_ACTION====kickParticipant="
						+ intent.getBooleanExtra("kickParticipant", false));
				// Acts only for the open room; a kick that leaves the user outside the group
				// offers to end the share through kickListener.
				if (roomId != null) 
				{
					String room = intent.getStringExtra("confId");
					if (room.equals(roomId)) 
					{
						if(intent.getBooleanExtra("kickParticipant", false))
						{
							// isInGroup returns false for non-conference room ids, so a kick
							// notice for such a room always shows the dialog.
							if(!isInGroup())
							{
								//自已被踢出群
								newAlertDialogUtil.showAlertDialogCancelable("", 
										context.getResources().getString(R.string.end_share_automatically),
										context.getResources().getString(R.string.confirm), 
										kickListener ,
										true);
							}
						}
						
						// Group heads are reloaded for each participant change except a nickname
						// change.
						if(!intent.getBooleanExtra("changeNickname", false))
						{
							ImageUtils.loadGroupHeadForMembers(context, roomId);
						}
						
					}
				}
			}
			else if ("roster.newmessage".equals(action))
			{
				// New-message broadcasts are only logged here; nothing on the map changes.
				IMMessage message = intent.getParcelableExtra("immessage.key");
				IMMessage message2 = intent.getParcelableExtra("immessage.time.stamp");
				Logger.log(Log.DEBUG, "ShareMapActivity.receiver a new message roomId="+ roomId);
				Logger.log(Log.DEBUG, "ShareMapActivity.receiver a new message.getId="+ message.getSeq());
				Logger.log(Log.DEBUG, "ShareMapActivity.receiver a new message if message.getConfID()="+ message.getPhoneticName());
				Logger.log(Log.DEBUG, "ShareMapActivity.receiver a new message if isShareMyLocation2="+ ChatActivity.isShareMyLocation2);
			}
		};
	};

    /**
     * Ends the share after a kick. On success closeHandler gets 0, which reports zero sharers and
     * refreshes the chat; on failure -1 shows a server error. With no network only a toast
     * appears.
     */
    public DialogInterface.OnClickListener kickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (newAlertDialogUtil != null)
                newAlertDialogUtil.dismiss();
            if (SystemUtil.isNetworkConnected(context))
            {
                new Thread()
                {
                    public void run()
                    {
                        Logger.log(Log.DEBUG, "zqw===close====roomId=" + roomId);
                        boolean flag = shareService.closeSharedLocation(new DefaultResultListener(), currentUserJid,
                                roomId);
                        Logger.log(Log.DEBUG, "zqw===close====flag=" + flag);
                        if (flag) {
                            closeHandler.sendEmptyMessage(0);
                        } else closeHandler.sendEmptyMessage(-1);
                    }
                }.start();
            } else
                ToastUtil.show(getResources().getString(R.string.io_exception));
        }
    };
    
    /**
	 * 上传位置信息到服务器
	 */
	public final void uploadLocation()
	{
		// Sends the latest fix on a worker thread. The fields are read when the thread runs, so a
		// newer fix may be sent instead of the one that triggered the call. Failures only show a
		// toast through networkErrorHandler, and nothing retries.
		new Thread()
		{
			public void run()
			{
				Logger.log(Log.DEBUG, "zqw=====getchangelocation--");
				if (SystemUtil.isNetworkConnected(context))
				{
					Logger.log(Log.DEBUG, "zqw=====changelocation--mLatitude==>mLatitude====>"
									+ latitude);
					Logger.log(Log.DEBUG, "zqw=====changelocation--mLontitude====>" + longitude);
					boolean flag = shareService.changeSharedLocation(
							new DefaultResultListener(), 
							currentUserJid,
							longitude, 
							latitude, 
							roomId) ;
					Logger.log(Log.DEBUG, "zqw=======mapchangegroup====" + flag);
					// A false result is treated as a server failure.
					if (!flag)
					{
						Message msg = new Message();
	                    msg.what = 1;
	                    networkErrorHandler.sendMessage(msg);
					}
				}
				else
				{
					Message msg = new Message();
                    msg.what = 0;
                    networkErrorHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * 获取定位状态的定时任务
	 */
	public class LocationTimerTask extends TimerTask
	{
		/**
		 * Runs on the Timer's thread every 5000 ms. It re-enters the share with the latest
		 * coordinates to get the current list, then posts the outcome to mapEnterHandler for the
		 * main thread.
		 */
		@Override
		public void run()
		{
			if (SystemUtil.isNetworkConnected(context))
			{
				// Reassigns the field shared with the main thread; entries the receiver added or
				// removed are replaced by this result.
				sharedLocations = shareService.enterSharedLocation(
						new DefaultResultListener(),
						currentUserJid, 
						longitude, 
						latitude, 
						roomId);
				// Null and empty both post -1, which leaves the existing markers in place.
				if (sharedLocations != null && sharedLocations.size() > 0)
				{
					Logger.log(Log.DEBUG,
							"zqw1123====ShareMapActivity==p856===mapEnterHandler   start  1====");
					mapEnterHandler.sendEmptyMessage(1);
				}
				else
				{
					Logger.log(Log.DEBUG, "zqw1123====ShareMapActivity==p859===mapEnterHandler   start  1====");
					mapEnterHandler.sendEmptyMessage(-1);
				}
			}
			else
			{
				Logger.log(Log.DEBUG, "zqw1123====ShareMapActivity==p864===mapEnterHandler   start  1====");
				mapEnterHandler.sendEmptyMessage(-2);
			}
		}
	}
	
	/**
	 * 	判断此用户在不在群里面
	 */
	public final boolean isInGroup(){
		// Only conference rooms can return true: the stored conference info must exist and have a
		// nonzero isUsed value. Example: a one-to-one room id returns false without any lookup.
		boolean isInGroup = false;
		if(roomId != null && roomId.contains("@conference")){//是否群聊天
			ConferenceInfo2 conferenceInfo = ConferenceDao.getInstance(context).getConfInfo(roomId);
			if(conferenceInfo != null && conferenceInfo.getIsUsed() != 0){
				isInGroup = true;
			}
		}
		Logger.log(Log.DEBUG,"pf----ChatActivity-----p820--isInGroup==》"+isInGroup);
		return isInGroup;
	}
	
	
	
}
