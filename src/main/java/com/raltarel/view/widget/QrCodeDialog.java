/*
 * Shows a bottom sheet with the logged-in user's card and a personal QR code, plus a scan button.
 * initViews looks up the user's card by the login name, fills the avatar, nickname and
 * department/group, and then calls generateQrCode. generateQrCode builds the QR code from the user
 * part of userId and a token number on a worker thread and posts it to a main-looper handler.
 * userId must be set by initViews before generateQrCode runs. The sheet shares the global
 * AppContext.isBottomDialogOpen flag with the other bottom dialogs.
 */
package com.raltarel.view.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.ZBarActivity;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.fxtoken.TokenUtil;
import com.umeng.analytics.MobclickAgent;

import app.store.VCardDao;

import java.util.Locale;

import logging.Logger;

import org.apache.commons.lang.StringUtils;

import trace.ClickTracer;
import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.PermissionUtil;
import app.util.QrCodeUtil;
import util.StringUtil;
import app.util.ToastUtil;

public class QrCodeDialog {

    public Dialog dialog;
    public ImageView qrCodeImage;
    public VCardInfo vCardInfo;
    public String source;
    public Context context;
    /**
     * The String constructor leaves this false, and the boolean constructor leaves source null.
     */
    public boolean hideScan = false;

    public QrCodeDialog(Context context, boolean hideScan) {
        this.context = context;
        this.hideScan = hideScan;
    }

    public QrCodeDialog(Context context, String source) {
        this.context = context;
        this.source = source;
    }

    public void show() {
        if (!AppContext.isBottomDialogOpen) {
            dialog = new Dialog(context, R.style.BottomDialog);
            View contentView = LayoutInflater.from(context).inflate(R.layout.bottom_dialog_qrcode, null);
            initViews(contentView);
            dialog.setContentView(contentView);
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
            contentView.setLayoutParams(layoutParams);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            dialog.show();
            dialog.setOnDismissListener(QrCodeDialog::onDialogDismiss);
            AppContext.isBottomDialogOpen = true;
        }
    }

    private static void onDialogDismiss(DialogInterface dialogInterface) {
        AppContext.isBottomDialogOpen = false;
    }

    public final void initViews(View mView) {
        qrCodeImage = mView.findViewById(R.id.qrcode_img);
        RoundRectImageView roundRectImageView = mView.findViewById(R.id.head_view);
        // Both avatar views get the same type but different corner radii: 15 for the header and 6
        // for the centre.
        roundRectImageView.setType(1);
        roundRectImageView.setBorderRadius(15);
        RoundRectImageView c_head = mView.findViewById(R.id.center_head);
        c_head.setType(1);
        c_head.setBorderRadius(6);
        // Also read later by the worker thread in generateQrCode.
        userId = StringUtil.addDefaultDomain(SelranoUtil.getLoginConfig(AppContext.getAppContext()).getUsername());
        vCardInfo = VCardDao.getInstance(AppContext.getAppContext()).getVCardInfo(userId);
        TextView user_name = mView.findViewById(R.id.user_name);
        TextView department = mView.findViewById(R.id.department);
        TextView group = mView.findViewById(R.id.group);
        // With no stored card, the name and department views keep their layout defaults.
        if (vCardInfo != null) {
            ImageUtils.loadAvatar(context, vCardInfo.getHeadType(), roundRectImageView, R.drawable.bottom_qrcode_head);
            ImageUtils.loadAvatar(context, vCardInfo.getHeadType(), c_head, R.drawable.bottom_qrcode_head);
            user_name.setText(vCardInfo.getNickname());
            String organizationUnit = vCardInfo.getOrganizationUnit();
            if (StringUtil.hasValue(organizationUnit)) {
                // "Sales-East" gives department "Sales" and group "East"; with no '-', the
                // department is the whole string and the group is empty.
                department.setText(StringUtils.substringBefore(organizationUnit, "-"));
                group.setText(StringUtils.substringAfter(organizationUnit, "-"));
            } else {
                LinearLayout dep = mView.findViewById(R.id.depart_info);
                dep.setVisibility(View.GONE);
            }
        }
        LinearLayout scan = mView.findViewById(R.id.scan_qrcode);
        scan.setOnClickListener(v -> {
            ClickTracer.onClickStart(v);
            try {
                startScan(v);
            } finally {
                ClickTracer.onClickEnd();
            }
        });
        // Must run after userId is assigned above.
        generateQrCode();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final void generateQrCode() {
        new Thread() {
            @Override
            public void run() {
                // Looper.prepare throws if called twice on one thread; each call here uses a new
                // thread.
                Looper.prepare();
                // 用本人用户id与令牌生成二维码
                Bitmap qRbitmap = QrCodeUtil.createUserQrCode(
                        StringUtil.getUserPart(userId).toLowerCase(Locale.ENGLISH),
                        TokenUtil.getTokenNum());
                Message message = new Message();
                if (qRbitmap != null) {
                    message.obj = qRbitmap;
                    message.what = 1;
                } else {
                    message.what = 0;
                }
                // Posts to the main-looper handler; what = 0 has no branch there, so a failed
                // encode leaves the image empty.
                QrCodeDialog.this.handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Written in initViews and read by the worker thread in generateQrCode.
     */
    public String userId;

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && msg.obj != null) {
                Bitmap b = (Bitmap) msg.obj;
                BitmapDrawable bd = new BitmapDrawable(context.getResources(), b);
                qrCodeImage.setBackground(bd);
            }
        }
    };

    private void startScan(View mView) {
        // When scanning is hidden, the button only closes the sheet.
        if (hideScan){
            dismiss();
            return;
        }
        // 52 为相机权限的请求码
        if (PermissionUtil.checkAndRequestPermission((Activity) context,
                Manifest.permission.CAMERA, 52)) {
            if (PermissionUtil.hasCamera()) {
                // Only these two sources log an analytics event; any other source opens the
                // scanner without one.
                if ("ISelranoFragment".equals(source)) {
                    Logger.log(Log.DEBUG, "dev100-----umeng------P3_MyQRCodeScan-------");
                    MobclickAgent.onEvent((Activity) context, "P3_MyQRCodeScan");//二维码名片 页面扫一扫
                } else if ("NewMoreFragment".equals(source)) {
                    Logger.log(Log.DEBUG, "dev100-----umeng------P5_MyQRCodeScan-------");
                    MobclickAgent.onEvent((Activity) context, "P5_MyQRCodeScan");//二维码名片 页面扫一扫
                }
                Intent intent = new Intent();
                intent.putExtra("hideSendBtn", "zbar");
                intent.setClass(context, ZBarActivity.class);
                context.startActivity(intent);
            } else {
                ToastUtil.showText(context, context.getResources().getString(R.string.camera_permission), Toast.LENGTH_SHORT);
            }
        }
        // Runs on every path past hideScan, whether the scanner opened, the camera was missing or
        // the permission check did not pass.
        dismiss();
    }
}
