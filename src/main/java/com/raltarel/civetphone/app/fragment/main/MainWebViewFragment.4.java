package com.raltarel.civetphone.app.fragment.main;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.baidu.location.LocationClient;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.SelranoWebView;
import com.raltarel.view.widget.ToastUtil;
import com.raltarel.view.widget.WatermarkView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import app.ui.view.AlertDialogView;
import app.dialog.DialogHelper;
import logging.Logger;
import app.message.AdvertisementMsg;
import app.model2.ChatRecord;
import app.model2.FaceRecognitionInfo;
import screenshot.monitor.ScreenshotObserver;
import app.store.FriendCircleDao;
import tracker.ClickTracer;
import app.util.SelranoUtil;
import util.StringUtil;
import app.webbridge.SelranoFragmentJavascript;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainWebViewFragment extends MainBaseFragment {
    public ActionReceiver actionReceiver;
    public Button confirmButton;
    public ImageButton closeButton;
    public ProgressDialog progressDialog;
    public TextView payTitleView;
    public TextView amountView;
    public TextView payHintView;
    public ScreenshotObserver screenshotObserver;
    public AlertDialogView alertDialogView;
    public BaiduLocationListener baiduLocationListener;
    public String webTitle;
    public String orderNumber;
    public String webUrl;
    public String homeUrl;
    public String backUrl;
    public String shareUrl;
    public Button cancelButton;
    public LinearLayout titleLayout;
    public Dialog keyboardDialog;
    public ImageView avatarView;
    public TextView titleTextView;
    public int retryCount;
    public TextView subtitleView;
    public String photoPath;
    public FriendCircleDao friendCircleDao;
    public ValueCallback<Uri> filePathCallback;
    public ImageButton moreButton;
    public ValueCallback<Uri[]> filePathsCallback;
    public WatermarkView watermarkView;
    public GoogleApiClient googleApiClient;
    public ViewGroup rootLayout;
    public LocationRequest locationRequest;
    public TextView closeTextView;
    public LocationCallback locationCallback;
    public FusedLocationProviderClient fusedLocationClient;
    public String currentUrl;
    public int mediaMode;
    public int mediaCount;
    public int maxImages;
    public PopupMenu popupMenu;
    public View rootView;
    public boolean pageLoaded;
    public FaceRecognitionInfo faceRecognitionInfo;
    public String payMode;
    public GlobalLayoutListener globalLayoutListener;
    public SelranoFragmentJavascript javascriptBridge;
    public ProgressBar progressBar;
    public SelranoWebView webView;
    public ImageButton backButton;
    public AdvertisementMsg advertisement;
    public ViewGroup contentLayout;
    public Context context;
    public String cacheKey;
    public LocationClient locationClient;
    public DialogHelper dialogHelper;
    public int requestCode;
    public int pageIndex = 0;
    public ChatRecord chatRecord = null;
    public String baseUrl = null;
    public String pendingUrl = "";
    public List<String> fileNames = new ArrayList<>();
    public boolean firstLoad = true;
    public int selectLimit = -1;
    public String scheme = "file";
    public boolean isCameraMode = false;
    public String price = "0";
    public String currency = "M";
    public String cameraPhotoPath = "";
    public String fileUrl = null;
    public String uploadUrl = null;
    public boolean hasCollectFlag = false;
    public boolean isPaused = false;
    public String inputAmount = "";
    public String payType = "";
    public String orderId = "";
    /**
     * There are six slots for the six-digit pay password, and digitListener fills and clears them
     * by index 0 to 5.
     */
    public TextView[] digitViews = new TextView[6];
    /**
     * There are ten key labels, 1 through 9 and then 0.
     */
    public String[] digitLabels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
    public boolean drawState = false;
    public boolean hasLoaded = false;
    public String cacheDir = "";
    public ArrayList<String> pendingPicks = new ArrayList<>();
    public Map<String, String> paramMap = new HashMap<>();
    public boolean isLoadingPage = false;
    public double longitude = 0.0;
    public double latitude = 0.0;
    public boolean isRequestingLocation = false;
    public boolean bindService = true;
    public boolean sendUser = false;
    public boolean faceResult = false;
    public String finishLogin = "";
    public String chatTarget = null;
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
    public boolean enableZoom = true;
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

    public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {}
    }
    public int downloadCount = 1;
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
                int i2 = 5;
                // Delete and digit presses share this listener. Any view other than button_delete
                // is cast to Button, so only Buttons may be attached here.
                if (id == com.raltarel.civetphone.R.id.button_delete) {
                    // Clear the last filled digit
                    for (; i2 >= 0; i2--) {
                        // The scan runs from slot 5 down to 0, so delete removes the most recently
                        // entered digit; with every slot empty, nothing changes.
                        if (!MainWebViewFragment.getDigitViews(MainWebViewFragment.this)[i2].getText().toString().equals("")) {
                            MainWebViewFragment.getDigitViews(MainWebViewFragment.this)[i2].setText("");
                            break;
                        }
                    }
                } else if (view.getId() != com.raltarel.civetphone.R.id.button_delete) {
                    // Fill the first empty digit; submit once all six are filled
                    for (int i3 = 0; i3 < 6; i3++) {
                        // If all six slots are already filled, a further press finds no empty slot
                        // and is ignored.
                        if (MainWebViewFragment.getDigitViews(MainWebViewFragment.this)[i3].getText().toString().equals("")) {
                            MainWebViewFragment.getDigitViews(MainWebViewFragment.this)[i3]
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
                Logger.log(3, "pay-----selranoPay-----civetpayNum----->" + civetpayNum);
                Logger.log(3, "pay-----selranoPay-----civetpaykey----->");
                String key = "t=" + civetpayNum + "&selrano_id=" + SelranoUtil.getInstance(AppContext.getAppContext()).getSelranoId().toUpperCase();
                Logger.log(3, "pay-----selranoPay-----key----->");
                String payKey = StringUtil.hash(key);
                Logger.log(3, "pay-----selranoPay-----pay_key----->");
                if (civetpayKey.equals(payKey)) {
                    Logger.log(3, "pay-----selranoPay-----true----->");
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
                Logger.log(3, "dbg=====================getVCardHandler=message.what>>" + message.what);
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
                    Logger.log(3, "dbg===================getVCardHandler===== result.toString() ==" + result.toString());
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

    public static int accessClearExpiredFiles(MainWebViewFragment fragment, File file, long l2) {
        return fragment.clearExpiredFiles(file, l2);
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
        boolean z2 = false;
        try {
            properties.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        }
        // Any one of the three keys is enough. A missing or unreadable build.prop has already
        // returned false above.
        return properties.getProperty("ro.miui.ui.version.code", null) != null
                || properties.getProperty("ro.miui.ui.version.name", null) != null
                || properties.getProperty("ro.miui.internal.storage", null) != null ? true : z2;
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
        startBaiduLocation(locationAction, locationParam);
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

    public static int setRetryCount(MainWebViewFragment fragment, int i2) {
        fragment.retryCount = i2;
        return i2;
    }

    public static DialogInterface.OnClickListener getCancelListener2(MainWebViewFragment fragment) {
        return fragment.cancelListener2;
    }

    /**
     * This applies deleteOldFiles to the app's cache directory with the same day count.
     */
    public static void clearCache(Context context, int i2) {
        deleteOldFiles(context.getCacheDir(), i2);
    }

    public static DialogHelper getDialogHelper(MainWebViewFragment fragment) {
        return fragment.dialogHelper;
    }

    public static AlertDialogView getAlertDialogView(MainWebViewFragment fragment) {
        return fragment.alertDialogView;
    }

    // Recursively deletes files older than the given number of days; returns how many were deleted
    public static int deleteOldFiles(File file, int i2) {
        // i3 is both the loop index and the 0 returned for a null or non-directory argument.
        int i3 = 0;
        if (file != null && file.isDirectory()) {
            File[] files;
            int length;
            int i4;
            try {
                // listFiles can return null, and the exception that follows is caught so 0 is
                // returned.
                files = file.listFiles();
                length = files.length;
                i4 = 0;
            } catch (Exception e2) {
                return i3;
            }
            // The loop stops at the first child that throws and returns the count so far; the
            // remaining siblings are left untouched.
            while (i3 < length) {
                try {
                    File child = files[i3];
                    // Children are handled before the directory itself is tested, so a directory
                    // emptied by the recursion can be deleted in the same pass. A directory that
                    // still holds files fails to delete and is not counted.
                    if (child.isDirectory()) {
                        i4 += deleteOldFiles(child, i2);
                    }
                    // Age is measured in whole days at 86,400,000 ms each, so i2 = 7 sets the
                    // cutoff 604,800,000 ms before now. The long literal makes the product long,
                    // so large day counts do not overflow int. With i2 = 0, everything modified
                    // before now qualifies.
                    if (child.lastModified() < new Date().getTime() - i2 * 86400000L && child.delete()) {
                        i4++;
                    }
                    i3++;
                    continue;
                } catch (Exception e2) {}
                break;
            }
            return i4;
        }
        return i3;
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
}
