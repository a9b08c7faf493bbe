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

import adapter.MenuAdapter;
import api.ActivityApi;
import bridge.JsBridgeHelper;
import com.baidu.location.LocationClient;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.ui.CameraActivity;
import com.raltarel.civetphone.app.ui.MultiChoiceAllSdcardImageAndVideoActivity;
import com.raltarel.civetphone.app.ui.VideoRecordActivity;
import com.raltarel.view.widget.SelranoWebView;
import com.raltarel.view.widget.ToastUtil;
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
import listener.PageListener;
import log.Logger;
import model.AppCenterResult;
import app.model2.FaceRecognitionInfo;
import model.UserProfile;
import org.apache.http.util.EncodingUtils;
import parser.ResultParser;
import app.pref.UpdateTimePrefs;
import store.ProfileStore;
import support.WebSupport;
import track.ClickTracer;
import upload.FileUploader;
import app.util.SelranoUtil;
import util.DateUtil;
import util.FileUtil;
import util.NetworkUtil;
import util.PermissionUtil;
import util.StringUtil;

public class MainWebViewFragment extends MainBaseFragment {

    /**
     * 全局布局监听器，用于监听视图树变化
     */
    public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {}
    }
    // 单例实例
    public static MainWebViewFragment currentInstance;
    public WebReceiver receiver;
    public Button confirmKeyButton;
    public ImageButton clearButton;
    public ProgressDialog progressDialog;
    public TextView titleText;
    public TextView amountText;
    public TextView hintText;
    public WebSupport webSupport;
    public JsBridgeHelper bridgeHelper;
    public BaiduLocationListener locationListener;
    public String pageTitle;
    public String passwordInput;
    public String shareUrl;
    public String shareContent;
    public String shareImage;
    public String callbackName;
    public Button submitButton;
    public LinearLayout bottomLayout;
    public Dialog keyboardDialog;
    public ImageView avatarView;
    public TextView titleTextView;
    public int retryCount;
    public TextView statusTextView;
    public String cachedUrl;
    public ProfileStore profileStore;
    public ValueCallback<Uri> fileCallback;
    public ImageButton closeButton;
    public ValueCallback<Uri[]> filePathsCallback;
    public WatermarkView watermarkView;
    public GoogleApiClient googleApiClient;
    public ViewGroup containerView;
    public LocationRequest locationRequest;
    public TextView headerTextView;
    public LocationCallback locationCallback;
    public FusedLocationProviderClient fusedLocationClient;
    public String videoFilePath;
    public int dateYear;
    public int dateMonth;
    public int dateDay;
    public PopupMenu popupMenu;
    public View rootView;
    public boolean isPaused;
    public FaceRecognitionInfo faceInfo;
    public String lastUrl;
    public GlobalLayoutListener globalLayoutListener;
    public PageListener pageListener;
    public ProgressBar progressBar;
    public RelativeLayout errorLayout;
    public SelranoWebView webView;
    public Button retryButton;
    public ImageButton backButton;
    public MenuItem.OnMenuItemClickListener menuClickListener;
    public MenuAdapter menuAdapter;
    public RelativeLayout contentLayout;
    public ViewGroup floatingContainer;
    public Context context;
    public Button cancelButton;
    public RelativeLayout seekLayout;
    public SeekBar seekBar;
    public String cookie;
    public LocationClient baiduLocationClient;
    public PermissionDialog permissionDialog;
    public int mediaMode;
    public Button deleteKeyButton;
    public Button cancelKeyButton;
    public boolean isLoaded = false;
    public int loadCount = 0;
    public UserProfile userProfile = null;
    public String fromRoomId = null;
    public String chatTarget = null;
    public String pendingAction = "";
    // 第三方登录
    public String oauthPath = "Open/oauth";
    public List<String> uploadFiles = new ArrayList<>();
    public boolean firstLoad = true;
    public int selectedIndex = -1;
    public String fileScheme = "file";
    public boolean hasCollectFlag = false;
    public String typeFlag = "0";
    public String sizeFlag = "M";
    public String headerText = "";
    public String originUrl = null;
    public String baseUrl = null;
    public Handler delayHandler = null;
    public boolean isCameraMode = false;
    public boolean isSubmitted = false;
    public String eventType = "";
    public String loadingText = "";
    public String fileNames = "";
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
    public Map<String, String> paramMap = new HashMap<>();
    public boolean isRequestingLocation = false;
    public double latitude = 0.0;
    public double longitude = 0.0;
    public boolean locationDone = false;
    public boolean firstResume = true;
    public boolean bindService = false;
    public X5CallbackClient callbackClient = new X5CallbackClient();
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
                        Logger.log(3, "kwm202207--appCenterUrlHandle---url===" + result.getUrl());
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
                        MainWebViewFragment.setAppCenterUrl(MainWebViewFragment.this, WebConstants.APP_CENTER_URLS[0]);
                        MainWebViewFragment.setUrlChanged(MainWebViewFragment.this, true);
                        MainWebViewFragment fragment = MainWebViewFragment.this;
                        fragment.loadPage(fragment.webView, MainWebViewFragment.appCenterUrlOf(fragment));
                    }
                    // The card URL is handled separately from the page URL. An empty value removes
                    // the stored "ecardurl" key.
                    if (StringUtil.isNotEmpty(result.getCardUrl())) {
                        Logger.log(3, "kwm202207--appCenterUrlHandle---cardUrl===" + result.getCardUrl());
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
            int i2 = MainWebViewFragment.mediaTypeOf(MainWebViewFragment.this);
            String s3 = "";
            // Media type 3 reads "uuids" as one string. Types 1 and 100 read it both as a string
            // list and as a single string. Any other type sends nothing to the page but still
            // clears the lists below.
            if (i2 == 3) {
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
                Logger.log(3, "***rtl*WebView*select_pic*");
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
                Logger.log(3, "***rtl*WebView*take_pic*");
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
        public void onOverScrolled(int i2, int i3, boolean z2, boolean z3, View view) {
            MainWebViewFragment.callbackClientOf(MainWebViewFragment.this).onOverScrolled(i2, i3, z2, z3, view);
        }

        @Override
        public void onScrollChanged(int i2, int i3, int i4, int i5, View view) {
            MainWebViewFragment.callbackClientOf(MainWebViewFragment.this).onScrollChanged(i2, i3, i4, i5, view);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event, View view) {
            return MainWebViewFragment.callbackClientOf(MainWebViewFragment.this).onTouchEvent(event, view);
        }

        @Override
        public boolean overScrollBy(int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9, boolean z2,
                View view) {
            return MainWebViewFragment.callbackClientOf(MainWebViewFragment.this)
                    .overScrollBy(i2, i3, i4, i5, i6, i7, i8, i9, z2, view);
        }
    };
    // 跳转到应用详情设置页
    public DialogInterface.OnClickListener goSettingsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface di, int i2) {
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
            Logger.log(3, "WEebViewActivity.handlerFace.updateTime=" + s2);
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
}
