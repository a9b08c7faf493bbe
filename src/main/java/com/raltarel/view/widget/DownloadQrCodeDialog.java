/*
 * Shows a bottom sheet with an app download QR code that has a rounded logo in its centre, and
 * buttons to save a QR image to the gallery or open the download URL. show() builds the dialog
 * only while the global AppContext.isBottomDialogOpen flag is false, and its dismiss listener
 * clears the flag again. initViews wires the buttons and calls loadLogo. loadLogo rounds the logo
 * on the calling thread, encodes the QR code on a worker thread, and sends both bitmaps to
 * handler, which draws the combined image. The saved image is the separate field qRbitmap, not the
 * displayed one.
 */
package com.raltarel.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;

import selrano.config.AppConstant;

import trace.ClickTracer;
import app.util.ImageUtils;
import app.util.QrCodeUtil;
import app.util.ToastUtil;

public class DownloadQrCodeDialog {

    public Dialog dialog;
    public ImageView qrCodeImage;
    /**
     * Runs at construction and encodes the download URL with the white colour; saveQrCode writes
     * this bitmap, while the displayed code is built separately in loadLogo.
     */
    public Bitmap qRbitmap = QrCodeUtil.encodeBitmap(AppConstant.homeDownUrl,
            AppContext.getAppContext().getResources().getColor(com.artifex.R.color.white));
    public Context context;
    public ImageView imageView;

    public DownloadQrCodeDialog(Context context) {
        this.context = context;
    }

    public void show() {
        // The flag is shared with the other bottom dialogs that read it, so only one opens at a
        // time; while it is set, show() does nothing.
        if (!AppContext.isBottomDialogOpen) {
            dialog = new Dialog(context, R.style.BottomDialog);
            View contentView = LayoutInflater.from(context).inflate(R.layout.bottom_dialog_download_qrcode, null);
            initViews(contentView);
            dialog.setContentView(contentView);
            // Read after setContentView: a view inflated with a null parent has no layout params
            // until it is attached, so reading them earlier would return null.
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
            contentView.setLayoutParams(layoutParams);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            dialog.show();
            // Fires on every dismissal (outside touch, back, or dismiss()), so the flag cannot
            // stay set after the sheet closes.
            dialog.setOnDismissListener(DownloadQrCodeDialog::onDialogDismiss);
            AppContext.isBottomDialogOpen = true;
        }
    }

    private static void onDialogDismiss(DialogInterface dialogInterface) {
        AppContext.isBottomDialogOpen = false;
    }

    public final void initViews(View mView) {
        String url = AppConstant.homeDownUrl;
        qrCodeImage = mView.findViewById(R.id.qrcode_img);
        // 保存二维码到相册
        LinearLayout llDownloadQRCode = mView.findViewById(R.id.llDownloadQRCode);
        // onClickEnd sits in finally so the tracer is closed even if saving throws.
        llDownloadQRCode.setOnClickListener(v -> {
            ClickTracer.onClickStart(v);
            try {
                saveQrCode(v);
            } finally {
                ClickTracer.onClickEnd();
            }
        });
        // 分享二维码
        LinearLayout llShareQRCode = mView.findViewById(R.id.llShareQRCode);
        llShareQRCode.setOnClickListener(v -> {
            ClickTracer.onClickStart(v);
            try {
                openUrl(url, v);
            } finally {
                ClickTracer.onClickEnd();
            }
        });
        loadLogo();
    }

    public void dismiss() {
        // Safe to call before show(), when no dialog exists yet.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 加载Logo
     */
    public final void loadLogo() {
        // The cast needs this resource to be a bitmap drawable; the rounding below runs on the
        // caller's thread before the worker starts.
        BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.pic_civetlogo_new);
        Bitmap bitmap = drawable.getBitmap();
        Bitmap wxbitmap = toRoundBitmap(bitmap, DensityUtil.dpToPx(7.0F));
        new Thread() {
            @Override
            public void run() {
                // This local shadows the field and uses the main colour, so the shown code differs
                // in colour from the saved one.
                Bitmap qRbitmap = QrCodeUtil.encodeBitmap(AppConstant.homeDownUrl,
                        AppContext.getAppContext().getResources().getColor(R.color.selrano_main_color_one));
                // what = 1 carries both bitmaps in the Bundle under "qRBitmap" and "selranoBitmap".
                // what = 0 shows the failure toast.
                Message message = new Message();
                if (qRbitmap != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("qRBitmap", qRbitmap);
                    bundle.putParcelable("selranoBitmap", wxbitmap);
                    message.setData(bundle);
                    message.what = 1;
                } else {
                    message.what = 0;
                }
                // Delivered on whichever thread's looper the handler was bound to when the dialog
                // was constructed.
                DownloadQrCodeDialog.this.handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so the dialog
     * must be created on a thread that has one, normally the UI thread, for these view updates.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    CustomToast.show(context.getResources().getString(R.string.getmessage_false));
                    break;
                case 1:
                    Bundle bundle = msg.getData();
                    Bitmap qrBitmap = bundle.getParcelable("qRBitmap");
                    Bitmap selranoBitmap = bundle.getParcelable("selranoBitmap");
                    // Overlays the rounded logo on the centre of the QR bitmap, scales the result
                    // for screen density and uses it as the image view's background.
                    BitmapDrawable bd = new BitmapDrawable(context.getResources(), ImageUtils.scaleForDensity(
                            ImageUtils.overlayBitmapCenter(qrBitmap, selranoBitmap, 60)));
                    qrCodeImage.setBackground(bd);
                    break;
            }
        }
    };

    // 设置logo图标 为圆角
    public Bitmap toRoundBitmap(Bitmap bitmap, float roundPx) {
        // Crops the bitmap to a square and clips it to a rounded rectangle. A wide 200x100 image
        // gives left 50 and right 150, so src (50,0,150,100) fills a 100x100 output. A tall
        // 100x200 image keeps its top 100x100 square.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float left = 0, top = 0, right = width, bottom = height;
        float height_width = ((float) width / (float) height);
        if (height_width > 1) {
            //宽图
            width = height;
            left = ((int) right - width) / 2;
            right = right - left;
        } else {
            //高图
            height = width;
            top = 0;
            bottom = height;
        }
        Bitmap output = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        Rect des = new Rect(0, 0, width, height);
        RectF rectF = new RectF(des);
        paint.setAntiAlias(true);
        // Clears the output to transparent so the corners outside the rounded rectangle stay
        // empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // Draws the rounded mask; only its opaque alpha matters, not the grey colour.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps the bitmap's pixels only where the mask is opaque, which rounds the
        // corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, des, paint);
        return output;
    }

    // 保存二维码
    private void saveQrCode(View view) {
        // insertImage returns null when the gallery write fails; in that case the dialog stays
        // open after the failure toast.
        if (MediaStore.Images.Media.insertImage(context.getContentResolver(), qRbitmap, "", "") == null) {
            CustomToast.show(context.getResources().getString(R.string.save_failed));
            return;
        }
        ToastUtil.showText(context, context.getResources().getString(R.string.save_finish), 0);
        dismiss();
    }

    // 打开下载链接
    private void openUrl(String url, View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Opens the URL with any app that handles ACTION_VIEW, then closes the sheet.
        context.startActivity(intent);
        dismiss();
    }

    /**
     * Bound to the main looper, so it runs on the UI thread whichever thread posts to it; only
     * what = 1 with a non-null Bitmap in obj changes imageView.
     */
    private Handler imgHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && msg.obj != null) {
                Bitmap b = (Bitmap) msg.obj;
                BitmapDrawable bd = new BitmapDrawable(context.getResources(), b);
                imageView.setBackground(bd);
            }
        }
    };
}
