/*
 * Shows a QR code for AppConstant.homeDownUrl with the app logo rounded and placed in its centre.
 * init rounds the logo on the main thread, shows a progress dialog, then starts a worker thread
 * that encodes the QR bitmap and posts the outcome to handler as a Message. The handler closes the
 * dialog, then either shows a failure toast or combines the two bitmaps into the qrCodeImage
 * background. showProgressDialog and dismissProgressDialog share the inherited newAlertDialogUtil
 * field.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.view.widget.DensityUtil;
import app.util.ToastUtil;

import app.dialog.DialogHelper;

import app.ui.view.AlertDialogView;

import selrano.config.AppConstant;

import app.util.ImageUtils;
import app.util.QrCodeUtil;
import app.util.SystemUtil;

/**
 * 下载Civet的二维码页面
 */
public class DownloadSelranoByQRCodeActivity extends BaseActivity {

    public TextView downloadText;
    public ImageView qrCodeImage;
    public ImageView qrCodeIcon;

    /**
     * 处理二维码生成结果的handler
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the switch so the dialog closes on every outcome, including unknown
            // codes.
            dismissProgressDialog();
            switch (msg.what) {
            /**
             * 生成二维码图片失败
             */
            case 0:
                ToastUtil.showToast(getResources().getString(R.string.getmessage_false));
                break;
                
                /**
                 * 生成二维码图片成功
                 */
            case 1:
                Bundle dataBundle = msg.getData();
                Bitmap qrBitmap = (Bitmap)dataBundle.getParcelable("qRBitmap");
                Bitmap selranoBit = (Bitmap)dataBundle.getParcelable("selranoBitmap");
                // The rounded logo is drawn over the centre of the QR bitmap; 60 is passed to
                // ImageUtils unchanged.
                Bitmap scBitmat = ImageUtils.overlayBitmapCenter(qrBitmap, selranoBit, 60);

                qrCodeImage.setBackground(
            		new android.graphics.drawable.BitmapDrawable(
        				getResources(),
        				ImageUtils.scaleForDensity(scBitmat)
            		)
                );
                // Keeps the icon view above the QR image after its background is replaced.
                qrCodeIcon.bringToFront();
                break;
                
            default:
                break;
            }
        }
        
    };

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_selrano);
        SystemUtil.setScreenBrightness(this, 125);
        initTopBar(context.getResources().getString(R.string.down_load_selrano));
        init();
    }

    public final void init() {
    	qrCodeImage = (ImageView) findViewById(R.id.qrcodeImg);
    	qrCodeIcon = (ImageView) findViewById(R.id.qrcode_icon);
        downloadText =  (TextView) findViewById(R.id.tv_download) ;
        downloadText.setText(context.getResources().getText(R.string.scan_download_selrano));

        Bitmap bitmap = ( (BitmapDrawable) (context.getResources().getDrawable(R.drawable.pic_civetlogo_new))).getBitmap();
        // Rounded here on the main thread; the final local is captured by the worker so it reaches
        // the handler in the same bundle as the QR bitmap.
        final Bitmap selranoBitmap = toRoundBitmap(bitmap, DensityUtil.dipToPx(7.0F));

        showProgressDialog(context.getResources().getString(R.string.wait_for_moment));
        new Thread() {
            @Override
            public void run() {
                // Runs off the main thread; a null result counts as failure and sends what 0 with
                // no data.
                Bitmap qRBitmap = QrCodeUtil.encodeBitmap(
            		AppConstant.homeDownUrl, 
            		AppContext.getAppContext().getResources().getColor(R.color.selrano_main_color_one));
                Message message = new Message();
                if (qRBitmap != null) {
                    Bundle dataBundle = new Bundle();
                    dataBundle.putParcelable("qRBitmap", qRBitmap);
                    dataBundle.putParcelable("selranoBitmap", selranoBitmap);
                    message.setData(dataBundle);
                    message.what = 1;
                } else {
                    message.what = 0;
                }
                
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 显示处理中的dialog
     * */
    public void showProgressDialog(String message) {
        AlertDialogView alertDialogView = new AlertDialogView(context);
        alertDialogView.setCenterProgressDialog(message);
        // Each call replaces the shared helper, so dismissProgressDialog closes only the most
        // recently shown dialog.
        newAlertDialogUtil = new DialogHelper(this);

        newAlertDialogUtil.showProgressDialogWithKey("", message, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the dialog and is consumed; other keys return false for default
                // handling. The worker keeps running, so the handler still updates the image
                // later.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissProgressDialog();
                    return true;
                }
                return false;
            }
        }, true);

    }

    public void dismissProgressDialog() {
        if (newAlertDialogUtil != null)
            newAlertDialogUtil.dismiss();
    }

    /**
     * 将一个bitmap变成一个圆角的bitmap
     * 
     * @param bitmap 需要转换的bitmap
     * @param pixels 圆角半径
     * @return 圆角的bitmap
     */
    public Bitmap toRoundBitmap(Bitmap bitmap, float pixels) {
        // Crops a square from the source. For a landscape 100x60: x = 20, h = 60, w = 80, so src
        // is (20,0,80,60), the centred 60-pixel square. For width not above height, e.g. 60x100,
        // src is (0,0,60,60), the top square.
        int x = bitmap.getWidth();
        int y = bitmap.getHeight();
        int w = x;
        int h = x;
        float roundPx = pixels;

        if (x <= y) {
            w = x;
            h = x;
            x = 0;
            y = 0;
        } else {
            x = (x - y) / 2;
            h = y;
            y = 0;
            w = w - x;
        }

        Bitmap output = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect(x, y, w, h);
        final Rect dest = new Rect(0, 0, h, h);
        final RectF rectF = new RectF(dest);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The opaque rounded rectangle is a mask; only its alpha matters for the next draw.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps bitmap pixels only where the mask is opaque, so corners outside the radius
        // stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dest, paint);

        return output;
    }

}
