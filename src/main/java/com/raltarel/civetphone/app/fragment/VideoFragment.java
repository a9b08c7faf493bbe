/*
 * Shows one chat video message full screen and plays it through a MediaPlayer drawn onto a
 * TextureView. It builds the file path from the message and the login name. If the file is
 * missing, it asks DownloadManager2 to fetch it and waits for a local broadcast before loading.
 * The surface listener creates the player once and sizes the view when the player is prepared.
 * Play, pause and the 200 ms progress loop share the mediaPlayer, playState and handler fields. A
 * long press on an incoming message offers forward and collect actions.
 */
package com.raltarel.civetphone.app.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.ChatImageActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import app.util.ToastUtil;

import selrano.config.AppConstant;
import app.ui.view.AlertDialogView;
import app.download.DownloadManager2;
import logging.Logger;
import app.message.MediaMsg;
import app.model2.ChatRecord;
import app.model2.ClickableItem;
import app.store.CollectDao;
import trace.ClickTracer;
import app.util.SelranoUtil;
import util.DateUtil;
import app.dialog.DialogHelper;
import app.util.ImageLoader;
import app.util.ImageUtils;
import util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click and long-click listener of the texture view. The other views get their own
 * anonymous listeners.
 */
public class VideoFragment extends Fragment implements OnClickListener,
        OnLongClickListener {
    /**
     * Read from the fragment arguments in onCreateView. loadVideo and onLongClick use it
     * afterwards, so those must not run before the view is created.
     */
    public IMMessage message;
    public ImageView thumbnail;
    public ImageView playButton;
    public TextureView videoTexture;
    public MediaPlayer mediaPlayer;
    public RelativeLayout videoLayout;
    /**
     * Writes into formatBuilder. formatDuration clears the builder before each format, so every
     * call returns only its own text.
     */
    public Formatter formatter;
    public StringBuilder formatBuilder;
    public DialogHelper actionSheet;
    public ImageView audioPlayButton;
    public TextView audioDuration;
    public LinearLayout audioLayout;
    public ProgressBar seekProgress;
    /**
     * True only while the user's finger is on the seek bar. It makes syncProgress skip updating
     * the bar.
     */
    public boolean isSeeking;
    public int orientation;
    /**
     * Downloaded videos are stored under this directory, in a subfolder named after the
     * lower-cased login user name.
     */
    public final String baseDir = AppConstant.appFilesPath + File.separator + ImageUtils.chatImgDir + File.separator;
    public ProgressBar loadingBar;
    public TextView totalTime;
    /**
     * Set by loadVideo and read when the surface listener creates the player. It must therefore be
     * filled before the texture becomes available.
     */
    public String filePath = "";
    /**
     * Empty until loadVideo starts a download. The receiver ignores broadcasts for any other uuid.
     */
    public String pendingUuid = "";
    /**
     * Registered in onCreate and unregistered in onDestroy on the app's local broadcast manager,
     * for the download-finish action.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status extra reads as 0, which the switch ignores.
            int status = intent.getIntExtra("status", 0);
            String uuid = intent.getStringExtra("uuid");
            Logger.log(Log.DEBUG,"dev9898====status==="+ status);
            switch (status) {
                case 0:
                    break;
                case 1://下载完成
                    // The file now exists, so calling loadVideo again takes its branch that
                    // attaches the surface listener and shows the texture.
                    if(uuid.equals(pendingUuid)){
                        loadVideo();
                    }
                    break;
                case 2:
                case 3:
                case 4:
                default:
                    // Every status other than 0 and 1 is handled as a failure. The spinner and
                    // play button are hidden and an I/O error toast is shown, but only for this
                    // fragment's pending download.
                    if (pendingUuid.equals(uuid) && loadingBar != null) {
                        loadingBar.setVisibility(View.GONE);
                        playButton.setVisibility(View.GONE);
                        ToastUtil.showError(getActivity().getString(R.string.io_exception));
                    }
                    break;
            }

        }
    };
    public boolean surfaceAvailable;
    /**
     * Kept so that the previous Surface can be released when a new texture arrives, and again in
     * onDestroy.
     */
    private Surface videoSurface;

    /**
     * Releases and nulls the player, so a later surface callback builds a fresh one instead of
     * reusing a broken instance.
     */
    private void handlePlayerError(Exception e) {
        Logger.log(Log.DEBUG, "dev8888====player setup error===" + e);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        ToastUtil.showError(getActivity().getString(R.string.io_exception));
    }

    public TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                Surface surface = new Surface(surfaceTexture);
                // Releases any older Surface before replacing it, so each callback leaves just one
                // live Surface.
                if (videoSurface != null) {
                    videoSurface.release();
                }
                videoSurface = surface;
                try {//将声音绑定到view和surface中播放
                    // Creates the player only once. A later surface callback keeps the existing
                    // player and only moves it to the new surface.
                    if (mediaPlayer != null) {
                        mediaPlayer.setSurface(surface);
                    } else {//必须为null
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(filePath);//这里可以设置播放地址
                        mediaPlayer.setSurface(surface);
                        mediaPlayer.setLooping(false);
                        // prepareAsync returns at once. Sizing and starting happen later in
                        // onPrepared, on the listener set next.
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                Logger.log(Log.DEBUG,"dev8888=======mMediaPlayer.width==="+mediaPlayer.getVideoWidth()+"===mMediaPlayer.height==="+mediaPlayer.getVideoHeight());
                                RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) videoTexture.getLayoutParams();
                                DisplayMetrics dm = getResources().getDisplayMetrics();
                                int screenWidth = dm.widthPixels;
                                int screenHeihgt=dm.heightPixels;
                                // The orientation is re-read on each prepare, so the size matches
                                // the screen as it is at that moment.
                                orientation = getResources().getConfiguration().orientation;
                                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    // Portrait fits the width and keeps the aspect ratio. For
                                    // example, a 1920x1080 video on a 1080-pixel-wide screen gets
                                    // height 1080/1920*1080 = 607 after truncation.
                                    layoutParams.height =(int)(((float)mediaPlayer.getVideoHeight()/(float)mediaPlayer.getVideoWidth())*screenWidth);
                                    layoutParams.width = screenWidth;
                                } else {
                                    layoutParams.height = screenHeihgt;
                                    // Landscape fits the height instead. For example, a 1280x720
                                    // video on a 1080-pixel-high screen gets width 1280/720*1080 =
                                    // 1920.
                                    layoutParams.width = (int)(((float)mediaPlayer.getVideoWidth()/(float)mediaPlayer.getVideoHeight())*screenHeihgt);
                                }
                                videoTexture.setLayoutParams(layoutParams);
                                // Gives the thumbnail the same size as the texture, so the two
                                // overlap exactly.
                                thumbnail.setLayoutParams(layoutParams);
                                startPlayback();
                            }
                        });
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Fills the bar to 100 and moves the state to paused. The next
                                // toggle then calls startPlayback.
                                seekProgress.setProgress(100);
                                pausePlayback();
                            }
                        });
                    }
                } catch (IllegalArgumentException e) {
                    // Each setup failure goes through handlePlayerError, which drops the player
                    // and shows a toast.
                    handlePlayerError(e);
                } catch (SecurityException e) {
                    handlePlayerError(e);
                } catch (IllegalStateException e) {
                    handlePlayerError(e);
                } catch (IOException e) {
                    handlePlayerError(e);
                }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning true lets the TextureView release the SurfaceTexture itself. The Surface
            // wrapping it is released separately through videoSurface.
            surfaceAvailable = false;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(mediaPlayer == null) {
                return;
            }
            // Progress set by code, from progressRunnable or syncProgress, is ignored here. Only
            // drags by the user cause a seek.
            if (!fromUser) {
                return;
            }
            long duration = mediaPlayer.getDuration();
            Logger.log(Log.DEBUG,"dev7890====duration==="+duration+"====");
            // The bar runs from 0 to 100, so progress is a percentage of the duration. For
            // example, 25 on a 200000 ms video seeks to 50000 ms.
            long newposition = (duration * progress) / 100;
            mediaPlayer.seekTo((int)newposition);
            Logger.log(Log.DEBUG,"dev7890====newposition==22="+(int)newposition+"====");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Once the drag ends, syncProgress redraws the bar from the player's real position.
            isSeeking = false;
            syncProgress();
        }
    };

    public boolean isHiddenFromUser = false;
    /**
     * Passes the message through the arguments Bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static VideoFragment newInstance(IMMessage message) {
        VideoFragment videoFragment = new VideoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("message", message);
        videoFragment.setArguments(bundle);
        return videoFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * togglePlayback returns early while this is false.
     */
    public boolean isReady = true;

    //0:初始化   1:播放中   2:播放暂停

    private static final int PLAY_STATE_ORIGINAL = 0;
    private static final int PLAY_STATE_PLAY = 1;
    private static final int PLAY_STATE_PAUSE = 2;
    /**
     * Holds one of the three PLAY_STATE values. loadVideo does not change it, so it stays at
     * original until startPlayback runs.
     */
    public int playState = PLAY_STATE_ORIGINAL;

    @Override
    public void onClick(View v) {
        ClickTracer.enter(v);
        try {
            // When there is no player or it is stopped, a tap on the video closes the activity.
            // During playback a tap pauses instead.
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {//不在播放
                getActivity().finish();
            } else {
                pausePlayback();
            }
            ClickTracer.exit();
        } catch (Throwable e) {
            ClickTracer.exit();
            throw e;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("chat.media.download.finish");
        AppContext.getLocalBroadcastManager().registerReceiver(
                this.downloadReceiver, filter);
    }

    @SuppressLint("WrongViewCast")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_video_item, container, false);
        videoLayout = (RelativeLayout) view.findViewById(R.id.video_show_layout);
        videoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.enter(v);
                try {
                    // With no player, the tap follows playState. Once a player exists, the tap on
                    // the surrounding layout closes the activity.
                    if (mediaPlayer == null) {
                        if (isReady) {//可播放
                            if (playState == PLAY_STATE_PAUSE) {//暂停中
                                startPlayback();
                            } else if (playState == PLAY_STATE_PLAY) {//播放中
                                pausePlayback();
                            } else if (playState == PLAY_STATE_ORIGINAL) {//初始化视频
                                loadVideo();
                            }
                        }
                    } else {
                        getActivity().finish();
                    }
                    ClickTracer.exit();
                } catch (Throwable e) {
                    ClickTracer.exit();
                    throw e;
                }
            }
        });
        // 初始化CONTROLLER相关数据
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        audioLayout = view.findViewById(R.id.audio_layout);
        audioLayout.setVisibility(View.VISIBLE);
        audioPlayButton = view.findViewById(R.id.audio_play_bnt);
        audioDuration = view.findViewById(R.id.audio_duration);
        // Shows "00:00" until the progress loop starts filling in real positions.
        audioDuration.setText(formatDuration(0));
        totalTime = view.findViewById(R.id.whole_time);

        seekProgress = view.findViewById(R.id.mediacontroller_progress);
        if (seekProgress != null) {
            // Only a SeekBar can be dragged. A plain ProgressBar just displays progress and gets
            // no listener.
            if (seekProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) seekProgress;
                seeker.setOnSeekBarChangeListener(seekListener);
            }
            // Max is 100, so every progress value in this class is a percentage.
            seekProgress.setMax(100);
            // Turning off state saving stops the bar from restoring a stale position after
            // recreation.
            seekProgress.setSaveEnabled(false);
        }

        thumbnail = (ImageView) view.findViewById(R.id.video_image);
        // 加载视频
        videoTexture = (TextureView) view.findViewById(R.id.textureView);
        loadingBar = (ProgressBar) view.findViewById(R.id.progressbar);
        videoTexture.setOnLongClickListener(this);
        videoTexture.setOnClickListener(this);
        // 接收参数
        message = getArguments().getParcelable("message");
        playButton = (ImageView) view.findViewById(R.id.play_view);
        // Kept hidden at first. loadVideo and the download-failure path also keep it hidden.
        playButton.setVisibility(View.GONE);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.enter(v);
                try {
                    // The play button and the audio button share the same toggle logic.
                    togglePlayback();
                    ClickTracer.exit();
                } catch (Throwable e) {
                    ClickTracer.exit();
                    throw e;
                }
            }
        });
        audioPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.enter(v);
                try {
                    togglePlayback();
                    ClickTracer.exit();
                } catch (Throwable e) {
                    ClickTracer.exit();
                    throw e;
                }
            }
        });
        if (message != null) {
            MediaMsg mediaMsg = (MediaMsg) message.getParsedContent();
            if (mediaMsg != null) {
                // Shows the duration stored in the message, so a length is visible before any
                // player exists.
                totalTime.setText(formatDuration(mediaMsg.getDuration()));

                ImageLoader.loadSimple(getActivity(), mediaMsg.getBinValue(), thumbnail);
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops and releases the player so its decoder and the file are let go when the fragment
        // dies.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Pairs with the registration in onCreate, so the receiver cannot call into a destroyed
        // fragment.
        AppContext.getLocalBroadcastManager().unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean onLongClick(View v) {
        // Only messages with direction 1 get the menu. For others the long press is still consumed
        // and nothing is shown.
        if (message.getDirection() != 1) {
            return true;
        }
        // Kept in a field so that the item handlers below can dismiss the dialog.
        actionSheet = new DialogHelper(getActivity());
        List<ClickableItem> items = new ArrayList<ClickableItem>();
        ClickableItem forwardItem = new ClickableItem();
        forwardItem.setLabel(getActivity().getResources().getString(R.string.transmit));
        forwardItem.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.enter(v);
                try {
                    // 转发
                    ((ChatImageActivity) getActivity()).forwardMsg(message.getContent());
                    actionSheet.dismissAll();
                    ClickTracer.exit();
                } catch (Throwable e) {
                    ClickTracer.exit();
                    throw e;
                }
            }
        });
        items.add(forwardItem);

        ClickableItem collectItem = new ClickableItem();
        collectItem.setLabel(getActivity().getResources().getString(R.string.collect));
        collectItem.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.enter(v);
                try {
                    actionSheet.dismissAll();

                    // By default the record is keyed on the nickname with the server domain added.
                    // A group receiver containing "/" replaces it below.
                    String receive = StringUtil.addDomain(message.getNickname(), AppConstant.xmppServerName);
                    ChatRecord chatRecord = new ChatRecord();
                    chatRecord.setKey(message.getContent());
                    chatRecord.setExtra(message.getPhoneticName());
                    if (StringUtil.isGroupChat(message.getReceiver()) && message.getReceiver().split("/").length > 1) {
                        receive = message.getReceiver();
                        chatRecord.setCode(receive);
                    } else {
                        chatRecord.setCode(receive);
                    }
                    String username = StringUtil.addDomain(SelranoUtil.getLoginConfig(getActivity()).getUserName(),AppConstant.xmppServerName);
                    // The hash is derived from the chosen receiver plus the sender, together with
                    // the logged-in user's domain-qualified name.
                    String chatId = StringUtil.uuidFromStrings(receive + message.getSender(), username);
                    chatRecord.setId(message.getSender());
                    chatRecord.setHash(chatId);
                    chatRecord.setFlags(1);
                    // A positive result means newly saved, so the collection is pushed to the web
                    // service. Zero means the record already existed. A negative result shows
                    // nothing.
                    int result = (int) CollectDao.getInstance(getActivity()).insertCollect(chatRecord, 0);
                    if (result > 0) {
                        ((BaseFragmentActivity) getActivity()).collectUpdateToWebService();
                        ToastUtil.show(getResources().getString(R.string.msg_saved));
                    } else if(result == 0){
                        ToastUtil.show(getResources().getString(R.string.msg_has_saved));
                    }
                    ClickTracer.exit();
                } catch (Throwable e) {
                    ClickTracer.exit();
                    throw e;
                }
            }
        });
        items.add(collectItem);
        AlertDialogView alert = new AlertDialogView(getActivity());
        alert.setItems(items);
        actionSheet.showRoundedDialog(alert);
        return true;
    }

    @Override
    public void onPause() {
        // Pauses only while playing, because pausePlayback calls mediaPlayer.pause and needs an
        // existing player.
        if (playState == PLAY_STATE_PLAY) {
            pausePlayback();
        }
        super.onPause();
        // Stops the progress loop so it does not keep polling while the fragment is paused.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This reads the hint before super updates it, so the branch depends on the previous
        // visibility, not on isVisibleToUser.
        if (this.getUserVisibleHint()){
            isHiddenFromUser = false;
            if (playState == PLAY_STATE_PLAY) {
                pausePlayback();
            }
        } else {
            isHiddenFromUser = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void loadVideo() {
        MediaMsg mediaMsg = (MediaMsg) message.getParsedContent();
        // A null uuid means a locally sent video, which uses its own path. Otherwise the path is
        // built from baseDir, the lower-cased user name and the uuid. For example, user "User1"
        // and uuid "u1" give baseDir + "user1/u1".
        if (mediaMsg.getUuid() == null) {
            // 本地文件
            filePath = mediaMsg.getFilePath();
        } else {
            filePath = baseDir + SelranoUtil.getLoginConfig(getActivity()).getUserName().toLowerCase() + File.separator + mediaMsg.getUuid();
        }
        File f = new File(filePath);
        if (f.exists()) {
            videoTexture.setTag(filePath);
            // Attaching the listener and showing the texture lets the surface callback create and
            // start the player.
            videoTexture.setSurfaceTextureListener(surfaceListener);
            videoTexture.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        } else {
            loadingBar.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            // A missing local file only shows the spinner. A download is requested only when there
            // is a uuid, and the receiver then calls this method again.
            if (mediaMsg.getUuid() != null) {//远程文件
                pendingUuid = mediaMsg.getUuid();
                DownloadManager2.getInstance().download(mediaMsg.getUuid(), filePath);
            }
        }
    }

    /**
     * This needs a non-null mediaPlayer. It also sets the start icon and stops the progress loop.
     */
    public void pausePlayback() {
        audioPlayButton.setImageResource(R.drawable.icon_videoplay_start_forchat);
        mediaPlayer.pause();
        isReady = true;
        playState = PLAY_STATE_PAUSE;
        handler.removeCallbacks(progressRunnable);
    }

    public void togglePlayback(){
        // The state machine goes from original to loading the video, from playing to pause, and
        // from paused to start.
        if (!isReady) {
            return;
        }
        switch (playState){
            case PLAY_STATE_ORIGINAL:
                loadVideo();
                break;
            case PLAY_STATE_PLAY:
                pausePlayback();
                break;
            case PLAY_STATE_PAUSE:
                startPlayback();
                break;
        }
    }

    public void startPlayback() {
        // Playback starts only while isHiddenFromUser is true. Otherwise the call does nothing and
        // playState stays as it was.
        if (isHiddenFromUser) {
            playButton.setVisibility(View.GONE);
            mediaPlayer.start();
            // Starts the progress loop, which then re-posts itself.
            handler.post(progressRunnable);
            isReady = true;
            playState = PLAY_STATE_PLAY;
            audioPlayButton.setImageResource(R.drawable.icon_videoplay_pending_forchat);
        }
    }
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    public Handler handler = new Handler();
    public Runnable progressRunnable = new Runnable() {
        public int currentPosition;
        public int totalDuration;
        @Override
        public void run() {
            if (mediaPlayer != null) {
                currentPosition = mediaPlayer.getCurrentPosition();
                totalDuration = mediaPlayer.getDuration();
                int progress = 0;
                // A zero duration, as before the player knows the length, leaves progress at 0 and
                // avoids dividing by zero.
                if (totalDuration != 0) {
                    progress = currentPosition * 100 / totalDuration;
                }
                audioDuration.setText(DateUtil.formatMillis(currentPosition,"m:ss"));
                audioDuration.setText(formatDuration(currentPosition));
                totalTime.setText(formatDuration(totalDuration));
                seekProgress.setProgress(progress);
                // Repeats every 200 ms until pausePlayback or onPause removes it, or until the
                // player becomes null.
                handler.postDelayed(progressRunnable, 200);
            }
        }
    };

    /**
     * Returns the clamped position in milliseconds, or 0 when there is no player or a drag is in
     * progress. For example, position 30000 of 120000 sets the bar to 25.
     */
    public final int syncProgress() {
        if (mediaPlayer == null || isSeeking) {
            return 0;
        }
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (seekProgress != null && duration > 0) {
            // A position at or past the end is clamped to the duration, and a player still running
            // there is paused.
            if (position >= duration) {
                if (mediaPlayer.isPlaying()) { //如果滑动到最后，暂停
                    mediaPlayer.pause();
                }
                position = duration;
            }
            // Multiplying in long keeps 100 times a long position from overflowing int.
            long pos = 100*(long) position / duration;
            seekProgress.setProgress((int) pos);
        }

        return position;
    }

    /**
     * Hours appear only when they are non-zero. For example, 3725000 ms gives 3725 s, which is
     * "1:02:05", and 65000 ms gives "01:05". Remainders below one second are dropped.
     */
    public final String formatDuration(long duration) {
        long totalSeconds=duration/1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }
}
