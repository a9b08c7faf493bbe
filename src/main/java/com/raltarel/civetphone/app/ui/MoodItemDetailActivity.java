/*
 * Shows one mood item: its face image, text, a comment list with posting, replying and deletion,
 * comment bubbles that fade in and out over the image on a timer, and background music that a
 * shake of the phone can reload. Moods opened with fromtype "friend" or "self" keep comments in
 * the local MoodDao and leave sending to MoodPostRevertService; any other fromtype calls MoodApi
 * directly from worker threads. Worker threads and timers hand their results back through
 * main-thread Handlers. Most changes end in refreshViews, which re-sorts the shared comment list
 * and sets result 711 carrying the updated item.
 */
package com.raltarel.civetphone.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.mood.MoodCommentAdapter;
import com.raltarel.civetphone.app.fragment.FriendMoodFragment;
import com.raltarel.civetphone.app.fragment.MyMoodFragment;
import com.raltarel.civetphone.app.service.MoodPostRevertService;
import com.raltarel.civetphone.config.AppConstants;
import com.raltarel.civetphone.app.service.openfire.ContactManager;
import com.raltarel.civetphone.data.local.MoodDao;
import com.raltarel.civetphone.data.remote.MoodApi;
import logging.Logger;
import com.raltarel.civetphone.model.bean.MenuItem2;
import com.raltarel.civetphone.model.bean.mood.MoodComment;
import com.raltarel.civetphone.model.bean.mood.MoodItem;
import com.raltarel.civetphone.model.bean.mood.MoodMusic;
import com.raltarel.civetphone.model.bean.mood.MoodResponse;
import com.raltarel.civetphone.model.request.RequestParams;
import com.raltarel.civetphone.util.BitmapUtils;
import util.DateUtil;
import app.util.ImageLoader;
import com.raltarel.civetphone.util.LoginConfigManager;
import com.raltarel.civetphone.util.NetworkUtil;
import util.StringUtil;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.ToastUtil2;
import com.raltarel.view.widget.util.DensityUtils;
import com.raltarel.view.widget.dialog.ItemDialogView;
import com.raltarel.view.widget.input.InputComponent;
import com.raltarel.civetphone.view.widget.mood.CircleImageView;
import com.raltarel.view.widget.mood.MoodDetailListView;
import com.raltarel.view.widget.mood.ShakeDetector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * onCreate needs two extras, "MoodItemBean" (a serialized MoodItem) and "fromtype"; when either is
 * missing it returns before any view is set up.
 */
public class MoodItemDetailActivity extends BaseActivity {

    private MoodDao moodDatabase;

    private MoodApi moodService;

    /**
     * Backing list of the comment adapter, which receives this same instance in onCreate. Code
     * therefore refills it with clear and addAll instead of assigning a new list, then calls
     * notifyDataSetChanged or refreshViews.
     */
    private List<MoodComment> comments = new ArrayList<MoodComment>();

    private EmojiTextView moodContentText;

    private TextView commentCountText, moodContentCountText;

    private MoodDetailListView commentListView;

    private MoodCommentAdapter commentAdapter;

    private Button moreCommentButton, tanmuToggleButton;

    private ProgressBar progressBar;

    // Tanmu variables.
    private boolean tanmuOn = true;

    private Vibrator vibrator;

    /**
     * Drives the bubble ticks. A cancelled java.util.Timer cannot schedule again, so each restart
     * replaces it with a new instance.
     */
    private Timer tanmuTimer = null;

    /**
     * One-shot timer for the delayed music fetch after a shake. It is replaced on each shake for
     * the same reason as the bubble timer.
     */
    private Timer musicTimer = null;

    /**
     * Whether the user wants music running. onResume resumes or restarts playback when it is true,
     * and the play and stop images' listeners flip it.
     */
    private Boolean musicPlaying = true;

    private ImageView musicPlayImage, musicStopImage;

    private Animation musicRotateAnim;

    public ImageView gifView2;

    private RelativeLayout friendMoodLayout;

    /**
     * Width of the default display in pixels, set in initViews. It sizes the square image area and
     * the bubble container and bounds where bubbles may be placed.
     */
    private int screenWidth;

    /**
     * The mood being shown, taken from the "MoodItemBean" extra. Its comments and count are
     * rewritten as comments change, and it is returned in the activity result.
     */
    private MoodItem moodItem;

    /**
     * The "fromtype" extra. "friend" and "self" select the local-database path everywhere in this
     * class; any other value selects the direct server path.
     */
    private String fromType;

    private InputComponent inputComponent;

    private EditText inputEditText;

    public RelativeLayout containerVG;

    private FrameLayout musicFrameLayout;

    private RelativeLayout headLayout;

    /**
     * True until the stop image is tapped for the first time. That first tap starts a fresh player
     * instead of resuming one.
     */
    private Boolean musicFirstPlay = true;

    private MusicLoadTask musicLoadTask;

    /**
     * Looked up only when the first-visit prompt is shown. promptMusicPlay, which is reached only
     * from that overlay's button, hides it.
     */
    private RelativeLayout firstInLayout;
    private TextView shakeIKnowText;
    /**
     * 我的心情墙重力感应部分
     */
    private ShakeDetector shakeDetector = null;
    /**
     * 后台音乐播放相关的变量
     */
    private MediaPlayer mediaPlayer = null;
    private ImageView musicHeadImage, musicLoadingImage;
    private boolean musicReady = false;
    /**
     * Gate for playMusic. startPlayer and resumeMusic clear it; pause, stop, a shake and onPause
     * set it again. A second playMusic call while a track is preparing or playing therefore does
     * nothing.
     */
    private boolean canPlayMusic = true;
    /**
     * 0不播放、1重力感应
     */
    private int musicMode = 1;
    /**
     * Number of bubble timer ticks since the last restart. It is read and advanced on the timer
     * thread and taken modulo the comment count to choose the comment to show.
     */
    private int tanmuTick = 0;
    /**
     * Title and full URL of the last fetched track. The background fetch in MusicLoadTask or
     * scheduleMusicLoad writes them, and the main thread reads them; a null fetch result leaves
     * the previous values in place.
     */
    private String musicTitle = null;
    private String musicUrl = null;
    /**
     * Whether the next music load should start playing. Every path that calls musicRefresh sets it
     * before the call.
     */
    private Boolean musicWanted;
    /**
     * Main-thread result of a direct server post from postMoodRevert. what 1 carries the posted
     * MoodComment, which is appended and counted; what 0 only closes the dialog.
     */
    Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            if (msg.what == 1) {
                ToastUtil2.show(
                        getResources().getString(R.string.sending_success));
                // The list is copied before it is cleared, because addAll from the cleared list
                // would add nothing.
                List<MoodComment> tempComments = new ArrayList<MoodComment>();
                tempComments.addAll(comments);
                int commentCount = moodItem.getCommentCount();
                tempComments.add((MoodComment) msg.obj);
                moodItem.setCommentCount(commentCount + 1);
                comments.clear();
                comments.addAll(tempComments);
                moodItem.setComments(comments);

                refreshViews();
            }
        }
    };
    /**
     * Receives the page of older comments loaded by the more button's thread. Every message,
     * including the empty one sent for a failed or impossible load, restores the button and hides
     * the progress bar.
     */
    Handler loadMoreHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            moreCommentButton.setVisibility(View.VISIBLE);
            if (msg.what == 1) {
                List<MoodComment> moreComments = (List<MoodComment>) msg.obj;
                // A page shorter than 10 is treated as the last page, so the button stays hidden.
                // For example, 4 returned comments hide it, while 10 leave it visible.
                if (moreComments.size() < 10) {
                    moreCommentButton.setVisibility(View.GONE);
                    ToastUtil2.show(
                            context.getResources().getString(
                                    R.string.datas_loaded_over));
                }

                // Older comments go to the front, and the sort then puts the merged list into
                // MoodComment's natural order.
                comments.addAll(0, moreComments);

                Collections.sort(comments);

                // Use the whole list comments, instead of just inserting more
                // comments part.
                moodItem.setComments(comments);

                commentAdapter.notifyDataSetChanged();
            }

            progressBar.setVisibility(View.GONE);
        }
    };
    View.OnClickListener dismissListener = new View.OnClickListener() {

        public void onClick(View v) {
            dismissDialog();
        }
    };
    /**
     * Handles declining playback on a non-wifi connection. Music is turned off and musicMode
     * becomes 0, yet musicRefresh still runs so the title is fetched. With musicWanted false, the
     * load result shows the paused stop image, and mode 0 leaves that image disabled.
     */
    public DialogInterface.OnClickListener cancleListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismissDialog();
            musicWanted = false;

            musicMode = 0;
            musicRefresh();
        }
    };
    /**
     * Handles accepting playback without wifi. It shows the loading dialog, which MusicLoadTask
     * closes when it finishes, and loads with musicWanted true.
     */
    public DialogInterface.OnClickListener playmusic_postListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismissDialog();
            showProgressDialog(context.getResources().getString(
                    R.string.music_is_loading));
            musicWanted = true;
            musicPlayImage.setVisibility(View.VISIBLE);
            musicStopImage.setVisibility(View.GONE);
            musicRefresh();
        }
    };
    /**
     * Main-thread end of scheduleMusicLoad's delayed fetch, where what is always 1. The track
     * plays only on wifi; otherwise the stop image is shown and playback is paused. arg1 1 hides
     * the loading frame that a type 1 load displayed.
     */
    Handler musicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                moodContentCountText.setText(musicTitle);
                if (musicUrl != null) {
                    if (NetworkUtil.isWifi(context)) {
                        musicPlayImage.setVisibility(View.VISIBLE);
                        musicStopImage.setVisibility(View.GONE);
                        musicPlayImage.startAnimation(musicRotateAnim);
                        playMusic(musicUrl);

                    } else {
                        musicPlayImage.clearAnimation();
                        musicPlayImage.setVisibility(View.GONE);
                        musicStopImage.setVisibility(View.VISIBLE);
                        musicPlaying = false;
                        pauseMusic();
                    }
                }
            }
            if (msg.arg1 == 1) {
                musicFrameLayout.setVisibility(View.GONE);
            }

            // 启动动作监听
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // scheduleMusicLoad stopped the detector, and it is restarted 4000 ms after
                    // the result, so shakes during and just after a load start no further load.
                    // The null check covers onPause having discarded the detector in the meantime.
                    if (shakeDetector != null) {
                        shakeDetector.start();
                    }
                }
            }, 4000);
        }
    };

    /**
     * Target of the next comment when replying. Tapping someone else's comment sets it, and each
     * send clears it, so a reply applies to one comment only.
     */
    private String replyToId = "";
    private String replyToName = "";

    /**
     * Tapping a comment prepares a reply. Another user's comment sets the hint and the reply
     * target and opens the keyboard. Tapping one's own comment opens the keyboard with the plain
     * hint and no target, because replyToId is reset first.
     */
    AdapterView.OnItemClickListener commentItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                                long arg3) {
            replyToId = "";
            Logger.log(Log.DEBUG, new Object[]{
                    "dev    在心情详情页   itemClickListener   start  p262  "});
            MoodComment comment = (MoodComment) view.findViewById(
                    R.id.comment_user).getTag();

            // The comment's author is compared with the logged-in user name by the user-name part
            // of the JID, both lower-cased.
            if (!StringUtil.getUserNameFromJid(comment.getUserId()).toLowerCase().equals(
                    getLoginConfig().getUserName().toLowerCase())) {
                if (fromType != null) {
                    // Friend and own moods name the author through the contact list's display
                    // name; other moods use the name stored on the comment.
                    if (fromType.equals("friend") || fromType.equals("self")) {
                        inputComponent.inputEdit.setHint(context.getResources().getString(
                                R.string.reply)
                                + ContactManager.getInstance(context).getDisplayName(
                                comment.getUserId()) + ":");
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService("input_method");
                        imm.toggleSoftInput(1, 0);
                        inputEditText.requestFocus();
                    } else {
                        inputComponent.inputEdit.setHint(context.getResources().getString(
                                R.string.reply)
                                + comment.getUserName() + ":");
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService("input_method");
                        imm.toggleSoftInput(1, 0);
                        inputEditText.requestFocus();
                    }

                    // Set the @someone.
                    replyToId = comment.getUserId();
                    replyToName = comment.getUserName();
                }
            } else {
                inputComponent.inputEdit.setHint(R.string.enter_contents);
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService("input_method");
                imm.toggleSoftInput(1, 0);
                inputEditText.requestFocus();
            }
        }
    };
    private MoodRefreshTask headRefreshTask = null;

    /**
     * Last created instance, which other classes reach through getInstance. onDestroy clears it
     * only while it still points at this activity, so a newer instance keeps its reference.
     */
    private static MoodItemDetailActivity currentInstance;

    public static MoodItemDetailActivity getInstance() {
        return currentInstance;
    }

    private void showProgressDialog(String message) {
        newAlertDialogUtil.showLoading(
                "", message,
                null, false);
    }

    /**
     * Safe to call when no dialog helper exists; many completion paths call it without knowing
     * whether a dialog is open.
     */
    private void dismissDialog() {
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
        }
    }

    /**
     * The comment under the last long press; the delete menu acts on it.
     */
    private MoodComment selectedComment;

    /**
     * Deletes selectedComment. For other users' moods it needs a connection and deletes on the
     * server through DeleteCommentTask. For friend and own moods it changes the local database,
     * updates this screen and both mood fragments at once, and starts MoodPostRevertService.
     */
    private Button.OnClickListener deleteClickListener = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (newAlertDialogUtil1 != null) {
                newAlertDialogUtil1.dismiss();
            }
            if (selectedComment != null) {
                List<MoodComment> deleteComments = new ArrayList<MoodComment>();
                deleteComments.add(selectedComment);
                if (fromType != null) {
                    if (!fromType.equals("friend") && !fromType.equals("self")) {
                        if (NetworkUtil.isConnected(context)) {
                            if (selectedComment != null) {
                                showProgressDialog(context.getResources()
                                        .getString(R.string.delete_doing_prompt));
                                DeleteCommentTask task = new DeleteCommentTask(
                                        selectedComment);
                                task.execute();
                            }
                        } else {
                            ToastUtil2.show(context.getResources()
                                    .getString(R.string.no_network_connect)
                            );
                        }
                    } else {
                        // State 0 is the value postMoodRevert gives a new local comment, so such
                        // rows are removed outright; rows in any other state are rewritten with
                        // state 3 instead of being removed.
                        if (selectedComment.getState() == 0) {
                            moodDatabase.deleteReverts(deleteComments);
                        } else {
                            moodDatabase.updateRevertsState(deleteComments, 3);
                        }
                        localRevertDel(selectedComment);

                        if (MyMoodFragment.getInstance() != null) {
                            MyMoodFragment.getInstance().onRevertChanged(selectedComment);
                        }
                        if (FriendMoodFragment.getInstance() != null) {
                            FriendMoodFragment.getInstance().onRevertChanged(selectedComment);
                        }
                        // Offline, the local change stands and only a toast is shown; the service
                        // is started only with a connection.
                        if (NetworkUtil.isConnected(context)) {

                            Intent intent = new Intent(context,
                                    MoodPostRevertService.class);
                            context.startService(intent);
                        } else {
                            ToastUtil2.show(
                                    context.getResources().getString(
                                            R.string.check_connection));
                        }
                    }
                }
            }
        }
    };

    /**
     * Only the logged-in user's own comments, matched case-insensitively against the full JID,
     * open the delete menu. Returning true consumes the long press either way, so it does not also
     * count as a tap.
     */
    private AdapterView.OnItemLongClickListener commentLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View view,
                                       int arg2, long arg3) {
            selectedComment = (MoodComment) view.findViewById(
                    R.id.comment_user).getTag();
            // My own comment.
            if (selectedComment != null
                    && selectedComment
                    .getUserId()
                    .equalsIgnoreCase(StringUtil.toJid(
                            LoginConfigManager.getLoginConfig(context).getUserName(),
                            AppConstants.USER_DOMAIN))) {
                showCommentMenu(selectedComment);
            }

            return true;
        }
    };
    /**
     * Handles the keyboard action on the input field. Empty input shows a toast. Otherwise the
     * comment is sent, and if sending throws, the typed text is put back into the field.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
            String inputStr = inputComponent.getInputContent();
            if ("".equals(inputStr)) {
                showToast(getResources().getString(
                        R.string.input_null_prompt));
            } else {
                try {
                    sendComment();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(context.getResources().getString(
                            R.string.msg_send_failed));
                    inputComponent.setInputContent(inputStr);
                }
                inputComponent.hideSoftInput();
            }
            return true;
        }
    };

    /**
     * Receives the broadcast sent when comments were posted.
     */
    private BroadcastReceiver revertReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            new Thread() {
                public void run() {
                    refreshComments();
                }
            }.start();

        }
    };
    /**
     * Handles the send button, where whitespace-only input is rejected with a toast. In every case
     * the list then scrolls to its end, the input resets and the reply target is cleared, so the
     * next comment is a plain one unless another comment is tapped.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!inputComponent.inputEdit.getText().toString()
                    .trim().equals("")) {
                sendComment();
            } else {
                ToastUtil2.show(
                        getResources().getString(
                                R.string.input_null_prompt));
            }
            // A position equal to the list size is past the last row, which scrolls the list to
            // its end.
            commentListView.setSelection(comments.size());
            inputComponent.resetState();
            inputComponent.inputEdit.setHint("");
            replyToId = "";
            replyToName = "";
        }
    };

    /**
     * Tanmu functions.
     */
    // Tanmu animation variables.
    private int tanmuColumnCount, displayWidth, tanmuOffsetRange;

    /**
     * Top offsets held by bubbles on screen. pickTanmuSlot adds to it on the timer thread and
     * showTanmuComment removes from it on the main thread, hence the synchronized wrapper. An
     * offset leaves the set when its bubble fades out or is turned away.
     */
    private Set<Integer> tanmuSlots = Collections.synchronizedSet(new HashSet<Integer>());

    /**
     * Main-thread side of each bubble tick, where arg1 is the tick and arg2 the reserved slot. The
     * comment shown is the tick modulo the comment count, so bubbles cycle through the list: with
     * 3 comments, ticks 0 to 7 show 0, 1, 2, 0, 1, 2, 0, 1.
     */
    Handler tanmuHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                MoodItem item = (MoodItem) msg.obj;
                if (item != null && item.getComments() != null
                        && item.getComments().size() > 0) {
                    int tick = msg.arg1 % item.getComments().size();
                    String userId = item.getComments().get(tick).getUserId();
                    String content = item.getComments().get(tick).getContent();
                    Math.random();
                    float fontSize = 14;
                    int fontColor = Color.parseColor("#eeeeee");

                    // rightMargin equals screenWidth, which comes from the same display, so the
                    // duration works out to twice 4000 ms. For 1080 pixels, |−1080 − 1080| / 1080
                    // × 4000 = 8000.
                    int rightMargin = screenWidth;
                    long duration = (long) ((Math.abs(-context.getResources()
                            .getDisplayMetrics().widthPixels
                            - rightMargin) * 1.0f / context.getResources()
                            .getDisplayMetrics().widthPixels) * 4000);
                    showTanmuComment(item.getComments().get(tick), item, userId,
                            content, fontSize, fontColor, msg.arg2, duration);

                }
            }
        }
    };

    /**
     * Called from each onResume, because onPause stops and discards the detector. A new
     * ShakeDetector is built when none exists, and the listener is attached either way. Shakes
     * reload music only in musicMode 1; in mode 0 they just show a disabled stop image.
     */
    private void initShake() {
        // Initialize vibrator.
        vibrator = (Vibrator) getApplication().getSystemService(
                Context.VIBRATOR_SERVICE);

        // Shake detector, to load new music.
        if (shakeDetector == null) {
            shakeDetector = new ShakeDetector(context);
        }
        shakeDetector.setOnShakeListener(new ShakeDetector.ShakeListener() {

            @Override
            public void onShake() {
                if (musicMode == 1) {
                    // The old player is released and the gate reopened, so the playMusic that
                    // musicHandler calls later can build a new player.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                        canPlayMusic = true;
                    }
                    scheduleMusicLoad(1);
                } else {
                    musicPlayImage.setVisibility(View.GONE);
                    musicStopImage.setVisibility(View.VISIBLE);
                    musicStopImage.setEnabled(false);
                }
            }
        });
    }

    /**
     * Turning off cancels the timer, stops and removes every bubble and frees all slots. Turning
     * on builds a new Timer, because a cancelled one cannot be reused, and starts ticking after
     * 1000 ms at MOOD_TANMU_TIMER_INTERVAL. The button text always names the opposite action.
     */
    private void toggleTanmu() {
        if (tanmuOn) {
            tanmuOn = false;
            tanmuToggleButton.setText(getResources().getString(
                    R.string.open_the_tanmu));
            if (tanmuTimer != null) {
                tanmuTimer.cancel();
                tanmuTick = 0;
                for (int i = 0; i < containerVG.getChildCount(); i++) {
                    containerVG.getChildAt(i).clearAnimation();
                }
                containerVG.removeAllViews();
                tanmuSlots.clear();
            }
        } else {
            tanmuOn = true;
            if (tanmuTimer != null) {
                tanmuTimer.cancel();
                tanmuTick = 0;
                tanmuTimer = new Timer();
            } else {
                tanmuTick = 0;
                tanmuTimer = new Timer();
            }
            if (tanmuTimer != null) {
                tanmuTimer.schedule(new TimerTask() {
                    public void run() {
                        // Runs on the Timer's own thread. pickTanmuSlot is called here, and the
                        // result reaches the views only through tanmuHandler.
                        Message message = new Message();
                        message.obj = moodItem;
                        message.what = 1;
                        message.arg1 = tanmuTick;
                        message.arg2 = pickTanmuSlot();
                        tanmuHandler.sendMessage(message);
                        tanmuTick++;
                    }
                }, 1000, AppContext.MOOD_TANMU_TIMER_INTERVAL);
            }
            tanmuToggleButton.setText(getResources().getString(
                    R.string.close_the_tanmu));
        }
    }

    /**
     * Reached from the first-visit prompt's button. It hides the prompt, then loads and plays
     * music on wifi, asks for confirmation on other connections, and only shows a toast when
     * offline.
     */
    private void promptMusicPlay() {
        firstInLayout.setVisibility(View.GONE);
        if (NetworkUtil.isConnected(context)) {
            if (NetworkUtil.isWifi(context)) {
                showProgressDialog(context.getResources().getString(
                        R.string.music_is_loading));
                musicWanted = true;
                musicPlayImage.setVisibility(View.VISIBLE);
                musicStopImage.setVisibility(View.GONE);
                musicRefresh();

            } else {
                musicWanted = false;
                newAlertDialogUtil.showConfirmDialog(
                        "",
                        context.getResources().getString(
                                R.string.no_wifi_dialog),
                        context.getResources().getString(
                                R.string.cancel),
                        context.getResources().getString(
                                R.string.confirm),
                        playmusic_postListener, cancleListener);
            }
        } else {
            ToastUtil2.show(
                    getResources()
                            .getString(R.string.check_connection));
        }
    }

    /**
     * 弹幕开关和提示页共用的点击监听
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.shake_iknow_text://我知道了
                    promptMusicPlay();
                    break;
                case R.id.comment_anim_show://点击是否显示效果
                    toggleTanmu();
                    break;
            }
        }
    };

    // Tanmu animation definition.
    private int randomOffset(int index) {
        // index is the bubble's measured width, so the offset falls in [0, screenWidth − width)
        // and the bubble ends inside the screen. A 300 px bubble on a 1080 px screen gets 0 to
        // 779. A bubble wider than the screen gives a negative range and an offset of zero or
        // below.
        tanmuOffsetRange = screenWidth - index;
        int offset = (int) (Math.random() * tanmuOffsetRange);
        return offset;
    }

    /**
     * Builds a fade, not a movement. Type 1 fades from transparent to opaque, and any other type
     * from opaque to transparent, over the given duration with EaseInOutInterpolator. fillAfter
     * keeps the final alpha, so a faded-in bubble stays visible until its fade-out starts.
     */
    public Animation createTranslateAnim(Context context, long duration,
                                         int type) {
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        if (type == 1) {
            anim = new AlphaAnimation(0f, 1f);
        }
        anim.setDuration(duration);
        EaseInOutInterpolator easeInOutInterpolator = new EaseInOutInterpolator();
        anim.setInterpolator(easeInOutInterpolator);
        anim.setFillAfter(true);
        return anim;
    }

    // 播放音乐
    private void playMusic(String url) {
        // Ignored while canPlayMusic is false, that is, after startPlayer or resumeMusic until a
        // pause, stop, shake or onPause reopens it.
        if (canPlayMusic) {
            startPlayer(url);
        }
    }

    /**
     * Reuses the existing player when there is one; reset returns it to the idle state so a new
     * source can be set. Preparation runs asynchronously, and playback begins in onPrepared
     * without looping. Failures are only logged, and canPlayMusic stays false after them.
     */
    private void startPlayer(String url) {
        canPlayMusic = false;
        if (mediaPlayer == null) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer arg0) {
                        mediaPlayer.start();
                    }
                });
                mediaPlayer.setLooping(false);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void resumeMusic() {
        if (mediaPlayer != null) {
            canPlayMusic = false;
            mediaPlayer.start();
        }
    }

    /**
     * Reopens the playMusic gate. A stopped MediaPlayer must be prepared again before it can play,
     * which startPlayer's reset and prepareAsync do.
     */
    private void stopMusic() {
        if (mediaPlayer != null) {
            canPlayMusic = true;
            mediaPlayer.stop();
        }
    }

    private void pauseMusic() {
        if (mediaPlayer != null) {
            canPlayMusic = true;
            mediaPlayer.pause();
        }
    }

    /**
     * Called once from onCreate after initViews, because it needs tanmuToggleButton. Ticks start
     * at once (delay 0), unlike toggleTanmu's 1000 ms, and send the same message shape that
     * tanmuHandler expects.
     */
    private void startTanmuTimer() {
        if (moodItem == null) {
            return;
        }
        tanmuToggleButton.setText(getResources().getString(R.string.close_the_tanmu));
        // Start the Tanmu Timer.
        if (tanmuTimer != null) {
            tanmuTimer.cancel();
            tanmuTick = 0;
            tanmuTimer = new Timer();
        } else {
            tanmuTick = 0;
            tanmuTimer = new Timer();
        }
        if (tanmuTimer != null) {
            tanmuTimer.schedule(new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.obj = moodItem;
                    message.what = 1;
                    message.arg1 = tanmuTick;
                    message.arg2 = pickTanmuSlot();
                    tanmuHandler.sendMessage(message);
                    tanmuTick++;
                }
            }, 0, AppContext.MOOD_TANMU_TIMER_INTERVAL);
        }
    }

    /**
     * Fetches the current track's title and URL on a worker thread. On the main thread it then
     * closes the loading dialog and, when a URL is known, shows the title, plays or pauses
     * according to musicWanted, and wires the play and stop images.
     */
    private class MusicLoadTask extends AsyncTask<String, Integer, String> {

        private boolean pending = false;

        @Override
        protected String doInBackground(String... params) {
            return loadMusicInfo(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onMusicInfoLoaded(result);
        }

        /**
         * Returns null only when cancelled and "no_net" when offline. Otherwise it returns
         * "success", even when the server gives no music, in which case musicUrl keeps any earlier
         * value.
         */
        protected String loadMusicInfo(String... params) {
            if (this.isCancelled()) {
                return null;
            }
            if (mediaPlayer != null) {
                stopMusic();
            }
            if (NetworkUtil.isConnected(context)) {
                MoodApi api = new MoodApi(context);
                MoodMusic music = api.getMoodMusic(new RequestParams(),
                        StringUtil.toJid(
                                LoginConfigManager.getLoginConfig(context).getUserName(),
                                AppConstants.USER_DOMAIN)
                );
                if (music != null) {
                    musicTitle = music.getTitle();

                    musicUrl = LoginConfigManager.getFullUrl(music.getUrl());
                }
                return "success";
            } else {
                return "no_net";
            }

        }

        protected void onMusicInfoLoaded(String result) {
            super.onPostExecute(result);
            dismissDialog();
            if (this.isCancelled()) {
                return;
            }
            if (result.equals("success")) {
                if (musicUrl != null) {
                    moodContentCountText.setText(musicTitle);
                    if (musicWanted) {
                        musicPlayImage.startAnimation(musicRotateAnim);
                        playMusic(musicUrl);
                    } else {
                        musicPlayImage.clearAnimation();
                        musicPlayImage.setVisibility(View.GONE);
                        musicStopImage.setVisibility(View.VISIBLE);
                        musicPlaying = false;
                        pauseMusic();
                    }
                    // Tapping the spinning play image pauses only while music is playing, and
                    // swaps it for the stop image.
                    musicPlayImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // 正在播放才去暂停
                            if (musicPlaying) {
                                musicPlayImage.clearAnimation();
                                musicPlayImage.setVisibility(View.GONE);
                                musicStopImage.setVisibility(View.VISIBLE);
                                musicPlaying = false;
                                pauseMusic();
                            }
                        }
                    });

                    // In musicMode 0, which declining the non-wifi prompt sets, the stop image
                    // cannot be tapped, so music stays off.
                    if (musicMode == 0) {
                        musicStopImage.setEnabled(false);
                    } else if (musicMode == 1) {
                        musicStopImage.setEnabled(true);
                    }
                    // Tapping the stop image needs a connection. The first tap starts a fresh
                    // player. Later taps resume the existing player, or start again from musicUrl
                    // when onPause has released it.
                    musicStopImage.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (NetworkUtil.isConnected(context)) {
                                if (!musicPlaying) {
                                    musicPlaying = true;
                                    musicPlayImage.setVisibility(View.VISIBLE);
                                    if (musicFirstPlay) {
                                        musicFirstPlay = false;
                                        playMusic(musicUrl);
                                    } else if (mediaPlayer != null) {
                                        resumeMusic();
                                    } else if (musicUrl != null
                                            && !StringUtil.isEmpty(musicUrl)) {
                                        playMusic(musicUrl);
                                    }
                                    musicPlayImage.startAnimation(musicRotateAnim);
                                    musicStopImage.setVisibility(View.GONE);
                                }
                            } else {
                                ToastUtil2.show(
                                        context.getResources().getString(
                                                R.string.check_connection));
                            }
                        }
                    });

                }

                // 启动动作监听
                if (shakeDetector != null) {
                    // The detector is started once the music info is in, whether or not a URL came
                    // back.
                    shakeDetector.start();
                }
            } else if (result.equals("no_net")) {
                ToastUtil2.show(
                        context.getResources().getString(
                                R.string.check_connection));
            }
        }
    }// End of async task.

    // EaseInOutInterpolator Definition.
    public class EaseInOutInterpolator implements Interpolator {
        public EaseInOutInterpolator() {
        }

        @Override
        public float getInterpolation(float input) {
            // Two parabolas meet at 0.5. The first half rises fast and flattens (0.25 maps to
            // 0.375, 0.5 to 0.5); the second starts flat and steepens to 1 (0.75 maps to 0.625, 1
            // to 1). The fade therefore changes fastest at its start and end.
            if (input < 0.5f) {
                input *= 2f;
                return -0.5f * (input * (input - 2));
            } else {
                return 2f * input * (input - 1f) + 1f;

            }
        }
    }

    /**
     * Reload triggered by a shake. It stops current playback and replaces the music timer. When
     * online, it stops the detector, shows the loading frame for type 1, and fetches a new track
     * 2000 ms later on the timer thread. Offline, only a toast appears and the detector keeps
     * running.
     */
    private void scheduleMusicLoad(int type) {
        if (mediaPlayer != null) {
            stopMusic();
        }
        musicPlayImage.clearAnimation();
        if (musicTimer != null) {
            musicTimer.cancel();
            musicTimer = new Timer();
        } else {
            musicTimer = new Timer();
        }
        if (musicTimer != null) {
            if (NetworkUtil.isConnected(context)) {
                // Stop the shake listener.
                if (shakeDetector != null) {
                    shakeDetector.stop();
                }
                if (1 == type) {
                    // Show the loading image.
                    musicFrameLayout.setVisibility(View.VISIBLE);
                    musicLoadingImage = (ImageView) musicFrameLayout
                            .findViewById(R.id.music_head);
                    ImageLoader.loadResource(MoodItemDetailActivity.this, R.drawable.music_loading,
                            musicLoadingImage);
                }
                musicTimer.schedule(new TimerTask() {

                    public void run() {
                        MoodMusic music = new MoodApi(context)
                                .getMoodMusic(new RequestParams(),
                                        StringUtil.toJid(
                                                LoginConfigManager
                                                        .getLoginConfig(context).getUserName(),
                                                AppConstants.USER_DOMAIN));
                        Message message = new Message();
                        // Both branches send what 1 with arg1 set to type, so the loading frame is
                        // hidden and the detector restarted even when no music comes back.
                        if (music != null) {
                            musicTitle = music.getTitle();
                            musicUrl = LoginConfigManager
                                    .getFullUrl(music.getUrl());
                            message.what = 1;
                            // 1代表摇一摇之后的事情
                            message.arg1 = type;
                            musicHandler.sendMessage(message);
                        } else {
                            message.what = 1;
                            // 1代表摇一摇之后的事情
                            message.arg1 = type;
                            musicHandler.sendMessage(message);
                        }
                    }
                }, 2000);
            } else {
                ToastUtil2.show(context.getResources().getString(
                        R.string.check_connection));
            }
        }
    }

    /**
     * Initialize the broadcast.
     */
    public void initBroadcast() {
        // Registers on the app's local broadcast manager; onDestroy unregisters the same receiver.
        IntentFilter filter09 = new IntentFilter(
                "mood_postrevert_action");
        AppContext.getLocalBroadcastManager().registerReceiver(
                revertReceiver, filter09);
    }

    /**
     * Order matters here. The extras are read first, and a missing one ends setup early. initViews
     * finds the views that startTanmuTimer and the adapter need. The comment list is filled only
     * after initViews, so the head refresh that initViews starts sees an empty list and asks with
     * an empty lastId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mood_item_detail);

        currentInstance = this;

        moodDatabase = MoodDao.getInstance(context);
        moodService = new MoodApi(context);

        moodItem = (MoodItem) getIntent().getSerializableExtra("MoodItemBean");
        if (moodItem == null) {
            return;
        }

        fromType = getIntent().getStringExtra("fromtype");
        if (fromType == null) {
            return;
        }

        // Leftover slots are cleared before the first tick can reserve one.
        tanmuSlots.clear();

        initViews();

        initBroadcast();

        startTanmuTimer();

        comments.clear();
        // The item's comments are copied in reverse and then sorted into MoodComment's natural
        // order.
        comments.addAll(reverseComments(moodItem));
        Collections.sort(comments);
        // The adapter keeps this comments instance. Results from tasks started in initViews arrive
        // in later main-thread turns, after the adapter exists.
        commentAdapter = new MoodCommentAdapter(
                MoodItemDetailActivity.this, comments, fromType);
        commentListView.setAdapter(commentAdapter);
    }


    /**
     * Binds the views and chooses the initial music behaviour: a first-visit prompt, autoplay on
     * wifi, a confirm dialog on other connections, or a toast offline. For other users' moods it
     * then refreshes comments from the server and wires the more button to load older ones.
     */
    private void initViews() {
        if (fromType.equals("friend") || fromType.equals("self")) {
            initTopBar(ContactManager.getInstance(context).getDisplayName(
                    moodItem.getUserId())
                    + getResources().getString(R.string.mood_wall));
        } else {
            moodItem.getUserName();
            initTopBar(moodItem.getUserName()
                    + getResources().getString(R.string.mood_wall));
        }

        headLayout = (RelativeLayout) findViewById(R.id.head_layout);

        headLayout.setOnTouchListener(new DoubleTapListener());

        commentListView = (MoodDetailListView) findViewById(R.id.comment_listView);

        friendMoodLayout = (RelativeLayout) findViewById(R.id.friend_moodcivet_layout);
        friendMoodLayout.setVisibility(View.VISIBLE);

        // The bubble container and the face view are both squares one screen width wide.
        screenWidth = ((android.view.WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth,
                screenWidth);

        containerVG = (RelativeLayout) friendMoodLayout
                .findViewById(R.id.tanmu_container1);
        containerVG.setLayoutParams(params);

        gifView2 = (ImageView) friendMoodLayout.findViewById(R.id.gif_view2);
        gifView2.setLayoutParams(params);
        int face = moodItem.getFace();
        // faceType 0 uses MOOD_FACE_GIFS and any other faceType uses MOOD_FACE_GIFS_ALT; a face
        // index of 8 or more falls back to entry 0.
        if (moodItem.getFaceType() == 0)
        {
            if (face >= 8) {
                gifView2.setImageResource(AppConstants.MOOD_FACE_GIFS[0]);
            } else {
                gifView2.setImageResource(AppConstants.MOOD_FACE_GIFS[face]);
            }
        } else {
            if (face >= 8) {
                gifView2.setImageResource(AppConstants.MOOD_FACE_GIFS_ALT[0]);
            } else {
                gifView2.setImageResource(AppConstants.MOOD_FACE_GIFS_ALT[face]);
            }
        }

        tanmuToggleButton = (Button) friendMoodLayout
                .findViewById(R.id.comment_anim_show);

        moodContentText = (EmojiTextView) friendMoodLayout
                .findViewById(R.id.mood_content);

        moodContentText.setAllowChangeFontSize(true);
        moodContentText.setShowType(1);
        moodContentText
                .setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
        moodContentText.setFontSizeType(2);

        moodContentText.setTextString(moodItem.getContent());

        commentCountText = (TextView) friendMoodLayout
                .findViewById(R.id.comment_count_text);
        moodContentCountText = (TextView) friendMoodLayout
                .findViewById(R.id.mood_content_count);

        musicFrameLayout = (FrameLayout) friendMoodLayout
                .findViewById(R.id.music_frame_layout);
        musicHeadImage = (ImageView) friendMoodLayout
                .findViewById(R.id.music_head);
        musicFrameLayout.setVisibility(View.GONE);

        moreCommentButton = (Button) findViewById(R.id.more_comment_show);

        tanmuToggleButton.setOnClickListener(buttonClickListener);

        progressBar = (ProgressBar) findViewById(R.id.pg);

        inputComponent = (InputComponent) findViewById(R.id.input_component);
        inputEditText = (EditText) inputComponent
                .findViewById(R.id.chat_content);
        inputComponent.setMode(3);
        inputComponent
                .setInputEditorActionListener(editorActionListener);
        inputComponent.setInputEditClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                inputComponent.showSoftInput();
            }
        });
        inputComponent.setChatSendBtnListener(sendClickListener);

        // Friend and own moods count the comments actually held. Other moods show the server's
        // commentCount, and a count below 10 hides the more button, matching the 10-item page
        // check in loadMoreHandler.
        if (fromType.equals("friend") || fromType.equals("self")) {
            moreCommentButton.setVisibility(View.GONE);
            if (moodItem.getComments() != null
                    && moodItem.getComments().size() > 0) {
                commentCountText
                        .setText(getResources().getString(
                                R.string.comment_number)
                                + "("
                                + moodItem.getComments().size()
                                + ")");
            } else {
                commentCountText.setText(getResources().getString(
                        R.string.comment_number)
                        + "(0)");
            }
        } else {
            commentCountText.setText(getResources().getString(
                    R.string.comment_number)
                    + "" + "(" + moodItem.getCommentCount()
                    + ")");
            if (moodItem.getCommentCount() < 10) {
                moreCommentButton.setVisibility(View.GONE);
            }
        }

        commentListView
                .setOnItemLongClickListener(commentLongClickListener);
        commentListView.setOnItemClickListener(commentItemClickListener);

        musicPlayImage = (ImageView) friendMoodLayout
                .findViewById(R.id.comment_music_img_play);
        musicStopImage = (ImageView) friendMoodLayout
                .findViewById(R.id.comment_music_img_stop);
        // 更新音乐图标动画的部分
        musicRotateAnim = AnimationUtils.loadAnimation(context,
                R.anim.mood_musictitle_rotate);
        LinearInterpolator lir = new LinearInterpolator();
        musicRotateAnim.setInterpolator(lir);

        // When the prompt flag is 1, the stored is_show_mood_prompt value becomes 2 and the
        // first-visit overlay is shown. Music stays off until the overlay's button calls
        // promptMusicPlay.
        if (getSliptSwitch().getMoodPromptFlag() == 1) {
            LoginConfigManager.putValue(context,
                    "is_show_mood_prompt", 2);
            firstInLayout = (RelativeLayout) findViewById(R.id.my_selrano_wall_detail_firstin);
            ImageView shakeImage = (ImageView) findViewById(R.id.shake_imageview);

            shakeIKnowText = (TextView) findViewById(R.id.shake_iknow_text);
            shakeImage.setImageBitmap(BitmapUtils.compressBitmap(BitmapUtils
                    .decodeResource(context.getResources(),
                            R.drawable.selrano_pic_function)));
            firstInLayout.setVisibility(View.VISIBLE);
            musicWanted = false;
            musicPlayImage.clearAnimation();
            musicPlayImage.setVisibility(View.GONE);
            musicStopImage.setVisibility(View.VISIBLE);
            shakeIKnowText.setOnClickListener(buttonClickListener);
        } else if (NetworkUtil.isConnected(context)) {
            if (NetworkUtil.isWifi(context)) {
                showProgressDialog(context.getResources().getString(
                        R.string.music_is_loading));
                musicWanted = true;
                musicPlayImage.setVisibility(View.VISIBLE);
                musicStopImage.setVisibility(View.GONE);
                musicRefresh();

            } else {
                musicWanted = false;
                musicPlayImage.setVisibility(View.GONE);
                musicStopImage.setVisibility(View.VISIBLE);
                musicPlayImage.clearAnimation();
                newAlertDialogUtil.showConfirmDialog(
                        "",
                        context.getResources().getString(
                                R.string.no_wifi_dialog),
                        context.getResources().getString(
                                R.string.cancel),
                        context.getResources().getString(
                                R.string.confirm),
                        playmusic_postListener, cancleListener);
            }
        } else {
            musicPlayImage.setVisibility(View.GONE);
            musicStopImage.setVisibility(View.VISIBLE);
            ToastUtil2.show(
                    getResources().getString(
                            R.string.check_connection));
        }
        // Only other users' moods refresh their comments from the server here; friend and own
        // moods rely on the item they were opened with.
        if (!fromType.equals("friend") && !fromType.equals("self")) {
            headRefresh();
        }
        moreCommentButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                moreCommentButton.setVisibility(View.GONE);
                new Thread(new Runnable() {
                    public void run() {
                        if (comments != null && comments.size() > 0) {

                            // The time of the first comment in sorted order serves as the paging
                            // cursor for older comments.
                            String lastId = comments.get(0).getTime();

                            // Same call as in MoodRefreshTask except for the fourth argument,
                            // which is 1 here and 0 there.
                            List<MoodComment> moreComments = moodService.getMoodReverts(
                                    null, moodItem.getMoodId(),
                                    0,
                                    1,
                                    lastId);

                            // A null result sends an empty message, so the handler restores the
                            // button.
                            if (moreComments != null) {
                                Message msg = new Message();
                                msg.obj = moreComments;
                                msg.what = 1;
                                loadMoreHandler.sendMessage(msg);
                            } else {
                                loadMoreHandler.sendEmptyMessage(0);
                            }
                        } else {
                            loadMoreHandler.sendEmptyMessage(0);
                        }
                    }
                }).start();
            }
        });
    }

    public void headRefresh() {
        try {
            if (NetworkUtil.isConnected(context)) {

                headRefreshTask = new MoodRefreshTask();
                headRefreshTask.execute(moodItem.getMoodId());
            } else {
                ToastUtil2.show(
                        context.getResources().getString(
                                R.string.check_connection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts a new MusicLoadTask and replaces the stored reference; the previous task is
     * not cancelled.
     */
    public void musicRefresh() {
        try {
            if (NetworkUtil.isConnected(context)) {
                musicLoadTask = new MusicLoadTask();
                musicLoadTask.execute();
            } else {
                ToastUtil2.show(
                        context.getResources().getString(
                                R.string.check_connection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the newest comments of a mood from the server and merges them into the shown list on
     * the main thread.
     */
    public class MoodRefreshTask extends AsyncTask<String, String, String> {
        private MoodApi moodService = null;

        private MoodDao moodDatabase = null;

        /**
         * Filled on the worker thread and read in onFetchFinished on the main thread after
         * doInBackground has returned.
         */
        List<MoodComment> fetchedComments = null;

        private String lastId = "";

        public MoodRefreshTask() {
            super();

            moodDatabase = MoodDao.getInstance(context);
            moodService = new MoodApi(context);
            fetchedComments = new ArrayList<MoodComment>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The cursor is captured on the main thread before the worker starts.
            if (comments != null && comments.size() > 0) {
                lastId = comments.get(0).getTime();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchMoods(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onFetchFinished(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            onProgressUpdated(values);
        }

        protected String fetchMoods(String... params) {
            // Stop immediately when the task was cancelled.
            if (this.isCancelled()) {
                return null;
            }

            List<MoodComment> commentsTmp = moodService
                    .getMoodReverts(null, params[0],
                            0,
                            0,
                            lastId);

            if (commentsTmp != null) {
                fetchedComments.addAll(commentsTmp);
            } else {
                // A null reply is reported as "ERROR_NET", which shows an I/O toast.
                return "ERROR_NET";
            }
            return "success";
        }

        protected void onFetchFinished(String result) {
            super.onPostExecute(result);

            if (this.isCancelled()) {
                return;
            }

            if ("success".equals(result)) {
                // Ten or more fetched comments replace the list. Fewer are merged: each fetched id
                // removes one matching old entry, then the fetched ones go to the front. With old
                // [A,B,C] and fetched [C',D], C is dropped and the list becomes [C',D,A,B] before
                // refreshViews sorts it.
                if (fetchedComments.size() >= 10) {
                    comments.clear();
                    comments.addAll(fetchedComments);
                } else {
                    if (comments != null && fetchedComments.size() > 0) {
                        for (int i = 0; i < fetchedComments.size(); i++) {
                            for (int j = comments.size() - 1; j >= 0; j--) {
                                if (comments.get(j).getCommentId()
                                        .equals(fetchedComments.get(i).getCommentId())) {
                                    comments.remove(j);
                                    break;
                                }
                            }
                        }
                        comments.addAll(0, fetchedComments);
                    }
                }

                // moodItem gets its own copy, so later in-place edits of comments do not change
                // it.
                List<MoodComment> tempComments = new ArrayList<MoodComment>();
                tempComments.addAll(comments);
                moodItem.setComments(tempComments);
                refreshViews();

            } else if ("ERROR_NET".equals(result)) {
                Logger.log(Log.DEBUG, new Object[]{
                        "dev  MoodItemDetailActivity   MoodRefreshTask  p1528  ERROR_NET"});
                ToastUtil2.show(
                        context.getResources().getString(
                                R.string.io_exception));
            }
        }

        protected void onProgressUpdated(String... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * 删除心情评论的异步实现
     */
    public class DeleteCommentTask extends AsyncTask<String, String, String> {

        private MoodDao moodDatabase = null;

        private MoodApi moodService = null;

        private boolean pending = false;

        private MoodComment comment;

        public DeleteCommentTask(MoodComment comment) {
            super();

            this.moodDatabase = MoodDao
                    .getInstance(MoodItemDetailActivity.this.context);
            this.moodService = new MoodApi(
                    MoodItemDetailActivity.this.context);

            this.comment = comment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return deleteComment(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onDeleteFinished(result);
        }

        /**
         * Sends a delete of one comment under the logged-in user's JID. Only response code 200
         * counts as success; every other outcome returns null.
         */
        protected String deleteComment(String... params) {

            List<MoodComment> deleteComments = new ArrayList<MoodComment>();
            deleteComments.add(comment);

            MoodResponse moodRevert = moodService
                    .deleteMoodReverts(new RequestParams(),
                            StringUtil.toJid(
                                    LoginConfigManager.getLoginConfig(context)
                                            .getUserName(), AppConstants.USER_DOMAIN),
                            deleteComments);

            if (moodRevert != null && moodRevert.getCode() == 200) {
                return "success";
            } else {
                return null;
            }
        }

        /**
         * The dialog opened by deleteClickListener is closed on every outcome; on failure nothing
         * else changes.
         */
        protected void onDeleteFinished(String result) {
            super.onPostExecute(result);
            if (result != null && result.equals("success")) {
                ToastUtil2.show(
                        context.getResources().getString(
                                R.string.delete_seccess));
                if (fromType != null) {
                    if (!fromType.equals("friend")
                            && !fromType.equals("self")) {
                        // For other users' moods, the comment is dropped by id from a copy and
                        // commentCount is lowered by one; the shared list is then refilled from
                        // the copy.
                        if (comments.contains(comment)) {
                            List<MoodComment> tempComments = new ArrayList<MoodComment>();
                            int commentCount = moodItem.getCommentCount();
                            tempComments.addAll(comments);
                            for (int j = 0; j < tempComments.size(); j++) {
                                if (comment
                                        .getCommentId()
                                        .equals(tempComments
                                                .get(j)
                                                .getCommentId())) {
                                    tempComments.remove(tempComments
                                            .get(j));
                                    commentCount--;
                                    break;
                                }
                            }
                            moodItem.setCommentCount(commentCount);
                            comments.clear();
                            comments.addAll(tempComments);
                            moodItem.setComments(comments);
                            refreshViews();
                        }
                    } else {
                        // For friend and own moods, the item is reloaded from MoodDao, its
                        // comments are reversed into the list, and the reloaded item becomes the
                        // activity result.
                        if (comments.contains(comment)) {
                            MoodDao moodDao = MoodDao
                                    .getInstance(context);
                            MoodItem tempMoodItem = moodDao
                                    .getMoodItem(moodItem
                                            .getMoodId());
                            moodItem = tempMoodItem;
                            comments.clear();
                            comments.addAll(reverseComments(moodItem));
                            refreshViews();
                            Intent intent = new Intent();
                            intent.putExtra("MoodItemBean",
                                    moodItem);
                            setResult(
                                    711,
                                    intent);
                        }
                    }
                }
            }

            dismissDialog();
        }
    }

    // Show comment menu when longclick.
    private void showCommentMenu(MoodComment comment) {
        // Closes any loading dialog, then shows a one-entry menu in the second dialog helper;
        // deleteClickListener closes that helper before deleting.
        dismissDialog();

        List<MenuItem2> items = new ArrayList<MenuItem2>();
        MenuItem2 item2 = new MenuItem2();
        item2.setText(context.getResources().getString(R.string.delete));
        item2.setOnClickListener(deleteClickListener);
        items.add(item2);
        ItemDialogView itemDialogView = new ItemDialogView(context);
        itemDialogView.setItems(items);
        newAlertDialogUtil1.showCustomView(itemDialogView, true);
    }

    /**
     * Runs after onCreate and on every return to the screen. The shake detector is rebuilt. If the
     * user had music on, the player is resumed, or started again from musicUrl when onPause has
     * released it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(Log.DEBUG, new Object[]{
                "dev0914   MoodItemDetailActivity  p1307   onResume  start"});

        // Register sensor listener.
        initShake();
        if (musicPlaying) {
            if (mediaPlayer != null) {
                resumeMusic();
            } else if (musicUrl != null && !StringUtil.isEmpty(musicUrl)) {
                playMusic(musicUrl);
            }
            musicPlayImage.startAnimation(musicRotateAnim);
        }
    }

    /**
     * Playback is released rather than paused, and the gate reopened, so onResume must build a new
     * player. The detector is stopped and dropped so initShake builds a fresh one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Stop current music playing.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        musicPlayImage.clearAnimation();
        // Reset the music flag.
        canPlayMusic = true;

        if (shakeDetector != null) {
            shakeDetector.stop();
            shakeDetector = null;
        }
    }

    /**
     * Releases the player, the detector and both timers, so no timer thread keeps posting to the
     * destroyed screen, then unregisters the receiver.
     */
    @Override
    protected void onDestroy() {
        // Stop current music playing.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        musicPlayImage.clearAnimation();
        // Release shake detector.
        if (shakeDetector != null) {
            shakeDetector.stop();
            shakeDetector = null;
        }
        // Release the timers.
        if (tanmuTimer != null) {
            tanmuTimer.cancel();
            tanmuTimer = null;
        }
        if (musicTimer != null) {
            musicTimer.cancel();
            musicTimer = null;
        }
        AppContext.getLocalBroadcastManager().unregisterReceiver(revertReceiver);
        if (currentInstance == this) {
            currentInstance = null;
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the header from moodItem, sorts the shared list and notifies the adapter. It then
     * sets result 711 with moodItem, so the caller receives the changed item whenever the activity
     * finishes.
     */
    private void refreshViews() {
        moodContentText.setAllowChangeFontSize(true);
        moodContentText.setShowType(1);
        moodContentText
                .setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
        moodContentText.setFontSizeType(2);
        moodContentText.setTextString(moodItem.getContent());

        if (fromType.equals("friend") || fromType.equals("self")) {
            if (moodItem.getComments() != null
                    && moodItem.getComments().size() > 0) {
                commentCountText
                        .setText(getResources().getString(
                                R.string.comment_number)
                                + "("
                                + moodItem.getComments().size()
                                + ")");
            } else {
                commentCountText.setText(getResources().getString(
                        R.string.comment_number)
                        + "(0)");
            }
        } else {
            commentCountText.setText(getResources().getString(
                    R.string.comment_number)
                    + "" + "(" + moodItem.getCommentCount()
                    + ")");
            if (moodItem.getCommentCount() < 10) {
                moreCommentButton.setVisibility(View.GONE);
            }
        }

        if (moodItem != null) {
            Collections.sort(comments);
            commentAdapter.notifyDataSetChanged();
        }

        Intent intent = new Intent();
        intent.putExtra("MoodItemBean", moodItem);
        setResult(
                711,
                intent);
    }

    /**
     * Two ACTION_DOWN events on the header within 1000 ms scroll the comment list to the top, and
     * every second press resets the counter. Presses at 0 and 700 ms scroll; presses at 0 and 1500
     * ms do nothing, and the next press starts a new pair. Returning true consumes every touch on
     * the header.
     */
    class DoubleTapListener implements View.OnTouchListener {
        int clickCount = 0;

        long firstClick = 0;

        long secondClick = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                clickCount++;
                if (clickCount == 1) {
                    firstClick = System.currentTimeMillis();
                } else if (clickCount == 2) {
                    secondClick = System.currentTimeMillis();
                    if (secondClick - firstClick < 1000) {
                        {
                            commentListView.setSelection(0);
                        }
                    }
                    clickCount = 0;
                    firstClick = 0;
                    secondClick = 0;
                }
            }
            return true;
        }
    }

    /**
     * 发送评论，把信息包装成MoodRevert并加入到日志中，通知推送服务发送给后台并通知更新界面
     */
    private void sendComment() {
        // Newlines become <br> before measuring, so the length is taken on the converted text.
        String content = inputComponent.getInputContent()
                .replaceAll("\n", "<br>");
        if (content.equals("")) {
            return;
        }
        int len = StringUtil.getLength(content);
        // Over-length input stays in the field, and a toast reports the limit and the excess: a
        // limit of 140 with a measured length of 150 reports 10.
        if (len <= getResources().getInteger(
                R.integer.mood_comment_length)) {
            postMoodRevert(moodItem, content);
            inputComponent.setInputContent("");
        } else {
            int exceeded = len
                    - getResources().getInteger(
                    R.integer.mood_comment_length);
            ToastUtil2.show(String.format(context
                            .getResources().getString(R.string.send_words_limit),
                    getResources().getInteger(
                            R.integer.mood_comment_length),
                    exceeded));
        }
    }

    /**
     * 更新评论后，本地把评论信息添加到日志comment中，更新日志的MoodReverts列表，并更新界面
     */
    public void localRevertAdd(MoodComment moodRevert) {
        // Comments for other moods are ignored. The copy is taken from moodItem's list before
        // comments is cleared, because that list may be comments itself, and clearing first would
        // empty the source of the copy.
        if (moodRevert.getMoodId().equals(moodItem.getMoodId())) {
            List<MoodComment> tempComments = new ArrayList<MoodComment>();
            tempComments.addAll(moodItem.getComments());
            tempComments.add(moodRevert);
            moodItem.setComments(tempComments);
            comments.clear();
            comments.addAll(tempComments);
            refreshViews();
        }
    }

    /**
     * Removes the first comment with the same id from a copy of moodItem's comments, for this mood
     * only, and rebuilds the shared list from the copy the same way as localRevertAdd.
     */
    public void localRevertDel(MoodComment moodRevert) {
        if (moodRevert.getMoodId().equals(moodItem.getMoodId())) {
            List<MoodComment> tempComments = new ArrayList<MoodComment>();
            tempComments.addAll(moodItem.getComments());
            for (int i = 0; i < tempComments.size(); i++) {
                if (tempComments.get(i).getCommentId()
                        .equals(moodRevert.getCommentId())) {
                    tempComments.remove(i);
                    break;
                }
            }
            moodItem.setComments(tempComments);
            comments.clear();
            comments.addAll(tempComments);
            refreshViews();
        } else {
            return;
        }
    }

    /**
     * Builds a comment for the mood; friend and own moods are stored locally and
     * sent by the service, other moods are posted to the server directly.
     */
    public void postMoodRevert(MoodItem item, String content) {
        if (fromType != null) {
            // Each comment gets the current time, the logged-in JID in lower case, state 0 and a
            // random UUID as its id, so a local comment can be found by id before the server knows
            // it.
            String time = DateUtil.formatTime(Calendar.getInstance().getTimeInMillis());
            MoodComment moodRevert = new MoodComment();
            moodRevert.setContent(StringUtil.convertContent(content));
            moodRevert.setTime(time);
            moodRevert.setUserId(StringUtil.toJid(
                    LoginConfigManager.getLoginConfig(context).getUserName(),
                    AppConstants.USER_DOMAIN).toLowerCase());
            moodRevert.setMoodId(item.getMoodId());
            moodRevert.setState(0);
            moodRevert.setCommentId(UUID.randomUUID().toString());
            // Reply fields are set only when a target was chosen and its lower-cased user name
            // differs from the login name, so replying to oneself yields a plain comment.
            if (replyToId != null && !replyToId.isEmpty()
                    && !StringUtil.getUserNameFromJid(replyToId).toLowerCase().equals(
                    LoginConfigManager.getLoginConfig(context).getUserName())) {
                moodRevert.setReplyToId(replyToId);
                moodRevert.setReplyToName(replyToName);
            }
            // Other users' moods post straight to the server on a worker thread, and sendHandler
            // adds the comment to the screen only after a 200 response. Offline, no message is
            // sent at all.
            if (!fromType.equals("friend") && !fromType.equals("self")) {
                MoodApi moodApi = new MoodApi(context);
                new Thread(new Runnable() {
                    public void run() {
                        if (NetworkUtil.isConnected(context)) {
                            List<MoodComment> moodReverts = new ArrayList<MoodComment>();
                            moodReverts.add(moodRevert);
                            MoodResponse response = moodApi.postMoodReverts(null,
                                    StringUtil.toJid(
                                            LoginConfigManager.getLoginConfig(context)
                                                    .getUserName(), AppConstants.USER_DOMAIN),
                                    moodReverts);
                            Message message = new Message();
                            if (response != null && response.getCode() == 200) {
                                message.what = 1;
                                message.obj = moodRevert;
                                sendHandler.sendMessage(message);
                            } else {
                                sendHandler.sendEmptyMessage(0);
                            }
                        }
                    }
                }).start();
            } else {
                // Friend and own moods show the comment at once from the local copy and notify
                // both mood fragments. The service is started only when online; otherwise the
                // comment stays stored locally.
                moodDatabase.insertRevert(moodRevert);
                localRevertAdd(moodRevert);
                if (MyMoodFragment.getInstance() != null) {
                    MyMoodFragment.getInstance().onRevertChanged(moodRevert);
                }
                if (FriendMoodFragment.getInstance() != null) {
                    FriendMoodFragment.getInstance().onRevertChanged(moodRevert);
                }
                if (NetworkUtil.isConnected(context)) {
                    Intent intent = new Intent(context,
                            MoodPostRevertService.class);
                    context.startService(intent);
                } else {
                    ToastUtil2.show(
                            context.getResources().getString(
                                    R.string.check_connection));
                }
            }
        }
    }

    /**
     * 暂留。
     */
    public void startVibrato() {
    }

    private void refreshComments() {
    }

    /**
     * Returns a reversed copy and leaves the item's own list untouched.
     */
    private List<MoodComment> reverseComments(MoodItem item) {
        // Reverse the comments sequence.
        List<MoodComment> newComments = new ArrayList<MoodComment>();
        newComments.addAll(item.getComments());
        Collections.reverse(newComments);
        return newComments;
    }

    /**
     * Inflates one bubble for a comment, loads its avatar and adds it invisibly to the container.
     * After layout it measures the bubble's width and positions it, then fades it in, holds it for
     * MOOD_TANMU_DELAY, fades it out and removes it, releasing its slot.
     */
    private void showTanmuComment(MoodComment comment, MoodItem item, String userId,
                                  String content, final float fontSize, int fontColor,
                                  final int topOffset, final long duration) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout friendCircleComment = (RelativeLayout) inflater.inflate(
                R.layout.mood_comment_item, null);
        final EmojiTextView friendCircleCommentTV = (EmojiTextView) friendCircleComment
                .findViewById(R.id.comment_txt);
        friendCircleCommentTV
                .setBackgroundResource(R.drawable.alert_item_login_style);
        final CircleImageView headIcon = (CircleImageView) friendCircleComment
                .findViewById(R.id.comment_icon);
        friendCircleCommentTV.setAllowChangeFontSize(true);
        friendCircleCommentTV.setShowType(1);
        friendCircleCommentTV
                .setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
        friendCircleCommentTV.setFontSizeType(2);
        friendCircleCommentTV.setTextString(content);

        // Friend and own moods, and one's own comments elsewhere, load the avatar by user id.
        // Other commenters use the comment's avatar URL, or the default picture when that is
        // empty.
        if (fromType != null) {
            if (fromType.equals("friend") || fromType.equals("self")) {
                BitmapUtils.loadAvatar(context, userId, headIcon,
                        R.drawable.pin_person_nophoto_74);
            } else if (comment.getUserId().equalsIgnoreCase(StringUtil.toJid(
                    LoginConfigManager.getLoginConfig(context).getUserName(),
                    AppConstants.USER_DOMAIN))) {
                BitmapUtils.loadAvatar(context, userId, headIcon,
                        R.drawable.pin_person_nophoto_74);
            } else {
                String url = comment.getAvatarUrl();

                if (url != null && !StringUtil.isEmpty(url)) {
                    ImageLoader.loadUrl(context, url, headIcon);
                } else {
                    ImageLoader.loadResource(context,
                            R.drawable.pin_person_nophoto_74, headIcon);
                }
            }
        }

        friendCircleComment.clearAnimation();

        // Receives the measured width from the post below. Positioning has to wait for it, because
        // a view that has not been laid out reports width 0.
        Handler tmpHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.topMargin = topOffset;

                    // The offset is stored on the text view so that the fade-out listener can
                    // release exactly this slot.
                    friendCircleCommentTV.setTag(topOffset);
                    // 如果出现顶距小于2
                    if (Math.abs(topOffset) < DensityUtils
                            .dpToPx(getResources(), 2)) {
                        params.topMargin = DensityUtils
                                .dpToPx(getResources(), 2);
                    } else {
                        params.topMargin = topOffset;
                    }

                    // msg.arg1 is the bubble width; a random left margin under 10 dp is raised to
                    // 10 dp.
                    int leftMarginRandom = randomOffset(msg.arg1);
                    if (Math.abs(leftMarginRandom) < DensityUtils
                            .dpToPx(getResources(), 10)) {
                        params.leftMargin = DensityUtils
                                .dpToPx(getResources(), 10);
                    } else {
                        params.leftMargin = leftMarginRandom;
                    }

                    // This block sets topMargin last, so it decides the value applied. Offsets
                    // above screenWidth − 30 are pulled back, by 5 more for two-line text, and all
                    // others use topOffset as given.
                    if (Math.abs(topOffset) > screenWidth - 30) {
                        if (friendCircleCommentTV != null
                                && friendCircleCommentTV.getLineCount() == 2) {
                            params.topMargin = DensityUtils.dpToPx(getResources(),
                                    screenWidth - 30 - 5);
                        } else {
                            params.topMargin = DensityUtils.dpToPx(getResources(),
                                    screenWidth - 30);
                        }
                    } else {
                        params.topMargin = topOffset;
                    }

                    friendCircleComment.setLayoutParams(params);
                    friendCircleComment.setVisibility(View.VISIBLE);
                    // Show up, stay a while.
                    Animation showAnim = createTranslateAnim(
                            MoodItemDetailActivity.this.context,
                            AppContext.MOOD_TANMU_ANIN_DURATION, 1);
                    friendCircleComment.startAnimation(showAnim);
                    final Animation hideAnim = createTranslateAnim(
                            MoodItemDetailActivity.this.context,
                            AppContext.MOOD_TANMU_ANIN_DURATION, 0);
                    showAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            // Once the fade-in ends, the bubble stays for MOOD_TANMU_DELAY before
                            // it fades out.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    friendCircleComment.startAnimation(hideAnim);
                                }
                            }, AppContext.MOOD_TANMU_DELAY);
                        }
                    });

                    hideAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            // Removing the view and its slot together lets pickTanmuSlot hand that
                            // offset out again.
                            containerVG
                                    .removeView(friendCircleComment);
                            int removeTag = (Integer) friendCircleCommentTV
                                    .getTag();
                            tanmuSlots.remove(removeTag);
                        }
                    });
                }// End of message judgement.
            }// End of handle message loop.
        };

        // A bubble is shown only while the container holds fewer bubbles than the mood has
        // comments, and fewer than 6. Otherwise the slot reserved by pickTanmuSlot is released at
        // once and nothing is added: with 2 comments and 2 bubbles on screen, a third tick is
        // skipped.
        if (containerVG.getChildCount() < item.getComments().size()) {
            if (containerVG.getChildCount() < 6) {
                containerVG.addView(friendCircleComment);
                friendCircleComment.setVisibility(View.INVISIBLE);
                friendCircleComment.post(new Runnable() {
                    public void run() {
                        int commentWidth = friendCircleComment.getWidth();
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = commentWidth;
                        tmpHandler.sendMessage(msg);
                    }
                });
            } else {
                tanmuSlots.remove(topOffset);
            }
        } else {
            tanmuSlots.remove(topOffset);
        }

    }

    /**
     * Runs on the bubble timer thread. Display width and column count are computed once and
     * cached; the count is the width divided by 50 dp, and a screen narrower than 50 dp throws. A
     * slot is a random column index times the column width. For example, 1080 px at 3× density
     * gives 7 columns of 154 px and slots 0, 154 … 924, which showTanmuComment uses as top
     * offsets.
     */
    private int pickTanmuSlot() {
        if (displayWidth == 0) {
            displayWidth = ((android.view.WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getWidth();
        }
        if (tanmuColumnCount == 0) {
            tanmuColumnCount = displayWidth / DensityUtils.dpToPx(getResources(), 50);
            if (tanmuColumnCount == 0) {
                throw new RuntimeException(
                        "Not enough space to show text.");
            }
        }
        // Try a few random columns that are not in use yet.
        int attempts = 0;
        int slot;
        // Up to eleven random draws look for a free slot and reserve it. If every draw hits a
        // taken slot, the last one is returned without being added to the set.
        do {
            slot = (int) (Math.random() * tanmuColumnCount)
                    * (displayWidth / tanmuColumnCount);
            if (!tanmuSlots.contains(slot)) {
                tanmuSlots.add(slot);
                break;
            }
        } while (++attempts <= 10);

        return slot;
    }

}// End of acitivity.
