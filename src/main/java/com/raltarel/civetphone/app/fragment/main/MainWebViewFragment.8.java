package com.raltarel.civetphone.app.fragment.main;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import app.dialog.DialogHelper;
import app.file.CryptoUtil;
import app.file.FileUtil;
import app.log.Logger;
import app.message.AdvertisementMsg;
import app.message.BaseMsg;
import app.model2.ChatRecord;
import app.model2.FaceRecognitionInfo;
import app.store.AttendanceDao;
import app.store.VCardDao;
import app.util.SelranoUtil;
import app.util.DesUtil;
import app.util.PermissionUtil;
import app.util.StringUtil;
import app.webbridge.SelranoFragmentJavascript;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.ui.OpenFileByFormatActivity;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import com.raltarel.view.widget.SelranoWebView;
import com.raltarel.view.widget.ToastUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainWebViewFragment extends MainBaseFragment {

    public ActionReceiver receiver;
    public ProgressDialog progressDialog;
    public SelranoFragmentJavascript dataSource;
    public LinearLayout bottomLayout;//分享的相关菜单
    public TextView subtitleView;
    public ValueCallback<Uri> filePathCallback;
    public ValueCallback<Uri[]> filePathsCallback;
    public LocationRequest locationRequest;
    public TextView titleTextView;
    public LocationCallback locationCallback;
    public FusedLocationProviderClient fusedLocationClient;
    public PopupMenu popupMenu;
    public FaceRecognitionInfo cacheHelper;
    public GlobalLayoutListener layoutListener;
    public RelativeLayout errorLayout;
    public SelranoWebView webView;
    public ImageButton backButton;
    public AdvertisementMsg advBean;//webview加载的消息实体
    public ViewGroup containerView;//webview的容器
    public Context context;
    public DialogHelper dialogHelper;
    public int loadMode = 0;
    public ChatRecord collectInfo = null;
    public String fromJid = null;
    public String msgTime = null;
    public String baseUrl = "";
    public String oauthPath = "Open/oauth";
    public List<String> fileNames = new ArrayList<>();
    public boolean enableZoom = true;//启用缩放
    public int currentIndex = -1;
    public String scheme = "file";
    public String newsFlag = "";
    public String eventType = "";
    public String fromRoomId = "";
    public String publicId = "";
    public TextView[] digitViews = new TextView[6];
    public boolean shareMenuHidden = false;
    public boolean isProtocolPage = false;
    public boolean fromAppCenter = false;
    public String appCenterUrl = "";
    public IMConnection openfireService = null;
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
            Logger.log(3, "abc6666   civetmail----->" + publicId);
            if (publicId.contains("public_".toLowerCase())) {
                publicId = publicId.substring(7, publicId.length());
            }
            if (publicId.contains("@")) {
                String[] urlArray = publicId.split("@");
                publicId = urlArray[0];
            }
        }
        Logger.log(3, "abc6666=====================civet_mail=url>>" + publicId);

        if (bundle != null && bundle.getString("isSupportZoom") != null) {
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
            Logger.log(3, "abc--advbean 2");
            baseUrl = advBean.getLink();
            // 本地页面改为从assets加载
            if (baseUrl != null && baseUrl.toLowerCase().startsWith("file://")) {
                baseUrl = baseUrl.replace("file://", "");
                baseUrl = "file:///android_asset/" + baseUrl;
            }
            Logger.log(3, "abc---advbean  url--->" + baseUrl);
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
                    Logger.log(3, "abc=======MainWebFragment======postUrl===zsf=====evaluateJavascript=>>==");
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
            getActivity().bindService(intent, xmppConnection, Context.BIND_AUTO_CREATE);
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
        String str4 = digitViews[5].getText().toString();
        if (str4.equals("")) {
            ToastUtil.show(context
                    .getResources().getString(R.string.pay_error));
            clearPinInput();
        } else {
            String str1 = digitViews[0].getText().toString();
            String str2 = digitViews[1].getText().toString();
            String str3 = digitViews[2].getText().toString();
            String str5 = digitViews[3].getText().toString();
            String str6 = digitViews[4].getText().toString();
            final String str7 = str1 + str2 + str3 + str5 + str6 + str4;
            final String encryptPayString = DesUtil.encryptPayString(str7);
            Logger.log(3, "mn-----selranoPay-----keykey----->");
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
        Logger.log(3, "xyz===WebViewActivity====wv=hiddenPro=>> " + "clearHistory()" + "  ");
    }

}
