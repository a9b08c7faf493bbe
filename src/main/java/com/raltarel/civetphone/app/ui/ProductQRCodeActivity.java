/*
 * Shows a product's QR code and its main image while the screen brightness is set to 125. The QR
 * bitmap is built on a worker thread, which posts a Message to messageHandler: what 1 carries the
 * bitmap, what 0 means it failed. The handler closes the progress dialog and either shows the
 * bitmap or shows a failure toast. The main image is first looked up in the local emoji image
 * folder and downloaded only if nothing is found there.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

import app.ui.view.AlertDialogView;
import app.contact.ImageCache;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import app.download.ImageDownloader;
import app.util.ImageUtils;
import app.util.QrCodeUtil;
import app.util.SystemUtil;

import java.io.File;

public class ProductQRCodeActivity extends BaseActivity {
    public String productId;
    public String mainImageUrl;
    public ImageView qrCodeImageView;
    public ImageView headImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_qrcode);
        SystemUtil.setScreenBrightness(this,125);
        initTopBar(getResources().getString(R.string.product_qrcode_title));
        Intent getIntent = getIntent();
        // Both extras may be missing. A missing "mainimageUrl" skips the header image, and the
        // productId is passed to the QR generator as it is.
        productId = getIntent.getStringExtra("productId");
        mainImageUrl = getIntent.getStringExtra("mainimageUrl");
        init();
    }

    public final void init() {
        qrCodeImageView = (ImageView)findViewById(R.id.qrcodeImg);
        headImageView = (ImageView)findViewById(R.id.headImg);

        // The progress dialog is opened before the worker thread starts, so messageHandler always
        // has a dialog to dismiss whichever result arrives.
        showProgressDialog(context.getResources().getString(R.string.wait_for_moment));

        Thread thread = new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = QrCodeUtil.createProductQrCode(productId);
                // A null bitmap is reported as what 0, so the handler can show the failure toast
                // instead of an image.
                Message msg = new Message();
                if(bitmap!=null){
                    msg.obj = bitmap;
                    msg.what = 1;
                }else{
                    msg.what = 0;
                }
                messageHandler.sendMessage(msg);
            }
        };
        thread.start();

        if(mainImageUrl!=null){

            // Example: "a/b/c.png" gives the fileName "c.png" and the dir "a/b/". The local cache
            // path is appFilesPath, then emojiDir, then fileName.
            final String fileName = mainImageUrl.substring(mainImageUrl.lastIndexOf("/")+1);
            String strPath = AppConstant.appFilesPath + File.separator+ ImageUtils.emojiDir + File.separator+fileName;
            final String dir = mainImageUrl.substring(0,(mainImageUrl.lastIndexOf("/")+1));
            ImageCache.loadMiddleDefaultDrawable(strPath,headImageView,new ImageCache.ImageCallback(){

                @Override
                public void onDrawableLoaded(Drawable drawable, ImageView imageView, String imageUrl) {
                    // The cached drawable is used when it exists. Otherwise the image is fetched
                    // from dir plus fileName and stored under emojiDir.
                    if(drawable!=null){
                        imageView.setImageDrawable(drawable);
                    }else{
                        ImageDownloader.getInstance().showImageInDir(imageView,dir,fileName,ImageUtils.emojiDir,300,500);
                    }
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {

                }

            });
        }

    }

    /**
     * The no-argument Handler is created with the activity on the main thread, so handleMessage
     * can touch the views and the dialog even though the message comes from the worker thread.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            dismissProgressDialog();
            switch (msg.what) {
                case 0:
                    ToastUtil.show(getResources().getString(R.string.getmessage_false));
                    break;
                case 1:
                    if(msg.obj!=null){
                        qrCodeImageView.setBackground(new BitmapDrawable(getResources(),(Bitmap)msg.obj));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void dismissProgressDialog() {
        // newAlertDialogUtil stays null until showProgressDialog runs, so this check lets the
        // method be called at any time.
        if(newAlertDialogUtil != null){
            newAlertDialogUtil.dismiss();
        }
    }

    //显示进度条自定义对话框
    public void showProgressDialog(String message) {
        new AlertDialogView(context).setCenterProgressDialog(message);
        newAlertDialogUtil = new DialogHelper(this);
        newAlertDialogUtil.showProgressDialogWithKey("",
                message, new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // The back key closes only the progress dialog and is consumed, so it does
                        // not also leave the activity while the dialog is open.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dismissProgressDialog();
                            return true;
                        }
                        return false;
                    }
                }, true);
    }
}
