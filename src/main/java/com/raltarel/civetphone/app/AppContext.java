package com.raltarel.civetphone.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.request.target.ViewTarget;
import com.dortara.SelranoRTCEngine.SelranoRTCEngine;
import com.dortara.SelranoRTCEngine.core.EngineManager;
import com.dortara.SelranoRTCEngine.core.model.SelranoMessage;
import com.dortara.SelranoRTCEngine.util.Status;
import com.raltarel.civetphone.data.local.MoodDao;
import com.raltarel.civetphone.data.local.MoodDatabase;
import com.raltarel.civetphone.model.bean.message.WebRTCMessageBean;
import com.raltarel.civetphone.model.bean.message.WebRtcMessage;
import app.contact.MessageParser;
import app.message.BaseMsg;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.service.JobSchedulerService;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.FaceActivity;
import com.raltarel.civetphone.app.ui.LockActivity;
import com.raltarel.civetphone.app.ui.LoginActivity;
import com.raltarel.civetphone.app.ui.SubscribeDetailActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.MeetingStatus;
import com.raltarel.view.widget.DensityUtil;
import util.ToastHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.file.CustomProcessFileStrategy;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import api.bridge.AccountApi;
import api.bridge.LabelApi;
import api.bridge.RecordApi;

import app.contact.ImageCache;

import app.api.DefaultResultListener;
import app.download.XmlSecurityGuard;

import selrano.config.AppConstant;

import util.DateUtil;

import selrano.emoji.EmojiItem;

import app.file.FileUtil;

import logging.Logger;

import app.model2.ConfigOptions;
import app.model2.Contacts;
import app.model2.ModuleInfo;
import app.model2.PreferenceConfig;
import app.model2.SubscribeMainBean;

import app.pref.UpdateTimePrefs;

import request.RequestCallback;

import app.store.ConferenceDao;
import app.store.ContacterManager;
import app.store.DbHolder;
import app.store.MallStore;
import app.store.MessageDao;
import app.store.NoticeManager;
import app.store.RecommendManager;
import app.store.SafeLoginStore;
import app.store.SubscribeManager2;
import app.store.SubscribeThemeDao2;
import app.store.VCardDao;
import app.store.VCardRemoteManager;

import trace.ClickTracer;

import util.ActionSheetItem;
import request.AddressRequest;
import app.util.BaiduLocationHelper;
import app.util.SelranoUtil;
import r1.CallRecordDao;
import s1.CallNoteService;
import app.util.CoordinateConverter;
import app.download.DownloadManager2;
import util.StringUtil;
import app.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AppContext extends Application {
	public static final String ALREADYSUB = "-1";
	public static final String DEFAULT_THEME_NAME = "defaultThemeIndex";
	public static Display windowDisplay;
	/** 图片下载为middle级别像素：较大 */
	public static final int IMAGE_MIDDLE_WIDTH = 300;
	public static final int IMAGE_MIDDLE_HEIGHT = 500;
	public static final int IMAGE_MIDDLE_WIDTH_VERTICAL = 300;
	public static final int IMAGE_MIDDLE_HEIGHT_VERTICAL = 500;
	/** 图片下载为small级别像素：较小 */
	public static final int IMAGE_REQUIRED_SMALL_SIZE = 100;

	/** 图片下载为Large级别像素：宽高 */
	public static final int IMAGE_LARGE_SIZE = 500;
	public static final String MSGCONTENT = "MsgContent";

	/** 个人中心默认图片压缩比例 **/
	public static final int PERSONAL_INFO_IMAGE_DOWNLOAD_SCALE = 100;

	/** 朋友圈默认图片压缩比例 **/
	public static final int FRIEND_CIRCLE_IMAGE_DOWNLOAD_SCALE = 300;

	public static int IMAGE_CONTACT_EMPTY_SIZE = 300;
	
	public static int PERSONAL_ALBUM_EMPTY_SIZE = 300;
	/**用户协议默认文字缩放比例**/
	public static int USERPROTOCOL_TEXT_SCALE_RATIO = 300;
	
	/** 默认朋友圈背景 **/
	public static int FRIEND_CIRCLE_BG_SIZE = 200;
	/** 朋友圈图片压缩 **/
	public static int FRIEND_CIRCLE_IMG_SIZE = 100;
	/** 朋友图片压缩 **/
	public static int FRIEND_CIRCLE_IMG_SCALE_SIZE = 5;
	/** 朋友圈表情大小 **/
	public static int FRIEND_CIRCLE_SMILEY_SIZE = 30;
	
	/** 个人详细的图片压缩 **/
	public static int FRIEND_INFO_IMG_SIZE = 100;
	public static int FRIEND_INFO_IMG_SCALE_SIZE = 10;
	
	public static int APP_DETAIL_IMG_WIDTH = 400;
	public static int SMILEY_SIZE = 30;
	public static int smileyPageNum;
	
	/**无广告的间隔时间**/
	public static long oaAdInvernalTime = 3L;
	

	public ThemePreferenceListener preferenceListener = new ThemePreferenceListener();
	public static SharedPreferences sp;

	public List<String> members = new ArrayList<String>();
	public Map<String, MeetingStatus> memberstate = new HashMap<String, MeetingStatus>();
	public int openPhone = 0;

	public static final String MEN = "男";
	public Contacts myContact;
	public boolean isForeGround = false;
	public String flag = "";
	public String mettingID;
	public static int themeId;
	public static int themeIndex;// index of theme style

	public static Context appContext;
	public static boolean hidden = true;//默认

	public Map<String, EmojiItem> emojiMap;

	public static boolean settingChange;

	public static boolean LOCK_SHOW;

	public Map<String, ArrayList<String>> mobileContact = new HashMap<String, ArrayList<String>>();

	public static DefaultResultListener errorListener;

	public static LocalBroadcastManager localBroadcastManager;

	public static int ConfigEnvType = 1;

    public Timer timer;
    public TimerTask timerTask;

    public static int timerInterval = 10 * 60 * 1000;
    public static IMMessage message;
	public static boolean isBottomDialogOpen;
	public static Handler searchChannelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.log(Log.DEBUG,"zgp414----msg.what-----"+msg.what+"---msg.arg2---"+msg.arg2);
			// what 1 with arg2 > 0 opens the subscription detail using the lower-cased jid. A null
			// bean or empty jid does nothing. what 1 with arg2 <= 0, and what 0, show the
			// no-channel toast. Other values are ignored.
			if (msg.what == 1) {
				if (msg.arg2 > 0){
					SubscribeMainBean bean = (SubscribeMainBean) msg.obj;
				if(bean!=null){
					Logger.log(Log.DEBUG,"zgp414----bean.getUserJID()-----"+bean.getUserJid()+"---bean.getSelranoId()---"+bean.getSubscribeName());
					String userJID=bean.getUserJid();
					if(StringUtil.hasValue(userJID)){
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                    	intent.setClass(getContext(), SubscribeDetailActivity.class);
                    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    	bundle.putString("sourcefrom", AppConstant.normalTypeName);
                    	bundle.putString("public_id", userJID.toLowerCase());
                    	intent.putExtras(bundle);
                    	getContext().startActivity(intent);
					}
				}
				}else{
					ToastHelper.show(getAppContext().getResources().getString(R.string.no_channel));
				}
			} else if(msg.what == 0){
				ToastHelper.show(getAppContext().getResources().getString(R.string.no_channel));
			}
		}
	};

	public BaiduLocationHelper locationClient; 
	public RecordApi locationUploader;
	public static int isOpenBall;
	public static int suspendedBallLeft;
	public static int suspendedBallRight;
	public static int suspendedBallTop;
	public static int suspendedBallBottom;
	public static int SUSPENDED_BALL_SIZE = 64;
	public static Thread.UncaughtExceptionHandler defaultUncaughtHandler;
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	public static boolean isHorizontal;
	/** Sizes in px that lists and panels use, set from the screen in onCreate. */
	public static int iconSize, imageSize, emptyImageSize, emojiSize, defaultEmojiSize, featureColumnWidth;
	public static Display display;
	/** Pages last shown by the emoji and function pagers. */
	public static int currentPage, currentEmojiPage;
	/** 1 where the company directory (organisation) is used beside the private contacts. */
	public static int orgMode = 1;
	public static int tabMode, contactPageMode, appMode, hiddenMode;
	/** Timing (ms) of the comments that scroll over a mood. */
	public static final long MOOD_TANMU_ANIN_DURATION = 500, MOOD_TANMU_TIMER_INTERVAL = 4000, MOOD_TANMU_DELAY = 3000;
	/** Flipped whenever the contacts change, so the contact page knows to load them again. */
	public static boolean contactState;
	/** The state of the SIP (phone) call that runs now. */
	public static boolean isInSiplCall, Canstartfloat = true, isAppOnPaused, isConnected, needNotic, isNeedShow,
			isDynamicWhenBack, isCancelBySelf;
	public static int receiverCode;
	public static String userjid = "", remoteFrom = "", OthersPhone = "", DynamicPhone = "";
	/** SIP calls: display name to user jid, and display name to "number hidden". */
	public static Map<String, String> sipAudioCallList = new HashMap<String, String>();
	public static Map<String, Boolean> sipAudioCallDynamicList = new HashMap<String, Boolean>();
	/** Members picked on the contact choosers (jid to true). */
	public Map<String, Boolean> selectedMembers = new HashMap<String, Boolean>();
	/** Numbers picked for a phone meeting. */
	public List<String> selectedPhones = new ArrayList<String>();
	public boolean isNeedSave;
	public Activity activity;
	public static SelranoRTCEngine mSelranoRTCEngine;
	public BroadcastReceiver webRTCReceiver;
	 public static Handler msgHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				Bundle data = msg.getData();
				String content = null;
				if (data != null) {
					content = data.getString(MSGCONTENT);
				}
				// For every code, a non-null MsgContent in the data bundle replaces the default
				// localized message.
				switch (msg.what)
				{
				case 1000 :
					if(content != null){
						ToastHelper.show(content);
						
					}else{
						ToastHelper.show(tansStringToCorrectLanguage(R.string.server_exception));
					}
					break;
				case 1001 :
					if(content != null){
						ToastHelper.show(content);
					} else{
						ToastHelper.show(tansStringToCorrectLanguage(R.string.client_protocol_exception));
					}
					break;
				case 1002 :
					if(content != null){
						ToastHelper.show(content);
					} else{
						ToastHelper.show(tansStringToCorrectLanguage(R.string.io_exception));
					}
					break;
				case 1003:case 1004:case 1005 :
					if(content != null){
						ToastHelper.show(content);
					} else{
						ToastHelper.show(tansStringToCorrectLanguage(R.string.data_exception));
					}
					break;
				case 1007:
					// 只在程序处于前台时提示连接超时
					ActivityManager lActivityManager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningAppProcessInfo> lRunningProcesses =  lActivityManager.getRunningAppProcesses();
					for(ActivityManager.RunningAppProcessInfo processInfo : lRunningProcesses){
						// The toast is shown only when this package's process importance is below
						// IMPORTANCE_VISIBLE. Lower values are more important, so this means the
						// process is in the foreground.
						if(processInfo.processName.compareTo("com.raltarel.civetphone")==0 && processInfo.importance < ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE){
							if(content != null){
								ToastHelper.show(content);
							}else{
								ToastHelper.show(tansStringToCorrectLanguage(R.string.Connect_timeout_exception));
							}
						}
					}
					break;
				default:
					if(content != null){
						ToastHelper.show(content);
					} else{
						ToastHelper.show(tansStringToCorrectLanguage(R.string.unkonw_exception));
					}
					break;			  
				}
				super.handleMessage(msg);
			}
		};

	public double latitude = 0.0;
	public double longitude = 0.0;

	public BaiduLocationHelper secondLocationClient;

	public static int HVAE_ORG = 1;

	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	} ;

	public static void logConnectionFailure(ConnectionResult connectionResult) {
		Log.e("Childtom", "onConnectionFailed");
	}

	public static void saveAdvertisingId() {
		try {
			AddressRequest addressRequest = AddressRequest.getInstance(appContext);
			String advertisingId = addressRequest.getAdvertisingId();

			// A null or empty id is not written, so any previously stored id is kept.
			if (advertisingId != null && advertisingId.length() > 0) {
				MMKV defaultMMKV = MMKV.defaultMMKV();
				defaultMMKV.encode("ADVERTISING_ID", advertisingId);
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void updateLocale(Resources resources, Locale locale) {
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.locale = locale;
		resources = new Resources(resources.getAssets(), resources.getDisplayMetrics(), configuration);
	}

	public GoogleApiClient googleApiClient;
	public FusedLocationProviderClient fusedLocationClient;

	public AppContext() {
        ClipData.newPlainText("selrano","");
	}

	public void initThemeStyles() {
		themeStyles = new int[]{R.style.OyeTheme, R.style.OyeTheme2, R.style.OyeTheme3_blur};
	}

	public static Context getContext() {
		return appContext;
	}

	public static AppContext getInstance() {
		return (AppContext) appContext;
	}

	/** True once onCreate has set up the application. */
	public static boolean isInitialized() {
		return appContext != null;
	}

	public static boolean getContactState() {
		return contactState;
	}

	public static void setContactState(boolean state) {
		contactState = state;
	}

	/** The signed-in user's id. */
	public static String getCurrentUserId() {
		return SelranoUtil.getLoginConfig(appContext).getUserId();
	}

	/** The screen that shows the contact choosers. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public static SelranoRTCEngine getmSelranoRTCEngine() {
		if (mSelranoRTCEngine == null) {
			mSelranoRTCEngine = new SelranoRTCEngine();
		}
		return mSelranoRTCEngine;
	}

	public boolean verifyEnabled = true;

	public static Context getAppContext() {
		return appContext;
	}

	public static DefaultResultListener getErrorListener() {
		DefaultResultListener listener = errorListener;
		// Falls back to a new XmlSecurityGuard when no listener is set, so callers never receive
		// null.
		return listener == null ? new XmlSecurityGuard() : listener;
	}

	public static int getHiddenStatus() {
		// Inverted mapping: not hidden returns 1, hidden returns 0.
		if (hidden == false)
			return 1;
		else
			return 0;
	}

	public static int getThemeIndex() {
		return themeIndex;
	}

	public static LocalBroadcastManager getLocalBroadcastManager() {
		return localBroadcastManager;
	}

	public static Handler getMsgHandler() {
		return msgHandler;
	}

	public static Handler getSearchChannelHandler() {
		return searchChannelHandler;
	}

	public int[] themeStyles;

	public static boolean isHidden() {
		return hidden;
	}

	public static void setHidden(boolean isHidden) {
		hidden = isHidden;
	}

	public static boolean isSettingChange() {
		return settingChange;
	}

    public static void setSettingChange(boolean settingChange) {
        AppContext.settingChange = settingChange;
    }

	// reload theme by preference value. preferenceIndex:
	// themeStyles[preferenceIndex]
	public void reloadTheme(int[] themeStyles) {
		int defaultThemeIndex = 2;
		sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The stored index must lie within themeStyles (0..2). The default 2 selects
		// OyeTheme3_blur.
		themeIndex = sp.getInt(DEFAULT_THEME_NAME, defaultThemeIndex);
		themeId = themeStyles[themeIndex];
	}

	public static void cleanCache() {
		WebStorage webStorage = WebStorage.getInstance();
		if (webStorage != null) {
			webStorage.deleteAllData();
		}
		try {
			android.webkit.WebStorage androidWebStorage = android.webkit.WebStorage.getInstance();
			if (androidWebStorage != null) {
				androidWebStorage.deleteAllData();
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
		File dir = new File(SelranoUtil.getDataDir(appContext) + "/cache/");
		deleteFilesByDirectory(new File(SelranoUtil.getDataDir(appContext) + "/app_webview/Cache"));
		deleteFilesByDirectory(new File(SelranoUtil.getDataDir(appContext) + "/app_x5webview/Cache"));
		deleteFilesByDirectory(dir);
		// WebView is created here, so cleanCache() must be called on the main thread.
		WebView dWebView = new WebView(appContext);
		dWebView.clearCache(true);

		
		if(Build.VERSION.SDK_INT >= 22){
			CookieManager.getInstance().removeAllCookies( null );
			CookieManager.getInstance().flush();
		}
		else{
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.flush();
			cookieManager.removeAllCookies( null );
			cookieManager.removeSessionCookies( null );
			cookieManager.flush();
		}
		
		deleteWebCache();

		// 删除cache目录下300天前的文件
		clearCache(appContext, 3 * 100);	
		
	}
	
	public static void clearCache(Context context, int days) {
		deleteOldFiles(context.getCacheDir(), days);
	}

	/**
	 * 递归删除目录下修改时间早于指定天数的文件，返回删除的文件数
	 */
	public static int deleteOldFiles(File dir, int days) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				// If listFiles() returns null or a delete throws, the exception is caught and the
				// count deleted so far is returned.
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += deleteOldFiles(child, days);
					}
					// The day count is multiplied as a long. For 300 days that is 25,920,000,000
					// ms, which would overflow an int. Subdirectories are emptied first so their
					// own age check can delete them. A directory that still holds newer files
					// fails delete() and is not counted.
					if (child.lastModified() < new Date().getTime() - days * 86400000L && child.delete()) {
						deletedFiles++;
					}
				}
			} catch (Exception e) {
				// 出错时返回已删除的数量
			}
		}
		return deletedFiles;
	}
	
	public static void cpuInfoReset() {
		appContext.getSharedPreferences(SelranoUtil.userPrefsName, MODE_PRIVATE).edit()
		.putBoolean("cpuInfoIsSaved", false)
		.commit();
	}

	public static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			// Only direct children are deleted. A non-empty subdirectory survives, and then the
			// directory itself is not removed either.
			for (File item : directory.listFiles()) {
				item.delete();
			}
			directory.delete();
		}
	}


	public static void deleteWebCache() {
		FileUtil.deleteFiles(SelranoUtil.getDataDir(appContext) + "/cache/");
		FileUtil.deleteFiles(SelranoUtil.getDataDir(appContext) + "/app_webview/");
		FileUtil.deleteFiles(SelranoUtil.getDataDir(appContext) + "/app_x5webview/");
		QbSdk.clearAllWebViewCache(appContext, true);
	}
  
	/**
	 * 初始化
	 */
	@Override
	public void onCreate() {
        ClickTracer.init(this);
		super.onCreate();


		//解决WebView多进程数据同步问题 
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
		
		System.out.println("zgp777---AppContext---Build.VERSION.SDK_INT----" + Build.VERSION.SDK_INT);
        int jobServiceVersion = 21;
		// Both branches bind the same service, so it is bound on API 21 and above. Below 21
		// nothing is bound.
		if (Build.VERSION.SDK_INT >= jobServiceVersion && Build.VERSION.SDK_INT <= 28) {
			bindService(new Intent(this,
					JobSchedulerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		}else if (Build.VERSION.SDK_INT > 28){
			bindService(new Intent(this,
					JobSchedulerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		}
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);

		OkDownload.setSingletonInstance(new OkDownload.Builder(this).processFileStrategy(new CustomProcessFileStrategy())
				.build());
		/* SDK内核初始化周期回调，包括加载状态。 */
		QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
			@Override
			public void onCoreInitFinished() {}

			/**
			 * 预初始化结束
			 *
			 * @param isX5 是否使用X5内核
			 */
			@Override
			public void onViewInitFinished(boolean isX5) {
				// x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
				Logger.log(Log.DEBUG, "oooyp==== 内核加载是否完成 " + isX5);
			}
		});
		QbSdk.setTbsListener(new TbsListener() {
			@Override
			public void onDownloadFinish(int i) {

			}

			/**
			 * 安装完成回调
			 * @param i 结束码
			 */
			@Override
			public void onInstallFinish(int i) {

			}

			/**
			 * 下载进度回调
			 *
			 * @param progress  当前进度
			 */
			@Override
			public void onDownloadProgress(int progress) {
				Logger.log(Log.DEBUG, "oooyp==== 内核下载进度为 " + progress);
			}
		});
		//支持，非wifi环境下也允许内核下载
		QbSdk.setDownloadWithoutWifi(true);

        ViewTarget.setTagId(R.id.tag_glide);
        // appContext is assigned only at this point. getContext() and getAppContext() return null
        // for any code above this line, so nothing that uses the static context may be moved
        // before it.
        appContext = getApplicationContext();
        SelranoRTCEngine.initialize(this);
        getmSelranoRTCEngine().setiEventHandler(rtcEventHandler);

        initThemeStyles();
        reloadTheme(themeStyles);
        // used to change theme
        getSp().registerOnSharedPreferenceChangeListener(
                preferenceListener);
        initDebug();

        //友盟的统计分析
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);// 手动埋点的模式

        // Privacy agreement must be given before SDKInitializer.initialize() and before the
        // location helpers below are constructed.
        LocationClient.setAgreePrivacy(true);
        SDKInitializer.setAgreePrivacy(this, true);
        SDKInitializer.initialize(this);
        // MMKV must be initialised before the advertising-id thread below calls
        // MMKV.defaultMMKV().
        MMKV.initialize(this);
        EmojiCompat.init(new BundledEmojiCompatConfig(getApplicationContext()));


        //init location数据上传
        locationUploader = new RecordApi();
        try {
			locationClient = new BaiduLocationHelper(
					getApplicationContext());
		}  catch (Exception e) {
			e.printStackTrace();
		}
		try {
			secondLocationClient = new BaiduLocationHelper(
					getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger
				.log(3, "zgp323---uploadloction---registerLocationListener----");
		locationClient.registerListener(locationListener);
		LocationClientOption option = locationClient
				.getOption();
		// 设置定位模式为低功耗
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setScanSpan(0);
		// 是否在杀死进程后继续获取后台的地理坐标信息。设置为true即为继续后台获取。
		option.setIgnoreKillProcess(true);
		// 设置自己的options
		BaiduLocationHelper.applyOption(option);

		secondLocationClient.registerListener(secondLocationListener);
		LocationClientOption secondoption = secondLocationClient
				.getOption();
		secondoption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		secondoption.setScanSpan(0);
		// 是否在杀死进程后继续获取后台的地理坐标信息。设置为true即为继续后台获取。
		secondoption.setIgnoreKillProcess(true);
		// 设置自己的options
		BaiduLocationHelper.applyOption(secondoption);

        //保存设备的广告标识符
		new Thread(()-> {
			saveAdvertisingId();
		}).start();


		errorListener = new XmlSecurityGuard();
		//初始化LocalBroadcastManager
		localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
		registerWebRTCReceiver();
		// Get display metrics to see if we scale images
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 根据像素密度来定义图片尺寸
		float density = dm.density;
		// Converts density to dpi and width to dp. For example, density 3.0 gives dpi 480, and
		// 1080 px becomes (int)(1080 / 3.0 + 0.5) = 360 dp.
		int dpi = (int) (160 * density);

		int widthPixels = dm.widthPixels;
		widthPixels = (int) (widthPixels / density + 0.5f);


		// Branches are checked from highest dpi down, so the first matching threshold wins. Only
		// the 240 bucket derives sizes from the width. At density 1.5 and 720 px the width is 480
		// dp, giving FRIEND_INFO_IMG_SIZE 120 and APP_DETAIL_IMG_WIDTH 384.
		if (dpi >= 640) {
			SMILEY_SIZE = 75;
			FRIEND_CIRCLE_IMG_SIZE = 280;
			FRIEND_INFO_IMG_SIZE = 200;
			FRIEND_INFO_IMG_SCALE_SIZE = 12;
			FRIEND_CIRCLE_IMG_SCALE_SIZE = 10;
			APP_DETAIL_IMG_WIDTH = 600;
			FRIEND_CIRCLE_SMILEY_SIZE = 80;
			USERPROTOCOL_TEXT_SCALE_RATIO = 300;
			IMAGE_CONTACT_EMPTY_SIZE = com.raltarel.view.widget.DensityUtil.toPx(getResources(), 200);
			PERSONAL_ALBUM_EMPTY_SIZE = com.raltarel.view.widget.DensityUtil.toPx(getResources(), 200);
		} else if (dpi >= 480) {
			SMILEY_SIZE = 65;
			FRIEND_CIRCLE_IMG_SIZE = 200;
			FRIEND_INFO_IMG_SIZE = 150;
			FRIEND_INFO_IMG_SCALE_SIZE = 10;
			FRIEND_CIRCLE_IMG_SCALE_SIZE = 8;
			APP_DETAIL_IMG_WIDTH = 600;
			FRIEND_CIRCLE_SMILEY_SIZE = 50;
			USERPROTOCOL_TEXT_SCALE_RATIO = 300;
			IMAGE_CONTACT_EMPTY_SIZE = com.raltarel.view.widget.DensityUtil.toPx(getResources(), 200);
			PERSONAL_ALBUM_EMPTY_SIZE = com.raltarel.view.widget.DensityUtil.toPx(getResources(), 200);
		} else if (dpi >= 320) {
			SMILEY_SIZE = 45;		
			FRIEND_CIRCLE_IMG_SIZE = 150;
			FRIEND_INFO_IMG_SIZE = 120;
			FRIEND_INFO_IMG_SCALE_SIZE = 10;
			FRIEND_CIRCLE_IMG_SCALE_SIZE = 6;
			APP_DETAIL_IMG_WIDTH = 400;
			FRIEND_CIRCLE_SMILEY_SIZE = 40;
			USERPROTOCOL_TEXT_SCALE_RATIO = 300;
			IMAGE_CONTACT_EMPTY_SIZE = com.raltarel.view.widget.DensityUtil.toPx(getResources(), 150);
			PERSONAL_ALBUM_EMPTY_SIZE = com.raltarel.view.widget.DensityUtil.toPx(getResources(), 150);
		} else if (dpi >= 240){
			FRIEND_CIRCLE_IMG_SIZE = 120;
			FRIEND_INFO_IMG_SIZE =  widthPixels / 4;
			FRIEND_INFO_IMG_SCALE_SIZE = 10;
			FRIEND_CIRCLE_IMG_SCALE_SIZE = 6;
			APP_DETAIL_IMG_WIDTH =widthPixels * 4 / 5;
			SMILEY_SIZE = 30;
			FRIEND_CIRCLE_SMILEY_SIZE = 25;
			USERPROTOCOL_TEXT_SCALE_RATIO = 300;
			IMAGE_CONTACT_EMPTY_SIZE = com.raltarel.view.widget.DensityUtil.toPx(getResources(), 150);
			PERSONAL_ALBUM_EMPTY_SIZE = com.raltarel.view.widget.DensityUtil.toPx(getResources(), 150);
		} else if (dpi >= 213){
			FRIEND_CIRCLE_IMG_SIZE = 150;
			FRIEND_INFO_IMG_SIZE =  120;
			FRIEND_INFO_IMG_SCALE_SIZE = 10;
			FRIEND_CIRCLE_IMG_SCALE_SIZE = 6;
			APP_DETAIL_IMG_WIDTH =400;
			SMILEY_SIZE = 30;
			FRIEND_CIRCLE_SMILEY_SIZE = 22;
			USERPROTOCOL_TEXT_SCALE_RATIO = 300;
			IMAGE_CONTACT_EMPTY_SIZE = com.raltarel.view.widget.DensityUtil.toPx(getResources(), 150);
			PERSONAL_ALBUM_EMPTY_SIZE = com.raltarel.view.widget.DensityUtil.toPx(getResources(), 150);
		}else{
			SMILEY_SIZE = 30;
			FRIEND_CIRCLE_IMG_SIZE = 120;
			FRIEND_INFO_IMG_SIZE =  120;
			FRIEND_INFO_IMG_SCALE_SIZE = 10;
			FRIEND_CIRCLE_IMG_SCALE_SIZE = 6;
			APP_DETAIL_IMG_WIDTH =400;
			FRIEND_CIRCLE_SMILEY_SIZE = 15;
			USERPROTOCOL_TEXT_SCALE_RATIO = 300;
			IMAGE_CONTACT_EMPTY_SIZE = com.raltarel.view.widget.DensityUtil.toPx(getResources(), 150);
			PERSONAL_ALBUM_EMPTY_SIZE = com.raltarel.view.widget.DensityUtil.toPx(getResources(), 150);
		}
		// Get window display
		windowDisplay = ((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display = windowDisplay;
		iconSize = DensityUtil.toPx(getResources(), 40);
		imageSize = FRIEND_CIRCLE_IMG_SIZE;
		emptyImageSize = IMAGE_CONTACT_EMPTY_SIZE;
		emojiSize = defaultEmojiSize = SMILEY_SIZE;
		featureColumnWidth = dm.widthPixels / 4;

		// 保存默认的crash handler，并换成写崩溃日志的handler
		if (AppConstant.resetDone) {
			defaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
		}

		DisplayMetrics dm1 = getResources().getDisplayMetrics();
		int walight = dm1.widthPixels;
		int walighth = dm1.heightPixels;
		// Places the floating ball 10dp from the right edge and centres it vertically. With 64dp =
		// 192 px, 10dp = 30 px, and a 1080x2340 screen: left 858, right 1050, top 1074, bottom
		// 1266.
		suspendedBallLeft = walight
				- DensityUtil.toPx(getAppContext().getResources(), SUSPENDED_BALL_SIZE) -  DensityUtil.toPx(getAppContext().getResources(), 10);
		suspendedBallRight = walight
				- DensityUtil.toPx(getAppContext().getResources(), 10);
		suspendedBallTop = walighth / 2 - DensityUtil.toPx(getAppContext().getResources(), SUSPENDED_BALL_SIZE) / 2;
		suspendedBallBottom = walighth / 2 + DensityUtil.toPx(getAppContext().getResources(), SUSPENDED_BALL_SIZE) / 2;

		activityLifecycleHelper = new DownloadManager2();
        registerActivityLifecycleCallbacks(activityLifecycleHelper);

	}

	public DownloadManager2 activityLifecycleHelper;

    public void onSlideBack(boolean currentIsFinishing , float offset){
        if(activityLifecycleHelper !=null){
            Activity topActivity = activityLifecycleHelper.getTopActivity();
            if(topActivity != null){
                View contentView = topActivity.findViewById(android.R.id.content);
                if(currentIsFinishing){
                    contentView.setX(contentView.getLeft());
                }else{
                    //nextactivity的位置 -w/3到0;
                    int w = getResources().getDisplayMetrics().widthPixels;
                    // Slides the underlying page from -w/3 toward 0. With w = 1080 and offset 540,
                    // x = -360 + 180 = -180, and it reaches 0 when offset equals w.
                    contentView.setX( -w/3 + offset/3f );
                }
            }
        }

    }

	public void initDebug(){
	}

	public void reductionClipBoard() {
	}

	/**
	 * 把崩溃信息写入日志文件，返回文件名
	 */
	public static String writeCrashLog(Throwable throwable) {
		// The file is named "<defaultTitle>-crash-yyyy-MM-dd-HH-mm-ss.log" inside
		// AppConstant.logFolderPath. On success the name is stored as the login config's user name
		// and the config is unlocked. It returns null if writing fails.
		StringBuffer sb = new StringBuffer();
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		Throwable cause = throwable.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);

		String date = dateFormat.format(new Date());
		String SELRANOVersion = SelranoUtil.getLoginConfig(getAppContext())
				.getDefaultTitle();
		String fileName = SELRANOVersion + "-crash-" + date + ".log";

		File dir = new File(AppConstant.logFolderPath);
		if(!dir.exists()) {
			dir.mkdirs();
		}

		File file = new File(dir, fileName);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			fos.write(sb.toString().getBytes());
			fos.close();

			PreferenceConfig bean = SelranoUtil.getLoginConfig(getAppContext());
			bean.setLocked(false);
			bean.setUserName(fileName);
			SelranoUtil.saveLoginConfig(getAppContext(),bean);

			return fileName;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void uploadLocation(AppContext mainApp, BDLocation location) {
        mainApp.uploadLocation(location);
    }

	public static BaiduLocationHelper getLocationClient(AppContext mainApp) {
        return mainApp.locationClient;
    }

	public static BDAbstractLocationListener getLocationListener(AppContext mainApp) {
        return mainApp.locationListener;
    }

	public static void uploadGpsLocation(AppContext mainApp, BDLocation location) {
        mainApp.uploadGpsLocation(location);
    }

	public static String getCrashLogName(Throwable throwable) {
		return writeCrashLog(throwable);
	}

	public static Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable throwable) {
			// The log is written before delegating, so the file exists before the default handler
			// ends the process.
			getCrashLogName(throwable);
			AppContext.getDefaultUncaughtHandler().uncaughtException(thread, throwable);
		}
	};

	public static Thread.UncaughtExceptionHandler getDefaultUncaughtHandler() {
		return defaultUncaughtHandler;
	}

	public static double getLatitude(AppContext mainApp) {
		return mainApp.latitude;
	}

	public static double setLatitude(AppContext mainApp, double latitude) {
		mainApp.latitude = latitude;
		return latitude;
	}

	public static double getLongitude(AppContext mainApp) {
		return mainApp.longitude;
	}

	public static double setLongitude(AppContext mainApp, double longitude) {
		mainApp.longitude = longitude;
		return longitude;
	}

	public static RecordApi getLocationUploader(AppContext mainApp) {
		return mainApp.locationUploader;
	}

	public static void checkAccountStatus(AppContext mainApp, PreferenceConfig config) {
		mainApp.checkAccountStatus(config);
	}

	public boolean checkBrowser(String pkg) {
		// A null or empty name returns false. GET_UNINSTALLED_PACKAGES also matches packages
		// uninstalled with their data kept.
		if (pkg != null && !"".equals(pkg)) {
			try {
				getPackageManager().getApplicationInfo(pkg,
						PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
			return true;
		}
		return false;
	}

	public boolean isVerify() {
		return verifyEnabled;
	}

	public void setVerify(boolean verify) {
		this.verifyEnabled = verify;
	}

	/**
	 * 获取当前处于栈顶的activity的类名，无论其是否属于当前应用
	 */
	public String getCurrentActivity(Context context){
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
		if(!info.isEmpty() && info.get(0) != null && info.get(0).topActivity != null ){
			ComponentName topActivity = info.get(0).topActivity;
			// Keeps only the simple class name after the last '.'. For example,
			// "com.a.b.MainActivity" becomes "MainActivity".
			return topActivity.getClassName().substring(topActivity.getClassName().lastIndexOf(46) + 1,topActivity.getClassName().length());
		}
		return null;
	}


	/**
	 * 判断app是否在前台
	 */
	public boolean isRunningForeground(Context context) {
        boolean flag = false;
        boolean isForeground = getActivityLifecycleHelper().isForeground();
        flag = !isForeground;

        return flag;


	}

    /**
     * 判断指定的activity是否在栈顶
     */
    public boolean isRunningForeground(Context context,String activityName) {
        boolean flag = false;
        boolean isForeground = false;

        if(context!=null && !TextUtils.isEmpty(activityName)) {

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);

            // Compares against the fully qualified class name of the top activity.
            if(info!=null && info.size()>0 && activityName.equals( info.get(0).topActivity.getClassName() ) ){
                isForeground = true;
            }


        }

        flag = isForeground;
        return flag;
    }

	public ModuleInfo getLocalApkInfor() {
		ModuleInfo appInfor = new ModuleInfo();
		String packageName = "com.raltarel.civetphone";
		// If the package is not found, id stays -1 and url stays "". versionCode goes into id and
		// versionName into url.
		int versionCode = -1;
		String version = "";
		try {
			versionCode = appContext
					.getPackageManager()
					.getPackageInfo(
							packageName,
							0).versionCode;
			version = appContext
					.getPackageManager()
					.getPackageInfo(
							packageName,
							0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		appInfor.setId(versionCode);
		appInfor.setUrl(version);
		return appInfor;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	/**
	 * 关闭除主界面以外的所有Activity
	 */
	public void finishAllActivity() {
		for (Activity activity : activities) {
			if (!(activity instanceof SelranoMainActivity))
				activity.finish();
		}
	}

	public List<Activity> activities = new LinkedList<Activity>();

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The string resource id always travels under this key, whatever the logout reason.
			// The remote session is logged out before local logout() clears state.
			int resourceId = msg.getData().getInt("logout_account_forbidden");
			ToastUtil.showText(AppContext.getAppContext(), AppContext.getAppContext().getString(resourceId), Toast.LENGTH_LONG);
			IMConnection remoteService = NotifyService.remoteService;
			if (remoteService != null) {
				try {
					remoteService.logout();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			logout();
		}
	};

	public SharedPreferences getSp() {
		return sp;
	}


	//百度地图Listener
	public BDAbstractLocationListener secondLocationListener = new BDAbstractLocationListener() {
        @Override
        public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
            super.onConnectHotSpotMessage(connectWifiMac, hotSpotState);
        }

        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
            super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
        }

        @Override
        public void onReceiveLocation(final BDLocation bdLocation) {
            Logger.log(Log.DEBUG, "oooyp==== bdLocation.getLocType()-------" + bdLocation.getLocType());
            // Fixes whose type is 62, 63, 67 or 167 are ignored. Nothing is stored, uploaded or
            // geocoded, and the client is not stopped on this path.
            if (bdLocation.getLocType() != 167
                    && bdLocation.getLocType() != 63 && bdLocation.getLocType() != 62 && bdLocation.getLocType() != 67) {
                // cityPrefs is created lazily here because the geocoding task below writes to it.
                if (getCityPrefs(AppContext.this) == null)
                    setCityPrefs(AppContext.this,
                            getSharedPreferences("location_city", MODE_PRIVATE));
                String x = "", y = "";
                SharedPreferences preferences = getAppContext()
                        .getSharedPreferences(SelranoUtil.userPrefsName, MODE_PRIVATE);
                x = preferences.getString("locationx", "");
                y = preferences.getString("locationy", "");
                // locationx holds longitude and locationy holds latitude. Both LatLng points are
                // built in that same order. Unlike the primary listener, this one uploads every
                // accepted fix with no distance threshold.
                if (!x.equals("") && !y.equals("")) {
                    double locx = Double.parseDouble(x);
                    double locy = Double.parseDouble(y);
                    LatLng endLatLng = new LatLng(bdLocation.getLongitude(), bdLocation.getLatitude());
					MMKV mmkv = MMKV.mmkvWithID("baidu_location");
					mmkv.encode("longitude", bdLocation.getLongitude());
					mmkv.encode("latitude", bdLocation.getLatitude());
                    Logger.log(Log.DEBUG, "AppContext.mListener.onReceiveLocation------------distance:"
                            + DistanceUtil.getDistance(new LatLng(locx, locy), endLatLng));
                    uploadGpsLocation(AppContext.this, bdLocation);
                    preferences.edit().putString("locationx", String.valueOf(bdLocation.getLongitude())).commit();
                    preferences.edit().putString("locationy", String.valueOf(bdLocation.getLatitude())).commit();
                } else {
                    uploadGpsLocation(AppContext.this, bdLocation);
                    preferences.edit().putString("locationx", String.valueOf(bdLocation.getLongitude())).commit();
                    preferences.edit().putString("locationy", String.valueOf(bdLocation.getLatitude())).commit();
                }
                final Geocoder geocoder = new Geocoder(AppContext
                        .getAppContext(), Locale.getDefault());
                // 根据坐标查询所在国家
                AsyncTask<String, Integer, List<Address>> remarkLoadTask = new AsyncTask<String, Integer, List<Address>>() {

                    @Override
                    public List<Address> doInBackground(String... arg0) {
                        List<Address> postals = null;
                        try {
                            postals = geocoder.getFromLocation(bdLocation
                                    .getLatitude(), bdLocation.getLongitude(), 1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return postals;
                    }

                    @Override
                    public void onPostExecute(List<Address> postals) {
                        if (postals != null && postals.size() > 0) {
                            if (postals.get(0).getCountryCode() != null) {
                                // The country code is matched in upper or lower case. CN stores 1
                                // and TW stores 2 under "location_city"; any other country leaves
                                // the stored value unchanged.
                                if ("CN".equals(postals.get(0)
                                        .getCountryCode())
                                        || "cn".equals(postals.get(0)
                                        .getCountryCode())) {
                                    getCityPrefs(AppContext.this)
                                            .edit().putInt(
                                            "location_city",
                                            1)
                                            .apply();
                                } else if ("TW".equals(postals.get(0)
                                        .getCountryCode())
                                        || "tw".equals(postals.get(0)
                                        .getCountryCode())) {
                                    getCityPrefs(AppContext.this)
                                            .edit()
                                            .putInt(
                                                    "location_city",
                                                    2)
                                            .apply();

                                }
                            }
                        }
						// Stops the second client after each geocode, whether or not the lookup
						// succeeded, so every start() yields a single round. LocationTimerTask
						// restarts it.
						if (getSecondLocationClient(AppContext.this) != null) {
							getSecondLocationClient(AppContext.this).unregisterListener(getSecondLocationListener(AppContext.this));
							getSecondLocationClient(AppContext.this).stop();
						}
                        super.onPostExecute(postals);
                    }
                };
                remarkLoadTask.execute();

            }
        }
    };

	//百度地图Listener
	public BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
		@Override
		public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
			super.onConnectHotSpotMessage(connectWifiMac, hotSpotState);
		}

		@Override
		public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
			super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
		}

		@Override
        public void onReceiveLocation(final BDLocation bdLocation) {
			if (bdLocation != null && bdLocation.getLocType() != 167
					&& bdLocation.getLocType() != 63 && bdLocation.getLocType() != 62 && bdLocation.getLocType() != 67) {
				if (getCityPrefs(AppContext.this) == null)
                    setCityPrefs(AppContext.this,
							getSharedPreferences(
                                    "location_city", MODE_PRIVATE));
				String x = "", y = "";
				SharedPreferences preferences = getAppContext()
						.getSharedPreferences(SelranoUtil.userPrefsName, MODE_PRIVATE);
				x = preferences.getString("locationx", "");
				y = preferences.getString("locationy", "");
				// With no stored position, the first fix is always uploaded and stored.
				if (!x.equals("") && !y.equals("")) {
					double locx = Double.parseDouble(x);
					double locy = Double.parseDouble(y);
					LatLng endLatLng = new LatLng(bdLocation.getLongitude(), bdLocation.getLatitude());
					MMKV mmkv = MMKV.mmkvWithID("baidu_location");
					mmkv.encode("longitude", bdLocation.getLongitude());
					mmkv.encode("latitude", bdLocation.getLatitude());
					double distance = DistanceUtil.getDistance(new LatLng(locx, locy), endLatLng);
					Logger.log(Log.DEBUG,"AppContext.mListener.onReceiveLocation------------distance:" + distance);
					// 与上次位置相距10米以上才上传
					if (distance >= 10) {
						uploadLocation(AppContext.this, bdLocation);
						preferences.edit().putString("locationx", String.valueOf(bdLocation.getLongitude())).commit();
						preferences.edit().putString("locationy", String.valueOf(bdLocation.getLatitude())).commit();
					}
				} else {
					uploadLocation(AppContext.this, bdLocation);
					preferences.edit().putString("locationx", String.valueOf(bdLocation.getLongitude())).commit();
					preferences.edit().putString("locationy", String.valueOf(bdLocation.getLatitude())).commit();
				}
				final Geocoder geocoder = new Geocoder(
						AppContext.getAppContext(), Locale.getDefault());
				AsyncTask<String, Integer, List<Address>> remarkLoadTask = new AsyncTask<String, Integer, List<Address>>() {

					@Override
					public List<Address> doInBackground(String... arg0) {
						List<Address> postals = null;
						try {
							postals = geocoder.getFromLocation(
									bdLocation.getLatitude(),
									bdLocation.getLongitude(), 1);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						return postals;
					}

					@Override
					public void onPostExecute(List<Address> postals) {
						if (postals != null && postals.size() > 0) {
							if (postals.get(0).getCountryCode() != null) {
								if ("CN".equals(postals.get(0)
										.getCountryCode())
										|| "cn".equals(postals.get(0)
										.getCountryCode())) {
                                    getCityPrefs(AppContext.this)
											.edit().putInt(
                                                    "location_city",
													1)
											.apply();
								} else if ("TW".equals(postals.get(0)
										.getCountryCode())
										|| "tw".equals(postals.get(0)
										.getCountryCode())) {
                                    getCityPrefs(AppContext.this)
											.edit()
											.putInt(
                                                    "location_city",
													2)
											.apply();

								}
							}
						}
                            // Stops the primary client after the geocode so each foreground return
                            // produces one round. verify() starts it again.
                            if (getLocationClient(AppContext.this) != null) {
                                getLocationClient(AppContext.this).unregisterListener(getLocationListener(AppContext.this));
                                getLocationClient(AppContext.this).stop();
                            }
						super.onPostExecute(postals);
					}
				};
				remarkLoadTask.execute();

			}

		}
	};


	public final void uploadLocation(BDLocation bdLocation) {
		final BDLocation location = bdLocation;
		final PreferenceConfig account = SelranoUtil.getLoginConfig(getAppContext());
		// Uploads only when the login config has a non-empty description, is enabled and is not
		// strict. The request runs on a new thread to keep network work off the caller's thread.
		if (!(account.getDescription() == null || account.getDescription()
				.equals(""))) {
			if (account.isEnabled()) {
				if (!account.isStrict()) {
					new Thread() {
						@Override
						public void run() {
							getLocationUploader(AppContext.this).uploadCurrentLocation(
									new RequestCallback(false),
									SelranoUtil.getLoginConfig(getAppContext())
											.getDefaultTitle(),
									location.getLongitude(),
									location.getLatitude());
						}
					}.start();
				}

			}

		}
	}

	public final void uploadGpsLocation(BDLocation bdLocation) {
		final BDLocation location = bdLocation;
		final PreferenceConfig config = SelranoUtil
				.getLoginConfig(getApplicationContext());

		// Same gate as uploadLocation, plus isGpsUploadEnabled(). This path sends through
		// uploadCurrentLocationDirect instead of uploadCurrentLocation.
		if (!(config.getDescription() == null || config.getDescription()
				.equals(""))) {
			// if upload enabled
			if (config.isEnabled()) {
				if (!config.isStrict()) {
					if (config.isGpsUploadEnabled()) {
						Logger.log(Log.DEBUG, "oooyp====  UpdateGPSLocation ---------");
						new Thread() {
							@Override
							public void run() {
								Logger.log(Log.DEBUG, "zgp777---UpdateGPSLocation---upLocationDirect---");
								getLocationUploader(AppContext.this).uploadCurrentLocationDirect(
										new RequestCallback(false),
										SelranoUtil.getLoginConfig(getApplicationContext()).getDefaultTitle(),
										location.getLongitude(),
										location.getLatitude());
							}
						}.start();
					}
				}
			}
		}
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public int getThemeId() {
		return themeId;
	}

    public void initGoogleLocation() {
        // The first call builds and connects the client, and later calls reconnect it.
        // fusedLocationClient must be assigned before onConnected fires.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getAppContext())
			.addApi(com.google.android.gms.location.LocationServices.API)
			.addConnectionCallbacks(new com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    Log.e("Childtom","onConnected");

                    registerRequestUpdate();
                }

                @Override
                public void onConnectionSuspended(int i) {
                    Log.e("Childtom","onConnectionSuspended");
                }
            }).addOnConnectionFailedListener(connectionResult -> {
                logConnectionFailure(connectionResult);
            }).build();
            googleApiClient.connect();
        } else {
            googleApiClient.disconnect();
            googleApiClient.connect();
        }
    }

    public void registerRequestUpdate() {
        fusedLocationClient.getLastLocation()
	            .addOnCanceledListener(new OnCanceledListener() {
	                @Override
	                public void onCanceled() {
	                    Log.e("Childtom","getLastLocation onCanceled");
	                }
	            })
	            .addOnSuccessListener(new OnSuccessListener<Location>() {
	                @Override
	                public void onSuccess(Location location) {
	                    Log.e("Childtom","getLastLocation onSuccess");
	                    if (location != null) {
	                        // 坐标系转换
	                        com.google.android.gms.maps.model.LatLng latLng = CoordinateConverter.convert(new com.google.android.gms.maps.model.LatLng(location.getLatitude(),
	                                location.getLongitude()));
	                        setLatitude(AppContext.this, latLng.latitude);
	                        setLongitude(AppContext.this, latLng.longitude);
	                        Log.e("Childtom","getLastLocation "+getLatitude(AppContext.this)+","+getLongitude(AppContext.this));
	                        new Thread(){
	                            @Override
	                            public void run() {
	                                getLocationUploader(AppContext.this).uploadCurrentLocation(
	                                        new RequestCallback(),
	                                        SelranoUtil.getLoginConfig(AppContext.getAppContext())
	                                                .getDefaultTitle(),
	                                        getLongitude(AppContext.this),
	                                        getLatitude(AppContext.this));
	                            }
	                        }.start();
	                    }
	                }
	            })
	            .addOnFailureListener(new OnFailureListener() {
	                @Override
	                public void onFailure(@NonNull Exception e) {
	                    Log.e("Childtom","getLastLocation onFailure");
	                }
	            });
    }

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate runs and before any class from a
		// secondary dex is loaded.
		MultiDex.install(this);
	}

	/**
	 * 发送登出广播
	 *
	 * @param cause 登出提示
	 */
	public void sendLogoutBroadcast(int cause) {
		// Local login state is cleared before the broadcast, so receivers already see a logged-out
		// app.
		SelranoUtil.clearLoginConfig(this);
		ImageCache.clearAll();
		BaseActivity.HAS_LOGIN = false;

		Intent logoutIntent = new Intent();
		logoutIntent.setAction("action_login_out");
		logoutIntent.putExtra("logout_hint", cause);
		AppContext.getLocalBroadcastManager().sendBroadcast(logoutIntent);
	}

	public void delApkFile() {
		String filePath = AppConstant.appFilesPath + File.separator + ".SELRANO/apk";
		File apkfilePath = new File(filePath);
		FileUtil.deleteRecursively(apkfilePath);
	}
	
    public void setEmojiMap(Map<String, EmojiItem> emojiMap) {
		this.emojiMap = emojiMap;
	}

    public void setForeGround(boolean isForeGround) {
        this.isForeGround = isForeGround;
    }


    // used to change theme when theme preference changed in settings
    public class ThemePreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener
    {
        @Override
        public void onSharedPreferenceChanged(
                SharedPreferences sharedPreferences,
                String key)
        {
            if (key.equals(DEFAULT_THEME_NAME))
            {
                // The default 2 matches reloadTheme(). The theme is reloaded only when the stored
                // index differs from the current one.
                if (sharedPreferences.getInt(key, 2) != getThemeIndex())
                {
                    reloadTheme(themeStyles);
                }
            }
        }
    }

    class LocationTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread and re-registers the second listener before each start(),
            // because that listener unregisters itself after every round.
            getSecondLocationClient(AppContext.this).registerListener(getSecondLocationListener(AppContext.this));
            getSecondLocationClient(AppContext.this).start();

        }
    }

	public void startFaceLockActivity(){
		ConfigOptions options = SelranoUtil.loadUserSettings(this);
		// step 1 check whether enable the finger check
		boolean isPinEnable = options.isEnabled();
		boolean isUserConfigEnable = SelranoUtil.getLoginConfig(this).isEnabled();
		boolean isPinRegistered = options.isPinned();
		// Shows the face screen only when the option is enabled, the login config is enabled,
		// isPinned() is false and no lock is showing. Any LockActivity already shown is finished
		// first so the two do not stack.
		if(isPinEnable && isUserConfigEnable && !isPinRegistered && !LOCK_SHOW){
			if(LockActivity.getInstance() != null){
				LockActivity.getInstance().finish();
			}

			Intent mIntent = new Intent();
			int  requestCode=0;
			mIntent.putExtra("mode",requestCode);

			mIntent.setClass(this,FaceActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
		}
	}

	public void startLockActivity(){
		ConfigOptions options = SelranoUtil.loadUserSettings(this);
		// step 1 check whether enable the finger check
		boolean isPinEnable = options.isVisible();
		boolean hasFinger = !TextUtils.isEmpty(options.getTag());

		boolean isUserConfigEnable = SelranoUtil.getLoginConfig(this).isEnabled();
		// Requires the option to be visible, a non-empty tag, an enabled login config, and no lock
		// already showing.
		if(isPinEnable && hasFinger && isUserConfigEnable && !LOCK_SHOW){
			Intent mIntent = new Intent();
			mIntent.setClass(this,LockActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
		}
	}

	public void setCheck() {
		boolean topRunning = isRunningForeground(this);
		if (!topRunning) {
			Logger.log(Log.DEBUG, "lianghidden -------- setCheck onstop= ");
			setForeGround(topRunning);
			setHidden(true);

			if (SelranoMainActivity.getInstance() != null) {
				//友盟的统计分析
				SelranoMainActivity.getInstance().doMobclickAgentEnd();
			}
            // Marks that the primary client must be started again on the next verify(), since it
            // is stopped just below when the app leaves the foreground.
            UPLOAD_LOCATION_FRAG = true;
            Logger.log(Log.DEBUG, "zgp323---uploadloction---isTopRunning----setCheck---" + isRunningForeground(getApplicationContext()));
            if (locationClient != null) {
                locationClient.unregisterListener(locationListener);
                locationClient.stop();
            }
        
			// The periodic second-client timer is used only below Lollipop. checkLock() cancels it
			// on return.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				Logger.log(Log.DEBUG, "oooyp====  在后台");
				startLocationTimer();
			}

		}
	}
	public void checkLock() {

		Logger.log(Log.DEBUG, "AppContext.lianglock -------- checkLock isForeGround = " + isForeGround);
		Logger.log(Log.DEBUG, "AppContext.lianghidden -------- checkLock onstart= ");
		Logger.log(Log.DEBUG,"AppContext.zeng787=====checkLock====isForeGround===" + isForeGround);
		
		
		// verify() and the analytics restart run only on the transition from background, while
		// isForeGround is still false. The flag is then set so repeated calls do nothing.
		if (!isForeGround && isVerify()) {
			verify();
		}

		if (!isForeGround && SelranoMainActivity.getInstance() != null){
			SelranoMainActivity.getInstance().doMobclickAgentStartForBG();
		}
		if (!isForeGround) {
			isForeGround = true;
		}
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			Logger.log(Log.DEBUG, "oooyp==== 在前台");
			if (secondLocationClient != null) {
				secondLocationClient.unregisterListener(secondLocationListener);
				secondLocationClient.stop();
			}
			// A cancelled Timer cannot be rescheduled, which is why startLocationTimer() always
			// builds a new one.
			if(timer != null)
	            timer.cancel();
	        if(timerTask != null)
	            timerTask.cancel();
		}
	}

	/**
	 * 处于前台时校验帐号、启动锁屏界面，并开关定位
	 */
	public void verify() {
        boolean isTopRunning = isRunningForeground(getApplicationContext());
        final PreferenceConfig config = SelranoUtil.loadLoginConfig(
                appContext, true);
        if(isTopRunning)
	{
            AppContext.setHidden(true);


                // 判断用户设置是否启动用户配置框
                if(!(config.getDescription() == null || config.getDescription().equals(""))) {
                    if (config.isEnabled()) {

                        if (!config.isStrict()) {
                            // 网络线程
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    checkAccountStatus(AppContext.this, config);
                                }
                            }.start();
                        }
                    }

                }

			startFaceLockActivity();

                startLockActivity();


            Logger.log(Log.DEBUG, "zgp323---uploadloction---isTopRunning----" + isTopRunning);
            // The primary client is started once per return to the foreground. The flag is cleared
            // so a second verify() stops the client instead of starting it again.
            if (UPLOAD_LOCATION_FRAG) {
                Logger.log(Log.DEBUG, "zgp323---uploadloction---UPLOAD_LOCATION_FRAG----" + UPLOAD_LOCATION_FRAG);

                locationClient.registerListener(locationListener);
                locationClient.start();
                UPLOAD_LOCATION_FRAG = false;
            } else {
                Logger.log(Log.DEBUG, "zgp323---uploadloction---UPLOAD_LOCATION_FRAG----" + UPLOAD_LOCATION_FRAG);
                if (locationClient != null) {
                    locationClient.unregisterListener(locationListener);
                    locationClient.stop();
                }
            }
        }

	}

	/**
	 * 检测帐号的合法性
	 */
	public final void checkAccountStatus(final PreferenceConfig config)
	{
		AccountApi mobClient = new AccountApi(AppContext.appContext);
        String description = config.getDescription();
        try {
            int level = mobClient.validateAccountCode(new RequestCallback(), config
                            .getDefaultTitle(), description, config
                            .getToken(), AppContext
                            .getAppContext()
                            .getPackageManager()
                            .getPackageInfo(
                                    AppContext
                                            .getAppContext()
                                            .getPackageName(),
                                    0).versionName);
            // Level mapping: -4 disabled, -3 forbidden (local messages are cleared first), -2
            // wrong password, -1 account missing, 3 forced logout, 1 item refresh. Any other level
            // does nothing, and exceptions are swallowed.
            if (level == -4) {
            	showLogoutHint(R.string.logout_account_disable);
            }else if(level == -3){
                // 用户的设备已经取消授权，需要清空数据
                MessageDao.getInstance(getAppContext()).clear();
                showLogoutHint(R.string.logout_account_forbidden);

            } else if (level == -2) {
            	Logger.log(Log.DEBUG,"***xyc*do====checkPsw====XmppConnection.checkDevice.密码错误 ,请登出重新登录");
            	showLogoutHint(R.string.logout_pwd_error);
            }

            else if (level == -1) {
                showLogoutHint(R.string.logout_account_not_exist);
            } else if (level == 3) {
                showLogoutHint(R.string.force_login_out);
            }
            else if (level == 1) {
                // item update
                mobClient.bindAccountDevice(new RequestCallback(), config.getDefaultTitle());
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public final void showLogoutHint(int content){
    	// Posts to handler, which was created when this Application was constructed. This lets the
    	// background account check show a toast and log out on that thread.
    	Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putInt("logout_account_forbidden", content);
        msg.setData(data);
        handler.sendMessage(msg);
    }

	public void logout() {
		// The server-side logout runs in the background while local cleanup below proceeds without
		// waiting for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean logoutSuccess = LabelApi
						.getInstance(
								AppContext
										.getContext())
						.logout(
								new RequestCallback(),
								SelranoUtil
										.getLoginConfig(
												AppContext
														.getContext())
										.getDefaultTitle());
				if (logoutSuccess) {
					Logger.log(Log.DEBUG, "yyh  appcontext-loginout---successful-->");
					NoticeManager.getInstance(AppContext.getContext()).deleteByType(11);
				} else {
					Logger.log(Log.DEBUG, "yyh  appcontext-loginout---failed-->");
				}
			}

		}).start();

		SelranoUtil.clearLoginConfig(this);
		SelranoUtil.release(this);
		cleanCache();
		delApkFile();
		MMKV.defaultMMKV().encode("access_token_new", "");
		DateUtil.reset();
		UpdateTimePrefs.clearPrefs(AppContext.getAppContext());
		getAppContext().getSharedPreferences(SelranoUtil.PREFS_NAME, MODE_PRIVATE).edit()
				.putString("OaInfo", "")
				.commit();
		cpuInfoReset();
		SubscribeManager2.getInstance(this).reset();
		ActionSheetItem.clear(this);
		MessageDao.getInstance(this).reset();
		NoticeManager.getInstance(this).clearInstance();
		RecommendManager.getInstance(this).resetInstance();
		ConferenceDao.getInstance(this).clearCache();
		ContacterManager.getInstance(this).clearCache();
		// the card store points the shared database at an account only when it is made, and its
		// cache holds the cards read from this account's database
		VCardDao.instance = null;
		VCardDao.vcardCache.clear();
		VCardRemoteManager.getInstance(this, SelranoUtil.getLoginConfig(this)).releaseInstance();
		DbHolder.getInstance(this).close();
		SubscribeThemeDao2.getInstance(this).releaseInstance();
		// the mood, safe-login and mall stores keep the account they were made for and point the shared database at it
		MoodDatabase.instance = null;
		MoodDao.instance = null;
		SafeLoginStore.instance = null;
		MallStore.instance = null;
		NotificationManager nm = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		nm.cancelAll();
		ImageCache.clearAll();
		exit();

        if (SelranoMainActivity.getInstance() != null) {
            //友盟的统计分析
            SelranoMainActivity.getInstance().doMobclickAgentEnd();
        }

        exit();
		// 跳转到登录界面
		Intent mIntent = new Intent();
		mIntent.setClass(this, LoginActivity.class);
		// NEW_TASK is required to start an activity from the Application context.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mIntent);
	}


	/**
	 * 初始化本地化资源。
	 * @param resources　传进来的Resources
	 * @param lan 传入的语言参数。
	 * @return 按语言参数生成的Resources
	 */
	public static Resources getLocalizedResources(Resources resources, String lan) {
		Configuration configuration = new Configuration(resources.getConfiguration());
		// The match ignores case. An unknown code keeps the configuration's current locale, and a
		// null code throws.
		if (lan.equalsIgnoreCase("tw")) {
			configuration.locale = Locale.TRADITIONAL_CHINESE;
		} else if (lan.equalsIgnoreCase("cn")) {
			configuration.locale = Locale.SIMPLIFIED_CHINESE;
		} else if (lan.equalsIgnoreCase("en")) {
			configuration.locale = Locale.ENGLISH;
		} else if (lan.equalsIgnoreCase("ja")) {
			configuration.locale = Locale.JAPANESE;
		}
		Resources localizedResources = new Resources(resources.getAssets(), resources.getDisplayMetrics(), configuration);
		return localizedResources;
	}



	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		/* 防止设置系统字体后，导致app内字体出现问题 */

		Configuration config = res.getConfiguration();
		DisplayMetrics dm = res.getDisplayMetrics();
		// Pins the font scale to 1 so a larger system font does not enlarge text in the app. With
		// a system font scale of 1.3, resources are rebuilt at 1.0 and scaledDensity is set equal
		// to density, so 14sp renders exactly as 14dp. Every caller of getResources(), including
		// the density buckets in onCreate, sees this adjusted value.
		if (config.fontScale != 1) {
            config.fontScale = 1;
			Context newContext = createConfigurationContext(config);
			res = newContext.getResources();
            dm.scaledDensity = dm.density * config.fontScale;
		}

		return res;

	}

    @Override
	public void onConfigurationChanged(Configuration config)
	{
		// The returned Resources is discarded. The call is made for its side effect of resetting
		// fontScale and scaledDensity after the system font setting changes.
		if (config.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(config);
        // 重新设置APP内语言
        SelranoUtil.setLocaleLanguage(this);

    }

	/**
	 * 启动定时器，每隔timerInterval启动一次第二个定位客户端
	 */
	public final void startLocationTimer(){
		Logger.log(Log.DEBUG, "oooyp====  10分钟了 --------");
        timer = new Timer();
        timerTask = new LocationTimerTask();// 告诉线程需要执行的代码
        // The first run comes one full interval after scheduling. With timerInterval = 10 * 60 *
        // 1000 that is 600,000 ms, then every 600,000 ms, on the Timer's own thread.
        timer.schedule(timerTask,
                timerInterval,
                timerInterval);

	}

	/**
	 * 从列表中移除Activity
	 */
	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}	
	
	public static boolean UPLOAD_LOCATION_FRAG = true;

	public List<Activity> getActivityList() {
        return activities;
    }

	public DownloadManager2 getActivityLifecycleHelper() {
		return activityLifecycleHelper;
	}


	public static SharedPreferences setCityPrefs(AppContext mainApp, SharedPreferences prefs) {
        mainApp.cityPrefs = prefs;
		return prefs;
	}

	public static SharedPreferences getCityPrefs(AppContext mainApp) {
        return mainApp.cityPrefs;
	}

	public SharedPreferences cityPrefs;

	public static BaiduLocationHelper getSecondLocationClient(AppContext mainApp)
	{
		return mainApp.secondLocationClient;
	}

	public static BDAbstractLocationListener getSecondLocationListener(AppContext mainApp){
		return mainApp.secondLocationListener;
	}
	/**
	 * 按APP内设置的语言取得字符串资源
	 * @param str_id 字符串资源id
	 * @return 对应语言的字符串
	 */
	public static String tansStringToCorrectLanguage(int str_id){
		// Builds a separate Resources for the in-app language, so the string is localized without
		// changing the application's own configuration.
		Resources localized = AppContext.getLocalizedResources(getAppContext().getResources(), SelranoUtil.getLanguageType());
		String string = localized.getString(str_id);
		Logger.log(Log.DEBUG, "zeng630===tansStringToCorrectLanguage======End string===="+string);
		AppContext.updateLocale(getAppContext().getResources(), getAppContext().getResources().getConfiguration().locale);
		return string;
	}


	/** Sends the call engine's signalling to the peer as chat messages, and tells it who the peer is. */
	public SelranoRTCEngine.IRtcEngineEventHandler rtcEventHandler = new SelranoRTCEngine.IRtcEngineEventHandler() {
		@Override
		public void onReplyStatusChange(Status.ReplyStatus replyStatus) {
			Logger.log(Log.DEBUG, "AppContext.webRTC status " + replyStatus);
		}

		@Override
		public String getServerTimeBaseUrl() {
			return AppConstant.selranoBaseUrl;
		}

		@Override
		public void onSendSingleMessage(String toUser, String message) {
			// Each message of a call carries the call's kind as its call type, as the chat's own
			// call row does (ChatActivity.startCall); its JSON's type says what happens in the call.
			String callType = EngineManager.INSTANCE.isVideoConversation() ? "videoCall" : "audioCall";
			sendIMMessage(webRTCMessage(toUser, callType, message));
		}

		@Override
		public void onReplyStausHungup(int replyStatusHungup) {
			Logger.log(Log.DEBUG, "AppContext.webRTC hungup " + replyStatusHungup);
		}

		@Override
		public void onDisconnect(int code) {
			Logger.log(Log.DEBUG, "AppContext.webRTC disconnect " + code);
		}

		@Override
		public String getHeadImage(String jid) {
			return null;
		}

		@Override
		public String getNickName(String jid) {
			return StringUtil.getUserPart(jid);
		}

		@Override
		public boolean getAnswerRingEnable() {
			return true;
		}

		@Override
		public void onError(com.dortara.SelranoRTCEngine.util.Error.ErrorType errorType) {
			Logger.log(Log.ERROR, "AppContext.webRTC error " + errorType);
		}
	};

	/** Hands the call signalling that arrives as chat messages to the call engine (once per app). */
	public void registerWebRTCReceiver() {
		if (webRTCReceiver != null) {
			return;
		}
		webRTCReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				IMMessage msg = intent.getParcelableExtra("immessage.key");
				BaseMsg body = msg == null ? null : MessageParser.parse(msg.getContent());
				if (body instanceof WebRtcMessage) {
					WebRtcMessage call = (WebRtcMessage) body;
					String type = call.getCallType();
					try {
						type = new JSONObject(call.getJson()).optString("type", type);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String me = StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getDefaultTitle(), AppConstant.xmppServerName);
					getmSelranoRTCEngine().onReceiveSignalingMessage(new SelranoMessage(msg.getJid(), me, type, call.getJson()));
				}
			}
		};
		getLocalBroadcastManager().registerReceiver(webRTCReceiver, new IntentFilter("roster.newmessage"));
	}

	/** A chat message to toJid that carries call signalling (json) of the given call type. */
	public IMMessage webRTCMessage(String toJid, String callType, String json) {
		PreferenceConfig config = SelranoUtil.getLoginConfig(this);
		WebRTCMessageBean bean = new WebRTCMessageBean();
		bean.setJson(json);
		bean.setCallType(callType);
		bean.setFrom(config.getDefaultTitle());
		bean.setIndex(0);
		bean.setEncrypted(false);
		IMMessage message = new IMMessage();
		message.setJid(toJid);
		message.setUserName(config.getDefaultTitle());
		message.setNickName(config.getCustomTitle());
		message.setContent(bean.toXml());
		message.setTime(DateUtil.currentTimestamp());
		message.setType(1);
		message.setStatus(1);
		message.setMsgId(bean.getId());
		return message;
	}

	/** Sends the message over the chat connection; without one it is kept as not sent (status -1). */
	public void sendIMMessage(final IMMessage message) {
		new Thread() {
			@Override
			public void run() {
				IMConnection connection = NotifyService.remoteService;
				try {
					if (connection != null) {
						connection.sendMessage(message);
						return;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				message.setStatus(-1);
				MessageDao.saveMessage(message);
			}
		}.start();
	}

	/** Tells toJid about a call (callType, e.g. sip_audioCall) of the given kind (voipType). */
	public static void sendMsgToUser(String callType, String toJid, String type, String voipType) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", TextUtils.isEmpty(type) ? callType : type);
			json.put("callingTime", System.currentTimeMillis());
			json.put("voiptype", voipType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getInstance().sendIMMessage(getInstance().webRTCMessage(toJid, callType, json.toString()));
	}

	/**
	 * Stores the message that ends a call with jid in that chat: how it ended (type), how long it
	 * took (seconds) and its direction, and shows it in the chat lists.
	 */
	public void saveFinalwebRTCSIPMessage(String jid, String type, int duration, int direction) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("callDuration", duration);
			json.put("voiptype", "sip");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		IMMessage message = webRTCMessage(jid, "sip_audioCall", json.toString());
		message.setDirection(direction);
		MessageDao.saveMessage(message);
		Intent intent = new Intent("roster.newmessage");
		intent.putExtra("immessage.key", message);
		getLocalBroadcastManager().sendBroadcast(intent);
	}

	/**
	 * Keeps the record of a SIP call in the user's call log (CallRecordDao) and on the server: the
	 * other side is the callee of a call out (result below 300), else the caller.
	 */
	public void saveSipCallRecordAndUploadToServer(final boolean isDynamic, final String localUser, String fromUsername, String fromPhone,
			String toUsername, String toPhone, final String startTime, final String endTime, final int duration, final int result, final int callType) {
		final boolean outgoing = result < 300;
		final String number = outgoing ? toPhone : fromPhone;
		final String user = outgoing ? toUsername : fromUsername;
		CallRecordDao.getInstance(this).save(number, user, isDynamic, startTime, endTime, duration, result, callType);
		new Thread() {
			@Override
			public void run() {
				new CallNoteService(AppContext.this).saveCallRecord(localUser, number, user, outgoing, startTime, endTime, duration, result, callType);
			}
		}.start();
	}
}
