/*
 * Displays one chat image message inside ChatImageActivity. onCreateView works out a local file
 * path from the message body. If that file exists and is a valid image, it goes straight into the
 * zoomable view; otherwise a thumbnail and a progress bar are shown while a download is requested.
 * The receiver is registered in onCreate and unregistered in onDestroy, and it swaps in the full
 * image when a finish broadcast carries the uuid held in downloadUuid. A long press opens a
 * forward and collect dialog, and a background scan for a QR code may then add a decode action
 * through a Handler; a plain tap finishes the activity.
 */
package com.raltarel.civetphone.app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.ui.view.AlertDialogView;

import app.message.MediaMsg;
import app.message.ScreenshotMessage;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.ChatImageActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import app.util.ToastUtil;
import com.google.zxing.Result;

import selrano.config.AppConstant;

import app.dialog.DialogHelper;

import app.download.DownloadManager2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import app.model2.ChatRecord;
import app.model2.ClickableItem;

import store.FavoriteManager;

import trace.ClickTracer;

import app.util.SelranoUtil;
import com.raltarel.civetphone.config.Constants;
import app.util.ImageLoader;
import app.util.QRCodeTask;
import util.StringUtil;

public class ImageFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Read from the fragment arguments in onCreateView; when it is null, no image or download is
     * set up.
     */
    public IMMessage message;
    /**
     * Base folder for chat images, built in the constructor; paths under it add the lowercased
     * login user name and then the message uuid.
     */
    public final String imageDir;
    //本地图片路径
    public String localPath = "";
    /**
     * Recreated on every long press; the item listeners and the QR handler read this field, so
     * they act on the newest dialog.
     */
    public DialogHelper actionDialog;
    public ProgressBar progressBar;
    public ImageView imageView;
    public SubsamplingScaleImageView scaleImageView;
    //下载图片的uuid
    public String downloadUuid = "";

    static {
        Uri.parse("content://downloads/my_downloads");
    }

    public ImageFragment() {
        imageDir = AppConstant.appFilesPath + File.separator + Constants.chatImgDir + File.separator;
    }


    /**
     * Passing the message through arguments under the key "message" lets the framework restore it
     * when it recreates the fragment.
     */
    public static ImageFragment newInstance(IMMessage msg) {
        ImageFragment f = new ImageFragment();
        Bundle args = new Bundle();
        args.putParcelable("message", msg);
        f.setArguments(args);
        return f;
    }


    /**
     * 读取图片 EXIF 中的旋转角度
     * */
    public int getImageRotation(String path) {
        // Only the three pure rotation orientations map to degrees, for example
        // ORIENTATION_ROTATE_90 gives 90; flipped, transposed, normal or missing tags leave 0.
        int digree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    digree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    digree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    digree = 270;
                    break;
            }
        } catch (IOException e1) {
            // A missing or unreadable file ends here, so callers get 0 and show the image
            // unrotated.
            e1.printStackTrace();
        }
        return digree;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Tracking is released in finally so it is undone even if finishing the activity throws.
        ClickTracer.track(v);
        try {
            // 关闭相册
            Activity activity = getActivity();
            if (activity != null)
                activity.finish();
        } finally {
            ClickTracer.release();
        }
    }

    /**
     * 当前界面的广播
     * */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //下载状态
            int status = intent.getIntExtra("status", 0);
            //消息体的uuid
            String muuid = intent.getStringExtra("uuid");
            Logger.log(Log.DEBUG,"dev screen muuid-->"+muuid);
            switch (status) {
                case 1:
                    // Every ImageFragment registers for the same action, so each one gets every
                    // finish broadcast; only the one whose requested uuid matches updates its
                    // views.
                    if(muuid.equals(downloadUuid)){
                        Logger.log(Log.DEBUG,"dev screen muuid == uuid-->");
                        //图片更新
                        scaleImageView.setVisibility(View.VISIBLE);
                        // localPath is the target that onCreateView passed to the download, so the
                        // finished file is read from there.
                        int digree = getImageRotation(localPath);
                        scaleImageView.setOrientation(digree);
                        scaleImageView.setImage(ImageSource.uri(new File(localPath).getAbsolutePath()));
                        //更新进度    图片
                        progressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.GONE);
                    }
                    break;
                // Errors are only logged; the thumbnail and progress bar stay as they were.
                case -1:
                    //下载出错
                    Logger.log(Log.DEBUG,"dev  --imagefragment--404");
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate rather than onCreateView, so it pairs with the unregister in
        // onDestroy and lives across view recreation.
        IntentFilter filter = new IntentFilter();
        filter.addAction("chat.media.download.finish");
        AppContext.getLocalBroadcastManager().registerReceiver(downloadReceiver,filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.chat_image_item, container, false);
        v.setOnClickListener(this);
        scaleImageView = (SubsamplingScaleImageView) v.findViewById(R.id.scaleImageView);
        scaleImageView.setOnClickListener(this);
        scaleImageView.setOnLongClickListener(this);
        progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        imageView =  (ImageView) v.findViewById(R.id.imageView);
        Bundle args = getArguments();
        message = args.getParcelable("message");

        if (message != null) {
            // Type 6 is treated as a screenshot; every other type is cast to MediaMsg.
            if (message.getMsgType() != 6) {
                MediaMsg bean = (MediaMsg) message.getBody();
                Logger.log(Log.DEBUG,"mageFragment.onCreateView. bean.getUuid(); "+bean.getUuid());
                //判断本地文件是否存在
                if (bean.getLocalPath() != null && new File(bean.getLocalPath()).length() > 0)
                    localPath = bean.getLocalPath();
                else if (bean.getUuid() == null)
                    localPath = bean.getLocalPath();
                else{
                    // Path choice: a non-empty file at the body's own local path wins; with no
                    // uuid that path is kept even if it is missing; otherwise the per-user
                    // download path is built.
                    localPath = imageDir + SelranoUtil.getLoginConfig(getActivity()).getUserName().toLowerCase() + File.separator + bean.getUuid();
                }

                File file = new File(localPath);
                // A file that exists but fails the image check, such as a partial download, is
                // fetched again.
                if (!file.exists() || !SelranoUtil.isValidImage(localPath)) {
                    progressBar.setVisibility(View.VISIBLE);
                    // While downloading, the small preview from the body's binary value fills
                    // imageView under the progress bar.
                    ImageLoader.loadSimple(getActivity() ,bean.getBinValue(), imageView);
                    if (bean.getUuid() != null) {
                        //带尺寸的下载文件名     200-244-b5b2e69b-9t1x-4fxp-91p9-1064q9x9zv5z.jpg
                        if (bean.getWidth() > 0) {
                            // str keeps the extension with its dot; for uuid "abc.jpg" with width
                            // 200 and height 244, downloadUuid becomes "abc-200-244.jpg".
                            String str = bean.getUuid().substring(bean.getUuid().lastIndexOf("."), bean.getUuid().length());
                            downloadUuid = bean.getUuid().substring(0, bean.getUuid().lastIndexOf(".")) + "-" + bean.getWidth() + "-" + bean.getHeight() + str;
                        } else {
                            downloadUuid = bean.getUuid();
                        }
                        Logger.log(Log.DEBUG,"mageFragment.onCreateView.uuid===="+downloadUuid);
                        // Downloads to localPath, the same path the receiver later loads.
                        DownloadManager2.getInstance().download(downloadUuid, localPath);
                    }
                } else {
                    Logger.debug("DECODE","enter");
                    // The local file is usable, so the full image is shown at once and the preview
                    // and progress bar are hidden.
                    scaleImageView.setVisibility(View.VISIBLE);
                    int digree = getImageRotation(localPath);
                    scaleImageView.setOrientation(digree);
                    scaleImageView.setImage(ImageSource.uri(file.getAbsolutePath()));
                    //更新进度
                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                }
            } else {
                /**
                 * 显示截屏的信息
                 * */
                Logger.log(Log.DEBUG,"dev screen  imagefragment");
                ScreenshotMessage bean = (ScreenshotMessage)message.getBody();
                // Screenshots get a per-user path from their uri, but ImageLoader draws them from
                // the uri and handles all three views itself.
                localPath = imageDir + SelranoUtil.getLoginConfig(getActivity()).getUserName().toLowerCase() + File.separator + bean.getUri();
                //绘制图片
                ImageLoader.loadScaleImage(getActivity(),bean.getUri(),scaleImageView,progressBar,imageView);
            }
        }
        return v;
    }

    /**
     * 显示原图
     * */
    public void showOriginalImage(String localpath){
        // Follows the same steps as the receiver's success branch, but for any path the caller
        // passes.
        scaleImageView.setVisibility(View.VISIBLE);
        int digree = getImageRotation(localpath);
        Logger.log(Log.DEBUG,"dev screen receiver showOriImage==-=====localpath-->"+localpath);
        scaleImageView.setOrientation(digree);
        scaleImageView.setImage(ImageSource.uri(new File(localpath).getAbsolutePath()));
        //更新进度    图片
        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);

    }



    @Override
    public void onDestroy() {
        // Unregistered before super so no broadcast reaches this fragment once it is being
        // destroyed.
        AppContext.getLocalBroadcastManager().unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    /**
     * 二维码识别结果
     * */
    public Result qrResult = null;
    /**
     * Written by the scan thread and read later on the main thread by the decode action.
     */
    public String qrText = null;

    @Override
    public boolean onLongClick(View v) {
        // The menu appears only for status 1 messages that are not screenshots, and only while
        // attached to an activity.
        if (message.getStatus() == 1 && message.getMsgType() != 6
                && getActivity() != null) {
            // Built with the application context; if a QR code is found, the handler swaps it for
            // a view built from the activity.
            final AlertDialogView dlgView = new AlertDialogView(AppContext.getAppContext());
            actionDialog = new DialogHelper(getActivity());
            final List<ClickableItem> items = new ArrayList<ClickableItem>();

            // 设置转发
            ClickableItem item = new ClickableItem();
            item.setTitle(getResources().getString(R.string.transmit));
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ClickTracer.track(v);
                    try {
                        ((ChatImageActivity)getActivity()).forwardMsg(message.getKey());
                        actionDialog.dismiss();
                    } finally {
                        ClickTracer.release();
                    }
                }
            });
            items.add(item);

            ClickableItem collect = new ClickableItem();
            collect.setTitle(getResources().getString(R.string.collect));
            collect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ClickTracer.track(v);
                    try {
                        actionDialog.dismiss();
                        // Both the chat code and the user get the server domain added; for a group
                        // jid that has a resource part after "/", the full jid is used as the code
                        // instead.
                        String code = StringUtil.addDomain(message.getChatCode(), AppConstant.xmppServerName);
                        String user = StringUtil.addDomain(
                                SelranoUtil.getLoginConfig(getActivity()).getUserName(), AppConstant.xmppServerName);
                        ChatRecord chatRecord = new ChatRecord();
                        chatRecord.setExtra(message.getExtra());
                        chatRecord.setKey(message.getKey());
                        if (StringUtil.isGroupChat(message.getJid()) && message.getJid().split("/").length > 1) {
                            code = message.getJid();
                            chatRecord.setCode(code);
                        } else
                            chatRecord.setCode(code);
                        //群code   消息的uuid
                        String uuid = StringUtil.uuidFromStrings(code + message.getId(), user);
                        chatRecord.setId(message.getId());
                        chatRecord.setHash(uuid);
                        chatRecord.setFlags(1);
                        long out = FavoriteManager.getInstance(getActivity()).insertCollect(chatRecord, 0);
                        // A positive result means a new insert and is synced to the web service; 0
                        // means it was already saved; a negative result shows nothing.
                        if (out > 0) {
                            ((BaseFragmentActivity)getActivity()).collectUpdateToWebService();
                            ToastUtil.show(getResources().getString(R.string.msg_saved));
                        } else if (out == 0) {
                            ToastUtil.show(getResources().getString(R.string.msg_has_saved));
                        }
                    } finally {
                        ClickTracer.release();
                    }
                }
            });
            items.add(collect);

            // Created on the main thread during the long press, so handleMessage runs there and
            // can touch views and the dialog; what 0, meaning no QR code, does nothing.
            final Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {// 识别到二维码
                        ClickableItem item = new ClickableItem();
                        // The resource lookup is guarded by isAdded; when detached, the item has
                        // no title.
                        if (isAdded())
                            item.setTitle(getResources().getString(R.string.identify_QRCode));
                        item.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ClickTracer.track(v);
                                try {
                                    actionDialog.dismiss();
                                    new QRCodeTask(ChatImageActivity.getInstance(), qrText, false, null).execute();
                                } finally {
                                    ClickTracer.release();
                                }
                            }
                        });
                        // The item is added to the same list that dlgView was given, and adv is
                        // then built from that grown list.
                        items.add(item);
                        if (getActivity() != null) {
                            AlertDialogView adv = new AlertDialogView(getActivity());
                            adv.setItems(items);
                            // 检查是否需要刷新界面
                            if (actionDialog.dialog.isShowing()) {
                                actionDialog.updateView(dlgView, adv);
                            }
                        }
                    }
                }
            };
            // Scans the local image off the main thread; exceptions are caught so the handler
            // still gets a message either way.
            Thread thread = new Thread() {

                @Override
                public void run() {
                    try {
                        qrResult = QRCodeTask.readQRCodeFromView(localPath, ChatImageActivity.getInstance());
                        new File(localPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (qrResult != null) {
                        // The decoded text is converted with toGb2312 before it is stored for the
                        // decode action.
                        qrText = QRCodeTask.toGb2312(qrResult.toString());
                    }
                    if (qrText == null)
                        handler.sendEmptyMessage(0);
                    else
                        handler.sendEmptyMessage(1);
                }
            };
            // The handler's messages can only be handled after this method returns on the main
            // thread, so the dialog is already shown when an update arrives.
            thread.start();
            dlgView.setItems(items);

            // The dialog is not shown while the activity is finishing.
            if (null != getActivity() && !getActivity().isFinishing())
                actionDialog.show(dlgView, true);
        }

        // Returning true consumes the long press, so the tap handler does not also finish the
        // activity.
        return true;
    }

}
