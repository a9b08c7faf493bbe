package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.view.widget.emoji.EmojiCircleFlowIndicator;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

import api.bridge.RecordApi;
import app.api.DefaultResultListener;
import logging.Logger;
import app.model2.PreferenceConfig;
import trace.ClickTracer;
import app.util.CoordinateConverter;
import app.util.ImageUtils;

/**
 * 首次登录引导页
 * 
 */
@SuppressLint("NewApi")
public class FirstLoginActivity extends BaseActivity {
	public ViewPager viewPager = null;
	public GuidePagerAdapter pagerAdapter = null;
	public int currentPage = 0;
	public EmojiCircleFlowIndicator circleIndicator;
	public List<View> pageViews = new ArrayList<View>();
	/**
	 * Indexed together with pageColors in initView, so both arrays need the same length. A shorter
	 * colour array throws ArrayIndexOutOfBoundsException.
	 */
	public int[] pageImages = { R.drawable.welcome_one, R.drawable.welcome_two, R.drawable.welcome_three,R.drawable.welcome_four,R.drawable.welcome_five };
	public int [] pageColors={Color.parseColor("#4e86d8"),Color.parseColor("#ff6c63"),Color.parseColor("#00b093"),Color.parseColor("#4e86d8"),Color.parseColor("#ffa251")};
	public LocationReceiver mMyLocationListener;
	public LocationClient locationClient;
	public RecordApi locationRequester;

	public FusedLocationProviderClient fusedLocationClient;
	public GoogleApiClient googleApiClient;
	/**
	 * Holds the last converted Google fix. Both stay 0 until one arrives.
	 */
	public double latitude = 0;
	public double longitude = 0;
	// 启动
	public OnClickListener startClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.onClickEnter(v);
			try {
				Intent intent = new Intent();
				intent.setClass(FirstLoginActivity.this, SelranoMainActivity.class);
				startActivity(intent);
				// Finishing means Back from the main screen does not return to the guide.
				finish();
			} finally {
				ClickTracer.onClickExit();
			}
		}
	};

	// 切换事件监听
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			ClickTracer.onPageSelectedEnter(arg0);
			try {
				currentPage = arg0;
				circleIndicator.setCurrentIndex(currentPage);
			} finally {
				ClickTracer.onPageSelectedExit();
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_login);
		Logger.log(Log.DEBUG, "zed============FirstLoginActivity=======onCreate== : ");
		// If construction throws, locationClient stays null and location is skipped. onDestroy and
		// the listener both check for null.
		try {
			locationClient = new LocationClient(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		locationRequester = new RecordApi();
		mMyLocationListener = new LocationReceiver();
		if (locationClient != null) {
			locationClient.registerLocationListener(mMyLocationListener);
			// Dereferences locationClient, so it is called only inside this check, and before
			// start().
			initLocationOptions();
			locationClient.start();
		}

		viewPager = (ViewPager) findViewById(R.id.more_viewPager);
		circleIndicator = (EmojiCircleFlowIndicator) findViewById(R.id.login_circle_view);

		initView();
	}

	/**
	 * 初始化引导页视图
	 */
	public final void initView() {

		// Clearing first keeps a repeated call from adding the pages twice.
		pageViews.clear();

		for (int i = 0; i < pageImages.length; i++) {
			View page = LayoutInflater.from(this).inflate(R.layout.last_image_view, null);
			ImageView iv = (ImageView) page.findViewById(R.id.start_image);
			Bitmap bitmap = ImageUtils.decodeResourceBitmap(context.getResources(), pageImages[i]);
			page.setBackgroundColor(pageColors[i]);
			iv.setImageBitmap(bitmap);
			TextView textview = (TextView) page.findViewById(R.id.startBtn);
			textview.setOnClickListener(startClickListener);
			pageViews.add(page);
		}

		// The adapter keeps this same list, not a copy, so changes to pageViews change the pager.
		pagerAdapter = new GuidePagerAdapter(context, pageViews);

		viewPager.addOnPageChangeListener(pageChangeListener);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPage);
		// Indicator dots equal the number of images, matching the page count.
		circleIndicator.setCircleCount(pageImages.length);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Also covers a fix that never arrived. The listener does the same after its first
		// callback.
		if (locationClient != null) {
			locationClient.stop();
			locationClient.unRegisterLocationListener(mMyLocationListener);
		}

		pageViews = null;
		pageImages = null;
		pagerAdapter = null;
	}

	@Override
	public void onResume() {
		// The flag is already true when BaseActivity.onResume runs.
		BaseActivity.islogin = true;
		super.onResume();
	}

	/**
	 * 指引画面数据适配器
	 * 
	 * 
	 */
	public class GuidePagerAdapter extends PagerAdapter {

		public List<View> pageViews = null;

		public GuidePagerAdapter(Context context, List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public void destroyItem(View v, int position, Object arg2) {
			// Skips positions past the end of the list.
			if (position < pageViews.size()) {
				((ViewPager) v).removeView(pageViews.get(position));
			}
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the view itself, so identity comparison is enough.
			return arg0 == arg1;
		}

	}

	// 获取当前活动地址
	public class LocationReceiver implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Only these types are uploaded. Any other type, or a null location, still reaches
				// the stop below.
				if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeCacheLocation || location.getLocType() == BDLocation.TypeOffLineLocation
						|| location.getLocType() == BDLocation.TypeOffLineLocationNetworkFail
						|| location.getLocType() == BDLocation.TypeNetWorkLocation) {

					PreferenceConfig preferenceConfig = getLoginConfig();
					if (preferenceConfig.getDescription() != null && !preferenceConfig.getDescription().equals("") && preferenceConfig.isEnabled() && !preferenceConfig.isVisible()) {
						new Thread() {
							@Override
							public void run() {
								// Network call off the main thread. uploadCurrentLocation takes longitude
								// before latitude, and getLoginConfig is read again when the
								// thread runs.
								locationRequester.uploadCurrentLocation(new DefaultResultListener(), getLoginConfig().getDefaultTitle(), location.getLongitude(), location.getLatitude());
							}
						}.start();
					}

				}
			}

			// One fix per client start: the client is stopped and the listener removed after the
			// first callback, whatever it held.
			if (locationClient != null) {
				locationClient.stop();
				locationClient.unRegisterLocationListener(mMyLocationListener);
			}

		}

	}

	/**
	 * The first call builds and connects the client. Later calls disconnect and reconnect it.
	 * onConnected then asks for the last location.
	 */
	public void initGoogleLocation(){
		if (googleApiClient==null){
			googleApiClient = new GoogleApiClient.Builder(getAppContext())
					.addApi(LocationServices.API)
					.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
						@Override
						public void onConnected(Bundle bundle) {
							Log.e("Fernwick","onConnected");
							registerRequestUpdate();
						}

						@Override
						public void onConnectionSuspended(int i) {
							Log.e("Fernwick","onConnectionSuspended");
						}
					}).addOnConnectionFailedListener(connectionResult -> Log.e("Fernwick","onConnectionFailed"))
					.build();
			googleApiClient.connect();
		}else {
			googleApiClient.disconnect();
			googleApiClient.connect();
		}
	}

	public void registerRequestUpdate() {
		// Listeners are registered with this activity, so the Tasks API drops them when the
		// activity stops.
		fusedLocationClient.getLastLocation().addOnCanceledListener(this,new OnCanceledListener() {
			@Override
			public void onCanceled() {
				Log.e("Fernwick","getLastLocation onCanceled");
			}
		}).addOnFailureListener(this,new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				Log.e("Fernwick","getLastLocation onFailure");
			}
		}).addOnSuccessListener(this,new OnSuccessListener<Location>() {
			@Override
			public void onSuccess(Location location) {
				Log.e("Fernwick","getLastLocation onSuccess");
				if (location!=null){
					LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
					// Google fixes pass through CoordinateConverter before storing or upload.
					// Baidu fixes are requested as bd09ll and sent unconverted.
					center = CoordinateConverter.convertCoordinate(center);
					latitude = center.latitude;
					longitude = center.longitude;
					Log.e("Fernwick","getLastLocation "+latitude+","+longitude);

					new Thread() {
						@Override
						public void run() {
							// Reads the fields when the thread runs, so a newer fix stored before
							// then is what gets sent.
							locationRequester.uploadCurrentLocation(new DefaultResultListener(), getLoginConfig().getDefaultTitle(), longitude, latitude);
						}
					}.start();
				}
			}
		});
	}


	// 设置定位参数
	public final void initLocationOptions() {
		LocationClientOption locationOption = new LocationClientOption();
		// 设置高精度模式
		locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 设置返回bd09ll坐标系
		locationOption.setCoorType("bd09ll");
		// 设置只有一次定位
		locationOption.setScanSpan(0);
		// 不需要地址信息
		locationOption.setIsNeedAddress(false);
		// 打开GPS
		locationOption.setOpenGps(true);
		// 设置wifi有效期
		locationOption.setWifiCacheTimeOut(5 * 60 * 1000);
		// 设置是否需要位置提醒
		locationOption.setLocationNotify(false);
		// 设置是否需要提供位置相关的语义化结果
		locationOption.setIsNeedLocationDescribe(false);
		// 设置是否需要poi结果
		locationOption.setIsNeedLocationPoiList(false);
		// 设置杀进程时的状态
		locationOption.setIgnoreKillProcess(false);
		// 设置是否忽略缓存异常
		locationOption.SetIgnoreCacheException(false);
		// 不允许模拟GPS
		locationOption.setEnableSimulateGps(false);
		locationClient.setLocOption(locationOption);
	}

}
