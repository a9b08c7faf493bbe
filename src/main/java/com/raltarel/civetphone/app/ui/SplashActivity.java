/*
 * Shows a launch screen that sends the user on to the main screen, the login screen or an SDK
 * screen, sometimes after a cached holiday poster with a countdown. On create it resets
 * friends-circle state and starts a poster-config fetch. The fetch stores settings in the
 * "HolidayPosters" preferences and downloads the image into a local directory, then runtime
 * permissions are checked. Once permissions pass, navigateAfterSplash reads the login config. It
 * either schedules showHolidayPoster after 1.5 s or schedules gotoNext after about 3 s. The poster
 * check reads whatever is already on disk, so the image shown may come from a fetch on an earlier
 * launch.
 */
package com.raltarel.civetphone.app.ui;

import app.file.FileUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import util.PermissionUtil;
import com.raltarel.civetphone.app.service.openfire.NotifyService;

import app.dialog.DialogHelper;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.bridge.VCardApi;

import com.raltarel.civetphone.model.bean.LoginConfig;
import model.PosterInfo;

import app.api.DefaultResultListener;

import util.StringUtil;
import app.util.SelranoUtil;
import app.util.SystemUtil;
import app.util.ImageUtils;

import selrano.config.AppConstant;

import logging.Logger;
import trace.ClickTracer;

public class SplashActivity extends Activity implements View.OnClickListener {


    /**
     * Application context, used for preferences, the network check and the intents built here.
     */
    public Context appContext;
    /**
     * Filled by navigateAfterSplash; gotoNext reads it, so gotoNext must only run after
     * navigateAfterSplash has loaded it.
     */
    public LoginConfig userInfo;
    /**
     * Chosen by gotoNext: main screen, SDK screen or login screen.
     */
    public Intent nextIntent;

    /**
     * Permissions found not granted by the last checkPermissions call; cleared and refilled on
     * each call.
     */
    public List<String> mPermissionList = new ArrayList<String>();
    public int splashDelay;
    public MediaPlayer mMediaPlayer;

    public SharedPreferences holidayPrefs;
    /**
     * Written by the download thread and then copied into preferences by setSharedPreferences.
     */
    public PosterInfo posterInfo;
    public Date date;
    /**
     * Current time as text, rebuilt on every isEffective call.
     */
    public String str;
    public ImageView posterPictures;
    public String startTime;
    public String endTime;
    public String actionURI;
    public String comment;
    public CountDownTimer mCountDownTimer;
    public Button skip;
    public String url;
    public String filePath;
    public String fileName;
    public String directoryName;
    /**
     * Poster display length in seconds, kept as text; defaults to "3" when nothing is stored.
     */
    public String times;
    public File pic;
    public LinearLayout advCountLayout;
    public Button skipCount;
    /**
     * Seconds still shown on the countdown button; decremented on each tick.
     */
    public int advtime;
    public SharedPreferences prefs;
    /**
     * Single handler for the delayed no-poster navigation, so a later schedule can cancel an
     * earlier pending one.
     */
    private final Handler splashHandler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be requested before setContentView, or the window feature call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        SystemUtil.setTransparentStatusBar(SplashActivity.this);//设置透明状态栏


        // A launcher start while the app already has a task finishes at once, leaving the existing
        // task showing instead of starting a second splash.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null) {
                if (action.equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            }
        }

        // Locale is applied before the layout is inflated so its strings use the chosen language.
        SelranoUtil.setLocaleLanguage(this);//设置语言
        setContentView(R.layout.splash);

        this.appContext = getApplicationContext();

        // Clears the friends-circle screen's static cache so it reloads after a fresh launch.
        FriendsCircleActivity.friendInfoList = null;
        FriendsCircleActivity.bFirst = true;

        if (prefs == null) {
            prefs = appContext.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
        }
        // Resets the saved friends-list scroll position to the top.
        prefs.edit().putInt("friend_scroll_position", 0).putInt("friend_position_child_top", 0).apply();//记住初始位置，更新朋友动态使用

        posterPictures = (ImageView) findViewById(R.id.holiday_posters);
        advCountLayout = (LinearLayout) findViewById(R.id.adv_count_layout);
        skipCount = (Button) findViewById(R.id.skip_count);
        skip = (Button) findViewById(R.id.skip_btn);
        skip.setOnClickListener(this);
        posterPictures.setOnClickListener(this);

        // Kept in a field so dismissProgressDialog can dismiss it from the handlers and dialog
        // listeners.
        newAlertDialogUtil = new DialogHelper(this);

        // The poster fetch starts before the permission check, so it runs even while a permission
        // request is pending.
        loadAdvConfig();

        //检测权限
        if (!checkPermissions()) return;

        // Reached only when every permission is already granted; otherwise
        // onRequestPermissionsResult continues the flow.
        navigateAfterSplash();

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
    }


    /**
     * 判断是否在时效内
     */
    public boolean isEffective(String startTime, String endTime) {
        // Returns true only when now lies between start and end, both ends included. Both strings
        // use "yyyy-MM-dd HH:mm:ss"; an empty bound returns false. Callers must pass non-null
        // strings because equals is called on them; hasValidPoster passes empty-string defaults.
        if (startTime.equals("") || endTime.equals("")) {
            return false;
        }
        date = new Date(System.currentTimeMillis());
        // Formatting and re-parsing now through the same pattern drops milliseconds, so the
        // comparison is at whole-second precision.
        str = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        try {
            start.setTime(format.parse(startTime));
            end.setTime(format.parse(endTime));
            // If either bound is not in the expected pattern, the ParseException path returns
            // false and no poster is treated as active.
            now.setTime(format.parse(str));
            Logger.log(Log.DEBUG, "abc  splash time--c1->" + start.getTime() + "   c2" + end.getTime() + "   c3" + now.getTime());
        } catch (java.text.ParseException e) {
            return false;
        }
        int result1 = now.compareTo(start);
        int result2 = now.compareTo(end);

        // compareTo returns 0 on equality, so a time exactly at start or end counts as inside.
        if (result1 < 0 || result2 > 0) {//不在这段时间之内
            return false;
        } else {
            return true;
        }
    }

    /**
     * 把字符串转成date类型，并舍弃时分秒，只保留日期
     */
    public String parseDate(String strDate) {
        // Input must carry a fractional-second suffix matching ".S". The result keeps only the
        // year-month-day part, and null is returned when parsing fails.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        String str = null;
        try {
            date = format.parse(strDate);
            str = format2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return str;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the media player if one was created.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        //检测权限
        if (!checkPermissions()) return;
        navigateAfterSplash();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View view) {
        // The finally block ensures ClickTracer.end runs even if starting an activity throws.
        ClickTracer.begin(view);
        try {
            switch (view.getId()) {
                case R.id.skip_btn://跳过广告
                    // Skips the poster; the countdown timer is cancelled in onPause once the
                    // splash leaves the foreground.
                    gotoNext();
                    break;
                case R.id.holiday_posters:
                    // Tapping the poster only acts when an action URI was stored. It then opens
                    // WebviewForAdv with that URI and finishes the splash without going through
                    // gotoNext.
                    if (StringUtil.hasValue(actionURI)) {
                        Intent intent = new Intent();
                        intent.putExtra("url.key", actionURI);
                        Logger.log(Log.DEBUG, "abc adv url-->" + actionURI);
                        intent.setClass(appContext, WebviewForAdv.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
        } finally {
            ClickTracer.end();
        }

    }

    public DialogHelper newAlertDialogUtil;
    public void gotoNext(){
        // NotifyService is enqueued on every call, before the destination is chosen.
        Intent listener = new Intent(this, NotifyService.class);
        NotifyService.enqueue(appContext, listener);
        // The password itself is never logged, only whether it is null.
        Logger.log(Log.DEBUG, "do====checkPsw====SplashActivity.gotoNext===password==" + (userInfo.getPassword() == null ? "null" : "******") + ", isAutoLogin=" + userInfo.isAutoLogin());


        String code = "";
        // Reads a "sid" parameter from the incoming data URI. It is kept only when present and
        // non-empty, and is forwarded later to whichever screen is chosen.
        if (StringUtil.hasValue(getIntent().getData())) {
            Logger.log(Log.DEBUG, "xyz3210=====fromIntent======url=============" + getIntent().getData().toString());
            Map<String, String> params = new HashMap<>();
            params = StringUtil.parseUrlParams(getIntent().getData().toString());
            if (params.containsKey("sid") && StringUtil.hasValue(params.get("sid"))) {
                code = params.get("sid");
                Logger.log(Log.DEBUG, "xyz3210=====fromIntent======ssoSid=============" + code);
            }
        }


        // Auto-login needs a non-empty saved password, auto-login enabled and needsLogin false;
        // this is the same test navigateAfterSplash uses.
        if (userInfo.getPassword() != null && !userInfo.getPassword().equals("") && userInfo.isAutoLogin() && !userInfo.needsLogin()) {//有密码
            // Marks the session as logged in before the main screen starts.
            BaseActivity.HAS_LOGIN = true;

            Intent tIntent = new Intent(appContext, SelranoMainActivity.class);
            nextIntent = tIntent;

            Intent fromIntent = getIntent();
            Uri uri = fromIntent.getData();
            if (uri != null) {
                Logger.log(Log.DEBUG, "xyz3210=====fromIntent======uri.toString()=============" + uri.toString());
                // Only the URI side is lowercased, so the lowercase prefix matches regardless of
                // the URI's case. Extras must be present because they are copied into the SDK
                // intent.
                if (StringUtil.hasValue(uri.toString()) && uri.toString().toLowerCase().startsWith("https://portal.example/appauth") && fromIntent.getExtras() != null) {
                    String appID = fromIntent.getStringExtra("appid");
                    Logger.log(Log.DEBUG, "xyz3210=====fromIntent======appid=============" + appID);
                    // With an appid, the destination becomes the open-SDK screen carrying all
                    // original extras. Without one, nextIntent stays the main-screen intent.
                    if (StringUtil.hasValue(appID)) {
                        tIntent = new Intent();
                        tIntent.setClass(SplashActivity.this, SelranoOpenSDKActivity.class);
                        tIntent.setAction("com.raltarel.xx.opensdk.GET_APP_INFO");
                        tIntent.putExtras(fromIntent.getExtras());
                    }
                    nextIntent = tIntent;
                }
            }
        } else {//没有密码
            //在登录页面输入密码
            nextIntent = new Intent(appContext, LoginActivity.class);
        }
        // With a sid, the target starts in a fresh task that replaces the existing stack; this
        // applies to the login screen too.
        if (StringUtil.hasValue(code)) {
            nextIntent.putExtra("ssoSid", code);
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(nextIntent);
        finish();

    }


    //拥有权限监测
    public final boolean checkPermissions() {
        // Below Android 6.0 this always returns true because permissions are granted at install
        // time.
        boolean isPassed = true;
        mPermissionList.clear();
        //Android6.0及以上版本需要手动控制权限的申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < PermissionUtil.getPermissions().length; i++) {
                if (ContextCompat.checkSelfPermission(SplashActivity.this, PermissionUtil.getPermissions()[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(PermissionUtil.getPermissions()[i]);
                }
            }
            //当有权限没有授予时，申请权限
            if (mPermissionList.size() > 0) {
                isPassed = false;
                // Requests the full permission list, not only the missing ones, under request code
                // 100, which onRequestPermissionsResult checks.
                ActivityCompat.requestPermissions(SplashActivity.this, PermissionUtil.getPermissions(), 100);

            }
        }
        return isPassed;
    }


    /**
     * 权限检查
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Set when a permission that counts was denied; the loop stops at the first such denial.
        boolean hasPermissionDismiss = false;
        if (100 == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                // Above API 30 every permission counts. At or below it, fine and coarse location
                // denials are skipped, so denying only location on API 29 still lets navigation go
                // ahead.
                if (Build.VERSION.SDK_INT > 30) {
                    // 所有权限都要检查
                } else {
                    // 定位权限被拒绝不影响进入
                    if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) || permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        continue;
                    }

                }
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    //有权限没有通过
                    hasPermissionDismiss = true;
                    break;
                }
            }
        }
        // Any counted denial shows the settings dialog; otherwise navigation continues. A
        // different request code also falls through to navigation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasPermissionDismiss) {//如果有权限没有被允许
            showPermissionDialog();
        } else {
            navigateAfterSplash();
        }

    }

    public final void navigateAfterSplash() {
        // Loads the login config that gotoNext later relies on.
        userInfo = SelranoUtil.getLoginConfig(appContext);

        Logger.log(Log.DEBUG, "do====checkPsw====SplashActivity.onCreate===password==" + (userInfo.getPassword() == null ? "null" : "******") + ", isAutoLogin=" + userInfo.isAutoLogin());
        if (userInfo.getPassword() != null && !userInfo.getPassword().equals("") && userInfo.isAutoLogin() && !userInfo.needsLogin()) {//有密码
            // Only auto-login users get their messages refreshed here.
            BaseActivity.refreshMessage(appContext);
        }

        // A valid poster is shown after 1.5 s and its countdown then drives navigation; otherwise
        // gotoNext runs after 3010 ms.
        if (hasValidPoster()) {//有广告图片
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Logger.log(Log.DEBUG, "xyz1701---SplashActivity----splashShowAdv---04----showAdv()----");
                    showHolidayPoster();//有广告的图片
                }
            }, 1500);
        } else {//如果没有广告，也跳转主页面

            splashDelay = 3000;
            // Drops any pending navigation first. Repeated calls, such as from onCreate, the
            // permission result or onRestart, then leave only one scheduled gotoNext.
            splashHandler.removeCallbacksAndMessages(null);//如果没有广告，也跳转主页面
            splashHandler.postDelayed(new Runnable() {
                public void run() {

                    gotoNext();
                }
            }, splashDelay + 10);
        }
    }


    /**
     * 检测本地是否已经存储了满足条件的广告，如果有，是则返回true，并解析存放在SharedPreferences中相关广告数据  ，否则返回false
     */
    public final boolean hasValidPoster() {
        // Copies the stored poster settings into fields. showHolidayPoster reads filePath and
        // times, and onClick reads actionURI.
        holidayPrefs = this.getSharedPreferences("HolidayPosters", Context.MODE_PRIVATE);

        startTime = holidayPrefs.getString("startTime", "");
        endTime = holidayPrefs.getString("endTime", "");
        url = holidayPrefs.getString("url", "");
        comment = holidayPrefs.getString("comment", "");
        actionURI = holidayPrefs.getString("actionURI", "");
        // Matches the default PosterDownloader applies when the server gives no display length.
        times = holidayPrefs.getString("times", "3");
        Logger.log(Log.DEBUG, "abc adv-->" + startTime + "  " + endTime + "  " + url + "   " + comment + "  " + times + "  " + actionURI);

        if (!(isEffective(startTime, endTime) && StringUtil.hasValue(url))) {//是否是有效时间段
            return false;
        } else {

            // The substring starts at the last separator, so the name keeps it: a url ending in
            // "/a.png" gives "/a.png".
            fileName = url.substring(url.lastIndexOf(File.separator));
            directoryName = AppConstant.appFilesPath + File.separator + ".SELRANO" + File.separator + "upholidayposters" + File.separator;
            filePath = directoryName + fileName;
            pic = new File(filePath);
            // A valid time window is not enough; the image must already have been downloaded.
            if (pic.exists()) {//存在广告文件
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 存放下载广告的相关信息到本地
     */
    public void setSharedPreferences() {
        // These keys are the ones hasValidPoster reads back; apply writes them asynchronously.
        holidayPrefs = this.getSharedPreferences("HolidayPosters", Context.MODE_PRIVATE);
        holidayPrefs.edit()
                .putString("url", posterInfo.getUrl())
                .putString("startTime", posterInfo.getStartTime())
                .putString("endTime", posterInfo.getEndTime())
                .putString("comment", posterInfo.getComment())
                .putString("times", posterInfo.getTimes())
                .putString("actionURI", posterInfo.getActionUri())
                .apply();
    }

    /**
     * 收到广告配置结果后，记录该跳过广告
     */
    public Handler advHandler = new Handler() {
        // Created on the main thread, so messages sent from the download thread are handled on the
        // main thread.
        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            switch (msg.what) {
                case 1:
                    //收到下载广告信息后，就记录目前该跳过广告了。（不管是否显示了广告）
                    SharedPreferences mSharedPreferences = getSharedPreferences("SplashAdvForControl", Context.MODE_PRIVATE);
                    mSharedPreferences.edit().putBoolean("splashShowAdv", true).commit();
                    Logger.log(Log.DEBUG, "xyz1701---SplashActivity----splashShowAdv---02----true----");
                    break;
                case -1:

                    //如果服务器取广告失败了，就记录目前该跳过广告了。
                    SharedPreferences mSharedPreferences1 = getSharedPreferences("SplashAdvForControl", Context.MODE_PRIVATE);
                    mSharedPreferences1.edit().putBoolean("splashShowAdv", true).commit();
                    Logger.log(Log.DEBUG, "xyz1701---SplashActivity----splashShowAdv---02----true----");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示带有倒计时功能的节日广告
     */
    public final void showHolidayPoster() {
        // filePath and times were set by the preceding hasValidPoster call.
        posterPictures.setVisibility(View.VISIBLE);

        Bitmap bm = BitmapFactory.decodeFile(filePath);
        posterPictures.setImageBitmap(bm);

        //设置倒计时
        advCountLayout.setVisibility(View.VISIBLE);
        // times must be an integer string; any other text throws NumberFormatException here.
        advtime = Integer.parseInt(times);
        Logger.log(Log.DEBUG, "abc  advtime-->" + advtime);
        //初始化  倒计时
        if (mCountDownTimer == null) {
            // A timer is created only when none exists; onPause clears it so a later call can
            // create a new one. With times "3" it runs 3000 ms with one-second ticks, and onFinish
            // navigates.
            mCountDownTimer = new CountDownTimer(advtime * 1000, 1000) {
                @Override
                public void onTick(long l) {
                    //展示剩余秒数
                    skipCount.setText(advtime + "");
                    advtime--;
                    Logger.log(Log.DEBUG, "abc  count  -->" + advtime);
                }

                @Override
                public void onFinish() {
                    //时间完后的操作，跳转到主页面  或登录页面
                    skipCount.setText("1");
                    gotoNext();
                }
            }.start();

        }
    }

    //自定义启动页面广告
    public class PosterDownloader implements Runnable {
        @Override
        public void run() {
            // This runs off the UI thread because getLauncherImg goes to the network. A null result
            // leaves the stored poster data untouched, but the done message is still sent.
            VCardApi contactApi = new VCardApi(appContext);
            posterInfo = contactApi.getLauncherImg(new DefaultResultListener(false));
            if (null != posterInfo) {
                // A blank display length gets the same "3" default used when reading preferences.
                if (StringUtil.isBlank(posterInfo.getTimes())) {
                    posterInfo.setTimes("3");
                }

                // Settings are saved before the download. Preferences can therefore name a file
                // that is not yet on disk, which is why hasValidPoster checks the file exists.
                setSharedPreferences();//存储广告数据到本地

                String url = posterInfo.getUrl();
                String directoryName = AppConstant.appFilesPath + File.separator + ".SELRANO" + File.separator + "upholidayposters";

                File fileDirectory = new File(directoryName);
                if (!fileDirectory.exists()) {
                    fileDirectory.mkdirs();
                }

                if (!StringUtil.hasValue(url)) {//如果没有配置地址

                    // With no poster URL configured, cached poster files are removed so none is
                    // shown.
                    FileUtil.clearDirectory(fileDirectory);

                } else {//配置了地址--处理加载逻辑
                    String fileName = url.substring(url.lastIndexOf(File.separator));
                    String filePath = directoryName + File.separator + fileName;
                    File pic = new File(filePath);
                    // An image already on disk is reused. Otherwise the directory is cleared
                    // before downloading, so only the newest poster is kept.
                    if (!pic.exists()) {//判断图片是否已经存在

                        FileUtil.clearDirectory(fileDirectory);
                        try {
                            ImageUtils.downloadFile(url, directoryName);//执行下载
                        } catch (IOException e) {
                            // A failed download is only printed; the done message below is still
                            // sent.
                            e.printStackTrace();
                        }
                    }
                }

            }
            // Sent whether or not a poster was fetched.
            advHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 检测网络配置信息，并添加缓存
     */
    public final void loadAdvConfig() {
        //开机时，值为false
        SharedPreferences mSharedPreferences = getSharedPreferences("SplashAdvForControl", Context.MODE_PRIVATE);
        // Resets the flag at every launch; the handler sets it back to true once the fetch
        // finishes or fails.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("splashShowAdv", false);
        editor.commit();

        Logger.log(Log.DEBUG, "xyz1701---SplashActivity----splashShowAdv---01----false----");

        // Without a network the fetch is skipped and the failure message is posted directly.
        if (SystemUtil.isNetworkConnected(appContext)) {
            Thread thread = new Thread(new PosterDownloader());
            thread.start();

        } else {
            advHandler.sendEmptyMessage(-1);
        }

    }


    public final void showPermissionDialog() {
        DialogHelper newAlertDialogUtil = new DialogHelper(this);
        // Shown with an empty title, the permission explanation, and cancel and settings buttons.
        String tttle = "";
        String message = appContext.getResources().getString(R.string.permission);
        String nobtn = appContext.getResources().getString(R.string.cancel);
        String yesbtn = appContext.getResources().getString(R.string.setting_btn);
        newAlertDialogUtil.showDialog(tttle, message, nobtn, yesbtn, settingListener, cancleListener);
    }

    public android.content.DialogInterface.OnClickListener settingListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            dismissProgressDialog();
            // Opens this app's system details page. On return, onRestart checks permissions again.
            Uri packageURI = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            startActivity(intent);

        }
    };

    public android.content.DialogInterface.OnClickListener cancleListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            dismissProgressDialog();
            // Declining leaves the app, because the splash cannot continue without the
            // permissions.
            finish();
        }
    };

    public void dismissProgressDialog() {
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
        }
    }

    /**
     * 屏蔽Home键与返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes these keys so Back cannot close the splash before it navigates.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops a pending onFinish navigation while paused; nulling the field lets
        // showHolidayPoster build a fresh timer later.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
            Logger.log(Log.DEBUG, "0110  cancel countdowntimer");
        }
    }


    // 创建后未被使用的海报消息处理器
    {
        new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 200:

                        Bundle data = msg.getData();

                        if (data != null) {
                            String picUrl = data.getString("holidayImgUrl");
                            String picStartTime = data.getString("startTime");
                            String picEndTime = data.getString("endTime");

                            if (picUrl != null && !picUrl.equals("") && isEffective(picStartTime, picEndTime)) {
                                posterPictures.setVisibility(View.VISIBLE);
                                Glide.with(appContext).load(picUrl).into(posterPictures);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

}
