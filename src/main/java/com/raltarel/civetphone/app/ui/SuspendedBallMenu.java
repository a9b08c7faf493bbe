/*
 * Shows a full-screen menu of six quick-dial buttons over a floating ball; a choice vibrates,
 * dials one of two strings selected by a stored location setting, and closes the menu. Each dial
 * is gated by the CALL_PHONE permission. When a request is needed, onRequestPermissionsResult
 * repeats the same dial for the matching code from 101 to 106, or on denial shows a dialog leading
 * to the app's settings. The ball is hidden while the menu is open and, on destroy, reopened or
 * kept hidden according to the "show_ball_switch" preference. Static num is reset to 0 when
 * dialing, on any key press and on destroy.
 */
package com.raltarel.civetphone.app.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;

import app.dialog.DialogHelper;
import logging.Logger;
import trace.ClickTracer;

public class SuspendedBallMenu extends BaseAppCompatActivity implements View.OnClickListener{
    public RelativeLayout ballLayout;

    public Button callButton1;
    public Button callButton2;
    public Button callButton3;
    public Button callButton4;
    public Button callButton5;
    public Button callButton6;
    public Switch closeBallSwitch;
    public SharedPreferences locationPrefs;
    public SharedPreferences ballSwitchPrefs;
    public DialogHelper loadingDialog;
    public Vibrator vibrator;
    /**
     * A value of 1 selects each button's first dial string and 2 its second; loaded from
     * preferences with 1 as the default.
     */
    public int locationCity = 0;
    public static int num;

    public static SuspendedBallMenu suspendedBallMenu;

    public static SuspendedBallMenu getInstanse(Context context) {
        if (suspendedBallMenu == null) {
            suspendedBallMenu = new SuspendedBallMenu();
        }
        return suspendedBallMenu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suspended_ball_menu);
        // Only a launch marked as coming from WebViewActivity lets the orientation follow the
        // user's setting.
        if (getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").equals("WebViewActivity")) {
            Logger.log(Log.DEBUG, "dev01---SuspendedBallMenu---from WebViewActivity---");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        // Loaded before any button can be pressed, so callNumber picks the right dial string.
        getLocationCity();
        // Created only once, on first creation; later calls reuse the same preferences.
        if (ballSwitchPrefs == null) {
            ballSwitchPrefs = AppContext.getAppContext().getSharedPreferences("show_ball_switch", Context.MODE_PRIVATE);
        }
        loadingDialog = new DialogHelper(SuspendedBallMenu.this);
        callButton1 = (Button) findViewById(R.id.call_1);
        callButton2 = (Button) findViewById(R.id.call_2);
        callButton3 = (Button) findViewById(R.id.call_3);
        callButton4 = (Button) findViewById(R.id.call_4);
        callButton5 = (Button) findViewById(R.id.call_5);
        callButton6 = (Button) findViewById(R.id.call_6);

        callButton1.setOnClickListener(this);
        callButton2.setOnClickListener(this);
        callButton3.setOnClickListener(this);
        callButton4.setOnClickListener(this);
        callButton5.setOnClickListener(this);
        callButton6.setOnClickListener(this);

        ballLayout = (RelativeLayout) findViewById(R.id.ball_layout);
        // Tapping the background outside the buttons closes the menu.
        ballLayout.setOnClickListener(closeBall);
        closeBallSwitch = (Switch) findViewById(R.id.close_ball);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }


    @Override
    public void finish() {
        super.finish();
        // Applies a fade transition to the finish; it must follow super.finish to take effect.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the floating ball while the menu covers the screen; onDestroy decides whether it
        // returns.
        BaseActivity.closeSuspendedBall();
        // A stored 0, which is also the default, means the ball should show, so the switch starts
        // checked.
        if (ballSwitchPrefs.getInt("show_ball_switch", 0) == 0) {
            closeBallSwitch.setChecked(true);
        } else {
            closeBallSwitch.setChecked(false);
        }
        // Set after the initial state, so restoring it here on the first resume does not trigger a
        // handoff.
        closeBallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ballSwitchPrefs.edit().putInt("show_ball_switch", 0).apply();
                } else {
                    Intent intent = new Intent(SuspendedBallMenu.this, SuspendedBallSwitchActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    public View.OnClickListener closeBall = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                finish();
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    @Override
    public void onClick(View view) {
        ClickTracer.onClickStart(view);
        try {
            switch (view.getId()) {
                case R.id.call_1:
                    // True only when the permission is already held; otherwise a request is sent
                    // and the dial happens later in onRequestPermissionsResult under the same
                    // code.
                    if (requestPermissionIfNeeded(Manifest.permission.CALL_PHONE, 101)) {
                        callNumber(null, null,
                                "tel:05550100000,104,1,2#", "tel:+15550100000,560104,1,2#");
                    }

                    break;
                case R.id.call_2:
                    if (requestPermissionIfNeeded(Manifest.permission.CALL_PHONE, 102)) {
                        callNumber(null, null,
                                "tel:110", "tel:110");
                    }

                    break;
                case R.id.call_3:
                    if (requestPermissionIfNeeded(Manifest.permission.CALL_PHONE, 103)) {
                        callNumber(null, null,
                                "tel:05550100000,78585#", "tel:+15550100000,56078585#");
                    }

                    break;
                case R.id.call_4:
                    if (requestPermissionIfNeeded(Manifest.permission.CALL_PHONE, 104)) {
                        callNumber(null, null,
                                "tel:119", "tel:119");
                    }

                    break;
                case R.id.call_5:
                    if (requestPermissionIfNeeded(Manifest.permission.CALL_PHONE, 105)) {
                        callNumber(null, null,
                                "tel:05550100000,119#", "tel:+15550100000,5111119#");
                    }

                    break;
                case R.id.call_6:
                    if (requestPermissionIfNeeded(Manifest.permission.CALL_PHONE, 106)) {
                        callNumber(null, null,
                                "tel:05550100000,110#", "tel:+15550100000,5111118#");
                    }

                    break;
                default:
                    break;
            }
        } finally {
            ClickTracer.onClickEnd();
        }
    }

    /**
     * The uri and intent parameters are overwritten before use. With locationCity 2, call_1 dials
     * its second string. ACTION_CALL places the call directly, which is why CALL_PHONE is checked
     * first.
     */
    public final void callNumber(Uri uri, Intent intent, String cnumber, String hnumber) {
        vibrator.vibrate(500);
        if (locationCity == 1) {
            uri = Uri.parse(cnumber);
        }
        if (locationCity == 2) {
            uri = Uri.parse(hnumber);
        }
        intent = new Intent(Intent.ACTION_CALL,
                uri);
        startActivity(intent);
        // Reset before finishing, in the same way as onKeyDown and onDestroy.
        num = 0;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        num = 0;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        num = 0;
        // The ball returns only when the preference still holds 0; any other value keeps it
        // hidden.
        if (ballSwitchPrefs.getInt("show_ball_switch", 0) == 0) {
            BaseActivity.openSuspendedBall();
        } else {
            BaseActivity.closeSuspendedBall();
        }

        super.onDestroy();
    }


    //获取拨号的位置信息
    public void getLocationCity() {
        if (locationPrefs == null) {
            locationPrefs = AppContext.getAppContext().getSharedPreferences("location_city", Context.MODE_PRIVATE);
        }
        // Defaults to 1 when no location has been stored, so the first dial strings are used.
        locationCity = locationPrefs.getInt("location_city", 1);
    }


    public void dismissProgressDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    //请求Android6.0的权限方法
    public final boolean requestPermissionIfNeeded(String permission, int requestPermission) {
        // Below Android M, permissions are granted at install, so this returns true without
        // asking. On M and later it returns false and sends a request when the permission is
        // missing.
        boolean granted = true;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!(ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)) {
                granted = false;
            }
            if (!granted) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestPermission);
            }
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is read, since each request asks for a single permission. An empty
        // result, as from a cancelled request, counts as a denial and shows the settings dialog.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 101) {
                callNumber(null, null,
                        "tel:05550100000,104,1,2#", "tel:+15550100000,560104,1,2#");
            } else if (requestCode == 102) {
                callNumber(null, null,
                        "tel:110", "tel:110");
            } else if (requestCode == 103) {
                callNumber(null, null,
                        "tel:05550100000,78585#", "tel:+15550100000,56078585#");
            } else if (requestCode == 104) {
                callNumber(null, null,
                        "tel:119", "tel:119");
            } else if (requestCode == 105) {
                callNumber(null, null,
                        "tel:05550100000,119#", "tel:+15550100000,5111119#");
            } else if (requestCode == 106) {
                callNumber(null, null,
                        "tel:05550100000,110#", "tel:+15550100000,5111118#");
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                showPermissionDialog(getResources().getString(R.string.call_phone_permission));
            }
        }

    }

    //若权限被拒绝，显示警告对话框
    public void showPermissionDialog(String alertText) {
        // Uses a new dialog helper rather than loadingDialog.
        DialogHelper dialog = new DialogHelper(SuspendedBallMenu.this);
        dialog.showAlertDialogCancelable("", alertText,
                getApplicationContext().getResources().getString(R.string.cancel), getApplicationContext().getResources().getString(R.string.setting_btn), settingListener, cancleListener);
    }

    public DialogInterface.OnClickListener settingListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            dismissProgressDialog();
            //引导至权限设置界面
            Uri uri = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            startActivity(intent);
        }
    };

    public DialogInterface.OnClickListener cancleListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            dismissProgressDialog();
        }
    };
}
