package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.constraint.ConstraintLayout;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.chat.data.model.card.InviteType;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.chat.ChatAdapter;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.service.openfire.OpenServiceBinder;
import com.raltarel.civetphone.app.service.openfire.OpenServiceCallback;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.civetphone.app.ui.map.CardGoogleMapActivity;
import com.raltarel.civetphone.app.ui.map.CardMapActivity;
import com.raltarel.civetphone.app.ui.map.MapInfo;
import com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy;
import com.raltarel.civetphone.config.AppConstants;
import com.raltarel.civetphone.data.dao.ChatRoomManager;
import com.raltarel.civetphone.data.dao.ChooseItemDao;
import com.raltarel.civetphone.data.dao.ContactManager;
import com.raltarel.civetphone.data.dao.MessageDao;
import com.raltarel.civetphone.data.dao.PublicAccountManager;
import com.raltarel.civetphone.data.dao.VCardManager;
import com.raltarel.civetphone.data.request.MessageQueue;
import com.raltarel.civetphone.data.request.ScreenshotUploader;
import com.raltarel.civetphone.log.Logger;
import com.raltarel.civetphone.model.bean.ChatGroup;
import com.raltarel.civetphone.model.bean.GroupMember;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.model.bean.body.ChatMessage;
import com.raltarel.civetphone.model.bean.body.ContactMessage;
import com.raltarel.civetphone.model.bean.body.DocMessageBody;
import com.raltarel.civetphone.model.bean.body.EmojiMessage;
import com.raltarel.civetphone.model.bean.body.MediaMessage;
import com.raltarel.civetphone.model.bean.body.MessageBody;
import com.raltarel.civetphone.model.bean.body.MessageTarget;
import com.raltarel.civetphone.model.bean.body.MessageText;
import com.raltarel.civetphone.model.bean.body.ScreenshotMessage;
import com.raltarel.civetphone.model.bean.body.TextMessage;
import com.raltarel.civetphone.model.params.RequestParams;
import com.raltarel.civetphone.util.BitmapUtils;
import com.raltarel.civetphone.util.ChatUtil;
import com.raltarel.civetphone.util.DateUtil;
import com.raltarel.civetphone.util.LoginConfigManager;
import com.raltarel.civetphone.util.NetworkUtil;
import com.raltarel.civetphone.util.PermissionUtils;
import com.raltarel.civetphone.util.StringUtil;
import com.raltarel.civetphone.util.dialog.DialogHelper;
import com.raltarel.civetphone.util.file.FileCopier;
import com.raltarel.civetphone.util.parser.MessageParser;
import com.raltarel.civetphone.util.transfer.TransferProgress;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import com.raltarel.view.widget.ToastUtil2;
import com.raltarel.view.widget.emoji.bean.EmojiItem;
import com.raltarel.view.widget.input.ChooseItem;
import com.raltarel.view.widget.input.ChooseTodoView;
import com.raltarel.view.widget.input.InputComponent;
import com.raltarel.view.widget.input.MenuComponent;
import com.raltarel.view.widget.message.MessageItem;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import okhttp3.OkHttpClient;

import org.jivesoftware.smack.util.StringUtils;

@SuppressLint("NewApi")
public class ChatActivity extends SwipeBaseActivity {
    private static ChatActivity instance;
    /**
     * Built from the data directory. With the usual "/data" this gives
     * "/data/data/com.raltarel.civetphone/cache/", and the trailing "/" lets file names be appended
     * directly.
     */
    public static String folderPath = Environment.getDataDirectory().getAbsolutePath()
            + "/data/com.raltarel.civetphone/cache/";
    /**
     * Static, so the sharing state outlives this activity and is shared by every chat screen.
     */
    public static boolean isShareMyLocation2 = false;
    private static int pageSize = 10;
    /**
     * Fixed names mean only one recording and one playback temp file exist at a time. A new
     * recording overwrites the previous file.
     */
    private static String tempAudioFileName = "tmp.mp3";
    private static String voiceFileName = "VoiceMessage.mp3";
    protected static String shareStatus = "";
    private static int totalInShare = 0;
    private String lastChatJid;
    private String checkImageExtra;
    private LinearLayout bottomLayout;
    private boolean inEditMode;
    private ListView messageListView;
    protected String chatJid;
    private MenuComponent menuComponent;
    private Timer voiceTimer;
    private Rect voiceButtonBounds;
    private ConstraintLayout recordDialogLayout;
    private TextView audioCountDownView;
    private SensorManager sensorManager;
    private List<IMMessage> messages;
    private int unreadCount;
    private ImageButton actionChangeButton;
    private InputComponent inputComponent;
    private SwipeRefreshAndLoadMoreLayout refreshLayout;
    private ChatGroup chatRoomInfo;
    private RelativeLayout jumpToBottomLayout;
    private RelativeLayout unreadLayout;
    private IMMessage newMessage;
    private boolean firstPageSkipped;
    private LinearLayout networkErrorLayout;
    private String publicId;
    private DialogHelper dialogHelper;
    private ChatUtil multiSelectBar;
    private CountDownTimer recordCountdown;
    private ImageButton chooseLeftButton;
    private Button chooseRightButton;
    private FileInputStream audioInputStream;
    private List<ChooseItem> menuItems;
    Intent launchIntent;
    private AppContext appContext;
    private final int maxSize;
    private final int maxCount;
    public boolean showCount;
    private List<String> selectedIds;
    protected String shareRoomJid;
    protected String targetJid;
    protected String chatName;
    protected ArrayList<String> selectedPaths;
    protected HashMap<String, String> allShareMap;
    boolean autoPlayNext;
    Timer refreshTimer;
    Drawable placeholderDrawable;
    List<String> atList;
    private boolean isShortcut;
    private boolean recallFlag;
    private int pendingCount;
    private List<GroupMember> occupants;
    private List<IMMessage> forwardMessages;
    View.OnClickListener alarmClickListener;
    private Boolean compressImage;
    private Handler scrollHandler;
    List<IMMessage> messageList;
    private ChatAdapter chatAdapter;
    private boolean isGroupChat;
    private boolean isPublicAcc;
    private int scrollOffset;
    private ArrayList<String> shareJidList;
    private int maxImageArea;
    private ArrayMap<String, Integer> emojiKeywordMap;
    private boolean hasLockView;
    private int scrollPosition;
    Handler fetchHandler;
    Handler uiHandler;
    OpenServiceCallback openServiceCallback;
    private int firstMsgId;
    private boolean serviceBindPending;
    private String locationAction;
    private MediaPlayer mediaPlayer;
    private MediaRecorder mediaRecorder;
    private ArrayList<String> excludedPaths;
    private int alarmSeconds;
    public View.OnClickListener gifEmojiClickListener;
    private boolean recordCancelled;
    private String pageTag;
    private Sensor proximitySensor;
    private AudioManager audioManager;
    private boolean autoScrollEnabled;
    private long recordStartTime;
    private long recordEndTime;
    private boolean recordStarted;
    private ViewPager encryptPager;
    private EncryptPagerAdapter pagerAdapter;
    private int[] pageBackgrounds;
    private List<View> pageViews;
    View.OnClickListener dismissDialogListener;
    private EmojiRefreshReceiver emojiReceiver;
    private String backgroundPath;
    private ArrayList<String> forwardMsgIds;
    View.OnClickListener encryptImageClickListener;
    private IMMessage playingMessage;
    private final Runnable clearRefreshingRunnable;
    private final Runnable scrollToTopRunnable;
    private boolean atBottom;
    private String chooseMode;
    private List<IMMessage> pendingMessages;
    private int pendingShare;
    private OpenServiceBinder connectionService;
    ServiceConnection openServiceConnection;
    public Handler uPLoaderImageHandle;
    private Map<String, Integer> countDownMap;
    private View.OnClickListener productListClickListener;
    private Handler refreshHandler;
    private BroadcastReceiver connectivityReceiver;
    private View.OnClickListener shareClickListener;
    private View.OnClickListener shareClickListener2;
    private View.OnClickListener jumpClickListener;
    private final Runnable clearHighlightTask;
    private View.OnClickListener unreadClickListener;
    private AdapterView.OnItemClickListener functionItemClickListener;
    private View.OnFocusChangeListener inputFocusListener;
    private View.OnClickListener inputClickListener;
    private InputComponent.OnAtListener inputTagListener;
    private Handler sendStatusHandler;
    private SensorEventListener proximityListener;
    private MediaPlayer.OnCompletionListener audioPlayCompleteListner;
    public View.OnClickListener msgClickListener;
    private BroadcastReceiver connectReceiver;
    private BroadcastReceiver jsMsgReceiver;
    private BroadcastReceiver messageReceiver;
    private Handler memberHandler2;
    private View.OnKeyListener textEnterListener;
    private View.OnClickListener sendBtnListener;
    private File latestPicFile;
    private String latestPicPath;
    private View.OnClickListener cameraPhotoListener;
    private View.OnClickListener encryptAlarmClickListener;
    private View.OnTouchListener voiceTouchListener;
    private DialogInterface.OnClickListener confirmListener;
    private View.OnClickListener leftCancelListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private View.OnClickListener avatarClickListener;
    private View.OnLongClickListener messageLongClickListener;
    final Handler uiHandler2;
    private Handler dismissHandler;
    private DialogInterface.OnClickListener cannotShareListener;
    private View.OnClickListener batchCollectListener;
    private View.OnClickListener batchForwardListener;
    private View.OnClickListener batchDeleteListener;
    private boolean isVisible;
    private final MemberRefreshHandler memberHandler;
    private OkHttpClient httpClient;
    private String replyMsgId;
    private View.OnClickListener menuClickListener;
    private Handler progressHandler;
    Handler screenshotHandler;

    // Fires when the voice recording reaches its time limit.
    private class RefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            // This runs on the Timer's background thread. Sending to refreshHandler moves the
            // stop-and-send work onto the thread that created the handler, which is the one that
            // built this activity. The message carries no data; the handler reads none.
            Message m = new Message();
            m.setData(null);
            if (refreshHandler != null) {
                refreshHandler.sendMessage(m);
            }
        }
    }

    public ChatActivity() {
        maxSize = 50;
        maxCount = 30000;
        showCount = false;
        selectedIds = new ArrayList<>();
        shareRoomJid = "";
        targetJid = "";
        chatName = "";
        selectedPaths = new ArrayList<>();
        allShareMap = new HashMap<>();
        autoPlayNext = false;
        refreshTimer = null;
        placeholderDrawable = null;
        atList = new ArrayList<>();
        isShortcut = false;
        recallFlag = true;
        pendingCount = 0;
        occupants = null;
        forwardMessages = null;
        alarmClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomLayout.getVisibility() != View.VISIBLE) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }
        };
        compressImage = false;
        scrollHandler = new Handler();
        messageList = new ArrayList<>();
        chatAdapter = null;
        isGroupChat = false;
        isPublicAcc = false;
        scrollOffset = 250;
        shareJidList = new ArrayList<>();
        maxImageArea = 1000000;
        emojiKeywordMap = null;
        hasLockView = false;
        scrollPosition = 0;
        fetchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                String key = data.getString("key");
                int progress = data.getInt("progress");
                // Progress is stored by message id even when the row is offscreen, so a row bound
                // later still shows the current value.
                TransferProgress.progressMap.put(key, progress);
                // The lookup uses an IMMessage that has only the id set. It can only match if
                // IMMessage equality is decided by msgId.
                IMMessage imMessage = new IMMessage();
                imMessage.setMsgId(key);
                int position = messages.indexOf(imMessage);
                if (position != -1) {
                    int firstVisiblePosition = messageListView.getFirstVisiblePosition();
                    int lastVisiblePosition = messageListView.getLastVisiblePosition();
                    // Visible rows with a ProgressHolder are refreshed in place. Any other visible
                    // row forces a full redraw, and offscreen rows are left alone.
                    if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                        View view = messageListView.getChildAt(position - firstVisiblePosition);
                        if (view.getTag() instanceof MessageItem.ProgressHolder) {
                            ((MessageItem.ProgressHolder) view.getTag()).refreshProgress();
                        } else {
                            getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            }
        };
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 0 carries parallel arrays: counts[i] belongs to msgIds[i].
                if (msg.what == 0) {
                    showCount = true;
                    Bundle data = msg.getData();
                    String[] msgIds = data.getStringArray("msgIds");
                    int[] counts = data.getIntArray("counts");
                    IMMessage imMessage = new IMMessage();
                    // shareJidList is rebuilt on every count batch. It ends up holding the
                    // distinct sender jids of the messages found, in first-seen order, and
                    // screenshotHandler uses it as the receiver list.
                    shareJidList.clear();
                    ArrayList<String> jidList = new ArrayList<>();
                    for (int i = 0; i < msgIds.length; i++) {
                        imMessage.setMsgId(msgIds[i]);
                        // The position is looked up afresh for every id. A removal earlier in this
                        // loop therefore never leaves a stale index.
                        int position = messages.indexOf(imMessage);
                        if (position != -1) {
                            jidList.add(messages.get(position).getJid());
                            int count = counts[i];
                            // A count of zero or less removes the message. pendingCount goes down
                            // with it, and the lock view is hidden only when pendingCount reaches
                            // 0 and hasLockView is false.
                            if (count <= 0) {
                                messages.remove(position);
                                pendingCount--;
                                getAdapter().notifyDataSetChanged();
                                Logger.log(3, new Object[]{"ChatActivity.countHandler--------------secretcount:"
                                        + pendingCount});
                                if (pendingCount == 0 && !hasLockView) {
                                    hideLockView();
                                }
                                // showCount is cleared only when the batch held a single id. With
                                // several ids it stays true even if this one expired.
                                if (msgIds.length == 1) {
                                    showCount = false;
                                }
                                selectedIds.remove(msgIds[i]);
                            } else {
                                messages.get(position).setCountDown(count);
                                int firstVisiblePosition = messageListView.getFirstVisiblePosition();
                                int lastVisiblePosition = messageListView.getLastVisiblePosition();
                                // Only a visible row is updated, and in place through its
                                // CountHolder. For example, position 12 with first visible 10 is
                                // child 2. Offscreen rows get the new count when they are next
                                // bound.
                                if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                                    View view = messageListView.getChildAt(position - firstVisiblePosition);
                                    if (view.getTag() instanceof MessageItem.CountHolder) {
                                        ((MessageItem.CountHolder) view.getTag()).updateCount(count);
                                    }
                                }
                            }
                        }
                    }
                    if (jidList.size() > 0) {
                        for (String jid : jidList) {
                            if (!shareJidList.contains(jid)) {
                                shareJidList.add(jid);
                            }
                        }
                    }
                } else if (msg.what == 1) {
                    getAdapter().notifyDataSetChanged();
                }
            }
        };
        // AIDL callbacks arrive on binder threads. Each one only packs its arguments into a
        // Message and hands it to a Handler, so all list and view changes happen on the handler
        // thread.
        openServiceCallback = new OpenServiceCallback.Stub() {
            @Override
            public void onProgress(String key, int progress) throws RemoteException {
                Message m = new Message();
                Bundle data = new Bundle();
                data.putString("key", key);
                data.putInt("progress", progress);
                m.setData(data);
                fetchHandler.sendMessage(m);
            }

            @Override
            public void onCountChanged(String[] msgIds, int[] counts) throws RemoteException {
                // what is left at 0, which routes this message to the count branch of uiHandler.
                // The handler reads the ids from the bundle, not from obj.
                Message m = new Message();
                m.obj = msgIds;
                Bundle data = new Bundle();
                data.putStringArray("msgIds", msgIds);
                data.putIntArray("counts", counts);
                m.setData(data);
                uiHandler.sendMessage(m);
            }

            @Override
            public void onRefresh() throws RemoteException {
                // what 1 makes uiHandler do only a full redraw.
                uiHandler.sendEmptyMessage(1);
            }
        };
        firstMsgId = 0;
        serviceBindPending = true;
        locationAction = "office_open";
        mediaPlayer = null;
        mediaRecorder = null;
        excludedPaths = new ArrayList<>();
        alarmSeconds = 10;
        gifEmojiClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmojiItem emojiItem = (EmojiItem) v.getTag();
                inputComponent.setEmojiShowLayout(View.GONE);
                // The emoji panel closes even when the tapped view carries no EmojiItem.
                if (emojiItem != null) {
                    sendEmojiMsg(emojiItem);
                }
            }
        };
        recordCancelled = false;
        pageTag = "liaotianshi";
        proximitySensor = null;
        audioManager = null;
        autoScrollEnabled = true;
        recordStartTime = 0L;
        recordEndTime = 0L;
        recordStarted = false;
        encryptPager = null;
        pagerAdapter = null;
        pageBackgrounds = new int[]{R.drawable.pic_teach_talk1, R.drawable.pic_teach_talk2,
                R.drawable.pic_teach_talk3};
        pageViews = new ArrayList<>();
        dismissDialogListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogHelper != null) {
                    dialogHelper.dismiss();
                }
            }
        };
        emojiReceiver = null;
        backgroundPath = "";
        forwardMsgIds = new ArrayList<>();
        encryptImageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPublicAcc) {
                    // Toggles compressImage for normal chats only. It also changes the voice time
                    // limit and the securityMode passed to the collection picker.
                    compressImage = !compressImage;
                    updateInputMode();
                } else {
                    ToastUtil2.show(context.getResources().getString(R.string.publicno));
                }
            }
        };
        playingMessage = null;
        clearRefreshingRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    refreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        scrollToTopRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    messageListView.setSelection(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        atBottom = true;
        chooseMode = null;
        pendingMessages = new ArrayList<>();
        pendingShare = 0;
        connectionService = null;
        openServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The callback is registered for this chatJid before refreshCounts is requested,
                // so the counts it triggers already have a receiver.
                connectionService = OpenServiceBinder.Stub.asInterface(iBinder);
                try {
                    connectionService.registerCallback(chatJid, openServiceCallback);
                    connectionService.refreshCounts();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Callers must check connectionService for null. It stays null until binding
                // completes and becomes null again on disconnect.
                connectionService = null;
            }
        };
        uPLoaderImageHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The progress dialog is dismissed on every result. what 1 carries the encoded
                // image path in obj; any other value means processing failed.
                dismissProgressDialog();
                if (msg.what == 1) {
                    String encodImgPath = (String) msg.obj;
                    File file = new File(encodImgPath);
                    IMMessage message;
                    try {
                        message = createImageMessage(decodeFile(file), 1, encodImgPath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ToastUtil2.show(context.getResources().getString(R.string.picture_deal_fail));
                        return;
                    }
                    sendMsg(message);
                } else {
                    ToastUtil2.show(context.getResources().getString(R.string.picture_deal_fail));
                }
            }
        };
        countDownMap = new HashMap<>();
        productListClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Limited versions cannot open the product list. Otherwise the result returns with
                // request code 3003.
                if (!StringUtil.isLimitedVersion()) {
                    Intent intent = new Intent();
                    intent.setClass(context, ProductListActivity.class);
                    intent.putExtra("showType", 2);
                    startActivityForResult(intent, 3003);
                } else {
                    ToastUtil2.showCenter(getResources().getString(R.string.function_not_addin));
                }
            }
        };
        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs on this handler's thread when the time limit fires. It stops recording,
                // reads the whole clip into memory, deletes the file, and sends the clip Base64
                // encoded.
                stopRecode();
                if (recordCountdown != null) {
                    recordCountdown.cancel();
                }
                recordCountdown = null;
                audioCountDownView.setVisibility(View.GONE);
                // voiceTimer is nulled here. The ACTION_UP branch relies on that to skip a second
                // send.
                voiceTimer.cancel();
                voiceTimer = null;
                File audioFile = new File(folderPath, voiceFileName);
                // An empty or missing file sends nothing. The record dialog is still hidden.
                if (audioFile.length() > 0L) {
                    try {
                        InputStream fileInputStream = new FileInputStream(audioFile);
                        byte[] fileByte = new byte[(int) audioFile.length()];
                        fileInputStream.read(fileByte);
                        fileInputStream.close();
                        audioFile.delete();
                        String sendMsgStr = StringUtils.encodeBase64(fileByte);
                        MediaMessage sendMediaMessage = new MediaMessage(ChatMessage.MessageType.audio);
                        sendMediaMessage.setData(sendMsgStr);
                        // The clip was cut at the limit, so the limit is reported as its duration:
                        // alarmSeconds * 1000 (10 gives 10000 ms) with compressImage on, otherwise
                        // 30000 ms. This matches the schedule set on ACTION_DOWN.
                        if (compressImage && alarmSeconds > 0) {
                            sendMediaMessage.setDuration((long) (alarmSeconds * 1000));
                        } else {
                            sendMediaMessage.setDuration(30000L);
                        }
                        sendMediaMessage.setSender(StringUtil.getSenderName(getLoginConfig().getJid()));
                        sendBaseMessage(sendMediaMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                recordDialogLayout.setVisibility(View.GONE);
            }
        };
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // noConnectivity true means there is no network at all, and the error bar is
                // shown. Any other connectivity change hides it.
                if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    if (intent.getBooleanExtra("noConnectivity", false)) {
                        networkErrorLayout.setVisibility(View.VISIBLE);
                    } else {
                        networkErrorLayout.setVisibility(View.GONE);
                    }
                }
            }
        };
        shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newAlertDialogUtil1.dismiss();
                MapInfo mapInfo = new MapInfo("", 0.0, 0.0, "", 0L);
                openMap(mapInfo);
            }
        };
        shareClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareLocationDialog();
            }
        };
        jumpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToBottomLayout.setVisibility(View.GONE);
                // When messages arrived while the user was scrolled away, the jump goes to the
                // first of them, if it is still listed, instead of to the bottom.
                if (pendingMessages.size() > 0) {
                    IMMessage firstMessage = pendingMessages.get(0);
                    if (firstMessage != null && messages.contains(firstMessage)) {
                        scrollToPosition(messages.indexOf(firstMessage));
                    }
                } else {
                    scrollMyListViewToBottom();
                }
            }
        };
        clearHighlightTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Selects scrollPosition, then advances it by one, so each run moves one row
                    // further.
                    messageListView.setSelection(scrollPosition++);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Jumps to the first unread message. It loads a page sized by unreadCount, sorts it, puts
        // a type-7 marker row at index 0 above it, and replaces the whole list with the result.
        unreadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unreadLayout.setVisibility(View.GONE);
                firstPageSkipped = true;
                // Hidden rooms load nothing while the app is in hidden mode. The banner is still
                // dismissed.
                if (chatRoomInfo != null && chatRoomInfo.getHidden() == 1 && AppContext.isHidden()) {
                    return;
                }
                newMessage = new IMMessage();
                String sentTime = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
                newMessage.setSendTime(sentTime);
                newMessage.setConfId(chatJid);
                newMessage.setFrom(getLoginConfig().getJid().toLowerCase(Locale.ENGLISH));
                newMessage.setNickName(getLoginConfig().getNickName());
                MessageBody mb = new MessageBody();
                mb.setSender(StringUtil.getSenderName(getLoginConfig().getJid()));
                newMessage.setContent(mb.serialize());
                newMessage.setMessageType(7);
                messageList = MessageDao.getInstance(context).queryMessages(chatJid, 0, unreadCount);
                Logger.log(3, new Object[]{"trace unreadmsg size--->" + messageList.size() + "unread=--->"
                        + unreadCount});
                if (messageList != null) {
                    try {
                        // Sorting needs IMMessage to be Comparable. If sorting fails, the error is
                        // logged and the rows keep database order.
                        Collections.sort(messageList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                messageList.add(0, newMessage);
                messages = messageList;
                updateMessages(messages);
                messageListView.canScrollVertically(0);
                messageListView.smoothScrollToPosition(0);
                // The smooth scroll may not reach row 0 on its own, so setSelection(0) is forced
                // one second later.
                scrollHandler.postDelayed(scrollToTopRunnable, 1000L);
            }
        };
        functionItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Menu entries are identified by their icon resource stored as the view tag.
                // Changing an icon changes which branch runs.
                int resId = (Integer) view.getTag();
                if (resId == R.drawable.ic_messenger_meeting) {
                    sentAnalyticsEvent("Chat_ConCall");
                    SharedPreferences spf = context.getSharedPreferences("my_seeting", 0);
                    // The conference-call switch is read from preferences and defaults to on. The
                    // result is stored in inEditMode.
                    inEditMode = spf.getBoolean("UI_ConCall", true);
                    if (!inEditMode) {
                        ToastUtil2.showCenter(getResources().getString(R.string.function_not_addin));
                    } else {
                        // isUsed 0 blocks the call with the kick_out_con_call message.
                        if (ChatRoomManager.getInstance(context).getChatGroup(chatJid).getIsUsed() == 0) {
                            Logger.log(3, new Object[]{"ChatActivity.functionItemClickListener  con_meeting  isUsed = 0"});
                            ToastUtil2.show(getString(R.string.kick_out_con_call));
                            return;
                        }
                        Logger.log(3, new Object[]{"ChatActivity.functionItemClickListener  con_meeting  isUsed = 1"});
                        if (NetworkUtil.isNetworkAvailable(context)) {
                            if (!StringUtil.isFeatureClosed() && !LoginConfigManager.isGuest()) {
                                if (!isGroupChat) {
                                    VCardInfo vInfo = VCardManager.getInstance(context).getVCard(chatJid);
                                    // One-to-one calls are refused to yourself and need at least
                                    // one phone number in the peer's vCard.
                                    if (chatJid != null
                                            && StringUtil.getUserName(chatJid).equals(getLoginConfig().getJid())) {
                                        ToastUtil2.show(getString(R.string.can_not_call_yourself));
                                    } else if (vInfo != null && vInfo.getPhoneCount() > 0) {
                                        Intent intent = new Intent();
                                        intent.setClass(context, ContacterForCallActivityCopy.class);
                                        Bundle data = new Bundle();
                                        data.putString("chatToPhone", chatJid);
                                        data.putString("response", "createphonemetting");
                                        intent.putExtras(data);
                                        startActivityForResult(intent, 142);
                                    } else {
                                        ToastUtil2.show(getString(R.string.called_no_number));
                                    }
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(ChatActivity.this, LabelMemberFragmentActivityCopy.class);
                                    intent.putExtra("mode", 1);
                                    intent.putExtra("roomId", chatJid);
                                    int vipLevel = LoginConfigManager.getConfig(context).getVipLevel();
                                    intent.putExtra("from", "chatActivity");
                                    // The group member pick limit is 15 for vipLevel 1 or 2, and 5
                                    // for every other level.
                                    if (vipLevel != 2 && vipLevel != 1) {
                                        intent.putExtra("limit", 5);
                                    } else {
                                        intent.putExtra("limit", 15);
                                    }
                                    startActivity(intent);
                                }
                            } else {
                                ToastUtil2.show(getString(R.string.function_not_open));
                            }
                        } else {
                            ToastUtil2.show(getString(R.string.connect_network));
                        }
                    }
                } else if (resId == R.drawable.lock__video_new) {
                    sentAnalyticsEvent("Chat_VideoCall");
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        checkAndStartCall(false, true);
                    } else {
                        ToastUtil2.show(getResources().getString(R.string.io_exception));
                    }
                } else {
                    switch (resId) {
                        case R.drawable.function_menu_album: {
                            sentAnalyticsEvent("Chat_Picture");
                            Intent intent = new Intent();
                            intent.setClass(context, MultiChoiceAllSdcardImageAndVideoActivity.class);
                            intent.putExtra("checkImage", checkImageExtra);
                            // The picker allows at most 9 items. Request codes 0, 131, 141, 142,
                            // 2005 and 3003 in this constructor are how results come back to
                            // onActivityResult.
                            intent.putExtra("limitsize", 9);
                            intent.putExtra("from", "chat");
                            intent.putExtra("chooseType", "media");
                            startActivityForResult(intent, 0);
                            break;
                        }
                        case R.drawable.function_menu_camera:
                            sentAnalyticsEvent("Chat_Camera");
                            takePhoto();
                            break;
                        case R.drawable.function_menu_card: {
                            sentAnalyticsEvent("Chat_ContactCard");
                            Intent intent = new Intent(context, ContactsSelectActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("mode", 2);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 141);
                            break;
                        }
                        case R.drawable.function_menu_icon_collect: {
                            sentAnalyticsEvent("Chat_Favorite");
                            Intent intent = new Intent();
                            intent.setClass(context, CollectionActivity.class);
                            intent.putExtra("fromactivity", "chat");
                            intent.putExtra("securityMode", compressImage);
                            startActivityForResult(intent, 131);
                            break;
                        }
                        case R.drawable.function_menu_map_new:
                            // The location options open only when checkPermission returns true for
                            // coarse location (request code 53).
                            if (PermissionUtils.checkPermission(ChatActivity.this,
                                    "android.permission.ACCESS_COARSE_LOCATION", 53)) {
                                showLocationOptions();
                            }
                            break;
                        case R.drawable.function_menu_task_new: {
                            sentAnalyticsEvent("Chat_Task");
                            Intent intent = new Intent();
                            intent.setClass(context, WebViewActivity.class);
                            Logger.log(3, new Object[]{"dev=====================chattingJID=js>>" + chatJid});
                            intent.putExtra("url.key", AppConstants.WEB_BASE_URL
                                    + "product/iSelranoTask/index.html?type=add&roomid=" + chatJid);
                            startActivity(intent);
                            break;
                        }
                        default:
                            ToastUtil2.showCenter(getResources().getString(R.string.function_not_addin));
                            break;
                    }
                }
            }
        };
        inputFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    inputComponent.hidePanels();
                    scrollMyListViewToBottom();
                }
            }
        };
        inputClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollMyListViewToBottom();
                inputComponent.hidePanels();
            }
        };
        inputTagListener = new InputComponent.OnAtListener() {
            @Override
            public void onAt() {
                // The member list is passed only when it is already loaded and non-empty.
                // Otherwise the picker receives only roomId.
                launchIntent = new Intent(context, OccupantsActivity.class);
                Bundle data = new Bundle();
                data.putString("roomId", chatJid);
                if (occupants != null && occupants.size() > 0) {
                    data.putSerializable("totalOccpants", (Serializable) occupants);
                }
                launchIntent.putExtras(data);
                startActivityForResult(launchIntent, 2005);
            }
        };
        sendStatusHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
                // Only -1 and 1 are written as the send status, to the database and then to the
                // row.
                if (what == -1 || what == 1) {
                    ((IMMessage) msg.obj).setStatus(msg.what);
                    MessageDao.getInstance(ChatActivity.this);
                    MessageDao.updateSendStatus((IMMessage) msg.obj);
                    updateMessage((IMMessage) msg.obj);
                }
            }
        };
        proximityListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {}

            @Override
            public void onSensorChanged(SensorEvent event) {}
        };
        audioPlayCompleteListner = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The playback temp file, the proximity listener and the input stream are released
                // before any auto-play of the next clip.
                new File(folderPath + tempAudioFileName).delete();
                sensorManager.unregisterListener(proximityListener);
                playingMessage.setPlaying(false);
                try {
                    audioInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The next unplayed clip must be found before playingMessage is cleared, because
                // the lookup starts from it.
                IMMessage toAutoPlayVoiceMessage;
                if (autoPlayNext) {
                    toAutoPlayVoiceMessage = findNextUnplayedAudio(playingMessage);
                } else {
                    toAutoPlayVoiceMessage = null;
                }
                playingMessage = null;
                if (toAutoPlayVoiceMessage != null) {
                    playAudio(toAutoPlayVoiceMessage);
                } else {
                    // When the chain ends, auto-play is switched off and the list is treated as at
                    // the bottom again.
                    getAdapter().notifyDataSetChanged();
                    autoPlayNext = false;
                    atBottom = true;
                }
            }
        };
        msgClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IMMessage message = (IMMessage) view.getTag(R.id.msg_image);
                ChatMessage notification = message.getBody();
                switch (view.getId()) {
                    case R.id.audio_layout:
                        // Transcript mode 0 is disabled. This stops the list jumping to the bottom
                        // while a clip plays.
                        atBottom = false;
                        messageListView.setTranscriptMode(0);
                        autoScrollEnabled = false;
                        playAudio(message, true);
                        break;
                    case R.id.doc_layout: {
                        AppContext.message = message;
                        DocMessageBody docNotification = (DocMessageBody) notification;
                        Intent docIntent = new Intent();
                        // The type is the text after the last dot, so "a/b/report.pdf" gives
                        // "pdf". A URL without a dot is passed whole.
                        docIntent.putExtra("type", docNotification.getUrl().substring(
                                docNotification.getUrl().lastIndexOf(".") + 1, docNotification.getUrl().length()));
                        docIntent.putExtra("title", docNotification.getTitle());
                        try {
                            docIntent.putExtra("url", URLEncoder.encode(docNotification.getUrl(), "utf-8")
                                    .replaceAll("\\+", "%20")
                                    .replaceAll("%2F", "/")
                                    .replaceAll("%3A", ":")
                                    .replaceAll("%3F", "?")
                                    .replaceAll("%3D", "=")
                                    .replaceAll("%26", "&"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        docIntent.putExtra("isChat", "isChat");
                        docIntent.putExtra("action_source", 1);
                        docIntent.putExtra("collect_msg", message);
                        docIntent.setClass(context, OpenFileByFormatActivity.class);
                        startActivity(docIntent);
                        break;
                    }
                    case R.id.emoji_layout: {
                        String emojiKey = message.getMsgId();
                        Intent emojiIntent = new Intent(context, ShowEmojiActivity.class);
                        Bundle bundle = new Bundle();
                        EmojiMessage emojiNtf = (EmojiMessage) notification;
                        String path = AppConstants.APP_ROOT + File.separator + BitmapUtils.EMOJI_DIR
                                + File.separator + emojiNtf.getPackageName() + File.separator + emojiNtf.getFileName();
                        bundle.putString("from", "chat");
                        bundle.putString("path", path);
                        bundle.putString("msgKey", emojiKey);
                        bundle.putInt("res", emojiNtf.getResType());
                        bundle.putString("pakName", emojiNtf.getPackageName());
                        bundle.putString("netPath", emojiNtf.getNetPath());
                        // inorout is set to 1 only for this direction/inOut combination; otherwise
                        // the key is absent.
                        if (notification.getDirection() != 0 && message.getInOut() == 0) {
                            bundle.putInt("inorout", 1);
                        }
                        emojiIntent.putExtras(bundle);
                        startActivity(emojiIntent);
                        break;
                    }
                    case R.id.gif_layout: {
                        String gifKey = message.getMsgId();
                        Intent gifIntent = new Intent(context, ShowGifActivity.class);
                        Bundle bundle = new Bundle();
                        EmojiMessage emojiNtf = (EmojiMessage) notification;
                        String[] split = emojiNtf.getNetPath().split("/");
                        // The last path segment is kept with a leading "/". For example,
                        // ".../e/abc.gif" gives "/abc.gif", which is used only for resType 1
                        // favourites.
                        String fileName = "/" + split[split.length - 1];
                        String path = emojiNtf.getResType() == 1
                                ? AppConstants.APP_ROOT + File.separator + BitmapUtils.EMOJI_DIR
                                + File.separator + "favorite" + File.separator + fileName
                                : AppConstants.APP_ROOT + File.separator + BitmapUtils.EMOJI_DIR
                                + File.separator + emojiNtf.getPackageName() + File.separator + emojiNtf.getFileName();
                        bundle.putString("from", "chat");
                        bundle.putString("path", path);
                        bundle.putString("msgKey", gifKey);
                        bundle.putInt("res", emojiNtf.getResType());
                        bundle.putString("pakName", emojiNtf.getPackageName());
                        bundle.putString("netPath", emojiNtf.getNetPath());
                        if (notification.getDirection() != 0 && message.getInOut() == 0) {
                            bundle.putInt("inorout", 1);
                        }
                        gifIntent.putExtras(bundle);
                        startActivity(gifIntent);
                        break;
                    }
                    case R.id.ll_video_call_msg:
                    case R.id.video_call_msg_layout:
                        // Every call needs RECORD_AUDIO (54), and video calls also need CAMERA
                        // (56). The inner break leaves the switch, so a video call never falls
                        // back to audio.
                        if (PermissionUtils.checkPermission(ChatActivity.this, "android.permission.RECORD_AUDIO", 54)) {
                            if ("videoCall".equals(((MessageTarget) notification).getCallType())) {
                                if (PermissionUtils.checkPermission(ChatActivity.this, "android.permission.CAMERA", 56)) {
                                    checkAndStartCall(true, true);
                                }
                                break;
                            }
                            checkAndStartCall(true, false);
                        }
                        break;
                    case R.id.msg_image:
                    case R.id.video_image: {
                        Intent intent = new Intent(context, ChatImageActivity.class);
                        intent.putExtra("roomId", message.getConfId());
                        intent.putExtra("message", message);
                        startActivity(intent);
                        break;
                    }
                    case R.id.notifyTV: {
                        ScreenshotMessage screenshotMessage = (ScreenshotMessage) notification;
                        if (screenshotMessage.getImagePath() != null && !"".equals(screenshotMessage.getImagePath())) {
                            Intent intent = new Intent(context, ChatImageActivity.class);
                            intent.putExtra("roomId", message.getConfId());
                            intent.putExtra("message", message);
                            intent.putExtra("isScreenShot", true);
                            startActivity(intent);
                        }
                        break;
                    }
                    case R.id.reply_msg_layout:
                    case R.id.replymsg_from_content_tv: {
                        IMMessage replyMessage = MessageDao.getInstance(context)
                                .queryMessage(((MessageText) notification).getReplyMsgId());
                        // A missing or recalled (status 3) original cannot be jumped to.
                        if (replyMessage != null && replyMessage.getStatus() != 3) {
                            headRefresh(false, replyMessage.getTimestamp(), replyMessage);
                            break;
                        }
                        ToastUtil2.show(getResources().getString(R.string.reply_msg_not_exist));
                        break;
                    }
                    case R.id.share_location_layout:
                        // The share view is clickable only while someone is sharing. totalInShare
                        // is static, so its value carries across chat screens.
                        if (totalInShare > 0) {
                            view.setClickable(true);
                            showShareLocationDialog();
                            break;
                        }
                        view.setClickable(false);
                        break;
                    case R.id.vcard_layout: {
                        ContactMessage vCard = (ContactMessage) notification;
                        // Account type 1 opens the public-account detail after loading that
                        // account. All others open the friend profile.
                        if (vCard.getAccountType() == 1) {
                            String otherJID = vCard.getJid();
                            PublicAccountManager.getInstance(context).loadAccount(otherJID);
                            Intent intent = new Intent();
                            Bundle data = new Bundle();
                            intent.setClass(context, SubscribeDetailActivity.class);
                            data.putString("public_id", otherJID);
                            data.putString("sourcefrom", AppConstants.SOURCE_CHAT);
                            intent.putExtras(data);
                            startActivity(intent);
                            break;
                        }
                        Intent intent = new Intent(getApplicationContext(), FriendInfoActivity.class);
                        intent.putExtra("friendJID", vCard.getJid());
                        intent.putExtra("inviteType", InviteType.VCARD);
                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        connectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reacts only to locationAction, which is "office_open" by default.
                if (intent.getAction().equals(locationAction)) {
                    collectAppMessage();
                }
            }
        };
        jsMsgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String actionIntent = intent.getAction();
                Logger.log(3, new Object[]{"trace---chatactivity--jsMsgBroadcastReceiver---avtion---" + actionIntent});
                if (actionIntent.equals("chat_send_msg")) {
                    // Re-reads the first page from the database after a web page has sent a
                    // message.
                    messageList = MessageDao.getInstance(context).queryMessages(chatJid, firstMsgId, pageSize);
                    if (messageList != null && messageList.size() > 0 && messages != null) {
                        Logger.log(3, new Object[]{"trace---chatactivity--jsMsgBroadcastReceiver---message_pool.size()---"
                                + messages.size()});
                        // With leaveToFriend the second row of the fetched page is added, without
                        // a duplicate check, so the page must hold at least two rows. Otherwise
                        // the newest row is added if it is missing.
                        if (intent.getExtras() != null && intent.getExtras().getBoolean("leaveToFriend")) {
                            messages.add(messageList.get(1));
                        } else if (!messages.contains(messageList.get(0))) {
                            messages.add(messageList.get(0));
                        }
                        updateMessages(messages);
                    }
                }
            }
        };
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                IMMessage message = (IMMessage) intent.getParcelableExtra("immessage.key");
                IMMessage extraMessage = (IMMessage) intent.getParcelableExtra("immessage.time.stamp");
                boolean isWebrtcMessage = intent.getBooleanExtra("is_webrtc_message", false);
                Logger.log(3, new Object[]{"trace---chatactivity--receive a new message  action :" + action});
                Logger.log(3, new Object[]{"trace---chatactivity--receive a new message  isWebrtcMessage :"
                        + isWebrtcMessage});
                if ("roster.newmessage".equals(action)) {
                    Logger.log(3, new Object[]{"trace---chatactivity--receive a new message" + message.getTimestamp()});
                    Logger.log(3, new Object[]{"trace---chatactivity--receive a new message if message.getConfID()="
                            + message.getConfId()});
                    Logger.log(3, new Object[]{"trace---chatactivity--receive a new message if isShareMyLocation2="
                            + isShareMyLocation2});
                    // While we share our location, an incoming webrtc message for a chat that
                    // canShareLocation() accepts ends the share. The server call runs on its own
                    // thread to keep it off the receiver's thread.
                    if (message != null && isShareMyLocation2 && message.getConfId() != null
                            && canShareLocation()
                            && MessageParser.parse(message.getContent()).getType() == ChatMessage.MessageType.webrtc) {
                        if (NetworkUtil.isNetworkAvailable(context)) {
                            new Thread() {
                                @Override
                                public void run() {
                                    Logger.log(3, new Object[]{"ChatActivity.receiver.webrtc  when in share location chattingJID="
                                            + chatJid});
                                    boolean flag = new MessageQueue().stopShareLocation(new RequestParams(),
                                            StringUtil.toBareJid(getLoginConfig().getJid()), chatJid);
                                    Logger.log(3, new Object[]{"ChatActivity.receiver.webrtc  when in share location flag="
                                            + flag});
                                    if (flag) {
                                        isShareMyLocation2 = false;
                                    } else {
                                        Logger.log(3, new Object[]{"ChatActivity.receiver.webrtc  when in share location =failed==to  end  share"});
                                    }
                                }
                            }.start();
                        } else {
                            ToastUtil2.show(getResources().getString(R.string.io_exception));
                        }
                    }
                    // Everything past this point applies only to messages for this conversation,
                    // with confId compared against the formatted chatJid.
                    if (message != null && message.getConfId() != null
                            && message.getConfId().equals(StringUtil.formatJid(chatJid))) {
                        Logger.log(3, new Object[]{"trace---chatactivity--receive a new message if chattingJID="
                                + chatJid});
                        // Messages for a hidden room are dropped while the app is in hidden mode.
                        // The unread banner has the same check.
                        if (chatRoomInfo != null && chatRoomInfo.getHidden() == 1 && AppContext.isHidden()) {
                            Logger.log(3, new Object[]{"trace---chatactivity--receive a new message is hidden"});
                            return;
                        }
                        // Status 3 is a recall. The matching row is rewritten in place (type 2,
                        // status 3, new content), and the handler returns after the first match. A
                        // recall for a message that is not loaded is ignored.
                        if (message.getStatus() == 3) {
                            Logger.log(3, new Object[]{"trace---chatactivity--receive a new message--case MSG_RECALL"});
                            for (IMMessage item : messages) {
                                if (message.getMsgId().equals(item.getMsgId())) {
                                    item.setMessageType(2);
                                    item.setStatus(3);
                                    item.setContent(message.getContent());
                                    updateMessages(messages);
                                    pendingMessages.add(message);
                                    return;
                                }
                            }
                            return;
                        }
                        Logger.log(3, new Object[]{"trace---chatactivity--receive a new message--case MSG_RECALL  else"});
                        // A message that is already listed is ignored unless it is webrtc. Webrtc
                        // messages always reach the else branch and are shown only when the
                        // is_webrtc_message extra is true.
                        if (messages.contains(message)
                                && MessageParser.parse(message.getContent()).getType() != ChatMessage.MessageType.webrtc) {
                            Logger.log(3, new Object[]{"trace---chatactivity--receive a new message--111111111"});
                            Logger.log(3, new Object[]{"trace---chatactivity--receive a new message--messagePools contains message"});
                        } else {
                            Logger.log(3, new Object[]{"trace---chatactivity--receive a new message--00000000"});
                            if (MessageParser.parse(message.getContent()).getType() == ChatMessage.MessageType.webrtc) {
                                Logger.log(3, new Object[]{"trace---chatactivity--receive a new message  Type.webrtc :"
                                        + isWebrtcMessage});
                                if (isWebrtcMessage) {
                                    messages.add(message);
                                    updateMessages(messages);
                                    pendingMessages.add(message);
                                }
                            } else {
                                messages.add(message);
                                // The optional second parcelable is appended right after the new
                                // message.
                                if (extraMessage != null) {
                                    messages.add(extraMessage);
                                }
                                updateMessages(messages);
                                // pendingMessages collects arrivals so the jump button can scroll
                                // to the first one instead of the bottom.
                                pendingMessages.add(message);
                                // Public accounts never trigger the expression effect. Only plain
                                // text and reply text are checked.
                                if (!isPublicAcc) {
                                    ChatMessage bodyMessage = MessageParser.parse(message.getContent());
                                    switch (bodyMessage.getType()) {
                                        case normal: {
                                            String content = ((TextMessage) bodyMessage).getContent();
                                            showExpressionFor(content);
                                            break;
                                        }
                                        case replymsg:
                                            showExpressionFor(((MessageText) bodyMessage).getContent());
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                Logger.log(3, new Object[]{"trace---chatactivity--receive a new message--message.getConfID()-->"
                                        + message.getConfId()});
                            }
                        }
                    }
                } else if ("action_leave_romm_from_web".equals(action)) {
                    if (intent.getStringExtra("confId").equals(chatJid)) {
                        finish();
                    }
                } else if ("multiuserchat.info.change".equals(action)) {
                    String roomId = intent.getStringExtra("confId");
                    if (roomId.equals(chatJid)) {
                        if (intent.getBooleanExtra("refreshRoomName", false)) {
                            updateTitle();
                            // The cached room name is keyed by the formatted jid, so the eviction
                            // uses the same form.
                            ChatRoomManager.roomNameCache.remove(StringUtil.formatJid(roomId));
                        }
                        if (intent.getBooleanExtra("refreshRoomAnnounce", false)) {
                            String announce = intent.getStringExtra("announce_content");
                            if (announce != null) {
                                // Newlines become <br> before the announcement is sent as a text
                                // message.
                                sendTextMessage(announce.replaceAll("\n", "<br>"));
                            }
                        }
                    }
                } else if ("multiuserchat.participant.status.change".equals(action)) {
                    if (intent.getStringExtra("confId").equals(chatJid)) {
                        if (intent.getBooleanExtra("changeNickname", false)) {
                            // The adapter cache is cleared before the redraw so rows pick up the
                            // new nicknames or avatars instead of cached ones.
                            getAdapter().clearCache();
                            updateMessages(messages);
                        } else if (intent.getBooleanExtra("refreshRoomPic", false)
                                || intent.getBooleanExtra("kickParticipant", false)
                                || intent.getBooleanExtra("addParticipant", false)) {
                            BitmapUtils.refreshRoomAvatar(context, chatJid);
                            getAdapter().clearCache();
                            updateMessages(messages);
                            // If we were kicked, can no longer share, and are sharing, the share
                            // is stopped on a background thread. Without a network only a toast is
                            // shown.
                            if (intent.getBooleanExtra("kickParticipant", false) && !canShareLocation()
                                    && isShareMyLocation2) {
                                if (NetworkUtil.isNetworkAvailable(context)) {
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            Logger.log(3, new Object[]{"share===PARTICIPANT_STATUS_CHANGE_ACTION===kickParticipant====chattingJID="
                                                    + chatJid});
                                            boolean flag = new MessageQueue().stopShareLocation(new RequestParams(),
                                                    StringUtil.toBareJid(getLoginConfig().getJid()), chatJid);
                                            Logger.log(3, new Object[]{"share===PARTICIPANT_STATUS_CHANGE_ACTION===kickParticipant====flag="
                                                    + flag});
                                            if (!flag) {
                                                Logger.log(3, new Object[]{"share===PARTICIPANT_STATUS_CHANGE_ACTION===failed==to  end  share"});
                                            }
                                        }
                                    }.start();
                                } else {
                                    ToastUtil2.show(getResources().getString(R.string.io_exception));
                                }
                            }
                            updateTitle();
                        }
                    }
                } else if ("cancel_attention_intent".equals(action) || "pay_attention_intent".equals(action)) {
                    // The broadcast carries a bare public id, so the server domain is appended
                    // before comparing it with chatJid.
                    String accountJid = StringUtil.appendDomain(intent.getStringExtra("publicId"),
                            AppConstants.SERVER_DOMAIN);
                    if (accountJid.equals(chatJid)) {
                        if (action.equals("cancel_attention_intent")) {
                            if (actionChangeButton != null) {
                                menuComponent.setVisibility(View.GONE);
                                menuComponent.clearMenu();
                                inputComponent.setVisibility(View.VISIBLE);
                                actionChangeButton.setVisibility(View.GONE);
                            }
                        } else if (action.equals("pay_attention_intent")) {
                            initMenuComponent(accountJid);
                        }
                    }
                } else if ("roster.reply_message".equals(action)) {
                    if (intent.getStringExtra("immessage.from").equalsIgnoreCase(chatJid)) {
                        String messageId = intent.getStringExtra("reply.message.key");
                        String status = intent.getStringExtra("reply.read.time.key");
                        updateMsgStatus(messageId, status);
                    }
                } else if ("action_reconnect_failed".equals(action)) {
                    networkErrorLayout.setVisibility(View.VISIBLE);
                } else if ("action_reconnect_successed".equals(action)) {
                    networkErrorLayout.setVisibility(View.GONE);
                } else if ("rejoin_multiuserroom_success".equals(action)) {
                    BitmapUtils.refreshRoomAvatar(context, chatJid);
                    updateTitle();
                } else if (action.equals("share_location")) {
                    chatName = "share_location";
                    shareRoomJid = intent.getStringExtra("room");
                    // Location events for another room are ignored whenever a chat is open.
                    // chatName is overwritten first either way.
                    if (chatJid != null && !chatJid.equals(shareRoomJid)) {
                        return;
                    }
                    targetJid = intent.getStringExtra("jid");
                    shareStatus = intent.getStringExtra("status");
                    totalInShare = intent.getIntExtra("countInShare", 0);
                    // In a group we are no longer in (isUsed 0), share events are ignored.
                    if (shareRoomJid.contains("@conference") && chatJid.contains("@conference")) {
                        ChatGroup confInfo = ChatRoomManager.getInstance(context).getChatGroup(shareRoomJid);
                        Logger.log(3, new Object[]{"ChatActivity.receiver.SHARE_LOCATION--------confInfo :" + confInfo});
                        if (confInfo != null && confInfo.getIsUsed() == 0) {
                            return;
                        }
                    }
                    if (selectedPaths != null) {
                        Logger.log(3, new Object[]{"ChatActivity.receiver.SHARE_LOCATION--------jidInShareList :"
                                + selectedPaths.toString()});
                        Logger.log(3, new Object[]{"ChatActivity.receiver.SHARE_LOCATION--------jidInShareList.size :"
                                + selectedPaths.size()});
                        // selectedPaths holds the jids that are currently sharing. The jid is
                        // removed and then re-added only for status "1", so it never appears
                        // twice.
                        if (selectedPaths.contains(targetJid)) {
                            Logger.log(3, new Object[]{"ChatActivity.receiver.SHARE_LOCATION--------jidInShareList contains(jid)"});
                            selectedPaths.remove(targetJid);
                        } else {
                            Logger.log(3, new Object[]{"ChatActivity.receiver.SHARE_LOCATION--------jidInShareList not contains(jid)"});
                        }
                        if (shareStatus.equals("1")) {
                            selectedPaths.add(targetJid);
                            String nickName = ContactManager.getInstance(context)
                                    .getNickName(StringUtil.toBareJid(targetJid));
                            // A nickname is stored only when there is none yet or it is empty. An
                            // existing name is kept.
                            if (allShareMap != null && (allShareMap.get(targetJid) == null
                                    || allShareMap.get(targetJid).isEmpty())) {
                                allShareMap.put(targetJid, nickName);
                            }
                        } else if (allShareMap != null && allShareMap.size() > 0 && allShareMap != null
                                && allShareMap.get(targetJid) != null) {
                            allShareMap.remove(targetJid);
                        }
                    }
                    // A total of 0 means nobody shares any more. The lists and our own sharing
                    // flag are reset together.
                    if (totalInShare == 0) {
                        if (allShareMap != null) {
                            allShareMap.clear();
                        }
                        if (selectedPaths != null) {
                            selectedPaths.clear();
                        }
                        isShareMyLocation2 = false;
                    }
                    // Members are refreshed only for this group, or in one-to-one chats only when
                    // the sharer is the peer.
                    if (shareRoomJid.contains("@conference") && chatJid.contains("@conference")) {
                        if (shareRoomJid.equals(chatJid)) {
                            refreshMember2();
                        }
                    } else if (!shareRoomJid.contains("@conference") && targetJid.equals(chatJid)) {
                        refreshMember2();
                    }
                    Logger.log(3, new Object[]{"ChatActivity.receiver.SHARE_LOCATION--------jid :" + targetJid});
                    Logger.log(3, new Object[]{"ChatActivity.receiver.SHARE_LOCATION--------chattingJID :" + chatJid});
                    Logger.log(3, new Object[]{"ChatActivity.receiver.SHARE_LOCATION--------totalInShare :" + totalInShare});
                    Logger.log(3, new Object[]{"ChatActivity.receiver.SHARE_LOCATION--------jidInShareList :" + selectedPaths});
                    Logger.log(3, new Object[]{"ChatActivity.receiver.SHARE_LOCATION--------isShareMyLocation2 :"
                            + isShareMyLocation2});
                } else if (action.equals("location_change")) {
                    chatName = "location_change";
                    shareRoomJid = intent.getStringExtra("room");
                    if (chatJid != null && !chatJid.equals(shareRoomJid)) {
                        return;
                    }
                    targetJid = intent.getStringExtra("jid");
                    // A location change implies an active share, so the status is forced to "1"
                    // and the jid is added if it is missing.
                    shareStatus = "1";
                    totalInShare = intent.getIntExtra("countInShare", 0);
                    intent.getIntExtra("countInShare", 0);
                    Logger.log(3, new Object[]{"ChatActivity.receiver.LOCATION_CHANGE--------jid :" + targetJid});
                    Logger.log(3, new Object[]{"ChatActivity.receiver.LOCATION_CHANGE--------room :" + shareRoomJid});
                    Logger.log(3, new Object[]{"ChatActivity.receiver.LOCATION_CHANGE--------chattingJID :" + chatJid});
                    Logger.log(3, new Object[]{"ChatActivity.receiver.LOCATION_CHANGE--------totalInShare :" + totalInShare});
                    Logger.log(3, new Object[]{"ChatActivity.receiver.LOCATION_CHANGE--------status :" + shareStatus});
                    Logger.log(3, new Object[]{"ChatActivity.receiver.LOCATION_CHANGE--------isShareMyLocation2 :"
                            + isShareMyLocation2});
                    if (shareRoomJid.contains("@conference") && chatJid.contains("@conference")) {
                        ChatGroup confInfo = ChatRoomManager.getInstance(context).getChatGroup(shareRoomJid);
                        Logger.log(3, new Object[]{"ChatActivity.receiver.LOCATION_CHANGE--------confInfo : " + confInfo});
                        if (confInfo != null && confInfo.getIsUsed() == 0) {
                            return;
                        }
                    }
                    Logger.log(3, new Object[]{"ChatActivity.receiver.LOCATION_CHANGE------00--jidInShareList :"
                            + selectedPaths});
                    if (selectedPaths != null) {
                        Logger.log(3, new Object[]{"ChatActivity.receiver.LOCATION_CHANGE------11--jidInShareList :"
                                + selectedPaths.toString()});
                        if (!selectedPaths.contains(targetJid)) {
                            selectedPaths.add(targetJid);
                        }
                        Logger.log(3, new Object[]{"ChatActivity.receiver.LOCATION_CHANGE--------jidInShareList.size() :"
                                + selectedPaths.size()});
                    }
                    String nickName = ContactManager.getInstance(context).getNickName(StringUtil.toBareJid(targetJid));
                    // When there is no contact nickname, the user part of the jid is used.
                    if (nickName == null || nickName.equals("")) {
                        nickName = StringUtil.getUserName(targetJid);
                    }
                    if (allShareMap != null) {
                        if (allShareMap.get(targetJid) != null && !allShareMap.get(targetJid).isEmpty()) {
                            // Remove followed by put has the same effect as a plain put: the
                            // stored name is replaced with the current one.
                            if (allShareMap.get(targetJid) != null) {
                                allShareMap.remove(targetJid);
                                allShareMap.put(targetJid, nickName);
                            }
                        } else {
                            allShareMap.put(targetJid, nickName);
                        }
                    }
                    if (totalInShare == 0) {
                        if (allShareMap != null) {
                            allShareMap.clear();
                        }
                        if (selectedPaths != null) {
                            selectedPaths.clear();
                        }
                        isShareMyLocation2 = false;
                    }
                    if (chatJid.contains("@conference")) {
                        if (shareRoomJid.equals(chatJid)) {
                            refreshMember2();
                        }
                    } else if (!shareRoomJid.contains("@conference") && targetJid.equals(chatJid)) {
                        refreshMember2();
                    }
                } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    if (intent.getBooleanExtra("noConnectivity", false)) {
                        networkErrorLayout.setVisibility(View.VISIBLE);
                    } else {
                        networkErrorLayout.setVisibility(View.GONE);
                    }
                } else if (action.equals("com.sendmessage.finish")) {
                    boolean isReply = intent.getBooleanExtra("isReply", false);
                    // The send result is applied only to this conversation, matched
                    // case-insensitively. Replies go through handleSendResult; all other messages
                    // are updated in place.
                    if (chatJid.equalsIgnoreCase(message.getConfId())) {
                        if (!isReply) {
                            updateMessage(message);
                        } else {
                            handleSendResult(message);
                        }
                    }
                }
            }
        };
        memberHandler2 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Menu updates apply only to a public account with a known publicId. what 1 saves
                // menuItems, what 2 deletes the stored menu, and both rebuild it. Other codes are
                // ignored.
                if (publicId != null && isPublicAcc) {
                    if (msg.what == 1) {
                        ChooseItemDao.getInstance(context).saveMenu(menuItems, publicId);
                        initMenuComponent(publicId);
                    } else if (msg.what == 2) {
                        ChooseItemDao.getInstance(context).deleteMenu(publicId);
                        initMenuComponent(publicId);
                    } else {
                        int what = msg.what;
                    }
                }
            }
        };
        textEnterListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key code 66 is Enter. The key is consumed, so no newline is inserted; a pending
                // emoji goes first, then the text.
                if (keyCode == 66) {
                    EmojiItem emojiBean = inputComponent.getEmojiBean();
                    if (emojiBean != null) {
                        sendEmojiMsg(emojiBean);
                    }
                    sendInputContent();
                    return true;
                }
                return false;
            }
        };
        sendBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputComponent.emojiPanelOpen = false;
                inputComponent.morePanelOpen = false;
                EmojiItem emojiBean = inputComponent.getEmojiBean();
                // The text is read before sendInputContent so the expression check sees what is
                // being sent.
                String content = inputComponent.editText.getText().toString();
                if (!isPublicAcc) {
                    showExpressionFor(content);
                }
                if (emojiBean != null) {
                    sendEmojiMsg(emojiBean);
                }
                sendInputContent();
            }
        };
        latestPicFile = null;
        latestPicPath = null;
        cameraPhotoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Colons are replaced with '-' so the file name has none. The name is "chat_"
                    // + user name + "_" + timestamp under the image directory.
                    String dateTime = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS")
                            .replace(':', '-');
                    String fileName = "chat_" + StringUtil.getUserName(chatJid) + "_" + dateTime;
                    String path = context.getFilesDir().getAbsolutePath() + File.separator
                            + BitmapUtils.IMAGE_DIR + File.separator + fileName;
                    File newFile = new File(path);
                    FileCopier.copy(latestPicPath, newFile);
                    IMMessage message = createImageMessage(decodeFile(latestPicFile), 0, path);
                    message.getSendTime().replace(':', '-');
                    sendMsg(message);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };
        encryptAlarmClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setencryptAlarmVis();
                inputComponent.toggleAlarmPanel();
            }
        };
        voiceTouchListener = new View.OnTouchListener() {
            private long downTime = 0L;
            private boolean touching = false;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // MotionEvent action codes: 0 is DOWN, 1 is UP, 2 is MOVE and 3 is CANCEL.
                // Returning true for every action keeps the whole gesture on this button, so UP
                // and CANCEL always arrive here after DOWN.
                switch (event.getAction()) {
                    case 0: {
                        recordCancelled = false;
                        touching = true;
                        // The bounds are in parent coordinates (left, top, right, bottom). Every
                        // later hit test adds view.getLeft()/getTop() to the event's view-local
                        // x/y so both sides use the same frame.
                        voiceButtonBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(),
                                view.getBottom());
                        String path = folderPath + voiceFileName;
                        startRecode(path);
                        voiceTimer = new Timer();
                        // Recording limit. With compressImage on and alarmSeconds > 0 it is
                        // alarmSeconds * 1000 ms (default 10 gives 10000 ms); otherwise it is
                        // 30000 ms. refreshHandler uses the same two values as the message
                        // duration, so keep them in step.
                        if (compressImage && alarmSeconds > 0) {
                            long limit = alarmSeconds * 1000;
                            voiceTimer.schedule(new RefreshTimerTask(), limit);
                        } else {
                            voiceTimer.schedule(new RefreshTimerTask(), 30000L);
                        }
                        downTime = Calendar.getInstance().getTimeInMillis();
                        String text = context.getResources().getString(R.string.voice_speak_send);
                        ((Button) view).setText(text);
                        view.setBackgroundResource(R.drawable.voice_input_bg_pressed);
                        recordDialogLayout.setVisibility(View.VISIBLE);
                        showRecordingCountdown(text);
                        view.setPressed(true);
                        break;
                    }
                    case 1: {
                        if (recordCountdown != null) {
                            recordCountdown.cancel();
                        }
                        recordCountdown = null;
                        audioCountDownView.setVisibility(View.GONE);
                        touching = false;
                        ((Button) view).setText(context.getResources().getString(R.string.voice_speak_start));
                        view.setBackgroundResource(R.drawable.voice_input_bg_normal);
                        long duration = Calendar.getInstance().getTimeInMillis() - downTime;
                        recordDialogLayout.setVisibility(View.GONE);
                        view.setPressed(false);
                        // Lifting the finger outside the bounds captured at DOWN counts as a
                        // cancel. The recording is still stopped below, but nothing is sent.
                        recordCancelled = !voiceButtonBounds.contains(view.getLeft() + (int) event.getX(),
                                view.getTop() + (int) event.getY());
                        // A message is sent only when the lift point is strictly inside the button
                        // (0 < x < width, 0 < y < height). Any other lift falls through to the
                        // stop-and-discard path further down.
                        if (event.getX() > 0.0F && event.getX() < view.getWidth() && event.getY() > 0.0F
                                && event.getY() < view.getHeight()) {
                            // voiceTimer is null once the time limit has fired. refreshHandler has
                            // already stopped and sent the clip by then, so a late lift sends
                            // nothing a second time.
                            if (voiceTimer != null) {
                                stopRecode();
                                voiceTimer.cancel();
                                voiceTimer = null;
                                File audioFile = new File(folderPath, voiceFileName);
                                if (!recordCancelled) {
                                    // Clips shorter than 1000 ms are not sent, and neither are
                                    // empty files. The file is deleted only when it is sent;
                                    // otherwise it stays under the same fixed name and the next
                                    // recording overwrites it.
                                    if (duration >= 1000L && audioFile.length() > 0L) {
                                        recordDialogLayout.setVisibility(View.GONE);
                                        try {
                                            InputStream fileInputStream = new FileInputStream(audioFile);
                                            byte[] fileByte = new byte[(int) audioFile.length()];
                                            fileInputStream.read(fileByte);
                                            fileInputStream.close();
                                            audioFile.delete();
                                            String sendMsgStr = StringUtils.encodeBase64(fileByte);
                                            MediaMessage sendMediaMessage = new MediaMessage(ChatMessage.MessageType.audio);
                                            sendMediaMessage.setData(sendMsgStr);
                                            // Here the duration is the measured press time. The
                                            // time-limit path in refreshHandler uses the limit
                                            // itself instead.
                                            sendMediaMessage.setDuration(duration);
                                            sendMediaMessage.setSender(StringUtil.getSenderName(getLoginConfig().getJid()));
                                            sendBaseMessage(sendMediaMessage);
                                            if (inputComponent != null) {
                                                inputComponent.setReplyMsgShowLayout(View.GONE);
                                            }
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    }
                                    if (duration < 1000L) {
                                        showRecordShort(context.getResources()
                                                .getString(R.string.voice_speak_too_short));
                                        // postDelayed(null, ...) posts a message whose callback is
                                        // null. Handler dispatch therefore falls through to
                                        // handleMessage, which hides the dialog after 500 ms
                                        // unless a new press has started.
                                        new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                if (!touching) {
                                                    recordDialogLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        }.postDelayed(null, 500L);
                                    }
                                }
                            }
                            break;
                        }
                        stopRecode();
                        if (voiceTimer != null) {
                            voiceTimer.cancel();
                        }
                        voiceTimer = null;
                        break;
                    }
                    // While the finger moves, the hint switches between "cancel" and "send"
                    // depending on whether the finger is still over the button's original bounds.
                    case 2:
                        if (!voiceButtonBounds.contains(view.getLeft() + (int) event.getX(),
                                view.getTop() + (int) event.getY())) {
                            String text = context.getResources().getString(R.string.voice_speak_cancel);
                            ((Button) view).setText(text);
                            view.setBackgroundResource(R.drawable.voice_input_bg_pressed);
                            showRecordCancel(text);
                        } else {
                            String text = context.getResources().getString(R.string.voice_speak_send);
                            view.setBackgroundResource(R.drawable.voice_input_bg_pressed);
                            ((Button) view).setText(text);
                            showRecordingCountdown(text);
                        }
                        view.setPressed(true);
                        break;
                    // CANCEL (for example, the gesture was taken by a parent) stops the recording
                    // and discards it. Errors from stopping are swallowed so the UI reset below
                    // always runs.
                    case 3: {
                        if (recordCountdown != null) {
                            recordCountdown.cancel();
                        }
                        recordCountdown = null;
                        audioCountDownView.setVisibility(View.GONE);
                        if (voiceTimer != null) {
                            try {
                                stopRecode();
                            } catch (Exception e) {}
                            voiceTimer.cancel();
                            voiceTimer = null;
                        }
                        view.setPressed(false);
                        ((Button) view).setText(context.getResources().getString(R.string.voice_speak_start));
                        view.setBackgroundResource(R.drawable.voice_input_bg_normal);
                        recordDialogLayout.setVisibility(View.GONE);
                        break;
                    }
                    default:
                        break;
                }
                return true;
            }
        };
        confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stops any location share on a background thread when a network is available. The
                // flags below are reset whatever the result.
                MessageQueue queue = new MessageQueue();
                if (NetworkUtil.isNetworkAvailable(context)) {
                    new Thread() {
                        @Override
                        public void run() {
                            queue.stopShareLocation(new RequestParams(),
                                    StringUtil.toBareJid(getLoginConfig().getJid()), chatJid);
                        }
                    }.start();
                }
                if (isShareMyLocation2) {
                    isShareMyLocation2 = false;
                    totalInShare = 0;
                }
                // While multi-select is showing, back only closes it and the chat stays open.
                if (findViewById(R.id.choose_view).getVisibility() == View.VISIBLE) {
                    ((ChooseTodoView) findViewById(R.id.choose_view)).hide();
                    chooseLeftButton.setVisibility(View.VISIBLE);
                    chooseRightButton.setVisibility(View.GONE);
                    return;
                }
                if (BaseActivity.activityMap.get("subscribeDetail") != null) {
                    BaseActivity.activityMap.get("subscribeDetail").finish();
                    BaseActivity.activityMap.remove("subscribeDetail");
                }
                MessageItem.chooseMode = false;
                finish();
                // Opened from a shortcut with no main screen alive, finishing would leave the app.
                // Flag 32768 is FLAG_ACTIVITY_CLEAR_TASK.
                if (isShortcut && SelranoMainActivity.getInstance() == null) {
                    Intent intent = new Intent(ChatActivity.this, SelranoMainActivity.class);
                    intent.addFlags(32768);
                    startActivity(intent);
                }
            }
        };
        leftCancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        };
        checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox itemView = (CheckBox) buttonView;
                itemView.isChecked();
                if (isChecked) {
                    if (chooseMode != null) {
                        // At most 50 messages can be selected. Checking a 51st unchecks it and
                        // shows the limit, and the contains check keeps entries unique. Both
                        // chooseMode branches apply the same rule.
                        if (chatAdapter.getSelectedMessages().size() >= 50) {
                            if (!chatAdapter.getSelectedMessages()
                                    .contains((IMMessage) itemView.getTag(R.id.msg_image))) {
                                itemView.setChecked(false);
                                ToastUtil2.show(String.format(context.getResources()
                                        .getString(R.string.choose_more), 50));
                            }
                        } else if (!getAdapter().getSelectedMessages()
                                .contains((IMMessage) itemView.getTag(R.id.msg_image))) {
                            getAdapter().getSelectedMessages().add((IMMessage) itemView.getTag(R.id.msg_image));
                        }
                    } else if (chatAdapter.getSelectedMessages().size() >= 50) {
                        if (!chatAdapter.getSelectedMessages()
                                .contains((IMMessage) itemView.getTag(R.id.msg_image))) {
                            itemView.setChecked(false);
                            ToastUtil2.show(String.format(context.getResources()
                                    .getString(R.string.choose_more), 50));
                        }
                    } else if (!getAdapter().getSelectedMessages()
                            .contains((IMMessage) itemView.getTag(R.id.msg_image))) {
                        getAdapter().getSelectedMessages().add((IMMessage) itemView.getTag(R.id.msg_image));
                    }
                    // The choose bar is enabled once at least one message is selected and blurred
                    // again at zero.
                    if (getAdapter().getSelectedMessages().size() > 0) {
                        ((ChooseTodoView) findViewById(R.id.choose_view)).setBlur(false);
                    }
                } else {
                    if (getAdapter().getSelectedMessages().contains((IMMessage) itemView.getTag(R.id.msg_image))) {
                        getAdapter().getSelectedMessages().remove(itemView.getTag(R.id.msg_image));
                    }
                    if (getAdapter().getSelectedMessages().size() == 0) {
                        ((ChooseTodoView) findViewById(R.id.choose_view)).setBlur(true);
                    }
                }
            }
        };
        avatarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        };
        messageLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String fromJid = (String) view.getTag(R.id.glide_image_tag);
                String displayName = "";
                if (chatJid != null) {
                    try {
                        displayName = ChatRoomManager.getInstance(context)
                                .getNickName(chatJid, StringUtil.getUserName(fromJid));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Long-pressing your own message does nothing. In groups it inserts "@name" at the
                // cursor; in one-to-one chats it loads the vCard, and uiHandler2 inserts the name.
                if (!fromJid.equals(StringUtil.toFullJid(getLoginConfig().getJid(), AppConstants.SERVER_DOMAIN))) {
                    if (isGroupChat) {
                        // The mention ends with U+2005 (four-per-em space), not an ASCII space.
                        // uiHandler2 uses the same separator.
                        String inputText = "@" + StringUtils.unescapeFromXML(displayName) + "\u2005";
                        int cursorPosition = inputComponent.getInputView().getSelectionStart();
                        inputComponent.getInputView().getText().insert(cursorPosition, inputText);
                    } else {
                        loadVCard(fromJid);
                    }
                }
                return true;
            }
        };
        uiHandler2 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dismissProgressDialog();
                switch (msg.what) {
                    case 1: {
                        Bundle data = msg.getData();
                        String jid = data.getString("friendJID");
                        VCardInfo vCardInfo = (VCardInfo) data.getParcelable("vCardInfo");
                        User user = ContactManager.getInstance(context).getUser(jid);
                        String nickName = "";
                        // A non-empty vCard remark wins. Without a vCard, only users of type 1
                        // give their remark name; otherwise an empty name is inserted.
                        if (vCardInfo != null) {
                            if (!vCardInfo.getRemark().isEmpty()) {
                                nickName = StringUtils.unescapeFromXML(vCardInfo.getRemark());
                            }
                        } else {
                            nickName = user != null && user.getType() == 1 ? user.getRemarkName() : "";
                        }
                        String inputText = nickName + "\u2005";
                        int cursorPosition = inputComponent.getInputView().getSelectionStart();
                        inputComponent.getInputView().getText().insert(cursorPosition, inputText);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        dismissHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dismissProgressDialog();
                int what = msg.what;
                // 200 redraws the list, 500 shows a server error, and 501 shows the recall timeout
                // dialog. Every code dismisses the progress dialog first.
                if (what != 200) {
                    switch (what) {
                        case 500:
                            ToastUtil2.showCenter(getResources().getString(R.string.server_exception));
                            break;
                        case 501:
                            dialogHelper.showAlert("",
                                    context.getResources().getString(R.string.recall_timeout),
                                    context.getResources().getString(R.string.confirm), cannotShareListener, true);
                            break;
                        default:
                            break;
                    }
                } else {
                    updateMessages(messages);
                }
            }
        };
        cannotShareListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissProgressDialog();
            }
        };
        batchCollectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> msgIds = new ArrayList<>();
                for (IMMessage msg : forwardMessages) {
                    ChatMessage body = MessageParser.parse(msg.getContent());
                    // Reply messages are flattened into plain text (style 0, no mention) before
                    // forwarding. This rewrites their content in forwardMessages.
                    if (body != null && body.getType() == ChatMessage.MessageType.replymsg) {
                        MessageText replyNtf = (MessageText) body;
                        TextMessage textNtf = new TextMessage();
                        textNtf.setSender(replyNtf.getSender());
                        textNtf.setContent(replyNtf.getContent());
                        textNtf.setTextStyle(0);
                        textNtf.setMentioned(false);
                        msg.setContent(textNtf.serialize());
                    }
                    // msgIds holds each message's serialized content, not its id.
                    msgIds.add(msg.getContent());
                }
                MessageItem.chooseMode = false;
                chatAdapter.getSelectedMessages().clear();
                chooseLeftButton.setVisibility(View.VISIBLE);
                chooseRightButton.setVisibility(View.GONE);
                forwardMessage(msgIds);
                multiSelectBar.dismiss();
            }
        };
        batchForwardListener = (v) -> {
            onCombineForwardClick(v);
        };
        batchDeleteListener = (v) -> {
            onCancelSelectClick(v);
        };
        isVisible = true;
        memberHandler = new MemberRefreshHandler(this);
        httpClient = new OkHttpClient();
        replyMsgId = null;
        menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first menu click asks the service to refresh counts. The flag is
                // cleared even when the service is not bound yet.
                if (serviceBindPending) {
                    try {
                        if (connectionService != null) {
                            connectionService.refreshCounts();
                        }
                        serviceBindPending = false;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // publicId comes from chatJid with "public_" removed, passed through getUserName.
                publicId = StringUtil.getUserName(chatJid.replace("public_", ""));
                Object obj = v.getTag();
                if (obj instanceof PopupMenu) {
                    ((PopupMenu) obj).show();
                } else if (obj instanceof ChooseItem) {
                    ChooseItem item = (ChooseItem) obj;
                    if ("LinkMsg".equals(item.getType())) {
                        Bundle bundle = new Bundle();
                        Class intentClass = LoginConfigManager.resolveActivity(item.getUrl(), bundle);
                        if (intentClass != null) {
                            // Map targets additionally need coarse location (53). Other LinkMsg
                            // targets open directly, and items that are not links load messages by
                            // their value.
                            if (!intentClass.equals(CardMapActivity.class)
                                    && !intentClass.equals(CardGoogleMapActivity.class)) {
                                Intent intent = new Intent();
                                intent.setClass(context, intentClass);
                                intent.putExtra("event_type", "Msg");
                                intent.putExtra("url.key", item.getUrl());
                                intent.putExtra("public_id_to_web", publicId);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else if (PermissionUtils.checkPermission(ChatActivity.this,
                                    "android.permission.ACCESS_COARSE_LOCATION", 53)) {
                                Intent intent = new Intent();
                                intent.setClass(context, intentClass);
                                intent.putExtra("event_type", "Msg");
                                intent.putExtra("url.key", item.getUrl());
                                intent.putExtra("public_id_to_web", publicId);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    } else {
                        loadMessages(item.getValue());
                    }
                }
            }
        };
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dismissProgressDialog();
            }
        };
        screenshotHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    String path = msg.getData().getString("path");
                    File file = new File(path);
                    // A capture must exist and be larger than 100 bytes to be uploaded. Otherwise
                    // a plain screenshot notice is sent instead.
                    if (file.exists() && file.length() > 100L) {
                        String nickName = ChatRoomManager.getInstance(context)
                                .getNickName(chatJid, getLoginConfig().getJid());
                        getLoginConfig().getJid();
                        new Thread() {
                            @Override
                            public void run() {
                                String receivers;
                                String sender;
                                if (isGroupChat) {
                                    receivers = "";
                                    // In groups the receivers are the shareJidList entries as full
                                    // jids, joined by commas, for example [a, b] gives "a@D,b@D".
                                    // The sender is room/nick. In one-to-one chats the receiver is
                                    // chatJid and the sender is our own full jid.
                                    for (int i = 0; i < shareJidList.size(); i++) {
                                        if (i < shareJidList.size() - 1) {
                                            receivers = receivers + StringUtil.toFullJid(shareJidList.get(i),
                                                    AppConstants.SERVER_DOMAIN) + ",";
                                        } else {
                                            receivers = receivers + StringUtil.toFullJid(shareJidList.get(i),
                                                    AppConstants.SERVER_DOMAIN);
                                        }
                                    }
                                    sender = chatJid + "/" + nickName;
                                } else {
                                    receivers = chatJid;
                                    sender = StringUtil.toFullJid(getLoginConfig().getJid(), AppConstants.SERVER_DOMAIN);
                                }
                                // The upload runs on its own thread. Only when it fails is a local
                                // notice stored, with status -1 and type 6.
                                if (!new ScreenshotUploader(context)
                                        .uploadScreenshot(new RequestParams(false), path, receivers, sender)) {
                                    String sendTime = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
                                    String text = context.getResources().getString(R.string.message_screenshot);
                                    if (isGroupChat) {
                                        String selfJid = LoginConfigManager.getConfig(context).getJid();
                                        String selfName = ChatRoomManager.getInstance(context).getNickName(chatJid, selfJid);
                                        text = context.getResources().getString(R.string.message_screenshot_part1)
                                                + selfName
                                                + context.getResources().getString(R.string.message_screenshot_part2);
                                    }
                                    IMMessage noticeMessage = new IMMessage();
                                    noticeMessage.setSendTime(sendTime);
                                    noticeMessage.setConfId(chatJid);
                                    noticeMessage.setFrom(getLoginConfig().getJid().toLowerCase(Locale.ENGLISH));
                                    noticeMessage.setNickName(getLoginConfig().getNickName());
                                    ScreenshotMessage screenshotMessage = new ScreenshotMessage();
                                    screenshotMessage.setText(text);
                                    screenshotMessage.setImagePath(path);
                                    screenshotMessage.setSender(StringUtil.getSenderName(getLoginConfig().getJid()));
                                    screenshotMessage.setReceivers(receivers);
                                    screenshotMessage.setSenderJid(sender);
                                    noticeMessage.setContent(screenshotMessage.serialize());
                                    noticeMessage.setStatus(-1);
                                    noticeMessage.setMessageType(6);
                                    MessageDao.getInstance(context).insertMessage(noticeMessage);
                                }
                            }
                        }.start();
                    } else {
                        IMMessage message = buildScreenshotMessage();
                        sendMsg(message);
                    }
                }
            }
        };
    }
}
