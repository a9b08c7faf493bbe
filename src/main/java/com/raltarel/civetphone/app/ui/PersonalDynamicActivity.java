/*
 * Shows one account's personal timeline: the target account comes from the launching intent, a
 * pull-to-refresh list is first filled from local FriendCircleDao records, and server pages from
 * RefreshTask (pull-down) and LoadMoreTask (paging) are then merged into personalDynamicList,
 * which PersonalAdapter displays. The cover image and the header card are read from local storage
 * first, then fetched on worker threads whose results reach the main thread through the Handler
 * fields. Whether selranoNo matches the login account decides the title, the notice button, the
 * cover menu and when refreshes start. Picker, camera, crop and post-composing results arrive in
 * onActivityResult, which saves cover records or new posts and queues the upload services.
 * Receivers registered in onCreate and removed in onDestroy keep the list in step with changes
 * made on detail screens.
 */
package com.raltarel.civetphone.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.FriendCircleService;
import com.raltarel.civetphone.app.service.FriendPostRevertService;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.FriendView.FriendCircleManager;
import com.raltarel.view.widget.FriendView.PersonalDynamicView;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import app.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter2.PersonalAdapter;
import app.api.DefaultResultListener;
import api.bridge.TextApi;
import app.contact.ImageCache;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import app.download.ImageDownloader;
import logging.Logger;
import app.model2.ChatMessage;
import app.model2.ClickableItem;
import app.model2.MessageRecord;
import app.model2.UserProfile;
import app.store.ContacterManager;
import app.store.FriendCircleDao;
import app.store.VCardDao;
import app.store.VCardRemoteManager;
import trace.ClickTracer;
import app.util.SelranoUtil;
import util.DateUtil;
import app.util.ImageLoader;
import app.util.ImageUtils;
import util.PermissionUtil;
import util.StringUtil;
import app.util.SystemUtil;
import app.ui.view.AlertDialogView;

/**
 * 显示个人主页页
 */

public class PersonalDynamicActivity extends BaseActivity {

    public SwipeRefreshAndLoadMoreLayout refreshLayout;
    public PersonalDynamicView personalDynamicView;
    public PersonalAdapter personalDynamicAdapter;
    /**
     * Shared list behind the adapter. init fills it with local records, the receivers and
     * onActivityResult edit it in place, and RefreshTask.doInBackground replaces the reference on
     * a worker thread. For that reason RefreshTask hands the new list back to the adapter with
     * setItems rather than relying on notifyDataSetChanged.
     */
    public List<ChatMessage> personalDynamicList = new ArrayList<ChatMessage>();
    public ImageButton titleBackButton, showNoticeButton;
    public DialogHelper progressDialogManager;
    public String strangerName, imageDirPath;
    public ContacterManager userInfoManager;
    public FriendCircleDao friendCircleDb;
    public VCardInfo vCardInfo;

    /**
     * Set by onCreate and onNewIntent for this page alone. selranoNo is the user part of
     * selranoAccount. It is compared case-insensitively with the login account to decide whether
     * this is the user's own page.
     */
    public String selranoAccount, selranoNo;

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null while no page is
     * alive.
     */
    public static PersonalDynamicActivity currentInstance;
    /**
     * Cover record for selranoNo as read from FriendCircleDao; it is null when nothing is stored.
     * loadFriendBackground and backgroundClickListener both reload it before they use it.
     */
    public MessageRecord friendBackgroundInfo = new MessageRecord();  //背景图

    /**
     * Holds the "saveCameraPath" extra only while onActivityResult handles a camera result; each
     * of those branches sets it back to null afterwards.
     */
    public String cameraPhotoPath;
    /**
     * Both values go to the RefreshTask constructor, which does not keep them. pageDataNum is also
     * the list size at which RefreshTask.onPostExecute may flag the last item as having more to
     * load.
     */
    public int pageNum = 1, pageDataNum = 10;
    /**
     * Page returned by LoadMoreTask.doInBackground; onPostExecute merges it into
     * personalDynamicList.
     */
    public List<ChatMessage> tmpFriendinfo = new ArrayList<>();  //延迟下载
    /**
     * Static, so its value is shared by every instance of this page. LoadMoreTask sets it from the
     * ISLOAD state, and when it is true paging is switched off with setMoreData(false).
     */
    public static Boolean loadFinished = false;   //是否加载完成

    /**
     * 获取Instance
     */
    public static PersonalDynamicActivity getInstance() {
        // Returns null before onCreate runs and after onDestroy.
        return currentInstance;
    }


    /**
     * Opens the comment-notice screen with the "friend" and "titlebar" extras; init attaches this
     * listener only on the user's own page.
     */
    public View.OnClickListener showNoticeMessageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each click listener wraps its body in ClickTracer.begin and end inside try/finally,
            // so end runs even when the body throws.
            ClickTracer.begin(view);try {
            Intent intent = new Intent();
            intent.setClass(context, RevertCommentNoticeActivity.class);
            intent.putExtra("fromactivity", "friend");
            intent.putExtra("type", "titlebar");
            startActivity(intent);
            } finally {ClickTracer.end();}
        }
    };

    /**
     * Receives the praiseCover result on the main thread. what 0 shows the connection message;
     * what 1 shows the praise icon and fades it out.
     */
    public Handler coverPraiseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.show(context.getResources().getString(R.string.check_connection));
                    break;
                case 1:
                    personalDynamicView.praiseIcon.setVisibility(View.VISIBLE);
                    // Fades from fully opaque to transparent over 3000 ms. setFillAfter keeps the
                    // final alpha of 0, so the icon stays invisible once the animation ends.
                    AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
                    aa.setDuration(3000);
                    aa.setFillAfter(true);
                    personalDynamicView.praiseIcon.startAnimation(aa);
                    // Clears the stored praise state of this account's cover after the server
                    // accepts the praise.
                    friendCircleDb.resetBackgroundPraise(selranoNo);
                    break;
                default:
                    break;

            }
        }
    };

    public String titleText = "";
    public boolean isMyself = false;
    /**
     * Defaults to true, which is also the default of the "isFriend" extra. When it is false,
     * load-more is refused and RefreshTask marks the last item as both deleted and read.
     */
    public boolean isFriend = true;
    public TextApi friendCircleApi = null;

    /**
     * Both task references are kept so onDestroy can cancel them. articleChangeReceiver also
     * checks refreshTask's status before it pushes list changes to the adapter.
     */
    public RefreshTask refreshTask = null;
    public LoadMoreTask loadMoreTask = null;
    /**
     * Created lazily inside the loadFriendBackground worker thread, the first time the own-page
     * cover fetch returns.
     */
    public SharedPreferences prefs;
    public int splitSwitchValue;
    /**
     * Fixed output file for the crop screen. createCropOutputUri creates it, and the request-33
     * branch of onActivityResult reads it back as the new cover.
     */
    public String backgroundImagePath = AppConstant.externalStoragePath + File.separator + "Pictures/Believe" + File.separator + "background.png";

    /**
     * Opens the multi-choice picker limited to one item. The chosen image returns under request
     * code 1 and goes on to startPhotoCrop; the menu dialog is dismissed once the picker is
     * launched.
     */
    public View.OnClickListener image_storageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.begin(v);try {
            Logger.log(Log.DEBUG, "***xyc*Personal* image");
            Intent intent = new Intent();
            intent.setClass(context, MultiChoiceAllSdcardImageAndVideoActivity.class);
            intent.putExtra("limitsize", 1);
            intent.putExtra("from", "friendsCircle");
            startActivityForResult(intent, 1);

            progressDialogManager.dismiss();
            } finally {ClickTracer.end();}
        }
    };

    /**
     * 拍照
     */
    public View.OnClickListener cameristListener = new View.OnClickListener() {

        // Launches CameristActivity with request code 3. Its result code 199 carries a "coverpath"
        // extra that onActivityResult saves as the cover directly, without cropping.
        @Override
        public void onClick(View v) {
            ClickTracer.begin(v);try {
            Logger.log(Log.DEBUG, "***xyc*Personal* cameristListener");
            Intent intent = new Intent();
            intent.setClass(context, CameristActivity.class);
            progressDialogManager.dismiss();
            startActivityForResult(intent, 3);
            } finally {ClickTracer.end();}
        }
    };
    /**
     * Sends a praise for the shown cover from a worker thread and reports the outcome to
     * coverPraiseHandler. When there is no network, it shows the connection message right away and
     * closes the menu.
     */
    public View.OnClickListener praiseCover = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.begin(v);try {
            if (SystemUtil.isNetworkConnected(context)) {
                new Thread() {
                    @Override
                    public void run() {
                        // what starts at 0, so a non-200 code or a parse failure is reported as a
                        // connection problem.
                        Message msg = Message.obtain();
                        msg.what = 0;
                        // The server key is "<login account>/<selranoNo>"; loadFriendBackground uses
                        // the same format.
                        String url = friendCircleApi.sendCoverPraise(null, getLoginConfig().getAccount() + "/" + selranoNo);
                        // A JSONException skips the dismiss call inside the try block; the handler
                        // still receives what 0.
                        try {
                            JSONObject obj = new JSONObject(url);
                            int resultCode = obj.getInt("resultCode");
                            // Only resultCode 200 counts as success; for example, a reply
                            // {"resultCode":500} leaves what at 0.
                            if (resultCode == 200) {
                                msg.what = 1;
                            } else {
                                msg.what = 0;
                            }
                            progressDialogManager.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        coverPraiseHandler.sendMessage(msg);
                    }
                }.start();
            } else {
                ToastUtil.show(context.getResources().getString(R.string.check_connection));
                progressDialogManager.dismiss();
            }
            } finally {ClickTracer.end();}
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.personal_main);
        userInfoManager = ContacterManager.getInstance(context);
        // parserIntent looks up display names through userInfoManager, so userInfoManager has to
        // be assigned on the line above first.
        parserIntent();
        initTopBar(titleText);
        // Must be set before init, which reads the first records through
        // friendCircleDb.getRecordsBefore. friendCircleApi below must also exist before init,
        // because loadFriendBackground's thread uses it.
        friendCircleDb = FriendCircleDao.getInstance(context);
        friendCircleApi = new TextApi(context);
        progressDialogManager = new DialogHelper(this);
        currentInstance = this;
        init();
        // Another user's page refreshes at once. The own page is left to onResume, which runs
        // after onCreate and refreshes on every return to the screen. Posting to refreshLayout
        // lets the spinner show after the layout pass.
        if (selranoNo.compareToIgnoreCase(getLoginConfig().getAccount()) != 0) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    headRefresh();
                }
            });
        }
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("friend_circle_article_change_action");
        AppContext.getLocalBroadcastManager().registerReceiver(articleChangeReceiver, filter);
        IntentFilter filter1 = new IntentFilter("personal_update");
        AppContext.getLocalBroadcastManager().registerReceiver(personalUpdateReceiver, filter1);
        // Double tap on the title bar scrolls to the top and refreshes. For example, taps at 1000
        // ms and 1300 ms are 300 ms apart, which is under 500, so it fires; taps at 1000 ms and
        // 1700 ms do nothing. In both cases the counters reset after the second tap, so the next
        // tap starts a new pair.
        titleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Applies only while firstTapTime is 0, that is, before the first tap of a
                    // pair. At that point the elapsed time is the whole clock value and always
                    // exceeds 500.
                    if (firstTapTime == 0 && System.currentTimeMillis() - firstTapTime > 500) {
                        tapCount = 0;
                    }
                    tapCount++;
                    if (tapCount == 1) {
                        firstTapTime = System.currentTimeMillis();
                    } else if (tapCount == 2) {
                        secondTapTime = System.currentTimeMillis();
                        if (secondTapTime - firstTapTime < 500) {
                            // setSelectionFromTop(0, 0) is used on API 21 and later; older
                            // versions fall back to scrollTo.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                personalDynamicView.setSelectionFromTop(0, 0);
                            } else
                                personalDynamicView.scrollTo(0, 0);
                            if (null != refreshLayout)
                                refreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLayout.setRefreshing(true);
                                        headRefresh();
                                    }
                                });
                        }
                        tapCount = 0;
                        firstTapTime = 0;
                        secondTapTime = 0;

                    }


                }
                // Returning false leaves the touch unconsumed, so the title view's own handling
                // still gets the event.
                return false;
            }
        });
    }

    /**
     * Reuses this page for a newly requested account. It repeats parserIntent's lookups and also
     * sets isMyself back to false for other users, then re-runs init on the same views and starts
     * a refresh whatever the account.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        selranoAccount = intent.getStringExtra("selranoAccount");
        // selranoNo is the user part of the account; every own-page check below compares it with
        // the login account.
        selranoNo = StringUtil.getUserPart(selranoAccount);
        isFriend = intent.getBooleanExtra("isFriend", true);
        strangerName = intent.getStringExtra("strangerName");
        if (selranoNo.compareToIgnoreCase(this.getLoginConfig().getAccount()) == 0) {
            titleText = this.getResources().getString(R.string.myalbum_title);
            isMyself = true;
        } else {
            if (strangerName != null && strangerName.length() > 0) {
                titleText = strangerName;
            } else
                titleText = userInfoManager.getDisplayName(selranoAccount);
            isMyself = false;
        }
        initTopBar(titleText);
        init();
        updateEmptyViews();
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                headRefresh();
            }
        });

    }

    /**
     * Server page filled by RefreshTask.doInBackground from the FRIENDINFOS entry; onPostExecute
     * merges it into personalDynamicList.
     */
    public List<ChatMessage> friendInfoList = new ArrayList<ChatMessage>();//从本地库拿的好友列表
    /**
     * Assigned from the FRIENDREVERTINFOS entry by RefreshTask.
     */
    public List<UserProfile> friendRevertList;//网络获取的评论
    /**
     * Taken from the ISCLEAR entry. A value of 1 makes RefreshTask.onPostExecute drop the
     * remaining local items before it appends the server items.
     */
    public int clearFlag = 0;

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 创建一个uri，同时创建文件
     */
    public final Uri createCropOutputUri() {
        // Creates missing parent folders and an empty file so the crop screen has a target to
        // write to. An IOException is swallowed, and the URI is returned whether or not the file
        // could be created.
        File file = new File(backgroundImagePath);
        if (!file.exists()) {
            try {
                if (!file.getParentFile().exists())
                    file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        Uri mUri = Uri.fromFile(file);
        return mUri;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean state = true;
        switch (requestCode) {
            case 51:
                // Request 51 counts as granted only if every result is granted, and an empty array
                // counts as denied. For example, [GRANTED, DENIED] gives false.
                state = grantResults.length > 0;
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        state = state && (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    }
                }
                if (state) {
                    // Colons in the time part become hyphens so the timestamp can sit inside a
                    // file name under the account's chat image folder.
                    String currTimeStr = DateUtil.formatCalendar(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS").replace(':', '-');
                    String path = ImageUtils.joinPath(ImageUtils.chatImgDir, getLoginConfig()
                            .getAccount());
                    String subpath = path + File.separator + "chat_"
                            + getLoginConfig().getAccount() + "_" + currTimeStr + ".3gp";
                    Intent intent = new Intent(this, VideoRecordActivity.class);
                    intent.putExtra("video_file_path", subpath);
                    // The length limit comes from an integer resource and is cast to long for the
                    // extra. The recorder returns under request code 198.
                    intent.putExtra("video_max_duration", (long) getResources().getInteger(R.integer.video_duration_limit_friend));
                    intent.putExtra("from", 1);
                    startActivityForResult(intent, 198);
                } else {
                    // From Android M on, picks one message: video when both microphone and camera
                    // are missing, audio or camera when only that one is missing. If both are
                    // granted by now, nothing is shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
                                && PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)) {
                            showPermissionDialog(context.getResources().getString(R.string.video_permission));
                        } else if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)) {
                            showPermissionDialog(context.getResources().getString(R.string.audio_permission));
                        } else if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)) {
                            showPermissionDialog(context.getResources().getString(R.string.camera_permission));
                        }
                    }
                }
                break;

            // 52 is the request code that cameraListener passes to PermissionUtil.checkPermission.
            // A grant opens CameraActivity under request code 2, which onActivityResult handles.
            case 52:
                if (grantResults.length > 0 && grantResults[0] == (PackageManager.PERMISSION_GRANTED)) {
                    Intent intent = new Intent(this, CameraActivity.class);
                    startActivityForResult(intent, 2);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showPermissionDialog(context.getResources().getString(R.string.camera_permission));
                    }
                }
                break;
            default:
                break;

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the own page refreshes here, so a post or cover change made on another screen shows
        // up on return.
        if (selranoNo.compareToIgnoreCase(getLoginConfig().getAccount()) == 0) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    headRefresh();
                }
            });
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Tap state for the title double tap in onCreate; all three fields are zeroed after every
     * second tap.
     */
    public int tapCount;
    public long firstTapTime, secondTapTime;

    public View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.begin(v);try {
            if (v.getId() == R.id.title_back) {
                // Set when onActivityResult queues a new post. The broadcast lets other screens
                // know about it before this page closes.
                if (hasPendingPost) {
                    getSystemService(Context.ACTIVITY_SERVICE);
                    Intent intent = new Intent();
                    intent.setAction("friend_circle_person_return");
                    AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                }
                finish();
            }
            } finally {ClickTracer.end();}
        }
    };

    /**
     * The post id is read from the view tag under R.id.FriendCircleId. The account is sent
     * lower-cased, together with the current isFriend value.
     */
    public View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.begin(v);try {
            String id = v.getTag(R.id.FriendCircleId).toString();
            Intent intent = new Intent();
            intent.setClass(context, ImageActivity.class);
            intent.putExtra("isFriend", isFriend);
            intent.putExtra("friend_account", selranoAccount.toLowerCase());
            intent.putExtra("friendCircleID", id);
            intent.putExtra("imageDisplayType", 6);
            startActivity(intent);
            } finally {ClickTracer.end();}
        }
    };

    /**
     * Opens the post detail screen. strangerName is added only for non-friends, matching the
     * header's rule of showing the stranger's own name.
     */
    public View.OnClickListener dynamicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.begin(v);try {
            String id = v.getTag(R.id.FriendCircleId).toString();
            Intent intent = new Intent();
            intent.setClass(context, PersonalDynamicDetailActivity.class);
            intent.putExtra("isFriend", isFriend);
            if (!isFriend)
                intent.putExtra("strangerName", strangerName);
            intent.putExtra("friendCircleID", id);
            startActivity(intent);
            } finally {ClickTracer.end();}
        }
    };

    /**
     * Opens the profile screen for the full account with type 0.
     */
    public View.OnClickListener headClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.begin(v);try {
            Intent intent = new Intent();
            intent.setClass(context, FriendInfoActivity.class);
            intent.putExtra("friendJID", selranoAccount);
            intent.putExtra("type", 0);
            startActivity(intent);
            } finally {ClickTracer.end();}
        }
    };

    public View.OnClickListener backgroundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.begin(v);try {
            // Reloads the cover record on each tap, so the type checked below reflects praises
            // saved since the page opened.
            friendBackgroundInfo = FriendCircleDao.getInstance(context).getBackground(selranoNo);
            // Uses exact equals here, unlike the case-insensitive checks elsewhere. An account
            // that differs only in letter case goes to the praise branches instead of the
            // three-item change-cover menu.
            if (selranoNo.equals(getLoginConfig().getAccount())) {
                List<ClickableItem> items = new ArrayList<ClickableItem>();
                ClickableItem item = new ClickableItem();
                item.setLabel(context.getResources().getString(R.string.image_storage));
                item.setClickListener(image_storageListener);
                items.add(item);
                ClickableItem item2 = new ClickableItem();
                item2.setLabel(getResources().getString(R.string.camera));
                item2.setClickListener(cameraListener);
                items.add(item2);
                ClickableItem item3 = new ClickableItem();
                item3.setLabel(getResources().getString(R.string.camerist_photo));
                item3.setClickListener(cameristListener);
                items.add(item3);
                AlertDialogView alertDialogView = new AlertDialogView(context);
                alertDialogView.setItems(items);
                progressDialogManager.showViewDialogNoButtons(alertDialogView, true);
            } else if (personalDynamicView.backgroundImage.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.back_ground).getConstantState())) {
                ToastUtil.show(context.getResources().getString(R.string.no_cover));
            } else if (friendBackgroundInfo != null && friendBackgroundInfo.getType() == 1) {
                List<ClickableItem> items = new ArrayList<ClickableItem>();
                ClickableItem item = new ClickableItem();
                item.setLabel(getResources().getString(R.string.praise_cover));
                item.setClickListener(praiseCover);
                items.add(item);
                AlertDialogView alertDialogView = new AlertDialogView(context);
                alertDialogView.setItems(items);
                progressDialogManager.showViewDialogNoButtons(alertDialogView, true);
            } else if (friendBackgroundInfo != null && friendBackgroundInfo.getType() == 0) {
                ToastUtil.show(context.getResources().getString(R.string.have_liked_cover));
            } else {
                ToastUtil.show(context.getResources().getString(R.string.no_cover));
            }
            } finally {ClickTracer.end();}
        }
    };
    /**
     * Receives the private-to-public result. what 1 marks every list item whose reply id matches
     * as "public", both in memory and in the database, then re-binds the adapter. The progress
     * dialog is closed for every what value.
     */
    public Handler turnHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.show(context.getResources().getString(R.string.check_connection));
                    break;
                case 1:
                    String id = (String) msg.obj;
                    if (personalDynamicList != null) {
                        for (int i = 0; i < personalDynamicList.size(); i++) {
                            if (personalDynamicList.get(i).getReply().equals(id)) {
                                personalDynamicList.get(i).setSenderName("public");
                                friendCircleDb.markPublic(id);
                            }
                        }

                    }
                    if (personalDynamicAdapter != null)
                        personalDynamicAdapter.setItems(personalDynamicList);
                    break;
                case 3:
                    ToastUtil.show(context.getResources().getString(R.string.submit_error));
                    break;
            }
            dismissProgressDialog();
        }

    };
    /**
     * Post id from the latest long press, read later by privateTurnListener's worker thread; a
     * newer long press overwrites it.
     */
    public String id;
    public View.OnClickListener privateTurnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.begin(v);try {
            // Closes the long-press menu first; the progress dialog is then shown only when a
            // request is actually sent.
            progressDialogManager.dismiss();
            if (SystemUtil.isNetworkConnected(context)) {
                showProgressDialog("");
                new Thread() {
                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        msg.what = 0;
                        TextApi testApi = new TextApi(context);
                        // changePrivateToPublic is a network call, so it runs off the main thread and reports
                        // through turnHandler.
                        boolean isgroup = testApi.changePrivateToPublic(null, id);
                        if (isgroup) {
                            msg.what = 1;
                            msg.obj = id;
                        } else {
                            if (!isgroup) {
                                msg.what = 0;
                            } else {
                                msg.what = 3;
                            }

                        }
                        turnHandler.sendMessage(msg);
                    }
                }.start();
            } else {
                ToastUtil.show(context.getResources().getString(R.string.check_connection));
            }
            } finally {ClickTracer.end();}
        }
    };
    public View.OnLongClickListener dynamicLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning true below consumes the long press, so the item's normal click does not
            // fire as well.
            id = v.getTag(R.id.FriendCircleId).toString();
            List<ClickableItem> items = new ArrayList<ClickableItem>();
            ClickableItem item = new ClickableItem();
            item.setLabel(getResources().getString(R.string.private_turn_public));
            item.setClickListener(privateTurnListener);
            items.add(item);
            AlertDialogView alertDialogView = new AlertDialogView(context);
            alertDialogView.setItems(items);
            progressDialogManager.showViewDialogNoButtons(alertDialogView, true);
            return true;
        }
    };


    public BroadcastReceiver articleChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A detail screen may have changed or deleted a post. If the database no longer holds
            // the record, every list entry with that reply id is removed.
            if ("friend_circle_article_change_action".equals(action)) {
                //朋友动态的详情页面评论可能对主页面有影响
                String id = intent.getStringExtra("friendCircleID");
                ChatMessage info = friendCircleDb.getPersonalRecord(id);
                if (personalDynamicList != null && info == null) {
                    for (int i = 0; i < personalDynamicList.size(); i++) {
                        if (personalDynamicList.get(i).getReply().equals(id)) {
                            personalDynamicList.remove(i);
                        }
                    }
                }

                // The adapter is re-bound only when a refresh task exists and is not RUNNING; if
                // refreshTask is still null, the list changes without a setItems call here.
                if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.RUNNING) {
                    personalDynamicAdapter.setItems(personalDynamicList);
                }
            }
        }
    };

    public BroadcastReceiver personalUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the submit-error message, then sets the matching post back to level 0 and
            // stops at the first reply-id match.
            ToastUtil.show(getResources().getString(R.string.submit_error));
            ChatMessage info = (ChatMessage) intent.getSerializableExtra("personalInfoList_update");
            for (int i = 0; i < personalDynamicList.size(); i++) {
                if (personalDynamicList.get(i).getReply().equals(info.getReply())) {
                    personalDynamicList.get(i).setLevel(0);
                    break;
                }
            }
            if (personalDynamicAdapter != null)
                personalDynamicAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Reply id of the most recent post returned with result code 197.
     */
    public String offlineFriendInfoId;

    public class RefreshTask extends AsyncTask<String, String, String> {

        public String account;

        /**
         * Only account is stored; the other statements create objects that are not kept.
         */
        public RefreshTask(String account, int pageNum, int pageDataNum) {
            this.account = account;
            FriendCircleDao.getInstance(context);
            new TextApi(context);
            new ArrayList<UserProfile>();
        }

        @Override
        public String doInBackground(String... params) {
            if (this.isCancelled()) {
                return null;
            }

            // The manager reads the current list and the account, then exposes its results as an
            // EnumMap. The four fields below, including the personalDynamicList reference, are
            // reassigned here on the worker thread.
            FriendCircleManager manager = new FriendCircleManager(context);
            manager.loadPersonalFriends(personalDynamicList, account);
            EnumMap<FriendCircleManager.ServerStateKey, Object> map = manager.getPersonalStates();
            Set<Map.Entry<FriendCircleManager.ServerStateKey, Object>> entrySet = map.entrySet();
            friendInfoList = (List<ChatMessage>) map.get(FriendCircleManager.ServerStateKey.FRIENDINFOS);
            friendRevertList = (List<UserProfile>) map.get(FriendCircleManager.ServerStateKey.FRIENDREVERTINFOS);
            personalDynamicList = (List<ChatMessage>) map.get(FriendCircleManager.ServerStateKey.FRIENDLIST);
            // The ISCLEAR entry is unboxed directly, so the map must contain it.
            clearFlag = ((Integer) map.get(FriendCircleManager.ServerStateKey.ISCLEAR)).intValue();
            return null;

        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            if (this.isCancelled()) {
                return;
            }

            // An empty server page stops the spinner early. Neither merge branch below runs,
            // because both need a non-empty friendInfoList.
            if (friendInfoList != null && friendInfoList.size() == 0) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                updateEmptyViews();
            }

            // With an empty local list, the server page is appended. Otherwise, local items whose
            // reply id appears in the server page are removed and the server page appended. For
            // example, local [A,B,C] with server [B,D] becomes [A,C,B,D] before sorting, or [B,D]
            // when clearFlag is 1.
            if (friendInfoList != null && !friendInfoList.isEmpty() && personalDynamicList.isEmpty()) {  //从网络刷新的时候，本地没有数据
                personalDynamicList.addAll(friendInfoList);

            } else if (friendInfoList != null && friendInfoList.size() > 0 && personalDynamicList.size() > 0) {

                List<ChatMessage> removeList = new ArrayList<ChatMessage>();
                for (int f = 0; f < personalDynamicList.size(); f++) {
                    //如果有相同表明已经存在，不需要加到列表中·
                    for (int j = 0; j < friendInfoList.size(); j++) {
                        if (personalDynamicList.get(f).getReply().equals(friendInfoList.get(j).getReply())) {
                            removeList.add(personalDynamicList.get(f));
                        }
                    }

                }
                personalDynamicList.removeAll(removeList);
                if (personalDynamicList != null) {
                    if (clearFlag == 1) {  //若为true清除以前存储好友圈，
                        personalDynamicList.clear();
                    }
                    personalDynamicList.addAll(friendInfoList);
                }
            }
            if (personalDynamicList != null) {
                // Sorts by ChatMessage's natural order, then sets the flags of the last item.
                Collections.sort(personalDynamicList);
                // For a non-friend, the last item is marked deleted and read. Otherwise it is
                // marked unread only when the list holds at least pageDataNum (10) items and the
                // layout can still load more. For example, 12 items with paging open give read
                // false; 7 items give read true.
                if (!isFriend && personalDynamicList.size() > 0) {
                    personalDynamicList.get(personalDynamicList.size() - 1).setDeleted(true);
                    personalDynamicList.get(personalDynamicList.size() - 1).setRead(true);
                } else if (personalDynamicList.size() > 0) {
                    if (personalDynamicList.size() >= pageDataNum && refreshLayout.canLoadMore()) {
                        personalDynamicList.get(personalDynamicList.size() - 1).setRead(false);  //先标记成未读
                        personalDynamicList.get(personalDynamicList.size() - 1).setDeleted(false);
                    } else {
                        personalDynamicList.get(personalDynamicList.size() - 1).setRead(true);  //先标记成已读
                        personalDynamicList.get(personalDynamicList.size() - 1).setDeleted(false);
                    }
                }
            }
            if (personalDynamicAdapter != null) {
                // setItems rather than notifyDataSetChanged, because doInBackground may have
                // replaced the list object the adapter holds.
                personalDynamicAdapter.setItems(personalDynamicList);
            }

            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            updateEmptyViews();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the adapter, then cancels both tasks. Pending messages for the background and
        // vCard handlers are removed, so worker threads that finish later do not update a closed
        // page.
        personalDynamicAdapter.clear();
        personalDynamicAdapter = null;
        friendBackgroundInfo = null;
        if (refreshTask != null) refreshTask.cancel(true);
        if (loadMoreTask != null) loadMoreTask.cancel(true);
        // removeCallbacksAndMessages(null) removes every pending message and callback for that
        // handler.
        backgroundHandler.removeCallbacksAndMessages(null);
        getVCardHandler.removeCallbacksAndMessages(null);
        imageClickListener = null;
        dynamicClickListener = null;
        headClickListener = null;
        backClickListener = null;
        currentInstance = null;
        AppContext.getLocalBroadcastManager().unregisterReceiver(articleChangeReceiver);
        AppContext.getLocalBroadcastManager().unregisterReceiver(personalUpdateReceiver);
    }


    /**
     * 加载更多数据
     */
    public class LoadMoreTask extends AsyncTask<String, String, String> {


        /**
         * The constructor keeps no state; all the work happens in doInBackground, which reads the
         * live list and selranoNo.
         */
        public LoadMoreTask() {
            FriendCircleDao.getInstance(context);
            new TextApi(context);
            new ArrayList<UserProfile>();
        }

        @Override
        public String doInBackground(String... params) {
            if (this.isCancelled()) {
                return null;
            }

            FriendCircleManager manager = new FriendCircleManager(context);
            // Uses selranoNo, the same user part that headRefresh passes to RefreshTask.
            manager.loadTempDownFriends(personalDynamicList, selranoNo);
            EnumMap<FriendCircleManager.DownloadStateKey, Object> map = manager.getTempDownStates();
            Set<Map.Entry<FriendCircleManager.DownloadStateKey, Object>> entrySet = map.entrySet();
            tmpFriendinfo = (List<ChatMessage>) map.get(FriendCircleManager.DownloadStateKey.TEMPDOWNFRIENDINFOS);
            // Unboxed directly from the ISLOAD entry, so the map must contain it.
            loadFinished = ((Boolean) map.get(FriendCircleManager.DownloadStateKey.ISLOAD));
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            if (this.isCancelled()) {
                return;
            }

            // Entries already present are removed by reply id before the new page is added and the
            // list re-sorted. For example, local [A,B] with page [B,C] becomes [A,B,C] in sorted
            // order, with no duplicate B.
            if (tmpFriendinfo != null) {
                if (personalDynamicList != null) {
                    List<ChatMessage> removeList = new ArrayList<ChatMessage>();
                    for (int g = 0; g < personalDynamicList.size(); g++) {
                        for (int f = 0; f < tmpFriendinfo.size(); f++) {
                            if (personalDynamicList.get(g).getReply().equals(tmpFriendinfo.get(f).getReply())) {
                                removeList.add(personalDynamicList.get(g));
                            }
                        }
                    }
                    personalDynamicList.removeAll(removeList);
                }
                if (personalDynamicList != null) {

                    personalDynamicList.addAll(tmpFriendinfo);
                    Collections.sort(personalDynamicList);
                }

                if (personalDynamicList != null && personalDynamicList.size() > 0) {
                    // An empty page marks the last item read; a non-empty page marks it unread.
                    if (tmpFriendinfo.size() == 0) {
                        personalDynamicList.get(personalDynamicList.size() - 1).setRead(true);
                    } else {//没到底
                        personalDynamicList.get(personalDynamicList.size() - 1).setRead(false);
                    }
                }

                personalDynamicAdapter.notifyDataSetChanged();
                // Once the manager reports the data finished, paging is turned off until init
                // calls setMoreData(true) again.
                if (loadFinished) {//加载完成
                    refreshLayout.setMoreData(false);
                }

            }

            // The loading indicator is cleared even when no page came back.
            if (refreshLayout != null) {
                refreshLayout.setLoading(false);
            }
        }
    }

    public final void loadVCard(String jid) {
        final String account = jid;
        new Thread() {
            public void run() {

                VCardRemoteManager vCardRemoteManager = VCardRemoteManager.getInstance(appContext, getLoginConfig());
                // The fetch runs off the main thread. Only a non-null result is posted to
                // getVCardHandler, so a failed fetch leaves the header unbound.
                VCardInfo info = vCardRemoteManager.getRemoteVCardInfo(account);
                if (info != null) {
                    Message msg = getVCardHandler.obtainMessage(1, info);
                    getVCardHandler.sendMessage(msg);
                }
            }
        }.start();

    }

    /**
     * 保存获取到的照片，刷新背景图
     * 还要上传到服务器更新
     */
    public final void saveAndShowPhoto(String path) {
        // A zero-length or missing file gives length 0, so nothing is decoded or shown; the record
        // is still saved and the upload still queued.
        File file = new File(path);
        long length = file.length();
        if (length > 0) {
            Bitmap bmp = BitmapFactory.decodeFile(path);
            personalDynamicView.backgroundImage.setImageBitmap(bmp);
            // On API levels above 28, the image is loaded again through setBgImage after the
            // decoded bitmap is set.
            if (Build.VERSION.SDK_INT > 28) {
                setBgImage(path);
            }
        }
        MessageRecord info = new MessageRecord();
        info.setTitle(getLoginConfig().getAccount());
        info.setContent(path);
        // Type 1 with status 0 is the same type for which backgroundClickListener offers the
        // praise item. Offline, the record stays saved locally and only the connection message
        // appears.
        info.setType(1);
        info.setStatus(0);
        friendCircleDb.saveBackground(info);
        if (SystemUtil.isNetworkConnected(context)) {
            Intent service = new Intent(this, FriendPostRevertService.class);
            FriendPostRevertService.enqueue(context, service);
        } else {
            ToastUtil.show(this.getResources().getString(R.string.check_connection));
        }
    }

    @Override
    public void parserIntent() {
        Intent intent = this.getIntent();
        selranoAccount = intent.getStringExtra("selranoAccount");
        selranoNo = StringUtil.getUserPart(selranoAccount);
        isFriend = intent.getBooleanExtra("isFriend", true);
        strangerName = intent.getStringExtra("strangerName");
        // Runs from onCreate before init. In the other-user branch, isMyself keeps its field
        // default of false.
        if (selranoNo.compareToIgnoreCase(this.getLoginConfig().getAccount()) == 0) {
            titleText = this.getResources().getString(R.string.myalbum_title);
            isMyself = true;
        } else {
            if (strangerName != null && strangerName.length() > 0) {
                titleText = strangerName;
            } else
                titleText = userInfoManager.getDisplayName(selranoAccount);
        }

    }

    /**
     * 初始化朋友相册数据
     */
    public final void init() {

        refreshLayout = (SwipeRefreshAndLoadMoreLayout) findViewById(R.id.personal_dynamic_refresh_view);
        personalDynamicView = (PersonalDynamicView) findViewById(R.id.personal_dynamic_listview);
        showNoticeButton = (ImageButton) findViewById(R.id.show_notice_message_btn);
        // The today view and the notice button are turned on only for the user's own page.
        if (isMyself) {
            personalDynamicView.setTodayView(View.VISIBLE);

            showNoticeButton.setVisibility(View.VISIBLE);
            showNoticeButton.setOnClickListener(showNoticeMessageListener);
        }
        personalDynamicView.setHeadOnListenter(headClickListener);
        personalDynamicView.setBackgroudPraiseListener(backgroundClickListener);
        VCardDao vCardDao = VCardDao.getInstance(context);
        vCardInfo = vCardDao.getVCardInfo(selranoAccount);
        // The header is bound from the local vCard when one exists; otherwise loadVCard fetches it
        // and binds it later through getVCardHandler.
        if (vCardInfo != null) {
            bindVCardInfo(vCardInfo);
        } else {
            loadVCard(selranoAccount);
        }

        titleBackButton = (ImageButton) findViewById(R.id.title_back);
        titleBackButton.setOnClickListener(backClickListener);
        // Replaces the list with up to 10 local records, the same size as pageDataNum, before any
        // network result arrives.
        personalDynamicList = friendCircleDb.getRecordsBefore(selranoAccount, null, 10);
        personalDynamicAdapter = new PersonalAdapter(personalDynamicList, this);
        personalDynamicAdapter.setItemClickListener(this.imageClickListener);
        personalDynamicAdapter.setLinkClickListener(dynamicClickListener);
        personalDynamicAdapter.setItemLongClickListener(dynamicLongClickListener);
        personalDynamicView.setAdapter(personalDynamicAdapter);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        refreshLayout.attachTo(context, personalDynamicView);
        // Re-opens paging on every init call, including from onNewIntent, after LoadMoreTask may
        // have closed it.
        refreshLayout.setMoreData(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ClickTracer.beginRefresh();try {
                headRefresh();
                } finally {ClickTracer.endRefresh();}
            }
        });
        refreshLayout.setOnLoadListener(new SwipeRefreshAndLoadMoreLayout.LoadMoreListener() {


            @Override
            public void onLoadMore() {

                if (SystemUtil.isNetworkConnected(context)) {
                    // Paging needs the network, an open load-more state and a friend relationship;
                    // in every other case the footer spinner is simply hidden.
                    if (refreshLayout.canLoadMore() && isFriend) {
                        loadMoreTask = new LoadMoreTask();
                        loadMoreTask.execute("");
                    } else {
                        refreshLayout.setLoading(false);  //隐藏
                    }

                } else {
                    refreshLayout.setLoading(false);  //隐藏
                    ToastUtil.show(getResources().getString(R.string.myalbum_error));
                    updateEmptyViews();
                }
            }


        });

        // Must run after personalDynamicView is assigned above, because it can draw the stored
        // cover at once.
        loadFriendBackground();
    }

    /**
     * 设置显示文字及图片
     */
    public final void updateEmptyViews() {
        // On the own page, a non-empty list shows the today view and an empty list shows the
        // empty-data view. On other pages all three views are hidden whatever the list size.
        if (isMyself) {
            if (personalDynamicView != null) {
                if (this.personalDynamicList.size() > 0) {
                    personalDynamicView.setTodayView(View.VISIBLE);
                    personalDynamicView.setLastDataView(View.GONE);
                    personalDynamicView.setEmptyDataView(View.GONE);
                } else {
                    personalDynamicView.setTodayView(View.GONE);
                    personalDynamicView.setLastDataView(View.GONE);
                    personalDynamicView.setEmptyDataView(View.VISIBLE);
                }
            }
        } else {
            if (personalDynamicView != null) {
                if (this.personalDynamicList.size() > 0) {
                    personalDynamicView.setTodayView(View.GONE);
                    personalDynamicView.setLastDataView(View.GONE);
                    personalDynamicView.setEmptyDataView(View.GONE);
                } else {
                    personalDynamicView.setTodayView(View.GONE);
                    personalDynamicView.setLastDataView(View.GONE);
                    personalDynamicView.setEmptyDataView(View.GONE);
                }
            }

        }

    }


    /**
     * 从网络刷新
     */
    public void headRefresh() {
        try {
            if (SystemUtil.isNetworkConnected(context)) {
                // A new task is created for each call, and refreshTask tracks the latest one; the
                // page values are passed but not kept by the task.
                refreshTask = new RefreshTask(selranoNo, pageNum, pageDataNum);
                refreshTask.execute("");
            } else {
                ToastUtil.show(getResources().getString(R.string.myalbum_error));
                refreshLayout.setRefreshing(false);
                updateEmptyViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 加载背景图
     */
    public final void loadFriendBackground() {
        imageDirPath = AppConstant.externalFilesPath + File.separator + ImageUtils.friendCircleImgDir + File.separator;
        // A stored cover is drawn right away, before any network fetch.
        friendBackgroundInfo = FriendCircleDao.getInstance(context).getBackground(selranoNo);
        if (friendBackgroundInfo != null && StringUtil.hasValue(friendBackgroundInfo.getContent())) {  //本地存有背景
            personalDynamicView.loadBackground(friendBackgroundInfo.getContent(), imageDirPath);
        }
        splitSwitchValue = getSliptSwitch().getValue();
        // Other users' covers are fetched every time. The own cover is fetched when the switch
        // value is 1, or when it is 0 and no local record exists. For example, own page, switch 0,
        // with a stored record means no fetch.
        if ((isMyself && (splitSwitchValue == 1 || (splitSwitchValue == 0 && friendBackgroundInfo == null))) || !isMyself) {
            if (SystemUtil.isNetworkConnected(context)) {
                new Thread() {
                    @Override
                    public void run() {
                        // The server key is "<login account>/<selranoNo>", the same format
                        // praiseCover uses.
                        MessageRecord getInfo = friendCircleApi.getFriendCircleCover(new DefaultResultListener(), getLoginConfig().getAccount() + "/" + selranoNo);
                        if (getInfo != null && StringUtil.hasValue(getInfo.getContent())) {   //成功并且数据不为空
                            // The view is updated and the record saved only when the server
                            // content is non-empty and differs from the local content, so an
                            // unchanged cover is not reloaded.
                            if (!(friendBackgroundInfo != null && StringUtil.hasValue(friendBackgroundInfo.getContent()) && friendBackgroundInfo.getContent().equals(getInfo.getContent()))) {//本地和网络不同就更新
                                backgroundHandler.obtainMessage(1, getInfo).sendToTarget();
                                FriendCircleDao.getInstance(context).saveBackground(getInfo);
                            }
                        }
                        if (getInfo != null && isMyself) {
                            if (prefs == null) {
                                prefs = context.getSharedPreferences(SelranoUtil.userPrefsName, 0);
                            }
                            // On the own page, any non-null reply resets the "device_change"
                            // preference to 0.
                            prefs.edit().putInt("device_change", 0).apply();  //置为0
                        }
                    }
                }.start();
            } else {
                ToastUtil.show(context.getResources().getString(R.string.check_connection));
            }
        }

    }

    public Handler backgroundHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Skipped when the view is gone; the message's object must be the MessageRecord from
            // loadFriendBackground.
            if (personalDynamicView != null) {
                MessageRecord info = (MessageRecord) msg.obj;
                personalDynamicView.loadBackground(info.getContent(), imageDirPath);
            }
        }
    };

    public final void bindVCardInfo(VCardInfo value) {
        if (personalDynamicView != null) {
            // Name choice: a non-empty strangerName wins. Otherwise the contact display name is
            // used, and on the own page it is replaced by the nickname, then the first name, then
            // the login account, whichever is first non-empty.
            if (strangerName != null && strangerName.length() > 0) {//陌生人显示昵称
                personalDynamicView.setPersonalName(strangerName);
            } else {
                String displayName = userInfoManager.getDisplayName(selranoAccount);
                personalDynamicView.setPersonalName(displayName);
                if (selranoNo.compareToIgnoreCase(getLoginConfig().getAccount()) == 0) {
                    String nickName = "";
                    String name = "";
                    if (value != null) {
                        nickName = value.getNickname();
                        name = value.getFirstName();

                    }
                    if (nickName != null && nickName.length() > 0) {
                        personalDynamicView.setPersonalName(nickName);
                    } else if (name != null && name.length() > 0) {
                        personalDynamicView.setPersonalName(name);
                    } else
                        personalDynamicView.setPersonalName(((BaseActivity) context).getLoginConfig().getAccount());
                }
            }
            // value is read without a null check. Both callers pass non-null values, since init
            // checks first and loadVCard posts only non-null results.
            personalDynamicView.setSignText(value.getIntroduction());
            Calendar cal = Calendar.getInstance();
            String todayDate = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
            // Cuts the month and day out of the "yyyy-MM-dd" text by position. For example, a
            // month field "03" and day field "07" give the March string and "07".
            String month = todayDate.substring(5, 7);
            String day = todayDate.substring(8, 10);
            String strmonth = "";
            if (month.compareTo("01") == 0) {
                strmonth = context.getResources().getString(R.string.January);
            } else if (month.compareTo("02") == 0) {
                strmonth = context.getResources().getString(R.string.February);
            } else if (month.compareTo("03") == 0) {
                strmonth = context.getResources().getString(R.string.March);
            } else if (month.compareTo("04") == 0) {
                strmonth = context.getResources().getString(R.string.April);
            } else if (month.compareTo("05") == 0) {
                strmonth = context.getResources().getString(R.string.May);
            } else if (month.compareTo("06") == 0) {
                strmonth = context.getResources().getString(R.string.June);
            } else if (month.compareTo("07") == 0) {
                strmonth = context.getResources().getString(R.string.July);
            } else if (month.compareTo("08") == 0) {
                strmonth = context.getResources().getString(R.string.August);
            } else if (month.compareTo("09") == 0) {
                strmonth = context.getResources().getString(R.string.September);
            } else if (month.compareTo("10") == 0) {
                strmonth = context.getResources().getString(R.string.October);
            } else if (month.compareTo("11") == 0) {
                strmonth = context.getResources().getString(R.string.November);
            } else if (month.compareTo("12") == 0) {
                strmonth = context.getResources().getString(R.string.December);
            }
            personalDynamicView.setTodayDayText(day);
            personalDynamicView.setTodayMonthText(strmonth);
            // A known sex loads the contact avatar with the default placeholder. A null sex is set
            // to "man" on the passed object, and only the placeholder resource is shown.
            if (value.getSex() != null) {
                if (value.getSex().equals(getResources().getString(R.string.sex_woman))) {
                    ImageUtils.loadContactAvatar(context, selranoAccount, personalDynamicView.getPersonalPhoto(), R.drawable.pin_person_nophoto_50);
                } else {
                    ImageUtils.loadContactAvatar(context, selranoAccount, personalDynamicView.getPersonalPhoto(), R.drawable.pin_person_nophoto_50);
                }
            } else {
                value.setSex("man");
                ImageLoader.loadResource(context, R.drawable.pin_person_nophoto_50, personalDynamicView.getPersonalPhoto());
            }
        }
    }

    public Handler getVCardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            VCardInfo info = (VCardInfo) msg.obj;
            // bindVCardInfo returns early when personalDynamicView is null, so a late message does
            // nothing once the view is gone.
            bindVCardInfo(info);
        }

    };

    public View.OnClickListener cameraListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.begin(v);try {
            Logger.log(Log.DEBUG, "***xyc*Personal* cameraListener");
            // Without the memory card, only the insert-card message is shown.
            if (!openMemCardSet()) {
                ToastUtil.show(getResources().getString(R.string.insert_sdcard));
            } else {
                // Uses request code 52. When checkPermission returns false, nothing starts here,
                // and onRequestPermissionsResult handles code 52 instead. The menu is dismissed on
                // every path.
                if (PermissionUtil.checkPermission(PersonalDynamicActivity.this, android.Manifest.permission.CAMERA, 52)) {
                    if (PermissionUtil.isPermissionGranted()) {
                        Intent intent = new Intent(PersonalDynamicActivity.this, CameraActivity.class);
                        startActivityForResult(intent, 2);
                    } else {
                        showPermissionDialog(context.getResources().getString(R.string.camera_permission));
                    }

                }
            }
            progressDialogManager.dismiss();
            } finally {ClickTracer.end();}
        }


    };

    public void setBgImage(String path) {
        String imgpath;
        // Characters 1 to 7 equal to "storage" mark a full path. For example, "/storage/x.png" is
        // used as given, while "cover.png" is looked up in the external friend-circle image
        // folder. A path shorter than 8 characters makes substring throw.
        if (path.substring(1, 8).equals("storage")) {//是全路径
            imgpath = path;
        } else {//只是封面名，可在该文件夹下找到
            imgpath = AppConstant.externalFilesPath + File.separator + ImageUtils.friendCircleImgDir + File.separator + path;
        }
        // Loads at 300 by 500. If the cache returns no drawable, ImageDownloader is asked for the
        // original path instead.
        ImageCache.loadMiddleDrawable(imgpath, personalDynamicView.backgroundImage, 300, 500, new ImageCache.ImageCallback() {
            @Override
            public void onDrawableLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
                if (imageDrawable != null) {
                    imageView.setImageDrawable(imageDrawable);
                } else {
                    ImageDownloader.getInstance().showImage(imageView, path, ImageUtils.friendCircleImgDir, 300, 500);
                }
            }

            @Override
            public void onBitmapLoaded(Bitmap imageBitmap, ImageView imageView) {

            }
        });

    }

    /**
     * 裁剪背景图
     */
    public final void startPhotoCrop(Uri uri) {
        Logger.log(Log.DEBUG, "lij================BaseActivity==startPhotoZoom========== == ");
        // Asks the system crop screen for a 1:1 crop scaled to 1024 by 1024 pixels. With
        // "return-data" false, the PNG is written to the file from createCropOutputUri rather than
        // returned in the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 宽高比例
        intent.putExtra("aspectY", 1);// 上同
        intent.putExtra("outputX", 1024);// 输出图片的宽
        intent.putExtra("outputY", 1024);// 上同
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        //裁减后要保存的文件
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createCropOutputUri());
        //裁减后要输出的格式，我们这里裁后的格式是png
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        ((AppContext) getApplication()).setVerify(false);
        startActivityForResult(intent, 33);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent arg2) {

        // Uses the first picked image. With no image, the path stays empty and a File for "" is
        // sent to the crop screen.
        if (requestCode == 1 && resultCode == RESULT_OK && arg2 != null) {
            ArrayList<String> images = new ArrayList<String>();
            images = arg2.getStringArrayListExtra("image");
            String path = "";
            if (images != null && images.size() > 0) {
                path = images.get(0);
            }
            startPhotoCrop(getFileUri(new File(path)));
        } else if (requestCode == 33 && resultCode == RESULT_OK) {
            // The crop screen wrote to backgroundImagePath, so that file becomes the cover and is
            // added to the media index.
            if (backgroundImagePath != null) {//获取裁剪的图片
                saveAndShowPhoto(backgroundImagePath);
                ImageUtils.scanMediaFile(backgroundImagePath, this);
            }
        } else if (requestCode == 1 && resultCode == 502) {
            if (cameraPhotoPath == null) {
                Logger.log(Log.DEBUG, "***xyc*PersonDy*imagepath*");
            }

            cameraPhotoPath = arg2.getStringExtra("saveCameraPath");

            Logger.log(Log.DEBUG, "***xyc*PersonDy*imagepath2*");
            if (cameraPhotoPath != null) {
                Logger.log(Log.DEBUG, "***xyc*PersonDy*imagepath3*");

                saveAndShowPhoto(cameraPhotoPath);
                ImageUtils.scanMediaFile(cameraPhotoPath, this);
            }
            cameraPhotoPath = null;

        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            if (cameraPhotoPath == null) {
                Logger.log(Log.DEBUG, "***xyc*PersonDy*imagepath*");
            }

            cameraPhotoPath = arg2.getStringExtra("saveCameraPath");

            Logger.log(Log.DEBUG, "***xyc*PersonDy*imagepath2*");
            if (cameraPhotoPath != null) {
                Logger.log(Log.DEBUG, "***xyc*PersonDy*imagepath3*");
                saveAndShowPhoto(cameraPhotoPath);
                ImageUtils.scanMediaFile(cameraPhotoPath, this);
            }
            cameraPhotoPath = null;

        }
        //获取照相的背景图
        else if (requestCode == 3 && resultCode == 199 && arg2 != null) {
            // The camerist path is shown through setBgImage, then saved as a type 1, status 0
            // cover record, and the upload is queued when online.
            String photoabsoulutePath = arg2.getStringExtra("coverpath");
            setBgImage(photoabsoulutePath);
            MessageRecord info = new MessageRecord();
            info.setTitle(getLoginConfig().getAccount());
            info.setContent(photoabsoulutePath);
            info.setType(1);
            info.setStatus(0);
            friendCircleDb.saveBackground(info);
            if (SystemUtil.isNetworkConnected(context)) {
                Intent service = new Intent(this, FriendPostRevertService.class);
                FriendPostRevertService.enqueue(context, service);
            } else {
                ToastUtil.show(this.getResources().getString(R.string.check_connection));
            }
        } else if (resultCode == 298) {
            //相机拍照
            String photoabsoulutePath = arg2.getStringExtra("saveCameraPath");
            Intent intent = new Intent();
            intent.setClass(context, PostWordPictureActivity.class);
            intent.putExtra("activity", "all");

            intent.putExtra("camera", photoabsoulutePath);
            ArrayList<String> images = new ArrayList<String>();
            images = arg2.getStringArrayListExtra("image");

            intent.putStringArrayListExtra("image", images);
            startActivityForResult(intent, 196);
        } else if (resultCode == 297) {
            //相册
            Intent intent = new Intent();
            intent.setClass(context, PostWordPictureActivity.class);
            intent.putExtra("activity", "all");
            ArrayList<String> images = new ArrayList<String>();
            images = arg2.getStringArrayListExtra("image");

            intent.putStringArrayListExtra("image", images);
            startActivityForResult(intent, 196);

        } else if (resultCode == 197) {
            ChatMessage sendinfo = new ChatMessage();
            sendinfo = (ChatMessage) arg2.getSerializableExtra("friendinfo");
            // A new post is added at level 0 and sorted in. When online, it is raised to level 2,
            // marked sent and queued with FriendCircleService, and hasPendingPost is set. When
            // offline, its send state is reset in the database.
            sendinfo.setLevel(0);
            personalDynamicList.add(sendinfo);
            offlineFriendInfoId= sendinfo.getReply();
            Collections.sort(this.personalDynamicList);
            if (personalDynamicAdapter != null) {
                personalDynamicAdapter.notifyDataSetChanged();
            }
            if (SystemUtil.isNetworkConnected(context)) {
                sendinfo.setLevel(2);
                friendCircleDb.markSent(sendinfo.getReply());
                Intent service = new Intent(this, FriendCircleService.class);
                service.putExtra("FriendCircleInfo", sendinfo);
                FriendCircleService.enqueueCircle(context, service);
                hasPendingPost = true;
            } else {
                ToastUtil.show(this.getResources().getString(R.string.check_connection));
                sendinfo.setLevel(0);
                friendCircleDb.resetSendState(sendinfo.getReply());
                if (personalDynamicAdapter != null) {
                    personalDynamicAdapter.notifyDataSetChanged();
                }

            }
        }

        // The base class receives every result after the branches above.
        super.onActivityResult(requestCode, resultCode, arg2);
    }

    /**
     * Set once a post has been queued in onActivityResult; backClickListener checks it before
     * finishing.
     */
    public boolean hasPendingPost = false;

    public final void dismissProgressDialog() {
        // Closes whatever dialog progressDialogManager currently shows; the same helper shows both
        // the menus and the progress dialog.
        progressDialogManager.dismiss();
    }

    public final void showProgressDialog(String info) {
        // Shows a progress dialog with an empty key and the given text, not cancellable, which
        // turnHandler closes.
        progressDialogManager.showProgressDialogWithKey("", info, null, false);
    }
}
