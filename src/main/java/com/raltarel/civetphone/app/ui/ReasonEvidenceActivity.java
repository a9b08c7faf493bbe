/*
 * Lets the user attach evidence to a report about a one-to-one chat or a room, then submit it.
 * onCreate reads the chat id, room id and reason from the launching intent and resets the static
 * list of selected messages. The record row opens ChatActivity in choose mode, and onResume shows
 * how many messages that list holds. The image row opens a picker for up to nine images; its
 * result (request 100) either fills a nine-slot thumbnail grid or, for a camera shot, corrects
 * orientation on a worker thread first. Sending asks for confirmation, uploads any images, passes
 * their ids through uuidHandler to submitEvidence, and resultHandler acts on the report outcome.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.bridge.CredentialChecker;

import app.api.DefaultResultListener;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.IMMessage;
import app.util.ToastUtil;

import app.contact.ImageCache;
import app.contact.ImageCache.ImageCallback;

import logging.Logger;

import java.io.File;
import java.util.ArrayList;

import trace.ClickTracer;

import app.download.UploadUtil;

import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.StringUtil;
import app.util.SystemUtil;

/**
 * <p>功能简介:</p>
 * 选择举报原因和证据界面
 */
public class ReasonEvidenceActivity extends BaseActivity {
    /**
     * The nine grid thumbnails in row-major order, three per row; filled by initImageViews, so it
     * is null until onCreate has run.
     */
    public ImageView[] imageViews = null;
    public TextView sendButton;
    /**
     * Local paths of the chosen images; a non-empty list makes submission upload files before
     * reporting.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();
    public Context context;
    public RelativeLayout recordLayout, imageEvidenceLayout;
    public CredentialChecker uploader;
    public LinearLayout evidenceContainer;
    public ImageView imageViewOne, imageViewTwo, imageViewThree, imageViewFour, imageViewFive, imageViewSix,
            imageViewSeven, imageViewEight, imageViewNine;
    public TextView countText, reportTextView, photoCountText;
    /**
     * userId is the login name passed through StringUtil.addDefaultDomain; only one of chatId and
     * roomId is used as the report target, with chatId winning when both are set.
     */
    public String userId, chatId, reason, roomId;
    public View evidenceView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reason_evidence);
        context = this;
        initTopBar(getResources().getString(R.string.choose_reason));
        uploader = new CredentialChecker();

        init();

        initImageViews();
        userId = StringUtil.addDefaultDomain(getLoginConfig().getUserName());
        Intent intent = getIntent();
        chatId = intent.getStringExtra("chatId");
        roomId = intent.getStringExtra("roomid");
        reason = intent.getStringExtra("reason");
        // The list is static, so it is reset here on each creation; onResume,
        // submitConfirmListener and submitEvidence read it later.
        checkArayList = new ArrayList<>();

    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the list is empty, so the "not chosen" text shows until messages are
        // added to the list.
        if (checkArayList != null && checkArayList.size() > 0) {
            countText.setText(getString(R.string.information, checkArayList.size()));

        } else {
            countText.setText(getString(R.string.not_to_choose));
        }
    }

    public void init() {
        sendButton = (Button) findViewById(R.id.bund_ignore_btn);
        sendButton.setText(context.getResources().getString(R.string.send_btn));
        recordLayout = (RelativeLayout) findViewById(R.id.record_layout);
        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    // An existing ChatActivity instance is finished before a new one is started
                    // with the "choose" flag, so only one remains open. The report target goes in
                    // "to".
                    if (null != ChatActivity.getInstance()) {
                        ChatActivity.getInstance().finish();
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("choose", "choose");
                    if (null != chatId) {
                        bundle.putString("to", chatId);
                    } else {
                        bundle.putString("to", roomId);
                    }

                    intent.putExtras(bundle);
                    intent.setClass(context, ChatActivity.class);
                    startActivity(intent);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });

        imageEvidenceLayout = (RelativeLayout) findViewById(R.id.imageEvidence_layout);
        evidenceContainer = (LinearLayout) findViewById(R.id.linearlayout);
        countText = (TextView) findViewById(R.id.chooseOne);
        photoCountText = (TextView) findViewById(R.id.chooseTwo);
        reportTextView = (TextView) findViewById(R.id.textviewreport);
        imageEvidenceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    Intent intent = new Intent();
                    intent.setClass(context, MultiChoiceAllSdcardImageAndVideoActivity.class);
                    // The picker is capped at nine because the grid has exactly nine slots;
                    // onActivityResult indexes imageViews by image position.
                    intent.putExtra("limitsize", 9);
                    intent.putExtra("from", "report_image");
                    startActivityForResult(intent, 100);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(submitListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100 is handled; result codes 503 and 500 select the camera path and the
        // multi-pick path respectively.
        super.onActivityResult(requestCode, resultCode, data);
        // 503: a photo taken with the camera; 500: a list of picked images
        if (resultCode == 503 && requestCode == 100) {
            // A camera shot replaces any earlier selection: the path list is cleared and the grid
            // re-attached before the single photo is processed.
            imagePaths.clear();
            evidenceContainer.removeAllViews();
            evidenceContainer.addView(evidenceView);
            showProgressDialog(getResources().getString(R.string.wait_for_moment));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // tempHeadImg is an inherited field; when it is unset, the file comes from the
                    // "saveCameraPath" extra.
                    if (tempHeadImg == null) {
                        String fileName = data.getStringExtra("saveCameraPath");
                        Logger.log(Log.DEBUG, "***kzw*ReasonEvidenceActivity*saveCameraPath==" + fileName);

                        tempHeadImg = new File(fileName);
                    }

                    Logger.log(Log.DEBUG, "***kzw*ReasonEvidenceActivity*tempHeadImg==" + tempHeadImg);

                    // Orientation correction runs off the UI thread because it decodes and
                    // rewrites the image. The grid is updated only after message 1 reaches
                    // uPLoaderImageHandle on the main thread.
                    modifyImageOrientation(Uri.fromFile(tempHeadImg), ImageUtils.accountImgDir, tempImgName);
                    uPLoaderImageHandle.sendEmptyMessage(1);
                }
            }).start();
        } else if (requestCode == 100 && resultCode == 500) {
            if (data != null) {
                imagePaths.clear();
                // The returned list replaces the cleared one; a null extra takes the else branch
                // and resets to an empty list.
                imagePaths = data.getStringArrayListExtra("image");
                if (imagePaths != null) {
                    photoCountText.setText(getString(R.string.photo, imagePaths.size()));
                    // All slots are hidden first so thumbnails from a previous, larger selection
                    // do not linger.
                    for (int j = 0; j < imageViews.length; j++) {
                        imageViews[j].setVisibility(View.GONE);
                    }
                    for (int i = 0; i < imagePaths.size(); i++) {
                        imageViews[i].setVisibility(View.VISIBLE);
                        // Thumbnails load through ImageCache and are applied only if a drawable
                        // arrives; the bitmap callback is ignored. With four images, i=0 shows
                        // slots 1–2 as blanks, i=1 and i=2 overwrite them, and i=3 blanks slots
                        // 4–5, giving one full row plus one image and two blanks.
                        ImageCache.loadThumbnailDrawable(imagePaths.get(i), imageViews[i], new ImageCallback() {
                            @Override
                            public void onDrawableLoaded(Drawable d, ImageView iv, String url) {
                                if (d != null) {
                                    iv.setImageDrawable(d);
                                }
                            }

                            @Override
                            public void onBitmapLoaded(android.graphics.Bitmap bitmap, ImageView iv) {
                            }
                        });
                        // Fill the rest of the current row of three with transparent placeholders
                        if (i == 0) {
                            imageViews[i + 1].setVisibility(View.VISIBLE);
                            imageViews[i + 1].setImageResource(R.color.trans);
                            imageViews[i + 2].setVisibility(View.VISIBLE);
                            imageViews[i + 2].setImageResource(R.color.trans);
                        } else if (i == 1) {
                            imageViews[i + 1].setVisibility(View.VISIBLE);
                            imageViews[i + 1].setImageResource(R.color.trans);
                        } else if (i == 3) {
                            imageViews[i + 1].setVisibility(View.VISIBLE);
                            imageViews[i + 1].setImageResource(R.color.trans);
                            imageViews[i + 2].setVisibility(View.VISIBLE);
                            imageViews[i + 2].setImageResource(R.color.trans);
                        } else if (i == 4) {
                            imageViews[i + 1].setVisibility(View.VISIBLE);
                            imageViews[i + 1].setImageResource(R.color.trans);
                        } else if (i == 6) {
                            imageViews[i + 1].setVisibility(View.VISIBLE);
                            imageViews[i + 1].setImageResource(R.color.trans);
                            imageViews[i + 2].setVisibility(View.VISIBLE);
                            imageViews[i + 2].setImageResource(R.color.trans);
                        } else if (i == 7) {
                            imageViews[i + 1].setVisibility(View.VISIBLE);
                            imageViews[i + 1].setImageResource(R.color.trans);
                        }
                    }
                    // The container is rebuilt with the single evidence view, which holds the
                    // grid, so it appears once.
                    evidenceContainer.removeAllViews();
                    evidenceContainer.addView(evidenceView);
                } else {
                    imagePaths = new ArrayList<>();
                    photoCountText.setText(getString(R.string.not_to_choose));
                }
            }
        }
    }

    /**
     * Decodes at a quarter of each dimension (a 4000x3000 photo becomes 1000x750), keeping the
     * preview bitmap small for one grid slot.
     */
    public final Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 4;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Runs on the main thread after camera-photo processing. It closes the progress dialog,
     * records the processed file path and shows the photo in slot 0.
     */
    public Handler uPLoaderImageHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            if (msg.what == 1) {

                // tempImgFilePath is inherited; it is added before decoding, so the path is kept
                // for upload even if the preview bitmap fails to decode.
                imagePaths.add(tempImgFilePath);
                Bitmap bitmap = decodeSampledBitmap(tempHeadImg.getPath());
                // The field is cleared so the next camera result reads its path from the intent
                // extra again.
                tempHeadImg = null;
                if (bitmap != null) {
                    imageViews[0].setVisibility(View.VISIBLE);
                    imageViews[0].setImageBitmap(bitmap);
                    photoCountText.setText(getString(R.string.photo, 1));

                    // Slots 1 and 2 become transparent placeholders so the first row keeps three
                    // columns; the remaining six slots are hidden.
                    imageViews[1].setVisibility(View.VISIBLE);
                    imageViews[2].setVisibility(View.VISIBLE);
                    imageViews[1].setImageResource(R.color.trans);
                    imageViews[2].setImageResource(R.color.trans);

                    for (int i = 3; i < 9; i++) {
                        imageViews[i].setVisibility(View.GONE);
                    }
                }

            }
        }
    };

    /**
     * The send button only opens a confirmation dialog; the real work starts in
     * submitConfirmListener.
     */
    public View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                showSubmitConfirmDialog();
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };
    public DialogInterface.OnClickListener submitConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismissProgressDialog();
            // With neither images nor chosen messages, a second alert asks whether to report
            // anyway. confirmDialogListener goes on to submit without evidence, and
            // cancelDialogListener just closes the alert.
            if (imagePaths.size() == 0 && checkArayList.size() == 0) {
                newAlertDialogUtil.showAlertDialog("", getResources().getString(R.string.chat_record_report), context.getResources().getString(R.string.cancel),
                        context.getResources().getString(R.string.submit),
                        confirmDialogListener, cancelDialogListener);
            } else {
                // Images take priority: they are uploaded first (type 11), and uuidHandler then
                // calls submitEvidence, which also sends any chosen messages.
                if (imagePaths.size() > 0) {
                    if (SystemUtil.isNetworkConnected(context)) {
                        showProgressDialog(context.getResources().getString(R.string.processing));
                        UploadUtil.uploadFileList(imagePaths,
                                getLoginConfig().getUserName(),
                                11,
                                uuidHandler);
                    } else {
                        ToastUtil.show(getResources().getString(R.string.io_exception));
                    }
                } else {
                    if (checkArayList.size() > 0) {
                        showProgressDialog(context.getResources().getString(R.string.processing));
                        submitEvidence();

                    }
                }

            }
        }
    };
    /**
     * Closes the dialog and leaves the current evidence unchanged.
     */
    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismissProgressDialog();
        }
    };

    /**
     * Closes whatever newAlertDialogUtil currently shows, so it serves both progress and
     * confirmation dialogs.
     */
    public void dismissProgressDialog() {
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
        }
    }

    public void showProgressDialog(String msg) {
        newAlertDialogUtil.showProgressDialogWithKey("", msg, new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses only the dialog; an upload or report already started keeps
                // running, and its handler still acts on the result.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissProgressDialog();
                    return true;
                }

                return false;
            }
        }, true);
    }

    public void showSubmitConfirmDialog() {
        newAlertDialogUtil.showAlertDialog("", context.getResources().getString(R.string.submit_report_confirm),
                AppContext.tansStringToCorrectLanguage(R.string.cancel),
                AppContext.tansStringToCorrectLanguage(R.string.confirm),
                submitConfirmListener,
                cancelListener);
    }

    /**
     * Inflates the grid layout once and fixes the order of imageViews, which every grid update
     * relies on.
     */
    public final void initImageViews() {
        evidenceView = LayoutInflater.from(context).inflate(R.layout.report_imageview_evidence, null);
        imageViewOne = (ImageView) evidenceView.findViewById(R.id.imageviewone);
        imageViewTwo = (ImageView) evidenceView.findViewById(R.id.imageviewtwo);
        imageViewThree = (ImageView) evidenceView.findViewById(R.id.imageviewthree);
        imageViewFour = (ImageView) evidenceView.findViewById(R.id.imageviewfour);
        imageViewFive = (ImageView) evidenceView.findViewById(R.id.imageviewfive);
        imageViewSix = (ImageView) evidenceView.findViewById(R.id.imageviewsix);
        imageViewSeven = (ImageView) evidenceView.findViewById(R.id.imageviewseven);
        imageViewEight = (ImageView) evidenceView.findViewById(R.id.imagevieweight);
        imageViewNine = (ImageView) evidenceView.findViewById(R.id.imageviewnine);
        imageViews = new ImageView[]{imageViewOne, imageViewTwo, imageViewThree, imageViewFour,
                imageViewFive, imageViewSix, imageViewSeven, imageViewEight, imageViewNine};

    }

    /**
     * Both stay null when there are no chosen messages or no uploaded images, and are passed to
     * report as they are.
     */
    public String[] messageIds = null, uploadedUuids = null;
    public static ArrayList<IMMessage> checkArayList;
    /**
     * Receives upload results. On message 1 it turns each returned id into a full image path and
     * then reports; any other message is ignored and leaves the progress dialog open.
     */
    public Handler uuidHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ArrayList<String> result = msg.getData().getStringArrayList("uuid");
                uploadedUuids = new String[result.size()];
                for (int i = 0; i < result.size(); i++) {
                    uploadedUuids[i] = SelranoUtil.completeImagePath(result.get(i));
                }
                submitEvidence();
            }
        }
    };

    /**
     * Builds message ids from the chosen messages, then reports on a worker thread when the
     * network is up. The boolean result goes to resultHandler as 1 or -1.
     */
    public final void submitEvidence() {
        // When no messages are chosen, messageIds keeps its previous value, which is null unless
        // an earlier call set it.
        if (checkArayList.size() > 0) {
            messageIds = new String[checkArayList.size()];
            for (int i = 0; i < checkArayList.size(); i++) {
                messageIds[i] = checkArayList.get(i).getMessageId();
            }
        }

        // Without a network connection the progress dialog shown by the caller is closed here, and
        // a toast is shown.
        if (SystemUtil.isNetworkConnected(context)) {
            Thread t = new Thread() {

                @Override
                public void run() {
                    boolean success = false;
                    if (null != chatId) {
                        success = uploader.report(new DefaultResultListener(),
                                chatId, messageIds, userId, uploadedUuids, reason);
                    } else {
                        success = uploader.report(new DefaultResultListener(),
                                roomId, messageIds, userId, uploadedUuids, reason);
                    }
                    if (success) {
                        resultHandler.sendEmptyMessage(1);
                    } else {
                        resultHandler.sendEmptyMessage(-1);
                    }
                }
            };

            t.start();
        } else {
            dismissProgressDialog();
            ToastUtil.show(getResources().getString(R.string.io_exception));
        }
    }

    /**
     * On success it opens ConfirmActivity and finishes this screen. On failure it stays here with
     * a server-error toast, so the user can try sending again.
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            if (msg.what == 1) {
                Intent intent = new Intent(ReasonEvidenceActivity.this, ConfirmActivity.class);
                startActivity(intent);
                finish();
            } else {
                ToastUtil.show(getResources().getString(R.string.server_exception));
            }
        }
    };

    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
        }
    };

    /**
     * The "report without evidence" path: it reports with null messageIds and uploadedUuids unless
     * earlier calls set them.
     */
    public DialogInterface.OnClickListener confirmDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
            showProgressDialog(context.getResources().getString(R.string.processing));
            submitEvidence();
        }
    };
}
