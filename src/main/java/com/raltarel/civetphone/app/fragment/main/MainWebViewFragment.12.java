package com.raltarel.civetphone.app.fragment.main;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import com.baidu.location.LocationClient;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.CameraActivity;
import com.raltarel.civetphone.app.ui.VideoRecordActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.civetphone.app.ui.ZBarActivity;
import com.raltarel.view.widget.SelranoWebView;
import com.raltarel.view.widget.WatermarkView;
import com.raltarel.view.widget.ToastUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.tencent.smtt.sdk.WebView;

import app.ui.view.AlertDialogView;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import app.file.FileUtil;
import logging.Logger;
import app.model2.ChatRecord;
import app.model2.FaceRecognitionInfo;
import screenshot.monitor.ScreenshotObserver;
import app.store.FriendCircleDao;
import tracing.ClickTracer;
import app.util.SelranoUtil;
import app.util.QRCodeTask;
import util.StringUtil;
import app.webbridge.SelranoFragmentJavascript;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Webview fragment.
 */
public class MainWebViewFragment extends MainBaseFragment {

    public FaceRecognitionInfo cacheHelper;
    public AlertDialogView shareHelper;

    public boolean faceSupported;
    public RelativeLayout contentLayout2;
    public String faceUrl;
    public BaiduLocationListener locationListener;
    public TextView labelView;
    public ImageView avatarView;
    public LocationClient baiduLocationClient;
    public MenuItem.OnMenuItemClickListener menuClickListener;
    public SelranoWebView webView;
    public LocationCallback locationCallback;
    public GlobalLayoutListener layoutListener;
    public DialogHelper cacheCleaner;
    public ProgressBar progressBar;
    public RelativeLayout errorLayout;
    public int loadCount = 0;
    public ChatRecord collectInfo = null;
    public String baseUrl3 = "";
    public ImageButton backButton;
    public String payType = "0";
    public String currency = "M";
    public WatermarkView actionSheet;
    public ViewGroup floatingContainer;
    public FriendCircleDao configManager;
    public String originUrl = null;
    public String videoFilePath;
    public Handler handler = null;
    public static MainWebViewFragment currentInstance;
    public String pageTitle = "";
    public String baseUrl;
    public String cachedUrl = "";
    public String cookie = "";
    public GoogleApiClient googleApiClient;
    public FusedLocationProviderClient fusedLocationClient;
    public Button backButton2;
    public Button[] menuButtons = new Button[10];
    public ActionReceiver receiver;
    public boolean drawState = false;
    public boolean hasLoaded = false;
    public String lastUrl;
    public String cacheDir = "";

    public SelranoFragmentJavascript dataSource;
    public boolean bindService = true;
    public String locationUrl = "";
    public String pendingUrl3 = "";
    public ScreenshotObserver dataStore;
    public String pendingTitle = "";
    public Context context;
    public View rootView;

    public int maxImages;

    public Button actionButton, actionButton2;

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
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.activity_web_content, container, false);
        fetchUserInfo();
        this.rootView = rootView;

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
        receiver = new ActionReceiver(null);
        AppContext.getLocalBroadcastManager().registerReceiver(receiver, intentFilter);
        // This static field points at the most recently created instance.
        // onRequestPermissionsResult reads the activity through it, not through this.
        currentInstance = this;
        cacheCleaner = new DialogHelper(getActivity());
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
                Logger.log(3,"yyh=======title_back=== == =");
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
                        Logger.log(3,"yyh  open text--back");

                    } else {
                        Logger.log(3,"yyh  open text--cant back");
                    }
                } else {
                    Logger.log(3,"yyh  open text--finish");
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

}
