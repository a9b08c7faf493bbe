package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.chat.ChatAdapter;
import com.raltarel.civetphone.app.service.openfire.OpenServiceBinder;
import com.raltarel.civetphone.app.service.openfire.OpenServiceCallback;
import com.raltarel.civetphone.data.dao.ActionMenuService;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.GroupMember;
import com.raltarel.civetphone.model.bean.message.MessageTarget;
import com.raltarel.civetphone.model.bean.ChatRoom;
import com.raltarel.civetphone.model.bean.ChatGroup;
import com.raltarel.civetphone.util.ChatUtil;
import com.raltarel.civetphone.util.dialog.DialogHelper;
import com.raltarel.view.widget.ChatExpressionView;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import com.raltarel.view.widget.input.ChooseItem;
import com.raltarel.view.widget.input.InputComponent;
import com.raltarel.view.widget.input.MenuComponent;
import com.raltarel.view.widget.ChatPanel;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * Lint's NewApi check is switched off for the whole class, so any call above the minimum SDK must
 * be version-guarded by hand.
 */
@SuppressLint("NewApi")
public class ChatActivity extends SwipeBaseActivity {

    /**
     * Inner, non-static class, so it holds a reference to this activity for as long as it stays
     * registered.
     */
    private class EmojiRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions lead to the same rebuild and every other action is ignored. The
            // constant is on the left, so a null action simply fails the match.
            if ("action_emoji_refresh".equals(action) || "action_emoji_download".equals(action)) {
                ChatActivity.this.initEmojiUILayout();
            }
        }
    }

    /**
     * Static, with only a weak reference to the activity, so a message still in the queue does not
     * keep a finished activity alive.
     */
    private static class MemberRefreshHandler extends Handler {
        WeakReference<ChatActivity> activityRef;

        public MemberRefreshHandler(ChatActivity activity){
            // The handler binds to the Looper of the thread that constructs it, so it must be
            // created on a thread that has one, normally the main thread.
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatActivity act = activityRef.get();
            // The activity may already have been collected by the time the message runs; in that
            // case the message is dropped.
            if(act==null){
                return;
            }

            // Only code 1 triggers the member refresh, and any other code is ignored.
            if(msg.what==1){
                act.refreshMember2();
            }
        }
    }

    public static final long ANIMATION_TIME_INTERVAL = 250L;
    /**
     * Static fields are shared by every ChatActivity instance and outlive any single one, so
     * values left by one screen are seen by the next.
     */
    private static ChatActivity instance;
    public static String civetmail_id;
    public static String fromRoomId;
    /**
     * Public, static and mutable, so any class can change this list, and changes are seen across
     * all instances.
     */
    public static ArrayList<IMMessage> messageList;
    /**
     * Built once when the class loads. getDataDirectory() gives "/data", so the result is
     * "/data/data/com.raltarel.civetphone/cache/".
     */
    public static String folderPath = Environment.getDataDirectory().getAbsolutePath()
            + "/data/com.raltarel.civetphone/cache/";
    public static boolean isShareMyLocation2 = false;
    private static int pageSize = 10;
    private static String tempAudioFileName = "tmp.mp3";
    private static String voiceFileName = "VoiceMessage.mp3";
    /**
     * A single flag for all instances, so only one voice playback state is tracked at a time.
     */
    private static boolean isVoicePlaying = false;
    protected static String shareStatus = "";
    private static int totalInShare2 = 0;
    public static boolean isShareLocation = false;
    public static boolean isSendLocationMsg = true;
    private static long lastActionTime = 0L;
    /**
     * Parsed once and shared. Because "text/plain" is well formed, parse returns a non-null value.
     */
    public static final MediaType JSON = MediaType.parse("text/plain");
    private String shareTarget;
    private String myJid;
    private ImageView recordIconView;
    private LinearLayout bottomLayout;
    private boolean isVisible;
    private ArrayAdapter<String> functionAdapter;
    private ImageButton chooseLeftButton;
    private ListView messageListView;
    protected String targetJid;
    private TextView unreadText;
    private TextView jumpToBottomText;
    private TextView recordHintText;
    private TextView audioCountDownView;
    public MenuComponent menuComponent;
    private Timer voiceTimer;
    private Rect visibleRect;
    private ClipboardManager clipboardManager;
    // 录音提示弹框
    private ConstraintLayout recordDialogLayout;
    private TextView recordDialogText;
    private ImageView recordDialogIcon;
    private TextView recordDialogHint;
    private SensorManager sensorManager;
    private ChatExpressionView expressionView;
    private ChatPanel expressionPanel;
    private ViewGroup rootView;
    private TextView titleNameView;
    private List<IMMessage> messages;
    private int scrollPosition;
    private boolean inEditMode;
    private int scrollOffset;
    private int unreadCount;
    private String draftContent;
    private RelativeLayout jumpToBottomLayout;
    private ImageButton chatChangeButton;
    private ImageButton actionChangeButton;
    private InputComponent inputComponent;
    private TextView atLayoutPromptTextView;
    private TextView shareLocationText;
    private ImageView shareLocationIcon;
    private SwipeRefreshAndLoadMoreLayout refreshLayout;
    private ChatGroup chatGroup;
    private Button bundleButton;
    private ImageView closeButton;
    private RelativeLayout atLayout;
    private RelativeLayout navLayout;
    private TextView navTitleText;
    private RelativeLayout mapLayout;
    private TextView locationTargetNameView;
    //当前播放的语音消息
    private IMMessage playingMessage;
    private boolean recallFlag;
    private ImageView phoneReceiverView;
    private TextView receiverModeText;
    private SharedPreferences prefs;
    private LinearLayout networkErrorLayout;
    private LinearLayout chatTopLayout;
    private String publicId;
    private String defaultMenuId;
    private MessageTarget callMessage;
    private RelativeLayout unreadLayout;
    private LinearLayout securityImageLayout;
    private String replyMsgId;
    private String checkImageExtra;
    private DialogHelper dialogHelper;
    private DialogHelper confirmDialogUtil;
    private ChatUtil chatUtil;
    //contentObserver监听数据库变化
    private ChatContentObserver contentObserver;
    private CountDownTimer recordCountdown;
    private String nickName;
    private String lastChatJid;
    private ImageButton actionButton;
    private Button chooseRightButton;
    private ChatRoom chatRoomInfo;
    private FileInputStream audioInputStream;
    private ActionMenuService actionMenuService;
    private List<ChooseItem> menuItems;
    Intent launchIntent;
    ImageView popupImage;
    private AppContext appContext;
    private int searchId = 0;
    /**
     * Declared final, so every constructor must assign it exactly once, and it cannot change
     * afterwards.
     */
    private final int maxCount;
    private final int maxSize;
    public boolean showCount;
    private List<String> selectedIds;
    protected String chatName;
    protected String chatJid;
    protected String shareContent;
    protected ArrayList<String> selectedPaths;
    protected HashMap<String, String> allShareMap;
    boolean autoPlayNext;
    Timer refreshTimer;
    Drawable placeholderDrawable;
    List<String> atList;
    private boolean isFriendChat;
    private boolean isGroupChat;
    private int pendingCount;
    private List<GroupMember> groupMembers;
    private List<IMMessage> forwardMessages;
    View.OnClickListener alarmClickListener;
    private Boolean compressImage;
    private Handler loadHandler;
    List<IMMessage> messageItems;
    private ChatAdapter chatAdapter;
    private boolean firstPageSkipped;
    private boolean atBottom;
    private int countToSkip;
    private ArrayList<String> imagePaths;
    private int selectedPosition;
    private ArrayMap<String, Integer> positionMap;
    private boolean hasLockView;
    private int totalCount;
    Handler fetchHandler;
    Handler refreshHandler;
    OpenServiceCallback openServiceCallback;
    private int imageLoaderUpdateCount;
    private boolean keepAtBottom;
    private String cameraSavePath;
    private MediaPlayer mediaPlayer;
    private MediaRecorder mediaRecorder;
    private ArrayList<String> pickedFiles;
    private int recordSeconds;
    public View.OnClickListener gifEmojiClickListener;
    private boolean isRecording;
    private String recordFilePath;
    private Sensor proximitySensor;
    private AudioManager audioManager;
    private boolean isSpeakerOn;
    private long recordStartTime;
    private long recordEndTime;
    private boolean recordCanceled;
    private ViewPager emojiPager;
    /**
     * This adapter is a nested type of this class.
     */
    private ChatActivity.EmojiPageAdapter pagerAdapter;
    private int[] pageBackgrounds;
    private List<View> pageViews;
    View.OnClickListener shareClickListener;
    private EmojiRefreshReceiver emojiRefreshReceiver;
    private String launchMode;
    private ArrayList<String> forwardIds;
    View.OnClickListener shareClickListener2;
    private IMMessage replyMessage;
    /**
     * Final, so the same Runnable object is reused for every post. Because the reference never
     * changes, a queued copy can still be removed by that reference.
     */
    private final Runnable scrollToBottomRunnable;
    private final Runnable refreshRunnable;
    private boolean activityIsInit;
    private String pushMsg;
    private List<IMMessage> pendingMessages;
    private int firstMsgId;
    private OpenServiceBinder connectionService;
    ServiceConnection serviceConnection;
    public Handler uPLoaderImageHandle;
    private Map<String, Integer> countDownMap;
    private View.OnClickListener jumpClickListener;
    private Handler messageHandler;
    private BroadcastReceiver messageReceiver;
    private View.OnClickListener sendBtnListener;
    private View.OnClickListener voiceBtnListener;
    private View.OnClickListener emojiBtnListener;
    /**
     * Final like the other runnables, so the one instance can be posted again and removed by
     * reference.
     */
    private final Runnable recordTimeRunnable;
    private View.OnClickListener moreBtnListener;
    private AdapterView.OnItemClickListener functionItemClickListener;
    private View.OnFocusChangeListener inputFocusListener;
    private View.OnClickListener actionChangeButtonClickListener;
    private InputComponent.TagListener inputTagListener;
    private Handler voiceHandler;
    private SensorEventListener sensorListener;
    private MediaPlayer.OnCompletionListener completionListener;
    public View.OnClickListener msgClickListener;
    private BroadcastReceiver jsMsgReceiver;
    private BroadcastReceiver connectReceiver;
    private BroadcastReceiver locationReceiver;
    private Handler scrollHandler;
    private View.OnKeyListener textEnterListener;
    private View.OnClickListener cancelClickListener;
    private File latestPicFile;
    private String latestPicPath;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;
    private View.OnTouchListener voiceTouchListener;
    private DialogInterface.OnClickListener confirmListener;
    private View.OnClickListener titleClickListener;
    private CompoundButton.OnCheckedChangeListener checkChangeListener;
    private View.OnClickListener headClickListener;
    private View.OnLongClickListener headLongClickListener;
    /**
     * Final, so this handler is fixed for the activity's lifetime and must be set in every
     * constructor.
     */
    final Handler uiHandler;
    private Handler memberHandler2;
    private DialogInterface.OnClickListener cannotShareListener;
    private View.OnClickListener pushClickListener;
    private View.OnClickListener topClickListener;
    private View.OnClickListener networkClickListener;
    private boolean atScrollEnable;
    /**
     * Final, and it holds the activity only weakly. Messages sent through it after the activity is
     * gone are dropped.
     */
    private final MemberRefreshHandler memberHandler;
    private OkHttpClient httpClient;
    private String fileId;
    private View.OnClickListener locationClickListener;
    private Handler locationHandler;
    Handler delayHandler;
}
