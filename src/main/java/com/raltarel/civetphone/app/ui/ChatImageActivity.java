package com.raltarel.civetphone.app.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.pager.MediaPagerAdapter;
import com.raltarel.civetphone.app.fragment.BaseFragmentActivity;
import com.raltarel.civetphone.app.fragment.ImageFragment;
import com.raltarel.civetphone.app.fragment.VideoFragment;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.view.widget.FriendView.ProgressButton;

import selrano.config.AppConstant;

import app.store.ConferenceDao;
import app.store.MessageDao;

import app.file.FileUtil;
import app.contact.MessageParser;
import app.api.DefaultResultListener;
import app.message.BaseMsg;
import app.message.MediaMsg;
import app.message.ScreenshotMessage;
import app.util.SelranoUtil;
import util.DateUtil;
import app.util.ImageUtils;
import util.StringUtil;
import app.util.SystemUtil;

import api.bridge.VCardApi;

import screenshot.monitor.ScreenshotObserver;

import logging.Logger;

import tracking.ActionTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 聊天中的图片和视频浏览页面
 */
public class ChatImageActivity extends BaseFragmentActivity implements View.OnClickListener {

    // 实例
    private static ChatImageActivity instance;

    // ViewPager对象
    private ViewPager pager = null;
    // 当前位置
    private int currentPosition = 0;

    private RelativeLayout videoPlayLayout;

    private ArrayList<IMMessage> messages;
    private IMMessage currentMessage;
    private String localImagePath = "";
    private RelativeLayout oriImageLayout;//有查看原图提示的布局
    private ProgressButton progressButton;//进度条
    private TextView oriImageText;//原图未下载显示
    private TextView oriImageSize;//原图大小
    private FrameLayout frameLayout;//顶部dialog布局

    /**
     * ture：点击输入截屏或录屏后的消息
     */
    private boolean isScreenShot;

    /**
     * 图片保存的路径
     */
    public final String imageDir = AppConstant.appFilesPath + File.separator
            + ImageUtils.chatImgDir + File.separator;

    private MediaPagerAdapter pagerAdapter;
    private int scrollPosition = 0;
    /**
     * 截图观察者
     */
    private ScreenshotObserver screenshotObserver;
    private String roomId;

    public static ChatImageActivity getInstance() {
        return instance;
    }

    /**
     * 单位转换
     *
     * @param size 9500
     * @return 9.28KB
     */
    public static String formatSize(long size) {
        // Values under 1 would print as ".xx" with this pattern, and 0 would print as ".00B",
        // which is why zero is handled first. Each unit uses a 1024 step, so 9500 gives 9500 /
        // 1024 = 9.277..., shown as "9.28KB".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size == 0) {
            return "0B";
        }
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 读取原图的大小
     */
    public static long getFileSize(File f) throws Exception {
        // A missing file is created empty and reported as 0, so after this call the path always
        // exists.
        long size = 0;
        if (f.exists()) {
            try (FileInputStream fis = new FileInputStream(f)) {
                // The size is taken from available() on a freshly opened stream, not from
                // File.length().
                size = fis.available();
            }
            Logger.log(Log.DEBUG, "ChatImageActivity.onCreate.size " + size);
        } else {
            f.createNewFile();
        }
        return size;
    }

    /**
     * 根据uuid得到原图在当前用户图片目录下的路径，不在该目录下时返回null
     */
    private String resolveImagePath(String uuid) {
        // The directory is per user: the login username, lowercased, under imageDir.
        String baseDir = imageDir + SelranoUtil.getLoginConfig(context).getUsername().toLowerCase()
                + File.separator;
        String path = baseDir + uuid;
        try {
            // The trailing separator stops a sibling directory that shares the prefix (e.g. "bob"
            // vs "bob2") from passing the check.
            String basePath = new File(baseDir).getCanonicalPath() + File.separator;
            // Canonical paths resolve "..", so a uuid that climbs out of the user directory is
            // rejected. A null uuid also returns null.
            if (uuid != null && new File(path).getCanonicalPath().startsWith(basePath)) {
                return path;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.log(Log.DEBUG, "ChatImageActivity.resolveImagePath invalid uuid " + uuid);
        return null;
    }

    private IMConnection imConnection = null;
    private boolean serviceBound;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // imConnection stays null until the binding completes, so calls made right after
            // bindOpenService still see null.
            imConnection = IMConnection.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            imConnection = null;
        }
    };

    // 处理截屏文件：文件有效时上报截屏，否则发送截屏提示消息
    private Handler screenshotHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    final String path = msg.getData().getString("path");
                    Logger.log(Log.DEBUG, "encrypt handle absolute--path -->" + path);
                    File file = new File(path);
                    if (file.exists() && file.length() > 100L) {
                        Logger.log(Log.DEBUG, "encrypt  srcFile--exits---->" + file.length());
                        ConferenceDao.getInstance(context).saveScreenshotRecord(roomId,
                                getLoginConfig().getUsername());
                        if (SystemUtil.isNetworkConnected(context)) {
                            new Thread() {
                                @Override
                                public void run() {
                                    String messageTo = AppConstant.securityAlertJid;
                                    String messageFrom = StringUtil.toJid(getLoginConfig().getUsername(),
                                            AppConstant.serverDomain);
                                    Logger.log(Log.DEBUG, "encrypt start send screenshot  messageTo--->" + messageTo
                                            + "messagefrom--->" + messageFrom);
                                    if (!new VCardApi(context).uploadScreenshot(new DefaultResultListener(), path,
                                            messageTo, messageFrom)) {
                                        String nowTime = DateUtil.formatCalendar(Calendar.getInstance(),
                                                "yyyy-MM-dd HH:mm:ss SSS");
                                        String content = context.getResources().getString(R.string.message_screenshot);
                                        IMMessage screenshotMsg = new IMMessage();
                                        screenshotMsg.setSender(nowTime);
                                        screenshotMsg.setReceiver(AppConstant.securityAlertJid);
                                        Logger.log(Log.DEBUG, "encrypt screen iamgeactivity from--->" + screenshotMsg.getFrom());
                                        screenshotMsg.setOwner(getLoginConfig().getUsername()
                                                .toLowerCase(Locale.ENGLISH));
                                        screenshotMsg.setOwnerName(getLoginConfig().getNickname());
                                        ScreenshotMessage screenshotMessage = new ScreenshotMessage();
                                        screenshotMessage.setText(content);
                                        screenshotMessage.setUrl(path);
                                        screenshotMessage.setMsgId(StringUtil.appendRandomSuffix(getLoginConfig().getUsername()));
                                        screenshotMessage.setMsgTo(AppConstant.securityAlertJid);
                                        screenshotMessage.setMsgFrom(messageFrom);
                                        Logger.log(Log.DEBUG, "encrypt   screenshotbean  id====>" + screenshotMessage.getMsgId()
                                                + "  url-->" + screenshotMessage.getUrl()
                                                + "   msgfrom--->" + screenshotMessage.getMsgFrom()
                                                + "  msgto-->" + screenshotMessage.getMsgTo());
                                        screenshotMsg.setContent(screenshotMessage.toXml());
                                        screenshotMsg.setDirection(-1);
                                        screenshotMsg.setMsgType(6);
                                        Logger.log(Log.DEBUG, "encrypt screen updatemessage--->"
                                                + (int) MessageDao.getInstance(context).insertMessage(screenshotMsg));
                                    }
                                }
                            }.start();
                        }
                    } else {
                        Logger.log(Log.DEBUG, "encrypt======file  not   exit=====>>>>>");
                        Logger.log(Log.DEBUG, "encrypt  srcFile--->" + file.length());
                        IMMessage screenshotMsg = buildScreenshotMessage();
                        sendMessageToChat(screenshotMsg);
                    }
                }
            }
        };

    // ScreenshotObserver broadcasts each screenshot's path; it is handed to screenshotHandler.
    private BroadcastReceiver screenshotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message msg = screenshotHandler.obtainMessage(1);
            msg.getData().putString("path", intent.getStringExtra("path"));
            screenshotHandler.sendMessage(msg);
        }
    };

    public void bindOpenService() {
        // Binding happens only while no connection is held. The flag lets the bound service
        // outrank this client.
        if (imConnection == null) {
            serviceBound |= bindService(new Intent(ChatImageActivity.this,
                    OpenService.class), serviceConnection, BIND_ABOVE_CLIENT);
            Logger.log(Log.DEBUG, "abc ------------- Chat bindService ");
        }
    }

    private void setupPager() {
        // 设置适配器
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager(), messages);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentPosition, false);
        // 更改页面后监听的方法
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Records the page currently under the finger. deleteImage treats this as the
                // message on screen.
                ChatImageActivity.this.scrollPosition = position;
            }

            @Override
            public void onPageSelected(int position) {
                ActionTracker.onPageSelectedStart(position);
                try {
                    currentPosition = position;
                    // Hidden first so that a page whose path is rejected below stays without the
                    // "view original" prompt.
                    oriImageLayout.setVisibility(View.GONE);
                    MediaMsg msgBean = (MediaMsg) messages.get(currentPosition).getParsedContent();
                    String imagePath = resolveImagePath(msgBean.getUuid());
                    if (imagePath == null) {
                        return;
                    }
                    localImagePath = imagePath;
                    Logger.log(Log.DEBUG, "ChatImageActivity.onCreate.localImagePath " + localImagePath);
                    long newImageSize2 = 0;
                    try {
                        newImageSize2 = getFileSize(new File(localImagePath));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String newImageSize = String.valueOf(newImageSize2);
                    Logger.log(Log.DEBUG, "ChatImageActivity.onCreate.bean.getImageLong()2 " + msgBean.getWidth());
                    Logger.log(Log.DEBUG, "ChatImageActivity.onCreate.newImageSize2 " + newImageSize2);
                    Logger.log(Log.DEBUG, "ChatImageActivity.onCreate.bean.getImageSize()2 " + msgBean.getSize());
                    Logger.log(Log.DEBUG, "ChatImageActivity.onCreate.newImageSize.equals(msgBean.getImageSize())2" + newImageSize.equals(msgBean.getSize()));
                    // The prompt shows only for media with a positive width whose local byte
                    // count, as a decimal string, differs from the declared size. Long.parseLong
                    // throws if that size is not numeric.
                    if(msgBean.getWidth() > 0 && !newImageSize.equals(msgBean.getSize())){
                        String originalSize = formatSize(Long.parseLong(msgBean.getSize()));
                        oriImageLayout.setVisibility(View.VISIBLE);
                        oriImageText.setVisibility(View.VISIBLE);
                        oriImageSize.setVisibility(View.VISIBLE);
                        oriImageSize.setText(originalSize);
                    }else{
                        oriImageLayout.setVisibility(View.GONE);
                        oriImageText.setVisibility(View.GONE);
                        oriImageSize.setVisibility(View.GONE);
                    }
                } finally {
                    ActionTracker.onPageSelectedEnd();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initViews() {
        pager = findViewById(R.id.pager);
        videoPlayLayout = findViewById(R.id.video_play);
        frameLayout = findViewById(R.id.frameLayout);
        oriImageLayout = findViewById(R.id.oriImage);
        progressButton = findViewById(R.id.ProgressButton);
        oriImageText = findViewById(R.id.oriImage_tv);
        oriImageSize = findViewById(R.id.oriImage_tv_size);
    }

    private String getTopActivityClassName(){
        // getRunningTasks(1) returns at most one entry, and get(0) assumes it is non-empty.
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
        ComponentName componentName = runningTaskInfo.topActivity;
        return componentName.getClassName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.chat_media_pager);
        instance = this;
        initViews();
        isScreenShot = getIntent().getBooleanExtra("isScreenShot", false);
        // Screenshot mode shows only the passed message, as a one-item list, with the top bar
        // hidden. roomId stays null in this mode.
        if (isScreenShot) {
            frameLayout.setVisibility(View.GONE);
            currentMessage = getIntent().getParcelableExtra("message");
            messages = new ArrayList<>();
            messages.add(currentMessage);
            currentPosition = 0;
        } else {
            frameLayout.setVisibility(View.VISIBLE);
            parseIntent();
        }
        // currentMessage must be set by this point by either branch, or this dereference fails.
        BaseMsg.MsgType type = MessageParser.parseMessage(currentMessage.getContent()).getType();
        String imagePath = null;
        if (type == BaseMsg.MsgType.image) {
            MediaMsg msgBean = (MediaMsg) messages.get(currentPosition).getParsedContent();
            imagePath = resolveImagePath(msgBean.getUuid());
        }
        if(imagePath != null) {
            localImagePath = imagePath;
            Logger.log(Log.DEBUG, "ChatImageActivity.onCreate.localImagePath " + localImagePath);
            long newImageSize2 = 0;
            try {
                newImageSize2 = getFileSize(new File(localImagePath));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String newImageSize = String.valueOf(newImageSize2);
            MediaMsg msgBean2 = (MediaMsg) MessageParser.parseMessage(currentMessage.getContent());
            Logger.log(Log.DEBUG, "ChatImageActivity.onCreate.newImageSize " + newImageSize2);
            Logger.log(Log.DEBUG, "ChatImageActivity.onCreate.msgBean.getImageSize() " + msgBean2.getSize());
            Logger.log(Log.DEBUG, "ChatImageActivity.onCreate.newImageSize.equals(msgBean.getImageSize()) " + newImageSize.equals(msgBean2.getSize()));
            // Same prompt rule as onPageSelected, applied here to the first page before any page
            // change fires.
            if (msgBean2.getWidth() > 0 && !newImageSize.equals(msgBean2.getSize())) {
                String originalSize = formatSize(Long.parseLong(msgBean2.getSize()));
                oriImageLayout.setVisibility(View.VISIBLE);
                oriImageText.setVisibility(View.VISIBLE);
                oriImageSize.setVisibility(View.VISIBLE);
                oriImageSize.setText(originalSize);
            }
        }
        oriImageLayout.setOnClickListener(this);
        bindOpenService();
        screenshotObserver = new ScreenshotObserver(ChatImageActivity.this);
        screenshotObserver.start();
        registerReceiver(screenshotReceiver, new IntentFilter("com.raltarel.civetphone.send_screenshot_message_action"));
        // The pager is set up only after messages and currentPosition are final, because the
        // adapter takes the list as built here.
        setupPager();
        IntentFilter filterNewMsg = new IntentFilter();
        filterNewMsg.addAction("roster.newmessage");
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as the activity.
        AppContext.getLocalBroadcastManager().registerReceiver(deleteReceiver , filterNewMsg);
    }

    protected BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final IMMessage im = intent
                    .getParcelableExtra("immessage.key");
            if (im != null) {
                // Only messages with a phonetic name and direction 3 are handled here; anything
                // else is ignored.
                if (im.getPhoneticName() == null)
                    return;
                if (im.getDirection() != 3)
                    return;
                boolean isCurrent = deleteImage(im);
                // Closes the viewer when the list is now empty or the removed message was the one
                // on screen.
                if(messages.size() == 0 || isCurrent){
                    instance.finish();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        screenshotObserver.stop();
        unregisterReceiver(screenshotReceiver);
        unbindOpenService();
        // The adapter may have added a window-level view, which is not removed with the activity,
        // so it is taken down here.
        if(pagerAdapter.windowView != null){
            SelranoUtil.removeWindowView(getApplicationContext() , pagerAdapter.windowView , pagerAdapter.windowContainer);
            pagerAdapter.windowView = null;
        }
        AppContext.getLocalBroadcastManager().unregisterReceiver(deleteReceiver);
    }

    private void parseIntent() {
        Bundle extras = getIntent().getExtras();
        roomId = extras.getString("roomId");
        currentMessage = extras.getParcelable("message");
        // In this path the list is loaded from the room's stored media messages only if none is
        // held yet.
        if (messages == null) {
            messages = MessageDao.getInstance(this).getMediaMessages(roomId);
        }
        if (currentMessage == null) {
            currentPosition = extras.getInt("position", -1);
        } else {
            // indexOf relies on IMMessage equality to find the passed message in the freshly
            // loaded list; -1 means not found.
            currentPosition = messages.indexOf(currentMessage);
        }
        if (currentPosition == -1) {
            // Unknown or missing positions fall back to the first item.
            currentPosition = 0;
        }
        // The current message is replaced by the list's own instance at that position.
        currentMessage = messages.get(currentPosition);
    }

    public void sendMessageToChat(IMMessage msg) {
        try {
            if (imConnection != null) {
                imConnection.sendMessage(msg);
            } else {
                // Without a live service connection the message is stored locally with direction
                // -1 instead of being sent.
                msg.setDirection(-1);
                MessageDao.getInstance(ChatImageActivity.this).saveMessage(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            msg.setDirection(-1);
            MessageDao.getInstance(ChatImageActivity.this).saveMessage(msg);
        }
    }


    /**
     * Builds a notice addressed to the security alert JID. The sender field holds the current time
     * with milliseconds, and the message id is the username plus a random suffix.
     */
    private IMMessage buildScreenshotMessage() {
        String nowTime = DateUtil.formatCalendar(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
        String content = context.getResources().getString(R.string.message_screenshot);
        //构建截屏消息
        IMMessage msg = new IMMessage();
        msg.setSender(nowTime);
        msg.setReceiver(AppConstant.securityAlertJid);
        ScreenshotMessage screenshotMessage = new ScreenshotMessage();
        screenshotMessage.setText(content);
        screenshotMessage.setMsgId(StringUtil.appendRandomSuffix(getLoginConfig().getUsername()));
        Logger.log(Log.DEBUG, "encrypt   screenshotbean  id====>" + screenshotMessage.getMsgId());
        msg.setContent(screenshotMessage.toXml());
        return msg;
    }

    public void unbindOpenService() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            if(pagerAdapter.windowView != null){
                SelranoUtil.removeWindowView(getApplicationContext() , pagerAdapter.windowView , pagerAdapter.windowContainer);
                pagerAdapter.windowView = null;
            }
        }
    }

    public boolean deleteImage(IMMessage im) {
        // The message on screen is captured before removal so the pager can return to it after
        // indices shift. Example: viewing index 3, removing index 1, gives newIndex 2.
        IMMessage curMessage = messages.get(scrollPosition);
        int index = -1;
        for (IMMessage message : messages) {
            // Matching is by subject; only the first match is taken.
            if (message.getSubject().equals(im.getSubject())) {
                index = messages.indexOf(message);
                break;
            }
        }
        if (index == -1) {
            return false;
        }
        // True when the removed entry was the one under scrollPosition. In that case newIndex is
        // -1 and the caller finishes the activity.
        boolean isCurrentPosition = (index == scrollPosition);
        messages.remove(index);
        int newIndex = messages.indexOf(curMessage);
        pagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(newIndex);
        return isCurrentPosition;
    }

    private ArrayList<String> forwardMsgList = new ArrayList<>();
    private String forwardMsgId;

    public void forwardMsg(String message) {
        // Kept so onActivityResult knows which message the picker result refers to.
        this.forwardMsgId = message;
        Intent intent = new Intent(context, RepeatMessageHasSearchActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<String> list = new ArrayList<>();
        list.add(message);
        bundle.putStringArrayList("forwardMsgList", list);
        intent.putExtras(bundle);
        startActivityForResult(intent, 111);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only for request 111 and result code 200.
        if (requestCode == 111 && resultCode == 200) {
            final String toName = data.getStringExtra("leave_to_friend");
            String roomId = data.getStringExtra("roomId");
            if (toName != null && toName.length() > 0) {
                // The list is built as [message id, recipient] for one send, then cleared so the
                // next forward starts empty.
                forwardMsgList.add(forwardMsgId);
                forwardMsgList.add(toName);
                SendMsgService.sendToMany(ChatImageActivity.this, forwardMsgList, roomId);
                forwardMsgList.clear();
            } else {
                // With no single recipient name, the result data is passed on for a room send.
                SendMsgService.sendRoomMessage(ChatImageActivity.this, forwardMsgId, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        ActionTracker.onClickStart(v);
        try {
            // The download target comes from the same directory check as the prompt, so a rejected
            // uuid downloads nothing.
            MediaMsg msgBean = (MediaMsg) messages.get(currentPosition).getParsedContent();
            String imagePath = resolveImagePath(msgBean.getUuid());
            if (imagePath == null) {
                return;
            }
            localImagePath = imagePath;
            Logger.log(Log.DEBUG, "ChatImageActivity.onClick " + localImagePath);
            FileUtil.downloadFile(msgBean.getUuid(), localImagePath, downloadHandler);
        } finally {
            ActionTracker.onClickEnd();
        }
    }

    /**
     * 下载原图
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 0 reports progress in arg1 and swaps the size text for the progress button.
                case 0:
                    oriImageText.setVisibility(View.GONE);
                    oriImageSize.setVisibility(View.GONE);
                    progressButton.setVisibility(View.VISIBLE);
                    progressButton.setProgress(msg.arg1);
                    break;
                // what 1 means the download finished. The page is refreshed only when this
                // activity is on top of the task.
                case 1:
                    progressButton.setVisibility(View.GONE);
                    oriImageLayout.setVisibility(View.GONE);
                    if(getTopActivityClassName().contains("ChatImageActivity")) {
                        // Only an image page can show the original; for a video page nothing is
                        // refreshed.
                        if (pagerAdapter.primaryFragment instanceof ImageFragment) {
                            ImageFragment fragment = (ImageFragment) pagerAdapter.primaryFragment;
                            fragment.showOriginalImage(localImagePath);
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void playVideo(View v) {
        // Playback is toggled only when the page in front is a video.
        if (pagerAdapter.primaryFragment instanceof VideoFragment) {
            VideoFragment fragment = (VideoFragment) pagerAdapter.primaryFragment;
            fragment.togglePlayback();
        }
    }

    public void setVisibility(int visibility) {
        videoPlayLayout.setVisibility(visibility);
    }

    public void redirectGrid(View v) {
        Intent intent = new Intent(this, ChatMediaGridActivity.class);
        intent.putExtra("from", "chatImage");
        intent.putExtra("roomId" , roomId);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns to the tracked page without animation after coming back to the activity.
        if (currentPosition != -1) {
            pager.setCurrentItem(currentPosition, false);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        int position = intent.getIntExtra("position", -1);
        // A missing position (-1) leaves the pager untouched.
        if (position != -1) {
            // A position past the end of the held list makes it reload from the room's stored
            // media messages.
            if (position >= messages.size()) {
                List<IMMessage> reloaded = MessageDao.getInstance(this).getMediaMessages(roomId);
                messages.clear();
                messages.addAll(reloaded);
                pagerAdapter.notifyDataSetChanged();
            }
            pager.setCurrentItem(position, false);
            currentPosition = position;
        }
        super.onNewIntent(intent);
    }

}
