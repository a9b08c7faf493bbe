/*
 * Provides the shared base for the app's screens: onCreate applies the app theme, creates a
 * DialogHelper and a ProgressDialog, registers the activity with AppContext, listens on the local
 * broadcast manager for "action_login_out", and starts a screen-state monitor, and onDestroy
 * undoes each of these. The lifecycle callbacks report to MobclickAgent, turn the suspended ball
 * on or off from a preference, and call AppContext's lock check and setCheck. The helpers color
 * the status bar with an injected view and a top margin, decode image files with downsampling and
 * EXIF rotation, wrap the base context in the chosen locale, and show confirm dialogs whose
 * listeners log out, exit or open settings. Many helpers read the context field, which is only set
 * in onCreate, so they must run after it.
 */
package com.raltarel.civetphone.app.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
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
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import callback.BaseActivityCallback;
import callback.ActivityCallback;
import trace.ClickTracer;
import app.contact.ImageCache;
import app.dialog.DialogHelper;
import logging.Logger;
import app.model2.ConfigOptions;
import app.model2.PreferenceConfig;
import app.api.DefaultResultListener;
import app.store.ConferenceDao;
import app.store.ContacterManager;
import app.store.DbHolder;
import app.store.MessageDao;
import app.store.NoticeManager;
import app.store.RecommendManager;
import app.store.SubscribeManager2;
import app.store.SubscribeThemeDao2;
import app.store.VCardRemoteManager;
import app.util.SelranoUtil;
import app.util.ImageUtils;
import app.util.SystemUtil;
import util.ToastHelper;
import api.bridge.RecordReader;
import screenshot.monitor.ScreenStateMonitor;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.CollectUpdateService;
import com.raltarel.civetphone.app.ui.FaceActivity;
import com.raltarel.civetphone.app.ui.LockActivity;
import com.raltarel.civetphone.model.bean.UserInfo;
import com.raltarel.civetphone.util.AccountUtil;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import com.raltarel.view.widget.DensityUtil;
import app.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
 * 本程序界面的基类
 */
@SuppressLint("NewApi")
public class BaseFragmentActivity extends FragmentActivity implements
        BaseActivityCallback, ActivityCallback {

    /**
     * Tag on the injected status bar view, used by removeFakeStatusBar to find it; because
     * setStatusBarColor removes before it adds, repeated calls replace the view instead of
     * stacking more.
     */
    public static final String TAG_FAKE_STATUS_BAR_VIEW = "TagFakeStatusBarView";
    /**
     * Tag set on the content child after its top margin has grown, so addTopMargin adds the status
     * bar height only once; setting it overwrites any tag the view already had.
     */
    public static final String TAG_MARGIN_ADDED = "TagMarginAdded";

    /** 获取图库图片标志. */
    public final static int IMAGE_REQUEST_CODE = 0;
    /** 本地应用拍摄图片标志. */
    public final static int CAMERA_REQUEST_CODE = 1;
    public static final int RESULT_REQUEST_CODE = 2;
    public static final int VIDEO_REQUEST_CODE = 3;
    public static final int SIZE_GROUP_RESULT_CODE = 39;

    public static final int NEW_GROUP_RESULT_CODE = 33;
    public static final int DEL_GROUP_RESULT_CODE = 71;


    public TextView titleName;
    /** The top bar's title and back button, where a screen binds them. */
    public TextView titleView;
    public ImageButton backButton;
    /**
     * Set to this in onCreate and null before that, so getLoginConfig, syncSplitSwitch, the dialog
     * helpers and collectUpdateToWebService need onCreate to have run.
     */
    public Context context = null;
    public ViewGroup rootView = null;
    public ProgressDialog progressDialog = null;
    public DialogHelper dialogHelper;
    public AppContext appContext;
    public ImageButton titleBackButton;
    public SharedPreferences showBallPrefs;
    /**
     * Created and started by initVerifier during onCreate, and stopped in onDestroy.
     */
    public ScreenStateMonitor loginVerifier;
    /**
     * Static, so its value is shared by every screen; in this class only logoutAllListener sets
     * it, and it sets it to false.
     */
    public static boolean HAS_LOGIN = false;

    private void applyTheme() {
        // The theme id comes from AppContext; onCreate calls this before subclasses inflate their
        // layouts, which is when a theme takes effect.
        setTheme(((AppContext) getApplication()).getThemeId());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context becomes this activity's base, so its resource lookups use the locale
        // that SelranoUtil returns; this runs before onCreate, so it relies only on the context
        // passed in.
        super.attachBaseContext(wrapLocaleContext(newBase));
    }

    /**
     * Adds a plain colored View at the top of the decor view, as tall as the status bar, which
     * shows behind a translucent status bar. Each call adds one more view, and nothing here
     * removes an earlier one.
     */
    public final View addFakeStatusBar(Activity activity, int color, int statusBarHeight) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View fakeStatusBar = new View(activity);
        //指定假状态栏的高度，其实就是真正状态栏的高度
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        lp.gravity = Gravity.TOP;
        fakeStatusBar.setLayoutParams(lp);
        fakeStatusBar.setBackgroundColor(color);
        // 打个标记
        fakeStatusBar.setTag(TAG_FAKE_STATUS_BAR_VIEW);

        decorView.addView(fakeStatusBar);
        return fakeStatusBar;
    }

    /**
     * 隐藏软键盘
     */
    public void closeInput() {

        Context context = this;
        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs the window token of the focused view, so nothing is hidden when no view has
        // focus; HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly.
        if (inputMgr != null && getCurrentFocus() != null) {
            inputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** The signed-in account (userId, jid, domain). */
    public AccountUtil getLoginUser() {
        return AccountUtil.getInstance(this);
    }

    /** The signed-in user's profile (jid, name, nickname). */
    public UserInfo getUserInfo() {
        return UserInfo.getInstance(this);
    }

    public AppHelper getAppHelper() {
        // Returns a new helper on each call; it holds only this activity as its context.
        return new AppHelper(this);
    }

    /** Looks at the apps installed on the device. */
    public static class AppHelper {
        private final Context context;

        public AppHelper(Context context) {
            this.context = context;
        }

        public boolean isInstalled(String packageName) {
            // A null or empty name returns false without asking the package manager; otherwise a
            // NameNotFoundException from getPackageInfo means the package is not installed.
            if (packageName == null || packageName.isEmpty()) {
                return false;
            }
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    public void collectUpdateToWebService() {
        // The intent names CollectUpdateService explicitly; start receives the context field,
        // which is null until onCreate runs.
        Intent intent = new Intent();
        intent.setClass(BaseFragmentActivity.this, CollectUpdateService.class);
        CollectUpdateService.start(context, intent);
    }

    // 直接通过图片路径进行获取图片，并不使用URI
    public Bitmap decodeFile(File f) throws FileNotFoundException {
        // Opening the file is the only step that throws FileNotFoundException. The first pass sets
        // only inJustDecodeBounds, so it fills outWidth and outHeight without allocating pixels.
        // The stream is then closed and a second one is opened, because the first pass has read
        // through it.
        InputStream in = new FileInputStream(f);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, opts);

        try {
            in.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // 获取原始图片的宽度和高度
        int netxWidth = opts.outWidth;
        int nextHeight = opts.outHeight;

        // 图片等比例压缩，计算缩放比例
        int scale = 1;
        // Shrinks until the decoded bitmap fits under 2,000,000 bytes at 4 bytes per ARGB_8888
        // pixel. Each side is divided separately with integer division. For a 4000x3000 image,
        // scale 4 gives 1000*750*4 = 3,000,000 bytes, and scale 8 gives 500*375*4 = 750,000, so
        // scale ends at 8. The scale doubles each step because the decoder uses powers of two. If
        // the bounds pass fails, outWidth and outHeight are -1, the product is 4, and scale stays 1.
        while (netxWidth / scale * (nextHeight / scale) * 4 >= 2 * 1000 * 1000) {
            scale *= 2;
        }

        // 按缩放比例解码图片
        InputStream inputStream = new FileInputStream(f);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap = null;
        // An OutOfMemoryError is caught and printed, so the caller gets null instead of an error.
        try {
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // The EXIF rotation is read from the file path. When it is nonzero and decoding worked, a
        // rotated, filtered copy replaces the bitmap; at 90 degrees a 500x375 bitmap becomes
        // 375x500.
        int rotation = ImageUtils.readExifRotation(f.getAbsolutePath());
        if (rotation != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public void dismissProgressDialog1() {
        // Dismisses through dialogHelper, not progressDialog; the null check matters because
        // onDestroy sets dialogHelper to null.
        if (dialogHelper != null) {
            dialogHelper.dismiss();
        }
    }

    public final Context wrapLocaleContext(Context context) {
        // Below API 26 the base context is returned unchanged. From API 26 on, applyLocale puts
        // the app-chosen locale into a configuration context.
        if (Build.VERSION.SDK_INT < 26) {
            return context;
        } else {
            return applyLocale(context);
        }
    }

    public final void initVerifier() {
        // appContext must already be set, because the listener calls it; onCreate assigns
        // appContext before it calls this. Only a screen-off change (onOff false) triggers
        // appContext.verify(); turning the screen on does nothing here.
        loginVerifier = new ScreenStateMonitor(this);
        loginVerifier.start(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenStateChanged(boolean onOff) {
                if (!onOff) {
                    appContext.verify();
                }
            }
        });
    }

    public AppContext getAppContext() {
        return appContext;
    }

    public Context getContext() {
        return context;
    }

    public PreferenceConfig getLoginConfig() {
        return SelranoUtil.getLoginConfig(context);
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public ViewGroup getRootview() {
        // Reassigns the rootView field from the decor view on every call, so the field stays null
        // until this is first called.
        rootView = (ViewGroup) getWindow().getDecorView();
        return rootView;
    }

    public ConfigOptions getSliptSwitch() {
        return SelranoUtil.getSplitSwitch(context);
    }

    public int getStatusBarHeight() {
        // Looks up the framework dimen by name. getIdentifier returns 0 when it is not found, and
        // the height is then 0, so setStatusBarColor adds a zero-height bar and no extra margin.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public final void removeFakeStatusBar(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // findViewWithTag returns the first match only; with the remove-then-add order in
        // setStatusBarColor there is at most one to find.
        View fakeView = decorView.findViewWithTag(TAG_FAKE_STATUS_BAR_VIEW);
        if (null != fakeView) {
            decorView.removeView(fakeView);
        }
    }

    /**
     * Does nothing without a network. Otherwise it uploads the current switches and the removed
     * items on a new background thread. On success it stores the returned time and clears
     * AppContext's setting-change flag. A null or "false" result leaves the flag set, so the next
     * saveSliptSwitch tries the sync again.
     */
    public void syncSplitSwitch(final List<String> removedItems) {

        if (!SystemUtil.isNetworkAvailable(context)) {
            return;
        }

        new Thread(new Runnable() {
            // Constructed when the Runnable is created, on the calling thread, with the context
            // field.
            public RecordReader recordReader = new RecordReader(context);

            @Override
            public void run() {
                // 同步服务器最后一次更新日期，同步成功后返回的日期设置到本地
                ConfigOptions refs = getSliptSwitch();
                String updateDateTime = recordReader.saveOrUpdateSetting(new DefaultResultListener(),
                        getLoginConfig().getUser(), refs, removedItems);

                // 如果没有同步到服务器则不更新数据
                if (null != updateDateTime && !updateDateTime.equals("false")) {
                    // The per-user preferences file name is computed once and then kept in a
                    // static on SelranoUtil. The prefix depends on ConfigProperty.i(): text
                    // containing "qa" in any case gives "ite", text containing "10.134" gives
                    // "internal", and anything else gives no prefix. For username "u1" under a QA
                    // config, the file name is "iteu1".
                    if (SelranoUtil.userPrefsName == null) {
                        SharedPreferences preferences = context.getSharedPreferences("fsc_login_set", 0);
                        if (ConfigProperty.i().toLowerCase().contains("qa")) {
                            SelranoUtil.userPrefsName = "ite" + preferences.getString("username", null);
                        } else if (ConfigProperty.i().contains("10.134")) {
                            SelranoUtil.userPrefsName = "internal" + preferences.getString("username", null);
                        } else {
                            SelranoUtil.userPrefsName = preferences.getString("username", null);
                        }
                    }
                    // commit writes synchronously, which is acceptable on this background thread.
                    // The key "sava_spilt_switch_time" is matched exactly as written, so changing
                    // its spelling would stop earlier saved times from being found.
                    context.getSharedPreferences(SelranoUtil.userPrefsName, 0)
                            .edit()
                            .putString("sava_spilt_switch_time",
                                    updateDateTime).commit();
                    AppContext.setSettingChange(false);
                }
            }
        }).start();
    }

    // 顶部条 init
    public void initTopBar(String strName) {
        // Views are looked up in the current content view, so this must run after setContentView.
        // A layout that lacks an id yields null, which the checks below skip.
        titleBackButton = (ImageButton) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.ivTitleName);
        RelativeLayout logTitle = (RelativeLayout) findViewById(R.id.main_head);

        if (titleBackButton != null) {
            titleBackButton.setOnClickListener(titleBackListener);
        }

        // A null title leaves the existing text unchanged.
        if (titleName != null && strName != null) {
            titleName.setText(strName);
        }
    }

    /** Sets the title bar's text (see initTopBar). */
    public void setTitleText(String titleText) {
        // Goes through initTopBar, so it also binds titleBackListener to the back button again.
        initTopBar(titleText);
    }

    /** Reads what the screen shows before its views are bound (the screens that need it override it). */
    protected void loadData() {
    }

    /** Frees the view's drawable before the screen goes. */
    public void releaseView(View view) {
        // Clearing the drawable's callback means the drawable no longer refers back to the view.
        if (view != null && view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
    }

    public void isExit() {
        // Uses the dialogHelper field, so it only works between onCreate and onDestroy. The dialog
        // is given logoutAllListener, which clears local data and exits, and cancelListener, which
        // only dismisses.
        dialogHelper.showConfirmDialog("",
                getResources().getString(R.string.confirm_exit),
                context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.confirm),
                logoutAllListener, cancelListener);
    }

    public final void setContentPadding(Activity activity, int paddingTop) {
        // Sets padding on the framework content frame. Left, right and bottom are set to 0, which
        // replaces any padding they had.
        ViewGroup contentFrameLayout = (ViewGroup) activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        contentFrameLayout.setPadding(0, paddingTop, 0, 0);
    }

    /**
     * Empty hook for subclasses; here it does nothing with the fragment.
     */
    public void showInMainActivity(BaseFragment targetFragment) {
    }

    public void onReleaseHook() {
    }

    public boolean openMemCardSet() {
        // A card mounted read-only reports a different state from MEDIA_MOUNTED, so it also counts
        // as missing. In that case the dialog offers settings or exit, and false tells the caller
        // to stop.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dialogHelper.showConfirmDialog("",
                    getResources().getString(R.string.check_sdcard),
                    context.getResources().getString(R.string.exit),
                    context.getResources().getString(R.string.setting_btn),
                    openSettingsListener, exitAppListener);
            return false;
        }
        return true;
    }

    public void openWirelessSet() {
        // The wireless-settings listener opens the wireless settings screen, and
        // closeAndExitListener dismisses the dialog and exits the app.
        dialogHelper.showConfirmDialog("",
                context.getString(R.string.check_connection),
                context.getResources().getString(R.string.close),
                context.getResources().getString(R.string.setting_btn),
                wirelessSettingsListener, closeAndExitListener);
    }

    public void saveLoginConfig(PreferenceConfig pref) {
        SelranoUtil.saveLoginConfig(context, pref);
    }

    public void saveSliptSwitch(ConfigOptions options, List<String> removedItems) {
        // Saves locally first. It syncs to the server only while AppContext reports a setting
        // change, a flag that syncSplitSwitch clears after a successful upload.
        SelranoUtil.saveSplitSwitch(options, context);

        if (AppContext.isSettingChange()) {
            syncSplitSwitch(removedItems);
        }
    }

    public boolean splitSwitchIsChange(ConfigOptions refs) {
        // Compares the stored switches, read again on each call, with the given ones using
        // ConfigOptions.isChanged.
        return getSliptSwitch().isChanged(refs);
    }

    public void detachCurrentFragment() {
    }

    public void showToast(String msg, int duration) {
        ToastUtil.show(msg);
    }

    public void closeSuspendedBall() {
    }

    public void openSuspendedBall() {
    }

    public void showSuspendedBallMemu(View anchor) {
        // Inflates the suspendedball menu. Reflection then finds the PopupMenu field named
        // "mPopup" and calls setForceShowIcon(true) on it so that item icons are drawn. Any
        // reflection failure is caught and printed, and the menu is then shown without icons.
        PopupMenu popup_menu = new PopupMenu(this, anchor);
        popup_menu.getMenuInflater().inflate(R.menu.suspendedball, popup_menu.getMenu());
        //强制显示菜单图标
        try {
            Field[] fields = popup_menu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup_menu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //监听菜单的点击事件
        popup_menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_Send_message: {
                        // Without SEND_SMS granted the item does nothing, and no permission
                        // request is made here. divideMessage splits text that is too long for one
                        // SMS into parts, each sent separately. The toast appears once the parts
                        // are handed to SmsManager, because no sent or delivery intents are
                        // passed.
                        if (ContextCompat.checkSelfPermission(BaseFragmentActivity.this, Manifest.permission.SEND_SMS)
                                != PackageManager.PERMISSION_GRANTED) {
                            break;
                        }
                        SmsManager smsManager = SmsManager.getDefault();
                        ArrayList<String> smsInfoList = smsManager.divideMessage("10086");
                        for (String smsInfo : smsInfoList) {
                            smsManager.sendTextMessage("10086", null, smsInfo, null, null);
                        }
                        ToastHelper.show(BaseFragmentActivity.this, "发送成功", Toast.LENGTH_LONG);
                        break;
                    }

                    case R.id.menu_Phone: {
                        // ACTION_CALL places the call directly, without the dialer, so it needs
                        // CALL_PHONE; when that is not granted the item silently does nothing.
                        String phoneNo = "10086";
                        Uri uri = Uri.parse("tel:" + phoneNo);
                        Intent it = new Intent(Intent.ACTION_CALL, uri);
                        int check = ContextCompat.checkSelfPermission(BaseFragmentActivity.this, Manifest.permission.CALL_PHONE);
                        if (check == PackageManager.PERMISSION_GRANTED) {
                            startActivity(it);
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Returning false tells PopupMenu that the click was not consumed here, in every
                // case.
                return false;
            }
        });
        popup_menu.show();
    }

    public void startService() {
        SelranoUtil.startService(context);
    }

    public void stopService() {
        SelranoUtil.stopService(context);
    }

    /**
     * 定义一个手势监听器 用于截获屏幕监听
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Treats every confirmed single tap as handled.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
    }

    /**
     * ClickTracer.start and end bracket each click; the catch calls end before it rethrows, so end
     * runs on both the normal and the failing path. Only the title_back id finishes the screen.
     */
    public View.OnClickListener titleBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.start(view);
            try {
                switch (view.getId()) {
                    case R.id.title_back:
                        // 按钮返回
                        finish();
                        break;
                }
            } catch (Throwable th) {
                ClickTracer.end();
                throw th;
            }
            ClickTracer.end();
        }
    };

    /**
     * Registered in onCreate for "action_login_out" only. It reads the int extra "logout_hint" as
     * a string resource id, where -1 means the extra is absent. Only for that action, and with
     * non-empty text, it finishes any live LockActivity and FaceActivity and shows an alert that
     * calls logoutListener.
     */
    public BroadcastReceiver loginOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String intentName = intent.getAction();
            Logger.log(Log.DEBUG, "BaseFragmentActivity.receiver   action-->" + intentName);
            // 来自消息服务的新消息不在此处理
            if (intentName == null || !"roster.newmessage".equals(intentName)) {
                int errorCode = intent.getIntExtra("logout_hint", -1);
                if (errorCode != -1) {
                    String strErrorInfo = context.getResources().getString(errorCode);
                    Logger.log(Log.DEBUG, "dev01----BaseFragmentActivity------mess----" + strErrorInfo);

                    if (strErrorInfo != null && !strErrorInfo.isEmpty()) {
                        if ("action_login_out".equals(intentName)) {
                            if (LockActivity.getInstance() != null) {
                                LockActivity.getInstance().finish();
                            }
                            if (FaceActivity.getInstance() != null) {
                                FaceActivity.getInstance().finish();
                            }
                            if (dialogHelper != null) {
                                dialogHelper.showAlertDialog("", strErrorInfo, context.getResources().getString(R.string.confirm),
                                        logoutListener);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Dismisses the shared dialog, then asks AppContext to log out; getLogoutListener also returns
     * it.
     */
    public DialogInterface.OnClickListener logoutListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialogHelper.dismiss();
            appContext.logout();
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so a
     * Message sent from another thread shows its Bundle's "content" text as a toast on that
     * thread. onDestroy removes pending messages.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String content = b.getString("content");
            ToastUtil.showMessage(content);
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the settings screen start from the context field; the dialog is
     * dismissed after the intent is sent.
     */
    public DialogInterface.OnClickListener openSettingsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent("android.settings.SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            dialogHelper.dismiss();
        }
    };

    public DialogInterface.OnClickListener exitAppListener = new DialogInterface.OnClickListener() {
        // Asks AppContext to exit before it dismisses the dialog, the reverse of the order used in
        // closeAndExitListener.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 退出程序
            appContext.exit();
            dialogHelper.dismiss();
        }
    };

    public DialogInterface.OnClickListener wirelessSettingsListener = new DialogInterface.OnClickListener() {
        // Dismisses the dialog first, then opens the wireless settings screen.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
            dialogHelper.dismiss();
            context.startActivity(intent);
        }
    };

    public DialogInterface.OnClickListener closeAndExitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialogHelper.dismiss();
            appContext.exit();
        }
    };

    /**
     * Stops the service before it clears data. It then resets each local store and DAO in turn,
     * including VCardRemoteManager, which also takes the login config, clears HAS_LOGIN, and
     * cancels all of this app's notifications before it dismisses the dialog and exits.
     */
    public DialogInterface.OnClickListener logoutAllListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            stopService();
            // 清除本地数据
            MessageDao.getInstance(context).reset();
            NoticeManager.getInstance(context).reset();
            ContacterManager.getInstance(context).reset();
            SubscribeManager2.getInstance(context).reset();
            RecommendManager.getInstance(context).reset();
            ConferenceDao.getInstance(context).reset();
            VCardRemoteManager.getInstance(context, getLoginConfig()).reset();
            DbHolder.getInstance(context).reset();
            SubscribeThemeDao2.getInstance(context).reset();
            HAS_LOGIN = false;

            NotificationManager manager
                    = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancelAll();
            dialogHelper.dismiss();
            // 退出程序
            appContext.exit();
        }
    };

    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialogHelper.dismiss();
        }
    };

    /**
     * Opens this package's app-details settings page, where permissions can be granted; it does
     * not dismiss the dialog.
     */
    public DialogInterface.OnClickListener settingListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            // 打开设置页面
            Uri uri = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            startActivity(intent);
        }
    };

    /**
     * No-op click listener, passed as the cancel action by showPermissionDialog.
     */
    public DialogInterface.OnClickListener cancleListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {

        }
    };

    public static String formatMsg(String content) {
        // Returns null for any input, so callers get null.
        return null;
    }

    public static DialogInterface.OnClickListener getLogoutListener(BaseFragmentActivity obj) {
        // Returns the given activity's field as it is, which is null once that activity's
        // onDestroy has run.
        return obj.logoutListener;
    }

    public final void showLocationPermissionDialog() {
        // Builds its own DialogHelper rather than using the field, so each call shows a new
        // dialog; onResume can call this on every resume.
        DialogHelper dialogHelper = new DialogHelper(context);
        dialogHelper.showAlertDialog("",
                context.getResources().getString(R.string.location_fine_permission),
                context.getResources().getString(R.string.setting_btn), settingListener);
    }

    public final Context applyLocale(Context context) {
        // A null locale from SelranoUtil keeps the context as it is. Otherwise the configuration
        // gets the locale both as its primary locale and as a one-entry LocaleList, and a new
        // context is created from it.
        Resources res = context.getResources();
        Locale currentLocale = SelranoUtil.getLocale(context);
        if (currentLocale == null) {
            return context;
        }
        Configuration config = res.getConfiguration();
        config.setLocale(currentLocale);
        config.setLocales(new LocaleList(currentLocale));
        return context.createConfigurationContext(config);
    }

    @Override
    public void onConfigurationChanged(Configuration values) {
        super.onConfigurationChanged(values);
        int t = 0, b = 0, l = 0, r = 0;
        if (values.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (AppContext.isHorizontal) {
                return;
            } else {
                AppContext.isHorizontal = true;
            }
        }
        //Portrait
        if (values.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!AppContext.isHorizontal) {
                return;
            } else {
                AppContext.isHorizontal = false;
            }
        }
        if (values.orientation == Configuration.ORIENTATION_LANDSCAPE || values.orientation == Configuration.ORIENTATION_PORTRAIT) {
            l = AppContext.suspendedBallLeft;
            t = AppContext.suspendedBallTop;
            r = AppContext.suspendedBallRight;
            b = AppContext.suspendedBallBottom;
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;

            AppContext.suspendedBallLeft = l * width / height;
            AppContext.suspendedBallRight = AppContext.suspendedBallLeft + DensityUtil.dpToPx(getAppContext().getResources(), 50);
            AppContext.suspendedBallTop = t * height / width;
            AppContext.suspendedBallBottom = AppContext.suspendedBallTop + DensityUtil.dpToPx(getAppContext().getResources(), 50);

            if (AppContext.suspendedBallRight > width) {
                AppContext.suspendedBallRight = width;
                AppContext.suspendedBallLeft = width - DensityUtil.dpToPx(getAppContext().getResources(), 50);
            }
            if (AppContext.suspendedBallBottom > height) {
                AppContext.suspendedBallBottom = height;
                AppContext.suspendedBallTop = height - DensityUtil.dpToPx(getAppContext().getResources(), 50);
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, so subclasses should call
        // setContentView after super.onCreate. appContext is assigned before initVerifier, whose
        // listener uses it. The activity is added to AppContext here and removed again in
        // onDestroy.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        applyTheme();
        initHook();
        Logger.log(Log.DEBUG, "dev02activity ---------------Activity is "
                + this.getClass().getSimpleName());
        dialogHelper = new DialogHelper(this);
        final GestureDetector gestureDetector = new GestureDetector(this,
                new GestureListener());

        context = this;
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 进度条对话框
        progressDialog = new ProgressDialog(context);
        // 进行应用程序配置初始化
        appContext = (AppContext) this.getApplication();
        // 加入操作的Activity
        appContext.addActivity(this);

        IntentFilter loginOutFilter = new IntentFilter();
        loginOutFilter.addAction("action_login_out");
        AppContext.getLocalBroadcastManager().registerReceiver(
                loginOutReceiver, loginOutFilter);
        initVerifier();
        SystemUtil.onActivityCreated(this);
    }

    public final void initHook() {

    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and stops the verifier, then sets the dialogs and listeners to
        // null, clears the handler's pending messages before dropping it, removes this activity
        // from AppContext, and calls ImageCache.init().
        super.onDestroy();

        if (loginOutReceiver != null) {
            AppContext.getLocalBroadcastManager().unregisterReceiver(
                    loginOutReceiver);

            loginOutReceiver = null;
        }
        loginVerifier.stop();
        progressDialog = null;
        dialogHelper = null;
        logoutAllListener = null;
        cancelListener = null;
        logoutListener = null;
        titleBackListener = null;

        wirelessSettingsListener = null;
        closeAndExitListener = null;
        openSettingsListener = null;
        exitAppListener = null;

        messageHandler.removeCallbacksAndMessages(null);
        messageHandler = null;
        loginOutReceiver = null;

        appContext.removeActivity(this);
        ImageCache.init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes the screen; repeats from a held key (repeat count
        // above 0) go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume below, so analytics sessions open and close with the
        // screen.
        MobclickAgent.onPause(this);// 暂停统计
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The preferences are loaded once and kept. A value of 0, which is also the default when
        // nothing is stored, opens the ball; 1 closes it; any other value leaves it unchanged.
        if (showBallPrefs == null) {
            showBallPrefs = context.getSharedPreferences("show_ball_switch", 0);
        }
        if (showBallPrefs.getInt("show_ball_switch", 0) == 0) {
            openSuspendedBall();
        } else if (showBallPrefs.getInt("show_ball_switch", 0) == 1) {
            closeSuspendedBall();
        }
        appContext.reductionClipBoard();

        // 如果是12或者以上，检查权限
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // 未获得权限
                Logger.log(Log.DEBUG, "dev03確認權限");
                showLocationPermissionDialog();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // checkLock on start pairs with setCheck on stop.
        appContext.checkLock();
    }

    @Override
    protected void onStop() {
        super.onStop();
        appContext.setCheck();
    }

    @RequiresApi(api = 21)
    public void setMyStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        ViewGroup mContentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            //注意不是设置 ContentView 的 FitsSystemWindows, 而是 设置ContentView的第一个子View . 预留出系统 View 的空间.
            ViewCompat.setFitsSystemWindows(mChildView, false);
            ViewCompat.requestApplyInsets(mChildView);
        }
    }

    public void setStatusBarColor(Activity activity, int color) {
        // Makes the status bar translucent, then replaces any earlier fake bar with a new one of
        // the given color and pushes the content's first child down by the bar's height. When
        // getIdentifier finds an action_bar view, the content frame is also padded by the theme's
        // actionBarSize.
        Window window = activity.getWindow();
        // 设置状态栏透明
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ViewGroup contentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        // 拿到ContentView的第一个childView，这是
        // 1、如果是XML中，setContentView(R.layout.activity_main_drawer);，这个childView是XML指定的layout
        // 2、如果是代码中，setContentView(new MainDrawerLayout(this));，这个childView是new出来的layout对象
        View mChildView = contentView.getChildAt(0);
        int statusBarHeight = getStatusBarHeight();
        removeFakeStatusBar(activity);
        // 新建一个假的状态栏
        addFakeStatusBar(activity, color, statusBarHeight);
        // 往ChildView设置marginTop。注意不要设置padding，会改变View的定位
        addTopMargin(mChildView, statusBarHeight);
        if (null != mChildView) {
            //注意不是设置 ContentView 的 FitsSystemWindows, 而是 设置ContentView的第一个子View . 预留出系统 View 的空间.
            ViewCompat.setFitsSystemWindows(mChildView, false);
        }
        if (activity.findViewById(activity.getResources().getIdentifier("action_bar", "id", activity.getPackageName())) != null) {
            TypedValue typedValue = new TypedValue();
            if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
                setContentPadding(activity, actionBarHeight);
            }
        }

    }

    /**
     * Assumes the view's layout params are FrameLayout.LayoutParams, as for a child of the content
     * frame. With a 75px bar, a margin of 0 becomes 75, and a second call leaves it at 75 because
     * of the tag.
     */
    public final void addTopMargin(View view, int com) {
        if (null == view) {
            return;
        }
        Object tagView = view.getTag();
        // 只添加一次 marginTop
        if (!TAG_MARGIN_ADDED.equals(tagView)) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            lp.topMargin += com;
            view.setLayoutParams(lp);
            view.setTag(TAG_MARGIN_ADDED);
        }

    }

    public void sentAnalyticsEvent(String strEvent) {
        // Sends the named event to MobclickAgent with this activity as the context.
        MobclickAgent.onEvent(this, strEvent);
    }

    public void showPermissionDialog(String dialogText) {

        DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.showOptionDialog("",
                dialogText,
                context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.setting_btn),
                settingListener, cancleListener);
    }

    public void showToast(String msg) {
        // Shows the message through ToastUtil.
        ToastUtil.show(msg);
    }
}
