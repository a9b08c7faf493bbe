/*
 * Base activity for the app's screens. On creation it applies the stored theme and status-bar
 * colour, creates the shared dialog helpers, registers itself with AppContext, and listens both
 * for a local logout broadcast and for the screen turning off. It screens startActivity calls
 * against chooser and search intents, wires the top bar's back button, and offers prompt dialogs
 * for network, storage, exit, logout and permissions. Photo helpers start the camera, gallery and
 * crop apps, fix EXIF rotation and decode large files at a reduced sample size. Settings are saved
 * locally and uploaded on a worker thread only while AppContext reports a change. Static lists,
 * flags and the floating-ball position in AppContext are shared by all screens, and onDestroy
 * undoes the registrations and drops the listeners and handlers.
 */
package com.raltarel.civetphone.app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.service.CollectUpdateService;
import com.raltarel.civetphone.app.service.openfire.ContactBean;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import com.raltarel.view.widget.DensityUtil;
import app.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import callback.ActivityCallback;

import com.raltarel.civetphone.config.AppConfig;

import app.store.ConferenceDao;
import app.store.ContacterManager;
import app.store.DbHolder;
import app.store.MessageDao;
import app.store.NoticeManager;
import app.store.RecommendManager;
import app.store.SubscribeManager;
import app.store.SubscribeThemeDao;
import app.store.VCardRemoteManager;

import app.roster.InviteExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import api.bridge.RecordReader;

import org.jivesoftware.smack.packet.Presence;

import app.model2.ConfigOptions;
import app.model2.ItemList;
import app.model2.PreferenceConfig;
import app.model2.SortableEntry;

import app.api.DefaultResultListener;

import app.dialog.DialogHelper;

import app.util.SelranoUtil;
import app.util.ImageUtils;
import app.util.SystemUtil;
import util.ToastHelper;

import logging.Logger;

import trace.ClickTracer;

import screenshot.monitor.ScreenStateMonitor;

/**
 * NewApi lint checks are suppressed for the whole class; the shown callers of setMyStatusBarColor,
 * updateResources and getImageContentUri check SDK_INT first.
 */
@SuppressLint("NewApi")
public class BaseActivity extends Activity implements ActivityCallback{
    /**
     * Set in onCreate from getApplication() and null until then; the dialog listeners, lifecycle
     * callbacks and handlers below all use it.
     */
    public AppContext appContext;

    /**
     * Request codes for startActivityForResult. selectPicsFromGallery passes IMAGE_REQUEST_CODE,
     * while selectPicsFromCamera and startPhotoZoom pass the literals 1 and 2, which equal
     * CAMERA_REQUEST_CODE and RESULT_REQUEST_CODE, so a subclass's result handling can compare
     * against these names.
     */
    public final static int CAMERA_REQUEST_CODE = 1;
    public final static int IMAGE_REQUEST_CODE = 0;
    public final static int RESULT_REQUEST_CODE = 2;
    public final static int VIDEO_REQUEST_CODE = 3;
    public final static int FIRSTNAME_REQUEST_CODE = 3;
    public final static int VCARD_REQUEST_CODE = 9;
    public final static int NICKNAME_REQUEST_CODE = 4;
    public final static int INTRODUCTION_REQUEST_CODE = 5;
    public final static int SEX_REQUEST_CODE = 6;
    public final static int CHOOSEBG_REQUEST_CODE = 7;
    public final static int MAP_REQUEST_CODE = 8;
    //区域选择
    public final static int AREA_REQUEST_CODE = 100;
    // 当前登录用户狗头像
    public String headBitmap;

    public final static int  USER_REQUEST_CODE = 10;

    /**
     * Result codes a called screen can return through setResult; they are custom values, distinct
     * from Activity.RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public final static int  FAILED_RESULT_CODE = 590;
    public final static int  SECCESS_RESULT_CODE = 509;
    public final static int  PAY_REQUEST_CODE= 507;
    /*退群回掉值*/
    public final static int DEL_GROUP_RESULT_CODE = 71;
    /*更新群人数回掉值*/
    public final static int SIZE_GROUP_RESULT_CODE = 39;
    /*创建群回掉值*/
    public final static int NEW_GROUP_RESULT_CODE = 33;

    public final static int MAP_TYPE_BAIDU = 0;

    public final static int MAP_FROM_OTHER = 0;
    public final static int MAP_FROM_ITEM = 1;
    public final static int MAP_FROM_SHARE = 2;

    public final static int VCARD_TO_CHAT = 141;
    public final static int COLLECT_TO_CHAT = 131;
    public final static int CHAT_TO_PHONE = 142;

    public final static int FIND_BOY = 1;
    public final static int FIND_GIRL = 0;
    public final static int FIND_ALL = 99;

    // 添加好友
    public final static int FOR_ADD_FRIEND = 0;
    //查看附近的人
    public final static int FOR_NEAR = 1;

    public ImageUtils imageUtil;
    /**
     * Not assigned in the shown code; selectPicsFromCamera builds its own local File with this
     * name instead.
     */
    public File tempHeadImg;
    // 拍摄照片所存放的临时文件
    public String tempImgName = "tempHeadImg";
    /**
     * The no-argument selectPicsFromCamera has the camera write to this same place:
     * externalFilesPath, then accountImgDir, then tempHeadImg.png.
     */
    public String tempImgFilePath = AppConfig.externalFilesPath + File.separator + ImageUtils.accountImgDir + File.separator + tempImgName + ".png";
    /**
     * Static, so it is shared by every screen. getFileUri() creates the file and its Pictures
     * folder when missing, and startPhotoZoom hands it to the crop app as EXTRA_OUTPUT.
     */
    public static String cutLocation= AppConfig.externalStoragePath + File.separator + "Pictures" + File.separator + "cutPictureTemp.png"; // 裁剪后的图片
    // 文件选择
    public final static int FILECHOOSER_RESULTCODE = 999;

    /**
     * Static flags shared by every screen. HAS_LOGIN is cleared by the exit confirmation and by
     * outHandler after logout.
     */
    public static boolean islogin = false;
    public static boolean forceLogout = false; // 是否是强制退出
    public static boolean HAS_LOGIN = false;

    /**
     * Button of the forced-logout dialog that the receiver shows. It closes newAlertDialogUtil1,
     * the helper the receiver uses for that dialog, and then logs out through AppContext.
     */
    private DialogInterface.OnClickListener loginoutButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil1.dismiss();
            appContext.logout();
        }
    };

    public TextView titleView;
    public ImageButton backButton;
    public Context context = null;
    /** This screen, under the name the game list's dialogs use. */
    public Context activityContext = null;
    public ProgressDialog pg = null;
    /**
     * newAlertDialogUtil serves the exit, network, storage and wait dialogs; newAlertDialogUtil1
     * serves the forced-logout dialog. Both are nulled in onDestroy.
     */
    public DialogHelper newAlertDialogUtil;
    public DialogHelper newAlertDialogUtil1;

    public AlertDialog.Builder dialog;
    public NotificationManager notificationManager;
    /**
     * Registered in onCreate on the app's local broadcast manager for action_login_out only, so
     * each live BaseActivity receives its own copy of the broadcast. The intent carries a string
     * resource id under logout_hint; without one (-1) nothing happens.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // roster.newmessage intents are ignored. Any other action, or none, goes on to the
            // hint check, but the dialog is shown only for action_login_out.
            if (action == null || !"roster.newmessage".equals(action)) {
                int hintId = intent.getIntExtra("logout_hint", -1);
                Logger.log(Log.DEBUG, "do====baseActivity===onReceive====action=" + action);
                if (hintId != -1) {
                    // getString throws Resources.NotFoundException if the id is not a string
                    // resource of this app.
                    String message = context.getResources().getString(hintId);
                    Logger.log(Log.DEBUG, "casey520----BaseActivity------mess----" + message);
                    if (message != null && !message.isEmpty() && "action_login_out".equals(action)) {
                        // Closes the lock and face screens, when their static instances are set,
                        // before the logout dialog is shown over this screen.
                        if (LockActivity.getInstance() != null) {
                            LockActivity.getInstance().finish();
                        }
                        if (FaceActivity.getInstance() != null) {
                            FaceActivity.getInstance().finish();
                        }
                        // The helpers are recreated here if missing. onDestroy nulls them only
                        // after it has unregistered this receiver.
                        if (newAlertDialogUtil == null) {
                            newAlertDialogUtil = new DialogHelper(context);
                        }
                        if (newAlertDialogUtil1 == null) {
                            newAlertDialogUtil1 = new DialogHelper(context);
                        }
                        newAlertDialogUtil1.showMessageDialog("", message,
                                context.getResources().getString(R.string.confirm), loginoutButtonListener);
                    }
                }
            }
        }
    };

    /**
     * Static lists shared by all screens. refreshMessage changes chatMsgHisList in place, so
     * anyone holding a reference to this list sees the new rows.
     */
    public static List<ItemList> chatMessageList = new ArrayList<ItemList>();

    public static List<SortableEntry> chatMsgHisList = new ArrayList<SortableEntry>();

    /**
     * Reloads chat history from MessageDao. The list is cleared first, so a null or empty result
     * leaves it empty instead of keeping old rows. For example, 3 stored conversations leave
     * exactly those 3 entries.
     */
    public static void refreshMessage(Context ctx) {
        List<SortableEntry> values = MessageDao.getInstance(ctx).getChatHistory();
        chatMsgHisList.clear();
        if (values != null && values.size() > 0) {
            chatMsgHisList.addAll(values);
        }
    }

    /**
     * 是否取消对话框使用的
     */
    private DialogInterface.OnClickListener enterButtonSdcardListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Starts the system settings screen and then closes the storage dialog. context is
            // this activity, so the call goes through canStart, which lets ACTION_SETTINGS pass.
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
            newAlertDialogUtil.dismiss();
        }
    }; // 设置

    private DialogInterface.OnClickListener exitButtonSdcardListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Choosing exit on the storage dialog quits through AppContext.exit before the dialog
            // is dismissed.
            appContext.exit();
            newAlertDialogUtil.dismiss();
        }
    }; // 退出

    private DialogInterface.OnClickListener enterButtonWirelessListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            // Checks that some activity handles ACTION_WIRELESS_SETTINGS. If none does, it falls
            // back to the general settings screen so that startActivity does not throw
            // ActivityNotFoundException.
            if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                newAlertDialogUtil.dismiss();
                startActivity(intent);
            } else {
                Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                newAlertDialogUtil.dismiss();
                startActivity(settingsIntent);
            }
        }
    }; // 确定

    private DialogInterface.OnClickListener exitButtonWirelessListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
            appContext.exit();
        }
    }; // 取消

    /**
     * Confirm button of the isExit dialog. It stops the service, releases each data manager,
     * releases DbHolder last, clears HAS_LOGIN, cancels all of this app's notifications and exits.
     * SubscribeManager.getInstance also needs the login config, which getLoginConfig reads from
     * stored preferences.
     */
    private DialogInterface.OnClickListener enterButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            stopService();
            ContacterManager.getInstance(context).release();
            MessageDao.getInstance(context).release();
            NoticeManager.getInstance(context).release();
            ConferenceDao.getInstance(context).release();
            RecommendManager.getInstance(context).release();
            VCardRemoteManager.getInstance(context).release();
            SubscribeManager.getInstance(context, getLoginConfig()).release();
            SubscribeThemeDao.getInstance(context).release();
            DbHolder.getInstance(context).release();
            HAS_LOGIN = false;
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
            newAlertDialogUtil.dismiss();
            appContext.exit();
        }
    }; // 确定

    private DialogInterface.OnClickListener exitButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
        }
    }; // 取消

    /**
     * Lets worker threads show a toast: they send a Message whose data Bundle holds the text under
     * content. The Handler is built while the activity is constructed, so it runs on that thread.
     */
    public Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            ToastUtil.show(message.getData().getString("content"));
        }
    };

    public static HashMap<String, Activity> activityMap = new HashMap<String, Activity>();

    private SharedPreferences sharedPreferences;
    private int screenWidth;
    private int screenHeight;
    public final static String TAG_FAKE_STATUS_BAR_VIEW = "TagFakeStatusBarView";
    public final static String TAG_MARGIN_ADDED = "TagMarginAdded";

    public static int i = 0;

    private ScreenStateMonitor mScreenObserver;

    /**
     * Pushes the layout's root view down by the status-bar height once. The TAG_MARGIN_ADDED tag
     * stops repeated setStatusBarColor calls from stacking margins; for example, a top margin of 0
     * becomes 72 for a 72px bar and stays 72. The cast relies on the content view being a
     * FrameLayout, and the step overwrites the view's own tag.
     */
    private void addMarginTopToContentChild(View mContentChild, int statusBarHeight) {
        if (mContentChild == null) {
            return;
        }
        if (!TAG_MARGIN_ADDED.equals(mContentChild.getTag())) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContentChild.getLayoutParams();
            lp.topMargin += statusBarHeight;
            mContentChild.setLayoutParams(lp);
            mContentChild.setTag(TAG_MARGIN_ADDED);
        }
    }
    private int colour;
    private ViewGroup rootview;
    public RelativeLayout topLayout;
    private ViewGroup vg;

    public Context getContext() {
        return context;
    }

    public AppContext getAppContext() {
        return this.appContext;
    }

    /**
     * On Android 8.0 (API 26) and later the base context is wrapped with the locale chosen in the
     * app; on older versions it is returned unchanged.
     */
    private Context languageWork(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? updateResources(context) : context;
    }

    public ProgressDialog getProgressDialog() {
        return pg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes first, even ahead
        // of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Logger.log(Log.DEBUG, "brookactivity ---------------Activity is " + this.getClass().getSimpleName());

        //单独设置某个Activity的主题
        setTheme();
        // Runs before anything in this onCreate sets a layout. When the content view has no child
        // yet, the margin and fitsSystemWindows steps in both colour paths are skipped by their
        // null checks.
        setBarColor();
        gestureDetector = new GestureDetector(this, new TapConfirmListener());

        newAlertDialogUtil = new DialogHelper(this);
        newAlertDialogUtil1 = new DialogHelper(this);
        // The dialog listeners and helper methods use context, so they work only after onCreate
        // has reached this point.
        context = this;
        activityContext = this;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        pg = new ProgressDialog(this);
        appContext = (AppContext) getApplication();
        // Registers with AppContext; onDestroy calls removeActivity to undo it.
        appContext.addActivity(this);

        /** 注册广播接收器 **/
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_login_out");
        // Paired with unregisterReceiver in onDestroy. The receiver is an inner class that refers
        // to this activity, so it must be unregistered when the activity is destroyed.
        AppContext.getLocalBroadcastManager().registerReceiver(receiver, filter);

        /**
         * 创建时注册广播接收者
         */
        registerScreenObserver();

        // Runs after setBarColor. On the API 21+ path, that call resets the decor view's system UI
        // visibility flags to none, so anything set here is not undone by it.
        SystemUtil.setLightStatusBar(this);
    }

    /**
     * Keeps the monitor in mScreenObserver so that onDestroy can stop it. When the screen turns
     * off, AppContext.verify() is called; turning the screen on does nothing here.
     */
    private void registerScreenObserver(){
        mScreenObserver = new ScreenStateMonitor(this);
        // 开启
        mScreenObserver.start(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenStateChanged(boolean onOrOff) {
                if (!onOrOff) {  // onOrOff 为false 即灭屏
                    appContext.verify();
                }
            }

        });
    }

    /**
     * Returns the window's decor view and also stores it in rootview.
     */
    public ViewGroup getRootview() {
        return rootview = (ViewGroup) getWindow().getDecorView();
    }

    /**
     * Reads the platform dimen status_bar_height by name. When the resource is missing,
     * getIdentifier gives 0 and the method returns 0, so callers get a zero-height bar rather than
     * an exception.
     */
    public int getStatusBarHeight(){
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0){
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Colour path for devices below Lollipop (see setBarColor). It makes the real status bar
     * translucent, puts a coloured view of the bar's height at the top of the decor view, and
     * shifts the content down by the same height. The old coloured strip is removed first, so
     * repeated calls leave a single strip.
     */
    public void setStatusBarColor(Activity statusBarActivity, int statusColor) {
        Window window = statusBarActivity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ViewGroup contentLayout =  (ViewGroup) window.findViewById(android.R.id.content);
        final View contentChild = contentLayout.getChildAt(0);

        int statusBarHeight = getStatusBarHeight();
        removeFakeStatusBarViewIfExist(statusBarActivity);
        addFakeStatusBarView(statusBarActivity, statusColor, statusBarHeight);
        addMarginTopToContentChild(contentChild, statusBarHeight);
        // With a translucent bar, a content view that fits system windows would reserve the bar's
        // space again on top of the margin just added.
        if (contentChild != null) {
            ViewCompat.setFitsSystemWindows(contentChild, false);
        }

        // If the layout has a view with the id action_bar, the content is padded by the theme's
        // actionBarSize so that it starts below that bar. If resolveAttribute returns false, the
        // padding is left as it was.
        if (statusBarActivity.findViewById(statusBarActivity.getResources().getIdentifier("action_bar", "id", statusBarActivity.getPackageName())) != null){
            TypedValue tv = new TypedValue();
            if (statusBarActivity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)){
                int actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, statusBarActivity.getResources().getDisplayMetrics());
                setContentTopPadding(statusBarActivity, actionBarSize);
            }
        }
    }

    /**
     * Replaces all four paddings: top becomes the action bar size and the other three become 0.
     */
    private void setContentTopPadding(Activity statusBarActivity, int actionBarSize) {
        ViewGroup contentView = (ViewGroup)statusBarActivity.getWindow().findViewById(android.R.id.content);
        contentView.setPadding(0, actionBarSize,  0,  0);
    }



    /**
     * Looks up the strip by TAG_FAKE_STATUS_BAR_VIEW in the decor view. Each colour call removes
     * the strip before adding a new one, so at most one exists.
     */
    private void removeFakeStatusBarViewIfExist(Activity statusBarActivity) {
        ViewGroup contentLayout =  (ViewGroup) statusBarActivity.getWindow().getDecorView();
        View fakeStatusBarView = contentLayout.findViewWithTag(TAG_FAKE_STATUS_BAR_VIEW);
        if (fakeStatusBarView != null){
            contentLayout.removeView(fakeStatusBarView);
        }
    }

    /**
     * The strip is added to the decor view with gravity TOP, so it covers only the bar area. A
     * statusBarHeight of 0 gives an invisible strip.
     */
    private View addFakeStatusBarView(Activity statusBarActivity, int statusColor, int statusBarHeight) {
        ViewGroup contentLayout =  (ViewGroup) statusBarActivity.getWindow().getDecorView();
        View statusBarView = new View(statusBarActivity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        lp.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(lp);
        statusBarView.setBackgroundColor(statusColor);
        statusBarView.setTag(TAG_FAKE_STATUS_BAR_VIEW);
        contentLayout.addView(statusBarView);
        return statusBarView;
    }

    /**
     * Undoes onCreate. It unregisters the receiver, stops the screen monitor, and nulls the fields
     * that hold dialogs, handlers and listeners so they stop keeping this activity reachable.
     * Because outHandler is nulled here, loginOut's worker copies it and null-checks it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(receiver != null){
            AppContext.getLocalBroadcastManager().unregisterReceiver(receiver);
            receiver = null;
        }
        // mScreenObserver is only set in onCreate, so this step expects onCreate to have
        // completed.
        mScreenObserver.stop();
        pg = null;
        notificationManager = null;
        newAlertDialogUtil = null;
        newAlertDialogUtil1 = null;
        enterButtonListener = null;
        exitButtonListener = null;
        enterButtonWirelessListener = null;
        exitButtonWirelessListener = null;
        enterButtonSdcardListener = null;
        exitButtonSdcardListener = null;
        loginoutButtonListener = null;
        clickListener = null;
        dialog = null;
        toastHandler.removeCallbacks(null);
        toastHandler = null;
        outHandler.removeCallbacks(null);
        outHandler = null;

        // Runs last, after the fields are cleared, so that AppContext no longer lists this
        // activity.
        appContext.removeActivity(this);
    }

    /**
     * Finds the standard top bar views by id. Either one may be missing from a layout and is then
     * skipped, and a null title keeps the layout's own text.
     */
    public void initTopBar(String title){
        backButton = (ImageButton) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.ivTitleName);
        if(backButton!=null)
            backButton.setOnClickListener(clickListener);

        if(titleView!=null && title!=null)
            titleView.setText(title);
    }

    /**
     * Unlike the back button and title, R.id.top is not null-checked. This overload therefore
     * needs a layout that contains a RelativeLayout with that id.
     */
    public void initTopBar(String title, int backgroundColor){
        initTopBar(title);

        topLayout =(RelativeLayout) this.findViewById(R.id.top);
        topLayout.setBackgroundColor(backgroundColor);
    }

    public void initTopBar(int titleId){
        initTopBar(getString(titleId));
    }

    /**
     * Back button handler that initTopBar sets. When AppContext's activity list has fewer than 2
     * entries, it opens SelranoMainActivity before finishing; for example, with a list size of 1
     * the main screen starts and then this one closes. The try/finally ensures onClickEnd runs
     * even if the body throws.
     */
    private View.OnClickListener clickListener =  new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try{
                if (v.getId() == R.id.title_back){
                    if (appContext.getActivityList().size() < 2) {
                        Intent intent = new Intent(context, SelranoMainActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            }finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    private View.OnClickListener image_shop = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                selectPicsFromGallery();
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    private View.OnClickListener cameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                selectPicsFromCamera();
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    public void showToast(String message, int length) {
        ToastUtil.showText(message);
    }

    public void showToast(String message) {
        ToastUtil.showText(message);
    }

    public static String formatMsg(String msg) {
        return null;
    }

    /**
     * 拦截分享和网页搜索的跳转
     */
    public boolean canStart(Intent intent) {
        // Intents without an action always pass. Actions are compared ignoring case:
        // ACTION_CHOOSER, ACTION_SEARCH and ACTION_WEB_SEARCH are refused with a toast and return
        // false, and all other actions return true.
        if (intent.getAction() != null) {
            String action = intent.getAction();
            Log.v("alex==========Activity", action);
            Uri data = intent.getData();
            if (data != null) {
                Log.v("alex==========Uri:", data.toString());
            }
            if (action.equalsIgnoreCase(Intent.ACTION_CHOOSER)) {
                ToastHelper.show(this, "禁止分享", 1);
                return false;
            }
            if (action.equalsIgnoreCase(Intent.ACTION_SEARCH)
                    || action.equalsIgnoreCase(Intent.ACTION_WEB_SEARCH)) {
                ToastHelper.show(this, "禁止跳转至网页搜索", 1);
                return false;
            }
        }
        return true;
    }

    /**
     * Both startActivity overloads ask canStart first. A refused intent is dropped after
     * canStart's toast, and nothing is started.
     */
    @Override
    public void startActivity(Intent intent) {
        if (!canStart(intent)) {
            return;
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (!canStart(intent)) {
            return;
        }
        super.startActivity(intent, options);
    }

    // 隐藏软键盘
    public void closeInput(View view) {
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED. A null view or
        // null service does nothing.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 提示打开网络设置
     */
    public void openWirelessSet() {
        newAlertDialogUtil.showAlertDialog("", context.getString(R.string.check_connection), context.getResources().getString(R.string.close), context.getResources().getString(R.string.setting_btn), enterButtonWirelessListener, exitButtonWirelessListener);
    }

    /**
     * 判断sdcard卡是否挂载
     */
    public boolean openMemCardSet() {
        // Returns true only when external storage is mounted read-write (MEDIA_MOUNTED). Any other
        // state, including read-only, shows the storage dialog and returns false.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        } else {
            newAlertDialogUtil.showAlertDialog("", getResources().getString(R.string.check_sdcard), context.getResources().getString(R.string.exit), context.getResources().getString(R.string.setting_btn), enterButtonSdcardListener, exitButtonSdcardListener);
            return false;
        }
    }

    /**
     * Sends a friend-add request for userJid over the IM connection on a new thread. The handler
     * gets what=0 with obj=userJid on success, or an empty what=1 when execute returns false or
     * throws. With a null connection nothing is sent and no message arrives.
     */
    public void subscribeFriend(final IMConnection connection, final String userJid,
                                final Handler callbackHandler, final InviteExtension.InviteSource type) {
        new Thread() {
            @Override
            public void run() {
                if (connection != null) {
                    ContactBean contactBean = new ContactBean(ContactBean.ContactAction.add, type);
                    contactBean.setUserJid(userJid);
                    contactBean.setInviteType(type);
                    boolean result = false;
                    try {
                        // A RemoteException leaves result false, so the failure message is sent.
                        result = connection.execute(contactBean);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    if (result) {
                        if (callbackHandler != null) {
                            Message msg = new Message();
                            msg.obj = userJid;
                            msg.what = 0;
                            callbackHandler.sendMessage(msg);
                        }
                    } else {
                        if (callbackHandler != null) {
                            callbackHandler.sendEmptyMessage(1);
                        }
                    }
                }
            }
        }.start();
    }

    // 构造出席包，不发送
    public void sendSubscribe(Presence.Type type, String to) {
        new Presence(type).setTo(to);
    }

    /**
     * 启动服务
     *
     */
    public void startService() {
        SelranoUtil.init(context);
    }

    /**
     * 停止服务
     */
    public void stopService() {
        SelranoUtil.stopService(context);
    }

    /**
     * Queues work for CollectUpdateService with the flag stored under handle_type;
     * collectUpdateToWebService uses flag 0.
     */
    public void updateToWS(int flag) {
        Intent intent = new Intent();
        intent.setClass(this, CollectUpdateService.class);
        intent.putExtra("handle_type", flag);

        CollectUpdateService.enqueueUpdate(context, intent);
    }

    public void collectUpdateToWebService() {
        updateToWS(0);
    }

    /**
     * 登录注销
     *
     */
    public void loginOut() {

        // Shows the wait dialog, logs out the remote connection on a worker thread, and then hands
        // control back to the activity's thread through outHandler to finish.
        showProgressDialog(getResources().getString(R.string.wait_for_moment));
        new Thread() {
            public void run() {
                IMConnection mRemoteConnection = NotifyService.remoteService;
                if (mRemoteConnection != null) {
                    try {
                        mRemoteConnection.logout();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // Reads outHandler once into a local because onDestroy may null the field while
                // this thread runs. In that case the result message is skipped.
                Handler handler = outHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }

            ;
        }.start();
    }

    /**
     * Runs on the activity's thread after the logout thread finishes. It clears HAS_LOGIN, logs
     * out through AppContext and closes the wait dialog; the message contents are ignored.
     */
    public Handler outHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            HAS_LOGIN = false;
            appContext.logout();
            dismissProgressDialog1();
        };
    };

    /**
     * 退出确认
     *
     */
    public void isExit() {
        newAlertDialogUtil.showAlertDialog("", context.getResources().getString(R.string.confirm_exit), context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), enterButtonListener, exitButtonListener);
    }

    /**
     * Closes whatever dialog either shared helper is showing. Both helpers are null after
     * onDestroy, hence the checks.
     */
    public void dismissProgressDialog1() {
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
        }
        if (newAlertDialogUtil1 != null) {
            newAlertDialogUtil1.dismiss();
        }
    }

    /**
     * Shown through newAlertDialogUtil, so dismissProgressDialog1 is what closes it.
     */
    private void showProgressDialog(String msg) {
        newAlertDialogUtil.showProgressDialogWithKey("", msg, null, false);
    }

    public void sentAnalyticsEvent(String ID) {
        // Records a custom analytics event under ID. onPause and onResume report this screen's
        // session to the same analytics agent.
        MobclickAgent.onEvent(this, ID);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Logger.log(Log.DEBUG, "drew  onResume");
        //---------------显示、隐藏悬浮球-------------------
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("show_ball_switch", Context.MODE_PRIVATE);
        }
        // The preferences file is opened once and kept in the field; the file and the key are both
        // named show_ball_switch. A value of 0, which is also the default when unset, calls
        // openSuspendedBall; 1 calls closeSuspendedBall; other values change nothing.
        int switchValue = sharedPreferences.getInt("show_ball_switch", 0);
        if (switchValue == 0) {
            openSuspendedBall();
        } else if (switchValue == 1) {
            closeSuspendedBall();
        }

        // 恢复剪贴板
        appContext.reductionClipBoard();

        // Applies only from Android 12 (API 31). If fine location is not granted, the settings
        // dialog appears again on every resume until it is granted.
        if (android.os.Build.VERSION.SDK_INT > 30) {
            int result = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if(result != PackageManager.PERMISSION_GRANTED){
                Logger.log(Log.DEBUG, "ellis確認權限");
                showLocPermissionDialog();
            }
        }

    }

    /**
     * Single-button dialog whose button opens this app's details page through settingListener.
     */
    private void showLocPermissionDialog(){
        DialogHelper dialogHelper = new DialogHelper(context);
        dialogHelper.showMessageDialog("", context.getResources().getString(R.string.location_fine_permission),
                context.getResources().getString(R.string.setting_btn), settingListener);
    }

    /**
     * 跳转到本应用的详情设置页面
     */
    public DialogInterface.OnClickListener settingListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismissProgressDialog1();
            // The package: URI names this app, so ACTION_APPLICATION_DETAILS_SETTINGS opens this
            // app's own page, where permissions can be granted. The shared dialogs are closed
            // first.
            Uri packageURI = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            startActivity(intent);
        }
    };

    /**
     * 取消按钮被按下触发的方法
     */
    public DialogInterface.OnClickListener cancleListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismissProgressDialog1();
        }
    };
    /**
     * Works like cancleListener, but also finishes the screen.
     */
    public DialogInterface.OnClickListener cancleListener2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismissProgressDialog1();
            finish();
        }
    };

    /**
     * A new helper is built on each call. Its buttons either open this app's details page or just
     * close the shared dialogs.
     */
    public void showPermissionDialog(String msg){
        DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.showAlertDialogNotCancelable("", msg, context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.setting_btn), settingListener, cancleListener );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press finishes the screen and consumes the event. Auto-repeats from a held
        // key (repeat count above 0) and all other keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    //用于保存分词开关设置
    public void saveSliptSwitch(ConfigOptions settings,
                                final List<String> buddyList) {
        // Saves locally first. The upload runs only while AppContext.isSettingChange() is true,
        // and sendToWeb clears that flag after a successful upload, so unchanged settings are not
        // sent again.
        SelranoUtil.saveUserSettings(settings, context);
        Logger.log(Log.DEBUG, "finn0920   p945    AppContext.isSettingChange()="+AppContext.isSettingChange());
        if (AppContext.isSettingChange()) {
            sendToWeb(buddyList);
        }
    }

    //对向web service发送设置数据进行提取封装，方便使用
    public void sendToWeb(final List<String> buddyList) {
        // Does nothing when offline and leaves the change flag set, so a later save tries the
        // upload again.
        if(SystemUtil.isNetworkConnected(context)){
            new Thread(new Runnable() {
                // The RecordReader is a field of the Runnable, so it is built on the calling
                // thread when the Runnable is created; only the upload runs on the new thread.
                RecordReader reader = new RecordReader(BaseActivity.this);
                @Override
                public void run() {
                    // Uploads the stored settings, read again here rather than taken from the
                    // object given to saveSliptSwitch, together with the buddy list. The login
                    // config's getDefaultTitle is passed after the listener.
                    ConfigOptions settings = getSliptSwitch();
                    DefaultResultListener listener = new DefaultResultListener();
                    String paramer = getLoginConfig().getDefaultTitle();
                    //以下执行上传操作
                    String returnString = reader.saveOrUpdateSetting(listener,
                            paramer, settings,
                            buddyList);
                    // A null result or the text false counts as failure: nothing is stored and the
                    // change flag stays set.
                    if(returnString!=null && !returnString.equals("false")){
                        // userPrefsName is computed once and cached in the static field. It is the
                        // username stored in fsc_login_set, prefixed with ite or internal
                        // depending on what ConfigProperty.i() returns; for example, user1 under
                        // the first branch gives iteuser1. With no stored username, the prefixed
                        // forms end in the text null.
                        if(SelranoUtil.userPrefsName == null){
                            SharedPreferences preferences = context
                                    .getSharedPreferences(
                                            "fsc_login_set",
                                            Context.MODE_PRIVATE);
                            if (ConfigProperty.i().toLowerCase().contains("qa")) {
                                SelranoUtil.userPrefsName = "ite"
                                        + preferences.getString("username", null);
                            } else if (ConfigProperty.i().contains("10.134")) {
                                SelranoUtil.userPrefsName = "internal"
                                        + preferences.getString("username", null);
                            } else {
                                SelranoUtil.userPrefsName = preferences.getString("username", null);
                            }
                        }
                        SharedPreferences preferences = context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
                        // commit writes synchronously, which is acceptable here because this runs
                        // on the worker thread. The returned string goes under
                        // sava_spilt_switch_time in the account's own preferences.
                        preferences.edit().putString("sava_spilt_switch_time", returnString).commit();
                        AppContext.setSettingChange(false);
                    }
                }
            }).start();
        }
    }

    //用来读取分词开关设置
    public ConfigOptions getSliptSwitch() {
        return SelranoUtil.loadUserSettings(context);
    }

    //用来读取登录配置信息
    public PreferenceConfig getLoginConfig() {
        return SelranoUtil.getLoginConfig(context);
    }

    //用来保存登录配置信息
    // Reloaded, the account's own settings (SelranoUtil.userPrefsName) follow the stored account.
    public void saveLoginConfig(PreferenceConfig config) {
        SelranoUtil.saveLoginConfig(context, config);
        SelranoUtil.loadLoginConfig(context, true);
    }

    //用来判断分词开关是否更改过
    public boolean splitSwitchIsChange(ConfigOptions settings) {
        // Returns true when the stored settings differ from the given ones, as decided by
        // ConfigOptions.differsFrom.
        return getSliptSwitch().differsFrom(settings);
    }

    /** Makes the status bar transparent and lets the screen's content draw under it. */
    public static void transparentAndCoverStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN starts the content at the screen's top edge, and LAYOUT_STABLE keeps
        // the insets the same as system bars hide or show.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** The top bar's back button (R.id.title_back), where the screen has one, closes the screen. */
    public void setBackButton() {
        View back = findViewById(R.id.title_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /** Shows the app's language (R.id.local_language) on the sign-in screens that have the language choice. */
    public void setLanguageTxt() {
        TextView languageText = (TextView) findViewById(R.id.local_language);
        if (languageText == null) {
            return;
        }
        // 0 follow system, 1 simplified Chinese, 2 traditional Chinese, 3 English, 4 Japanese
        int language = SelranoUtil.loadUserSettings(this).getHeight();
        if (language == 1) {
            languageText.setText(R.string.simplified_chinese);
        } else if (language == 2) {
            languageText.setText(R.string.traditional_chinese);
        } else if (language == 3) {
            languageText.setText("English");
        } else if (language == 4) {
            languageText.setText("日本語");
        } else {
            languageText.setText(R.string.follow_system);
        }
    }

    /** The language choice (R.id.language_layout) opens the language screen. */
    public void setLanguageBtn() {
        View languageButton = findViewById(R.id.language_layout);
        if (languageButton != null) {
            languageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(BaseActivity.this, LanguageActivity.class));
                }
            });
        }
    }

    public static void openSuspendedBall(){
    }

    public static void closeSuspendedBall(){
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Every screen that extends this class calls AppContext.setCheck when it stops; onStart
        // calls AppContext.checkLock.
        appContext.setCheck();
    }

    @Override
    protected void onStart() {
        // The lock check runs on each start, after super.onStart.
        super.onStart();

        /** check before all activitys */
        appContext.checkLock();
    }

    private GestureDetector gestureDetector;

    /**
     * Simple OnGestureListener implemention, adapt interface.
     *
     */
    public class TapConfirmListener extends GestureDetector.SimpleOnGestureListener
    {
        /**
         * Returning true marks confirmed single taps as handled; other gestures keep
         * SimpleOnGestureListener's default result of false.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            return true;
        }
    }

    /**
     * 单独设置某个Activity的主题
     */
    private void setTheme() {
        // Applies the theme id held by AppContext. It runs in onCreate before setBarColor and
        // before this class inflates anything, because a theme set later does not restyle views
        // that already exist.
        setTheme(((AppContext) getApplication()).getThemeId());
    }

    /**
     * Colour path for Lollipop and later. It drops translucency, has the window draw the bar
     * background itself (setStatusBarColor needs this), sets the colour, and resets system UI
     * flags to none. The content's first child is then set not to fit system windows, and insets
     * are requested again.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setMyStatusBarColor(Activity activity, int statusColor){
        final Window window = activity.getWindow();

        //取消设置Translucent状态
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        //设置StatusBar颜色
        window.setStatusBarColor(statusColor);

        //通过设置SystemUiVisibility，来设置statusBar中字体颜色。
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_VISIBLE);

        // 对需要调整状态栏高度的layout做一些设置
        ViewGroup mContentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {

            ViewCompat.setFitsSystemWindows(mChildView, false);
            ViewCompat.requestApplyInsets(mChildView);
        }

    }

    private int bottom_move;
    private int bottom_down;
    private int top_move;
    private int top_down;
    private int right_move;
    private int right_down;
    private int left_move;
    private int left_down;
    private int dx;
    private int dy;

    private int lastX;
    private int lastY;

    private void setBarColor() {
        // The theme index from AppContext picks the colour: 0 and 1 use fixed colours and 2 uses
        // the main page top bar colour resource. Any other index leaves the status bar untouched.
        colour = AppContext.getThemeIndex();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (colour == 0) {
                setStatusBarColor(this, Color.parseColor("#854fbf"));
            } else if (colour == 1) {
                setStatusBarColor(this, Color.parseColor("#202020"));
            } else if(colour == 2){
                setStatusBarColor(this,getResources().getColor(R.color.selrano_mainpage_top_bar_bg_color));
            }
        } else {
            if (colour == 0) {
                setMyStatusBarColor(this, Color.parseColor("#854fbf"));
            } else if (colour == 1) {
                setMyStatusBarColor(this, Color.parseColor("#202020"));
            } else if(colour == 2){
                setMyStatusBarColor(this,getResources().getColor(R.color.selrano_mainpage_top_bar_bg_color));
            }
        }
    }

    public Uri getFileUri() {
        File outputImage = new File(cutLocation);

        if (!outputImage.exists()) {
            try {
                if (!outputImage.getParentFile().exists()) {
                    outputImage.getParentFile().mkdirs();
                }
                outputImage.createNewFile();

            } catch (IOException e) {

            }
        }
        return Uri.fromFile(outputImage);
    }

    /**
     * Rewrites the image at uri's path upright. It reads the EXIF rotation, decodes at
     * inSampleSize 4 (a quarter of each side, so 4000×3000 becomes 1000×750), and passes the
     * bitmap and angle to ImageUtils.saveRotatedBitmap with the target folder and name. A failed
     * or out-of-memory decode passes a null bitmap on.
     */
    public boolean modifyImageOrientation(Uri uri,String urlFile,String fineName ) {
        int degree = ImageUtils.readExifRotation(uri.getPath());
        Logger.log(Log.DEBUG, "AAAA ---------modifyImageOrientation uri "+uri.getPath());
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 4;
        try {
            bitmap = BitmapFactory.decodeFile(uri.getPath(),
                    opts);
        } catch (OutOfMemoryError e) {
            Logger.log(Log.DEBUG, "AAAA ---------modifyImageOrientation OutOfMemoryError "+e.getMessage());
            e.printStackTrace();
        }
        return ImageUtils.saveRotatedBitmap(bitmap, degree, urlFile, fineName);
    }

    /**
     * Same as the Uri version, except that it decodes at full size. An OutOfMemoryError leaves a
     * null bitmap, which is passed on.
     */
    public boolean modifyImageOrientationWithoutSimple(Uri uri,String urlFile,String fineName ) {
        int degree = ImageUtils.readExifRotation(uri.getPath());
        Logger.log(Log.DEBUG, "AAAA ---------modifyImageOrientation uri "+uri.getPath());
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        try {
            bitmap = BitmapFactory.decodeFile(uri.getPath(),
                    opts);
        } catch (OutOfMemoryError e) {
            Logger.log(Log.DEBUG, "AAAA ---------modifyImageOrientation OutOfMemoryError "+e.getMessage());
            e.printStackTrace();
        }
        return ImageUtils.saveRotatedBitmap(bitmap, degree, urlFile, fineName);
    }

    /**
     * 图片方向调整
     *
     * @param uri 原图片的路径
     * @return 调整是否成功
     */
    public boolean modifyImageOrientation(String uri, String urlFile, String fineName) {
        // Takes a plain file path and samples by 3. The decoder may round the sample size down to
        // a power of two, so 3 can act as 2.
        int degree = ImageUtils.readExifRotation(uri);
        Logger.log(Log.DEBUG, "hale ---------modifyImageOrientation uri " + uri);
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 3;
        try {
            bitmap = BitmapFactory.decodeFile(uri,
                    opts);
        } catch (OutOfMemoryError e) {
            Logger.log(Log.DEBUG, "hale ---------modifyImageOrientation OutOfMemoryError " + e.getMessage());
            e.printStackTrace();
        }
        return ImageUtils.saveRotatedBitmap(bitmap, degree, urlFile, fineName);
    }

    /**
     * 启动图片裁剪，即到放大缩小的一系列操作
     */
    public void startPhotoZoom(Uri uri) {
        Logger.log(Log.DEBUG, "gray================BaseActivity==startPhotoZoom========== == ");
        // Requests a square crop (aspect 1:1) scaled to 1024×1024. The result is written as a PNG
        // to cutLocation through getFileUri() instead of being returned in the result intent,
        // since return-data is false.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 1024);
        intent.putExtra("outputY", 1024);
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

        intent.putExtra("noFaceDetection", true);

        // appContext.setVerify(false) is called before leaving for the crop app. Request code 2
        // equals RESULT_REQUEST_CODE.
        appContext.setVerify(false);

        startActivityForResult(intent, 2);
    }

    /**
     * Deletes depth-first, removing children before their directory, because File.delete fails on
     * a non-empty directory. If listFiles returns null, the method goes straight to deleting the
     * directory itself; failures are not reported.
     */
    public void recursiveDelete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    recursiveDelete(child);
                }
            }
        }
        file.delete();
    }

    protected void parserIntent() {}

    /** Hooks where a screen reads its intent extras (called from its own onCreate). */
    protected void readArguments() {}

    protected void initIntentData() {}

    /** Frees the views under root (drawable callbacks, child views) before the screen goes. */
    public void releaseViews(View root) {
        unbindDrawables(root);
    }

    public void getImageToView(Intent data) {
    }

    /**
     * Walks the view tree. It detaches each background's callback so the drawable stops referring
     * to its view, recurses into the children, and then empties each ViewGroup with
     * removeAllViewsInLayout. Children are visited before their parent is emptied; emptying first
     * would leave them unvisited. A null view is ignored.
     */
    public void unbindDrawables(View view) {
        if(view == null){
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViewsInLayout();
        }
    }

    /**
     * Looks up the DATA column for a content URI and returns an empty string when there is no
     * cursor or no row. getColumnIndexOrThrow throws if the provider lacks the column.
     * managedQuery ties the cursor to the activity, so it is closed by hand only below API 14.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        String ret = "";
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(proj[0]);
            if (cursor.moveToFirst()) {
                ret = cursor.getString(column_index);
            }
            //新版本的4.0版本处理返回Cursor方式发生相应的变更
            try{
                if(Integer.parseInt(Build.VERSION.SDK) < 14)
                    cursor.close();
            } catch(Exception e) {}
        }
        return ret;
    }

    /**
     * 调用相机拍照
     */
    public void selectPicsFromCamera() {
        // Uses the same folder and file name as tempImgFilePath.
        String fileName = tempImgName + ".png";
        String filePath = AppConfig.externalFilesPath + File.separator + ImageUtils.accountImgDir;
        selectPicsFromCamera(filePath, fileName);
    }

    public void selectPicsFromCamera(String filePath, String fileName) {
        try {
            // When storage is not mounted, openMemCardSet shows its storage dialog and the toast
            // below appears as well.
            if (openMemCardSet()) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File fileDir = new File(filePath);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                String tempFilePath = filePath + File.separator + fileName;
                // This local shadows the tempHeadImg field, which stays unchanged.
                File tempHeadImg = new File(tempFilePath);

                // EXTRA_OUTPUT makes the camera write the full image to this file; the path extra
                // repeats the location as a string. Request code 1 equals CAMERA_REQUEST_CODE.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempHeadImg));

                Logger.log(Log.DEBUG, "casey_bg================tempHeadImg=" + tempHeadImg);
                intent.putExtra("path", tempFilePath);
                Logger.log(Log.DEBUG, "casey_bg================tempFilePath=" + tempFilePath);
                startActivityForResult(intent, 1);
            } else {
                ToastUtil.show(getResources().getString(R.string.insert_sdcard));
            }
        } catch (Exception e) {
            // Any exception, such as there being no camera app to handle the intent, is only
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * 选中相册 返回图片
     *
     */
    public void selectPicsFromGallery() {
        try {
            Intent intent = new Intent();
            /* 选择图片 */
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // 表示打开其余的图库和系统本身带有的图库
            startActivityForResult(intent, IMAGE_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Uri getFileUri(File f) {

        if (Build.VERSION.SDK_INT >= 24) {
            return getImageContentUri(context, f);
        } else {
            return Uri.fromFile(f);
        }
    }

    private static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }


    /**
     * 从sdcard 上面读取图片Bitmap
     *
     */
    public Bitmap decodeFile(File f) throws FileNotFoundException {
        // decode image size

        InputStream inputStream = new FileInputStream(f);
        // The first pass reads only the image size (inJustDecodeBounds) without allocating pixels.
        // That stream is then closed, and a fresh one is opened for the real decode.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;// 只是获取了下需要的参数
        BitmapFactory.decodeStream(inputStream, null, o);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Find the correct scale value.
        final int REQUIRED_SIZE = 6000; //图片解析的最大尺寸，超过该尺寸则开始图片压缩
        // Raises scale until pixels divided by scale squared is at most 6000. Example: 400×300 is
        // 120000 pixels; scale 4 gives 7500, still above 6000, and scale 5 gives 4800, so
        // inSampleSize becomes 5, which the decoder may round down to 4.
        int scale = 1;
        final int imgPixelCount = o.outWidth * o.outHeight;
        while (imgPixelCount * (1 / Math.pow(scale, 2)) > REQUIRED_SIZE) {
            scale++;
        }

        // decode with inSampleSize
        InputStream inputStream2 = new FileInputStream(f);
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 and has no alpha. An
        // OutOfMemoryError leaves b null.
        o2.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap b = null;
        try {
            b = BitmapFactory.decodeStream(inputStream2, null, o2);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Applies the EXIF rotation by copying into a rotated, filtered bitmap. This is skipped
        // for angle 0 or a failed decode.
        int angle = ImageUtils.readExifRotation(f.getAbsolutePath());
        if (angle != 0 && b != null) {
            Matrix mat = new Matrix();
            mat.postRotate(angle);
            b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),mat,true);
        }
        try {
            inputStream2.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    public void showSuspendedMemu(View v) {
        PopupMenu popup = new PopupMenu(BaseActivity.this, v);
        popup.getMenuInflater().inflate(R.menu.suspendedball, popup.getMenu());
        try {
            // PopupMenu does not show item icons by default. Reflection finds its mPopup helper
            // and calls setForceShowIcon(true); if the field or the method is absent, the
            // exception is printed and the menu shows without icons.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class
                            .forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // PopupMenu的项目点击监听事件
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_Phone:
                        Uri uri = Uri.parse("tel:" + "10086");
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        // ACTION_CALL dials directly and needs CALL_PHONE. Without that grant the
                        // item returns without calling.
                        if (ContextCompat.checkSelfPermission(BaseActivity.this,
                                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return false;
                        }
                        startActivity(intent);
                        break;

                    case R.id.menu_Send_message:
                        // Without SEND_SMS the item does nothing and no message is sent.
                        if (ContextCompat.checkSelfPermission(BaseActivity.this,
                                Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                            return false;
                        }
                        // divideMessage splits the text into parts that each fit one SMS, and
                        // every part goes to the same number. The toast follows the hand-off to
                        // SmsManager; no sent or delivery intents are passed, so it does not wait
                        // for delivery.
                        SmsManager smsManager = SmsManager.getDefault();
                        List<String> divideContents = smsManager
                                .divideMessage("10086");
                        for (String text : divideContents) {
                            smsManager.sendTextMessage("10086", null, text, null, null);
                        }
                        ToastHelper.show(BaseActivity.this, "发送成功", 1);
                        break;
                }
                // Every path returns false, reporting the click as not consumed by this listener.
                return false;
            }
        });

        popup.show();
    }

    /**
     * Builds a context whose configuration uses the locale from SelranoUtil.getLocale. A null
     * locale means no override, and the given context is returned.
     */
    private Context updateResources(Context context) {

        Resources resources = context.getResources();

        Locale locale = SelranoUtil.getLocale(context);
        if (locale == null)
            return context;

        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));

        return context.createConfigurationContext(configuration);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so on API 26 and later every resource lookup in
        // this activity already uses the chosen locale.
        super.attachBaseContext(languageWork(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // AppContext.isHorizontal records the last orientation handled and is shared by all
        // screens. Landscape proceeds only if the flag was false and portrait only if it was true,
        // so repeated callbacks for the same orientation on any screen return early.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            if (AppContext.isHorizontal) {
                return;
            }else {
                AppContext.isHorizontal = true;
            }
            Logger.log(Log.DEBUG, "drew  onConfigurationChanged  ==============");
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (AppContext.isHorizontal) {
                AppContext.isHorizontal = false;
            }else {
                return;
            }
            Logger.log(Log.DEBUG, "drew  onConfigurationChanged  |||||||||||||||");
        }

        //设置判断屏幕方向，悬浮球自适应方向
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            int oldLeft = AppContext.suspendedBallLeft;
            int oldRight = AppContext.suspendedBallRight;
            int oldTop = AppContext.suspendedBallTop;
            int oldBottom = AppContext.suspendedBallBottom;

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int currentWidth = displayMetrics.widthPixels;
            int currentHeight = displayMetrics.heightPixels;
            Logger.log(Log.DEBUG, "drew  onConfigurationChanged      widthPixels "+currentWidth);
            Logger.log(Log.DEBUG, "drew  onConfigurationChanged      heightPixels "+currentHeight);
            Logger.log(Log.DEBUG, "drew  onConfigurationChanged      oldPoint "+oldLeft+", "+oldTop);

            // Rescales the floating ball's left and top by the new width-to-height ratio,
            // multiplying before the integer division. Example: from 1080×1920 portrait to
            // 1920×1080 landscape, left 540 becomes 540*1920/1080 = 960 and top 1600 becomes
            // 1600*1080/1920 = 900. Right and bottom are set 50dp beyond, converted to pixels with
            // DensityUtil.dpToPx.
            AppContext.suspendedBallLeft = oldLeft * currentWidth / currentHeight;
            AppContext.suspendedBallRight = oldLeft * currentWidth / currentHeight + DensityUtil.dpToPx(getAppContext().getResources(), 50);
            AppContext.suspendedBallTop = oldTop * currentHeight / currentWidth;
            AppContext.suspendedBallBottom = oldTop * currentHeight / currentWidth + DensityUtil.dpToPx(getAppContext().getResources(), 50);

            // Keeps the ball on screen: when the right or bottom edge passes the width or height,
            // that edge moves to the screen edge and the opposite edge sits 50dp back. Example:
            // width 1080 and left 1050 with a 150px ball give right 1200, which becomes 1080 with
            // left 930.
            if (AppContext.suspendedBallRight > currentWidth) {
                AppContext.suspendedBallRight = currentWidth;
                AppContext.suspendedBallLeft = currentWidth - DensityUtil.dpToPx(getAppContext().getResources(), 50);
            }

            if (AppContext.suspendedBallBottom > currentHeight) {
                AppContext.suspendedBallBottom = currentHeight;
                AppContext.suspendedBallTop = currentHeight - DensityUtil.dpToPx(getAppContext().getResources(), 50);
            }


        }
    }

}
