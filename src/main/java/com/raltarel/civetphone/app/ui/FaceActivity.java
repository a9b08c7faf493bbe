/*
 * Runs one of three face flows on a full-screen portrait camera view, chosen by the "mode" intent
 * extra: local unlock, enrollment (record), or URL-based unlock. onCreate derives the face data
 * key from the login account and, in web mode, compares the stored MD5 with the file's MD5 to set
 * faceDatUpdated. It then builds a FaceProgressView and CameraSurfaceView, initializes LockScreen
 * on a background thread, and shows a dialog when the data file is missing, outdated, or (in
 * record mode) already present. Capture is paused and resumed through the stopping and stopped
 * flags on faceView. A three-step tips overlay walks enrollment through a round trip to
 * UpadateLockActivity (request 101), and the static instance is set in onCreate and cleared in
 * onDestroy.
 */
package com.raltarel.civetphone.app.ui;

import app.file.CryptoUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.raltarel.selrano.lockscreen.LockScreen;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.view.widget.CameraSurfaceView;
import com.raltarel.view.widget.DensityUtil;
import com.raltarel.view.widget.FaceProgressView;
import app.util.ToastUtil;

import java.io.File;
import java.io.IOException;

import logging.Logger;

import trace.ClickTracer;

import app.util.SelranoUtil;
import app.util.SystemUtil;

public class FaceActivity extends BaseActivity {
    /**
     * Mode values come from the INTENT_EXTRA_MODE extra in parserIntent, and MODE_UNLOCK is used
     * when the extra is absent.
     */
    public static final int MODE_UNLOCK = 0;                // 人脸解锁
    public static final int MODE_RECORD = 1;                // 人脸录入
    public static final int MODE_UNLOCK_WEB = 2;            // 基于URL的人脸解锁

    /**
     * Result codes are passed to setResult here or to faceView.finishWithResult; failures are
     * negative and successes positive.
     */
    public static final int ACTIVITY_RESULT_FACE_RECORD_FAILD = -10;
    public static final int ACTIVITY_RESULT_FACE_RECORD_SUCCESS = 10;
    public static final int ACTIVITY_RESULT_FACE_UNLOCK_FAILD = -11;
    public static final int ACTIVITY_RESULT_FACE_UNLOCK_SUCCESS = 11;
    public static final int ACTIVITY_RESULT_FACE_UNLOCK_NO_FACE = -12;
    public static final int ACTIVITY_RESULT_FACE_UNLOCK_NO_FILE = -13;
    public static final int ACTIVITY_RESULT_FACE_UNLOCK_UPDATE_FILE = -14;

    public static final String INTENT_EXTRA_MODE = "mode";
    /**
     * In web mode the key is the account plus this suffix, and the file path is dataDir/key plus
     * FACE_FILE_FIX, so account "acct" gives "acct_face.dat".
     */
    public static final String FACE_FILE_WEB = "_face";
    public static final String FACE_FILE_FIX = ".dat";

    /**
     * Holds the live activity for getInstance; it is assigned in onCreate after parserIntent and
     * set back to null in onDestroy.
     */
    public static FaceActivity instance;
    public String userKey;
    public int mode = MODE_UNLOCK;
    public TextView tipsText1, tipsText2;
    public ImageView faceImage;
    public Button actionButton;
    public FaceProgressView faceView;
    public View tipsView;
    public CameraSurfaceView lockManager;
    public LockScreen lockScreen;
    /**
     * Unlock and record modes keep 0.95; web mode replaces it with the stored "Face_threshold"
     * preference before LockScreen.initialize receives it.
     */
    public double threshold = 0.95;
    public String uuid = "", url2 = ""; // mode == MODE_UNLOCK_WEB 时使用，URL票据
    /**
     * Web mode sets this to 10 in onCreate; other modes keep 5.
     */
    public int compareTimes = 5;       // mode == MODE_UNLOCK_WEB 时使用，比对次数
    public String postData = "";   // mode == MODE_UNLOCK_WEB 时使用，生物认证请求数据
    public String dataDir = "";    // 人脸特征文件目录
    /**
     * Only web mode passes this field to FaceProgressView, after setting it to 500; the other
     * modes pass a literal 5000.
     */
    public int compareInterval = 1000;    // MODE_UNLOCK_WEB：两次比对的间隔时间

    /**
     * Only set in web mode. When true, the background init never hands lockScreen to faceView, and
     * restartCapture leaves capture stopped.
     */
    public boolean faceDatUpdated = false; // 人脸特征文件是否和服务器上的已经不一致
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so toasts shown here run on the UI thread.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled: arg1 fills the face_unlock_time format string and is
            // shown as a toast; other messages are ignored.
            if(msg.what == 1) {
                Logger.log(Log.DEBUG, "face........mUnlockFailedTimes==" + msg.arg1);
                String tips = String.format(FaceActivity.this.context.getResources().
                        getString(R.string.face_unlock_time), msg.arg1);
                ToastUtil.showToast(tips);
            }
        }
    };

    public static FaceActivity getInstance() {
        return instance;
    }

    public int getCompareTimes() {
        return compareTimes;
    }

    public String getPostData() {
        return postData;
    }

    public double getThreshold() {
        return threshold;
    }

    public View getTipsView() {
        return tipsView;
    }

    public String getUrl2() {
        return url2;
    }

    public String getUuid() {
        return uuid;
    }

    // 请求停止采集，并等待其停止（最多约1秒）
    public final void haltCapture() {
        // Raises the stopping flag, then polls faceView for a nonzero stopped flag.
        faceView.setmStopping(1);
        // The loop runs 100 iterations of 10 ms, about one second, and returns even if faceView
        // never reports stopped; interrupts during sleep are swallowed.
        for(int i=0; i<10*10; ++i) {
            if(faceView.getmStopped() != 0) {
                break;
            }
            try {
                Thread.sleep(10);
            }
            catch (Exception e) {
            }
        }
    }

    public final void restartCapture() {
        // Capture restarts only when the web-mode data file matches, so an outdated file keeps the
        // camera stopped behind its notice dialog.
        if(!faceDatUpdated) {
            faceView.setmStopped(0);
            faceView.setmStopping(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 is the UpadateLockActivity launch from tips step 2. Result 1 moves the
        // overlay to step 3 (record complete); any other result or request shows step 2 again.
        if(requestCode == 101 && resultCode == 1) {
            updateTipsView(true, 3);
        }
        else {
            updateTipsView(true, 2);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stays true for the activity's lifetime and is cleared in onDestroy.
        AppContext.LOCK_SHOW = true;

        // requestWindowFeature must be called before any content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // mode and the web extras must be read before the mode branches below use them.
        parserIntent();
        FaceActivity.instance = this;

        dataDir = this.context.getApplicationInfo().dataDir;
        final String account = SelranoUtil.getLoginConfig(this.context).getAccount();
        if(mode == MODE_UNLOCK_WEB) {
            userKey = account + FACE_FILE_WEB;

            // The threshold is stored as a string, and "0.8" is used when the key is absent. A
            // stored "-1" also falls back to 0.80, while a stored "0.9" is used as is.
            double confThre = Double.parseDouble(getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE).
                    getString("Face_threshold", "0.8"));
            threshold = (confThre != -1) ? confThre : 0.80;
            String datMD5 = getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE).getString(
                    "Face_dat_MD5", "");
            // Both hashes are lower-cased before comparing, so a hex case difference alone does
            // not count as an update.
            datMD5 = datMD5.toLowerCase();
            Logger.log(Log.DEBUG,
                    "===========FaceActivity.onCreate()============CivetUtil.databaseName==" + SelranoUtil.userPrefsName);
            Logger.log(Log.DEBUG,
                    "===========FaceActivity.onCreate()============threshold==" + threshold);
            Logger.log(Log.DEBUG,
                    "===========FaceActivity.onCreate()============datMD5==" + datMD5);
            try {
                File datFile = new File(dataDir + File.separator + userKey + FACE_FILE_FIX);
                // Any IOException while hashing the file also marks the data as outdated.
                String fileMD5 = CryptoUtil.getFileMD5(datFile);
                fileMD5 = fileMD5.toLowerCase();
                Logger.log(Log.DEBUG,
                        "===========FaceActivity.onCreate()============fileMD5==" + fileMD5);
                if(!fileMD5.equals(datMD5)) {
                    faceDatUpdated = true;
                }
            }
            catch (IOException e) {
                faceDatUpdated = true;
            }

            // Web mode compares faster and more often, at 500 ms intervals for 10 attempts, than
            // the 5 s interval used by the other modes.
            compareInterval = 500;
            faceView = new FaceProgressView(FaceActivity.this, FaceActivity.this, mode, compareInterval);
            compareTimes = 10;
        }
        else if(mode == MODE_UNLOCK) {
            userKey = account;
            faceView = new FaceProgressView(FaceActivity.this, FaceActivity.this, mode, 5000);
        }
        else {// MODE_RECORD
            userKey = account;
            faceView = new FaceProgressView(FaceActivity.this, FaceActivity.this, mode, 5000);
        }
        // LockScreen.initialize runs off the main thread. faceView receives lockScreen only after
        // initialize returns, and only when the data file is current.
        lockScreen = new LockScreen();
        new Thread() {
            @Override
            public void run() {
                super.run();
                lockScreen.initialize(account, dataDir, userKey, threshold);
                if(!faceDatUpdated) {
                    faceView.setLs(lockScreen);
                }
            }
        }.start();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Screen brightness is set to a fixed 125 while the face screen is showing.
        SystemUtil.setScreenBrightness(this, 125);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        lockManager = new CameraSurfaceView(this, faceView);
        // The dialog branches below depend on whether a data file exists for userKey and on the
        // mode.
        if (!lockScreen.hasDataFile(this.context, userKey)) {
            if (mode == MODE_UNLOCK) {
                // Capture is paused while the dialog is open. Confirming switches the activity to
                // record mode and resumes capture; cancelling returns
                // ACTIVITY_RESULT_FACE_RECORD_FAILD.
                faceView.setmStopping(1);
                new AlertDialog.Builder(FaceActivity.this).setMessage(getResources().getString(R.string.without_face_record))
                        .setPositiveButton(getResources().getString(R.string.face_lock_sure), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mode = MODE_RECORD;
                                faceView.setmStopping(0);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.face_lock_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(ACTIVITY_RESULT_FACE_RECORD_FAILD);
                                finish();
                            }
                        }).show();

            }
            else if (mode == MODE_UNLOCK_WEB) {
                // In web mode with no data file, confirming ends the flow through faceView with
                // ACTIVITY_RESULT_FACE_UNLOCK_NO_FILE.
                faceView.setmStopping(1);
                newAlertDialogUtil.showMessageDialog("", getResources().getString(R.string.without_face_record),
                        getResources().getString(R.string.face_lock_sure), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                faceView.finishWithResult(ACTIVITY_RESULT_FACE_UNLOCK_NO_FILE, "");
                            }
                        });
            }
        }
        else { // FaceData文件存在
            // With an outdated web-mode file, confirming deletes the tracker file and ends with
            // ACTIVITY_RESULT_FACE_UNLOCK_UPDATE_FILE.
            if(mode == MODE_UNLOCK_WEB && faceDatUpdated) {
                faceView.setmStopping(1);
                newAlertDialogUtil.showNoticeDialog("", getResources().getString(R.string.face_dat_updated),
                        getResources().getString(R.string.face_lock_sure), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                lockScreen.deleteTrackerFile();
                                faceView.finishWithResult(ACTIVITY_RESULT_FACE_UNLOCK_UPDATE_FILE, "");
                            }
                        });
            }
            else if (mode == MODE_RECORD) {
                // Re-enrolling over an existing file asks to delete it. Confirming halts capture,
                // clears the flags, deletes the tracker file, turns off the face lock and gesture
                // lock preferences, empties unlock_pwd, then restarts capture. Cancelling returns
                // ACTIVITY_RESULT_FACE_RECORD_FAILD.
                faceView.setmStopped(1);
                faceView.setmStopping(1);
                new AlertDialog.Builder(FaceActivity.this).setMessage(getResources().getString(R.string.delete_face_record))
                        .setPositiveButton(getResources().getString(R.string.face_lock_sure), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                haltCapture();
                                faceView.setmStopped(0);
                                faceView.setmStopping(0);
                                lockScreen.deleteTrackerFile();
                                //关闭人脸锁的状态
                                SelranoUtil.saveUserPreference(appContext, "is_open_face_lock", false);
                                //清除手势密码用户偏好
                                SelranoUtil.saveUserPreference(appContext, "is_open_lock", false);
                                SelranoUtil.saveUserPreference(getAppContext(), "unlock_pwd", "");
                                restartCapture();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.face_lock_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(ACTIVITY_RESULT_FACE_RECORD_FAILD);
                                finish();
                            }
                        }).show();
            }
        }

        // A no-argument ColorDrawable has color 0, so the window background is transparent behind
        // the camera surface.
        getWindow().setBackgroundDrawable(new ColorDrawable());

        // Geometry is given in dp and text sizes in sp, and both are converted to pixels so the
        // ring looks the same across screen densities.
        faceView.setFaceViewRadius(DensityUtil.dip2px(getResources(),125));
        faceView.setProgressDistance(DensityUtil.dip2px(getResources(),9));
        faceView.setText1Distance(DensityUtil.dip2px(getResources(),29));
        faceView.setStartr(DensityUtil.dip2px(getResources(),8));
        faceView.setText1Size(DensityUtil.sp2px(this.context, 15.0f));
        faceView.setText2Size(DensityUtil.sp2px(this.context, 14.0f));
        // Both unlock modes use a maximum progress of 1000, while record mode keeps faceView's own
        // maximum.
        if(mode == MODE_UNLOCK_WEB) {
            faceView.setMaxProgress(1000);
        }
        else if(mode == MODE_UNLOCK) {
            faceView.setMaxProgress(1000);
        }
        if(mode == MODE_RECORD) {
            // In record mode, each time the progress ring completes, faceView moves to its next
            // tip.
            faceView.setOnProgressCompleteListener(new FaceProgressView.OnProgressCompleteListener() {
                @Override
                public void onProgressComplete() {
                    faceView.showNextTip();
                }
            });
        }
        // Views are layered in order: the camera surface as the content, faceView above it, and
        // the activity_face overlay on top. The findViewById calls work only after that overlay is
        // added.
        setContentView(lockManager);
        addContentView(faceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addContentView(LayoutInflater.from(this).inflate(R.layout.activity_face, null), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        faceImage = (ImageView) findViewById(R.id.img_face);
        tipsText1 = (TextView) findViewById(R.id.tv_tips1);
        tipsText2 = (TextView) findViewById(R.id.tv_tips2);
        actionButton = (Button) findViewById(R.id.btn_face);
        tipsView = findViewById(R.id.tips_view);

        initTopBar(getResources().getString(R.string.face_recognition));
        // Both unlock modes start with the tips overlay hidden and no back button; record mode
        // opens on tips step 1.
        if (mode == MODE_UNLOCK) {
            updateTipsView(false, 1);
            backButton.setVisibility(View.GONE);
        }
        else if(mode == MODE_UNLOCK_WEB) {
            updateTipsView(false, 1);
            backButton.setVisibility(View.GONE);
        }
        else {
            updateTipsView(true, 1);
        }

        faceView.setProgressColor(getResources().getColor(R.color.main_color_one));
        faceView.setProgressBaseColor(getResources().getColor(R.color.text_main_color));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppContext.LOCK_SHOW = false;
        FaceActivity.instance = null;
        // lockScreen is released on destroy, after the static instance has been cleared.
        this.lockScreen.release();
        Logger.log(Log.DEBUG, "FaceActivity================onDestroy");
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is ignored in web mode. Unlock mode finishes and sends the user to the home screen,
        // and record mode just finishes; the method always returns false without calling super.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if(mode != MODE_UNLOCK_WEB) {
                if(mode == MODE_UNLOCK) {
                    finish();
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    home.addCategory(Intent.CATEGORY_HOME);
                    startActivity(home);
                }
                else {
                    finish();
                }
            }
        }
        return false;
    }

    public void onPause() {
        super.onPause();
        haltCapture();
        Logger.log(Log.DEBUG, "FaceActivity================onPause");
        Logger.log(Log.DEBUG, "FaceActivity================onPause.isToAnother" + toAnotherActivity);
        Logger.log(Log.DEBUG, "FaceActivity================onPause.mode=" + mode);
        // Unless another activity was launched for a result or the mode is MODE_UNLOCK, leaving
        // the screen finishes it; capture is halted first in every case.
        if (!toAnotherActivity && mode != MODE_UNLOCK) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Capture resumes only when the data file is current, as checked in restartCapture.
        restartCapture();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The record-mode prompt is set on every focus change, whether focus is gained or lost.
        if (mode == MODE_RECORD) {
            faceView.setText1(getResources().getString(R.string.face_in_frame));
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void parserIntent() {
        Intent intent = getIntent();
        // getStringExtra returns null for missing extras, so uuid, url2 and postData can replace
        // their "" initial values with null.
        mode = intent.getIntExtra(INTENT_EXTRA_MODE, MODE_UNLOCK);
        uuid = intent.getStringExtra("UUID");
        url2 = intent.getStringExtra("url2");
        postData = intent.getStringExtra("postData");
        super.parserIntent();
    }

    public void setCompareInterval(int compareInterval) {
        this.compareInterval = compareInterval;
    }

    public void setCompareTimes(int compareTimes) {
        this.compareTimes = compareTimes;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Shows the error text with its code, and confirming kills the whole app process rather than
     * just finishing the activity.
     */
    public void showErrorAndClose(String err, int code) {
        new AlertDialog.Builder(FaceActivity.this).setMessage(err + ": " + code)
                .setPositiveButton(getResources().getString(R.string.face_lock_sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Process.killProcess(Process.myPid());
                    }
                }).show();
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap; its only button just dismisses it.
     */
    public void showMessage(String err) {
        new AlertDialog.Builder(FaceActivity.this).setMessage(err)
                .setPositiveButton(getResources().getString(R.string.face_lock_sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Set by both startActivityForResult overloads so that onPause does not finish this activity
     * while the launched one is showing.
     */
    public boolean toAnotherActivity = false;
    public void startActivityForResult(Intent intent, int requestCode) {
        toAnotherActivity = true;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        toAnotherActivity = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * show controls only the overlay's visibility. Steps 1 to 3 set the image, texts and button
     * action, and any other step leaves them unchanged.
     */
    public void updateTipsView(boolean show, int step) {
        if (show == true) {
            tipsView.setVisibility(View.VISIBLE);
        }
        else {
            tipsView.setVisibility(View.GONE);
        }
        switch (step) {
            // Step 1: the button hides the overlay and sets stopping to 0 and stopped to 1 on
            // faceView.
            case 1:
                faceImage.setImageResource(R.drawable.face_enter);
                tipsText1.setText("");
                tipsText2.setText(getResources().getString(R.string.face_need_record));
                actionButton.setText(getResources().getString(R.string.face_start_scan));
                actionButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        ClickTracer.onClickStart(v);
                        try {
                            tipsView.setVisibility(View.GONE);
                            faceView.setmStopping(0);
                            faceView.setmStopped(1);
                        } finally {
                            ClickTracer.onClickEnd();
                        }
                    }
                });
                break;
            // Step 2: the button opens UpadateLockActivity with request 101, and onActivityResult
            // then selects step 3 or step 2.
            case 2:
                faceImage.setImageResource(R.drawable.face_continue);
                tipsText1.setText(getResources().getString(R.string.face_scan_complete));
                tipsText2.setText("");
                actionButton.setText(getResources().getString(R.string.face_continue));
                faceImage.setImageResource(R.drawable.face_continue);
                actionButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        ClickTracer.onClickStart(v);
                        try {
                            faceView.setmStopping(0);
                            faceView.setmStopped(1);
                            Intent intent = new Intent();
                            intent.putExtra("is_from_face_activity", true);
                            intent.setClass(FaceActivity.this, UpadateLockActivity.class);
                            startActivityForResult(intent, 101);
                        } finally {
                            ClickTracer.onClickEnd();
                        }
                    }
                });
                break;
            // Step 3: the button returns ACTIVITY_RESULT_FACE_RECORD_SUCCESS and closes the
            // activity.
            case 3:
                faceImage.setImageResource(R.drawable.face_ok);
                tipsText1.setText(getResources().getString(R.string.face_record_complete));
                tipsText2.setText("");
                actionButton.setText(getResources().getString(R.string.okay));
                faceImage.setImageResource(R.drawable.face_ok);
                actionButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        ClickTracer.onClickStart(v);
                        try {
                            setResult(ACTIVITY_RESULT_FACE_RECORD_SUCCESS);
                            finish();
                        } finally {
                            ClickTracer.onClickEnd();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
}
