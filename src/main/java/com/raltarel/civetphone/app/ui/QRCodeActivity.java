/*
 * Shows a user's QR code page: onCreate reads the "jid" extra and, only when it is present, init
 * binds the views and starts two worker threads, one fetching the nickname and one building the QR
 * bitmap. Each thread posts a Message to a Handler created on the main thread, with what 1 and the
 * result in obj on success or what 0 on failure; the Handler updates the view or shows a toast.
 * Token-number changes call loadQrCode again, so the code is rebuilt with the current token
 * number. Tapping the "my code" text opens the scanner once camera permission (request code 52) is
 * granted.
 */
package com.raltarel.civetphone.app.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.fxtoken.TokenUtil;
import com.raltarel.view.widget.DensityUtil;
import com.raltarel.view.widget.RoundRectImageView;
import app.util.ToastUtil;

import app.ui.view.AlertDialogView;

import app.dialog.DialogHelper;

import app.store.VCardDao;
import app.store.VCardRemoteManager;

import java.io.File;
import java.util.Locale;

import trace.ClickTracer;

import util.PermissionUtil;
import util.StringUtil;
import app.util.SystemUtil;
import app.util.ImageUtils;
import app.util.QrCodeUtil;

import selrano.config.AppConstant;

import logging.Logger;

@SuppressWarnings("deprecation")
public class QRCodeActivity extends BaseActivity implements TokenUtil.OnTokenNumChangeListener {

    /**
     * Set only from the intent extra. While it is null, init never runs, so every view field stays
     * null and onTokenNumChange skips rebuilding.
     */
    public String jid;
    public TextView selranoIdText;
    public TextView nicknameText;
    public TextView bottomText;
    public LinearLayout headImgLayout;
    public RoundRectImageView headImage, centerImage;// 头像显示/中央的Q
    public ImageView qrCodeImage;
    public TextView myCodeText;
    public VCardRemoteManager dataManager;//好友信息数据管理类
    public VCardInfo vCardInfo;

    /**
     * Constructed with the activity on the main thread, so the no-argument Handler binds to the
     * main looper and handleMessage may touch views. A what-1 message with a null nickname leaves
     * the text unchanged.
     */
    public final Handler nicknameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.show(getResources().getString(R.string.getmessage_false));
                    break;
                case 1:
                    Object obj = msg.obj;
                    if (obj != null) {
                        String nickName = (String) msg.obj;
                        nicknameText.setText(nickName);
                    }
                    break;
            }
        }
    };

    /**
     * The try/finally pairs every onClickStart with onClickEnd, even if startActivity throws. When
     * checkPermission returns false, the click does nothing more; the answer for request code 52
     * arrives in onRequestPermissionsResult.
     */
    public View.OnClickListener myCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                if (PermissionUtil.checkPermission(QRCodeActivity.this, Manifest.permission.CAMERA, 52)) {
                    if (PermissionUtil.isCameraAvailable()) {
                        Intent intent = new Intent(context, ZBarActivity.class);
                        // The same extra is put in onRequestPermissionsResult; both launch paths
                        // must stay in step.
                        intent.putExtra("hideSendBtn","zbar");
                        startActivity(intent);
                    } else {
                        showPermissionDialog(context.getResources().getString(R.string.camera_permission));
                    }
                }
            } finally {
                ClickTracer.onClickEnd();
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode);
        SystemUtil.setStatusBar(this, 125);
        dataManager = VCardRemoteManager.getInstance(this, getLoginConfig());
        initTopBar(getResources().getString(R.string.qrcode_title));
        Intent intent = getIntent();
        // Each token change rebuilds the QR code, so the listener is registered for the whole life
        // of the activity; registered first, so that TokenUtil (its timer needs this thread's
        // looper) is set up here before the code's thread reads the token number.
        TokenUtil.registerTokenNumChangeListener(this);
        // Without the extra, no views are bound and no progress dialog is shown, so the page keeps
        // its layout defaults.
        if (intent.getStringExtra("jid") != null) {
            jid = intent.getStringExtra("jid");
            init();
        }
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration in onCreate; without it, a later token change could still reach
        // this destroyed activity and start loadQrCode.
        TokenUtil.unRegisterTokenNumChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permission, grantResult);
        if (requestCode == 52) {
            // An empty result array, as for an interrupted request, counts as a denial. The
            // explanation dialog appears only on API 23 and later, where permissions are granted
            // at run time.
            if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(context, ZBarActivity.class);
                intent.putExtra("hideSendBtn","zbar");
                startActivity(intent);
            } else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                showPermissionDialog(context.getResources().getString(R.string.camera_permission));
            }
        }
    }

    public final void init() {
        myCodeText = (TextView) findViewById(R.id.my_code);
        if (myCodeText.getPaint() != null) {
            // setFlags replaces all paint flags with only the underline flag, so anti-aliasing has
            // to be switched back on in the next step.
            myCodeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            myCodeText.getPaint().setAntiAlias(true);// 抗锯齿
        }
        myCodeText.setOnClickListener(myCodeClickListener);
        headImgLayout = (LinearLayout) findViewById(R.id.headImg_layout);
        headImgLayout.setVisibility(View.VISIBLE);
        selranoIdText = (TextView) findViewById(R.id.civetidTV);
        selranoIdText.setVisibility(View.VISIBLE);
        selranoIdText.setText(StringUtil.getUserPart(jid));
        nicknameText = (TextView) findViewById(R.id.nicknameTV);
        bottomText = (TextView) findViewById(R.id.buttom_text);
        bottomText.setText(context.getResources().getText(R.string.jid_qr_code));
        // nicknameText is already bound above, so the nickname result may arrive at any moment
        // after this call without finding a null view.
        loadVCardInfo(jid);
        headImage = (RoundRectImageView) findViewById(R.id.headImg);
        headImage.setType(1);
        headImage.setBorderRadius(15);
        qrCodeImage = (ImageView) findViewById(R.id.qrcodeImg);
        centerImage = (RoundRectImageView) findViewById(R.id.ImgCenterQR);
        centerImage.setType(1);
        centerImage.setBorderRadius(7);
        int width = getResources().getDisplayMetrics().widthPixels;
        android.widget.LinearLayout.LayoutParams centerLayoutParams = new android.widget.LinearLayout.LayoutParams(width - DensityUtil.dpToPx(getResources(), 60), width - DensityUtil.dpToPx(getResources(), 60));
        String filePath = AppConstant.appFilesPath + File.separator + ImageUtils.accountImgDir + File.separator + StringUtil.getUserPart(jid);
        VCardDao oreo = VCardDao.getInstance(this);
        vCardInfo = oreo.getVCardInfo(jid);
        // With a cached card the centre image is requested by its Selrano id; without one it is
        // requested with an empty id and the same placeholder drawable.
        if (vCardInfo != null) {
            if (getResources().getString(R.string.sex_woman).equals(vCardInfo.getSex())) {
                ImageUtils.loadContactAvatar(this.context, jid , headImage, R.drawable.pin_person_nophoto_74);
                ImageUtils.loadAvatar(this.context, vCardInfo.getSelranoId(),centerImage,R.drawable.pin_person_nophoto_50);
            } else {
                ImageUtils.loadContactAvatar(this.context, jid , headImage, R.drawable.pin_person_nophoto_74);
                ImageUtils.loadAvatar(this.context, vCardInfo == null ? "" : vCardInfo.getSelranoId(),centerImage,R.drawable.pin_person_nophoto_50);
            }
        } else {
            ImageUtils.loadContactAvatar(this.context, jid , headImage, R.drawable.pin_person_nophoto_74);
            ImageUtils.loadAvatar(context,"",centerImage,R.drawable.pin_person_nophoto_50);
        }

        // The dialog is shown before the first build so that qrCodeHandler has one to close;
        // rebuilds triggered by token changes show no new dialog and only call dismiss again.
        showProgressDialog(context.getResources().getString(R.string.wait_for_moment));
        loadQrCode();
    }

    /**
     * Each call starts its own thread, so rebuilds can overlap; the Handler applies results in
     * arrival order, and the last to arrive sets the image. Lower-casing with Locale.ENGLISH keeps
     * the code text independent of the device locale (for example, Turkish dotted and dotless i).
     */
    public final void loadQrCode() {
        new Thread() {
            public void run() {
                String userCode = StringUtil.getUserPart(jid).toLowerCase(Locale.ENGLISH);
                Bitmap bitmap = QrCodeUtil.createUserQrCode(userCode, TokenUtil.getTokenNum());
                Message message = new Message();
                if (bitmap != null) {
                    message.obj = bitmap;
                    message.what = 1;
                } else {
                    message.what = 0;
                }
                qrCodeHandler.sendMessage(message);
            }

        }.start();
    }

    // 加载用户信息
    public final void loadVCardInfo(final String jid) {
        new Thread() {
            public void run() {
                // The remote lookup runs off the main thread because it may block; only the
                // nickname is passed on, as msg.obj.
                VCardInfo info = dataManager.getRemoteVCardInfo(jid);
                Message message = new Message();
                if (info != null) {
                    message.obj = info.getNickname();
                    message.what = 1;
                } else {
                    message.what = 0;
                }
                nicknameHandler.sendMessage(message);

            }

        }.start();
    }

    // 显示加载框
    public void showProgressDialog(String msg) {
        // A new DialogHelper replaces newAlertDialogUtil on every call, so dismissProgressDialog
        // closes only the most recent dialog.
        AlertDialogView alertDialogView = new AlertDialogView(context);
        alertDialogView.setCenterProgressDialog(msg);
        newAlertDialogUtil = new DialogHelper(this);
        newAlertDialogUtil.showProgressDialogWithKey("", msg, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so it closes only the dialog and does not
                // also finish the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissProgressDialog();
                    // 监听到按下返回键的处理方法
                    return true;
                } else {
                    return false;
                }
            }
        }, true);
    }

    // 关闭加载框
    public void dismissProgressDialog() {
        // Guards calls made before showProgressDialog has created a helper.
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
        }
    }

    /**
     * The dialog is dismissed before the switch, so it closes on both success and failure. The
     * bitmap is set as the view's background, so it is stretched to the view's bounds.
     */
    public Handler qrCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            QRCodeActivity.this.dismissProgressDialog();
            switch (msg.what) {
                case 0:
                    ToastUtil.show(getResources().getString(R.string.getmessage_false));
                    break;
                case 1:
                    Object obj = msg.obj;
                    if (obj != null) {
                        qrCodeImage.setBackground(new BitmapDrawable(getResources(), (Bitmap) msg.obj));
                    }
                    break;
            }
        }
    };

    /**
     * 令牌更改事件
     */
    @Override
    public void onTokenNumChange(String randomTokenNum) {
        Logger.log(Log.DEBUG, "do====QrCodeActivity.onTokenNumChange:");
        if (jid != null) {
            loadQrCode();
        }
    }
}
