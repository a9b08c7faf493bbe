package com.raltarel.civetphone.app.fragment.main;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import api.ActivityApi;
import bridge.JsBridgeHelper;
import com.baidu.location.LocationClient;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.ui.CameraActivity;
import com.raltarel.civetphone.app.ui.MultiChoiceAllSdcardImageAndVideoActivity;
import com.raltarel.civetphone.app.ui.VideoRecordActivity;
import com.raltarel.view.widget.SelranoWebView;
import app.util.ToastUtil;
import com.raltarel.view.widget.WatermarkView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.sdk.ValueCallback;

import dialog.PermissionDialog;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import logging.Logger;
import model.AppCenterResult;
import app.model2.FaceRecognitionInfo;
import app.model2.UserProfile;
import org.apache.http.util.EncodingUtils;
import parser.ResultParser;
import app.pref.UpdateTimePrefs;
import trace.ClickTracer;
import upload.FileUploader;
import app.util.SelranoUtil;
import util.DateUtil;
import app.file.FileUtil;
import com.raltarel.civetphone.util.NetworkUtil;
import util.PermissionUtil;
import util.StringUtil;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import app.message.AdvertisementMsg;
import cache.CacheHelper;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.RaffleMallFragment;
import com.raltarel.civetphone.app.ui.CreateRaffleTicketActivity;
import com.raltarel.civetphone.app.ui.ProductListActivity;
import app.dialog.DialogHelper;
import app.model2.ChatRecord;
import parser.RaffleTicketParser;
import raffle.RaffleTicketInfo;
import service.RaffleService;
import com.raltarel.civetphone.model.bean.LoginConfig;
import widget.PasswordDialogView;
import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import com.artifex.mupdf.MuPDFActivity;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.SelranoMailWeb;
import com.raltarel.civetphone.app.ui.CollectionActivity;
import com.raltarel.civetphone.app.ui.CollectionFilesActivity;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.ui.ImageActivity;
import com.raltarel.civetphone.app.ui.LoginActivityBase;
import com.raltarel.civetphone.app.ui.OpenFileByFormatActivity;
import com.raltarel.civetphone.app.ui.PostWordPictureActivity;
import com.raltarel.civetphone.app.ui.RepeatMessageHasSearchActivity;
import com.raltarel.civetphone.app.ui.SettingsLockActivity;
import com.raltarel.civetphone.app.ui.SplashActivity;
import com.raltarel.civetphone.app.ui.SubscribeDetailActivity;
import com.raltarel.civetphone.app.ui.SubscriptionPlatformActivity;
import com.raltarel.civetphone.app.ui.WebVideoActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.civetphone.app.ui.map.CardMapActivity;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebStorage;
import app.webbridge.SelranoFragmentJavascript;
import app.api.DefaultResultListener;
import selrano.config.AppConstant;
import app.model2.ViewSwitchListener;
import app.message.BaseMsg;
import app.model2.SortableItem;
import app.store.ConferenceDao;
import app.store.ContacterManager;
import app.store.VCardDao;
import app.account.InitDataTask;
import app.util.AesFileCryptor;
import app.util.SystemUtil;
import util.ToastHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.os.Environment;
import android.util.Log;
import com.google.android.gms.common.ConnectionResult;
import com.tencent.smtt.sdk.WebView;
import app.ui.view.AlertDialogView;
import screenshot.monitor.ScreenshotObserver;
import app.store.FriendCircleDao;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import com.baidu.location.LocationClientOption;
import com.tencent.smtt.sdk.WebSettings;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import app.store.CollectDao;
import com.raltarel.civetphone.data.manager.AccountManager;
import app.util.ImageLoader;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.text.TextUtils;
import com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebViewClient;
import app.store.ContactDao;
import app.file.CryptoUtil;
import app.util.FileCipher;
import java.net.URL;
import android.Manifest;
import android.location.Location;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import app.store.AttendanceDao;
import app.util.DesUtil;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import androidx.collection.ArrayMap;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;
import org.apache.commons.lang.StringEscapeUtils;
import app.util.UrlUtil;
import android.view.KeyEvent;
import com.raltarel.civetphone.app.service.CollectUpdateService;
import com.raltarel.civetphone.app.ui.FaceActivity;
import api.bridge.ItemApi;
import api.bridge.ProfileApi;
import listener.DefaultResultFailureListener;
import app.model2.CodeLabelInfo;
import app.util.DeviceSecurity;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import com.raltarel.civetphone.app.service.FriendCircleService;
import com.raltarel.civetphone.app.service.SendMsgService;
import app.model2.ChatMessage;
import app.download.UploadUtil;
import util.AccountConfig;
import app.util.ImageUtils;
import android.app.Instrumentation;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import com.raltarel.civetphone.app.ui.ZBarActivity;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationServices;
import app.util.QRCodeTask;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import android.content.BroadcastReceiver;
import androidx.core.view.MotionEventCompat;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.raltarel.civetphone.app.service.openfire.IRemoteService;
import com.tencent.smtt.sdk.WebViewCallbackClient;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import api.bridge.NameLookupApi;
import app.model2.ClickableItem;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONTokener;
import app.contact.MessageParser;
import request.AddressRequest;
import app.util.HttpPoster;
import util.UserConfig;

/**
 * Web page tab. It hosts a SelranoWebView with a text-size slider, a popup action menu (refresh,
 * collect, forward, share, copy link, open in browser, adjust text, delete) and Baidu location
 * setup.
 *
 * WebView Fragment。
 *
 * Webview fragment.
 */
public class MainWebViewFragment extends MainBaseFragment {

    /**
     * 全局布局监听器，用于监听视图树变化
     */
    public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {}
    }
	/**
	 * Static, so getInstance returns whatever was last stored here, and null until something
	 * assigns it.
	 */
    public static MainWebViewFragment currentInstance;

    public ActionReceiver receiver;
    public Button confirmKeyButton;
    public ImageButton clearButton;
    public ProgressDialog progressDialog;
    public TextView titleText;
    public TextView amountText;
    public TextView hintText;
    public JsBridgeHelper bridgeHelper;
    public BaiduLocationListener locationListener;
	public String pageTitle = "";
    public String passwordInput;
    public String shareUrl;
    public String shareContent;
    public String shareImage;
    public String callbackName;
    public Button submitButton;
    public LinearLayout bottomLayout;//分享的相关菜单
    public Dialog keyboardDialog;
    public ImageView avatarView;
    public TextView titleTextView;
    public int retryCount;
    public TextView statusTextView;
	public String cachedUrl = "";
    public ValueCallback<Uri> fileCallback;
    public ImageButton closeButton;
    /**
     * Multi-select counterpart of filePathCallback. It is answered and cleared by request 21112.
     */
    public ValueCallback<Uri[]> filePathsCallback;
    public WatermarkView watermarkView;
    public GoogleApiClient googleApiClient;
    public ViewGroup containerView;//webview的容器
    public LocationRequest locationRequest;
    public TextView headerTextView;
    public LocationCallback locationCallback;
    public FusedLocationProviderClient fusedLocationClient;
    public String videoFilePath;
    public int dateYear;
    public int dateMonth;
    public int dateDay;
    public PopupMenu popupMenu;
    /** 包含webView的根View */
    public View rootView;
    public boolean isPaused;
    public FaceRecognitionInfo faceInfo;
    public String lastUrl = "";
    public GlobalLayoutListener globalLayoutListener;
    /** 加载网页过程中的进度条 */
    public ProgressBar progressBar;
    public RelativeLayout errorLayout;
    public SelranoWebView webView;
    public Button retryButton;
    public ImageButton backButton;
    public MenuItem.OnMenuItemClickListener menuClickListener;
    public RelativeLayout contentLayout;
    public ViewGroup floatingContainer;
    public Context context;
    public Button cancelButton;
    public RelativeLayout seekLayout;
    public SeekBar seekBar;
	public String cookie = "";
    public LocationClient baiduLocationClient;
    public PermissionDialog permissionDialog;
    public int mediaMode;
    public Button deleteKeyButton;
    public Button cancelKeyButton;
    public boolean isLoaded = false;
    public int loadCount = 0;
    public UserProfile userProfile = null;
	public String fromRoomId = "";
    public String chatTarget = null;
    public String pendingAction = "";
    // 第三方登录
    public String oauthPath = "Open/oauth";
    public List<String> uploadFiles = new ArrayList<>();
    /**
     * 标志是否首次加载
     */
    public boolean firstLoad = true;
    public int selectedIndex = -1;
    public String fileScheme = "file";
    public boolean hasCollectFlag = false;
    public String typeFlag = "0";
    public String sizeFlag = "M";
    public String headerText = "";
    public String originUrl = null;
    public String baseUrl = "";
    public Handler delayHandler = null;
    public boolean isCameraMode = false;
    public boolean isSubmitted = false;
    public String eventType = "";
    public String loadingText = "";

    /**
     * Paths picked with request 100, images first and then videos.
     */
	public List<String> fileNames = new ArrayList<>();
    public String pageLink = "";
    public String friendUserId = "";
    // 数字键盘按钮
    public Button[] numberButtons = new Button[10];
    // 密码位显示
    public TextView[] passwordViews = new TextView[6];
    /**
     * The digit "0" is the last entry, at index 9, not the first.
     */
    public String[] digits = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
    public boolean keyboardShowing = false;
    public boolean passwordDone = false;
    public String password = "";
    public ArrayList<String> imagePaths = new ArrayList<>();
    /** 请求时附带的Header */
    public Map<String, String> paramMap = new HashMap<>();
    public boolean isRequestingLocation = false;
    public double latitude = 0.0;
    public double longitude = 0.0;
    public boolean locationDone = false;
    public boolean firstResume = true;
    public boolean bindService = true;
    public WebCallbackBridge callbackClient = new WebCallbackBridge();
    public boolean urlChanged = false;
    public boolean faceSupported = false;
    public String appCenterUrl = "";
    public String cardUrl = null;
    public IMConnection imService = null;
    /**
     * The binder is wrapped as IMConnection and connect() is called right away. The field is null
     * before the first connection and after a disconnect.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                MainWebViewFragment.setImService(MainWebViewFragment.this,
                        IMConnection.Stub.asInterface(binder));
                MainWebViewFragment.imServiceOf(MainWebViewFragment.this).connect();
            } catch (RemoteException e2) {
                e2.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MainWebViewFragment.setImService(MainWebViewFragment.this, null);
        }
    };
    // 处理应用中心地址查询结果
    public Handler appCenterUrlHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                AppCenterResult result = (AppCenterResult) message.obj;
                if (result != null && result.getCode() == 200) {
                    if (StringUtil.isNotEmpty(result.getUrl())) {
                        Logger.log(Log.DEBUG, "kwm202207--appCenterUrlHandle---url===" + result.getUrl());
                        // commit() writes synchronously, so the URL is stored before the page load
                        // starts.
                        MainWebViewFragment.contextOf(MainWebViewFragment.this).getSharedPreferences(SelranoUtil.PREF_NAME, 0).edit()
                                .putString("appcenterurl", result.getUrl()).commit();
                        MainWebViewFragment.setAppCenterUrl(MainWebViewFragment.this, result.getUrl());
                        MainWebViewFragment.setUrlChanged(MainWebViewFragment.this, true);
                        MainWebViewFragment fragment = MainWebViewFragment.this;
                        fragment.loadPage(fragment.webView, MainWebViewFragment.appCenterUrlOf(fragment));
                    } else {
                        // An empty URL removes the stored key and loads the first entry of
                        // WebConstants.APP_CENTER_URLS instead.
                        MainWebViewFragment.contextOf(MainWebViewFragment.this).getSharedPreferences(SelranoUtil.PREF_NAME, 0).edit()
                                .remove("appcenterurl").commit();
                        MainWebViewFragment.setAppCenterUrl(MainWebViewFragment.this, MainTabConfig.menuUrls[0]);
                        MainWebViewFragment.setUrlChanged(MainWebViewFragment.this, true);
                        MainWebViewFragment fragment = MainWebViewFragment.this;
                        fragment.loadPage(fragment.webView, MainWebViewFragment.appCenterUrlOf(fragment));
                    }
                    // The card URL is handled separately from the page URL. An empty value removes
                    // the stored "ecardurl" key.
                    if (StringUtil.isNotEmpty(result.getCardUrl())) {
                        Logger.log(Log.DEBUG, "kwm202207--appCenterUrlHandle---cardUrl===" + result.getCardUrl());
                        MainWebViewFragment.contextOf(MainWebViewFragment.this).getSharedPreferences(SelranoUtil.PREF_NAME, 0).edit()
                                .putString("ecardurl", result.getCardUrl()).commit();
                    } else {
                        MainWebViewFragment.contextOf(MainWebViewFragment.this).getSharedPreferences(SelranoUtil.PREF_NAME, 0).edit()
                                .remove("ecardurl").commit();
                    }
                }
            }
        }
    };
    public String postUrl = "";
    public String postData = "";
    // 以POST方式加载页面
    public Handler postUrlHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                MainWebViewFragment.this.webView.postUrl(message.getData().getString("url"),
                        EncodingUtils.getBytes(message.getData().getString("postData"), "BASE64"));
            }
        }
    };
    public String uploadUrl = "";
    // 上传已选文件
    public Handler uploadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                FileUploader.uploadFiles(MainWebViewFragment.uploadFilesOf(MainWebViewFragment.this),
                        SelranoUtil.getInstance(AppContext.getAppContext()).getAccount(), 1,
                        MainWebViewFragment.this.uploadResultHandler, false);
            }
        }
    };
    // 处理上传结果，并把文件地址回传给页面
    public Handler uploadResultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            MainWebViewFragment.this.dismissProgress();
            if (message.arg2 == 1) {
                ToastUtil.showToast(MainWebViewFragment.contextOf(MainWebViewFragment.this).getResources()
                        .getString(com.raltarel.civetphone.R.string.submit_error));
                return;
            }
            List list = new ArrayList<>();
            List list1 = new ArrayList<>();
            String s2 = null;
            new Bundle();
            Bundle data = message.getData();
            int mediaType = MainWebViewFragment.mediaTypeOf(MainWebViewFragment.this);
            String s3 = "";
            // Media type 3 reads "uuids" as one string. Types 1 and 100 read it both as a string
            // list and as a single string. Any other type sends nothing to the page but still
            // clears the lists below.
            if (mediaType == 3) {
                s2 = SelranoUtil.toFileUrl(data.getString("uuids"), false);
            } else if (MainWebViewFragment.mediaTypeOf(MainWebViewFragment.this) == 1
                    || MainWebViewFragment.mediaTypeOf(MainWebViewFragment.this) == 100) {
                list = data.getStringArrayList("uuids");
                String string = data.getString("uuids");
                // A null or empty string passes through unchanged. That makes the check below fall
                // through to the list branch.
                s3 = string != null && !string.isEmpty() ? SelranoUtil.toFileUrl(string, false) : string;
                if (list != null && list.size() > 0) {
                    for (String s4 : (List<String>) list) {
                        list1.add(SelranoUtil.toFileUrl(s4, false));
                    }
                }
            }
            if (MainWebViewFragment.mediaTypeOf(MainWebViewFragment.this) == 3) {
                MainWebViewFragment.this.webView.loadUrl("javascript:showMedia('" + s2 + "','true')");
            } else if (MainWebViewFragment.mediaTypeOf(MainWebViewFragment.this) == 1
                    || MainWebViewFragment.mediaTypeOf(MainWebViewFragment.this) == 100) {
                // A single URL takes priority over the list. The second argument to showMedia is
                // 'true' for one URL and 'false' for a list.
                if (s3 != null && !s3.isEmpty()) {
                    MainWebViewFragment.this.webView.loadUrl("javascript:showMedia('" + s3 + "','true')");
                } else if (list != null && list.size() > 0) {
                    // The list goes in through List.toString(). For example, two URLs u1 and u2
                    // produce showMedia('[u1, u2]','false').
                    MainWebViewFragment.this.webView.loadUrl("javascript:showMedia('" + list1 + "','false')");
                }
            }
            // Cleared after every non-error result, so the next selection starts from an empty
            // list.
            MainWebViewFragment.uploadFilesOf(MainWebViewFragment.this).clear();
            if (list != null) {
                list.clear();
            }
        }
    };
    // 从相册选取照片上传
    public View.OnClickListener selectPicListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.onClickStart(view);
            try {
                MainWebViewFragment.dismissMediaMenu(MainWebViewFragment.this);
                Intent intent = new Intent();
                Logger.log(Log.DEBUG, "***rtl*WebView*select_pic*");
                intent.setClass(MainWebViewFragment.contextOf(MainWebViewFragment.this),
                        MultiChoiceAllSdcardImageAndVideoActivity.class);
                // Pick mode 1 allows up to 9 images. Every other mode allows 1.
                if (MainWebViewFragment.pickModeOf(MainWebViewFragment.this) == 1) {
                    intent.putExtra("limitsize", 9);
                } else {
                    intent.putExtra("limitsize", 1);
                }
                intent.putExtra("from", "webview");
                intent.putExtra("chooseType", "image");
                intent.putExtra("onlyImage", true);
                // Request code 100 tags this result. The video and camera pickers use 3 and 1, and
                // the permission requests use 51 and 52.
                MainWebViewFragment.this.startActivityForResult(intent, 100);
                ClickTracer.onClickEnd();
                return;
            } catch (Throwable e2) {
                ClickTracer.onClickEnd();
                throw e2;
            }
        }
    };
    // 视频录制
    public View.OnClickListener videoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.onClickStart(view);
            try {
                MainWebViewFragment.dismissMediaMenu(MainWebViewFragment.this);
                // Modes 0 and 1 reuse the fixed name "webview.3gp", so each recording overwrites
                // the previous one. Other modes build the name from the current time with spaces,
                // dashes and colons stripped.
                if (MainWebViewFragment.pickModeOf(MainWebViewFragment.this) != 1
                        && MainWebViewFragment.pickModeOf(MainWebViewFragment.this) != 0) {
                    // The path is assigned before the permission check, so it is set even when
                    // permissions are not yet granted.
                    MainWebViewFragment.this.videoFilePath = FileUtil.getUserDir(FileUtil.VIDEO_DIR, SelranoUtil.getInstance(AppContext.getAppContext()).getAccount()) + File.separator
                            + DateUtil.getCurrentTime().replace(" ", "").replace("-", "").replace(":", "") + ".3gp";
                } else {
                    MainWebViewFragment.this.videoFilePath = FileUtil.getUserDir(FileUtil.VIDEO_DIR, SelranoUtil.getInstance(AppContext.getAppContext()).getAccount()) + File.separator
                            + "webview.3gp";
                }
                if (PermissionUtil.checkPermissions(MainWebViewFragment.this,
                        new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, 51)) {
                    // Camera and audio permissions can be granted while recording still fails. In
                    // that case a message is shown and the recorder is not started.
                    if (!PermissionUtil.canRecordAudio()) {
                        MainWebViewFragment fragment = MainWebViewFragment.this;
                        fragment.showMessage(MainWebViewFragment.contextOf(fragment).getResources()
                                .getString(com.raltarel.civetphone.R.string.audio_permission));
                        ClickTracer.onClickEnd();
                        return;
                    }
                    Intent intent = new Intent(MainWebViewFragment.contextOf(MainWebViewFragment.this),
                            VideoRecordActivity.class);
                    intent.putExtra("video_file_path", MainWebViewFragment.this.videoFilePath);
                    // The maximum duration comes from an integer resource and is widened to long
                    // for the extra.
                    intent.putExtra("video_max_duration",
                            (long) MainWebViewFragment.contextOf(MainWebViewFragment.this).getResources()
                            .getInteger(com.raltarel.civetphone.R.integer.video_duration_limit));
                    MainWebViewFragment.this.startActivityForResult(intent, 3);
                }
                ClickTracer.onClickEnd();
                return;
            } catch (Throwable e2) {
                ClickTracer.onClickEnd();
                throw e2;
            }
        }
    };
    // 拍照上传
    public View.OnClickListener cameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.onClickStart(view);
            try {
                MainWebViewFragment.dismissMediaMenu(MainWebViewFragment.this);
                Logger.log(Log.DEBUG, "***rtl*WebView*take_pic*");
                ((AppContext) MainWebViewFragment.contextOf(MainWebViewFragment.this).getApplicationContext()).setVerify(false);
                if (PermissionUtil.checkPermission(MainWebViewFragment.this, "android.permission.CAMERA", 52)) {
                    Intent intent = new Intent(MainWebViewFragment.this.getActivity(), CameraActivity.class);
                    MainWebViewFragment.this.startActivityForResult(intent, 1);
                }
                ClickTracer.onClickEnd();
                return;
            } catch (Throwable e2) {
                ClickTracer.onClickEnd();
                throw e2;
            }
        }
    };
    // X5内核的滚动与触摸事件转交给回调客户端
    public IX5WebViewClientExtension webViewClientExtension = new ProxyWebViewClientExtension() {
        @Override
        public void computeScroll(View view) {
            MainWebViewFragment.callbackClientOf(MainWebViewFragment.this).computeScroll(view);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event, View view) {
            return MainWebViewFragment.callbackClientOf(MainWebViewFragment.this).dispatchTouchEvent(event, view);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event, View view) {
            return MainWebViewFragment.callbackClientOf(MainWebViewFragment.this).onInterceptTouchEvent(event, view);
        }

        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
            MainWebViewFragment.callbackClientOf(MainWebViewFragment.this).onOverScrolled(scrollX, scrollY, clampedX, clampedY, view);
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
            MainWebViewFragment.callbackClientOf(MainWebViewFragment.this).onScrollChanged(l, t, oldl, oldt, view);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event, View view) {
            return MainWebViewFragment.callbackClientOf(MainWebViewFragment.this).onTouchEvent(event, view);
        }

        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent,
                View view) {
            return MainWebViewFragment.callbackClientOf(MainWebViewFragment.this)
                    .overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent, view);
        }
    };
    // 跳转到应用详情设置页
    public DialogInterface.OnClickListener goSettingsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface di, int which) {
            // The permission dialog is closed before the settings screen is opened for this
            // package.
            MainWebViewFragment.permissionDialogOf(MainWebViewFragment.this).dismiss();
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", MainWebViewFragment.this.getActivity().getPackageName(), null));
            MainWebViewFragment.this.startActivity(intent);
        }
    };
    // 处理人脸数据下载结果
    public Handler faceHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            MainWebViewFragment.this.dismissProgress();
            Bundle data = message.getData();
            String s2 = "";
            String string;
            String string1;
            if (data != null) {
                Bundle data1 = message.getData();
                string1 = data1.getString("url2");
                string = data1.getString("postData");
                s2 = data1.getString("updateTime");
            } else {
                string1 = "";
                string = "";
            }
            Logger.log(Log.DEBUG, "WEebViewActivity.handlerFace.updateTime=" + s2);
            Message message1 = new Message();
            Bundle bundle = new Bundle();
            switch (message.what) {
                // Codes -4, -2 and -1 all set result code 900 and post nothing back. Code -3 only
                // shows a toast, and unknown codes do nothing.
                case -4:
                    {
                        ToastUtil.showLongToast(MainWebViewFragment.this.getResources()
                                .getString(com.raltarel.civetphone.R.string.face_download_fail));
                        MainWebViewFragment.faceInfoOf(MainWebViewFragment.this).setResultCode(900);
                        MainWebViewFragment fragment = MainWebViewFragment.this;
                        MainWebViewFragment.setFaceInfo(fragment, MainWebViewFragment.faceInfoOf(fragment));
                        break;
                    }
                case -3:
                    ToastUtil.showLongToast(MainWebViewFragment.contextOf(MainWebViewFragment.this).getResources()
                            .getString(com.raltarel.civetphone.R.string.no_network_connect));
                    break;
                case -2:
                    {
                        ToastUtil.showLongToast(MainWebViewFragment.this.getResources()
                                .getString(com.raltarel.civetphone.R.string.face_download_fail));
                        MainWebViewFragment.faceInfoOf(MainWebViewFragment.this).setResultCode(900);
                        MainWebViewFragment fragment = MainWebViewFragment.this;
                        MainWebViewFragment.setFaceInfo(fragment, MainWebViewFragment.faceInfoOf(fragment));
                        break;
                    }
                case -1:
                    {
                        ToastUtil.showLongToast("404");
                        MainWebViewFragment.faceInfoOf(MainWebViewFragment.this).setResultCode(900);
                        MainWebViewFragment fragment = MainWebViewFragment.this;
                        MainWebViewFragment.setFaceInfo(fragment, MainWebViewFragment.faceInfoOf(fragment));
                        break;
                    }
                case 0:
                    // The update time is stored before verification starts, so it is kept even if
                    // verification later fails.
                    UpdateTimePrefs.putString(MainWebViewFragment.contextOf(MainWebViewFragment.this), "faceFileTime", s2);
                    MainWebViewFragment.startFaceVerify(MainWebViewFragment.this, string1, string);
                    break;
                case 1:
                    {
                        ToastUtil.showLongToast(MainWebViewFragment.this.getResources()
                                .getString(com.raltarel.civetphone.R.string.face_not_support));
                        // Marks face data as unavailable in the posted form. For example, post
                        // data "a=1" with face info "x" becomes "a=1&FaceInfo=false%2Cx", where
                        // %2C is a URL-encoded comma.
                        String s3 = string + "&FaceInfo=false%2C" + MainWebViewFragment.faceInfoOf(MainWebViewFragment.this).getFaceInfo();
                        MainWebViewFragment.faceInfoOf(MainWebViewFragment.this).setResultCode(message.arg1);
                        MainWebViewFragment fragment = MainWebViewFragment.this;
                        MainWebViewFragment.setFaceInfo(fragment, MainWebViewFragment.faceInfoOf(fragment));
                        bundle.putString("url", string1);
                        bundle.putString("postData", s3);
                        message1.setData(bundle);
                        message1.what = 1;
                        // The post-back is queued through postUrlHandler as a what=1 message
                        // rather than calling webView.postUrl directly. The handler reads the
                        // "url" and "postData" keys set above.
                        MainWebViewFragment.postUrlHandlerOf(MainWebViewFragment.this).sendMessage(message1);
                        break;
                    }
                case 2:
                    {
                        String s3 = string + "&FaceInfo=false%2C" + MainWebViewFragment.faceInfoOf(MainWebViewFragment.this).getFaceInfo();
                        MainWebViewFragment.faceInfoOf(MainWebViewFragment.this).setResultCode(message.arg1);
                        MainWebViewFragment fragment = MainWebViewFragment.this;
                        MainWebViewFragment.setFaceInfo(fragment, MainWebViewFragment.faceInfoOf(fragment));
                        bundle.putString("url", string1);
                        bundle.putString("postData", s3);
                        message1.setData(bundle);
                        message1.what = 1;
                        MainWebViewFragment.postUrlHandlerOf(MainWebViewFragment.this).sendMessage(message1);
                        // Unlike case 1, this also overwrites the stored "faceFileTime" with a
                        // fixed value. It replaces the time saved by case 0.
                        UpdateTimePrefs.putString(MainWebViewFragment.contextOf(MainWebViewFragment.this), "faceFileTime", "1900-01-01 00:00:00");
                        ToastUtil.showLongToast(MainWebViewFragment.this.getResources().getString(com.raltarel.civetphone.R.string.face_no_dat));
                        break;
                    }
                default:
                    break;
            }
        }
    };
    public boolean canDraw = true;
    // 未抽取状态下，联网查询抽取结果
    public View.OnClickListener drawClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.onClickStart(view);
            try {
                // Only the "not_draw" status triggers a query. A null status does nothing.
                if (MainWebViewFragment.drawStatusOf(MainWebViewFragment.this) != null
                        && MainWebViewFragment.drawStatusOf(MainWebViewFragment.this).equals("not_draw")) {
                    if (NetworkUtil.isNetworkAvailable(MainWebViewFragment.contextOf(MainWebViewFragment.this))) {
                        MainWebViewFragment fragment = MainWebViewFragment.this;
                        fragment.showProgress(MainWebViewFragment.contextOf(fragment).getResources()
                                .getString(com.raltarel.civetphone.R.string.wait));
                        // The query runs on a new thread, and its result returns through a handler
                        // message. A return of -1 sends what=1. Any other value sends what=0, with
                        // the value in arg1 and the draw mode in arg2.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                int o2 = ActivityApi.getInstance(MainWebViewFragment.contextOf(MainWebViewFragment.this))
                                        .queryDraw(new ResultParser(), SelranoUtil.getInstance(AppContext.getAppContext()).getAccount(), 1,
                                        "2013-10-10 15:15:15 000");
                                Message message = new Message();
                                if (o2 != -1) {
                                    message.what = 0;
                                    message.arg1 = o2;
                                    message.arg2 = MainWebViewFragment.drawModeOf(MainWebViewFragment.this);
                                } else {
                                    message.what = 1;
                                }
                                MainWebViewFragment.drawResultHandlerOf(MainWebViewFragment.this).sendMessage(message);
                            }
                        }.start();
                    } else {
                        // With no network, only a toast is shown and no query is started.
                        ToastUtil.showToast(MainWebViewFragment.contextOf(MainWebViewFragment.this).getResources()
                                .getString(com.raltarel.civetphone.R.string.check_connection));
                    }
                }
                ClickTracer.onClickEnd();
                return;
            } catch (Throwable e2) {
                ClickTracer.onClickEnd();
                throw e2;
            }
        }
    };
    public String currentPageType;
    public String base64Data;
    public AdvertisementMsg advBean;//webview加载的消息实体

    // H5 媒体选取相关状态
    public ValueCallback<Uri> filePathCallback;

    public FriendCircleDao configManager;
    public FaceRecognitionInfo cacheHelper;
    public ChatRecord collectInfo = null;
    public String appCenterUrl2 = null;

    /**
     * A reused buffer of recipient id and message text. It is always emptied right after each
     * sendToMany call.
     */
    public ArrayList<String> pendingPicks = new ArrayList<>();
    public boolean isLoadingPage = false;
    public boolean isFirstLoad = true;
    // Result of the point balance query: ask the user to buy points or to confirm the consumption
    public Handler pointCheckHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Runs on the main looper, so the dialogs below are built on the UI thread. A what
            // value other than 0 or 1 only hides the loading indicator.
            MainWebViewFragment.this.dismissLoading();
            int what = message.what;
            if (what != 0) {
                if (what == 1) {
                    ToastUtil.show(MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                            .getString(R.string.get_point_failed));
                }
            } else {
                MainWebViewFragment.setDialogHelper(MainWebViewFragment.this, null);
                MainWebViewFragment fragment = MainWebViewFragment.this;
                // A new helper is bound to the current activity each time, so the dialog never
                // uses a helper tied to an earlier one.
                MainWebViewFragment.setDialogHelper(fragment, new DialogHelper(fragment.getActivity()));
                int surplusPoints = message.arg1;
                // arg1 is the remaining balance and arg2 is the cost. A balance of 5 against a
                // cost of 10 offers the insufficient-points dialog. A balance equal to the cost is
                // enough and goes to the consume prompt.
                if (surplusPoints < message.arg2) {
                    String prompt = String.format(MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                            .getString(R.string.raffle_surplus_point_prompt), Integer.valueOf(surplusPoints));
                    MainWebViewFragment.getDialogHelper(MainWebViewFragment.this)
                            .showConfirmDialog("", prompt,
                            MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                            .getString(R.string.cancel),
                            MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                            .getString(R.string.confirm),
                            MainWebViewFragment.getInsufficientCancelListener(MainWebViewFragment.this),
                            MainWebViewFragment.getInsufficientConfirmListener(MainWebViewFragment.this));
                } else {
                    String prompt = String.format(MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                            .getString(R.string.raffle_point_consume_prompt), Integer.valueOf(surplusPoints),
                            Integer.valueOf(message.arg2));
                    MainWebViewFragment.getDialogHelper(MainWebViewFragment.this)
                            .showConfirmDialog("", prompt,
                            MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                            .getString(R.string.cancel),
                            MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                            .getString(R.string.confirm),
                            MainWebViewFragment.getConsumeCancelListener(MainWebViewFragment.this),
                            MainWebViewFragment.getConsumeConfirmListener(MainWebViewFragment.this));
                }
            }
        }
    };
    public DialogInterface.OnClickListener buyPointsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            MainWebViewFragment.getDialogHelper(MainWebViewFragment.this).dismiss();
            Intent intent = new Intent();
            // NEW_TASK is set because the start goes through a Context, not through an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(MainWebViewFragment.getContextOf(MainWebViewFragment.this), ProductListActivity.class);
            // showType 1 is read by ProductListActivity. The value must match what that screen
            // expects.
            intent.putExtra("showType", 1);
            MainWebViewFragment.getContextOf(MainWebViewFragment.this).startActivity(intent);
        }
    };
    public DialogInterface.OnClickListener cancelBuyPointsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            MainWebViewFragment.getDialogHelper(MainWebViewFragment.this).dismiss();
        }
    };
    // Asks for the login password before the points are consumed
    public DialogInterface.OnClickListener confirmConsumeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            MainWebViewFragment.getDialogHelper(MainWebViewFragment.this).dismiss();
            MainWebViewFragment.setDialogHelper(MainWebViewFragment.this, null);
            MainWebViewFragment fragment = MainWebViewFragment.this;
            MainWebViewFragment.setDialogHelper(fragment, new DialogHelper(fragment.getActivity()));
            MainWebViewFragment.setPasswordView(MainWebViewFragment.this,
                    new PasswordDialogView(MainWebViewFragment.getContextOf(MainWebViewFragment.this)));
            MainWebViewFragment.getPasswordView(MainWebViewFragment.this)
                    .setTitle(MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                    .getString(R.string.verify_identity_password));
            MainWebViewFragment.getPasswordView(MainWebViewFragment.this).setCenterBack("havetitle");
            MainWebViewFragment.getPasswordView(MainWebViewFragment.this).setEditText("");
            MainWebViewFragment.getPasswordView(MainWebViewFragment.this).showEditView();
            MainWebViewFragment.getPasswordView(MainWebViewFragment.this)
                    .setButtons(MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                    .getString(R.string.cancel),
                    MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                    .getString(R.string.confirm), MainWebViewFragment.getPasswordCancelListener(MainWebViewFragment.this),
                    MainWebViewFragment.getPasswordConfirmListener(MainWebViewFragment.this));
            MainWebViewFragment.getDialogHelper(MainWebViewFragment.this)
                    .showCustomView(MainWebViewFragment.getPasswordView(MainWebViewFragment.this), true);
        }
    };
    // Checks the entered password and then requests the raffle ticket in the background
    public View.OnClickListener passwordConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // ClickTracer.end sits in finally, so it also runs after the early return on a wrong
            // password.
            ClickTracer.start(view);
            try {
                // The password dialog closes before the check. After a wrong entry the user must
                // start the consume flow again.
                MainWebViewFragment.getDialogHelper(MainWebViewFragment.this).dismiss();
                String editText = MainWebViewFragment.getPasswordView(MainWebViewFragment.this).getEditText();
                // The entry must exactly equal the stored login password. An empty entry fails
                // unless the stored password is empty too.
                if (!LoginConfig.getInstance(MainWebViewFragment.getContextOf(MainWebViewFragment.this))
                        .getPassword().equals(editText)) {
                    ToastUtil.show(MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                            .getString(R.string.error_password));
                    return;
                }
                if (NetworkUtil.isNetworkAvailable(MainWebViewFragment.getContextOf(MainWebViewFragment.this))) {
                    MainWebViewFragment fragment = MainWebViewFragment.this;
                    fragment.showProgressDialog(MainWebViewFragment.getContextOf(fragment).getResources()
                            .getString(R.string.wait));
                    // The raffle request runs on a worker thread to keep network work off the UI
                    // thread. Its result is only ever delivered through the raffle handler.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            RaffleTicketInfo ticketInfo = RaffleService
                                    .getInstance(MainWebViewFragment.getContextOf(MainWebViewFragment.this))
                                    .createRaffleTicket(new RaffleTicketParser(),
                                    MainWebViewFragment.getRaffleId(MainWebViewFragment.this),
                                    LoginConfig.getInstance(AppContext.getAppContext()).getUserName(),
                                    MainWebViewFragment.getRaffleExtra(MainWebViewFragment.this));
                            Message message = new Message();
                            // what 1 carries the ticket in obj, and what 0 means no ticket came
                            // back. raffleResultHandler relies on these values.
                            if (ticketInfo != null) {
                                message.what = 1;
                                message.obj = ticketInfo;
                            } else {
                                message.what = 0;
                            }
                            MainWebViewFragment.getRaffleHandler(MainWebViewFragment.this).sendMessage(message);
                        }
                    }.start();
                } else {
                    ToastUtil.show(MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                            .getString(R.string.check_connection));
                }
            } finally {
                ClickTracer.end();
            }
        }
    };
    public View.OnClickListener passwordCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.start(view);
            try {
                MainWebViewFragment.getDialogHelper(MainWebViewFragment.this).dismiss();
            } finally {
                ClickTracer.end();
            }
        }
    };
    public DialogInterface.OnClickListener dismissDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            MainWebViewFragment.getDialogHelper(MainWebViewFragment.this).dismiss();
        }
    };
    // Result of the raffle request: refresh the raffle mall and open the new ticket
    public Handler raffleResultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            MainWebViewFragment.this.dismissLoading();
            int what = message.what;
            if (what != 0) {
                if (what == 1) {
                    ToastUtil.show(MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                            .getString(R.string.raffle_success));
                    // Posting to the refresh layout lets the refresh spinner and reload run on
                    // that view's message queue.
                    RaffleMallFragment.getInstance().refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            RaffleMallFragment.getInstance().refreshLayout.setRefreshing(true);
                            RaffleMallFragment.getInstance().refresh();
                        }
                    });
                    RaffleTicketInfo ticketInfo = (RaffleTicketInfo) message.obj;
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(MainWebViewFragment.getContextOf(MainWebViewFragment.this), CreateRaffleTicketActivity.class);
                    intent.putExtra("RaffleTicketInfo", ticketInfo);
                    MainWebViewFragment.getContextOf(MainWebViewFragment.this).startActivity(intent);
                    // The ticket screen is started before the host activity finishes, so this
                    // fragment is gone once the ticket is shown.
                    MainWebViewFragment.this.getActivity().finish();
                }
            } else {
                // Only what 0 reports a failure. Other values only hide the loading indicator.
                ToastUtil.show(MainWebViewFragment.getContextOf(MainWebViewFragment.this).getResources()
                        .getString(R.string.raffle_failed));
            }
        }
    };
    public Handler loginHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // what 1 carries the login token as a String in obj. The page's ensureLogin function
            // gets the user name and token, both escaped by toJsStringLiteral.
            if (message.what == 1) {
                String token = (String) message.obj;
                String userName = LoginConfig.getInstance(MainWebViewFragment.getContextOf(MainWebViewFragment.this)).getUserName();
                MainWebViewFragment.this.webView.loadUrl("javascript:ensureLogin(" + toJsStringLiteral(userName) + ","
                        + toJsStringLiteral(token) + ")");
            }
        }
    };
    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
            MainWebViewFragment.setSelectedYear(MainWebViewFragment.this, year);
            MainWebViewFragment.setSelectedMonth(MainWebViewFragment.this, month);
            MainWebViewFragment.setSelectedDay(MainWebViewFragment.this, dayOfMonth);
            // All three parts are stored before onDateSelected runs, so it always sees a complete
            // date.
            MainWebViewFragment.onDateSelected(MainWebViewFragment.this);
        }
    };

    private static String toJsStringLiteral(String value) {
        // A null value becomes the four-letter string 'null', not the JavaScript null value.
        String text = String.valueOf(value);
        // The length + 2 is only the starting capacity, for the two quotes. Each escaped character
        // adds six characters, and the builder grows to fit.
        StringBuilder builder = new StringBuilder(text.length() + 2).append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The c < 128 test is needed because Character.isLetterOrDigit also accepts letters
            // and digits outside ASCII. Those are escaped too.
            if (c < 128 && Character.isLetterOrDigit(c)) {
                builder.append(c);
            } else {
                // A supplementary character arrives as two surrogate units and is written as two
                // escapes, which JavaScript joins back into one character.
                builder.append(String.format("\\u%04x", (int) c));
            }
        }
        return builder.append('\'').toString();
    }
	public DialogHelper dialogHelper;
	public String baseUrl2;
	public TextView rightText;
	public TextView amountView;
    public ScreenshotObserver dataStore;
	public SelranoFragmentJavascript dataSource;
	public ImageButton backButton3;
	public Button actionButton2;
	public RelativeLayout contentLayout2;
	public int maxImages;
    /** 是否加载完 true加载完 false没有加载完 */
	public boolean loaded = false;
	public String pendingUrl2 = null;
	public String baseUrl3 = "";
	public int requestCode = -1;
	public String scheme = "file";
	public String fileUrl = null;
	public Handler handler = null;
	public IMConnection openfireService = null;
	private boolean serviceBound;

    /**
     * Runs on the main looper so that webView.postUrl is always called on the UI thread. The
     * face-recognition branch of onActivityResult fills the message (what = 1, with "url" and
     * "postData" in its Bundle) and posts it here instead of calling the WebView directly.
     */
	public Handler postHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only messages with what == 1 post anything; all others are passed to the base class
			// only. The handler uses the main looper, so the web view is always called on the UI
			// thread, and the message data must carry "url" and "postData".
			if (msg.what == 1) {
				webView.postUrl(msg.getData().getString("url"), EncodingUtils.getBytes(msg.getData().getString("postData"), "BASE64"));
			}
		}
	};
	public int downloadCount = 1;
	public Handler uiHandler;

	// Runs a remote method call for the page and hands the response back as message 16
	public class MethodCallTask implements Runnable {
		public String body;

        public MethodCallTask(String json){
            requestBody = json;
        }

        @Override
        public void run() {
            try {
                JSONObject jsonRequest = new JSONObject(requestBody);
                String methodName = jsonRequest.getString("methodName");
                NameLookupApi api = new NameLookupApi();
                AddressRequest addressRequest = new AddressRequest();
                String response = api.requestData(addressRequest, requestBody);
                // 用Handler把结果传回UI
                Message msg = feedbackHandler.obtainMessage();
                msg.what = 16;
                Bundle bundle = new Bundle();
                bundle.putString("value",response);
                Logger.log(Log.DEBUG, "trc---SuperNotes------response===>"+response);
                bundle.putString("methodName",methodName);
                msg.setData(bundle);
                feedbackHandler.sendMessage(msg);

            } catch (JSONException e) {
                Logger.log(Log.DEBUG, "trc---SuperNotes------JSONException===>"+e.getMessage());
                e.printStackTrace();
            }
        }
        public String   requestBody;
	}

	// Handles the requests of the JavaScript bridge and answers the page through feedback()
	@SuppressLint("HandlerLeak")
	public Handler feedbackHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Logger.log(Log.DEBUG, "dev1======================js>>" + msg.what);
			if (msg.what == 1) { // 获取用户信息
				VCardInfo vCardInfo = VCardDao.getInstance(getAppContext(MainWebViewFragment.this))
						.getVCardInfo(StringUtil.addDomain(
								SelranoUtil.getLoginConfig(AppContext.getAppContext()).getUserId(),
								AppConstant.xmppServerName));
				JSONObject userObj = new JSONObject();
				JSONObject result = new JSONObject();
				try {
					userObj.put("emp_no", SelranoUtil.getLoginConfig(AppContext.getAppContext()).getUserId());
					if (vCardInfo == null) {
						Logger.log(Log.DEBUG,
								"WebviewActivity.updateUIHandler.getCurrentUser vCardInfo == null");
						userObj.put("emp_nickname", "");
						userObj.put("emp_name", "");
						userObj.put("imgHead", "");
						userObj.put("Cellphone", "");
						userObj.put("Email", "");
						userObj.put("FoxEmail", "");

					} else {
						Logger.log(Log.DEBUG,
								"WebviewActivity.updateUIHandler.getCurrentUser vCardInfo != null");
						if (vCardInfo.getNickname() != null && !vCardInfo.getNickname().isEmpty()) {
							userObj.put("emp_nickname", vCardInfo.getNickname());
						} else {
							userObj.put("emp_nickname", vCardInfo.getName());
						}
						userObj.put("emp_name", vCardInfo.getName());
						if (!StringUtil.isBlank(vCardInfo.getAvatar())) {
							userObj.put("imgHead", SelranoUtil.compressImagePath(vCardInfo.getAvatar(), false));
						} else {
							userObj.put("imgHead", "");
						}
						userObj.put("Cellphone", vCardInfo.getCellphone());
						userObj.put("Email", vCardInfo.getEmail());
						userObj.put("FoxEmail", vCardInfo.getFoxEmail());

						try {
							PackageInfo packageInfo = getActivity().getPackageManager()
									.getPackageInfo(getActivity().getPackageName(), 0);
							userObj.put("selrano_version", packageInfo.versionName);
							userObj.put("selrano_emp_area", vCardInfo.getArea());
							userObj.put("selrano_emp_district", vCardInfo.getDistrict());
							Logger.log(Log.DEBUG, "dev3===getCurrentUser====civet_emp_district==="
									+ vCardInfo.getDistrict() + "====civet_emp_area===" + vCardInfo.getArea());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					userObj.put("organization",
							SelranoUtil.getLoginConfig(AppContext.getAppContext()).getCompany());

					userObj.put("Language", SelranoUtil.getLanguageCode(
							getAppContext(MainWebViewFragment.this)));
					result.put("value", userObj);
					result.put("actionId", "getCurrentUser");
					Logger.log(Log.DEBUG, "dev1=====================getCurrentUser=web=>>" + result.toString());
					webView.loadUrl("javascript:feedback(" + JSONObject.quote(result.toString()) + ")");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 2) {
				progressBar.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
			} else if (msg.what == 3) { // 获取同事通讯录Ws信息
				JSONObject result = new JSONObject();
				JSONObject userObj = new JSONObject();
				try {
					userObj.put("url", "http://newsws.example/selranoNewsWS/");
					userObj.put("key", "xxxx");
					result.put("value", userObj);
					result.put("actionId", "getWSInfo");
					Logger.log(Log.DEBUG, "dev1=====================getWSInfo==>>" + result.toString());
					webView.loadUrl("javascript:feedback('" + result.toString() + "')");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 4) { // 复制粘贴
				ClipboardManager clipboard = (ClipboardManager) getAppContext(MainWebViewFragment.this)
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText((String) msg.obj);
			} else if (msg.what == 5) { // 获取同事通讯录
				List<User> list = ContacterManager.getInstance(getAppContext(MainWebViewFragment.this))
						.getPullbackPrivateContacts();
				List<VCardInfo> listVCardInfo = new ArrayList<VCardInfo>();
				for (User user : list) {
					VCardInfo vCardInfo = VCardDao.getInstance(getAppContext(MainWebViewFragment.this))
							.getVCardInfo(user.getJid());
					if (vCardInfo != null && vCardInfo.getStatus() != null && !(vCardInfo.getStatus()
							.equals("離職") || vCardInfo.getStatus().equals("离职"))) {
						listVCardInfo.add(vCardInfo);
					} else if (vCardInfo != null && vCardInfo.getStatus() == null) {
						listVCardInfo.add(vCardInfo);
					} else {
						vCardInfo = new VCardInfo();
						vCardInfo.setJid(user.getJid());
						vCardInfo.setNickname("");
						vCardInfo.setName(user.getName());
						vCardInfo.setAvatar("");
						listVCardInfo.add(vCardInfo);
					}

				}
				JSONArray jsonArray = new JSONArray();
				JSONObject result = new JSONObject();
				try {
					if (listVCardInfo.size() > 0) {
						for (VCardInfo vCardInfo : listVCardInfo) {
							JSONObject userObj = new JSONObject();
							userObj.put("emp_no",
									StringUtil.getUserPart(vCardInfo.getJid()));
							if (vCardInfo.getNickname() != null && !vCardInfo.getNickname().isEmpty()) {
								userObj.put("emp_nickname", vCardInfo.getNickname());
							} else {
								userObj.put("emp_nickname", vCardInfo.getName());
							}
							userObj.put("emp_name", vCardInfo.getName());
							if (!StringUtil.isBlank(vCardInfo.getAvatar())) {
								userObj.put("imgHead",
										SelranoUtil.compressImagePath(vCardInfo.getAvatar(), false));
							} else {
								userObj.put("imgHead", "");
							}

							jsonArray.put(userObj);
						}
					}
					result.put("value", jsonArray);
					result.put("actionId", "getFriendsInfo");
					Logger.log(Log.DEBUG, "dev1=====================getFriendsInfo=result>>" + result.toString());
					webView.loadUrl("javascript:feedback(" + JSONObject.quote(result.toString()) + ")");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 6) { // 获取单个用户信息
				String emp_no = msg.getData().getString("emp_no");
				Logger.log(Log.DEBUG, "dev1=====================getUserInfo=web==emp_no>>" + emp_no);
				VCardInfo vCardInfo = VCardDao.getInstance(getAppContext(MainWebViewFragment.this))
						.getVCardInfo(StringUtil.addDomain(emp_no,
								AppConstant.xmppServerName));
				Logger.log(Log.DEBUG, "dev1=====================getUserInfo=web==Info>>" + vCardInfo);
				JSONObject result = new JSONObject();
				try {
					JSONObject userObj = new JSONObject();
					if (vCardInfo == null) {
						dispatchUrl(MainWebViewFragment.this, StringUtil
								.addDomain(emp_no,
										AppConstant.xmppServerName));

					} else {
						userObj.put("emp_no", emp_no);
						userObj.put("emp_name", vCardInfo.getName());
						if (!StringUtil.isBlank(vCardInfo.getAvatar())) {
							userObj.put("imgHead",
									SelranoUtil.compressImagePath(vCardInfo.getAvatar(), false));
						} else {
							userObj.put("imgHead", "");
						}
						result.put("value", userObj);
						result.put("actionId", "getUserInfo");
						Logger.log(Log.DEBUG, "dev1=====================getUserInfo=result>>" + result.toString());
						webView.loadUrl("javascript:feedback(" + JSONObject.quote(result.toString()) + ")");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 7) {
				String body = msg.getData().getString("parameter");
				if (SystemUtil.isNetworkConnected(
						getAppContext(MainWebViewFragment.this))) {
					new Thread(new DataInsertTask(body)).start();
				} else {
					ToastUtil.showToast(getResources().getString(R
							.string.check_connection));
				}

			} else if (msg.what == 8) {
				String rep = msg.getData().getString("rep");
				JSONObject result = new JSONObject();
				JSONObject userObj = new JSONObject();
				try {
					userObj.put("result", rep);
					result.put("actionId", getDownloadPath(MainWebViewFragment.this));
					result.put("value", userObj);
					webView.loadUrl("javascript:feedback('" + result.toString() + "')");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 9) {
				String body = msg.getData().getString("parameter");
				if (SystemUtil.isNetworkConnected(
						getAppContext(MainWebViewFragment.this))) {
					new Thread(new NewsDataTask(body)).start();
				} else {
					ToastUtil.showToast(getResources().getString(R
							.string.check_connection));
				}
			} else if (msg.what == 10) {
				String rep = msg.getData().getString("rep");
				JSONObject result = new JSONObject();
				try {
					if (rep.contains("kuayi")) {
						rep = rep.replace("kuayi(", "");
						rep = rep.substring(0, rep.lastIndexOf(")"));
						rep = rep.replace("\\\"", "\\\\\\\"");
						Logger.log(Log.DEBUG, "dev1=====================feedback=rep   js>>" + rep.toString());
						JSONArray array = new JSONArray(rep);
						result.put("actionId", getDownloadPath(MainWebViewFragment.this));
						result.put("value", array);
						webView.loadUrl("javascript:feedback('" + result.toString().replace("'", "\\'") + "')");
						Logger.log(Log.DEBUG, "dev1=====================feedback=result   js>>" + result.toString().replace("'", "\\'"));
					} else {
						result.put("actionId", getDownloadPath(MainWebViewFragment.this));
						result.put("value", rep.replace("\"", ""));
						Logger.log(Log.DEBUG, "dev1=====================feedback=result   js>>" + result.toString());
						webView.loadUrl("javascript:feedback('" + result.toString() + "')");
					}
				} catch (JSONException e) {
					Logger.log(Log.DEBUG, "dev1=====================feedback=repl   JSONException>>" + e.getMessage());
					e.printStackTrace();
				}
			} else if (msg.what == 11) { // js to chatActivity and FriendInfo
				String emp_no = msg.getData().getString("emp_no");
				boolean isBothPrivateContact = ContacterManager.getInstance(getAppContext(MainWebViewFragment.this)).isBothPrivateContact(
						StringUtil.normalizeJid(emp_no));

				Intent intent = new Intent();
				if (isBothPrivateContact) {
					intent.setClass(getActivity(), ChatActivity.class);
					intent.putExtra("to", StringUtil.normalizeJid(emp_no));
				} else {
					intent.setClass(getActivity(), FriendInfoActivity.class);
					intent.putExtra("friendJID",
							StringUtil.normalizeJid(emp_no));
				}
				startActivity(intent);
			} else if (msg.what == 12) {
				Bundle mBundle = msg.getData();
				String type = mBundle.getString("type");
				String title = mBundle.getString("title");
				String document = mBundle.getString("document");
				String imageUrl = mBundle.getString("imgUrl");
				String company = mBundle.getString("company");
				String publishTime = mBundle.getString("publishTime");
				String newsUrl = mBundle.getString("newsUrl").replace("&amp;", "&");

				AdvertisementMsg advMsg = new AdvertisementMsg(BaseMsg.MsgType.advertisement);
				advMsg.setCompany(company);
				advMsg.setLink(newsUrl);
				advMsg.setTitle(title);
				advMsg.setDocument(document);
				advMsg.setImgUrl(imageUrl);
				advMsg.setPublishTime(publishTime);
				if (type.equals("chat")) {
					setScanResult(MainWebViewFragment.this, advMsg.toXml());
					Intent intent = new Intent(getAppContext(MainWebViewFragment.this), RepeatMessageHasSearchActivity.class);
					ArrayList<String> list = new ArrayList<>();
					list.add(getScanResult(MainWebViewFragment.this));
					intent.putStringArrayListExtra("forwardMsgList", list);
					startActivityForResult(intent, 112);
				} else {
					Intent intent = new Intent();
					intent.setClass(getAppContext(MainWebViewFragment.this), PostWordPictureActivity.class);
					intent.putExtra("message", advMsg.toXml());
					intent.putExtra("mode", 1);
					startActivityForResult(intent, 196);
				}
			} else if (msg.what == 13) {
				loadUrlWithReferer(webView, getPageTitle(MainWebViewFragment.this) + "Index.htm");
			} else if (msg.what == 14) {
				String body = msg.getData().getString("parameter");
				if (SystemUtil.isNetworkConnected(
						getAppContext(MainWebViewFragment.this))) {
					new Thread(new MethodCallTask(body)).start();
				} else {
					ToastUtil.showToast(getResources().getString(R
							.string.check_connection));
				}

			} else if (msg.what == 15) {
				Logger.log(Log.DEBUG, "do---message what  =  15");
				String emailparams = msg.getData().getString("parameter");
				try {
					JSONObject jsonarray = new JSONObject(emailparams);
					String filename = new File(jsonarray.getString("fileName")).getName();
					String filetype = new File(jsonarray.getString("fileType")).getName();
					String fileMIME = jsonarray.getString("MIMEType");
					String fBase64 = jsonarray.getString("data_base64");
					int waterStatus = 0;
					if (jsonarray.has("watermark")) {
						waterStatus = jsonarray.getInt("watermark");
					}
					Logger.log(Log.DEBUG, "do----opendbase63--fileName->" + filename + "  filetype-->" + filetype + "  MIMEType" + fileMIME);
					if (fileMIME.toLowerCase().contains("image")) { // 图片文件

						String suffix = "";
						if (filename.contains(".")) {
							suffix = filename.substring(0, filename.lastIndexOf(
									".")) + ".png";
						} else {
							suffix = filename + ".png";
						}
						dispatchPair(MainWebViewFragment.this, suffix, fBase64);

						Intent intent = new Intent();
						intent.setClass(getAppContext(MainWebViewFragment.this), ImageActivity.class);
						intent.putExtra("position", 0);
						ArrayList<String> listPath = new ArrayList<>();
						listPath.add(suffix);
						Logger.log(Log.DEBUG, "dev4 ----filePath---------------- : " + suffix);
						Logger.log(Log.DEBUG, "dev4 ----listPath---------------- : " + listPath.toString());
						intent.putStringArrayListExtra("nameList", listPath);
						intent.putExtra("imageDisplayType", 8);
						Logger.log(Log.DEBUG, "dev2 ----imageDisplayType-----------8----- : ");
						intent.putExtra("isShowWmv", waterStatus);
						intent.putExtra("isSecretPage", isLoadingPage);
						startActivity(intent);

					} else if (fileMIME.toLowerCase().contains("video")) { // 视频文件

						if (!filename.contains(".")) {
							filename = filename + "." + filetype;
						}
						dispatchPair(MainWebViewFragment.this, filename, fBase64);
						setLastLoadedUrl(MainWebViewFragment.this, getScriptText(MainWebViewFragment.this)
								+ File.separator + filename);
						Logger.log(Log.DEBUG,
								"dev4 ----8888----mailSourceSavedPath------------ : "
										+ getLastLoadedUrl(MainWebViewFragment.this));

						Intent intent = new Intent();
						intent.setClass(getAppContext(MainWebViewFragment.this), WebVideoActivity.class);
						intent.putExtra("netPath", getLastLoadedUrl(MainWebViewFragment.this));
						intent.putExtra("imageDisplayType", 4);
						intent.putExtra("isShowWmv", waterStatus);
						intent.putExtra("isSecretPage", isLoadingPage);
						startActivity(intent);
					} else if (fileMIME.toLowerCase().equals("application/pdf")
							|| filetype.toLowerCase().equals("pdf")) { // pdf文件
						Logger.log(Log.DEBUG, "mialsource--333-pdfpdf-->" + filename);
						if (!filename.contains(".")) {
							filename = filename + "." + filetype;
						}
						dispatchPair(MainWebViewFragment.this, filename, fBase64);
						setLastLoadedUrl(MainWebViewFragment.this, getScriptText(MainWebViewFragment.this)
								+ File.separator + filename);
						Intent intent = new Intent();
						intent.putExtra("isfrommail", true);
						intent.putExtra("isHideAction", true);
						intent.putExtra("completepath", getLastLoadedUrl(MainWebViewFragment.this)); // 缓存路径
						intent.putExtra("type", "pdf"); // 文件类型
						intent.putExtra("title", filename); // 文件名称
						intent.putExtra("isAES", false);
						intent.putExtra("isShowWmv", waterStatus);
						intent.putExtra("url",
								getCardNumber(MainWebViewFragment.this));
						intent.putExtra("isSecretPage", isLoadingPage);
						Logger.log(Log.DEBUG, "mialsource---pdfpdf-->" + waterStatus);

						intent.setClass(getAppContext(MainWebViewFragment.this), OpenFileByFormatActivity.class);
						startActivity(intent);
					} else if (fileMIME.toLowerCase().contains("text") || filetype.toLowerCase().equals("txt")) {
						if (!filename.contains(".")) {
							filename = filename + "." + filetype;
						}
						dispatchPair(MainWebViewFragment.this, filename, fBase64);
						setLastLoadedUrl(MainWebViewFragment.this, getScriptText(MainWebViewFragment.this)
								+ File.separator + filename);
						Intent intent = new Intent();
						intent.putExtra("path", getLastLoadedUrl(MainWebViewFragment.this));
						intent.putExtra("isShowWmv", waterStatus);
						intent.putExtra("isSecretPage", isLoadingPage);
						intent.setClass(getAppContext(MainWebViewFragment.this), SelranoMailWeb.class);
						startActivity(intent);

					}
				} catch (JSONException e) {
					e.printStackTrace();
					Logger.log(Log.DEBUG, "dev2---jsonexception-->" + e.toString());
				}


			} else if (msg.what == 16) {
				Bundle bundle = msg.getData();
				JSONObject result = new JSONObject();
				String content = bundle.getString("value");
				String callbackId = "feedback_" + bundle.getString("methodName");

				try {
					if (content != null && !"".equals(content)) {
						result.put("value", new JSONObject(content));
						result.put("actionId", bundle.getString("methodName"));
						Logger.log(Log.DEBUG, "dev2---SuperNotes------result to string===>" + result.toString());
						webView.loadUrl("javascript:" + callbackId + "(" + result.toString() + ")");
						Logger.log(Log.DEBUG, "dev2---loadurl---javascript:feedback('" + result.toString() + "')");
					} else {
						result.put("actionId", bundle.getString("methodName"));
						webView.loadUrl("javascript:" + callbackId + "(" + result.toString() + ")");
						Logger.log(Log.DEBUG, "dev2---content-" + content + " " + "loadurl---javascript:feedback('" + result.toString() + "')");
					}

				} catch (JSONException e) {
					try {
						result.put("actionId", bundle.getString("methodName"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					webView.loadUrl("javascript:" + callbackId + "(" + result.toString() + ")");
					Logger.log(Log.DEBUG, "dev2--content-" + content + "- " + "loadurl---javascript:feedback('" + result.toString() + "')");
					e.printStackTrace();
				}
			} else if (msg.what == 17) {
				Logger.log(Log.DEBUG, "dev1======WebViewActivity===msg.what == 17   updateUIHandler");
				handleUpdateMessage(msg);
			} else if (msg.what == 18) {
				progressBar.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
			} else if (msg.what == 19) {
				Bundle data = msg.getData();
				setSourceType(MainWebViewFragment.this, data.getString("isshow"));
				setMessageType(MainWebViewFragment.this,
						data.getString("density"));
				if (getSourceType(MainWebViewFragment.this).equals("1")
						&& getTitleBar(MainWebViewFragment.this) == null) {
					if (((AppContext) AppContext.getAppContext()).isRunningForeground(
							getAppContext(MainWebViewFragment.this), getActivity().getClass().getName())) {
						setTitleBar(MainWebViewFragment.this, SelranoUtil.createWatermark(
								getAppContext(MainWebViewFragment.this),
								getMessageType(MainWebViewFragment.this)));
						SelranoUtil.addWindowView(getActivity()
										.getApplicationContext(),
								getTitleBar(MainWebViewFragment.this),
								getRootLayout(MainWebViewFragment.this));
						getPayLoader(MainWebViewFragment.this).startWatching();
					}
				} else if (getSourceType(MainWebViewFragment.this).equals("1")
						&& getTitleBar(MainWebViewFragment.this) != null) {

					if (((AppContext) AppContext.getAppContext()).isRunningForeground(
							getAppContext(MainWebViewFragment.this), getActivity().getClass().getName())) {
						SelranoUtil.removeWindowView(getActivity()
										.getApplicationContext(),
								getTitleBar(MainWebViewFragment.this),
								getRootLayout(MainWebViewFragment.this));
						setTitleBar(MainWebViewFragment.this, SelranoUtil.createWatermark(
								getAppContext(MainWebViewFragment.this),
								getMessageType(MainWebViewFragment.this)));
						SelranoUtil.addWindowView(getActivity()
										.getApplicationContext(),
								getTitleBar(MainWebViewFragment.this),
								getRootLayout(MainWebViewFragment.this));
					}
				}

				if ((getTitleBar(MainWebViewFragment.this) != null && !((AppContext) AppContext.getAppContext()).isRunningForeground(
						getAppContext(MainWebViewFragment.this), getActivity().getClass().getName()))
						|| getSourceType(MainWebViewFragment.this).equals("0")) {
					SelranoUtil.removeWindowView(getActivity()
							.getApplicationContext(), getTitleBar(MainWebViewFragment.this),
							getRootLayout(MainWebViewFragment.this));
					setTitleBar(MainWebViewFragment.this, null);
					getPayLoader(MainWebViewFragment.this).stopWatching();
				}
			} else if (msg.what == 20) {
				List formDataList;
				String formSummary, taskId, strMac, userMacAddr, privilegeStatus, operateLogInfos,
						isSigned, roomId;
				String obj_format = "";

				getHttpClient(MainWebViewFragment.this).showProgress(getResources()
						.getString(R.string.down_loading));
				Bundle data = msg.getData();
				strMac = data.getString("FileUrlList");
				formSummary = data.getString("FormSummary");
				taskId = data.getString("TaskId");
				userMacAddr = data.getString("UserMacAddr");
				privilegeStatus = data.getString("PrivilegeStatus");
				operateLogInfos = data.getString("OperateLogInfos");
				isSigned = data.getString("IsSigned");
				roomId = data.getString("Roomid");
				StringBuffer str = new StringBuffer();
				StringBuffer logInfos = new StringBuffer();
				// pdfFilePath
				if (strMac != null && strMac.equals("") == false) {
					str.append(strMac);
					obj_format = str.toString();
					str = new StringBuffer(obj_format);
					str.deleteCharAt(0);                //删除字符串第一个字符
					str.deleteCharAt(str.length() - 1);    //删除最后一个字符
				}
				// userLogList

				if (operateLogInfos != null && operateLogInfos != ""
						&& operateLogInfos.length() > 0) {
					logInfos.append(operateLogInfos);
					obj_format = logInfos.toString();
					logInfos = new StringBuffer(obj_format);
					logInfos.deleteCharAt(0);
					logInfos.deleteCharAt(logInfos.length() - 1);
				}
				StringBuffer firstBuffer = new StringBuffer();
				StringBuffer secondBuffer = new StringBuffer();
				final List formArrays = new ArrayList();
				final List formLogArrays = new ArrayList();
				for (char c : str.toString().toCharArray()) { //每一条数据是[aaa,aaaa,aaa,aaa...]
					firstBuffer.append(c);                   //直接把[]形成一条数据添加到Array中
					if (c == ']') {
						firstBuffer.deleteCharAt(0);
						firstBuffer.deleteCharAt(firstBuffer.length() - 1);
						formArrays.add(firstBuffer.toString());
						firstBuffer = new StringBuffer();
					}
				}

				for (char c : logInfos.toString().toCharArray()) {         //同上
					secondBuffer.append(c);
					if (c == ']') {
						secondBuffer.deleteCharAt(0);
						secondBuffer.deleteCharAt(secondBuffer.length() - 1);
						formLogArrays.add(secondBuffer.toString());
						secondBuffer = new StringBuffer();
					}
				}
				final Bundle mbundle = new Bundle();
				formDataList = formArrays;
				final ArrayList<String> pathArrayList = new ArrayList<String>();
				final ArrayList<String> fileNameList = new ArrayList<String>();
				final ArrayList<String> urlArrayList = new ArrayList<String>();
				final ArrayList<String> timestampList = new ArrayList<String>();
				final ArrayList<String> ticketsList = new ArrayList<String>();

				final ArrayList userList = new ArrayList();
				final ArrayList userNameList = new ArrayList();
				final ArrayList operateTypeList = new ArrayList();
				final ArrayList operateTimeList = new ArrayList();
				final ArrayList unknownList = new ArrayList();
				final List operateLogList = formLogArrays;
				final Handler downloadHandler = new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 1) {// 下载成功加载pdf
							final ArrayList<String> filePathList = new ArrayList<>();
							for (int i = 0; i < pathArrayList.size(); i++) {
								String pdfPath = AppContext.getAppContext().getFilesDir()
										.toString() + File.separator + ".SELRANO" + File.separator + fileNameList.get(i);
								filePathList.add(pdfPath);

								AesFileCryptor cilent = new AesFileCryptor();
								cilent.processFile(2, pathArrayList.get(
										i), pdfPath, "selrano");
							}

							if (downloadCount != formDataList.size()) {
								downloadCount++;
							} else {
								Intent intent = new Intent(getActivity(), MuPDFActivity.class);
								intent.putExtra("formSummary", formSummary);
								intent.putExtra("taskId", taskId);
								intent.putExtra("userMacAddr", userMacAddr);
								intent.putExtra("privilegeStatus", privilegeStatus);
								intent.putExtra("operateLogInfos", operateLogInfos);
								intent.putExtra("isSigned", isSigned);
								intent.putExtra("rooturl", getCardNumber(MainWebViewFragment.this));
								intent.putExtra("roomId", roomId);
								String userId = SelranoUtil.getLoginConfig(getAppContext(MainWebViewFragment.this)).getUserId();
								intent.putExtra("username", userId);
								String chineseName = VCardDao.getInstance(getAppContext(MainWebViewFragment.this)).getVCardInfo(StringUtil.normalizeJid(userId)).getName();
								intent.putExtra("firstName", chineseName);
								intent.setAction(Intent.ACTION_VIEW);
								Uri uri = Uri.parse(filePathList.get(0));
								intent.setData(uri);
								mbundle.putStringArrayList("paths", filePathList);
								mbundle.putStringArrayList("names", fileNameList);
								mbundle.putStringArrayList("weburls", urlArrayList);
								mbundle.putStringArrayList("times", timestampList);
								mbundle.putStringArrayList("tickets", ticketsList);
								mbundle.putStringArrayList("users", userList);
								mbundle.putStringArrayList("userNames", userNameList);
								mbundle.putStringArrayList("operateTypes", operateTypeList);
								mbundle.putStringArrayList("operateTimes", operateTimeList);
								mbundle.putStringArrayList("unknowns", unknownList);

								SharedPreferences fileSpInfo = getAppContext(MainWebViewFragment.this).getSharedPreferences("ceodoc", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = fileSpInfo.edit();
								for (int n = 0; n < timestampList.size(); n++) {
									editor.putString(fileNameList.get(n), timestampList.get(n));
								}
								editor.apply();
								intent.putExtra("bundle", mbundle);
								startActivityForResult(intent, 11071);
								downloadCount = 1;
								getHttpClient(MainWebViewFragment.this).dismissProgress();
							}

						} else {
							ToastHelper.show(getActivity(), "未完成", 0);
						}
					}
				};

				if (SystemUtil.isNetworkConnected(
						getAppContext(MainWebViewFragment.this))) {
					Thread downFileThread = new Thread(new Runnable() {

						@Override
						public void run() {
							for (String str : (List<String>) operateLogList) {
								StringBuffer buffer = new StringBuffer(str);
								if (buffer.charAt(0) == '[') {
									buffer.deleteCharAt(0);
								}
								String phone = buffer.substring(0, buffer.indexOf(","));
								buffer.delete(0, buffer.indexOf(",") + 1);
								String name = buffer.substring(0, buffer.indexOf(","));
								buffer.delete(0, buffer.indexOf(",") + 1);
								String type = buffer.substring(0, buffer.indexOf(","));
								buffer.delete(0, buffer.indexOf(",") + 1);
								String time = buffer.substring(0, buffer.indexOf(","));
								buffer.delete(0, buffer.indexOf(",") + 1);
								String key = buffer.substring(0, buffer.indexOf(","));
								String audioUrls = buffer.delete(0, buffer.indexOf(",") + 1).toString();

								userList.add(phone);
								userNameList.add(name);
								operateTypeList.add(type);
								operateTimeList.add(time);
								unknownList.add(key);

								StringBuffer audioBuffer = new StringBuffer(audioUrls);
								StringBuffer wordBuffer = new StringBuffer();
								List operateWordList = new ArrayList<>();
								if (audioUrls != null && audioUrls.equals("") == false) {
									for (char c : audioBuffer.append(",").toString().toCharArray()) {
										wordBuffer.append(c);
										if (c == ',') {
											wordBuffer.deleteCharAt(wordBuffer.length() - 1);
											operateWordList.add(wordBuffer.toString());
											wordBuffer = new StringBuffer();
										}
									}
								}

								for (int k = 0; k < operateWordList.size(); k++) {
									File audioDir = new File(AppConstant.recordStoragePath);
									File audioTaskDir = new File(AppConstant.recordStoragePath + taskId + "/");
									File audioPhoneDir = new File(AppConstant.recordStoragePath + taskId + "/" + phone + "/");
									File audioFile = new File(AppConstant.recordStoragePath + taskId + "/" + phone + "/" + (time.trim()) + File.separator);
									if (!audioDir.exists()) audioDir.mkdir();
									if (!audioTaskDir.exists()) audioTaskDir.mkdir();
									if (!audioPhoneDir.exists()) audioPhoneDir.mkdir();
									if (!audioFile.exists()) audioFile.mkdir();
									String stringAudio = "";
									StringBuffer audioSuf = new StringBuffer((String) operateWordList.get(0));
									if (audioSuf.length() > 0) {
										stringAudio = audioSuf.substring(audioSuf.lastIndexOf("."), audioSuf.length());
									}
									if (stringAudio != null && stringAudio.equals(".aac")) {
										FileUtil.downloadToFile((String) operateWordList.get(k),
												AppConstant.recordStoragePath + taskId + "/" + phone + "/" + (time.replace(":", "")) + File.separator,
												k + ".aac", null);
									} else {
										FileUtil.downloadToFile((String) operateWordList.get(k),
												AppConstant.recordStoragePath + taskId + "/" + phone + "/" + (time.replace(":", "")) + File.separator,
												k + ".mp3", null);
									}
								}
							}

							for (int j = 0; j < formDataList.size(); j++) {
								StringBuffer formData = new StringBuffer((String) formDataList.get(j));
								if (formData.charAt(0) == '[') {        //判断第一个字符是否为[
									formData.deleteCharAt(0);
								}
								String url = formData.substring(0, formData.indexOf(","));
								formData.delete(0, formData.indexOf(",") + 1);
								String cipher = formData.substring(0, formData.indexOf(","));
								formData.delete(0, formData.indexOf(",") + 1);
								String tmStamp = formData.substring(0, formData.indexOf(","));
								String ticket = formData.delete(0, formData.indexOf(",") + 1).toString();

								urlArrayList.add(cipher);
								String pdfPath = AppConstant.storageRootPath + File.separator + ".SELRANO" + File.separator
										+ "downloadfile" + File.separator;

								pathArrayList.add(pdfPath + taskId + url + "(" + j + ")" + ".pdf");
								fileNameList.add(taskId + url + "(" + j + ")");
								timestampList.add(tmStamp);
								ticketsList.add(ticket);
								File file = new File(pdfPath + fileNameList.get(j) + ".pdf");
								SharedPreferences fileSpInfo = getAppContext(MainWebViewFragment.this).getSharedPreferences("ceodoc", Context.MODE_PRIVATE);
								String currentFileTime = fileSpInfo.getString(fileNameList.get(j), "");
								if (currentFileTime.equals(tmStamp) && file.exists()) {
									downloadHandler.sendEmptyMessage(1);
								} else {
									FileUtil.downloadSelranoFile(cipher,
											pdfPath,
											fileNameList.get(j) + ".pdf", downloadHandler);
								}
							}
						}
					});
					downFileThread.start();
				} else {
					ToastUtil.showToast(getResources()
							.getString(R.string.check_connection));
				}
			} else if (msg.what == 36) {
				WebStorage webStorage = WebStorage.getInstance();
				if (webStorage != null) {
					webStorage.deleteAllData();
				}
				try {
					android.webkit.WebStorage webStorage2 = android.webkit.WebStorage.getInstance();
					if (webStorage2 != null) {
						webStorage2.deleteAllData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				File webkitDir = new File(SelranoUtil.getDataDir(getAppContext(MainWebViewFragment.this)) + "/cache/");
				File appWebViewDir = new File(SelranoUtil.getDataDir(getAppContext(MainWebViewFragment.this)) + "/app_webview/Cache");
				clearDirectory(appWebViewDir);
				File appTBSDir = new File(SelranoUtil.getDataDir(getAppContext(MainWebViewFragment.this)) + "/app_x5webview/Cache");
				clearDirectory(appTBSDir);
				clearDirectory(webkitDir);
				webView.clearCache(true);
				if (Build.VERSION.SDK_INT >= 22) {
					CookieManager.getInstance().removeAllCookies(null);
					CookieManager.getInstance().flush();
				} else {
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.flush();
					cookieManager.removeAllCookies(null);
					cookieManager.removeSessionCookies(null);
					cookieManager.flush();
				}

				((AppContext) AppContext.getAppContext()).deleteWebCache();
				clearOldCache(getAppContext(MainWebViewFragment.this), 300);
			} else if (msg.what == 21) {
				progressBar.setVisibility(View.VISIBLE);
				Bundle bundle = msg.getData();
				setTokenValue(MainWebViewFragment.this, bundle.getString("ssid"));
				String password = bundle.getString("pwd");
				int type = bundle.getInt("type");
				int result = SystemUtil.connectWifi(getActivity()
								.getApplicationContext(),
						getTokenValue(MainWebViewFragment.this),
						password, type);
				showConnectionStatus(result);
			} else if (msg.what == 22) {
				String ssid = SystemUtil.getCurrentSsid(getActivity()
						.getApplicationContext());
				if (ssid != null) {
					if (ssid.equals("\"" + getTokenValue(MainWebViewFragment.this) + "\"")) {
						ToastUtil.showMessage(" 已连接到指定wifi--->" + getTokenValue(MainWebViewFragment.this));
					} else {
						ToastUtil.showMessage(" 已连接到非wifi--->" + ssid);
					}
				} else {
					ToastUtil.showMessage(" 连接wifi失败");
				}

			} else if (msg.what == 23) {
				String device_id = SelranoUtil.getLoginConfig(AppContext.getAppContext()).getDeviceId();
				String macaddress = getMacAddress2();
				String ip = getLocalIpAddress();
				String version = ((AppContext) AppContext.getAppContext()).getLocalApkInfor().getUrl();
				String device_version = android.os.Build.VERSION.RELEASE;
				String device_model = android.os.Build.MODEL;

				JSONObject rep = new JSONObject();
				try {
					rep.put("device_id", device_id);
					rep.put("mac", macaddress);
					rep.put("ip", ip);
					rep.put("version", version);
					rep.put("system", "android");
					rep.put("device_version", device_version);
					rep.put("device_model", device_model);
				} catch (Exception e) {
					e.printStackTrace();
				}

				JSONObject data = new JSONObject();
				try {
					data.put("actionId", "getDeviceInfo");
					data.put("value", rep);
				} catch (Exception e) {
					e.printStackTrace();
				}
				webView.loadUrl("javascript:feedback('" + data.toString() + "')");
			} else if (msg.what == 24) {
				Bundle params = msg.getData();
				boolean bRet = params.getBoolean("result");
				long nItemId = params.getLong("id", -1);
				String errorMsg = params.getString("message");

				JSONObject result = new JSONObject();
				JSONObject obj = new JSONObject();
				try {
					obj.put("result", bRet);
					obj.put("id", nItemId);
					obj.put("message", errorMsg);
					result.put("actionId", "addCalendarEvent");
					result.put("value", obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				webView.loadUrl("javascript:feedback('" + result.toString() + "')");
			} else if (msg.what == 25) {
				Bundle params = msg.getData();
				boolean bRet = params.getBoolean("result");
				String errorMsg = params.getString("message");

				JSONObject result = new JSONObject();
				JSONObject obj = new JSONObject();
				try {
					obj.put("result", bRet);
					obj.put("message", errorMsg);
					result.put("actionId", "addCalendarEvent");
					result.put("value", obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				webView.loadUrl("javascript:feedback('" + result.toString() + "')");
			} else if (msg.what == 1009) {
				webView.getSettings().setCacheMode(2);
				deleteExpiredFile(MainWebViewFragment.this, getActivity()
						.getCacheDir(), System.currentTimeMillis());
			} else if (msg.what == 10010) {
				webView.getSettings().setCacheMode(1);
			} else if (msg.what == 10011) {
				Intent intent = new Intent(getActivity(), SelranoMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("item", msg.arg1);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (msg.what == 10013) {
				Intent intent = new Intent(
						getActivity(),
						SettingsLockActivity.class);
				startActivity(intent);
			} else if (msg.what == 10014) {
				boolean enable = SelranoUtil.loadUserSettings(getAppContext(MainWebViewFragment.this)).isScreenLockEnabled();
				int status = 0;
				if (enable) {
					status = 1;
				}
				JSONObject status_obj = new JSONObject();
				try {
					status_obj.put("status", String.valueOf(status));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				JSONObject result = new JSONObject();
				try {
					result.put("actionId", "getScreenLockStatus");
					result.put("value", status_obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				webView.loadUrl("javascript:feedback('" + result.toString() + "')");
			} else if (msg.what == 10015) {
				boolean isLogin = SelranoUtil.getLoginConfig(AppContext.getAppContext()).isLoggedIn();
				if (!isLogin) {
					LoginActivityBase.from_zsf = "zsf";
					new InitDataTask(getAppContext(MainWebViewFragment.this), SelranoUtil.getLoginConfig(AppContext.getAppContext())).execute();
					Intent intent_main = new Intent(
							getAppContext(MainWebViewFragment.this), SelranoMainActivity.class);
					startActivity(intent_main);
				} else {
					LoginActivityBase.from_zsf = "zsf";
					Intent intent = new Intent();
					intent.setClass(getActivity(), SplashActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from_zsf", "zsf");
					intent.putExtras(bundle);
					startActivity(intent);
				}
				getActivity().finish();
			} else if (msg.what == 10018) {
				String public_id = (String) msg.obj;

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(getActivity(),
						SubscribeDetailActivity.class);
				bundle.putString("sourcefrom", AppConstant.jsTypeName);
				bundle.putString("public_id", public_id.toLowerCase());
				intent.putExtras(bundle);
				getAppContext(MainWebViewFragment.this).startActivity(intent);
			} else if (msg.what == 10019) {
				JSONObject result = new JSONObject();
				JSONObject userObj = new JSONObject();
				try {
					String version = ((AppContext) AppContext.getAppContext())
							.getLocalApkInfor().getUrl();
					userObj.put("version", version);
					result.put("value", userObj);
					result.put("actionId", "getAppInfo");

					webView.loadUrl("javascript:feedback('" + result.toString() + "')");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 10020) {
				JSONObject result = new JSONObject();
				JSONObject userObj = new JSONObject();
				try {
					userObj.put("key", "YOUR_WS_KEY");
					result.put("value", userObj);
					result.put("actionId", "getWSKey");

					webView.loadUrl("javascript:feedback('" + result.toString() + "')");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 10021) {
				backButton.setVisibility(View.VISIBLE);
				backButton.setImageResource(R.drawable.title_button_back);
				handlePageFinished(MainWebViewFragment.this, webView, (String) msg.obj);
			} else if (msg.what == 10022) {
				handlePageFinished(MainWebViewFragment.this, webView, (String) msg.obj);
			} else if (msg.what == 10023) {
				IMConnection openfireService = NotifyService.remoteService;
				if (openfireService != null) {
					try {
						openfireService.logout();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				((AppContext) AppContext.getAppContext()).logout();
			} else if (msg.what == 10024) {
				Intent intent = new Intent();
				intent.setClass(getAppContext(MainWebViewFragment.this), SubscriptionPlatformActivity.class);
				startActivity(intent);
			} else if (msg.what == 10025) {  //检测网络状态
				ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
				JSONObject result = new JSONObject();
				JSONObject status_obj = new JSONObject();
				try {
					if (activeNetInfo != null) {
						if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
							status_obj.put("status", "2");
						} else if (activeNetInfo.getSubtype() == 3 || activeNetInfo.getSubtype() == 9) {
							status_obj.put("status", "1");
						}
					} else {
						status_obj.put("status", "0");
					}
					result.put("value", status_obj);
					result.put("actionId", "checkForNetwork");

					webView.loadUrl("javascript:feedback('" + result.toString() + "')");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 20003) {

				Logger.log(Log.DEBUG, "dev1=====================getRoomMember=js>>20003");
				String roomID = (String) msg.obj;
				Logger.log(Log.DEBUG, "dev1=====================getRoomMember=js>>roomID" + roomID);

				List<SortableItem> occupants = ConferenceDao.getInstance(getActivity()).getOccupants(roomID);
				if (occupants.size() == 0) {
					String remark = ContacterManager.getInstance(getAppContext(MainWebViewFragment.this)).getUser(roomID).getRemark();
					String name1 = ContacterManager.getInstance(getAppContext(MainWebViewFragment.this)).getUser(roomID).getName();
					String id = ContacterManager.getInstance(getAppContext(MainWebViewFragment.this)).getUser(roomID).getJid();
					String group = ContacterManager.getInstance(getAppContext(MainWebViewFragment.this)).getUser(roomID).getGroup();

					SortableItem item = new SortableItem();
					item.setRemark(remark);
					item.setName(name1);
					item.setJid(id);
					item.setGroup(group);
					occupants.add(item);
				}
				Logger.log(Log.DEBUG, "dev1=====================getRoomMember=js>>occupants.size" + occupants.size());
				if (occupants.size() > 0) {
					Logger.log(Log.DEBUG, "dev1=====================getRoomMember=js>>occupants.size()" + occupants.size());
					JSONArray jsonArray = new JSONArray();
					try {
						for (int i = 0; i < occupants.size(); i++) {
							try {
								JSONObject userObj = new JSONObject();
								if ((occupants.get(i).getJobStatus() != null) && (!occupants.get(i).getJobStatus().equals("離職")) && (!occupants.get(i).getJobStatus().equals("离职"))) {
									try {
										userObj.put("emp_no",
												StringUtil.getUserPart(occupants.get(i)
														.getJid()));
										String nickname = occupants.get(i).getName();
										// 把用户昵称里面的特殊字符去除再与js进行交互。
										if (nickname.contains("♠")) {
											nickname = nickname.substring(
													nickname.indexOf("♠") + 1);
										}
										userObj.put("emp_name", nickname);
										userObj.put("imgHead", occupants.get(i).getAvatar());
									} catch (Exception e) {
										e.printStackTrace();
									}
									jsonArray.put(userObj);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Logger.log(Log.DEBUG, "dev1=====================getRoomMember=js>>selPeoplesStr" + "");
					String selPeoplesStr = "";
					try {
						JSONObject object = new JSONObject();
						try {
							object.put("value", jsonArray);
							object.put("actionId", "getRoomMember");
						} catch (Exception e) {
							e.printStackTrace();
						}
						selPeoplesStr = object.toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Logger.log(Log.DEBUG, "dev1=====================getRoomMember=js>>selPeoplesStr" + selPeoplesStr);
					webView.loadUrl("javascript:feedback('" + selPeoplesStr + "')");
				}

			} else if (msg.what == 20005) {

				String content = (String) msg.obj;
				Logger.log(Log.DEBUG, "WebViewActivity.updateUIHandler.msg.what = 20005:fileId = " + content);
				String feedbackdata = decodeParam(MainWebViewFragment.this, content);
				JSONObject result = new JSONObject();
				JSONObject userObj = new JSONObject();

				try {
					userObj.put("result", feedbackdata);
					result.put("value", userObj);
					result.put("actionId", "getFileFromId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Logger.log(Log.DEBUG, "WebViewActivity.updateUIHandler.msg.what = 20005:feedbackdata :" + result.toString());
				webView.loadUrl("javascript:feedback('"
						+ result.toString() + "')");

			} else if (msg.what == 20006) {
				Intent intent = new Intent(getAppContext(MainWebViewFragment.this), CollectionFilesActivity.class);
				intent.putExtra("is_from_selrano_mail", true);
				startActivityForResult(intent, 20789);
			} else if (msg.what == 20007) {
				String path = (String) msg.obj;
				Logger.log(Log.DEBUG, "WebViewActivity.updateUIHandler.msg.what = 20007:fileId = " + path);
				Intent intent = new Intent();
				intent.putExtra("isfrommail", true);
				intent.putExtra("isHideAction", true);
				intent.putExtra("completepath", path);
				intent.putExtra("type", path == null ? "" : path.substring(path.lastIndexOf(".") + 1, path.length()));
				intent.putExtra("title", path == null ? "" : path.substring(path.lastIndexOf("/") + 1, path.length()));
				intent.putExtra("isAES", false);
				intent.putExtra("isShowWmv", 0);
				intent.putExtra("url", "");
				intent.putExtra("isSecretPage", false);
				intent.setClass(getAppContext(MainWebViewFragment.this), OpenFileByFormatActivity.class);
				startActivity(intent);
			} else if (msg.what == 20008) {
				Intent intent = new Intent(getAppContext(MainWebViewFragment.this), CollectionActivity.class);
				intent.putExtra("fromactivity", "WebViewActivity");
				startActivityForResult(intent, 20790);
			} else if (msg.what == 20009) {
				Bundle param = msg.getData();
				String domainUrl = param.getString("domainUrl");
				String needFace = param.getString("needFace");
				Intent intent = new Intent();
				intent.putExtra("domainUrl", domainUrl);
				intent.putExtra("needFace", needFace);
				intent.setClass(getAppContext(MainWebViewFragment.this), CardMapActivity.class);
				startActivity(intent);
			} else if (msg.what == 20123) {
				Logger.log(Log.DEBUG, "dev1=========CivetJavaScript============openAPP=js>>==20123==");
				Bundle param = msg.getData();
				String androidPackageName = param.getString("androidPackageName");
				String andriodDownloadURL = param.getString("download_android");
				String androidMarketDownLoadUrl = param.getString("download_androidMarket");
				WebViewActivity.downloadOrOpenApp(getAppContext(MainWebViewFragment.this), androidPackageName,
						andriodDownloadURL, androidMarketDownLoadUrl);

			}
		}
	};
    public ActionReceiver actionReceiver;
    public Button confirmButton;
    public TextView payTitleView;
    public TextView payHintView;
    public ScreenshotObserver screenshotObserver;
    public AlertDialogView alertDialogView;
    public BaiduLocationListener baiduLocationListener;
    public String webTitle;
    public String orderNumber;
    public String webUrl;
    public String homeUrl;
    public String backUrl;
    public LinearLayout titleLayout;
    public TextView subtitleView;
    public String photoPath;
    public FriendCircleDao friendCircleDao;
    public ImageButton moreButton;
    public ViewGroup rootLayout;
    public TextView closeTextView;
    public String currentUrl;
    public int mediaCount;
    public boolean pageLoaded;
    public FaceRecognitionInfo faceRecognitionInfo;
    public String payMode;
    public SelranoFragmentJavascript javascriptBridge;
    public AdvertisementMsg advertisement;
    public String cacheKey;
    public LocationClient locationClient;
    public int pageIndex = 0;
    public ChatRecord chatRecord = null;
    public String pendingUrl = "";
    public int selectLimit = -1;
    public String price = "0";
    public String currency = "M";
    public String cameraPhotoPath = "";
    public String inputAmount = "";
	public String payType = "0";
    public String orderId = "";
    /**
     * There are six slots for the six-digit pay password, and digitListener fills and clears them
     * by index 0 to 5.
     */
    public TextView[] digitViews = new TextView[6];// 六位数字视图
    /**
     * There are ten key labels, 1 through 9 and then 0.
     */
    public String[] digitLabels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};// 实际标识
    public boolean drawState = false;
    public boolean hasLoaded = false;
    public String cacheDir = "";
    public boolean sendUser = false;
    public boolean faceResult = false;
    public String finishLogin = "";
    public String locationAction = "";
    public String locationParam = "";
    public Handler go = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Only what == 1 is acted on, and its Bundle must carry "url" and "postData". The
            // handler runs on the main looper so the WebView is called on the main thread.
            if (message.what == 1) {
                MainWebViewFragment.this.webView.postUrl(message.getData().getString("url"),
                        EncodingUtils.getBytes(message.getData().getString("postData"), "BASE64"));
            }
        }
    };
    public boolean enableZoom = true;//启用缩放
    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface di, int which) {
            MainWebViewFragment.getDialogHelper(MainWebViewFragment.this).dismiss();
        }
    };
    public View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // onClickEnd runs on both the normal and the throwing path, so every onClickStart is
            // paired. The Throwable is rethrown unchanged.
            ClickTracer.onClickStart(view);
            try {
                MainWebViewFragment.getDialogHelper(MainWebViewFragment.this).dismiss();
                ClickTracer.onClickEnd();
                return;
            } catch (Throwable e2) {
                ClickTracer.onClickEnd();
                throw e2;
            }
        }
    };
    public DialogInterface.OnClickListener cancelListener2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface di, int which) {
            MainWebViewFragment.getDialogHelper(MainWebViewFragment.this).dismiss();
        }
    };
    public View.OnClickListener forgotPwdListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.onClickStart(view);
            try {
                // The page is told about 'findPwd' before the keyboard dialog closes. The dialog
                // may not have been created yet, hence the null check.
                MainWebViewFragment.this.webView.loadUrl("javascript:pay2Keyboard_feedback('findPwd')");
                if (MainWebViewFragment.getKeyboardDialog(MainWebViewFragment.this) != null) {
                    MainWebViewFragment.getKeyboardDialog(MainWebViewFragment.this).dismiss();
                }
                ClickTracer.onClickEnd();
                return;
            } catch (Throwable e2) {
                ClickTracer.onClickEnd();
                throw e2;
            }
        }
    };
    public View.OnClickListener digitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.onClickStart(view);
            try {
                int id = view.getId();
                int index = 5;
                // Delete and digit presses share this listener. Any view other than button_delete
                // is cast to Button, so only Buttons may be attached here.
                if (id == com.raltarel.civetphone.R.id.button_delete) {
                    // Clear the last filled digit
                    for (; index >= 0; index--) {
                        // The scan runs from slot 5 down to 0, so delete removes the most recently
                        // entered digit; with every slot empty, nothing changes.
                        if (!MainWebViewFragment.getDigitViews(MainWebViewFragment.this)[index].getText().toString().equals("")) {
                            MainWebViewFragment.getDigitViews(MainWebViewFragment.this)[index].setText("");
                            break;
                        }
                    }
                } else if (view.getId() != com.raltarel.civetphone.R.id.button_delete) {
                    // Fill the first empty digit; submit once all six are filled
                    for (int slot = 0; slot < 6; slot++) {
                        // If all six slots are already filled, a further press finds no empty slot
                        // and is ignored.
                        if (MainWebViewFragment.getDigitViews(MainWebViewFragment.this)[slot].getText().toString().equals("")) {
                            MainWebViewFragment.getDigitViews(MainWebViewFragment.this)[slot]
                                    .setText(((Button) view).getText().toString());
                            // Only the press that fills slot 5 submits. For example, after 1, 2,
                            // 3, 4 and 5 the sixth press fills slot 5 and triggers the submit. The
                            // password is submitted before the dialog is dismissed.
                            if (!MainWebViewFragment.getDigitViews(MainWebViewFragment.this)[5].getText().toString().equals("")) {
                                MainWebViewFragment.accessSubmitPayPassword(MainWebViewFragment.this);
                                // The keyboard dialog may not exist yet, so it is dismissed only
                                // when set.
                                if (MainWebViewFragment.getKeyboardDialog(MainWebViewFragment.this) != null) {
                                    MainWebViewFragment.getKeyboardDialog(MainWebViewFragment.this).dismiss();
                                }
                            }
                            break;
                        }
                    }
                }
                ClickTracer.onClickEnd();
                return;
            } catch (Throwable e2) {
                ClickTracer.onClickEnd();
                throw e2;
            }
        }
    };
    public View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.onClickStart(view);
            try {
                // Delete clears the whole amount at once rather than removing one character.
                if (view.getId() == com.raltarel.civetphone.R.id.button_delete) {
                    if (!MainWebViewFragment.getAmountView(MainWebViewFragment.this).getText().toString().equals("")) {
                        MainWebViewFragment.getAmountView(MainWebViewFragment.this).setText("");
                    }
                } else if (view.getId() != com.raltarel.civetphone.R.id.button_delete) {
                    // Each non-delete Button appends its label text, and no length or format limit
                    // is applied here.
                    MainWebViewFragment.getAmountView(MainWebViewFragment.this)
                            .setText(MainWebViewFragment.getAmountView(MainWebViewFragment.this).getText()
                            + ((Button) view).getText().toString());
                }
                ClickTracer.onClickEnd();
                return;
            } catch (Throwable e2) {
                ClickTracer.onClickEnd();
                throw e2;
            }
        }
    };
    public String downloadPath;
    public Handler vCardHandler;
    public Handler chatHandler;
    public Handler locationHandler;

    public MainWebViewFragment() {
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                Bundle data = message.getData();
                int model = data.getInt("model");
                String price = data.getString("price");
                boolean isRandom = data.getBoolean("isRandom");
                MainWebViewFragment.setKeyboardDialog(MainWebViewFragment.this,
                        new Dialog(MainWebViewFragment.this.getActivity(), com.raltarel.civetphone.R.style.dialog));
                MainWebViewFragment.this.initPayDialog(model);
                MainWebViewFragment.this.setPayInfo(model, price, isRandom);
                MainWebViewFragment.this.showPayDialog(model);
            }
        };
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                Bundle data = message.getData();
                String civetpayNum = data.getString("civetpayNum");
                String civetpayKey = data.getString("civetpaykey");
                Logger.log(Log.DEBUG, "pay-----selranoPay-----civetpayNum----->" + civetpayNum);
                Logger.log(Log.DEBUG, "pay-----selranoPay-----civetpaykey----->");
                String key = "t=" + civetpayNum + "&selrano_id=" + SelranoUtil.getInstance(AppContext.getAppContext()).getSelranoId().toUpperCase();
                Logger.log(Log.DEBUG, "pay-----selranoPay-----key----->");
                String payKey = StringUtil.hash(key);
                Logger.log(Log.DEBUG, "pay-----selranoPay-----pay_key----->");
                if (civetpayKey.equals(payKey)) {
                    Logger.log(Log.DEBUG, "pay-----selranoPay-----true----->");
                    MainWebViewFragment.setKeyboardDialog(MainWebViewFragment.this,
                            new Dialog(MainWebViewFragment.this.getActivity(), com.raltarel.civetphone.R.style.dialog));
                    MainWebViewFragment.this.initPayDialog(1);
                    MainWebViewFragment.this.setPayInfo(1, "50", true);
                    MainWebViewFragment.this.showPayDialog(1);
                }
            }
        };
        downloadPath = null;
        vCardHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                Logger.log(Log.DEBUG, "dbg=====================getVCardHandler=message.what>>" + message.what);
                // Only what == 1 is handled, and message.obj must then be a VCardInfo.
                if (message.what == 1) {
                    VCardInfo info = (VCardInfo) message.obj;
                    JSONObject result = new JSONObject();
                    JSONObject value = new JSONObject();
                    try {
                        value.put("emp_no", StringUtil.getNameFromJid(info.getJid()));
                        value.put("emp_name", info.getName());
                        // An empty avatar is sent as an empty string, so imgHead is always present
                        // in the value.
                        if (!StringUtil.isEmpty(info.getAvatar())) {
                            value.put("imgHead", SelranoUtil.getAvatarUrl(info.getAvatar(), false));
                        } else {
                            value.put("imgHead", "");
                        }
                        result.put("value", value);
                        result.put("actionId", "getUserInfo");
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    Logger.log(Log.DEBUG, "dbg===================getVCardHandler===== result.toString() ==" + result.toString());
                    // Pass the JSON as an escaped JS string literal
                    MainWebViewFragment.this.webView.loadUrl("javascript:feedback(" + JSONObject.quote(result.toString()) + ")");
                }
            }
        };
        chatHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // The progress dialog is dismissed for every message, including codes outside 0 to
                // 3.
                MainWebViewFragment.this.dismissProgressDialog();
                int what = message.what;
                // Codes 0 and 2 both open the chat with chatTarget, and 0 also attaches an empty
                // extras Bundle. Codes 1 and 3 only show the I/O error toast.
                if (what == 0) {
                    Intent intent = new Intent(MainWebViewFragment.getFragmentContext(MainWebViewFragment.this), ChatActivity.class);
                    intent.putExtra("to", MainWebViewFragment.getChatTarget(MainWebViewFragment.this));
                    intent.putExtras(new Bundle());
                    MainWebViewFragment.this.startActivity(intent);
                } else if (what == 1) {
                    ToastUtil.show(MainWebViewFragment.this.getResources().getString(com.raltarel.civetphone.R.string.io_exception));
                } else if (what == 2) {
                    Intent intent = new Intent(MainWebViewFragment.getFragmentContext(MainWebViewFragment.this), ChatActivity.class);
                    intent.putExtra("to", MainWebViewFragment.getChatTarget(MainWebViewFragment.this));
                    MainWebViewFragment.this.startActivity(intent);
                } else if (what == 3) {
                    ToastUtil.show(MainWebViewFragment.this.getResources().getString(com.raltarel.civetphone.R.string.io_exception));
                }
            }
        };
        locationHandler = new LocationHandler(this);
    }

    /**
     * The static setters return the value they assign, so a caller can use the assignment as an
     * expression.
     */
    public static double setLongitude(MainWebViewFragment fragment, double longitude) {
        fragment.longitude = longitude;
        return longitude;
    }

    public static boolean setHasCollectFlag(MainWebViewFragment fragment, boolean hasCollectFlag) {
        fragment.hasCollectFlag = hasCollectFlag;
        return hasCollectFlag;
    }

    public static ViewGroup getRootLayout(MainWebViewFragment fragment) {
        return fragment.rootLayout;
    }

    public static double getLatitude(MainWebViewFragment fragment) {
        return fragment.latitude;
    }

    public static String getPayType(MainWebViewFragment fragment) {
        return fragment.payType;
    }

    public static SelranoFragmentJavascript getJavascriptBridge(MainWebViewFragment fragment) {
        return fragment.javascriptBridge;
    }

    public static double setLatitude(MainWebViewFragment fragment, double latitude) {
        fragment.latitude = latitude;
        return latitude;
    }

    public static String getOrderId(MainWebViewFragment fragment) {
        return fragment.orderId;
    }

    public static String getOrderNumber(MainWebViewFragment fragment) {
        return fragment.orderNumber;
    }

    public static GoogleApiClient getGoogleApiClient(MainWebViewFragment fragment) {
        return fragment.googleApiClient;
    }

    public static ChatRecord getChatRecord(MainWebViewFragment fragment) {
        return fragment.chatRecord;
    }

    public static String setOrderNumber(MainWebViewFragment fragment, String s2) {
        fragment.orderNumber = s2;
        return s2;
    }

    public static FusedLocationProviderClient getFusedLocationClient(MainWebViewFragment fragment) {
        return fragment.fusedLocationClient;
    }

    public static String getPendingUrl(MainWebViewFragment fragment) {
        return fragment.pendingUrl;
    }

    public static int accessClearExpiredFiles(MainWebViewFragment fragment, File file, long before) {
        return fragment.clearExpiredFiles(file, before);
    }

    /**
     * The constant is the receiver of equals, so a null authority gives false, while a null uri
     * throws. The other two authority checks behave the same way.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static LocationCallback getLocationCallback(MainWebViewFragment fragment) {
        return fragment.locationCallback;
    }

    public static void accessSendResult(MainWebViewFragment fragment, String s2, String s3) {
        fragment.sendResult(s2, s3);
    }

    public static String accessFormatUrl(MainWebViewFragment fragment, String s2) {
        return fragment.formatUrl(s2);
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static void accessStartBaiduLocation(MainWebViewFragment fragment, String s2, String s3) {
        fragment.startBaiduLocation(s2, s3);
    }

    public static Handler getScanHandler(MainWebViewFragment fragment) {
        return fragment.scanHandler;
    }

    public static Dialog getKeyboardDialog(MainWebViewFragment fragment) {
        return fragment.keyboardDialog;
    }

    // Detects MIUI by looking for its properties in build.prop
    public static boolean isMiui() {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            properties.load(in);
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        }
        // Any one of the three keys is enough. A missing or unreadable build.prop has already
        // returned false above.
        return properties.getProperty("ro.miui.ui.version.code", null) != null
                || properties.getProperty("ro.miui.ui.version.name", null) != null
                || properties.getProperty("ro.miui.internal.storage", null) != null;
    }

    public static String getLocationAction(MainWebViewFragment fragment) {
        return fragment.locationAction;
    }

    public static String getScheme(MainWebViewFragment fragment) {
        return fragment.scheme;
    }

    public static Dialog setKeyboardDialog(MainWebViewFragment fragment, Dialog dialog) {
        fragment.keyboardDialog = dialog;
        return dialog;
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static String getLocationParam(MainWebViewFragment fragment) {
        return fragment.locationParam;
    }

    public static ProgressDialog getProgressDialog(MainWebViewFragment fragment) {
        return fragment.progressDialog;
    }

    public static TextView[] getDigitViews(MainWebViewFragment fragment) {
        return fragment.digitViews;
    }

    /**
     * When the Google API client cannot connect, the same stored action and parameter are passed
     * to the Baidu locator instead.
     */
    private void onConnectionFailed(ConnectionResult result) {
        Log.e("WebLocation", "onConnectionFailed");
        startBaiduLocation(locationUrl, pendingUrl3);
    }

    public static Context getFragmentContext(MainWebViewFragment fragment) {
        return fragment.context;
    }

    public static String getHomeUrl(MainWebViewFragment fragment) {
        return fragment.homeUrl;
    }

    public static TextView getAmountView(MainWebViewFragment fragment) {
        return fragment.amountView;
    }

    public static FaceRecognitionInfo getFaceRecognitionInfo(MainWebViewFragment fragment) {
        return fragment.faceRecognitionInfo;
    }

    public static String getInputAmount(MainWebViewFragment fragment) {
        return fragment.inputAmount;
    }

    public static void accessSubmitPayPassword(MainWebViewFragment fragment) {
        fragment.submitPayPassword();
    }

    public static void accessRequestGoogleLocation(MainWebViewFragment fragment, String s2, String s3) {
        fragment.requestGoogleLocation(s2, s3);
    }

    public static int getSelectLimit(MainWebViewFragment fragment) {
        return fragment.selectLimit;
    }

    public static String getChatTarget(MainWebViewFragment fragment) {
        return fragment.chatTarget;
    }

    public static void accessHandleFaceResult(MainWebViewFragment fragment, FaceRecognitionInfo info) {
        fragment.handleFaceResult(info);
    }

    public static String setInputAmount(MainWebViewFragment fragment, String inputAmount) {
        fragment.inputAmount = inputAmount;
        return inputAmount;
    }

    public static String setChatTarget(MainWebViewFragment fragment, String chatTarget) {
        fragment.chatTarget = chatTarget;
        return chatTarget;
    }

    public static Handler getGoHandler(MainWebViewFragment fragment) {
        return fragment.go;
    }

    public static Handler getResultHandler(MainWebViewFragment fragment) {
        return fragment.resultHandler;
    }

    /**
     * chatTarget is extended in place. Java string concatenation turns a null chatTarget into the
     * text "null" followed by o2.
     */
    public static String appendChatTarget(MainWebViewFragment fragment, Object o2) {
        return fragment.chatTarget = fragment.chatTarget + o2;
    }

    public static LocationClient getLocationClient(MainWebViewFragment fragment) {
        return fragment.locationClient;
    }

    public static DialogInterface.OnClickListener getPositiveListener(MainWebViewFragment fragment) {
        return fragment.positiveListener;
    }

    public static void accessRequestLocation(MainWebViewFragment fragment) {
        fragment.requestLocation();
    }

    public static GlobalLayoutListener getGlobalLayoutListener(MainWebViewFragment fragment) {
        return fragment.globalLayoutListener;
    }

    public static DialogInterface.OnClickListener getCancelListener(MainWebViewFragment fragment) {
        return fragment.cancelListener;
    }

    public static int getRetryCount(MainWebViewFragment fragment) {
        return fragment.retryCount;
    }

    public static DialogInterface.OnClickListener getNegativeListener(MainWebViewFragment fragment) {
        return fragment.negativeListener;
    }

    public static int setRetryCount(MainWebViewFragment fragment, int count) {
        fragment.retryCount = count;
        return count;
    }

    public static DialogInterface.OnClickListener getCancelListener2(MainWebViewFragment fragment) {
        return fragment.cancelListener2;
    }

    /**
     * This applies deleteOldFiles to the app's cache directory with the same day count.
     */
    public static void clearCache(Context context, int days) {
        deleteOldFiles(context.getCacheDir(), days);
    }

    public static DialogHelper getDialogHelper(MainWebViewFragment fragment) {
        return fragment.dialogHelper;
    }

    public static AlertDialogView getAlertDialogView(MainWebViewFragment fragment) {
        return fragment.alertDialogView;
    }

    // Recursively deletes files older than the given number of days; returns how many were deleted
    public static int deleteOldFiles(File file, int days) {
        // index is both the loop index and the 0 returned for a null or non-directory argument.
        int index = 0;
        if (file != null && file.isDirectory()) {
            File[] files;
            int length;
            int deleted;
            try {
                // listFiles can return null, and the exception that follows is caught so 0 is
                // returned.
                files = file.listFiles();
                length = files.length;
                deleted = 0;
            } catch (Exception e2) {
                return index;
            }
            // The loop stops at the first child that throws and returns the count so far; the
            // remaining siblings are left untouched.
            while (index < length) {
                try {
                    File child = files[index];
                    // Children are handled before the directory itself is tested, so a directory
                    // emptied by the recursion can be deleted in the same pass. A directory that
                    // still holds files fails to delete and is not counted.
                    if (child.isDirectory()) {
                        deleted += deleteOldFiles(child, days);
                    }
                    // Age is measured in whole days at 86,400,000 ms each, so days = 7 sets the
                    // cutoff 604,800,000 ms before now. The long literal makes the product long,
                    // so large day counts do not overflow int. With days = 0, everything modified
                    // before now qualifies.
                    if (child.lastModified() < new Date().getTime() - days * 86400000L && child.delete()) {
                        deleted++;
                    }
                    index++;
                    continue;
                } catch (Exception e2) {}
                break;
            }
            return deleted;
        }
        return index;
    }

    public static DialogHelper setDialogHelper(MainWebViewFragment fragment, DialogHelper dialogHelper) {
        fragment.dialogHelper = dialogHelper;
        return dialogHelper;
    }

    public static AlertDialogView setAlertDialogView(MainWebViewFragment fragment, AlertDialogView view) {
        fragment.alertDialogView = view;
        return view;
    }

    public static void accessResetState(MainWebViewFragment fragment) {
        fragment.resetState();
    }

    public static View.OnClickListener getPayClickListener(MainWebViewFragment fragment) {
        return fragment.payClickListener;
    }

    public static List getFileNames(MainWebViewFragment fragment) {
        return fragment.fileNames;
    }

    public static View.OnClickListener getCancelClickListener(MainWebViewFragment fragment) {
        return fragment.cancelClickListener;
    }

    public static String getFinishLogin(MainWebViewFragment fragment) {
        return fragment.finishLogin;
    }

    public static String getWebTitle(MainWebViewFragment fragment) {
        return fragment.webTitle;
    }

    public static int getRequestCode(MainWebViewFragment fragment) {
        return fragment.requestCode;
    }

    public static boolean getPaused(MainWebViewFragment fragment) {
        return fragment.isPaused;
    }

    public static String setFinishLogin(MainWebViewFragment fragment, String finishLogin) {
        fragment.finishLogin = finishLogin;
        return finishLogin;
    }

    public static String getWebUrl(MainWebViewFragment fragment) {
        return fragment.webUrl;
    }

    public static String setBackUrl(MainWebViewFragment fragment, String s2) {
        fragment.backUrl = s2;
        return s2;
    }

    public static boolean setPaused(MainWebViewFragment fragment, boolean isPaused) {
        fragment.isPaused = isPaused;
        return isPaused;
    }

    public static void accessOpenFileChooser(MainWebViewFragment fragment, ValueCallback callback) {
        fragment.openFileChooser(callback);
    }

    public static Handler getUploadHandler(MainWebViewFragment fragment) {
        return fragment.uploadHandler;
    }

    public static void accessOpenImageChooser(MainWebViewFragment fragment, ValueCallback callback) {
        fragment.openImageChooser(callback);
    }

    public static int setMediaMode(MainWebViewFragment fragment, int mediaMode) {
        fragment.mediaMode = mediaMode;
        return mediaMode;
    }

    public static void accessSendFeedback(MainWebViewFragment fragment, String s2) {
        fragment.sendFeedback(s2);
    }

    public static int setMediaCount(MainWebViewFragment fragment, int mediaCount) {
        fragment.mediaCount = mediaCount;
        return mediaCount;
    }

    public static String getFileUrl(MainWebViewFragment fragment) {
        return fragment.fileUrl;
    }

    public static int setMaxImages(MainWebViewFragment fragment, int maxImages) {
        fragment.maxImages = maxImages;
        return maxImages;
    }

    public static String setFileUrl(MainWebViewFragment fragment, String fileUrl) {
        fragment.fileUrl = fileUrl;
        return fileUrl;
    }

    public static void accessStopLocation(MainWebViewFragment fragment) {
        fragment.stopLocation();
    }

    public static void accessHandleUrl(MainWebViewFragment fragment, WebView view, String s2) {
        fragment.handleUrl(view, s2);
    }

    public static boolean getRequestingLocation(MainWebViewFragment fragment) {
        return fragment.isRequestingLocation;
    }

    public static boolean getFaceResult(MainWebViewFragment fragment) {
        return fragment.faceResult;
    }

    public static String getPayMode(MainWebViewFragment fragment) {
        return fragment.payMode;
    }

    public static String setCacheKey(MainWebViewFragment fragment, String cacheKey) {
        fragment.cacheKey = cacheKey;
        return cacheKey;
    }

    public static String getUploadUrl(MainWebViewFragment fragment) {
        return fragment.uploadUrl;
    }

    public static ImageButton getBackButton(MainWebViewFragment fragment) {
        return fragment.backButton;
    }
	public String resultText;
	public WatermarkView actionSheet;
	public Button backButton2;
	public MenuItem.OnMenuItemClickListener menuItemClickListener;
	public Button closeButton2;
	public Button collectButton;
	public boolean isSecure = false;
	/**
	 * Ten slots, all null until filled.
	 */
    public Button[] menuButtons = new Button[10];// 数字键盘的0-9
	/**
	 * Each fragment creates its own bridge when it is constructed.
	 */
	public WebCallbackBridge jsBridge = new WebCallbackBridge();
	public String pendingData;

	/**
	 * These static accessors take the fragment as an argument so that other classes can read and
	 * write its fields through one entry point.
	 */
	public static void callHandleUrl(MainWebViewFragment fragment, String url) {
		fragment.handleUrl(url);
	}

	public static void callHandleBack(MainWebViewFragment fragment) {
		fragment.handleBack();
	}

	public static boolean getSecure(MainWebViewFragment fragment) {
		return fragment.isSecure;
	}

	/**
	 * Like a Java assignment expression, every setter here returns the value it stored, so a call
	 * can be used inline.
	 */
	public static boolean setFirstLoad(MainWebViewFragment fragment, boolean firstLoad) {
		fragment.firstLoad = firstLoad;
		return firstLoad;
	}

	public static String getPendingData(MainWebViewFragment fragment) {
		return fragment.pendingData;
	}

	/**
	 * Reads the "_data" column of the first row matching the query, or null.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String[] projection = {"_data"};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public static String setPendingData(MainWebViewFragment fragment, String pendingData) {
		fragment.pendingData = pendingData;
		return pendingData;
	}

	public static boolean setSecure(MainWebViewFragment fragment, boolean isSecure) {
		fragment.isSecure = isSecure;
		return isSecure;
	}

	public static String getAppCenterUrl2(MainWebViewFragment fragment) {
		return fragment.appCenterUrl2;
	}

	public static String getFriendUserId(MainWebViewFragment fragment) {
		return fragment.friendUserId;
	}

	public static String setAppCenterUrl2(MainWebViewFragment fragment, String appCenterUrl2) {
		fragment.appCenterUrl2 = appCenterUrl2;
		return appCenterUrl2;
	}

	public static String setFriendUserId(MainWebViewFragment fragment, String friendUserId) {
		fragment.friendUserId = friendUserId;
		return friendUserId;
	}

	public static MainWebViewFragment getInstance() {
		return currentInstance;
	}

	public static WebCallbackBridge getJsBridge(MainWebViewFragment fragment) {
		return fragment.jsBridge;
	}

	public static String getPageTitle(MainWebViewFragment fragment) {
		return fragment.pageTitle;
	}

	public static boolean getSubmitted(MainWebViewFragment fragment) {
		return fragment.isSubmitted;
	}

	public static void callHandleAction(MainWebViewFragment fragment, String action, String data) {
		fragment.handleAction(action, data);
	}

	public static boolean setSubmitted(MainWebViewFragment fragment, boolean isSubmitted) {
		fragment.isSubmitted = isSubmitted;
		return isSubmitted;
	}

	public static String getResultText(MainWebViewFragment fragment) {
		return fragment.resultText;
	}

	public static boolean getCameraMode(MainWebViewFragment fragment) {
		return fragment.isCameraMode;
	}

	public static String setResultText(MainWebViewFragment fragment, String resultText) {
		fragment.resultText = resultText;
		return resultText;
	}

	/**
	 * Resolves a content, file or document URI to a local file path, or null.
	 */
	@TargetApi(19)
	public static String getPath(Context context, Uri uri) {
		boolean documentUri = DocumentsContract.isDocumentUri(context, uri);
		Uri contentUri = null;
		if (documentUri) {
			if (isExternalStorageDocument(uri)) {
				// External storage document ids take the form "volume:relative/path"; only the
				// "primary" volume is turned into a path, and any other volume gives null.
				String[] split = DocumentsContract.getDocumentId(uri).split(":");
				if ("primary".equalsIgnoreCase(split[0])) {
					// For example, the id "primary:DCIM/a.jpg" gives the external storage
					// directory plus "/DCIM/a.jpg".
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else {
				if (isDownloadsDocument(uri)) {
					// The downloads document id is parsed as a long and appended to the public
					// downloads URI, so a non-numeric id throws NumberFormatException.
					String documentId = DocumentsContract.getDocumentId(uri);
					return getDataColumn(context,
							ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
									Long.valueOf(documentId)), null, null);
				}
				if (isMediaDocument(uri)) {
					// Media document ids take the form "type:rowId"; the row id is matched against
					// "_id" in the chosen MediaStore table.
					String[] split = DocumentsContract.getDocumentId(uri).split(":");
					String type = split[0];
					if ("image".equals(type)) {
						contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					} else if ("video".equals(type)) {
						contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					} else if ("audio".equals(type)) {
						contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					}
					return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
				}
			}
		} else {
			// A plain content URI is queried for "_data" directly, with no selection.
			if ("content".equalsIgnoreCase(uri.getScheme())) {
				return getDataColumn(context, uri, null, null);
			}
			if ("file".equalsIgnoreCase(uri.getScheme())) {
				// For a file URI the path part is already the local path.
				return uri.getPath();
			}
		}
		return null;
	}

	public static RelativeLayout getErrorLayout(MainWebViewFragment fragment) {
		return fragment.errorLayout;
	}

	public static String getCacheDir(MainWebViewFragment fragment) {
		return fragment.cacheDir;
	}

	public static IMConnection getOpenfireService(MainWebViewFragment fragment) {
		return fragment.openfireService;
	}

	public static PopupMenu getPopupMenu(MainWebViewFragment fragment) {
		return fragment.popupMenu;
	}

	public static IMConnection setOpenfireService(MainWebViewFragment fragment, IMConnection openfireService) {
		fragment.openfireService = openfireService;
		return openfireService;
	}

	public static boolean getDrawState(MainWebViewFragment fragment) {
		return fragment.drawState;
	}

	public static String setPayType(MainWebViewFragment fragment, String payType) {
		fragment.payType = payType;
		return payType;
	}

	/**
	 * uiHandler is a separate field from handler and postHandler.
	 */
	public static Handler getUiHandler(MainWebViewFragment fragment) {
		return fragment.uiHandler;
	}

	public static int getLoadCount(MainWebViewFragment fragment) {
		return fragment.loadCount;
	}

	public static String getCurrency(MainWebViewFragment fragment) {
		return fragment.currency;
	}

	public static boolean getHasLoaded(MainWebViewFragment fragment) {
		return fragment.hasLoaded;
	}

	public static boolean getHasCollectFlag(MainWebViewFragment fragment) {
		return fragment.hasCollectFlag;
	}

	public static String setCurrency(MainWebViewFragment fragment, String currency) {
		fragment.currency = currency;
		return currency;
	}

	public static boolean getLoaded(MainWebViewFragment fragment) {
		return fragment.loaded;
	}

	public static String getPendingUrl2(MainWebViewFragment fragment) {
		return fragment.pendingUrl2;
	}

	public static WatermarkView getActionSheet(MainWebViewFragment fragment) {
		return fragment.actionSheet;
	}

	public static String setPendingUrl2(MainWebViewFragment fragment, String pendingUrl2) {
		fragment.pendingUrl2 = pendingUrl2;
		return pendingUrl2;
	}

	public static WatermarkView setActionSheet(MainWebViewFragment fragment, WatermarkView actionSheet) {
		fragment.actionSheet = actionSheet;
		return actionSheet;
	}
    public Button commitButton;
    public TextView rightTextView;
    public String loadUrl;
    public ImageView emptyImageView;
    public TextView topTextView;
    public TextView downTextView;
    public GlobalLayoutListener layoutListener;
    public SelranoFragmentJavascript fragmentJavascript;
    public int mode = 0;
    public boolean payEnabled = false;
    public boolean paying = false;
    public String inputText = "";
    public String inputUrl = "";
    public String inputId = "";
    public TextView[] infoTextViews = new TextView[6];

    @SuppressLint("NewApi")
	public void initViews() {
		titleTextView = (TextView) rootView.findViewById(R.id.ivTitleName);
		bottomLayout = (LinearLayout) rootView.findViewById(R.id.empty_show);
		emptyImageView = (ImageView) rootView.findViewById(R.id.empty_image);
		topTextView = (TextView) rootView.findViewById(R.id.thost_top);
		downTextView = (TextView) rootView.findViewById(R.id.thost_down);
		contentLayout = (RelativeLayout) rootView.findViewById(R.id.main_head);
		contentLayout.setVisibility(View.GONE);
		ImageLoader.loadOriginalSize(R.drawable.unlink_empty, emptyImageView, context);
		topTextView.setText(getResources().getString(R.string.webiew_empty_prompt));
		downTextView.setText("");

		progressBar = (ProgressBar) rootView.findViewById(R.id.webView_pro);

		initWebView();

		// Captured once; the slider listener below changes the zoom on this same settings object.
		final WebSettings settings = webView.getSettings();

        layoutListener = new GlobalLayoutListener();

		actionButton2 = (Button)rootView.findViewById(R.id.goods_raffle_btn);
		actionButton2.setOnClickListener(drawClickListener);
		actionButton2.setVisibility(View.GONE);

		final RelativeLayout actionBar = (RelativeLayout)rootView.findViewById(R.id.raffle_bottom_layout);
		contentLayout2 = (RelativeLayout) rootView.findViewById(R.id.text_size_layout);
		seekBar = (SeekBar) rootView.findViewById(R.id.rangebar2);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The four slider steps map to text zoom percentages: 0→90, 1→100, 2→110, 3→120.
				// For example, step 2 shows text at 110%. Any other progress value leaves the zoom
				// unchanged.
				if(progress == 0){
					settings.setTextZoom(90);
				}else if(progress == 1){
					settings.setTextZoom(100);
				}else if(progress == 2){	
					settings.setTextZoom(110);
				}else if(progress == 3){
					settings.setTextZoom(120);
				}
			}
		});
		
		// Consumes every touch on the text-size panel, so touches on it do not reach the page
		// behind and do not trigger the WebView listener that hides the panel.
		contentLayout2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		//点击WebView时隐藏字号拉条
		webView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// On ACTION_DOWN at the very top, the page is moved to one pixel, so scrollY
					// is never 0 when a gesture starts. Returning false below still lets the
					// WebView handle the touch.
					if (v.getScrollY() <= 0) {
	                    v.scrollTo(0,1);
	                }
					break;

				default:
					break;
				}
				// Every touch event on the page hides the text-size panel, not only a tap.
				getProgressLayout(MainWebViewFragment.this).setVisibility(View.GONE);
			
				return false;
			}
		});

		backButton3 = (ImageButton) rootView.findViewById(R.id.actionbar_menu);
		// The menu button is shown but disabled at first, so it takes no clicks until something
		// enables it.
		backButton3.setVisibility(View.VISIBLE);
		backButton3.setEnabled(false);
		// The popup is built once here and reused on every click, so items removed in the click
		// handler stay removed for the life of this view.
		popupMenu = new PopupMenu(context, backButton3);

		Logger.log(Log.DEBUG, "amy menu--inflate checkmenu   mode=" + mode);
		// mode takes priority over advBean. A non-zero mode picks the collect menu even when an
		// advertisement is set. Otherwise an advertisement gets its own menu, and plain links get
		// the link menu.
		if (mode != 0) {
			popupMenu.getMenuInflater().inflate(R.menu.announ_collect, popupMenu.getMenu());
		} else if (advBean != null) {
			Logger.log(Log.DEBUG, "amy menu--inflate checkmenu   advbean   advBean = " + advBean);
			popupMenu.getMenuInflater().inflate(R.menu.announ_menu, popupMenu.getMenu());
		} else {
			Logger.log(Log.DEBUG, "amy menu--inflate checkmenu   advbean   advBean = " + "null !!");
			popupMenu.getMenuInflater().inflate(R.menu.link_msg_menu, popupMenu.getMenu());
		}

		backButton3.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				ClickTracer.trackClick(v);
				// trackEnd runs in finally, so every trackClick is paired even if building or
				// showing the menu throws.
				try {

                    if(getPaused(MainWebViewFragment.this)){
                        getPopupMenu(MainWebViewFragment.this).getMenu().removeItem(R.id.menu_send_contacter);
                        getPopupMenu(MainWebViewFragment.this).getMenu().removeItem(R.id.menu_share_friend);
                        getPopupMenu(MainWebViewFragment.this).getMenu().removeItem(R.id.menu_collect);
                    }

                    // Removing an id the menu no longer holds has no effect, so this check may
                    // overlap the one above. This one also drops copy link and open in browser.
                    if(isMenuShown(MainWebViewFragment.this)){
                        getPopupMenu(MainWebViewFragment.this).getMenu().removeItem(R.id.menu_send_contacter);
                        getPopupMenu(MainWebViewFragment.this).getMenu().removeItem(R.id.menu_share_friend);
                        getPopupMenu(MainWebViewFragment.this).getMenu().removeItem(R.id.menu_collect);
                        getPopupMenu(MainWebViewFragment.this).getMenu().removeItem(R.id.menu_copy_link);
                        getPopupMenu(MainWebViewFragment.this).getMenu().removeItem(R.id.menu_open_browser);
                    }
                    if(getLoadCount(MainWebViewFragment.this) == 0){
                        getFileChooser(MainWebViewFragment.this);
                    }

                    // 通过反射强制显示菜单图标
                    try {
                        // Looks up PopupMenu's private "mPopup" helper and calls its
                        // setForceShowIcon(true) so item icons are drawn. If the field or method
                        // is absent, the exception is printed and the menu still opens, just
                        // without icons.
                        Field[] fields = getPopupMenu(MainWebViewFragment.this).getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if ("mPopup".equals(field.getName())) {
                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(getPopupMenu(MainWebViewFragment.this));
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                                Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The listener is replaced on each click, and every branch returns false.
                    getPopupMenu(MainWebViewFragment.this).setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.menu_refresh_browser:

                                    // A refresh request while a page is still loading is ignored.
                                    if (isLoading(MainWebViewFragment.this)) {
                                        return false;
                                    }
                                    // The progress bar stays hidden only for the selrano_news
                                    // account.
                                    if (getTypedPassword(MainWebViewFragment.this) != null && !"".equals(getTypedPassword(MainWebViewFragment.this)) && getTypedPassword(MainWebViewFragment.this).equals("selrano_news")) {
                                        progressBar.setVisibility(View.GONE);
                                    } else {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                    // Before the reload, the payment flags go back to enabled and
                                    // not paying. The paused flag is cleared after the load is
                                    // issued.
                                    setPayEnabled(MainWebViewFragment.this, true);
                                    setPaying(MainWebViewFragment.this, false);

                                    loadUrlWithReferer(webView, getCardNumber(MainWebViewFragment.this));
                                    setPaused(MainWebViewFragment.this, false);
                                    break;

                                case R.id.menu_collect:
                                    ChatRecord chatRecord = new ChatRecord();
                                    String sUserName = AccountManager.getAccount(AppContext.getAppContext()).getUserName();
                                    String senderJid = StringUtil.addDomain(sUserName, AppConstant.xmppServerName);

                                    // When either value is unset, the sender's JID is used for the
                                    // pending URL and the current timestamp for the base URL. The
                                    // id and hash below are then built from these values.
                                    if (getPendingUrl(MainWebViewFragment.this) == null) {
                                        setPendingUrl(MainWebViewFragment.this, senderJid);
                                    }

                                    if (getBaseUrl2(MainWebViewFragment.this) == null) {
                                        setBaseUrl(MainWebViewFragment.this, DateUtil.currentTimestamp());
                                    }
                                    if (getInputNumber(MainWebViewFragment.this).equals("Weather")) {
                                        getFileChooser(MainWebViewFragment.this).setTitle(getResources().getString(R.string.more_weather));
                                    } else if (getInputNumber(MainWebViewFragment.this).equals("Zodiac")) {
                                        getFileChooser(MainWebViewFragment.this).setTitle(getResources().getString(R.string.more_zodiac));
                                    }

                                    String link = getDataHelper().getLink();
                                    if (!StringUtil.isBlank(link) && link.startsWith("file:///android_asset/")) {
                                        link = "file://" + link.replace("file:///android_asset/", "");
                                    }
                                    getDataHelper().setLink(link);

                                    String content = getDataHelper().getContent();
                                    chatRecord.setCode(getPendingUrl(MainWebViewFragment.this));
                                    if (StringUtil.hasValue(getInputAmount(MainWebViewFragment.this))) {
                                        chatRecord.setExtra(getInputAmount(MainWebViewFragment.this));
                                    }
                                    chatRecord.setKey(content);
                                    // Built from pendingUrl plus baseUrl together with the sender
                                    // JID, so the same inputs always give the same hash.
                                    String chatRecordHash = StringUtil.uuidFromStrings(getPendingUrl(MainWebViewFragment.this) + getBaseUrl2(MainWebViewFragment.this), senderJid);
                                    chatRecord.setId(getBaseUrl2(MainWebViewFragment.this));
                                    chatRecord.setHash(chatRecordHash);
                                    chatRecord.setFlags(3);

                                    long value = CollectDao.getInstance(getAppContext(MainWebViewFragment.this)).insertCollect(chatRecord, 0);
                                    // A positive result resets state and shows the saved toast. 0
                                    // means the item was already collected. A negative result
                                    // shows nothing.
                                    if (value > 0) {
                                        resetState();
                                        ToastUtil.showToast(getResources().getString(R.string.msg_saved));

                                    } else if (value == 0) {//收藏重复
                                        ToastUtil.showToast(getResources().getString(R.string.msg_has_saved));
                                    }
                                    break;
                                case R.id.menu_send_contacter:
                                    Intent intent = new Intent(getAppContext(MainWebViewFragment.this),RepeatMessageHasSearchActivity.class);
                                    // Same asset-link rewrite as for collecting. The forwarded
                                    // message is the data helper's content, read after the link is
                                    // stored back.
                                    String copylink = getDataHelper().getLink();
                                    if (!StringUtil.isBlank(copylink) && copylink.startsWith("file:///android_asset/")) {
                                        copylink = "file://" + copylink.replace("file:///android_asset/", "");
                                    }
                                    getDataHelper().setLink(copylink);

                                    ArrayList<String> forwardList = new ArrayList<String>();
                                    forwardList.add(getDataHelper().getContent());
                                    intent.putStringArrayListExtra("forwardMsgList", forwardList);
                                    startActivityForResult(intent, 111);
                                    break;

                                case R.id.menu_share_friend:
                                    Intent shareIntent = new Intent();
                                    shareIntent.setClass(getAppContext(MainWebViewFragment.this),PostWordPictureActivity.class);
                                    // Same asset-link rewrite. The shared message is the helper's
                                    // content, passed with mode 1.
                                    String link1 = getDataHelper().getLink();
                                    if (!StringUtil.isBlank(link1) && link1.startsWith("file:///android_asset/")) {
                                        link1 = "file://" + link1.replace("file:///android_asset/", "");
                                    }
                                    getDataHelper().setLink(link1);
                                    shareIntent.putExtra("message", getDataHelper().getContent());
                                    shareIntent.putExtra("mode", 1);
                                    startActivityForResult(shareIntent, 196);
                                    break;
                                case R.id.menu_copy_link:

                                    // Only the copied text is rewritten here; neither the WebView
                                    // URL nor the data helper is changed.
                                    ClipboardManager cm = (ClipboardManager) getAppContext(MainWebViewFragment.this).getSystemService(Context.CLIPBOARD_SERVICE);
                                    String copyLink = webView.getUrl();
                                    if (!StringUtil.isBlank(copyLink) && copyLink.startsWith("file:///android_asset/")) {
                                        copyLink = "file://" + copyLink.replace("file:///android_asset/", "");
                                    }
                                    cm.setText(copyLink);
                                    break;

                                case R.id.menu_open_browser:
                                    if (!StringUtil.isBlank(webView.getUrl()) && webView.getUrl().toLowerCase().startsWith("file://")) {
                                        break;
                                    }
                                    // Any failure to parse or launch, such as no app handling the
                                    // URI, ends in the no-app error toast.
                                    try {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                        Uri content_url = Uri.parse(webView.getUrl());
                                        Logger.log(Log.DEBUG,"cody ::: uri " +content_url);
                                        browserIntent.setData(content_url);
                                        startActivity(browserIntent);
                                    } catch (Exception e) {
                                        ToastUtil.showError(getResources().getString(R.string.no_use_app));
                                    }
                                    break;
                                case R.id.menu_adjust_word:
                                    getProgressLayout(MainWebViewFragment.this).setVisibility(View.VISIBLE);
                                    break;

                                case R.id.menu_delete:
                                    Logger.log(Log.DEBUG,"ben ---- menu_delete");
                                    // Hands the collected record back to the caller with result
                                    // code 1, then closes the host activity.
                                    Intent data = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("collectInfo", getUserBean(MainWebViewFragment.this));
                                    data.putExtras(bundle);
                                    getActivity().setResult(1, data);
                                    getActivity().finish();
                                    break;

                                default:
                                    break;
                            }
                            return false;
                        }
                    });
                    getPopupMenu(MainWebViewFragment.this).show();
				} finally {
					ClickTracer.trackEnd();
				}
			}
		});
	}

    /**
     * Creates the client and the listener only when they are missing, then registers the listener.
     * The fragment must be attached, because getActivity() is dereferenced. The application
     * context keeps the client from holding on to the activity.
     */
    public void startLocation() throws Exception {
		if (baiduLocationClient == null)
			baiduLocationClient = new LocationClient(getActivity().getApplicationContext());
		
		if (locationListener == null)
			locationListener = new BaiduLocationListener();
		
		baiduLocationClient.registerLocationListener(locationListener);
	}

	/**
	 * Requires startLocation() to have created baiduLocationClient first; otherwise this throws
	 * NullPointerException.
	 */
	public final void configureLocationClient() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度，默认值gcj02
		option.setScanSpan(0);
		option.setIsNeedAddress(false);
		option.setOpenGps(true);
		// 5 * 60 * 1000 = 300000 ms, which is five minutes.
		option.setWifiCacheTimeOut(5 * 60 * 1000);
		option.setLocationNotify(false);
		option.setIsNeedLocationDescribe(false);
		option.setIsNeedLocationPoiList(false);
		option.setIgnoreKillProcess(true);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		baiduLocationClient.setLocOption(option);
	}
    public Button actionButton;
    public String pageUrl;
    public String faceUrl;
    public TextView titleView;
    public DialogHelper cacheCleaner;
    public String cameraPath = "";
    public WebCallbackBridge javascript = new WebCallbackBridge();

    @SuppressLint("NewApi")
    public void initWebView() {
        webView = (SelranoWebView) rootView.findViewById(R.id.webView);
        webView.setWebViewCallbackClient(javascript);
        if (webView.getX5WebViewExtension() != null) {
            webView.getX5WebViewExtension().setWebViewClientExtension(webExtension);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollbarOverlay(true);
        webView.getSettings().setJavaScriptEnabled(true);// 声明WebView支持JavaScript脚本
        // 支持屏幕缩放
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);// 告诉WebView提供缩放控件
        // 隐藏原生的缩放控件
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        webView.getSettings().setAppCacheEnabled(true);// 开启H5(APPCache)缓存功能
        webView.getSettings().setAppCacheMaxSize(8388608L);// 缓存上限8MB
        webView.getSettings().setAllowContentAccess(true); // 是否可访问Content Provider的资源
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setUserAgentString(
                webView.getSettings().getUserAgentString() + AppConstant.rootFolderName);
        webView.getSettings().setAppCachePath(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());// 缓存的访问路径
        webView.getSettings().setAllowFileAccess(false);// 不允许访问文件
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 根据cache-control决定是否从网络上取数据。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 混合内容使用兼容模式
            webView.getSettings().setMixedContentMode(2);
        }
        webView.getSettings().setAppCachePath(AppContext.getAppContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        //适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 允许网页中的媒体无需用户手势即可播放
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onExceededDatabaseQuota(String url,
                                                String databaseIdentifier, long currentQuota, long estimatedSize,
                                                long totalUsedQuota, com.tencent.smtt.sdk.WebStorage.QuotaUpdater quotaUpdater) {
                //扩容至原来的2倍
                quotaUpdater.updateQuota(estimatedSize * 2);
            }



            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                new AlertDialog.Builder(getActivity()).setTitle("").setMessage(message)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false).create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                new AlertDialog.Builder(getActivity()).setTitle("").setMessage(message)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        }).create().show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        /*特殊判断，如果来源于新闻页面，则不显示progressBar*/
                        if (MainWebViewFragment.getTypedPassword(MainWebViewFragment.this) != null
                                && !"".equals(MainWebViewFragment.getTypedPassword(MainWebViewFragment.this))
                                && MainWebViewFragment.getTypedPassword(MainWebViewFragment.this).equals("selrano_news")) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                    progressBar.setProgress(newProgress);
                }
                Logger.log(Log.DEBUG, "dev1=========MainWebviewFragment=====onProgressChanged=======progress=====" + newProgress);
                super.onProgressChanged(view, newProgress);

                onDataReady();
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                MainWebViewFragment.setPhotoPath(MainWebViewFragment.this, title);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                MainWebViewFragment.startFileChooser(MainWebViewFragment.this, uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, com.tencent.smtt.sdk.WebChromeClient.FileChooserParams params) {
                MainWebViewFragment.startMultiFileChooser(MainWebViewFragment.this, callback);
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.log(Log.DEBUG, "dev1=====================onPageFinished=url>>" + url);
                if (!MainWebViewFragment.isLoading(MainWebViewFragment.this)
                        && MainWebViewFragment.isPayEnabled(MainWebViewFragment.this)) {
                    MainWebViewFragment.dispatchRefresh(MainWebViewFragment.this);
                    MainWebViewFragment.setPayEnabled(MainWebViewFragment.this, false);
                }
                if(getActivity().getIntent().getBooleanExtra("isShortcut",false)){
                    webView.clearHistory();
                }
                if ((MainWebViewFragment.getFileChooser(MainWebViewFragment.this) != null)
                        && (url.equals(MainWebViewFragment.getFileChooser(MainWebViewFragment.this).getLink()))) {
                    if ((MainWebViewFragment.getFileChooser(MainWebViewFragment.this).getTitle() == null)
                            || (MainWebViewFragment.getFileChooser(MainWebViewFragment.this).getTitle().equals("")))
                        MainWebViewFragment.getFileChooser(MainWebViewFragment.this).setTitle(view.getTitle());
                } else {

                    MainWebViewFragment.setFileChooser(MainWebViewFragment.this, null);
                    MainWebViewFragment.setBaseUrl(MainWebViewFragment.this, null);

                    MainWebViewFragment.setFileChooser(MainWebViewFragment.this,
                            new AdvertisementMsg(BaseMsg.MsgType.advertisement));
                    MainWebViewFragment.getFileChooser(MainWebViewFragment.this).setTitle(view.getTitle());
                    MainWebViewFragment.getFileChooser(MainWebViewFragment.this).setLink(url);

                }
                view.loadUrl("javascript:civetmobile.getLinkAdvMsgBean(msg_title, msg_desc, msg_cdn_url, msg_link);");
                if ((MainWebViewFragment.getFileChooser(MainWebViewFragment.this) != null)
                        && (!TextUtils.isEmpty(MainWebViewFragment.getFileChooser(MainWebViewFragment.this).getTitle()))) {
                    if ((MainWebViewFragment.getFileChooser(MainWebViewFragment.this) != null)
                            && (!TextUtils.isEmpty(MainWebViewFragment.getFileChooser(MainWebViewFragment.this).getTitle())))
                        updatePageTitle(MainWebViewFragment.getFileChooser(MainWebViewFragment.this).getTitle());
                } else {
                    updatePageTitle(view.getTitle());
                }
                if (MainWebViewFragment.isMiui() && (!TextUtils.isEmpty(view.getTitle())))
                    updatePageTitle(view.getTitle());
                //当加载完网页后开启 返回按钮
                MainWebViewFragment.getBackButton(MainWebViewFragment.this).setEnabled(true);

                clearWebHistory();

                onPageReady();

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                Logger.log(Log.DEBUG, "dev1=====================onPageStarted=url>>" + url);
                MainWebViewFragment.setFileName(MainWebViewFragment.this, url);
                if (!MainWebViewFragment.getPaused(MainWebViewFragment.this))
                    MainWebViewFragment.setPaused(MainWebViewFragment.this, false);
                // 为指定页面注入员工信息
                if (isPortalHost(url) || url.startsWith("file:///android_asset/ZSFHtml")) {
                    String account = SelranoUtil.getLoginConfig(AppContext.getAppContext()).getAccount();
                    VCardInfo vCardInfo = VCardDao.getInstance(AppContext.getAppContext()).getVCardInfo(StringUtil.addDefaultDomain(account));
                    if (vCardInfo != null) {
                        String employeeno = vCardInfo.getCountry();
                        try {
                            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                            String version = pInfo.versionName;
                            view.evaluateJavascript("var selrano_emp_no='" + CryptoUtil.encrypt(account,
                                    ConfigProperty.getSelranoZSFDes(AppContext.ConfigEnvType)) + "';" +
                                    "var selrano_version='" + version + "';" +
                                    "var encryptKey='" + ConfigProperty.getSelranoZSFEncryptKey(AppContext.ConfigEnvType) + "';" +
                                    "var selrano_emp_country='" + employeeno + "';", null);
                            Logger.log(Log.DEBUG, "dev1=========MainWebviewFragment=====onPageStarted====zsf===evaluateJavascript>>");
                        } catch (Exception e) {
                        }
                    }
                }
                MainWebViewFragment.getBackButton(MainWebViewFragment.this).setEnabled(false);
                onJsCallback(url);
            }

            @Override
            public void onReceivedError(WebView vh, int errorCode, String description, String failingUrl) {
                Logger.log(Log.DEBUG, "do"+ "====WebViewActivity.failingUrl===" + failingUrl);
                MainWebViewFragment.setPaying(MainWebViewFragment.this, true);
                MainWebViewFragment.notifyJs(MainWebViewFragment.this, failingUrl);
                MainWebViewFragment.setPaused(MainWebViewFragment.this, true);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log(Log.DEBUG, "dev2===WebViewActivity===shouldOverrideUrlLoading=url>> " + url);
                if (url.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?")) {
                    view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    view.getSettings().setDefaultTextEncodingName("UTF-8");
                    view.loadUrl(url, paramMap);
                    return true;
                }

                if (url.startsWith("tel://")) {
                    if (SystemUtil.isNetworkConnected(MainWebViewFragment.getAppContext(MainWebViewFragment.this))) {
                        if (SelranoUtil.isJapanUser()) {
                            ToastUtil.show(getString(R.string.function_not_open));
                        } else {
                            MainWebViewFragment.setPendingAction(MainWebViewFragment.this, url.replace("tel://", ""));
                            String sJID = StringUtil.addDomain(SelranoUtil.getLoginConfig
                                            (AppContext.getAppContext()).getAccount(),
                                    SelranoUtil.getLoginConfig(AppContext.getAppContext()).getDomain());
                            ContactDao.getInstance(MainWebViewFragment.getAppContext(MainWebViewFragment.this)).getContactsByJid(sJID);
                            Intent callIntent = new Intent();
                            callIntent.setClass(MainWebViewFragment.getAppContext(MainWebViewFragment.this),
                                    ContacterForCallActivityCopy.class);
                            callIntent.putExtra("response", "createphonemetting");
                            callIntent.putExtra("customerphone",
                                    MainWebViewFragment.getPendingAction(MainWebViewFragment.this));
                            startActivity(callIntent);
                        }
                    } else {
                        ToastUtil.show(MainWebViewFragment.getAppContext(MainWebViewFragment.this)
                                .getResources().getString(R.string.connect_network));
                    }

                } else if (url.startsWith("tel:") || url.startsWith("sms:")
                        || url.startsWith("smsto:") || url.startsWith("mms:")
                        || url.startsWith("mmsto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                    view.reload();
                } else if (url.startsWith("geo://")) {
                    openUriExternally(Uri.parse(url));
                } else if (url.startsWith("intent://")) {
                    try {
                        // 采用intent
                        Intent intent = Intent.parseUri(url,
                                Intent.URI_INTENT_SCHEME);
                        if (intent.getStringExtra("browser_fallback_url") != null) {      //当 APP 未安装时,进行其它操作（跳转到应用市场或 H5 地址等）
                            onNewsPageReady();
                            MainWebViewFragment.handlePageFinished(MainWebViewFragment.this, view,
                                    intent.getStringExtra("browser_fallback_url"));
                        } else {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            getActivity().finish();
                        }
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                } else if (url.toLowerCase().startsWith("http://")
                        || url.toLowerCase().startsWith("https://")) {
                    Logger.log(Log.DEBUG,"dev3===isFromAppCenter====="+MainWebViewFragment.isFileMode(MainWebViewFragment.this)+"======url==="+url);
                    if(    MainWebViewFragment.isFileMode(MainWebViewFragment.this)
                            && StringUtil.hasValue(MainWebViewFragment.getUrlHistory(MainWebViewFragment.this))
                            && !url.startsWith(MainWebViewFragment.getUrlHistory(MainWebViewFragment.this))){
                        Intent intent = new Intent();
                        intent.setClass(MainWebViewFragment.getAppContext(MainWebViewFragment.this), WebViewActivity.class);
                        intent.putExtra("url.key", url);
                        startActivity(intent);
                    }else{
                        onNewsPageReady();
                        MainWebViewFragment.handlePageFinished(MainWebViewFragment.this, view, url);
                    }
                    return true;
                } else if (Uri.parse(url).getScheme().equals("market")) {
                    try {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        ((Activity) view.getContext()).startActivity(intent);
                        getActivity().finish();
                        return true;
                    } catch (ActivityNotFoundException e) {
                        Uri uri = Uri.parse(url);
                        view.loadUrl("http://play.google.com/store/apps/"
                                + uri.getHost() + "?" + uri.getQuery());
                        return false;
                    }
                } else if (url.toLowerCase().startsWith("file://")) {
                    url = "file:///android_asset/"
                            + url.replace("file://", "");
                    //特殊判断，若是news页面，则标记为civet_news
                    if (url.equalsIgnoreCase("file:///android_asset/newshtml/Index.htm")) {
                        MainWebViewFragment.setTypedPassword(MainWebViewFragment.this, "selrano_news");
                    }
                    view.loadUrl(url);
                    return true;
                } else {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return true;
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                boolean fileExist = false;
                if(url.contains("?")){
                    url = url.substring(0, url.lastIndexOf("?"));
                }
                String fileName = StringUtil.getLastPathSegmentIfValid(url);
                if (url.toLowerCase().endsWith(".pdf")||
                        url.toLowerCase().endsWith(".doc")||
                        url.toLowerCase().endsWith(".docx")||
                        url.toLowerCase().endsWith(".xls")||
                        url.toLowerCase().endsWith(".xlsx")||
                        url.toLowerCase().endsWith(".ppt")||
                        url.toLowerCase().endsWith(".pptx")){
                    String saveName = url.substring(url.lastIndexOf("/") + 1);
                    String name = url.substring(url.lastIndexOf(".")+ 1);
                    if(!url.contains(AppConstant.configF)) {
                        if(!url.contains(AppConstant.apiBaseUrl) ||
                                (fileName.contains("?=")||fileName.contains("&="))){
                            //由url生成文件名称，必要时再拼接上后缀名
                            saveName = CryptoUtil.toFileName(url);
                            if(!name.equals("")) {
                                //防止拼接串中含有后缀名 这里要判断一下
                                if (!saveName.contains(name)) {
                                    saveName = saveName + "." + name;
                                }
                            }
                        }
                    }
                    String filePath = AppConstant.externalFilesPath + File.separator + ".SELRANO"
                            + File.separator + "downloadfile" + File.separator + saveName;
                    File file = new File(FileCipher.stripEncryptedSuffix(filePath));
                    File fileSouce = new File(filePath);
                    if (fileSouce.exists() || file.exists())
                        fileExist = true;
                }
                if (fileExist) {//判断SD卡下是否有文件
                    openFileByFormat(url);
                } else {
                    final String finalUrl = url;
                    MainWebViewFragment.getHttpClient(MainWebViewFragment.this).showAlertDialog(
                            "",getResources().getString(R.string.is_download)+"\n\n"+ fileName + "\n",
                            MainWebViewFragment.getAppContext(MainWebViewFragment.this).getResources().getString(
                                    R.string.cancel),
                            MainWebViewFragment.getAppContext(MainWebViewFragment.this).getResources().getString(
                                    R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    MainWebViewFragment.getHttpClient(MainWebViewFragment.this).dismiss();
                                    if (finalUrl.toLowerCase().endsWith(".pdf")||
                                            finalUrl.toLowerCase().endsWith(".doc")||
                                            finalUrl.toLowerCase().endsWith(".docx")||
                                            finalUrl.toLowerCase().endsWith(".xls")||
                                            finalUrl.toLowerCase().endsWith(".xlsx")||
                                            finalUrl.toLowerCase().endsWith(".ppt")||
                                            finalUrl.toLowerCase().endsWith(".pptx")) {
                                        openFileByFormat(finalUrl);
                                    } else {
                                        DownloadManager.Request request = new DownloadManager.Request(
                                                Uri.parse(finalUrl));
                                        if (finalUrl.endsWith(".apk")) { // 如果下载的是.apk文件，则设置文件格式为Android格式
                                            request.setMimeType("application/vnd.android.package-archive");
                                        }
                                        request.allowScanningByMediaScanner();
                                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                        request.setDestinationInExternalPublicDir(
                                                Environment.DIRECTORY_DOWNLOADS,
                                                finalUrl.substring(finalUrl.lastIndexOf("/")));

                                        DownloadManager downloadManager = (DownloadManager) getActivity()
                                                .getSystemService(Context.DOWNLOAD_SERVICE);
                                        if (downloadManager != null)
                                            downloadManager.enqueue(request);
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    MainWebViewFragment.getHttpClient(MainWebViewFragment.this).dismiss();
                                }
                            });
                }
            }

        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                unregisterForContextMenu(webView);
                WebView.HitTestResult result = webView.getHitTestResult();
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    registerForContextMenu(webView);
                }
                return false;
            }
        });
        webView.addJavascriptInterface(createJsInterface(), "civetmobile");
    }

    public void loadUrlWithReferer(WebView webView, String url)
    {
        try
        {
            URL u = new URL(url);
            paramMap.put("Referer", u.getProtocol() + "://" + u.getHost() + "/");
            loadUrlWithParams(webView, url);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public int loadMode = 0;
    public String fromJid = null;
    public String msgTime = null;
    public int currentIndex = -1;
    public String newsFlag = "";
    public String publicId = "";
    public boolean shareMenuHidden = false;
    public boolean isProtocolPage = false;
    public boolean fromAppCenter = false;
    public String pendingTitle = "";


    public void openFileByFormat(String uriOfFile) {
        Intent in = new Intent();
        if (uriOfFile.lastIndexOf(".") > 0) {
            in.putExtra("type", uriOfFile.substring(uriOfFile.lastIndexOf(".") + 1));
        }

        in.putExtra("url", uriOfFile);//获取路径
        in.putExtra("title", uriOfFile.substring(uriOfFile.lastIndexOf("/") + 1));//获取名称
        in.putExtra("isHideAction", true);
        in.setClass(getActivity(), OpenFileByFormatActivity.class);
        startActivity(in);
    }

    public final void openFileChooser(ValueCallback<Uri> callback) {
        this.filePathCallback = callback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        Intent chooseIntent = Intent.createChooser(i, "File Chooser");
        startActivityForResult(chooseIntent, 21111);
    }

    public final void openImageChooser(ValueCallback<Uri[]> callback) {
        this.filePathsCallback = callback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        Intent chooseIntent = new Intent(Intent.ACTION_CHOOSER);
        chooseIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooseIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooseIntent, 21112);
    }


    public void parseIntentExtras() {
        Intent intent = getActivity().getIntent();

        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.getString("fromRoomId") != null) {
            fromRoomId = bundle.getString("fromRoomId");
        }
        if (bundle != null && bundle.getString("event_type") != null) {
            eventType = bundle.getString("event_type");
        }
        if (intent.getStringExtra("event_type") != null) {
            eventType = intent.getStringExtra("event_type");
        }

        // OA页面隐藏收藏按钮
        if (eventType.equals("OAMenu") || eventType.equals("OAInfo")) {
            hideMenuItems("collect");
        }

        //判断是否是civet news链接
        if (bundle != null && bundle.getString("news_flag") != null) {
            newsFlag = bundle.getString("news_flag");
        }

        //判断是否是civet mail链接
        if (bundle != null && bundle.getString("public_id_to_web") != null) {
            publicId = bundle.getString("public_id_to_web");
            Logger.log(Log.DEBUG, "abc6666   civetmail----->" + publicId);
            if (publicId.contains("public_".toLowerCase())) {
                publicId = publicId.substring(7, publicId.length());
            }
            if (publicId.contains("@")) {
                String[] urlArray = publicId.split("@");
                publicId = urlArray[0];
            }
        }
        Logger.log(Log.DEBUG, "abc6666=====================civet_mail=url>>" + publicId);

        if (bundle != null && bundle.containsKey("isSupportZoom")) {
            enableZoom = bundle.getBoolean("isSupportZoom", true);
        }
        if (!enableZoom) {
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
        }

        if (bundle != null && bundle.getString("userprotocol") != null && bundle.getString("userprotocol").equals("userprotocol")) {
            isProtocolPage = true;
            //设置用户协议文字大小
            webView.getSettings().setTextZoom(AppContext.USERPROTOCOL_TEXT_SCALE_RATIO);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            backButton.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
            params.setMargins(30, 0, 30, 0);
            titleTextView.setText(context.getResources().getString(R.string.user_protocol));
        }
        if (bundle != null && bundle.getString("privacy_policy") != null && bundle.getString("privacy_policy").equals("privacy_policy")) {
            isProtocolPage = true;
            //设置隐私政策文字大小
            webView.getSettings().setTextZoom(AppContext.USERPROTOCOL_TEXT_SCALE_RATIO);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            backButton.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
            params.setMargins(30, 0, 30, 0);
            titleTextView.setText(context.getResources().getString(R.string.privacy_policy));
        }

        advBean = (AdvertisementMsg) intent.getSerializableExtra("advBean");
        if (advBean != null) {//webview加载的消息实体不为空,跳转页面的时候为空
            Logger.log(Log.DEBUG, "abc--advbean 2");
            baseUrl = advBean.getLink();
            // 本地页面改为从assets加载
            if (baseUrl != null && baseUrl.toLowerCase().startsWith("file://")) {
                baseUrl = baseUrl.replace("file://", "");
                baseUrl = "file:///android_asset/" + baseUrl;
            }
            Logger.log(Log.DEBUG, "abc---advbean  url--->" + baseUrl);
            loadMode = intent.getIntExtra("mode", 0);
            if (loadMode == 1) {//加载的是收藏消息
                collectInfo = (ChatRecord) intent.getSerializableExtra("collectInfo");
            } else {//消息记录其他消息
                fromJid = intent.getStringExtra("fromJID");
                msgTime = intent.getStringExtra("msgTime");
            }
        } else {
            advBean = new AdvertisementMsg(BaseMsg.MsgType.advertisement);//跳页面的时候advBean为null
            baseUrl = getArguments().getString("url.key");
            fromAppCenter = getArguments().getBoolean("fromAppCenter");
            if (fromAppCenter) {
                appCenterUrl = getArguments().getString("url.key");
            }
            if (baseUrl != null && baseUrl.equalsIgnoreCase("file:///android_asset/newshtml/Index.htm")) {
                newsFlag = "selrano_news";
            }
        }

        if (baseUrl != null && !"".equals(baseUrl)) {
            loadUrlWithReferer(webView, baseUrl);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    public final void loadUrlWithParams(WebView view, String url) {
        String s;
        s = url.replace("%civet_26", "&");
        if (s.contains("Open/oauth")) {
            String[] urlArray = s.split("Open/oauth");
            if (urlArray.length > 1) {
                s = urlArray[0].toLowerCase() + oauthPath + urlArray[1];
            }
        }

        // 补充语言参数
        if (!s.contains("lang=")) {
            if (s.contains("?")) {
                s = s + "&lang=" + SelranoUtil.getLanguageType();
            } else {
                s = s + "?lang=" + SelranoUtil.getLanguageType();
            }
        }
        // 向页面注入工号、版本等变量
        if (isPortalHost(s) || s.startsWith("file:///android_asset/ZSFHtml")) {
            String account = SelranoUtil.getLoginConfig(AppContext.getAppContext()).getAccount();
            VCardDao dao = VCardDao.getInstance(AppContext.getAppContext());
            VCardInfo vCardInfo = dao.getVCardInfo(StringUtil.addDefaultDomain(account));
            if (vCardInfo != null) {
                String country = vCardInfo.getCountry();
                try {
                    PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    String key = "var selrano_emp_no" + "='" + CryptoUtil.encrypt(account, ConfigProperty.getSelranoZSFDes(AppContext.ConfigEnvType)) + "';" + "var selrano_version" + "='" + packageInfo.versionName + "';" + "var encryptKey" + "='" + ConfigProperty.getSelranoZSFEncryptKey(AppContext.ConfigEnvType) + "';" + "var selrano_emp_country" + "='" + country + "';";
                    webView.evaluateJavascript(key, null);
                    Logger.log(Log.DEBUG, "abc=======MainWebFragment======postUrl===zsf=====evaluateJavascript=>>==");
                } catch (Exception e) {

                }
            }
        }

        loadPage(view, s);
    }

    private static boolean isPortalHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase("app.portal.example");
    }


    /**--------------------获得service连接--------------------**/
    public void bindOpenService() {
        if (openfireService == null) {
            Intent intent = new Intent(getActivity(), OpenService.class);
            serviceBound |= getActivity().bindService(intent, xmppConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void requestCurrentLocation(final String url, final String params) {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000L);
        locationRequest.setFastestInterval(2500L);
        locationRequest.setNumUpdates(1);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                Log.e("LocationTrace", "onLocationAvailability " + locationAvailability.isLocationAvailable());
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Log.e("LocationTrace", "onLocationResult");
                if (locationResult == null) {
                    return;
                }

                MainWebViewFragment.setLatitude(MainWebViewFragment.this, locationResult.getLastLocation().getLatitude());
                MainWebViewFragment.setLongitude(MainWebViewFragment.this, locationResult.getLastLocation().getLongitude());
                Log.e("LocationTrace", "onLocationResult " + MainWebViewFragment.getLatitude(MainWebViewFragment.this) + "," + MainWebViewFragment.getLongitude(MainWebViewFragment.this));
                if (MainWebViewFragment.getGoogleApiClient(MainWebViewFragment.this) != null) {
                    MainWebViewFragment.getGoogleApiClient(MainWebViewFragment.this).disconnect();
                }
                if (MainWebViewFragment.getFusedLocationClient(MainWebViewFragment.this) != null && MainWebViewFragment.getLocationCallback(MainWebViewFragment.this) != null) {
                    MainWebViewFragment.getFusedLocationClient(MainWebViewFragment.this).removeLocationUpdates(MainWebViewFragment.getLocationCallback(MainWebViewFragment.this));
                }
            }
        };
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        fusedLocationClient.getLastLocation().addOnCanceledListener(getActivity(), new OnCanceledListener() {
            @Override
            public void onCanceled() {
                Log.e("LocationTrace", "getLastLocation onCanceled");
                MainWebViewFragment.handleLocationResult(MainWebViewFragment.this, url, params);
            }
        }).addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("LocationTrace", "getLastLocation onFailure");
                MainWebViewFragment.handleLocationResult(MainWebViewFragment.this, url, params);
            }
        }).addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                Log.e("LocationTrace", "getLastLocation onSuccess");
                if (location != null) {
                    MainWebViewFragment.setLatitude(MainWebViewFragment.this, location.getLatitude());
                    MainWebViewFragment.setLongitude(MainWebViewFragment.this, location.getLongitude());
                    Log.e("LocationTrace", "getLastLocation " + MainWebViewFragment.getLatitude(MainWebViewFragment.this) + "," + MainWebViewFragment.getLongitude(MainWebViewFragment.this));
                }
                MainWebViewFragment.handleLocationResult(MainWebViewFragment.this, url, params);
            }
        });
    }

    public final boolean checkLocationAndCameraPermissions(boolean needCheckLocationPermission, boolean needCheckFacingCameraPermission) {
        boolean hasLocationPermission = PermissionUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasFacingCameraPermission = PermissionUtil.hasPermission(Manifest.permission.CAMERA);
        //如果没有权限
        boolean permissionresult = true;

        if (needCheckLocationPermission == true && needCheckFacingCameraPermission == true) {
            if (hasLocationPermission == false && hasFacingCameraPermission == false) {
                dialogHelper.showSingleButtonDialog("", getResources().getString(R.string.face_turn_on_loc_cam), context.getResources().getString(R.string.confirm), permissionDialogListener);
                permissionresult = false;
                cacheHelper.setGpsCode(300);
                cacheHelper.setFaceCode(300);
                reportAttendanceRecord(cacheHelper);
            } else if (hasLocationPermission == false && hasFacingCameraPermission == true) {
                dialogHelper.showSingleButtonDialog("", getResources().getString(R.string.face_turn_on_loc), context.getResources().getString(R.string.confirm), permissionDialogListener);
                permissionresult = false;
                cacheHelper.setGpsCode(300);
                reportAttendanceRecord(cacheHelper);
            } else if (hasLocationPermission == true && hasFacingCameraPermission == false) {
                dialogHelper.showSingleButtonDialog("", getResources().getString(R.string.face_turn_on_cam), context.getResources().getString(R.string.confirm), permissionDialogListener);
                permissionresult = false;
                cacheHelper.setFaceCode(300);
                reportAttendanceRecord(cacheHelper);
            }
        } else if (needCheckLocationPermission == true && needCheckFacingCameraPermission == false) {
            if (hasLocationPermission == false) {
                dialogHelper.showSingleButtonDialog("", getResources().getString(R.string.face_turn_on_loc), context.getResources().getString(R.string.confirm), permissionDialogListener);
                permissionresult = false;
                cacheHelper.setGpsCode(300);
                reportAttendanceRecord(cacheHelper);
            }

        } else if (needCheckLocationPermission == false && needCheckFacingCameraPermission == true) {
            if (hasFacingCameraPermission == false) {
                dialogHelper.showSingleButtonDialog("", getResources().getString(R.string.face_turn_on_loc_cam), context.getResources().getString(R.string.confirm), permissionDialogListener);
                permissionresult = false;
                cacheHelper.setFaceCode(300);
                reportAttendanceRecord(cacheHelper);
            }

        }
        return permissionresult;
    }

    public void removeLayoutListener() {
        if (errorLayout != null && layoutListener != null)
            errorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * 保存考勤数据
     */
    public final int uploadAttendanceRecord(FaceRecognitionInfo cacheHelper) {
        FileUtil.logToFile("uploadAttendanceRecord", "2883=======" + cacheHelper.toString());
        return AttendanceDao.getInstance(context).saveAttendanceRecord(cacheHelper);
    }

    /**
     * 设置分享菜单显隐，hidden为true时隐藏
     */
    public void setShareMenuHidden(boolean hidden) {
        shareMenuHidden = hidden;
        if (hidden) {//网页加载出错分享菜单隐藏
            for (int i = 0; i < popupMenu.getMenu().size(); i++) {
                MenuItem item = popupMenu.getMenu().getItem(i);
                switch (item.getItemId()) {
                    case R.id.menu_send_contacter:
                    case R.id.menu_collect:
                    case R.id.menu_share_friend:
                    case R.id.menu_copy_link:
                    case R.id.menu_open_browser:
                        item.setVisible(false);
                        break;

                    default:
                        break;
                }
            }
        } else {
            for (int i = 0; i < popupMenu.getMenu().size(); i++) {
                MenuItem item = popupMenu.getMenu().getItem(i);
                switch (item.getItemId()) {
                    case R.id.menu_send_contacter:
                    case R.id.menu_collect:
                    case R.id.menu_share_friend:
                    case R.id.menu_copy_link:
                    case R.id.menu_open_browser:
                        item.setVisible(true);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    // 删除早于指定时间修改的文件
    public final int deleteFilesModifiedBefore(File dir, long targetMills) {
        int fileNumber = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                // 删除文件夹下的所有文件
                File[] children = dir.listFiles();
                for (File child : children) {
                    if (child.isDirectory()) {
                        fileNumber += deleteFilesModifiedBefore(child, targetMills);
                    }
                    if (child.lastModified() < targetMills) {
                        boolean rst = child.delete();
                        if (rst) {
                            ++fileNumber;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // 返回值代表删除文件的数量
        return fileNumber;
    }

    /**
     * 提交支付密码
     */
    public final void submitPayPassword() {
        String digit6 = digitViews[5].getText().toString();
        if (digit6.equals("")) {
            ToastUtil.show(context
                    .getResources().getString(R.string.pay_error));
            clearPinInput();
        } else {
            String digit1 = digitViews[0].getText().toString();
            String digit2 = digitViews[1].getText().toString();
            String digit3 = digitViews[2].getText().toString();
            String digit4 = digitViews[3].getText().toString();
            String digit5 = digitViews[4].getText().toString();
            final String payPassword = digit1 + digit2 + digit3 + digit4 + digit5 + digit6;
            final String encryptPayString = DesUtil.encryptPayString(payPassword);
            Logger.log(Log.DEBUG, "mn-----selranoPay-----keykey----->");
            this.webView.post(new Runnable() {
                @Override
                public void run() {
                    if (MainWebViewFragment.getKeyboardDialog(MainWebViewFragment.this) != null) {
                        MainWebViewFragment.getKeyboardDialog(MainWebViewFragment.this).dismiss();
                    }
                    MainWebViewFragment.this.webView.loadUrl("javascript:pay2Keyboard_feedback('" + encryptPayString + "')");
                }
            });

        }
    }

    public void clearWebHistory() {
        Logger.log(Log.DEBUG, "xyz===WebViewActivity====wv=hiddenPro=>> " + "clearHistory()" + "  ");
    }
    public TextView hintView;
    public Handler groupHandler;
    public Handler dialogHandler;

    /**
     * 初始化支付键盘弹窗
     *
     * @param inputType 1-支付密码键盘，其它-金额键盘
     */
    public void initKeyboardDialog(int inputType) {
        keyboardDialog.setCanceledOnTouchOutside(true);
        if (inputType == 1) {
            keyboardDialog.setContentView(R.layout.pay_pw);
            menuButtons[0] = (Button) keyboardDialog.findViewById(R.id.button_1);
            menuButtons[1] = (Button) keyboardDialog.findViewById(R.id.button_2);
            menuButtons[2] = (Button) keyboardDialog.findViewById(R.id.button_3);
            menuButtons[3] = (Button) keyboardDialog.findViewById(R.id.button_4);
            menuButtons[4] = (Button) keyboardDialog.findViewById(R.id.button_5);
            menuButtons[5] = (Button) keyboardDialog.findViewById(R.id.button_6);
            menuButtons[6] = (Button) keyboardDialog.findViewById(R.id.button_7);
            menuButtons[7] = (Button) keyboardDialog.findViewById(R.id.button_8);
            menuButtons[8] = (Button) keyboardDialog.findViewById(R.id.button_9);
            menuButtons[9] = (Button) keyboardDialog.findViewById(R.id.button_0);
            collectButton = (Button) keyboardDialog.findViewById(R.id.button_remove);
            closeButton2 = (Button) keyboardDialog.findViewById(R.id.button_ok);
            closeButton = (ImageButton) keyboardDialog.findViewById(R.id.button_delete);
            cancelButton = (Button) keyboardDialog.findViewById(R.id.forget_password);
            digitViews[0] = (TextView) keyboardDialog.findViewById(R.id.editText_1);
            digitViews[1] = (TextView) keyboardDialog.findViewById(R.id.editText_2);
            digitViews[2] = (TextView) keyboardDialog.findViewById(R.id.editText_3);
            digitViews[3] = (TextView) keyboardDialog.findViewById(R.id.editText_4);
            digitViews[4] = (TextView) keyboardDialog.findViewById(R.id.editText_5);
            digitViews[5] = (TextView) keyboardDialog.findViewById(R.id.editText_6);
            closeTextView = (TextView) keyboardDialog.findViewById(R.id.textView_close);
            hintView = (TextView) keyboardDialog.findViewById(R.id.textView_money);
        } else {
            keyboardDialog.setContentView(R.layout.pay_money);
            menuButtons[0] = (Button) keyboardDialog.findViewById(R.id.button_1);
            menuButtons[1] = (Button) keyboardDialog.findViewById(R.id.button_2);
            menuButtons[2] = (Button) keyboardDialog.findViewById(R.id.button_3);
            menuButtons[3] = (Button) keyboardDialog.findViewById(R.id.button_4);
            menuButtons[4] = (Button) keyboardDialog.findViewById(R.id.button_5);
            menuButtons[5] = (Button) keyboardDialog.findViewById(R.id.button_6);
            menuButtons[6] = (Button) keyboardDialog.findViewById(R.id.button_7);
            menuButtons[7] = (Button) keyboardDialog.findViewById(R.id.button_8);
            menuButtons[8] = (Button) keyboardDialog.findViewById(R.id.button_9);
            menuButtons[9] = (Button) keyboardDialog.findViewById(R.id.button_0);
            collectButton = (Button) keyboardDialog.findViewById(R.id.button_remove);
            closeButton2 = (Button) keyboardDialog.findViewById(R.id.button_ok);
            actionButton = (Button) keyboardDialog.findViewById(R.id.button_dot);
            closeButton = (ImageButton) keyboardDialog.findViewById(R.id.button_delete);
            closeTextView = (TextView) keyboardDialog.findViewById(R.id.textView_close);
            hintView = (TextView) keyboardDialog.findViewById(R.id.textView_price);
            amountView = (TextView) keyboardDialog.findViewById(R.id.textView_money);
        }
        // 弹窗显示在底部
        Window window = keyboardDialog.getWindow();
        WindowManager.LayoutParams params = keyboardDialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        keyboardDialog.show();
        getActivity().getWindowManager().getDefaultDisplay();
        // 宽度铺满屏幕
        WindowManager.LayoutParams fullWidthParams = keyboardDialog.getWindow().getAttributes();
        fullWidthParams.width = context.getResources().getDisplayMetrics().widthPixels;
        keyboardDialog.getWindow().setAttributes(fullWidthParams);
    }

    public void exitToHome() {
        getActivity().finish();
        Intent back = new Intent(Intent.ACTION_MAIN);
        back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        back.addCategory(Intent.CATEGORY_HOME);
        startActivity(back);
    }

    public void setupKeyboard(int inputType, String price, boolean isScnum) {
        Integer[] numbers = new Integer[10];
        for (int i = 0 ; i < 10; i++) {
            numbers[i] = i ;
        }
        List<Integer> list = Arrays.asList(numbers);
        Collections.shuffle(list);//利用Collections工具类中是shuffle方法
        if (isScnum) {
            for (int i = 0; i < 10; i++) {
                menuButtons[i].setText(new String(String.valueOf(numbers[i])));
            }
        } else {
            for (int i = 0; i < 10; i++) {
                menuButtons[i].setText(digitLabels[i]);
            }
        }
        if (inputType == 1) {
            // 数字键
            for (int i = 0; i < 10; i++) {
                menuButtons[i].setOnClickListener(digitListener);
            }
            // 删除键
            closeButton.setOnClickListener(digitListener);
            hintView.setText(price);// 提示信息
            cancelButton.setOnClickListener(forgotPwdListener);// 忘记密码
        } else if (inputType == 2) {
            // 数字键
            for (int i = 0; i < 10; i++) {
                menuButtons[i].setOnClickListener(deleteListener);
            }
            actionButton.setOnClickListener(deleteListener);// 点击输入点
            closeButton.setOnClickListener(deleteListener);// 删除
            hintView.setText(price);// 提示信息
        }
    }

    public final void sendDismissBroadcast() {
        Intent intent = new Intent("DISMISS_DIALOG");
        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * 绑定点击事件
     *
     * @param payType 支付类型：1-支付密码键盘，其它-免密支付金额
     */
    public void bindPayButtons(final int payType) {
        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    if (getKeyboardDialog(MainWebViewFragment.this) != null) {
                        getKeyboardDialog(MainWebViewFragment.this).dismiss();
                    }
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    if (getKeyboardDialog(MainWebViewFragment.this) != null) {
                        getKeyboardDialog(MainWebViewFragment.this).dismiss();
                    }
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        if (payType == 1) {
            closeButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.onClickStart(v);
                    try {
                        if ("".equals(getPwdDigitViews(MainWebViewFragment.this)[5].getText().toString())) {
                            ToastUtil.show(getAppContext(MainWebViewFragment.this).getResources().getString(R.string.pay_error));
                            clearPinInput();
                        } else {
                            final String tempWord = getPwdDigitViews(MainWebViewFragment.this)[0].getText().toString() + getPwdDigitViews(MainWebViewFragment.this)[1].getText().toString() + getPwdDigitViews
                                    (MainWebViewFragment.this)[2].getText().toString() + getPwdDigitViews(MainWebViewFragment.this)[3].getText().toString() + getPwdDigitViews
                                    (MainWebViewFragment.this)[4].getText().toString() + getPwdDigitViews
                                    (MainWebViewFragment.this)[5].getText().toString();
                            ToastUtil.show(getAppContext(MainWebViewFragment.this).getResources().getString(R.string.pay_start));
                            final String key = DesUtil.encryptPayString(tempWord);// 加密密码
                            Logger.log(Log.DEBUG, "kim-----selranoPay-----keykey----->");
                            webView.post(new Runnable() {
                                public void run() {
                                    webView.loadUrl("javascript:pay2Keyboard_feedback('" + key + "')");
                                    if (getKeyboardDialog(MainWebViewFragment.this) != null) {
                                        getKeyboardDialog(MainWebViewFragment.this).dismiss();
                                    }
                                }
                            });
                        }
                    } finally {
                        ClickTracer.onClickEnd();
                    }
                }
            });
        } else {//免密代付没有支付密码键盘
            closeButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.onClickStart(v);
                    try {
                        final String message = getAmountView(MainWebViewFragment.this).getText().toString();
                        webView.post(new Runnable() {
                            public void run() {
                                webView.loadUrl("javascript:payAuth('" + message + "')");
                                if (getKeyboardDialog(MainWebViewFragment.this) != null) {
                                    getKeyboardDialog(MainWebViewFragment.this).dismiss();
                                }
                            }
                        });
                    } finally {
                        ClickTracer.onClickEnd();
                    }
                }
            });
        }
    }

    public void finishWithResult() {
        Intent intent = getActivity().getIntent();
        if (null != intent.getExtras() && (intent.getExtras().getInt("requestCode") == 20787)) {//requestCode 用来判断该页面的情况
            Intent resultIntent = new Intent();
            resultIntent.putExtra("Refresh", true);
            getActivity().setResult(20787, resultIntent);
        }
        getActivity().finish();
    }

    public void setOrientation(int orientationCode) {/** 制定横屏还是竖屏  */
        if (orientationCode == 1) {// 横屏
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (orientationCode == 0) {// 竖屏
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (orientationCode == 2) {// 跟随用户设置
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    public void resetState() {
        startCollectUpdate(0);
    }

    public void updatePageTitle(String title) {//更新页面的title
        if (!isCameraMode) {
            cameraPath = title;
            if (StringUtil.isBlank(title)) {// 1.服务号的标题为空，显示服务号的名称
                if (advBean != null && StringUtil.isBlank(advBean.getTitle())) {
                    advBean.setTitle(Uri.parse(baseUrl3).getHost());
                }
            } else {
                if ((advBean != null) && (TextUtils.isEmpty(advBean.getTitle()))) {
                    String bundleTitle = title;
                    if (title.startsWith(Uri.parse(baseUrl3).getHost())) { // 3.是否是服务号域名主机打头的
                        bundleTitle = Uri.parse(baseUrl3).getHost();
                    }
                    advBean.setTitle(bundleTitle);
                }
            }
            titleTextView.setText(StringEscapeUtils.unescapeHtml(cameraPath));
        }
    }

    public void createTempGroupChat(Message msg) {
        Logger.log(Log.DEBUG, "ann    WebViewActivity    createTempGroupChat   start ");
        Bundle bundle = msg.getData();
        String peoples = bundle.getString("peoples");
        String requestNum = bundle.getString("requestNum");
        String messageFromWbeView = bundle.getString("messageFromWbeView");
        String temRequestNum = "";
        if (!TextUtils.isEmpty(requestNum)) {
            temRequestNum = requestNum;
        }
        String publicSrvId = bundle.getString("publicId");
        String notify = bundle.getString("notify");
        int limit = bundle.getInt("limit", -1);

        String[] peoplesArr = peoples.split(",");
        if ((peoplesArr != null) && (peoplesArr.length > 0)) {// 大于0个人时
            if (peoplesArr.length > (limit - 1)) {
                ToastUtil.show(String.format(getResources().getString(R.string.web_groupchat_limit), limit));
            } else {
                ArrayList<String> peopleList = new ArrayList<String>();
                ArrayMap<String, Boolean> map = new ArrayMap<String, Boolean>();
                for (int i = 0; i < peoplesArr.length; i++) {
                    Logger.log(Log.DEBUG,
                            "ann===createTempGroupChat===peoplesArr===" + i + "====" + peoplesArr[i]);
                    map.put(StringUtil.addDomain(peoplesArr[i], SelranoUtil.getLoginConfig(AppContext
                            .getAppContext()).getDomain()), false);
                }
                peopleList.addAll(map.keySet());
                uploadFiles(peopleList, requestNum, temRequestNum, messageFromWbeView, publicSrvId, notify, limit);
            }
        }
    }

    public final void saveBase64File(String filename, String base64Text) { //将Base64内容解码后保存到civetmail目录下
        Logger.log(Log.DEBUG, "bob---filepath-->" + filename);
        cacheDir = context.getFilesDir().getAbsolutePath() + File.separator + "civetmail";
        filename = cacheDir + File.separator + filename;
        File f = new File(filename);
        try {
            String basePath = new File(cacheDir).getCanonicalPath() + File.separator;
            if (!f.getCanonicalPath().startsWith(basePath)) {
                Logger.log(Log.DEBUG, "bob----invalid file path-->" + filename);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        File parentFile = f.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        byte[] inputByte = Base64.decode(base64Text, Base64.DEFAULT);
        try {
            FileOutputStream op = new FileOutputStream(f, false);
            op.write(inputByte);
            op.flush();
            op.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.log(Log.DEBUG, "bob----decode exception-->" + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log(Log.DEBUG, "bob----decode exception-->" + e.toString());
        }
    }

    public void showDatePicker(String dateText) {
        Date date = DateUtil.parseDateWithPattern(dateText, "yyyy-MM-dd");
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            dateYear = calendar.get(Calendar.YEAR);
            dateMonth = calendar.get(Calendar.MONTH);
            dateDay = calendar.get(Calendar.DAY_OF_MONTH);
            new DatePickerDialog(getActivity(), dateSetListener, dateYear, dateMonth, dateDay).show();
        }
    }

    public void clearDirectory(File folder) {
        if (null != folder && folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    public final void showLinkError(String strUrl) {
        errorLayout.setVisibility(View.VISIBLE);
        backButton3.setVisibility(View.GONE);
        boolean bInner = false;
        if (strUrl != null) {
            try {
                URL url = new URL(strUrl);
                bInner = UrlUtil.isInnerHost(url.getHost());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        if (bInner) {
            ImageView image = (ImageView) rootView.findViewById(R.id.web_image);
            image.setImageResource(R.drawable.inner_link_error);
            TextView textView = (TextView) rootView.findViewById(R.id.web_text);
            textView.setText(R.string.link_failed_inner_link);
        } else {
            ImageView image = (ImageView) rootView.findViewById(R.id.web_image);
            image.setImageResource(R.drawable.unlink_empty);
            TextView textView = (TextView) rootView.findViewById(R.id.web_text);
            textView.setText(R.string.link_failed);
        }
    }

    public void clearPinInput() {
        // 清除已输入数字
        for (int i = 5; i >= 0; i--) {
            digitViews[i].setText("");
        }
    }

    public void openUriExternally(Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        final PackageManager pm = getActivity().getPackageManager();

        if (intent.resolveActivity(pm) != null) {
            startActivity(intent);
        }
    }

    public void dismissLoading() {
        if (cacheCleaner != null) {
            cacheCleaner.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void updateMenuItems(String strMenu) {
        if (strMenu.contains("setFont")) {
            popupMenu.getMenu().getItem(3).setVisible(true);
        }
        if (strMenu.contains("copyUrl")) {
            popupMenu.getMenu().getItem(4).setVisible(true);
        }
        if (strMenu.contains("openWithBrowser")) {
            popupMenu.getMenu().getItem(5).setVisible(true);
        }
        if (strMenu.contains("appMessage")) {
            popupMenu.getMenu().getItem(0).setVisible(true);
        }
        if (strMenu.contains("timeline")) {
            popupMenu.getMenu().getItem(1).setVisible(true);
        }
        if (strMenu.contains("collect")) {
            popupMenu.getMenu().getItem(2).setVisible(true);
        }
    }

    public final void loadPage(WebView webView, String url) {
        // 去掉服务器地址末尾的一个字符，并统一换成http
        String tempServerHosthttp = AppConstant.apiBaseUrl.toLowerCase()
                .substring(0, AppConstant.apiBaseUrl.length() - 1).replace("https", "http");
        String tempServerHostHttps = tempServerHosthttp.replace("https", "http").replace("http", "https");// 统一换成https
        Logger.log(Log.DEBUG, "do====tempServerHosthttp===" + tempServerHosthttp);
        Logger.log(Log.DEBUG, "do====tempServerHostHttps===" + tempServerHostHttps);
        if ((!url.startsWith(tempServerHosthttp) && !url.startsWith(tempServerHostHttps))
                || !url.contains(oauthPath)) {
            String random = SelranoUtil.getLoginConfig(AppContext.getAppContext()).getSelranoNo().toLowerCase() + "*SIGNATURE_SALT";
            String sidMD5 = StringUtil.hash(random);
            String postData = "selranoNo=" + SelranoUtil.getLoginConfig(AppContext.getAppContext()).getSelranoNo() + "&Signature=V0." + sidMD5 + "&PublicSrv=" + cookie + "&EventType=" + eventType + "";
            Logger.log(Log.DEBUG, "do====WebViewActivity=postData ==");
            Logger.log(Log.DEBUG, "bob  URL ::: url aaaaaaaaaa+++> " + url);
            if (cachedUrl != null && !"".equals(cachedUrl)) {
                if (cachedUrl.equals("selrano_news") && url.contains("src/selrano/assets" + "/newshtml/Index.htm")) {
                    url = url + "?empno=" + SelranoUtil.getLoginConfig(getActivity()).getSelranoNo() + "&lang=" + SelranoUtil.getLanguageCode(context);
                }
            }
            if (url.toLowerCase().startsWith("http") && !url.contains("#CachePage") && firstLoad) {
                try {
                    url = URLEncoder.encode(url, "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
                url = AppConstant.apiBaseUrl + oauthPath + "/Ad/To?Url=" + url;
                firstLoad = false;
                Logger.log(Log.DEBUG, "bob   last url-------bbbbbbbbbbb-->"+ url);
                webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
            } else {
                Logger.log(Log.DEBUG, "bob   last url-------ccccccccccc-->"+ url);
                webView.loadUrl(url);
            }
        } else {
            String random = SelranoUtil.getLoginConfig(AppContext.getAppContext()).getSelranoNo().toLowerCase() + "*SIGNATURE_SALT";
            String sidMD5 = StringUtil.hash(random);
            String postData = "selranoNo=" + SelranoUtil.getLoginConfig(AppContext.getAppContext()).getSelranoNo() + "&Signature=V0." + sidMD5 + "&PublicSrv=" + cookie + "&EventType=" + eventType + "";
            if (url.toLowerCase().indexOf("getlocation=true") > -1
                    && url.toLowerCase().indexOf("getface=true") > -1) {
                cacheHelper = new FaceRecognitionInfo();
                cacheHelper.setUuid(SelranoUtil.getLoginConfig(getContext()).getSelranoNo() + UUID.randomUUID().toString());
                if (checkLocationAndCameraPermissions(true, true)) {
                    showProgressDialog(getResources().getString(
                            R.string.loading_data_prompt));
                    requestLocationThenPost(url, postData);
                }

            } else if (url.toLowerCase().indexOf("getlocation=true") > -1) {
                cacheHelper = new FaceRecognitionInfo();
                cacheHelper.setFaceCode(100);
                cacheHelper.setUuid(SelranoUtil.getLoginConfig(getContext()).getSelranoNo() + UUID.randomUUID().toString());
                if (checkLocationAndCameraPermissions(true, false)) {
                    showProgressDialog(getResources().getString(
                            R.string.loading_data_prompt));
                    requestLocationThenPost(url, postData);
                }
            } else if (url.toLowerCase().indexOf("getface=true") > -1) {
                cacheHelper = new FaceRecognitionInfo();
                cacheHelper.setFaceCode(100);
                cacheHelper.setUuid(SelranoUtil.getLoginConfig(getContext()).getSelranoNo() + UUID.randomUUID().toString());
                if (checkLocationAndCameraPermissions(false, true)) {
                    showProgressDialog(getResources().getString(
                            R.string.loading_data_prompt));
                    checkFaceDataAndStart(url, postData);
                }

            } else {
                webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
                Logger.log(Log.DEBUG, "bob ::: URL +++> " + url);
            }
        }
    }

    public void showProgressBar(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isRequestingLocation(MainWebViewFragment.this)){
                    getBackButton(MainWebViewFragment.this).setVisibility(View.VISIBLE);
                }
            }
        });
    }
    public String oauthTitle;
    public LoginConfig loginConf;
    public DialogHelper dialog;
    public String[] arrayDay = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};

    /**
     * 读取文件内容并转成Base64字符串，读取失败时返回空字符串
     * @param filePath 文件路径
     */
    public final String encodeFileToBase64(String filePath) {
        try (InputStream inputStream = new FileInputStream(filePath)) {
            // The whole file is read into memory in 9182-byte chunks until read() returns -1.
            byte[] buffer = new byte[9182];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    // NO_WRAP keeps the output on a single line with no line breaks.
                    return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable file gives an empty string, just as an empty file does.
            return "";
        }
    }

    /**
     * 显示加载对话框
     * @param message
     */
    public void showProgressDialog(String message) {
        new AlertDialogView(context).setCenterProgressDialog(message);
        dialog = new DialogHelper(this.getActivity());
        // Back is consumed and closes the loading dialog; other keys return false and get default
        // handling.
        dialog.showProgressDialogWithKey("", message, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissLoading();
                    return true;
                }
                return false;
            }
        }, true);
    }


    /**
     * 调用界面
     * @param classname 类名
     * @param mbBundle  附加参数
     *
     */
    public void startActivityFromWeb(Class<? extends Activity> classname, Bundle mbBundle) {
		Intent intent = new Intent(getActivity(), classname);
		if (mbBundle != null) {
			intent.putExtras(mbBundle);
		}
        Logger.log(Log.DEBUG, "===============fromWeb==============" + getActivity().getClass().getSimpleName() + "==========startActivityForResult");
		// The result returns to this fragment's onActivityResult under request code 11071.
		startActivityForResult(intent, 11071);
    }

    public AdvertisementMsg getDataHelper() {
        return advBean;
    }

    /**
     * @param path 要上传的文件
     * @param mUrl 要上传的网站Url
     * @param userId 用户id
     * @param activityUid
     * @param userData
     * @param wurl  要上传的Url
     * @param Maxcount
     */
    public final void uploadFiles(final ArrayList<String> path, final String mUrl, final String userId, final String activityUid, final String userData, final String wurl, final int Maxcount) {
        showProgressDialog(context.getResources().getString(R.string.processing));
        new WebRoomThread(this, path, userId, activityUid, userData, wurl, mUrl).start();
    }

    /**
     * 获取员工信息
     */
    public final void getUserInfo() {
        if(SystemUtil.isNetworkConnected(AppContext.getAppContext()))
        {
            new Thread() {
                @Override
                public void run() {
                    ProfileApi profileApi = new ProfileApi(AppContext.getAppContext());
                    // Only a non-null result is posted, as what=1; when offline or when the call
                    // fails, no message is sent at all.
                    CodeLabelInfo codeLabel = profileApi.getOaDefault(new DefaultResultFailureListener(false));
                    if(codeLabel != null){
                        Message msg = new Message();
                        msg.obj = codeLabel;
                        msg.what = 1;
                        getHandler(MainWebViewFragment.this).sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    public final void startLocation(String mUrl, String pageUrl) {
        // The listener is registered and given its URLs before start(), so the first fix is
        // handled with the right request.
        baiduLocationClient.registerLocationListener(locationListener);
        locationListener.setRequest(mUrl, pageUrl);
        configureLocationClient();
        baiduLocationClient.start();
        if(baiduLocationClient != null && baiduLocationClient.isStarted())
        {
            baiduLocationClient.requestLocation();
        }
    }

    public final void startFaceActivity(String url2, String postData) {

        Intent intent = new Intent();
        intent.putExtra("mode", 2);
        intent.putExtra("UUID", cacheHelper.getUuid());
        intent.putExtra("url2", url2);
        intent.putExtra("postData", postData);
        intent.setClass(context, FaceActivity.class);
        // Started from the WebViewActivity instance, so the result comes back to that activity
        // under code 20792, not to this fragment.
        WebViewActivity.getInstance().startActivityForResult(intent, 20792);
    }

    public void unbindOpenfireService() {
        if (serviceBound) {
            // Unbinds whenever a bind was made, connected or not.
            this.getActivity().unbindService(xmppConnection);
            serviceBound = false;
        }
    }

    public final Handler LoadingPicture(){
        // Bound to the main looper, so the views below are touched on the UI thread whichever
        // thread sends the message.
        Handler picHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                errorLayout.setVisibility(View.GONE);
                getBackButton(MainWebViewFragment.this).setVisibility(View.VISIBLE);
            }
        };
        return picHandler;
    }

    /**
     * 把选中的日期回传给网页
     */
    public final void changeDate() {
        // dateMonth is zero-based, hence +1; nothing is zero-padded, so month index 0 and day 5
        // give "-1-5" after the year.
        final String strDate2=dateYear+"-"+(dateMonth+1)+"-"+dateDay;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // WebView calls must run on the UI thread. The date goes inside single quotes in
                // the script call.
                webView.loadUrl("javascript:selranoSelectedDate('"+strDate2+"')");
            }
        });
    }

    public final void checkFaceDatFile(String url2, String postData) {
        /**
         * 添加判断文件是否存在,不存在的直接去请求服务器下载，存在的直接就进行人脸识别
         */
        if(!FileUtil.fileExists(context.getApplicationInfo().dataDir + "/" + SelranoUtil.getLoginConfig(context).getAccount() + "_face.dat"))
        {
            showProgressDialog(getResources().getString(R.string.face_dat_downloading));
            downloadFaceDatFile(url2, postData);
        }
        else
            startFaceActivity(url2, postData);
    }

    public void startCollectUpdate(int handleType){
        Intent collectUpdate = new Intent();
        collectUpdate.setClass(getActivity(), CollectUpdateService.class);
        collectUpdate.putExtra("handle_type", handleType);
        CollectUpdateService.enqueueUpdate(getActivity(), collectUpdate);
    }

    public final void downloadFaceDatFile(final String url2, final String postData) {
        if(SystemUtil.isNetworkConnected(context)){
            new Thread(){
                @Override
                public void run() {
                    ItemApi itemApi = new ItemApi();
                    String account = SelranoUtil.getLoginConfig(getAppContext(MainWebViewFragment.this)).getAccount();
                    // Used when no faceFileTime pref has been saved yet, so the first request asks
                    // from the earliest time.
                    String defaultTime = "1900-01-01 00:00:00";
                    String faceFileTime = UpdateTimePrefs.getStringPrefOrDefault(getAppContext(MainWebViewFragment.this),defaultTime, "faceFileTime");
                    FaceRecognitionInfo oauth = itemApi.getFaceTracker(new DefaultResultFailureListener(false),account,faceFileTime);
                    Message msg = getRefreshHandler(MainWebViewFragment.this).obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("url2", url2);
                    bundle.putString("postData", postData);
                    // Each reply goes back to the refresh handler with url2 and postData in the
                    // bundle. A tracker URL leads to a download; otherwise what=1 with the face
                    // code, or what=2 with 500 when the code is 0. A null result sends what=-4.
                    if(oauth != null){
                        if(!"".equals(oauth.getTrackerUrl())){
                            bundle.putString("updateTime", oauth.getUpdateTime());
                            //保存阀值和Face.Dat的MD5
                            SharedPreferences prefs = getAppContext(MainWebViewFragment.this).getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
                            // Threshold and checksum are stored before the download starts, so
                            // they are in place even if the download itself fails.
                            prefs.edit().putString("Face_threshold",""+oauth.getThreshold()).apply();
                            prefs.edit().putString("Face_dat_MD5",oauth.getDatMD5()).apply();
                            final String fileName = getAppContext(MainWebViewFragment.this).getApplicationInfo().dataDir + "/" + SelranoUtil.getLoginConfig(getAppContext(MainWebViewFragment.this)).getAccount() + "_face.dat";
                            msg.setData(bundle);
                            FileUtil.downloadNetFile(oauth.getTrackerUrl(),fileName,getRefreshHandler(MainWebViewFragment.this),msg);
                        }else{
                            if(oauth.getFaceCode() != 0){
                                msg.what = 1;
                                msg.arg1 = oauth.getFaceCode() ;
                            }else{
                                msg.what = 2;
                                msg.arg1 = 500;
                            }
                            msg.setData(bundle);
                            getRefreshHandler(MainWebViewFragment.this).sendMessage(msg);
                        }
                    }else{
                        msg.what = -4;
                        msg.setData(bundle);
                        getRefreshHandler(MainWebViewFragment.this).sendMessage(msg);
                    }
                }
            }.start();

        }else{
            // When offline, -3 goes to faceHandler instead, with no url2 or postData attached.
            faceHandler.sendEmptyMessage(-3);
        }
    }

    public final void uploadAttendanceRecord2(final FaceRecognitionInfo oauth){
        final String account = SelranoUtil.getLoginConfig(context).getAccount();
        FileUtil.ignore("uploadAttendanceRecord","start====="+oauth.toString());

        // The GPS code is raised by flags that add up: +1 when rooted, +2 when a mock location is
        // detected, so a starting code of 0 becomes 3 when both hold.
        if(DeviceSecurity.isRooted()){
            oauth.setGpsCode(oauth.getGpsCode()+1);
        }

        FileUtil.ignore("uploadAttendanceRecord","2895==========="+oauth.toString());

        if(DeviceSecurity.checkMockLocation(context)){
            oauth.setGpsCode(oauth.getGpsCode()+2);
        }

        FileUtil.ignore("uploadAttendanceRecord","2899============="+oauth.toString());

        // Time, device id and version are stamped before the local save below, so the stored copy
        // and the uploaded copy carry the same values.
        oauth.setTime(DateUtil.currentTimestamp());


        FileUtil.ignore("uploadAttendanceRecord","info.setTime=========="+oauth.toString());

        oauth.setDeviceId(SelranoUtil.getLoginConfig(AppContext.getAppContext()).getDeviceId());

        FileUtil.ignore("uploadAttendanceRecord","info.setDeviceId=========="+oauth.toString());

        oauth.setSelranoVer("6.1");

        FileUtil.ignore("uploadAttendanceRecord","info.setCivetVer=========="+oauth.toString());

        final ItemApi itemApi = new ItemApi();

        // A positive id takes the database path; any other result falls back to prefs. Either way
        // the local copy and photo are removed only when uploadFaceImage returns 1, and kept otherwise.
        int oauthId = uploadAttendanceRecord(oauth);

        if(oauthId > 0){
            if(SystemUtil.isNetworkConnected(context)){
                new Thread(){
                    @Override
                    public void run() {
                        // uploadFaceImage is a network call, so it runs off the UI thread.
                        int item = itemApi.uploadFaceImage(new DefaultResultFailureListener(),MainWebViewFragment.getAppContext(MainWebViewFragment.this), oauth, account);
                        if(item == 1){
                            //删除保存了到数据库的考勤记录
                            AttendanceDao.getInstance(MainWebViewFragment.getAppContext(MainWebViewFragment.this)).deleteAttendanceRecord(oauth.getUuid());
                            if(!StringUtil.isBlank(oauth.getPhotoFilePath())){
                                String path = MainWebViewFragment.getAppContext(MainWebViewFragment.this).getApplicationInfo().dataDir + File.separator + oauth.getPhotoFilePath();
                                FileUtil.deleteFile(path);
                            }
                        }
                    }
                }.start();
            }
        }else{
            AttendanceDao.getInstance(context).saveRecordToPrefs(context,oauth);
            if(SystemUtil.isNetworkConnected(context)){
                new Thread(){
                    @Override
                    public void run() {
                        int item = itemApi.uploadFaceImage(new DefaultResultFailureListener(),MainWebViewFragment.getAppContext(MainWebViewFragment.this), oauth, account);
                        if(item == 1){
                            //删除保存的考勤记录
                            AttendanceDao.getInstance(MainWebViewFragment.getAppContext(MainWebViewFragment.this)).removeRecordFromPrefs(MainWebViewFragment.getAppContext(MainWebViewFragment.this), oauth.getUuid());
                            if(!StringUtil.isBlank(oauth.getPhotoFilePath())){
                                String path = MainWebViewFragment.getAppContext(MainWebViewFragment.this).getApplicationInfo().dataDir + File.separator + oauth.getPhotoFilePath();
                                FileUtil.deleteFile(path);
                            }
                        }
                    }
                }.start();
            }
        }
    }

    public void showConnectionStatus(int status) {
        if (status == 0) {
            ToastUtil.showToast("无线网卡不可用");
            progressBar.setVisibility(View.GONE);
        }else if(status == 1){
            ToastUtil.showToast("密码错误");
            progressBar.setVisibility(View.GONE);
        } else if (status == 2) {
            ToastUtil.showToast("正在连接");
            progressBar.setVisibility(View.VISIBLE);
            // Status 2 and any unlisted status keep the progress bar visible and post message 22
            // after 2 seconds; 0, 1 and -1 hide it.
            feedbackHandler.sendEmptyMessageDelayed(22, 2000L);
        } else if (status == -1) {
            ToastUtil.showToast("连接失败");
            progressBar.setVisibility(View.GONE);
        } else{ //其它所有情况
            ToastUtil.showToast("正在连接");
            progressBar.setVisibility(View.VISIBLE);
            feedbackHandler.sendEmptyMessageDelayed(22, 2000L);
        }
    }
    public String extraText = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.log(Log.DEBUG, "WebViewActivity.onActivityResult----requestCode" + requestCode + ", resultCode="
                + resultCode + ", typeReceiver=" + mediaMode);

        if (requestCode == 1) {//拍照

            if (resultCode == Activity.RESULT_OK) {
                // Modes 0 and 1 upload the file through mediaHandler. Any other mode reads it as
                // Base64 and hands it straight to the page through feedback().
                if (mediaMode == 1 || mediaMode == 0) {
                    showProgressDialog(getResources().getString(
                            R.string.wait_for_moment));
                    maxImages = 1;
                    final Intent intentpz = data;
                    // Image processing runs off the UI thread. Completion is signalled to
                    // sendHandler with message 1, and nothing is added when the camera returned no
                    // path.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.log(Log.DEBUG,"***xyc*paizhao*");
                            String pathpz = intentpz.getStringExtra("saveCameraPath");
                            if (pathpz != null) {
                                getSelectedFiles(MainWebViewFragment.this).add(pathpz);
                                ImageUtils.processImage(pathpz, AppContext.getAppContext());
                                sendHandler.sendEmptyMessage(1);
                            }
                        }
                    }).start();
                } else {
                    String photoFilePath = data.getStringExtra("saveCameraPath");

                    // Takes the name after the last "/" and the type after the last ".". For
                    // example, "/sdcard/a/b.jpg" gives "b.jpg" and "jpg". With no separator,
                    // lastIndexOf returns -1 and the whole path is kept.
                    int pos = photoFilePath.lastIndexOf("/");
                    String fileName = photoFilePath.substring(pos + 1,
                            photoFilePath.length());

                    pos = photoFilePath.lastIndexOf(".");
                    String fileType = photoFilePath.substring(pos + 1,
                            photoFilePath.length());

                    base64Data = readFileAsBase64(photoFilePath);
                    if (StringUtil.hasValue(base64Data)) {
                        JSONObject jsonObject1 = new JSONObject();
                        JSONObject jsonObject2 = new JSONObject();
                        try {
                            jsonObject2.put("fileName", fileName);
                            jsonObject2.put("fileType", "png");
                            jsonObject2.put("data_base64", base64Data);
                            jsonObject1.put("value", jsonObject2);
                            jsonObject1.put("actionId", "choose_file_base64");

                            // JSONObject.quote turns the whole JSON into one escaped JavaScript
                            // string literal, so feedback receives a string argument and quotes
                            // inside the data cannot end the script.
                            webView.runJavascript("feedback("+JSONObject.quote(jsonObject1.toString())+")");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (requestCode == 100 && resultCode == 505) {
            // 拍照
            if (mediaMode == 1 || mediaMode == 0) {
                showProgressDialog(getResources().getString(
                        R.string.wait_for_moment));
                maxImages = 1;
                final Intent intentpz01 = data;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String pathpz01 = intentpz01.getStringExtra("saveCameraPath");
                        if (pathpz01 != null) {
                            getSelectedFiles(MainWebViewFragment.this).add(pathpz01);
                            ImageUtils.processImage(pathpz01, AppContext.getAppContext());
                            sendHandler.sendEmptyMessage(1);
                        }
                    }
                }).start();
            } else {
                String photoFilePath = data.getStringExtra("saveCameraPath");
                int pos = photoFilePath.lastIndexOf("/");
                String fileName = photoFilePath.substring(pos + 1,
                        photoFilePath.length());
                pos = photoFilePath.lastIndexOf(".");
                String fileType = photoFilePath.substring(pos + 1,
                        photoFilePath.length());
                base64Data = readFileAsBase64(photoFilePath);
                if (StringUtil.hasValue(base64Data)) {
                    JSONObject jsonObject1 = new JSONObject();
                    JSONObject jsonObject2 = new JSONObject();
                    try {
                        jsonObject2.put("fileName", fileName);
                        jsonObject2.put("fileType", fileType);
                        jsonObject2.put("data_base64", base64Data);
                        jsonObject1.put("value", jsonObject2);
                        jsonObject1.put("actionId", "choose_file_base64");
                        webView.runJavascript("feedback("+JSONObject.quote(jsonObject1.toString())+")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 3 && data != null) {//视频录制或者选取
            showProgressDialog(getResources().getString(R.string.wait_for_moment));
            // Set to 1 for a camera shot, 3 for video and 100 for the picker before the upload is
            // started.
            maxImages = 3;
            if (mediaMode == 1 || mediaMode == 0) {
                String vfilepath = data.getStringExtra("video_file_path");
                if (vfilepath != null) {
                    // If the recorder returns no path, the previously stored videoFilePath is
                    // uploaded.
                    videoFilePath = vfilepath;
                }
                UploadUtil.uploadVideo(videoFilePath, AccountConfig.getInstance(AppContext.getAppContext()).getUserName(), requestCode, mediaHandler, false);
            } else {
                int pos = videoFilePath.lastIndexOf("/");
                String fileName = videoFilePath.substring(pos + 1,
                        videoFilePath.length());
                base64Data = readFileAsBase64(videoFilePath);
                if (StringUtil.hasValue(base64Data)) {
                    JSONObject jsonObject1 = new JSONObject();
                    JSONObject jsonObject2 = new JSONObject();
                    /**
                     * 文本格式：
                     * { "value": { "fileName":"String","fileType":"String", "data_base64":"String" }, "actionId": "choose_file_base64" }
                     */
                    try {
                        jsonObject2.put("fileName", fileName);
                        jsonObject2.put("fileType", "3gp");
                        jsonObject2.put("data_base64", base64Data);
                        jsonObject1.put("value", jsonObject2);
                        jsonObject1.put("actionId", "choose_file_base64");
                        webView.runJavascript("feedback("+JSONObject.quote(jsonObject1.toString())+")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dismissLoading();
            }
        } else if (100 == requestCode && data != null) {

            ArrayList<String> imageList = new ArrayList<String>();
            imageList = data.getStringArrayListExtra("image");
            ArrayList<String> videoList = new ArrayList<String>();
            videoList = data.getStringArrayListExtra("video");
            Logger.log(Log.DEBUG,"yyhhhh-----WebViewActivity---p843----bufferItemImagePathList===>" + imageList);
            Logger.log(Log.DEBUG,"yyhhhh-----WebViewActivity---p844----bufferItemVideoPathList===>" + videoList);

            fileNames.clear();
            if (imageList != null && imageList.size() > 0){
                // Images are appended before videos, so fileNames.get(0) is the first image
                // whenever any image was picked.
                fileNames.addAll(imageList);
            }
            if (videoList != null && videoList.size() > 0){
                fileNames.addAll(videoList);
            }

            if (mediaMode == 1 || mediaMode == 0) {
                showProgressDialog(getResources().getString(R.string.wait_for_moment));
                maxImages = 100;

                if (imageList != null&& imageList.size() > 0){
                    UploadUtil.uploadImages(imageList, AccountConfig.getInstance(AppContext.getAppContext()).getUserName(), requestCode, mediaHandler, false);
                }

                if (videoList != null && videoList.size() > 0){
                    for (String path : videoList){
                        // Videos are uploaded one call each with request code 3, so their results
                        // come back through mediaHandler like a recorded video.
                        UploadUtil.uploadVideo(path, AccountConfig.getInstance(AppContext.getAppContext()).getUserName(), 3, mediaHandler, false);
                    }
                }
            } else {

                // Only the first picked file is sent in Base64 mode. The list is then cleared so
                // the next pick starts empty.
                base64Data = readFileAsBase64(fileNames.get(0));
                int pos = fileNames.get(0).lastIndexOf("/");
                String fileName = fileNames.get(0).substring(pos + 1, fileNames.get(0).length());
                pos = fileNames.get(0).lastIndexOf(".");
                String fileType = fileNames.get(0).substring(pos + 1, fileNames.get(0).length());
                fileNames.clear();

                if (StringUtil.hasValue(base64Data)) {
                    JSONObject jsonObject1 = new JSONObject();
                    JSONObject jsonObject2 = new JSONObject();
                    /**
                     * 文本格式：
                     * { "value": { "fileName":"String","fileType":"String", "data_base64":"String" }, "actionId": "choose_file_base64" }
                     */
                    try {
                        jsonObject2.put("fileName", fileName);
                        jsonObject2.put("fileType", fileType);
                        jsonObject2.put("data_base64", base64Data);

                        jsonObject1.put("value", jsonObject2);
                        jsonObject1.put("actionId", "choose_file_base64");
                        webView.runJavascript("feedback("+JSONObject.quote(jsonObject1.toString())+")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        else if (requestCode == 200 && data != null) {
            //--解析二维码 start
            String qrCode = data.getStringExtra("result");
            // The scanned text is quoted before it is placed into the javascript: URL, so quotes
            // or backslashes in the code cannot break the call.
            webView.loadUrl("javascript:show_qrcode(" + JSONObject.quote(qrCode) + ")");
            //--解析二维码 end
            return;
        } else if (requestCode == 300 && data != null) {
            final String codeString = data.getStringExtra("result");
            webView.loadUrl("javascript:show_pcode(" + JSONObject.quote(codeString) + ")");
            return;
        } else if (requestCode == 4) {
            if (data != null) {
                Uri uri = data.getData();
                uploadFile(getPathFromUri(getActivity(), uri));
            }
        } else if (resultCode == 197) {// 界面跳转到好友圈

            ChatMessage circle = new ChatMessage();
            circle = (ChatMessage) data.getSerializableExtra("friendinfo");
            if (SystemUtil.isNetworkAvailable(context)) {
                // When online, the circle post is marked sent (level 2) and queued to
                // FriendCircleService. When offline, it is reset to level 0 so it can be sent
                // again.
                circle.setLevel(2);
                configManager.markSent(circle.getReply());

                Intent circleIntent = new Intent(getActivity(), FriendCircleService.class);
                circleIntent.putExtra("FriendCircleInfo", circle);
                FriendCircleService.enqueueCircle(context, circleIntent);
            } else {
                ToastUtil.show(getResources().getString(R.string.check_connection));
                circle.setLevel(0);
                configManager.resetSendState(circle.getReply());

            }
        } else if (requestCode == 8 && data != null) {
            String buildingName = data.getStringExtra("building");
            String address = data.getStringExtra("address");
            double x = data.getDoubleExtra("x", 0);
            double y = data.getDoubleExtra("y", 0);
            // String.valueOf turns a missing extra into the text "null". Missing coordinates
            // default to 0.
            webView.loadUrl("javascript:selranoUploadLocation(" + JSONObject.quote(String.valueOf(buildingName)) + ","
                    + JSONObject.quote(String.valueOf(address)) + "," + x + "," + y + ")");
        } else if (requestCode == 111 && resultCode == 200) {
            // 将 android_asset 地址改写为 file:// 地址
            String pageUrl = getDataHelper().getUrl();
            String fixedUrl = !StringUtil.isEmpty(pageUrl) && pageUrl.startsWith("file:///android_asset/")
                    ? "file://" + pageUrl.replace("file:///android_asset/", "") : pageUrl;
            getDataHelper().setUrl(fixedUrl);
            String leaveContent = data.getStringExtra("leave_to_friend");
            //会议室扩展项mettingroom
            final String roomId = data.getStringExtra("roomId");
            if (leaveContent != null && leaveContent.length() > 0) {
                // sendToMany expects the recipient id first and the message text second. The list
                // is emptied afterwards so the next send does not carry old entries.
                pendingPicks.add(getDataHelper().getPublicId());
                pendingPicks.add(leaveContent);
                SendMsgService.sendToMany(context, pendingPicks, roomId);
                pendingPicks.clear();
            } else {
                // Without leave-to-friend text, the whole result Intent is forwarded for the
                // public id.
                SendMsgService.sendRoomMessage(context, getDataHelper().getPublicId(), data);
            }
        } else if (requestCode == 112 && resultCode == 200) {
            String leaveContent = data.getStringExtra("leave_to_friend");
            //会议室扩展项mettingroom
            final String roomId = data.getStringExtra("roomId");
            if (leaveContent != null && leaveContent.length() > 0) {
                pendingPicks.add(friendUserId);
                pendingPicks.add(leaveContent);
                SendMsgService.sendToMany(context, pendingPicks, roomId);
                pendingPicks.clear();
            } else {
                SendMsgService.sendRoomMessage(context, friendUserId, data);
            }

        } else if (requestCode == 11071) {
            Logger.log(Log.DEBUG,"===============fromWeb==============" + getActivity().getClass().getSimpleName() + "========== wv.reload()");
            webView.reload();
        } else if (requestCode == 11073) {
            // Closes the host activity whatever result came back.
            getActivity().finish();
        } else if (requestCode == 21111) {
            if (filePathCallback == null) {
                return;
            }
            // The waiting file input always gets an answer, null on cancel. The callback is then
            // cleared so one chooser is answered only once.
            Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        } else if (requestCode == 21112) {
            if (filePathsCallback == null) {
                return;
            }
            Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
            if (result != null) {
                filePathsCallback.onReceiveValue(new Uri[]{result});
            } else {
                // A cancelled multi-select is answered with an empty array rather than null.
                filePathsCallback.onReceiveValue(new Uri[]{});
            }
            filePathsCallback = null;
        } else if (requestCode == 10787 && resultCode == 200) {
            ArrayList<String> members = new ArrayList<String>();
            members = data.getStringArrayListExtra("members");
            if (members != null && members.size() > 0) {
                JSONArray ja = new JSONArray();
                try {
                    for (int i = 0; i < members.size(); i++) {
                        String jid = members.get(i);
                        User friendinfo = ContacterManager.getInstance(context).getUser(jid);
                        // 跳过已离职的联系人
                        if (friendinfo != null && friendinfo.getJobStatus() != null
                                && !friendinfo.getJobStatus().equals("離職")
                                && !friendinfo.getJobStatus().equals("离职")) {

                            try {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("emp_no", StringUtil.jidToEmpNo(friendinfo.getJid()));
                                    json.put("emp_name", friendinfo.getName());
                                    json.put("imgHead", friendinfo.getRemark());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ja.put(json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The member array is serialized to a string first, so "value" carries a JSON
                // string, not a nested array. For example, the page gets
                // "value":"[{\"emp_no\":...}]" and has to parse it a second time.
                String selectedList = ja.toString();
                try {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("value", selectedList);
                        json.put("actionId", "getContactsList");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    selectedList = json.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Nothing reaches the page when no members come back.
                webView.loadUrl("javascript:feedback(" + JSONObject.quote(selectedList) + ")");
            }
        } else if (requestCode == 20787 && null != data) {
            boolean fromFile = data.getBooleanExtra("Refresh", false);
            if (fromFile) {
                webView.reload();
            }
        } else if (requestCode == 20789) {//文件选择
            Logger.log(Log.DEBUG,"do====WebViewActivity.onActivityResult.OpenFilesActivity:data:" + data);
            if (data != null) {
                String filePath = data.getStringExtra("path");
                String fileName = data.getStringExtra("name");
                Logger.log(Log.DEBUG,"do====WebViewActivity.onActivityResult.openFilesActivity:path:" + filePath);
                String base64Content = readFileAsBase64(filePath);
                JSONObject jsonObject1 = new JSONObject();
                JSONObject jsonObject2 = new JSONObject();
                /*
                 * 文本格式：
                 * { "value": { "fileName":"String", "fileContent": "String" }, "actionId": "getFileFromStorage" }
                 */

                try {
                    jsonObject2.put("fileName", fileName);
                    // The content is put into the JSON without the hasValue check used by the
                    // other branches.
                    jsonObject2.put("fileContent", base64Content);
                    jsonObject1.put("value", jsonObject2);
                    jsonObject1.put("actionId", "getFileFromStorage");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.log(Log.DEBUG, "WebViewActivity.updateUIHandler.msg.what = 20005:feedbackdata :" + jsonObject1.toString());
                webView.loadUrl("javascript:feedback(" + JSONObject.quote(jsonObject1.toString()) + ")");
            }
        } else if (requestCode == 20790) {//从收藏选文件
            Logger.log(Log.DEBUG,"do====WebViewActivity.onActivityResult.OpenFilesActivity:data:" + data);
            if (data != null) {
                String collectUri = data.getStringExtra("collection_url");
                Logger.log(Log.DEBUG,"do====WEbViewActivity.onActivityResult.CollectionActivity.collectionUrl:" + collectUri);
                JSONObject jsonObject1 = new JSONObject();
                JSONObject jsonObject2 = new JSONObject();
                /*
                 * { "value": { "result": "String" }, "actionId": "getFileFromCollection" }
                 */
                try {
                    jsonObject2.put("result", collectUri);
                    jsonObject1.put("value", jsonObject2);
                    jsonObject1.put("actionId", "getFileFromCollection");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                webView.loadUrl("javascript:feedback(" + JSONObject.quote(jsonObject1.toString()) + ")");
            }

        } else if (requestCode == 20791) {
            int staySec = data.getIntExtra("staySec", 0);
            int playSec = data.getIntExtra("playSec", 0);

            JSONObject jsonObject1 = new JSONObject();
            JSONObject jsonObject2 = new JSONObject();
            /*
 *                { "value": {
					"playSec": xxx,
					"StaySec": xxx
					},
					"actionId": "view_video"
				} */

            try {
                jsonObject2.put("playSec", playSec);
                // The key "StaySec" is capitalized, as in the format above, while "playSec" is
                // not.
                jsonObject2.put("StaySec", staySec);

                jsonObject1.put("value", jsonObject2);
                jsonObject1.put("actionId", "view_video");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.log(Log.DEBUG, "WebViewActivity.onActivityResult----jsonObject.toString():" + jsonObject1.toString());
            webView.loadUrl("javascript:feedback(" + JSONObject.quote(jsonObject1.toString()) + ")");
        } else if ((requestCode == 20795 || requestCode == 20796) && data != null) {//读写NFC
            // the tag's text and the read's outcome (ScanNFCActivity), or the write's outcome
            // (WriteNFCActivity), under the bridge method's name
            JSONObject jsonObject1 = new JSONObject();
            JSONObject jsonObject2 = new JSONObject();
            try {
                for (String key : requestCode == 20795 ? new String[]{"scanNFCResult", "scanNFCReadresult"}
                        : new String[]{"resultStr", "resultState"}) {
                    jsonObject2.put(key, data.getStringExtra(key));
                }
                jsonObject1.put("value", jsonObject2);
                jsonObject1.put("actionId", requestCode == 20795 ? "readNFC" : "writeNFC");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.loadUrl("javascript:feedback(" + JSONObject.quote(jsonObject1.toString()) + ")");
        } else if (requestCode == 20792) {
            boolean sendNoFace = false;
            String imagePath = "";
            String messageId = "";
            String url2 = "";
            String postData = "";
            // Stays -1 when no Intent came back, and then imagePath, url2, messageId and postData
            // keep their empty defaults.
            double threshold = -1;
            if (data != null) {
                imagePath = data.getStringExtra("imagePath");
                url2 = data.getStringExtra("url2");
                postData = data.getStringExtra("postData");
                messageId = data.getStringExtra("uuid");
                threshold = data.getDoubleExtra("threshold", -1);
            }

            // 按人脸识别结果设置状态码，其他结果直接关闭页面
            if (resultCode == 11) {
                cacheHelper.setFaceCode(200);
                sendNoFace = true;
            } else if (resultCode == -11) {
                cacheHelper.setFaceCode(220);
            } else if (resultCode == -12) {
                cacheHelper.setFaceCode(210);
            } else if (resultCode == -13) {
                cacheHelper.setFaceCode(500);
                // Both 500 and 530 also write a fixed early timestamp to "faceFileTime".
                UpdateTimePrefs.putString(context, "faceFileTime", "1900-01-01 00:00:00");
            } else if (resultCode == -14) {
                cacheHelper.setFaceCode(530);
                UpdateTimePrefs.putString(context, "faceFileTime", "1900-01-01 00:00:00");
            } else {
                getActivity().finish();
                return;
            }
            cacheHelper.setPhotoFilePath(imagePath);
            cacheHelper.setThreshold(threshold);
            // The attendance record is uploaded before the form is posted back to the page.
            uploadAttendanceRecord2(cacheHelper);

            if (sendNoFace) {
                // "%2C" is a URL-encoded comma, so the page receives FaceInfo=true,<uuid>. For
                // example, postData "a=1" with uuid "m1" becomes "a=1&FaceInfo=true%2Cm1".
                postData += "&FaceInfo=true%2C" + messageId;
            } else {
                postData += "&FaceInfo=false%2C" + messageId;
            }

            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("url", url2);
            bundle.putString("postData", postData);
            msg.setData(bundle);
            msg.what = 1;
            FileUtil.ignore("onActivityResult", "url=" + url2 + ",,,,, postData=" + postData);
            postHandler.sendMessage(msg);
        }
    }
    public AlertDialogView shareHelper;
    public TextView labelView;
    public String locationUrl = "";
    public String pendingUrl3 = "";

    /**
     * Builds the long-press menu for images in the web view. Item 1 saves the image and item 2
     * acts on a QR code found in a screen snapshot. Both items share one listener, so it is
     * created before the hit type is checked.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        WebView.HitTestResult result = webView.getHitTestResult();
        menuClickListener = item -> {
            // click tracing hooks around the handler
            ClickTracer.onMenuItemClickStart(item);
            try {
                switch (item.getItemId()) {
                    case 1:
                        // The name uses a timestamp down to the second, so two saves in the same
                        // second share one file name.
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                        String timestamp = df.format(new Date(System.currentTimeMillis()));
                        // msg.what from the download: 1 means saved, -1 shows no_file, -2 shows
                        // io_exception, and 0 or any other value is ignored.
                        Handler handler = new Handler(Looper.getMainLooper()) {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        switch (msg.what) {
                                            case 0:
                                                break;
                                            case 1:
                                                // pendingTitle is only assigned after downloadFile
                                                // is called, but this handler runs on the main
                                                // looper and the menu click also runs on the main
                                                // thread, so any message is handled after this case
                                                // has finished and pendingTitle already holds the
                                                // new path.
                                                File file = new File(pendingTitle);
                                                // The media scanner broadcast makes the new file
                                                // visible to gallery apps.
                                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                Uri uri = Uri.fromFile(file);
                                                intent.setData(uri);
                                                getAppContext(MainWebViewFragment.this).sendBroadcast(intent);
                                                ToastUtil.showSuccess(getResources().getString(R.string.image_saved));
                                                break;
                                            case -1:
                                                ToastUtil.showError(getResources().getString(R.string.no_file));
                                                break;
                                            case -2:
                                                ToastUtil.showError(getResources().getString(R.string.io_exception));
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                        // When getUserName ends in ".gif", the saved file keeps a .gif extension.
                        // Everything else is saved under a .png name.
                        if (!MainWebViewFragment.getUserName(this).endsWith(".gif")) {
                            FileUtil.downloadFile(MainWebViewFragment.getUserName(this), AppConstant.externalStoragePath + File.separator
                                    + "Pictures/Believe" + File.separator + "civert_" + timestamp + ".png", handler);
                            // This must be the same path that was passed to downloadFile, because
                            // the scanner broadcast and the success toast are based on it.
                            pendingTitle = AppConstant.externalStoragePath + File.separator + "Pictures/Believe" + File.separator + "civert_" + timestamp + ".png";
                        } else {
                            FileUtil.downloadFile(MainWebViewFragment.getUserName(this), AppConstant.externalStoragePath + File.separator
                                    + "Pictures/Believe" + File.separator + "civert_" + timestamp + ".gif", handler);
                            pendingTitle = AppConstant.externalStoragePath + File.separator + "Pictures/Believe" + File.separator + "civert_" + timestamp + ".gif";
                        }

                        break;

                    case 2:
                        // Item 2 requires a non-blank login name. Otherwise it only shows
                        // logout_first.
                        String identifyResult = SelranoUtil.getLoginConfig(AppContext.getAppContext()).getLoginName();
                        if (!StringUtil.isBlank(identifyResult)) {
                            // finish() only schedules the end of the activity, so the QR task
                            // below is still created and executed.
                            if (MainWebViewFragment.getPendingParams(this).contains("http")) {
                                getActivity().finish();
                            }
                            QRCodeTask mTask = new QRCodeTask(getAppContext(this), MainWebViewFragment.getPendingParams(this), false, null);
                            mTask.execute();

                        } else {
                            ToastUtil.showError(getAppContext(this).getResources().getString(R.string.logout_first));
                        }
                        break;
                }
                // Every item id, including unknown ones, consumes the click.
                return true;
            } finally {
                ClickTracer.onMenuItemClickEnd();
            }
        };

        // Only image hit types get menu items. For any other hit the menu stays empty.
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // The file holds a snapshot of the whole content view, not the image at faceUrl, so QR
            // decoding sees whatever is on screen. The same cache path is reused and overwritten
            // on every long press.
            String mCacheDir = new File(getActivity().getCacheDir(), "webImgQRcodeCache.png").getPath();
            faceUrl = result.getExtra();
            View rootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            // The drawing cache is on only long enough to copy it. createBitmap takes the copy
            // before the cache is disabled, because disabling releases the cached bitmap.
            rootView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);
            File file = new File(mCacheDir);
            OutputStream outputStream;
            // Write failures are only logged. The QR step below still runs and has its own catch.
            try {
                outputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 10, outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // When cookie is "civetmail", the header and the save item are left out, but the QR
            // item can still appear.
            if (!cookie.equals("civetmail")) {
                menu.setHeaderTitle(context.getResources().getString(R.string.image));
                menu.add(0, 1, 0, context.getResources().getString(R.string.menu_save_sdcard)).setOnMenuItemClickListener(menuClickListener);
            }
            // Any exception here only drops the QR item. The save item added above stays.
            try {
                WebViewActivity.readQRCode(mCacheDir, "MultiFormatReader");
                originUrl = QRCodeTask.readQRCodeWithReader(mCacheDir, this.getActivity(), mCacheDir).toString();
                if (originUrl != null && originUrl.length() > 0) {
                    menu.add(0, 2, 0, context.getResources().getString(R.string.identify_QRCode)).setOnMenuItemClickListener(menuClickListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.activity_web_content, container, false);
        fetchUserInfo();
        this.rootView = rootView;
        rootLayout = (ViewGroup) rootView; // the watermark the page asks for lies over it

        // Creation failures are swallowed, which leaves baiduLocationClient null. onDestroy checks
        // for that.
        try {
            baiduLocationClient = new LocationClient(getActivity().getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        locationListener = new BaiduLocationListener();

        handler = createLoadingHandler();
        Logger.log(Log.DEBUG, "webview enter===url===" + baseUrl3);
        backButton = (ImageButton) rootView.findViewById(R.id.title_back);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.relative_web);
        RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.activity_main);
        backButton2 = rootView.findViewById(R.id.reload_web);
        context = getContext();
        faceSupported = getActivity() instanceof SelranoMainActivity;
        dataStore = new ScreenshotObserver(getActivity());
        // If the intent has no "isbindService" extra, the field's current value (true) is kept.
        bindService = getActivity().getIntent().getBooleanExtra("isbindService", bindService);
        Logger.log(Log.DEBUG, "WebViewActivity.dnd.isbindService ======" + bindService);
        if (bindService) {
            bindOpenService();
        }
        pageTitle = "file:///android_asset/newshtml/";
        backButton2.setOnClickListener(v -> {
            ClickTracer.onClickStart(v);
            try {
                // Nothing happens unless isLoading returns true.
                if (!MainWebViewFragment.isLoading(MainWebViewFragment.this)) {
                    return;
                }
                // The progress bar stays hidden when getTypedPassword is "selrano_news".
                if (MainWebViewFragment.getTypedPassword(MainWebViewFragment.this) != null && !"".equals(MainWebViewFragment.getTypedPassword(MainWebViewFragment.this)) &&
                        MainWebViewFragment.getTypedPassword(MainWebViewFragment.this).equals("selrano_news")) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }

                errorLayout.setVisibility(View.GONE);
                    MainWebViewFragment.setPayEnabled(MainWebViewFragment.this, true);
                    webView.reload();
                    MainWebViewFragment.setPaying(MainWebViewFragment.this, false);
                    MainWebViewFragment.setPaused(MainWebViewFragment.this, false);
            } finally {
                ClickTracer.onClickEnd();
            }
        });
        backButton.setImageResource(R.drawable.title_delete);
        configManager = FriendCircleDao.getInstance(context);
        dataSource = new SelranoFragmentJavascript(MainWebViewFragment.this);

        initViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SHOW_DIALOG");
        intentFilter.addAction("SHOW_DIALOG_FOR_BASE64");
        intentFilter.addAction("SHOW_DIALOG_LIMIT");
        intentFilter.addAction("DISMISS_DIALOG");
        // Registered on the local broadcast manager. onDestroy must unregister it on the same
        // manager.
        receiver = new ActionReceiver();
        AppContext.getLocalBroadcastManager().registerReceiver(receiver, intentFilter);
        // This static field points at the most recently created instance.
        // onRequestPermissionsResult reads the activity through it, not through this.
        currentInstance = this;
        dialogHelper = cacheCleaner = new DialogHelper(getActivity());
        parseIntentExtras();

        // drawState only changes when baseUrl3 is non-empty. Any URL containing "CEODoc" shows a
        // back arrow instead of the delete icon.
        if (baseUrl3 != null && !baseUrl3.equals("")) {
            if (baseUrl3.contains("CEODoc")) {
                drawState = true;
            } else {
                drawState = false;
            }
        }
        if (drawState) {
            backButton.setImageResource(R.drawable.icon_title_back);
        }

        backButton.setOnClickListener(v -> {
            ClickTracer.onClickStart(v);
            try {
                Logger.log(Log.DEBUG,"yyh=======title_back=== == =");
                if (MainWebViewFragment.isRefreshing(MainWebViewFragment.this)) {
                    if (webView != null && webView.canGoBack()) {
                        // sendKeyDownUpSync waits until the key has been handled, and the main
                        // thread is what handles it, so it has to run on a separate thread. The
                        // key goes to the focused window as a normal back press.
                        new Thread() {

                            @Override
                            public void run() {
                                try {
                                    Logger.log(android.util.Log.DEBUG, "yyh back");
                                    Instrumentation inst = new Instrumentation();
                                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                                } catch (Exception e) {
                                    Logger.log(android.util.Log.DEBUG, "yyh  open text--exception--->" + e.toString());
                                }
                            }
                        }.start();
                        Logger.log(Log.DEBUG,"yyh  open text--back");

                    } else {
                        Logger.log(Log.DEBUG,"yyh  open text--cant back");
                    }
                } else {
                    Logger.log(Log.DEBUG,"yyh  open text--finish");
                    Intent intent = MainWebViewFragment.this.getActivity().getIntent();
                    if (intent.getExtras() != null) {
                        // Only a launch whose requestCode extra is 20787 returns that same number
                        // as the result code, with "Refresh" set to true.
                        if (intent.getExtras().getInt("requestCode") == 20787) {
                            Intent mIntent = new Intent();
                            mIntent.putExtra("Refresh", true);
                            MainWebViewFragment.this.getActivity().setResult(20787, mIntent);
                        }
                    }
                    MainWebViewFragment.this.getActivity().finish();
                }

                // This check runs after both branches, including after finish() has been called.
                if (MainWebViewFragment.isPageLoaded(MainWebViewFragment.this)) {
                    Intent intent = new Intent(MainWebViewFragment.this.getActivity(), SelranoMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    MainWebViewFragment.this.startActivity(intent);
                }
            } finally {
                ClickTracer.onClickEnd();
            }

        });
        webView.pageDown(true);
        hideNewsChrome();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_pay_change");
        filter.addAction("action_wechat_login");
        getActivity().getSharedPreferences("system_url", Context.MODE_PRIVATE);
        HashSet<String> bl = new HashSet<>();
        bl.add(AppConstant.apiBaseUrl);
        return rootView;
    }

    /**
     * Releases what onCreateView acquired. dataStore is not null-checked, so it relies on
     * onCreateView having run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cacheCleaner != null) {
            cacheCleaner.dismiss();
            cacheCleaner = null;
        }

        unbindOpenfireService();

        File cacheFolder = new File(cacheDir);
        FileUtil.deleteRecursively(cacheFolder);
        if (receiver != null) {
            AppContext.getLocalBroadcastManager().unregisterReceiver(receiver);
        }
        if (baiduLocationClient != null) {
            // The client is stopped before its listener is removed.
            baiduLocationClient.stop();
            baiduLocationClient.unRegisterLocationListener(locationListener);
        }
        if (webView != null) {
            webView.stopLoading();
            // The page is replaced with an empty document so that the old content stops running
            // before the view goes away.
            webView.loadData("", "text/html", "utf-8");
            webView.reload();
        }
        dataStore.stop();
        if (floatingContainer != null) {
            SelranoUtil.removeWindowView(getActivity().getApplicationContext(), actionSheet, floatingContainer);
            actionSheet = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The layout listener comes off here. onResume adds it back after a 200 ms delay.
        removeLayoutListener();
        if (cachedUrl != null && !"".equals(cachedUrl)) {
            // Leaving the page clears the "selrano_news" preference when cachedUrl equals it.
            if (cachedUrl.equals("selrano_news")) {
                SelranoUtil.saveUserPreference(context, "selrano_news", false);
            }
        }

        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Only the first grant result is checked. Denial dialogs are shown only on Android 6.0 and
     * later, where runtime permissions exist.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted 52 opens CameraActivity with request 1, granted 51 opens VideoRecordActivity
        // with request 3, and 57 and 58 open ZBarActivity with requests 200 and 300. Code 55
        // reacts only to a denial.
        if (requestCode == 52) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(getActivity(), CameraActivity.class), 1);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                showPermissionDialog(context.getResources().getString(R.string.contacts_permission));
            }
        } else if (requestCode == 51) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(context, VideoRecordActivity.class);
                intent.putExtra("video_file_path", videoFilePath);
                // The cast makes this extra a long, so it has to be read with getLongExtra.
                intent.putExtra("video_max_duration", (long) context.getResources().getInteger(R.integer.video_duration_limit));
                startActivityForResult(intent, 3);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // When both permissions are missing, the combined video message is shown.
                // Otherwise the message names whichever one is missing, and if neither is missing
                // no dialog appears.
                if (ContextCompat.checkSelfPermission(currentInstance.getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(currentInstance.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog(context.getResources().getString(R.string.video_permission));
                } else if (ContextCompat.checkSelfPermission(currentInstance.getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog(context.getResources().getString(R.string.audio_permission));
                } else if (ContextCompat.checkSelfPermission(currentInstance.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog(context.getResources().getString(R.string.camera_permission));
                }
            }
        } else if (requestCode == 55) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showPermissionDialog(context.getResources().getString(R.string.calendar_permission));
                }
            }
        } else if (requestCode == 57) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent();
                i.setClass(context, ZBarActivity.class);
                i.putExtra("from", "webview");
                i.putExtra("hideSendBtn", "zbar");
                startActivityForResult(i, 200);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                showPermissionDialog(context.getResources().getString(R.string.camera_permission));
            }
        } else if (requestCode == 58) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent();
                i.setClass(context, ZBarActivity.class);
                i.putExtra("from", "src/selrano/assets/pcode");
                i.putExtra("hideSendBtn", "zbar");
                startActivityForResult(i, 300);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                showPermissionDialog(context.getResources().getString(R.string.camera_permission));
            }
        }
    }

    @Override
    public void onResume() {

        ((AppContext) (context.getApplicationContext())).setVerify(true);
        super.onResume();
        // The listener is added 200 ms later from the Timer's thread, not from the main thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                errorLayout.getViewTreeObserver().addOnGlobalLayoutListener(MainWebViewFragment.getLayoutListener(MainWebViewFragment.this));
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 200);
        floatingContainer = getDecorView3();
        // With payType "1" and the activity in the foreground, the card is rebuilt on every
        // resume, so a changed currency takes effect.
        if (payType.equals("1") && actionSheet == null
                && ((AppContext) AppContext.getAppContext()).isRunningForeground(context, getActivity().getClass().getName())) {
            actionSheet = SelranoUtil.createCard(context, currency);
            SelranoUtil.addWindowView(getActivity().getApplicationContext(), actionSheet, floatingContainer);
        } else if (payType.equals("1") && actionSheet != null
                && ((AppContext) AppContext.getAppContext()).isRunningForeground(context, getActivity().getClass().getName())) {
            SelranoUtil.removeWindowView(getActivity().getApplicationContext(), actionSheet, floatingContainer);
            actionSheet = SelranoUtil.createCard(context, currency);
            SelranoUtil.addWindowView(getActivity().getApplicationContext(), actionSheet, floatingContainer);
        }
        // && binds tighter than ||, so this removal runs whenever payType is "0", or when a card
        // exists and the activity is not in the foreground.
        if (actionSheet != null
                && !((AppContext) AppContext.getAppContext()).isRunningForeground(context, getActivity().getClass().getName()) || payType.equals("0")) {
            SelranoUtil.removeWindowView(getActivity().getApplicationContext(), actionSheet, floatingContainer);
            actionSheet = null;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // The card is always dropped on stop, so the next onResume builds a new one when payType
        // is "1".
        if (actionSheet != null) {
            SelranoUtil.removeWindowView(getActivity().getApplicationContext(), actionSheet, floatingContainer);
        }
        actionSheet = null;
        cacheCleaner.dismiss();
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        if (fusedLocationClient != null && locationCallback!=null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order. Returns null if
     * there is none or if enumeration throws SocketException.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public String getMacAddress2() {
        WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo().getMacAddress();
    }

    /**
     * With Play Services available, the URL and post data are stored and a single GoogleApiClient
     * is built once and reused. Without them, startLocation gets the arguments directly.
     */
    public final void requestLocationThenPost(String url2, String postData) {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
        if (status == ConnectionResult.SUCCESS) {
            Log.e("Childtom", "ConnectionResult.SUCCESS---url2---" + url2 + "---mGoogleApiClient---" + googleApiClient);
            locationUrl = url2;
            pendingUrl3 = postData;
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(getActivity())
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle bundle) {
                                Log.e("Childtom", "onConnected");
                                requestCurrentLocation(MainWebViewFragment.getVerifyCode(MainWebViewFragment.this), MainWebViewFragment.getPendingMessage(MainWebViewFragment.this));
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                Log.e("Childtom", "onConnectionSuspended");
                                handleFailure(MainWebViewFragment.this, MainWebViewFragment.getVerifyCode(MainWebViewFragment.this), MainWebViewFragment.getPendingMessage(MainWebViewFragment.this));
                            }
                        })
                        .addOnConnectionFailedListener(result -> handleConnectionFailure(result))
                        .build();
                // connect() does nothing while the client is already connected or connecting.
                // onConnected therefore fires again only after a disconnect, such as the one in
                // onStop.
                googleApiClient.connect();
            } else {
                googleApiClient.connect();
            }
        } else {
            Log.e("Childtom", String.valueOf(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity())));
            Log.e("Childtom", String.valueOf(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity())) + "---url2---" + url2 + "----postData----" + postData);
            startLocation(url2, postData);
        }
    }
    public ViewGroup                decorView;
    public Context                  hostContext;
    public SeekBar                  fontSeekBar;
    public String                   requestParams = "";
    public List<String>             urlHistory    = new ArrayList<>();
    public String                   shareState    = "0";
    public Handler                  timeoutHandler = null;
    public String                   newsType      = "";
    public String                   methodKey     = "";
    public Handler                  vcardHandler;

    public void uploadFile(final String path) {
        ProgressDialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Uploading File");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                File file = new File(path);
                try {
                    ArrayList<FileUploader.FormField> fields = new ArrayList<>(2);
                    fields.add(new FileUploader.FormField("civetno",
                            UserConfig.getInstance(AppContext.getAppContext()).getSelranoNo()));
                    fields.add(new FileUploader.FormField("filetype",
                            MainWebViewFragment.getFileType(MainWebViewFragment.this)));
                    final String response = FileUploader.uploadFile("uploadfile", file, "filebody1", fields, null);
                    MainWebViewFragment.getProgressDialog(MainWebViewFragment.this).dismiss();
                    final String result = toJsArgument(response);
                    MainWebViewFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:refresh(" + result + ")");
                        }
                    });
                } catch (Exception e) {
                    // an upload failure closes the dialog and answers the page with null
                    e.printStackTrace();
                    MainWebViewFragment.getProgressDialog(MainWebViewFragment.this).dismiss();
                    MainWebViewFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:refresh(null)");
                        }
                    });
                }
            }
        }.start();
    }

    private static String toJsArgument(String value) throws JSONException {
        if (value == null) {
            return "null";
        }
        if (value.trim().isEmpty()) {
            return "";
        }
        Object parsed = new JSONTokener(value).nextValue();
        if (parsed instanceof JSONObject || parsed instanceof JSONArray) {
            return parsed.toString();
        }
        if (parsed instanceof String) {
            return JSONObject.quote((String) parsed);
        }
        return String.valueOf(parsed);
    }

    public ViewGroup getDecorView3()
    {
        decorView = (ViewGroup) getActivity().getWindow().getDecorView();
        return decorView;
    }

    public final void loadVCard(final String jid){
        new Thread(){
            @Override
            public void run() {
                VCardInfo vCardInfo = null;
                try {
                    IRemoteService service = NotifyService.remoteService;
                    if(service != null){
                        vCardInfo = service.getVCard(jid);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if(vCardInfo != null){
                    if(VCardDao.vcardCache.containsKey(jid)){
                        VCardDao.vcardCache.remove(jid);
                        VCardDao.vcardCache.put(jid,vCardInfo);
                    }else {
                        VCardDao.vcardCache.put(jid,vCardInfo);
                    }
                    Message msg = vCardHandler.obtainMessage(1, vCardInfo);
                    vCardHandler.sendMessage(msg);
                }else{
                    vCardHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    public final void scheduleLoadTimeout() {
        timeoutHandler.sendEmptyMessageDelayed(10000, 200L);
    }

    public void hideMenuItems(String items) {
        if (popupMenu != null) {
            if (items.contains("setFont")) {
                popupMenu.getMenu().getItem(3).setVisible(false);
            }
            if (items.contains("copyUrl")) {
                popupMenu.getMenu().getItem(4).setVisible(false);
            }
            if (items.contains("openWithBrowser")) {
                popupMenu.getMenu().getItem(5).setVisible(false);
            }
            if (items.contains("appMessage")) {
                popupMenu.getMenu().getItem(0).setVisible(false);
            }
            if (items.contains("timeline")) {
                popupMenu.getMenu().getItem(1).setVisible(false);
            }
            if (items.contains("collect") || items.contains("addFavorite")) {
                popupMenu.getMenu().getItem(2).setVisible(false);
            }
        }
    }

    public void hideTitleForNews() {
        String type = newsType;
        if (type != null && !"".equals(type) && newsType.equals("selrano_news")) {
            titleLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    public void hideImageButton() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainWebViewFragment.getImageButton(MainWebViewFragment.this).setVisibility(View.GONE);
            }
        });
    }

    public class  ActionReceiver  extends   BroadcastReceiver{
        public ActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String  action = intent.getAction();
            if(action.equals("SHOW_DIALOG") || action.equals("SHOW_DIALOG_FOR_BASE64") || "SHOW_DIALOG_LIMIT".equals(action)){
                if(action.equals("SHOW_DIALOG") || "SHOW_DIALOG_LIMIT".equals(action)){
                    MainWebViewFragment.setDialogType(MainWebViewFragment.this, 1);
                }
                else{
                    MainWebViewFragment.setDialogType(MainWebViewFragment.this, 2);
                }

                if(!"SHOW_DIALOG_LIMIT".equals(action)){
                    List<ClickableItem> listItem = new ArrayList<ClickableItem>();
                    ClickableItem headerItem = new ClickableItem();
                    headerItem.setLabel(getResources().getString(com.raltarel.civetphone.R.string.select_pic));
                    headerItem.setClickListener(selectPicListener);
                    listItem.add(headerItem);
                    headerItem = new ClickableItem();
                    headerItem.setLabel(getResources().getString(com.raltarel.civetphone.R.string.select_video));
                    headerItem.setClickListener(videoListener);
                    listItem.add(headerItem);
                    headerItem = new ClickableItem();
                    headerItem.setLabel(getResources().getString(com.raltarel.civetphone.R.string.take_pic));
                    headerItem.setClickListener(cameraListener);
                    listItem.add(headerItem);
                    AlertDialogView addMenuView = new AlertDialogView(context);
                    addMenuView.setItems(listItem);
                    if(MainWebViewFragment.getDialogHelper(MainWebViewFragment.this) != null
                            && !MainWebViewFragment.getDialogHelper(MainWebViewFragment.this).isShowing()){
                        MainWebViewFragment.getDialogHelper(MainWebViewFragment.this).showViewDialogNoButtons(addMenuView,true);
                    }
                }
                else{
                    Logger.log(Log.DEBUG, "***cam*WebView*else*");
                    MainWebViewFragment.reloadPage(MainWebViewFragment.this);
                    ((AppContext)context.getApplicationContext()).setVerify(false);
                    if(PermissionUtil.requestFragmentPermission(MainWebViewFragment.this, "android.permission.CAMERA", 52)){
                        Intent cameraIntent = new Intent(getActivity(),  CameraActivity.class);
                        startActivityForResult(cameraIntent, 1);
                    }
                }
            }
            else if(action.equals("DISMISS_DIALOG")){
                MainWebViewFragment.getDialogHelper(MainWebViewFragment.this).dismiss();
            }
        }

    }
    public class WebCallbackBridge implements WebViewCallbackClient
    {

        @Override
        public void computeScroll(View view)
        {
            webView.super_computeScroll();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event, View view)
        {
            return webView.super_dispatchTouchEvent(event);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev, View view)
        {
            return webView.super_onInterceptTouchEvent(ev);
        }

        @Override
        @TargetApi(9)
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view)
        {
            webView.super_onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            MainWebViewFragment.setShareEnabled(MainWebViewFragment.this, clampedX);
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt, View view)
        {
            webView.super_onScrollChanged(l, t, oldl, oldt);
            if(t == 0){
                MainWebViewFragment.isLocationEnabled(MainWebViewFragment.this);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev, View view)
        {
            if(MotionEventCompat.getPointerCount(ev) == 1)
            {
                switch(ev.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        MainWebViewFragment.setShareEnabled(MainWebViewFragment.this, false);
                        webView.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        webView.getParent().getParent().requestDisallowInterceptTouchEvent(
                                !MainWebViewFragment.isShareEnabled(MainWebViewFragment.this));
                        break;

                    default:
                        webView.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                }
            } else
            {
                webView.getParent().getParent().requestDisallowInterceptTouchEvent(true);
            }
            return webView.super_onTouchEvent(ev);
        }

        @Override
        @TargetApi(9)
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view)
        {
            return webView.super_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        @Override
        public void invalidate()
        {
        }

    }

    public class LocationHandler extends  Handler{
        public final WeakReference<MainWebViewFragment>    fragment;
        public LocationHandler(MainWebViewFragment frag){
            this.fragment   =   new WeakReference<MainWebViewFragment>(frag);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(fragment.get() == null && (msg.what != 1 && msg.what != 2)){
                return;
            }
            try {
                MainWebViewFragment.this.startLocation();
            } catch (Exception e) {
                e.printStackTrace();
            }
            locationListener.setLocationMode(1);
            if(msg.what == 2){
                locationListener.setLocationMode(2);
            }
            MainWebViewFragment.this.configureLocationClient();
            if(MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this)!=null)
                MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this).start();
            if(MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this)!=null
                    && MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this).isStarted()){
                MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this).requestLocation();
            }
        }

    }

    public class BaiduLocationListener implements BDLocationListener {
        public String requestUrl;
        public String postData;
        public int locationMode = 0;

        public void setLocationMode(int mode){
            this.locationMode = mode;
        }

        public void setRequest(String url, String postData){
            requestUrl = url;
            this.postData = postData;
        }

        @Override
        public void onReceiveLocation(final BDLocation loc) {
            dismissLoading();
            if(loc!= null){
                LatLng LATLNG = new LatLng(0, 0);
                try{
                    Logger.log(Log.DEBUG, "SelranoIMJavaScript.GET_LOCATION loc.getLocType() " + loc.getLocType());

                    // location types that carry a usable position
                    if (loc.getLocType() == 61 || loc.getLocType() == 65 || loc.getLocType() == 66
                            || loc.getLocType() == 68 || loc.getLocType() == 161) {
                        LATLNG = new LatLng(loc.getLatitude(), loc.getLongitude());
                        if (locationMode == 0){
                            MainWebViewFragment.getPayContext(MainWebViewFragment.this).setGpsCode(200);
                        }
                    }else {
                        if(locationMode != 2){
                            ToastUtil.show(getResources().getString(com.raltarel.civetphone.R.string.fail_fixed_position));
                        }
                        if (locationMode == 0){
                            MainWebViewFragment.getPayContext(MainWebViewFragment.this).setGpsCode(800);
                        }
                    }

                    if(locationMode == 0){
                        String str = "Latitude=" + LATLNG.latitude + "," + "Longitude=" + LATLNG.longitude + ",G("
                                + MainWebViewFragment.getDistance(MainWebViewFragment.this) + ","
                                + MainWebViewFragment.getLongitude3(MainWebViewFragment.this) + ")";

                        Log.e("LocationDebug",str);

                        String locationEncrypted = CryptoUtil.encrypt(str, ConfigProperty.getSelranoKey(AppContext.ConfigEnvType));
                        this.postData += "&Location="+locationEncrypted;
                        MainWebViewFragment.getPayContext(MainWebViewFragment.this).setLongitude(LATLNG.longitude);
                        MainWebViewFragment.getPayContext(MainWebViewFragment.this).setLatitude(LATLNG.latitude);
                        MainWebViewFragment.getPayContext(MainWebViewFragment.this)
                                .setGoogleLongitude(MainWebViewFragment.getLongitude3(MainWebViewFragment.this));
                        MainWebViewFragment.getPayContext(MainWebViewFragment.this)
                                .setGoogleLatitude(MainWebViewFragment.getDistance(MainWebViewFragment.this));
                        if(MainWebViewFragment.getPayContext(MainWebViewFragment.this).getFaceCode() != 100){

                            MainWebViewFragment.loadPage(MainWebViewFragment.this, requestUrl, postData);
                        }else{

                            MainWebViewFragment fragment = MainWebViewFragment.this;
                            MainWebViewFragment.attachPayContext(fragment, MainWebViewFragment.getPayContext(fragment));
                            Message bundleMsg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("url", requestUrl);
                            bundle.putString("postData", postData);
                            bundleMsg.setData(bundle);
                            bundleMsg.what = 1;
                            MainWebViewFragment.getWebHandler(MainWebViewFragment.this).sendMessage(bundleMsg);
                        }

                    }else if(locationMode == 1 || locationMode == 2){
                        Logger.log(Log.DEBUG, "SelranoIMJavaScript.GET_LOCATION state == 1 ");
                        JSONObject resultJSON = new JSONObject();
                        try {
                            resultJSON.put("result", "Latitude=" + LATLNG.latitude + "," + "Longitude=" + LATLNG.longitude);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        JSONObject resultObj = new JSONObject();

                        String feedback ="";

                        try {
                            resultObj.put("value", resultJSON);
                            resultObj.put("actionId", "get_location");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        feedback = resultObj.toString();

                        webView.loadUrl("javascript:feedback('" + feedback + "')");
                        Logger.log(Log.DEBUG, "SelranoIMJavaScript.GET_LOCATION feedback::::::: javascript:feedback('" + feedback + "')");
                    }
                } catch (Exception e) {
                    Logger.log(Log.DEBUG, "SelranoIMJavaScript.GET_LOCATION loc---Exception--- " + e.getMessage());
                    if(MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this)!=null){
                        MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this).stop();
                        MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this)
                                .unRegisterLocationListener(MainWebViewFragment.this.locationListener);
                    }
                    if(locationMode == 0){
                        MainWebViewFragment.getPayContext(MainWebViewFragment.this).setGpsCode(900);
                    }
                    e.printStackTrace();
                }
            }
            if(MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this)!=null){
                MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this).stop();
                MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this)
                        .unRegisterLocationListener(MainWebViewFragment.this.locationListener);
            }
        }
    }

    public class NewsDataTask implements  Runnable{
        public String response=null;
        public String   requestJson;

        public NewsDataTask(String json){
            requestJson = json;
        }

        @Override
        public void run() {
            try {
                JSONObject jsonRequest = new JSONObject(requestJson);

                MainWebViewFragment.setDownloadPath(MainWebViewFragment.this, jsonRequest.getString("method"));
                String resource = jsonRequest.getString("resource");
                String baseUrl = "http://news.example/NewsWS/"
                        + MainWebViewFragment.getDownloadPath(MainWebViewFragment.this) + "/" + resource;
                JSONObject parameter = jsonRequest.getJSONObject("parameter");
                List reqParam = new ArrayList<>();
                reqParam.add(new BasicNameValuePair("method", MainWebViewFragment.getDownloadPath(MainWebViewFragment.this)));
                for (Iterator iter = parameter.keys(); iter.hasNext();) {
                    String key = (String) iter.next();
                    String value = parameter.getString(key);
                    reqParam.add(new BasicNameValuePair(key,value));
                }
                HttpPoster httpPoster = new HttpPoster();

                response = httpPoster.postForm(reqParam,baseUrl);
                Logger.log(Log.DEBUG, "dbg=====================getNewsData=result>>" + response);
                if(response != null){
                    Logger.log(Log.DEBUG, "dbg=====================feedback=result!=null   result>>" + response);
                    // 用Handler把结果传回UI
                    Message msg = feedbackHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("rep",response);
                    msg.setData(bundle);
                    msg.what = 10;
                    feedbackHandler.sendMessage(msg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class DataInsertTask implements  Runnable{
        public String response=null;
        public String   requestJson;

        public DataInsertTask(String json){
            requestJson = json;
        }

        @Override
        public void run() {
            try {
                JSONObject jsonRequest = new JSONObject(requestJson);
                MainWebViewFragment.setDownloadPath(MainWebViewFragment.this, jsonRequest.getString("method"));
                JSONObject parameter = jsonRequest.getJSONObject("parameter");
                List reqParam = new ArrayList<>();
                reqParam.add(new BasicNameValuePair("method", MainWebViewFragment.getDownloadPath(MainWebViewFragment.this)));

                String baseUrl = "http://203.0.113.10:85/WS/DataInsert.asmx/"
                        + MainWebViewFragment.getDownloadPath(MainWebViewFragment.this);
                for (Iterator iter = parameter.keys(); iter.hasNext();) {
                    String key = (String) iter.next();
                    String value = parameter.getString(key);
                    reqParam.add(new BasicNameValuePair(key,value));
                }
                String method = MainWebViewFragment.getDownloadPath(MainWebViewFragment.this);
                String strKey = "";
                String strVI = "";
                if(method.equals("SaveFavorite") || method.equals("DelUsersFavorite")){
                    strKey = "<FAVORITE_KEY>";
                    strVI = "<FAVORITE_IV>";
                }else if(method.equals("SaveUserVist")){
                    strKey = "<USER_VISIT_KEY>";
                    strVI = "<USER_VISIT_IV>";
                }else if(method.equals("SaveUsersComment") || method.equals("DelUsersComment")){
                    strKey = "<USERS_COMMENT_KEY>";
                    strVI = "<USERS_COMMENT_IV>";
                }else if(method.equals("SaveUsersFeedback")){
                    strKey = "<FEEDBACK_KEY>";
                    strVI = "<FEEDBACK_IV>";
                }else if(method.equals("SaveUsersSubscription")){
                    strKey = "<SUBSCRIPTION_KEY>";
                    strVI = "<SUBSCRIPTION_IV>";
                }else if(method.equals("SaveUserPraise")){
                    strKey = "<PRAISE_KEY>";
                    strVI = "<PRAISE_IV>";
                }else if(method.equals("SaveUserReports")){
                    strKey = "<REPORTS_KEY>";
                    strVI = "<REPORTS_IV>";
                }
                reqParam.add(new BasicNameValuePair("strKey", strKey));
                reqParam.add(new BasicNameValuePair("strVI", strVI));
                HttpPoster httpPoster = new HttpPoster();
                response = httpPoster.postForm(reqParam,baseUrl);
                if(response != null){

                    String parsed = MessageParser.parseIntXmlValue(response);
                    // 用Handler把结果传回UI
                    Message msg = feedbackHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("rep", parsed);
                    msg.setData(bundle);
                    msg.what = 8;
                    feedbackHandler.sendMessage(msg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void onDataReady() {
    }

    public void onPageReady() {
    }

    public void onJsCallback(String callback) {
    }

    public void onNewsPageReady(){}

    /*
     * The names below are the ones the handlers, listeners and bridges of this page use for its
     * fields and methods.
     */

    /** The page's "civetmobile" bridge when the host supplies its own; else dataSource. */
    public Object jsInterface;
    public Handler jsHandler = feedbackHandler;
    public Handler sendHandler = uploadHandler;
    public Handler mediaHandler = uploadResultHandler;
    public ServiceConnection xmppConnection = serviceConnection;
    public IX5WebViewClientExtension webExtension = webViewClientExtension;
    public boolean isSecretPage = false;
    public PasswordDialogView passwordView;
    public String drawStatus;
    public int drawMode;
    public String raffleId;
    public String raffleExtra;
    public String tokenValue;
    public boolean shareEnabled = false;
    public Handler scanHandler;
    public Handler resultHandler;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    public View.OnClickListener cancelClickListener;

    /** The chat records the bridge read (what 1, obj the records text), handed to the page. */
    public Handler chatInfoHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                sendResult("getChatInfo", (String) msg.obj);
            }
        }
    };

    /** Results of WebRoomThread, answered as chatHandler answers them. */
    public Handler roomHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            chatHandler.handleMessage(msg);
        }
    };

    /** A location or camera permission is missing for the attendance check: open the settings. */
    public DialogInterface.OnClickListener permissionDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface di, int which) {
            if (dialogHelper != null) {
                dialogHelper.dismiss();
            }
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
            startActivity(intent);
        }
    };

    public Object createJsInterface() {
        return jsInterface != null ? jsInterface : dataSource;
    }

    public static Context contextOf(MainWebViewFragment fragment) {
        return fragment.context != null ? fragment.context : fragment.getActivity();
    }

    public static Context getContextOf(MainWebViewFragment fragment) {
        return contextOf(fragment);
    }

    public static Context getAppContext(MainWebViewFragment fragment) {
        return contextOf(fragment);
    }

    public static Context getActivityContext(MainWebViewFragment fragment) {
        return contextOf(fragment);
    }

    public static IMConnection imServiceOf(MainWebViewFragment fragment) {
        return fragment.openfireService;
    }

    public static IMConnection setImService(MainWebViewFragment fragment, IMConnection service) {
        fragment.openfireService = service;
        return service;
    }

    public static IMConnection getChatService(MainWebViewFragment fragment) {
        return fragment.openfireService;
    }

    /** The room of the page's group chat: its id, then its domain appended. */
    public static String getRoomId(MainWebViewFragment fragment) {
        return fragment.chatTarget;
    }

    public static String setRoomId(MainWebViewFragment fragment, String roomId) {
        return setChatTarget(fragment, roomId);
    }

    public static String setConferenceDomain(MainWebViewFragment fragment, String domain) {
        return appendChatTarget(fragment, domain);
    }

    public static boolean setUrlChanged(MainWebViewFragment fragment, boolean urlChanged) {
        fragment.urlChanged = urlChanged;
        return urlChanged;
    }

    public static String appCenterUrlOf(MainWebViewFragment fragment) {
        return fragment.appCenterUrl;
    }

    public static String setAppCenterUrl(MainWebViewFragment fragment, String appCenterUrl) {
        fragment.appCenterUrl = appCenterUrl;
        return appCenterUrl;
    }

    public static List<String> uploadFilesOf(MainWebViewFragment fragment) {
        return fragment.uploadFiles;
    }

    public static List<String> getSelectedFiles(MainWebViewFragment fragment) {
        return fragment.uploadFiles;
    }

    public static int mediaTypeOf(MainWebViewFragment fragment) {
        return fragment.maxImages;
    }

    /** Closes the picture/video/camera chooser that ActionReceiver opened. */
    public static void dismissMediaMenu(MainWebViewFragment fragment) {
        if (fragment.dialogHelper != null) {
            fragment.dialogHelper.dismiss();
        }
    }

    public static void reloadPage(MainWebViewFragment fragment) {
        dismissMediaMenu(fragment);
    }

    public static int pickModeOf(MainWebViewFragment fragment) {
        return fragment.mediaMode;
    }

    public static int setDialogType(MainWebViewFragment fragment, int mediaMode) {
        return setMediaMode(fragment, mediaMode);
    }

    public static WebCallbackBridge callbackClientOf(MainWebViewFragment fragment) {
        return fragment.callbackClient;
    }

    public static PermissionDialog permissionDialogOf(MainWebViewFragment fragment) {
        return fragment.permissionDialog;
    }

    public static FaceRecognitionInfo faceInfoOf(MainWebViewFragment fragment) {
        return fragment.cacheHelper;
    }

    /** Keeps the attendance record with its codes as they stand, stored and uploaded. */
    public static void setFaceInfo(MainWebViewFragment fragment, FaceRecognitionInfo info) {
        fragment.cacheHelper = info;
        fragment.uploadAttendanceRecord2(info);
    }

    public static void attachPayContext(MainWebViewFragment fragment, FaceRecognitionInfo info) {
        setFaceInfo(fragment, info);
    }

    public static FaceRecognitionInfo getPayContext(MainWebViewFragment fragment) {
        return fragment.cacheHelper;
    }

    public static void startFaceVerify(MainWebViewFragment fragment, String url2, String postData) {
        fragment.startFaceActivity(url2, postData);
    }

    /** The location is known: check the face data when the page asks for it, then post. */
    public static void loadPage(MainWebViewFragment fragment, String url2, String postData) {
        fragment.checkFaceDatFile(url2, postData);
    }

    public static Handler postUrlHandlerOf(MainWebViewFragment fragment) {
        return fragment.postUrlHandler;
    }

    public static Handler getWebHandler(MainWebViewFragment fragment) {
        return fragment.postHandler;
    }

    public static String drawStatusOf(MainWebViewFragment fragment) {
        return fragment.drawStatus;
    }

    public static int drawModeOf(MainWebViewFragment fragment) {
        return fragment.drawMode;
    }

    public static Handler drawResultHandlerOf(MainWebViewFragment fragment) {
        return fragment.pointCheckHandler;
    }

    public static DialogInterface.OnClickListener getInsufficientCancelListener(MainWebViewFragment fragment) {
        return fragment.cancelBuyPointsListener;
    }

    public static DialogInterface.OnClickListener getInsufficientConfirmListener(MainWebViewFragment fragment) {
        return fragment.buyPointsListener;
    }

    public static DialogInterface.OnClickListener getConsumeCancelListener(MainWebViewFragment fragment) {
        return fragment.dismissDialogListener;
    }

    public static DialogInterface.OnClickListener getConsumeConfirmListener(MainWebViewFragment fragment) {
        return fragment.confirmConsumeListener;
    }

    public static PasswordDialogView getPasswordView(MainWebViewFragment fragment) {
        return fragment.passwordView;
    }

    public static PasswordDialogView setPasswordView(MainWebViewFragment fragment, PasswordDialogView view) {
        fragment.passwordView = view;
        return view;
    }

    public static View.OnClickListener getPasswordCancelListener(MainWebViewFragment fragment) {
        return fragment.passwordCancelListener;
    }

    public static View.OnClickListener getPasswordConfirmListener(MainWebViewFragment fragment) {
        return fragment.passwordConfirmListener;
    }

    public static String getRaffleId(MainWebViewFragment fragment) {
        return fragment.raffleId;
    }

    public static String getRaffleExtra(MainWebViewFragment fragment) {
        return fragment.raffleExtra;
    }

    public static Handler getRaffleHandler(MainWebViewFragment fragment) {
        return fragment.raffleResultHandler;
    }

    public static int setSelectedYear(MainWebViewFragment fragment, int year) {
        fragment.dateYear = year;
        return year;
    }

    public static int setSelectedMonth(MainWebViewFragment fragment, int month) {
        fragment.dateMonth = month;
        return month;
    }

    public static int setSelectedDay(MainWebViewFragment fragment, int day) {
        fragment.dateDay = day;
        return day;
    }

    public static void onDateSelected(MainWebViewFragment fragment) {
        fragment.changeDate();
    }

    /** The user is not stored here: fetch the vCard, which vCardHandler then hands to the page. */
    public static void dispatchUrl(MainWebViewFragment fragment, String jid) {
        fragment.loadVCard(jid);
    }

    public static String getDownloadPath(MainWebViewFragment fragment) {
        return fragment.downloadPath;
    }

    public static String setDownloadPath(MainWebViewFragment fragment, String method) {
        fragment.downloadPath = method;
        return method;
    }

    public static String getScanResult(MainWebViewFragment fragment) {
        return fragment.shareContent;
    }

    public static String setScanResult(MainWebViewFragment fragment, String content) {
        fragment.shareContent = content;
        return content;
    }

    public static void dispatchPair(MainWebViewFragment fragment, String fileName, String base64Text) {
        fragment.saveBase64File(fileName, base64Text);
    }

    public static String getScriptText(MainWebViewFragment fragment) {
        return fragment.cacheDir;
    }

    public static String getLastLoadedUrl(MainWebViewFragment fragment) {
        return fragment.lastUrl;
    }

    public static String setLastLoadedUrl(MainWebViewFragment fragment, String path) {
        fragment.lastUrl = path;
        return path;
    }

    public static String getCardNumber(MainWebViewFragment fragment) {
        return fragment.baseUrl;
    }

    public void handleUpdateMessage(Message msg) {
        createTempGroupChat(msg);
    }

    public static String getSourceType(MainWebViewFragment fragment) {
        return fragment.typeFlag;
    }

    public static String setSourceType(MainWebViewFragment fragment, String type) {
        fragment.typeFlag = type;
        return type;
    }

    public static String getMessageType(MainWebViewFragment fragment) {
        return fragment.sizeFlag;
    }

    public static String setMessageType(MainWebViewFragment fragment, String size) {
        fragment.sizeFlag = size;
        return size;
    }

    public static WatermarkView getTitleBar(MainWebViewFragment fragment) {
        return fragment.watermarkView;
    }

    public static WatermarkView setTitleBar(MainWebViewFragment fragment, WatermarkView view) {
        fragment.watermarkView = view;
        return view;
    }

    public static ScreenshotObserver getPayLoader(MainWebViewFragment fragment) {
        return fragment.dataStore;
    }

    public static DialogHelper getHttpClient(MainWebViewFragment fragment) {
        return fragment.cacheCleaner;
    }

    public static String getTokenValue(MainWebViewFragment fragment) {
        return fragment.tokenValue;
    }

    public static String setTokenValue(MainWebViewFragment fragment, String ssid) {
        fragment.tokenValue = ssid;
        return ssid;
    }

    public static int deleteExpiredFile(MainWebViewFragment fragment, File dir, long before) {
        return fragment.deleteFilesModifiedBefore(dir, before);
    }

    public static void handlePageFinished(MainWebViewFragment fragment, WebView view, String url) {
        fragment.loadUrlWithReferer(view, url);
    }

    /** The address of a stored file, from its id. */
    public static String decodeParam(MainWebViewFragment fragment, String fileId) {
        return SelranoUtil.toFileUrl(fileId, false);
    }

    public void initPayDialog(int inputType) {
        initKeyboardDialog(inputType);
    }

    public void setPayInfo(int inputType, String price, boolean isScnum) {
        setupKeyboard(inputType, price, isScnum);
    }

    public void showPayDialog(int payType) {
        bindPayButtons(payType);
    }

    public void showProgress(String message) {
        showProgressDialog(message);
    }

    public void dismissProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void dismissProgress() {
        dismissProgressDialog();
    }

    public int clearExpiredFiles(File dir, long before) {
        return deleteFilesModifiedBefore(dir, before);
    }

    /** Answers the page: feedback({"actionId": actionId, "value": value}). */
    public void sendResult(String actionId, String value) {
        JSONObject result = new JSONObject();
        try {
            result.put("actionId", actionId);
            result.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendFeedback(result.toString());
    }

    public void sendFeedback(String json) {
        webView.loadUrl("javascript:feedback(" + JSONObject.quote(json) + ")");
    }

    public void handleAction(String actionId, String value) {
        sendResult(actionId, value);
    }

    public String formatUrl(String url) {
        return url.replace("%civet_26", "&");
    }

    public void startBaiduLocation(String url2, String postData) {
        startLocation(url2, postData);
    }

    public void requestGoogleLocation(String url2, String postData) {
        requestCurrentLocation(url2, postData);
    }

    public void handleFaceResult(FaceRecognitionInfo info) {
        uploadAttendanceRecord2(info);
    }

    public void reportAttendanceRecord(FaceRecognitionInfo info) {
        uploadAttendanceRecord2(info);
    }

    public void checkFaceDataAndStart(String url2, String postData) {
        checkFaceDatFile(url2, postData);
    }

    public void requestLocation() {
        locationHandler.sendEmptyMessage(1);
    }

    public void stopLocation() {
        if (baiduLocationClient != null) {
            baiduLocationClient.stop();
            baiduLocationClient.unRegisterLocationListener(locationListener);
        }
    }

    public void handleUrl(WebView view, String url) {
        loadUrlWithReferer(view, url);
    }

    public void handleUrl(String url) {
        loadUrlWithReferer(webView, url);
    }

    public void handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finishWithResult();
        }
    }

    public static RelativeLayout getProgressLayout(MainWebViewFragment fragment) {
        return fragment.contentLayout2;
    }

    public static boolean isMenuShown(MainWebViewFragment fragment) {
        return fragment.shareMenuHidden;
    }

    public static AdvertisementMsg getFileChooser(MainWebViewFragment fragment) {
        return fragment.advBean;
    }

    public static AdvertisementMsg setFileChooser(MainWebViewFragment fragment, AdvertisementMsg advBean) {
        fragment.advBean = advBean;
        return advBean;
    }

    /** The page failed to load (set by onReceivedError, cleared on reload). */
    public static boolean isLoading(MainWebViewFragment fragment) {
        return fragment.paying;
    }

    public static boolean setPaying(MainWebViewFragment fragment, boolean failed) {
        fragment.paying = failed;
        return failed;
    }

    /** A reload was asked for and has not finished yet. */
    public static boolean isPayEnabled(MainWebViewFragment fragment) {
        return fragment.payEnabled;
    }

    public static boolean setPayEnabled(MainWebViewFragment fragment, boolean reloading) {
        fragment.payEnabled = reloading;
        return reloading;
    }

    /** The reloaded page finished: the error view goes away. */
    public static void dispatchRefresh(MainWebViewFragment fragment) {
        if (fragment.handler != null) {
            fragment.handler.sendEmptyMessage(0);
        }
    }

    public static void notifyJs(MainWebViewFragment fragment, String failingUrl) {
        fragment.showLinkError(failingUrl);
    }

    public static String getUserName(MainWebViewFragment fragment) {
        return fragment.faceUrl;
    }

    public static String setPendingUrl(MainWebViewFragment fragment, String url) {
        fragment.pendingUrl = url;
        return url;
    }

    public static String getBaseUrl2(MainWebViewFragment fragment) {
        return fragment.baseUrl2;
    }

    public static String setBaseUrl(MainWebViewFragment fragment, String id) {
        fragment.baseUrl2 = id;
        return id;
    }

    public static String getInputNumber(MainWebViewFragment fragment) {
        return fragment.eventType;
    }

    public static ChatRecord getUserBean(MainWebViewFragment fragment) {
        return fragment.collectInfo;
    }

    public static String getTypedPassword(MainWebViewFragment fragment) {
        return fragment.newsFlag;
    }

    public static String setTypedPassword(MainWebViewFragment fragment, String flag) {
        fragment.newsFlag = flag;
        return flag;
    }

    public static String setPhotoPath(MainWebViewFragment fragment, String title) {
        fragment.photoPath = title;
        return title;
    }

    public static void startFileChooser(MainWebViewFragment fragment, ValueCallback<Uri> callback) {
        fragment.openFileChooser(callback);
    }

    public static void startMultiFileChooser(MainWebViewFragment fragment, ValueCallback<Uri[]> callback) {
        fragment.openImageChooser(callback);
    }

    public static String setFileName(MainWebViewFragment fragment, String url) {
        fragment.currentUrl = url;
        return url;
    }

    public static String getPendingAction(MainWebViewFragment fragment) {
        return fragment.pendingAction;
    }

    public static String setPendingAction(MainWebViewFragment fragment, String phone) {
        fragment.pendingAction = phone;
        return phone;
    }

    public static boolean isFileMode(MainWebViewFragment fragment) {
        return fragment.fromAppCenter;
    }

    public static String getUrlHistory(MainWebViewFragment fragment) {
        return fragment.appCenterUrl;
    }

    public static double getLongitude(MainWebViewFragment fragment) {
        return fragment.longitude;
    }

    public static double getDistance(MainWebViewFragment fragment) {
        return fragment.latitude;
    }

    public static double getLongitude3(MainWebViewFragment fragment) {
        return fragment.longitude;
    }

    /** The Google fix is in (or failed): Baidu locates next and its listener posts the page. */
    public static void handleLocationResult(MainWebViewFragment fragment, String url2, String postData) {
        fragment.startLocation(url2, postData);
    }

    public static void handleFailure(MainWebViewFragment fragment, String url2, String postData) {
        fragment.startLocation(url2, postData);
    }

    public void handleConnectionFailure(ConnectionResult result) {
        onConnectionFailed(result);
    }

    public static void clearOldCache(Context context, int days) {
        clearCache(context, days);
    }

    public static String getVerifyCode(MainWebViewFragment fragment) {
        return fragment.locationUrl;
    }

    public static String getPendingMessage(MainWebViewFragment fragment) {
        return fragment.pendingUrl3;
    }

    public static TextView[] getPwdDigitViews(MainWebViewFragment fragment) {
        return fragment.digitViews;
    }

    public static boolean isRequestingLocation(MainWebViewFragment fragment) {
        return fragment.isRequestingLocation;
    }

    public static boolean isLocationEnabled(MainWebViewFragment fragment) {
        return fragment.isRequestingLocation;
    }

    public static Handler getHandler(MainWebViewFragment fragment) {
        return fragment.feedbackHandler;
    }

    public static Handler getRefreshHandler(MainWebViewFragment fragment) {
        return fragment.faceHandler;
    }

    public String readFileAsBase64(String filePath) {
        return encodeFileToBase64(filePath);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    public static String getPendingParams(MainWebViewFragment fragment) {
        return fragment.originUrl;
    }

    public void fetchUserInfo() {
        getUserInfo();
    }

    public Handler createLoadingHandler() {
        return LoadingPicture();
    }

    public static boolean isRefreshing(MainWebViewFragment fragment) {
        return fragment.drawState;
    }

    /** Opened from a shortcut: leaving starts the main screen. */
    public static boolean isPageLoaded(MainWebViewFragment fragment) {
        return fragment.getActivity() != null
                && fragment.getActivity().getIntent().getBooleanExtra("isShortcut", false);
    }

    public void hideNewsChrome() {
        hideTitleForNews();
    }

    /** A permission was refused: say which, with a button to the app's settings. */
    public void showPermissionDialog(String text) {
        permissionDialog = new PermissionDialog(getActivity());
        permissionDialog.show(text, goSettingsListener);
    }

    public static GlobalLayoutListener getLayoutListener(MainWebViewFragment fragment) {
        return fragment.layoutListener;
    }

    public static String getFileType(MainWebViewFragment fragment) {
        return fragment.fileScheme;
    }

    public static ImageButton getImageButton(MainWebViewFragment fragment) {
        return fragment.backButton3;
    }

    public static boolean isShareEnabled(MainWebViewFragment fragment) {
        return fragment.shareEnabled;
    }

    public static boolean setShareEnabled(MainWebViewFragment fragment, boolean atEdge) {
        fragment.shareEnabled = atEdge;
        return atEdge;
    }

    public static LocationClient getBaiduLocationClient(MainWebViewFragment fragment) {
        return fragment.baiduLocationClient;
    }

    /* The bridge's calls; they come on the bridge's thread, so views change on the UI thread. */

    public final void runOnUi(Runnable action) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(action);
        }
    }

    public AdvertisementMsg getAdvMsgBean() {
        return getDataHelper();
    }

    /** The page asks to close: a page of its own screen closes it; a tab goes back a page. */
    public void closeWindow() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof SelranoMainActivity) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                } else {
                    finishWithResult();
                }
            }
        });
    }

    public void closeApp() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                exitToHome();
            }
        });
    }

    public void setScreenDirection(final int direction) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                setOrientation(direction);
            }
        });
    }

    /** A secret page: files opened from it hide their share menus. */
    public void setSecretPage(boolean secret) {
        isSecretPage = secret;
        isLoadingPage = secret;
    }

    public void showCalendar(final String date) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                showDatePicker(date);
            }
        });
    }

    public void showMenuItems(final String items) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                updateMenuItems(items);
            }
        });
    }

    public void showOptionMenu() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                backButton3.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideOptionMenu() {
        hideImageButton();
    }

    public void showMessage(String message) {
        ToastUtil.show(message);
    }

    /** The page described itself for sharing (advBean): the share menu can open now. */
    public void showAdv(String id) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                backButton3.setEnabled(true);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void openActivity(Class target, Bundle bundle) {
        startActivityFromWeb((Class<? extends Activity>) target, bundle);
    }
}
