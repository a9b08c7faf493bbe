/*
 * Plays a chat video in a SurfaceView through a MediaPlayer, first downloading the file when only
 * a name or network path is known. parserIntent reads the launch extras and initView uses them to
 * set up the menu and the watermark window. onResume then either builds the player right away or
 * starts a download whose handler message 1 builds it later; in both cases surfaceCreated calls
 * prepareAsync, and onPrepared sizes the view and shows the controller. Playback starts from a tap
 * or from the controller's start(). For a received message with a security time, that either runs
 * a countdown whose remaining seconds come from ChatActivity or asks ChatActivity to send a read
 * reply and waits for VideoReplyReceiver. The mediaPlayer, allowPlay, countDownTimer and
 * floatWindowView fields are shared across these paths, and the activity result codes set in back,
 * the menu and the timers tell the caller how the screen closed.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GestureDetectorCompat;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.FriendCircleService;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.view.widget.DensityUtil;
import com.raltarel.view.widget.ProgressView;
import app.util.ToastUtil;
import com.raltarel.view.widget.WatermarkView;
import com.raltarel.view.widget.voice.VideoControllerView;

import app.file.FileUtil;
import app.message.MediaMsg;
import app.model2.ChatMessage;
import app.model2.ChatRecord;
import app.store.CollectDao;
import app.store.FriendCircleDao;
import app.util.ActivityHelper;
import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.StringUtil;
import app.util.SystemUtil;

import api.bridge.TextApi;

import selrano.config.AppConstant;

import screenshot.monitor.ScreenshotObserver;

import logging.Logger;

import trace.ClickTracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Acts as the surface callback, the player's prepared and completion listener, and the
 * PlayerControl behind VideoControllerView, so the controller's play, pause and seek buttons call
 * back into this activity's start, pause and seekTo.
 */
@SuppressLint("NewApi")
public class ChatVideoActivity extends BaseActivity implements SurfaceHolder.Callback,MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener , VideoControllerView.PlayerControl{

    /**
     * Local path of the video, taken from the "filePath" extra. For displayType 4 without that
     * extra, parserIntent derives it from the last segment of netPath with the extension replaced
     * by .3gp.
     */
    public String filePath ;

    /**
     * Built from filePath in onCreate and again on handler message 1. onResume checks whether it
     * exists to choose between playing and downloading.
     */
    public File videoFile ;

    public SurfaceView videoView ;

    /**
     * Shown while a download runs and fed by handler message 0 (progress in arg1). Hidden again
     * once message 1 builds the player.
     */
    public ProgressView progressView ;

    public SurfaceHolder surfaceHolder;

    /**消息体**/
    public MediaMsg msgBean;

    /**收藏信息**/
    public ChatRecord collectInfo;

    /**显示类型**/
    public int displayType = 1;
    /**
     * Comes from the "isShowWmv" extra. For displayType 1 the value 1 turns the watermark on; for
     * displayType 2 any value other than 100 does.
     */
    public int showWmvMode = 0;

    /**视频消息key值*/
    public String msgKey = "";
    /**
     * Uses -1 as "not measured". Filled in onPrepared only when durationUnknown is set, and back()
     * reports it with result 10 only when both this and videoSize differ from -1.
     */
    public long videoDuration=-1;
    /**
     * File length in bytes, measured alongside videoDuration under the same -1 rule.
     */
    public long videoSize=-1;
    // 是否私密模式，默认false
    public boolean inSecurityMode;
    /**
     * Set when the message carries a zero duration or zero file size, which makes onPrepared
     * measure both from the real file.
     */
    public boolean durationUnknown = false;
    /**
     * 返回按钮
     */
    public ImageButton backButton;

    // 视频宽高
    public int videoHeight = 0;
    /**
     * Video width and height from onPrepared; both stay 0 until then and feed the aspect-ratio
     * sizing.
     */
    public int videoWidth = 0;

    // 菜单工具
    public ImageButton menuButton;
    public ViewGroup rootView;
    //记录屏幕切换动作。1竖屏，2横屏
    public int orientation;

    /**
     * Started only on the displayType 1 watermark path in initView; onDestroy stops it
     * unconditionally.
     */
    public ScreenshotObserver floatWindowHelper;
     /**
      * Non-null only while a watermark view is attached. Every removal sets it back to null so the
      * later checks neither add a second view nor remove one twice.
      */
     public WatermarkView floatWindowView;


    /**
     * Replaced in onResume and on handler message 1, paused in onPause, and stopped and released
     * in onDestroy. Every control method checks it for null.
     */
    public MediaPlayer mediaPlayer;
    public TextView countDownView;
    /**
     * Created in onCreate but attached to the surface container only in onPrepared, so it is not
     * usable before the first preparation.
     */
    public VideoControllerView videoController;
    /**
     * The message uuid, or the last segment of netPath. onResume and parserIntent cut it at its
     * first '.', so the code expects a name with an extension.
     */
    public String fileName;

    /**
     * True for the sender's own message; countdown and read-reply handling apply only when it is
     * false.
     */
    public boolean isSend;

    public String userJid;

    public RelativeLayout headLayout;

    /**
     * Play overlay. Shown when the header auto-hides or playback completes while paused, and
     * hidden on tap or whenever isPlaying sees the player running.
     */
    public ImageView playIcon;

    /**
     * From "is_from_share_activity". It trims the menu and switches collect and forward to
     * launching activities with the file path.
     */
    public boolean fromShareActivity=false;
    /**
     * Registered in onResume and unregistered and nulled in onPause, so each visible period has
     * exactly one registration.
     */
    public VideoReplyReceiver replyReceiver;
    public String netPath;
    /**
     * Time the controller was last shown by onPrepared. The tap listener reshows the controller
     * only when more than 3000 ms have passed since both this and lastTapTime.
     */
    public long lastShowTime = 0;
    public long currentTapTime = 0;
    public long lastTapTime = 0;
    /**
     * Message link, used to name the gallery copy "civert_" + saveName + ".3gp".
     */
    public String saveName;


    /**
     * The order matters: parserIntent fills the fields that initView reads, and floatWindowHelper
     * must exist before initView may start it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_video);
        initTopBar(getResources().getString(R.string.video));
        rootView = getRootview();

        parserIntent();

        // Created before initView because the displayType 1 watermark path calls start() on it.
        floatWindowHelper = new ScreenshotObserver(ChatVideoActivity.this);

        initView();
        // Receives events from the touch listener that onResume installs on videoView.
        gestureDetector = new GestureDetectorCompat(this, new VideoTapListener());
        videoController = new VideoControllerView(context);

        // Returning here leaves videoFile null. onResume then downloads if fileName is known and
        // otherwise just disables the menu.
        if (filePath == null) {
            ToastUtil.show(getResources().getString(R.string.no_file));
            return;
        }
        videoFile = new File(filePath);
        Logger.log(Log.DEBUG,"tomo ==================chatVideo===> "+filePath);
        new ActivityHelper(ChatVideoActivity.this);
    }


    public GestureDetectorCompat gestureDetector;
    /**
     * Maps a single confirmed tap to play/pause plus a throttled reveal of the controller and the
     * header.
     */
    public class VideoTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            playIcon.setVisibility(View.GONE);
            if(mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                else{
                    if(StringUtil.hasValue(msgKey)){
                        // A received chat message with a nonzero security time may play only once
                        // ChatActivity has started its countdown for msgKey. Otherwise a read
                        // reply is sent and playback waits for the "video_reply_succ" broadcast
                        // handled by VideoReplyReceiver.
                        if(msgBean.getSecurityTime()!=0&&!isSend&&displayType==1){
                            if(ChatActivity.getInstance().getDownCountIsStart(msgKey)){
                                if(mediaPlayer != null)
                                    mediaPlayer.start();
                                // Clears the thumbnail background set before playback so the video
                                // frames become visible.
                                videoView.setBackground(null);
                                startCountDown();
                            }else{
                                ChatActivity.getInstance().replySecurityReadTime(msgBean.getMsgKey(), userJid, msgKey, msgBean.getSecurityTime());
                            }
                        }else{
                            if(mediaPlayer != null)
                                mediaPlayer.start();
                            videoView.setBackground(null);
                        }
                    }else{
                        if(mediaPlayer != null)
                            mediaPlayer.start();
                        videoView.setBackground(null);
                    }
                }
            }

            // Worked example: onPrepared at t=10000 sets lastShowTime=10000. A tap at 12000 shows
            // nothing (2000 ms). A tap at 14000 shows the controller, sets lastTapTime=14000 and
            // zeroes lastShowTime. A tap at 16000 is then blocked by the 2000 ms since the last
            // tap.
            currentTapTime = System.currentTimeMillis();
            if(currentTapTime - lastShowTime > 3000 && currentTapTime - lastTapTime > 3000)
            {
                lastTapTime = currentTapTime;
                lastShowTime = 0;
                videoController.show();
                headLayout.setVisibility(View.VISIBLE);
                // Message 3 hides the header after 3 s and brings back the play icon if playback
                // is paused.
                playerHandler.sendEmptyMessageDelayed(3, 3000);
            }
            return super.onSingleTapConfirmed(e);
        }

    }

    /**
     * Runs both as the SurfaceHolder callback and directly from onResume and handler message 1
     * when the surface is already valid. prepareAsync leads to onPrepared; any exception, such as
     * a player left uninitialized by a failed setDataSource, is caught and only means onPrepared
     * never runs.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mediaPlayer.setDisplay(holder);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {

        }
    }

    /**
     * No work on size changes; layout sizing is done in onPrepared and onConfigurationChanged.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * The player is not released here; onDestroy owns its release.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**异步处理handler**/
    public Handler playerHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    progressView.setProgress(msg.arg1);
                    break;
                // Download finished: the player is built only if the file now exists at filePath,
                // otherwise nothing happens.
                case 1:

                    videoFile = new File(filePath);
                    if (videoFile.exists()) {
                         // The menu stays disabled for displayType 4.
                         if(displayType!=4)
                        menuButton.setEnabled(true);
                        videoView.setVisibility(View.GONE);
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        Bitmap thumbnail = null;
                        // The first frame is used as the view background until a start path clears
                        // it.
                        thumbnail = ImageUtils.getVideoThumbnail(filePath);
                        BitmapDrawable bd = new BitmapDrawable(context.getResources(), thumbnail);
                        videoView.setBackground(bd);
                        // A failed setDataSource is only logged. The later prepareAsync then
                        // throws inside surfaceCreated and is swallowed, leaving the thumbnail on
                        // screen.
                        try {
                            mediaPlayer.setDataSource(filePath);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                        // Registering the callback makes surfaceCreated run when the surface
                        // appears. If it is already valid, the callback would not fire for it, so
                        // the call on the next lines covers that case.
                        videoView.getHolder().addCallback(ChatVideoActivity.this);
                        mediaPlayer.setOnPreparedListener(ChatVideoActivity.this);
                        mediaPlayer.setOnCompletionListener(ChatVideoActivity.this);
                        videoView.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                        if (videoView.getHolder().getSurface().isValid())
                            surfaceCreated(videoView.getHolder());
                    }
                    break;
                // Codes -1 and -2 only show a toast; the progress view stays visible.
                case -1:
                    ToastUtil.show(context.getResources().getString(R.string.no_file));
                    break;
                case -2:
                    ToastUtil.show(context.getResources().getString(R.string.io_exception));
                    break;
                // Auto-hide posted 3 s after any reveal of the controls.
                case 3:
                    headLayout.setVisibility(View.GONE);
                    if (mediaPlayer!=null&&!mediaPlayer.isPlaying())
                        playIcon.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**初始化左右按钮事件**/
    public final void initView() {
        headLayout = (RelativeLayout)findViewById(R.id.main_head);

        playIcon = (ImageView)findViewById(R.id.iv_start_video);
        videoView = (SurfaceView) findViewById(R.id.video_view);
        progressView = (ProgressView)findViewById(R.id.progress_view);
        backButton = (ImageButton) findViewById(R.id.title_back);
        backButton.setOnClickListener(backClickListener);
        menuButton = (ImageButton) findViewById(R.id.actionbar_menu);
        countDownView=(TextView) findViewById(R.id.countDown);

        if(msgBean!=null&&msgBean.getSecurityTime()==0){
            menuButton.setEnabled(true);
            menuButton.setVisibility(View.VISIBLE);
            menuButton.setOnClickListener(menuClickListener);

        }

        // displayType 1 needs the watermark in security mode or when showWmvMode is 1. That path
        // also starts the screenshot observer, and the second check undoes both when the activity
        // is not in the foreground.
        if (displayType == 1 && (inSecurityMode || showWmvMode == 1)) {
            if (floatWindowView == null && getAppContext().isRunningForeground(context, this.getClass().getName())) {
                floatWindowHelper.start();
                floatWindowView = SelranoUtil.createSelfCard(context);
                // 向全局窗口添加视图
                SelranoUtil.addWindowView(getApplicationContext(), floatWindowView, rootView);
            }
            if (floatWindowView != null && !getAppContext().isRunningForeground(context, this.getClass().getName())) {
                floatWindowHelper.stop();
                SelranoUtil.removeWindowView(getApplicationContext(), floatWindowView, rootView);
                floatWindowView = null;
            }
        }
        // displayType 2 uses the watermark unless showWmvMode is 100, and it never involves the
        // screenshot observer.
        if (displayType == 2 && showWmvMode != 100) {
            if (floatWindowView == null && getAppContext().isRunningForeground(context, this.getClass().getName())) {
                floatWindowView = SelranoUtil.createSelfCard(context);
                // 向全局窗口添加视图
                SelranoUtil.addWindowView(getApplicationContext(), floatWindowView, rootView);
            }
            if (floatWindowView != null && !getAppContext().isRunningForeground(context, this.getClass().getName())) {
                SelranoUtil.removeWindowView(getApplicationContext(), floatWindowView, rootView);
                floatWindowView = null;
            }
        }

    }

    /**
     * Defaults: displayType 1, showWmvMode 0, and false for each boolean flag.
     */
    @Override
    public void parserIntent() {
        Intent intent = getIntent();
        filePath = intent.getStringExtra("filePath");
        fromShareActivity = intent.getBooleanExtra("is_from_share_activity", false);
        Logger.log(Log.DEBUG,"tomo +++> "+filePath);
        displayType = intent.getIntExtra("imageDisplayType", 1);
        showWmvMode = intent.getIntExtra("isShowWmv", 0);
        msgBean = (MediaMsg) intent.getSerializableExtra("msgBean");
        userJid = intent.getStringExtra("userJID");

        isSend = intent.getBooleanExtra("isSend", false);
        inSecurityMode = intent.getBooleanExtra("inSecurityMode", false);
        // Without msgBean, msgKey, fileName and saveName keep their defaults, and durationUnknown
        // stays false.
        if(msgBean != null) {
            msgKey = intent.getStringExtra("videoKey");
            if ((msgBean.getDuration() == 0)|| (msgBean.getFileSize() == 0))
                this.durationUnknown = true;
            this.fileName = msgBean.getUuid();
            this.saveName = msgBean.getLink();
        }

        // collectInfo is only needed for displayType 2, where the delete menu item returns it to
        // the caller.
        if (displayType ==2){
            collectInfo=(ChatRecord)intent.getSerializableExtra("collectInfo");
        }
        else if(displayType ==4&& filePath ==null){
            netPath=intent.getStringExtra("netPath");
            Logger.log(Log.DEBUG,"tomo ==================chatVideo===netPath> "+netPath);
            String[] netPaths =netPath.split("/");
            if(netPaths.length>0) {
                fileName = netPaths[netPaths.length - 1];
                Logger.log(Log.DEBUG,"tomo ==================chatVideo===fileName> "+fileName);
                // A file name without '.' makes substring throw; the catch turns that into a null
                // filePath, so playback falls back to the download path in onResume.
                try {
                    filePath=AppConstant.externalFilesPath+File.separator+ImageUtils.chatImgDir+File.separator+getLoginConfig().getUserName()+File.separator+fileName.substring(0,fileName.indexOf("."))+".3gp";
                    Logger.log(Log.DEBUG,"tomo ==================chatVideo===filePath1111> "+filePath);
                } catch(Exception e)  {
                    filePath=null;
                }
            }else{
                fileName=null;
                filePath=null;
            }
        }

    }

    /**
     * Copies the stream to <externalStoragePath>/<path>/<fileName>_tmp.3gp and then renames it to
     * .3gp, so a half-written copy never carries the final name. Message 0 is sent only after the
     * copy finished without an exception.
     */
    public static void saveVideoToSDCard(String path, InputStream inputStream,String fileName,Handler handler){
        String subForder=AppConstant.externalStoragePath +  File.separator + path + File.separator;
        File packagePath = null;
        // Example: path "Pictures/Believe" and fileName "civert_abc" write
        // ".../Pictures/Believe/civert_abc_tmp.3gp", which is then renamed to "civert_abc.3gp".
        packagePath = new File(subForder+fileName+"_tmp.3gp");
        Logger.log(Log.DEBUG, "Pollo :::  save filePah "+packagePath.getAbsolutePath());
        // Creates any missing folders, because FileOutputStream does not create them.
        File file = packagePath.getParentFile();
        if (!file.exists()) {
            file.mkdirs();
        }
        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(packagePath);
            // Copies in 1 KiB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int byteRead = 0;
            while ((byteRead = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, byteRead);
            }
            inputStream.close();
            outStream.flush();
            outStream.close();
            packagePath.renameTo(new File(subForder+fileName+".3gp"));
            // The menu calls this on the main thread, so the message is still queued when
            // saveHandler.hasMessages(0) is checked right afterwards. That check is how success is
            // detected.
            if(handler!=null)
                handler.sendEmptyMessage(0);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outStream != null)
                    outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads on a new thread: spaces in fileName become %20 and are appended to url, a GET with
     * the app's User-Agent is sent, and on HTTP 200 the body is stored through saveVideoToSDCard
     * under the name before the first '.'.
     */
    public static void downloadVideo(final String  url, final String subForder,final String fileName,final Handler handler){
        new Thread(){
            public void run(){
                InputStream inputStream = null;
                try {
                    // Example: url ".../files/" with fileName "clip 1.mp4" requests
                    // ".../files/clip%201.mp4" and saves "clip 1.3gp" under subForder.
                    URL sourceUrl = new URL(url+fileName.replace(" ","%20"));
                    URLConnection connection = sourceUrl.openConnection();
                    ClickTracer.setupConnection(connection);
                    HttpURLConnection conn = (HttpURLConnection) connection;
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("User-Agent", AppConstant.rootFolderName);
                    conn.connect();
                    if (ClickTracer.getResponseCode(conn) == 200) {
                        inputStream = ClickTracer.getInputStream(conn);
                        // Passing a null handler means saveVideoToSDCard reports nothing;
                        // completion is signalled below instead.
                        saveVideoToSDCard(subForder,inputStream,fileName.substring(0,fileName.indexOf('.')),null);
                        inputStream.close();
                    }else{
                        // Non-200 responses and any exception send message 1.
                        if(handler!=null)
                            handler.sendEmptyMessage(1);
                    }
                }catch(Exception e){
                    if(handler!=null)
                        handler.sendEmptyMessage(1);
                }
                // Message 0 follows either branch, so a failed download posts 1 and then 0.
                if(handler!=null)
                    handler.sendEmptyMessage(0);

            }
        }.start();
    }

    /**
     * Keeps the video's aspect ratio after a rotation. Portrait (orientation 1) fills the screen
     * width; any other value fills the screen height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int scwidth = dm.widthPixels;
        int scheight = dm.heightPixels;
        ViewGroup.LayoutParams params = this.videoView.getLayoutParams();
        //判断activity横屏竖屏，重新固定video长宽比
        orientation = getResources().getConfiguration().orientation;
        if (orientation == 1)//竖屏
        {
            params.width = scwidth;
            // Example: a 1080 px wide screen and a 640x480 video give 480/640*1080 = 810 px.
            // Before onPrepared both dimensions are 0, so 0/0 is NaN and the cast yields 0.
            params.height = (int) (((float) videoHeight / (float) videoWidth) * scwidth);

        } else//横屏
        {
            params.height = scheight;
            // Example: a 1080 px tall landscape screen and a 640x480 video give 640/480*1080 =
            // 1440 px.
            params.width = (int) (((float) videoWidth / (float) videoHeight) * scheight);
        }
        this.videoView.setLayoutParams(params);
    }

    /**
     * 返回按钮点击事件
     */
    public View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The finally block guarantees onClickEnd runs even if back() throws.
            ClickTracer.onClickStart(v);
            try {
                back();
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * Starts the visible countdown at most once, because allowPlay is only reset when a timer
     * started here finishes. It applies only to received messages with a nonzero security time;
     * the seconds left come from ChatActivity for msgKey.
     */
    public final void startCountDown(){
        if(allowPlay){
        allowPlay=false;
        //开始计时
        if(msgBean.getSecurityTime()!=0){
            Logger.log(Log.DEBUG, "olan     isSend     " + isSend);
            if(!isSend){
                countDownView.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams params=(FrameLayout.LayoutParams) videoView.getLayoutParams();
                // Shifts the video 40 dp down from the top while the countdown is shown.
                params.setMargins(0,DensityUtil.dpToPixels(getResources(), 40),0, 0);
                videoView.setLayoutParams(params);
                final String downCount=ChatActivity.getInstance().getDownCount(msgKey);
                countDownView.setText(downCount);
                // Example: downCount "10" runs for 10000 ms with 1000 ms ticks. The text follows
                // temp, which counts onTick calls rather than using millisUntilFinished, and the
                // background turns red once temp drops below 6. A downCount that is not numeric
                // makes Integer.valueOf throw.
                countDownTimer = new CountDownTimer(Integer.valueOf(downCount)*1000 ,1000){
                    public int temp=Integer.valueOf(downCount);
                    @Override
                    public void onFinish() {
                        countDownView.setText("0");
                        //清理水印窗口
                        if (floatWindowView != null && !getAppContext().isRunningForeground(context)) {
                            SelranoUtil.removeWindowView(getApplicationContext(), floatWindowView, rootView);
                            floatWindowView = null;

                        }
                        // 结束视频播放
                        allowPlay=true;
                        Intent intent=new Intent();
                        intent.putExtra("video_key",msgKey);
                        Logger.log(Log.DEBUG,"rena---closewmview4-->msgKey"+msgKey);
                        ChatVideoActivity.this.setResult(12, intent);
                        finish();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        temp--;
                        if(temp<6){
                            countDownView.setBackgroundResource(R.drawable.count_red);
                        }
                        countDownView.setText(temp+"");
                    }
                }.start();
            }else{
                countDownView.setVisibility(View.GONE);
            }
        }
        }
    }


    /**
     * 返回方法
     */
    public final void back() {

        Logger.log(Log.DEBUG, "backvero video -------back> duration : " + videoDuration + " size : " + videoSize);
        // Example: durationUnknown with onPrepared having measured 15000 ms and 2000000 bytes
        // returns result 10 with those two values.
        if (durationUnknown && videoDuration != -1 && videoSize != -1) {
            Intent toLastIntent = new Intent();
            toLastIntent.putExtra("video_key", msgKey);
            toLastIntent.putExtra("video_duration", videoDuration);
            toLastIntent.putExtra("video_size", videoSize);
            setResult(10, toLastIntent);
        }else if (inSecurityMode) {
            setResult(1229);
        }
        finish();
    }

    /**
     * Scratch list for forwarding: onActivityResult fills it with the message XML and the target
     * JID, sends, then clears it.
     */
    public ArrayList<String> forwardList = new ArrayList<String>();
    /**
     * 菜单点击事件
     */
    public View.OnClickListener menuClickListener = new View.OnClickListener() {

        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
            PopupMenu popMenu = new PopupMenu(ChatVideoActivity.this, menuButton);
            final android.view.MenuInflater inflater = popMenu.getMenuInflater();
            inflater.inflate(R.menu.chat_media_menu, popMenu.getMenu());

            // displayType 1 and the share flow lose delete; displayType 2 loses collect and save;
            // every other type loses delete.
            if(displayType ==1||fromShareActivity)
                popMenu.getMenu().removeItem(R.id.menu_delete);
            else if(displayType ==2) {
                popMenu.getMenu().removeItem(R.id.menu_collect);
                popMenu.getMenu().removeItem(R.id.menu_save_sdcard);
            }
            else
                popMenu.getMenu().removeItem(R.id.menu_delete);
            popMenu.getMenu().removeItem(R.id.menu_share_link);// 移除分享链接item

            if(fromShareActivity){
                popMenu.getMenu().removeItem(R.id.menu_delete);
                popMenu.getMenu().removeItem(R.id.menu_save_sdcard);
                popMenu.getMenu().removeItem(R.id.menu_share_friend);
            }
            //这里是为了显示图标
            try {
                Field[] fields = popMenu.getClass().getDeclaredFields();

                for (Field field : fields) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popMenu);
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                .getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod(
                                "setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            popMenu.getMenu().removeItem(R.id.menu_share_friend);
            popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @SuppressWarnings("deprecation")
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        // Returns result 1 with collectInfo so the caller can delete the collected
                        // item, then closes.
                        case R.id.menu_delete: {
                            Intent toLastIntent=new Intent();
                            Bundle videoBundle = new Bundle();
                            videoBundle.putSerializable("collectInfo", collectInfo);
                            toLastIntent.putExtras(videoBundle);
                            ChatVideoActivity.this.setResult(1, toLastIntent);
                            finish();
                            break;
                        }

                        // From the share flow, the file path is handed to CollectionActivity.
                        // Otherwise a ChatRecord is built from the message XML, sender code and
                        // link, plus a uuid derived from code+link and the user's resource.
                        case R.id.menu_collect: {
                            if(fromShareActivity){
                                Intent intent = new Intent(context, CollectionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("filePath", filePath);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }else {
                                String code = StringUtil.addDomain(msgBean.getFrom(), AppConstant.xmppServerName);
                                ChatRecord chatRecord = new ChatRecord();
                                chatRecord.setKey(msgBean.toXml());
                                chatRecord.setCode(code);
                                String resource = StringUtil.addDomain(getLoginConfig().getUserName(), AppConstant.xmppServerName);
                                String uuid = StringUtil.uuidFromStrings(code + msgBean.getLink(), resource);
                                chatRecord.setId(msgBean.getLink());
                                chatRecord.setExtra(uuid);
                                chatRecord.setFlags(1);
                                // A positive result means newly saved and triggers the web-service
                                // sync; 0 means already saved; a negative result shows nothing.
                                int result = (int) CollectDao.getInstance(context).insertCollect(chatRecord, 0);
                                if (result > 0) {
                                    collectUpdateToWebService();
                                    showToast(getResources().getString(R.string.msg_saved));
                                } else if (result == 0) {
                                    showToast(getResources().getString(R.string.msg_has_saved));
                                }
                            }
                            break;
                        }
                        // Copies the file to Pictures/Believe as "civert_" + saveName, then
                        // broadcasts a media-scan intent for the final .3gp path so it shows up in
                        // the gallery. Example: saveName "abc" gives
                        // .../Pictures/Believe/civert_abc.3gp.
                        case R.id.menu_save_sdcard: {
                            if(videoFile.exists()) {
                                String fileName="civert_"+saveName;
                                Handler saveHandler = new Handler();
                                try {
                                saveVideoToSDCard("Pictures/Believe",new FileInputStream(videoFile),fileName,saveHandler);
                                    }catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // No queued message 0 means the copy failed, so only the error
                                // toast is shown.
                                if (!saveHandler.hasMessages(0)) {
                                    ToastUtil.show(getResources().getString(R.string.io_exception));
                                    break;
                                }
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.fromFile(new File(AppConstant.externalStoragePath+File.separator+"Pictures/Believe"+File.separator+fileName+".3gp")));
                                sendBroadcast(intent);
                                showToast(getResources().getString(R.string.vedio_saved));
                            }
                            break;
                        }

                        // The share flow starts the picker with the file path and expects no
                        // result. Otherwise it uses request 111, which onActivityResult handles.
                        case R.id.menu_send_contacter: {
                            //转发给联系人
                            Logger.log(Log.DEBUG, "do====ChatVideoActivity popMenu sendContacter click ");
                            if(fromShareActivity){
                                Intent intent = new Intent(context, RepeatMessageHasSearchActivity.class);
                                intent.putExtra("filePath", filePath);
                                ArrayList<String> msgList = new ArrayList<String>();
                                msgList.add(msgBean.toXml());
                                intent.putStringArrayListExtra("forwardMsgList", msgList);
                                startActivity(intent);
                            }else {
                                Intent intent = new Intent(context, RepeatMessageHasSearchActivity.class);
                                ArrayList<String> msgList = new ArrayList<String>();
                                msgList.add(msgBean.toXml());
                                intent.putStringArrayListExtra("forwardMsgList", msgList);

                                intent.putExtra("for_type", getString(R.string.video));
                                System.out.println("Marlo:::for_type " + getString(R.string.video));
                                startActivityForResult(intent, 111);
                            }
                            break;
                        }

                        case R.id.menu_share_link: {
                            if (!(StringUtil.isBlank(filePath) || !new File(filePath).exists())) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                Uri uri = FileUtil.getFileUri(context, filePath);
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                intent.setType("video/*");
                                startActivity(Intent.createChooser(intent, getResources().getText(R.string.share)));
                            }
                            break;
                        }
                        case R.id.menu_share_friend:
                            Intent intent = new Intent();
                            intent.setClass(context, PostWordPictureActivity.class);
                            intent.putExtra("message",msgBean.toXml());
                            intent.putExtra("mode",2);
                            intent.putExtra("videoPath",filePath);
                            startActivityForResult(intent, 196);
                            break;

                        // Any other item only shows a "no function" toast.
                        default:
                            ToastUtil.showText(getApplicationContext(), context.getResources().getString(R.string.no_function), Toast.LENGTH_LONG);

                    }
                    // Returning true marks every item click as handled.
                    return true;
                }
            });

            popMenu.show();
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * Runs after every pause. With a local file it rebuilds the player and shows the thumbnail;
     * with only a name it starts a download unless a _tmp file already exists. It then installs
     * the touch listener, registers the reply receiver and restores or prepares the countdown
     * display.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.log(Log.DEBUG, "kiri=====================onResume");
        if(videoFile != null && videoFile.exists()) {
            try {
                    // The menu is enabled only for a message with a non-empty uuid.
                    if(msgBean!=null&& StringUtil.hasValue(msgBean.getUuid()))
                    menuButton.setEnabled(true);
                    else
                        menuButton.setEnabled(false);
                    // Releases the player from the previous resume so each pass owns a single
                    // player.
                    if (mediaPlayer != null)
                        mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    surfaceHolder = videoView.getHolder();
                    surfaceHolder.addCallback(ChatVideoActivity.this);
                    mediaPlayer.setDataSource(filePath);
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setOnCompletionListener(this);
                    if (surfaceHolder.getSurface().isValid())
                        surfaceCreated(surfaceHolder);
                    Bitmap thumbnail = null;
                    thumbnail = ImageUtils.getVideoThumbnail(filePath);
                    BitmapDrawable bd = new BitmapDrawable(context.getResources(), thumbnail);
                    videoView.setBackground(bd);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        else if(fileName!=null) {
            String saveDirectory =ImageUtils.chatImgDir+ File.separator+getLoginConfig().getUserName();
            File a = new File(AppConstant.externalFilesPath+ File.separator+saveDirectory);//保存路径
            // An existing _tmp file counts as a download already in progress, so no new one
            // starts, but the progress view is still shown.
            File b = new File(a, fileName.substring(0, fileName.indexOf(".")) + "_tmp.3gp");
            if (!b.exists()) {
                // displayType 4 downloads from the full netPath; other types pass fileName with
                // spaces encoded as %20.
                if(displayType==4)
                FileUtil.downloadWithName(netPath, saveDirectory, fileName, ".3gp", playerHandler);
                else
                FileUtil.downloadWithName(fileName.replace(" ","%20"), saveDirectory, fileName, ".3gp", playerHandler);
            }

            menuButton.setEnabled(false);
            progressView.setVisibility(View.VISIBLE);
        }else{
            menuButton.setEnabled(false);
        }
        // Returning true consumes every touch so the gesture detector sees complete event
        // sequences.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });

        // Paired with the unregister in onPause.
        replyReceiver = new VideoReplyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("video_reply_succ");
        filter.addAction("video_reply_fail");
        AppContext.getLocalBroadcastManager().registerReceiver(replyReceiver, filter);

        Logger.log(Log.DEBUG, "tomo      msgKey      " + msgKey);
        // If ChatActivity's countdown for this key is already running, the remaining seconds keep
        // ticking right away and allowPlay is cleared so startCountDown will not start a second
        // timer. Otherwise the full security time is shown statically until playback begins.
        if (StringUtil.hasValue(msgKey)&&!isSend&&displayType==1) {
            Logger.log(Log.DEBUG, "rena1102   tomo      传msgKey      ");
             // Without a ChatActivity instance no countdown state can be read, so the view is
             // hidden.
             if(ChatActivity.getInstance()!=null){
            final String downCount = ChatActivity.getInstance().getDownCount(msgKey);
            if (ChatActivity.getInstance().getDownCountIsStart(msgKey)) {
                countDownView.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                params.setMargins(0, DensityUtil.dpToPixels(getResources(), 40), 0, 0);
                videoView.setLayoutParams(params);
                if(countDownView.getVisibility()!= View.INVISIBLE) {
                    countDownView.setText(downCount);
                }
                allowPlay=false;
                countDownTimer = new CountDownTimer(Integer.valueOf(downCount) * 1000, 1000) {
                    public int temp = Integer.valueOf(downCount);

                    @Override
                    public void onFinish() {
                        countDownView.setText("0");
                        Intent intent=new Intent();
                        intent.putExtra("video_key",msgKey);
                        Logger.log(Log.DEBUG,"rena---closewmview4-->msgKey"+msgKey);
                        ChatVideoActivity.this.setResult(12, intent);
                        finish();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        temp--;
                        if (temp < 6) {
                            countDownView.setBackgroundResource(R.drawable.count_red);
                        }
                        countDownView.setText(temp + "");
                        Logger.log(Log.DEBUG, "rena---closewmview4-->count" + temp);
                    }
                }.start();
            } else {
                if (msgBean.getSecurityTime() != 0) {
                    countDownView.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                    params.setMargins(0, DensityUtil.dpToPixels(getResources(), 40), 0, 0);
                    videoView.setLayoutParams(params);
                    countDownView.setText(msgBean.getSecurityTime() + "");
                } else {
                    countDownView.setVisibility(View.GONE);
                }
            }
             }else{
                 countDownView.setVisibility(View.GONE);
             }
         }else {
            countDownView.setVisibility(View.GONE);
        }
    }
    /**
     * 视频开始播放 准备
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();
        mp.seekTo(100);
        videoController.setMediaPlayer(this);
        videoController.setAnchorView((FrameLayout) findViewById(R.id.videoSurfaceContainer));
        if(durationUnknown){
            videoDuration=mp.getDuration();
            // The size is the on-disk length of filePath in bytes, read here so that back() can
            // report it.
            videoSize=new File(filePath).length();
        }

        videoController.show();
        // This timestamp throttles the next reveal from a tap.
        lastShowTime = System.currentTimeMillis();
        playerHandler.sendEmptyMessageDelayed(3,3000);

        android.view.ViewGroup.LayoutParams params = this.videoView.getLayoutParams();
        orientation = getResources().getConfiguration().orientation;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int scwidth = dm.widthPixels;
        int scheight = dm.heightPixels;

        if (orientation == 1)//竖屏
        {
            params.width = scwidth;
            params.height = (int) (((float) videoHeight / (float) videoWidth) * scwidth);
        } else//横屏
        {
            params.height = scheight;
            params.width = (int) (((float) videoWidth / (float) videoHeight) * scheight);
        }
        videoView.setLayoutParams(params);
    }

    /**
     * 视频播放完成
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        this.headLayout.setVisibility(View.VISIBLE);
        if (mediaPlayer!=null&&!videoController.isShowing()){
            playIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Play request from the controller, gated like the tap handler. A received secure message
     * without a running countdown triggers a read reply instead of playing, and VideoReplyReceiver
     * starts playback once the reply succeeds.
     */
    @Override
    public void start() {
        Logger.log(Log.DEBUG,"tomo     start      ");
        if(StringUtil.hasValue(msgKey)){
            if(msgBean.getSecurityTime()!=0&&!isSend&&displayType==1){
            if(ChatActivity.getInstance().getDownCountIsStart(msgKey)){
                if(mediaPlayer != null)
                    mediaPlayer.start();
                videoView.setBackground(null);
                startCountDown();
            }else{
                ChatActivity.getInstance().replySecurityReadTime(msgBean.getMsgKey(), userJid, msgKey, msgBean.getSecurityTime());
            }
            }else{
            Logger.log(Log.DEBUG,"tomo     不是加密      ");
            if(mediaPlayer != null)
                mediaPlayer.start();
            videoView.setBackground(null);
            }
        }else{
        if(mediaPlayer != null)
            mediaPlayer.start();
        videoView.setBackground(null);
        }


    }

    /**
     * Also schedules message 3, which hides the header and shows the play icon 3 s later.
     */
    @Override
    public void pause() {
        if(mediaPlayer != null) {
            mediaPlayer.pause();
            playerHandler.sendEmptyMessageDelayed(3,3000);
        }

    }

    /**
     * Reports 0 while no player exists so the controller can poll before one is built.
     */
    @Override
    public int getDuration() {
        if(mediaPlayer == null)
            return 0;
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        if(mediaPlayer == null)
            return 0;
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        if(mediaPlayer != null)
            mediaPlayer.seekTo(pos);
    }

    /**
     * Also hides the play icon whenever the controller's polling sees the player running.
     */
    @Override
    public boolean isPlaying() {
        if(mediaPlayer != null && mediaPlayer.isPlaying())
           {
               playIcon.setVisibility(View.GONE);
           }
        return mediaPlayer == null ? false : mediaPlayer.isPlaying();
    }

    /**
     * Always reports 0 buffered.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * Full-screen is not supported; toggleFullScreen does nothing.
     */
    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void toggleFullScreen() {

    }

    @Override
    public void setVolume(float left,float right){
        if(mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

     /**
      * Guard for startCountDown: true until a timer starts, and reset only by that timer's
      * onFinish.
      */
     public boolean allowPlay = true;
    /**
     * Cancelled and nulled in onPause, so the countdown stops when the screen leaves; onResume
     * rebuilds it from ChatActivity's remaining count.
     */
    private CountDownTimer countDownTimer;
    /**
     * resultCode 197 is checked before requestCode, so it is handled whatever request returned it.
     * In that case and for request 111 with result 200, data must be non-null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //朋友圈分享
        if (resultCode == 197) {
            ChatMessage aBean = new ChatMessage();
            aBean = (ChatMessage) data.getSerializableExtra("friendinfo");

            TextApi textApi = new TextApi(context);
            FriendCircleDao friendCircle = FriendCircleDao.getInstance(context);
            // Online, the post is marked sent at level 2 and queued to FriendCircleService;
            // offline, its send state is reset at level 0.
            if (SystemUtil.isNetworkConnected(context)) {
                ToastUtil.show(getResources().getString(R.string.collect_already_shared));
                aBean.setLevel(2);

                friendCircle.markSent(aBean.getReply());
                Intent serviceIntent = new Intent(this, FriendCircleService.class);
                serviceIntent.putExtra("FriendCircleInfo", aBean);
                FriendCircleService.enqueueCircle(this.context, serviceIntent);
            } else {
                ToastUtil.show(getResources().getString(R.string.check_connection));
                aBean.setLevel(0);
                friendCircle.resetSendState(aBean.getReply());
            }
        }
        //转发
        else if (111 == requestCode) {
            // A non-empty "leave_to_friend" JID sends to that one user with the room id; otherwise
            // the message goes to a room built from data.
            if (resultCode == 200) {
                //转发才走下面的逻辑
                String userJID = data.getStringExtra("leave_to_friend");

                String roomId = data.getStringExtra("roomId");
                if (userJID != null && userJID.length() > 0) {
                    forwardList.add(msgBean.toXml());
                    forwardList.add(userJID);
                    SendMsgService.sendToMany(context, forwardList, roomId);
                    forwardList.clear();
                } else {
                    //群分享
                    SendMsgService.sendRoomMessage(context, msgBean.toXml(), data);
                }
            }
        }
    }

    /**
     * Stops playback and the countdown and drops the receiver; onResume recreates all three.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mediaPlayer != null)
            mediaPlayer.pause();
        if (replyReceiver != null) {
            AppContext.getLocalBroadcastManager().unregisterReceiver(replyReceiver);
            replyReceiver = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Stops and releases the player, removes the watermark only when not in the foreground, then
     * stops the screenshot observer, which exists from onCreate on.
     */
    @Override

    public void onDestroy() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (floatWindowView != null && !getAppContext().isRunningForeground(context)) {
            SelranoUtil.removeWindowView(getApplicationContext(), floatWindowView, rootView);
            floatWindowView = null;
            Logger.log(Log.DEBUG,"rena---closewmview4   ondestroy  ChatVideoActivity-->"+floatWindowView);
        }
        floatWindowHelper.stop();
        super.onDestroy();
    }

    /**
     * 重写返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return false;
    }

    /**视频recevier**/
    public class VideoReplyReceiver extends BroadcastReceiver {

        public VideoReplyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            String key = intent.getStringExtra("msgkey");

            // 是视频回复消息
            if ("video_reply_succ".equals(action) && key.equals(msgKey)) {
                if(mediaPlayer != null)
                    mediaPlayer.start();
                videoView.setBackground(null);
                startCountDown();
                videoController.show();
                headLayout.setVisibility(View.VISIBLE);
                playerHandler.sendEmptyMessageDelayed(3,3000);
            } else if("video_reply_fail".equals(action) && key.equals(msgKey)) {
                ToastUtil.show(context.getResources().getString(R.string.watch_encryption_video));
            }
        }
    }
}
