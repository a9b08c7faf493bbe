/*
 * Keeps one conversation (one-to-one, group or public account) in a single list, messages, which
 * every path edits and then hands to ChatAdapter through updateMessages. Outgoing bodies pass
 * through sendBaseMessage and showMsgItem, which wrap them, store them with MessageDao, append
 * them and pass them to the bound OpenService in sendMsg. OpenService callbacks and background
 * threads report back through Handlers on the main thread, while broadcast receivers edit the list
 * directly. onCreate builds the views and the adapter before parserIntent loads the chat, and
 * onDestroy undoes its receivers and binding. Static fields such as isShareMyLocation2,
 * totalInShare and instance are shared by every instance of the screen.
 */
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;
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
import app.model2.ConfigOptions;
import com.raltarel.civetphone.model.bean.ChatGroup;
import com.raltarel.civetphone.util.ChatUtil;
import app.dialog.DialogHelper;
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
import android.content.ComponentName;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import com.raltarel.chat.data.model.card.InviteType;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.civetphone.app.ui.map.CardGoogleMapActivity;
import com.raltarel.civetphone.app.ui.map.CardMapActivity;
import com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy;
import com.raltarel.civetphone.config.AppConstants;
import com.raltarel.civetphone.data.dao.ChatRoomManager;
import com.raltarel.civetphone.data.dao.ChooseItemDao;
import com.raltarel.civetphone.app.service.openfire.ContactManager;
import app.store.MessageDao;
import com.raltarel.civetphone.data.dao.PublicAccountManager;
import com.raltarel.civetphone.data.dao.VCardManager;
import com.raltarel.civetphone.data.request.MessageQueue;
import com.raltarel.civetphone.data.request.ScreenshotUploader;
import logging.Logger;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.model.bean.body.DocMessageBody;
import com.raltarel.civetphone.model.bean.message.EmojiMessage;
import com.raltarel.civetphone.model.bean.body.MessageBody;
import com.raltarel.civetphone.model.bean.body.MessageTarget;
import com.raltarel.civetphone.model.bean.body.MessageText;
import app.message.ScreenshotMessage;
import com.raltarel.civetphone.model.bean.message.TextMessage;
import com.raltarel.civetphone.util.BitmapUtils;
import util.DateUtil;
import com.raltarel.civetphone.util.LoginConfigManager;
import com.raltarel.civetphone.util.NetworkUtil;
import com.raltarel.civetphone.util.PermissionUtils;
import util.StringUtil;
import com.raltarel.civetphone.util.file.FileCopier;
import app.contact.MessageParser;
import com.raltarel.civetphone.util.transfer.TransferProgress;
import com.raltarel.view.widget.ToastUtil2;
import com.raltarel.view.widget.input.ChooseTodoView;
import com.raltarel.view.widget.message.MessageItem;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimerTask;
import app.xmpp.StringUtils;
import android.Manifest;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.widget.Toast;
import location.MapLocation;
import com.raltarel.civetphone.data.dao.ChatGroupDao;
import app.store.ContactDao;
import com.raltarel.civetphone.data.remote.LocationShareSender;
import com.raltarel.civetphone.model.bean.ChatGroupInfo;
import com.raltarel.civetphone.model.bean.message.CallMessage;
import com.raltarel.civetphone.model.bean.message.LocationShareNotice;
import com.raltarel.civetphone.model.packet.ShareLocationPacket;
import com.raltarel.civetphone.util.JidUtil;
import com.raltarel.civetphone.util.LoginConfigHelper;
import com.raltarel.civetphone.util.PathConstants;
import util.PermissionUtil;
import com.raltarel.civetphone.util.dialog.ConfirmDialogHelper;
import app.util.ToastUtil;
import com.raltarel.view.widget.dialog.OptionDialogView;
import com.dortara.SelranoRTCEngine.core.StatusObservable;
import com.dortara.SelranoRTCEngine.util.Type;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.NotificationManager;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.logic.dao.VCardFetcher;
import com.raltarel.civetphone.model.request.RequestParams;
import com.raltarel.civetphone.util.UserUtil;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spanned;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.data.dao.SessionDao;
import com.raltarel.civetphone.model.bean.ChatMember;
import com.raltarel.view.widget.security.SecurityImageWidget;
import android.content.ClipData;
import com.raltarel.civetphone.app.service.CollectUpdateService;
import app.store.CollectDao;
import com.raltarel.civetphone.db.dao.MenuItemDao;
import com.raltarel.civetphone.model.bean.body.AdvertisementMessageBody;
import app.util.ImageLoader;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.net.Uri;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.model.bean.message.ChatMessage;
import com.raltarel.civetphone.model.bean.message.ContactMessage;
import com.raltarel.civetphone.model.bean.message.LocationMessage;
import com.google.gson.Gson;
import java.io.StringReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import com.raltarel.civetphone.model.bean.message.MergeForwardBody;
import com.raltarel.civetphone.model.bean.message.MediaMessage;
import java.io.ByteArrayOutputStream;
import org.json.JSONArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import com.raltarel.civetphone.model.bean.message.MessageReceiver;
import android.database.Cursor;
import android.graphics.Point;
import android.os.AsyncTask;
import android.provider.MediaStore;
import com.raltarel.civetphone.app.ui.map.MapActivity;
import com.raltarel.civetphone.app.ui.map.ShareMapActivity;
import com.raltarel.civetphone.data.service.AiQueryService;
import com.raltarel.civetphone.model.bean.body.LocationMessage2;
import app.contact.ImageCache;
import selrano.emoji.EmojiPage;
import selrano.emoji.EmojiItem;
import com.google.gson.reflect.TypeToken;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.app.Activity;
import android.database.ContentObserver;
import androidx.viewpager.widget.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.widget.PopupWindow;
import com.raltarel.civetphone.data.remote.GroupMessageSender;
import com.raltarel.civetphone.data.remote.MessageHistoryService;
import com.raltarel.view.widget.util.DensityUtils;
import com.raltarel.view.widget.emoji.EmojiCircleFlowIndicator;
import java.io.FileOutputStream;

/**
 * Lint's NewApi check is switched off for the whole class, so any call above the minimum SDK must
 * be version-guarded by hand.
 *
 * 单聊
 *
 * Chat screen for one conversation: message list, voice recording countdown, location-sharing bar,
 * encrypt mode and chat background.
 */
@SuppressLint("NewApi")
public class ChatActivity extends SwipeBaseActivity {

    /**
     * Local-broadcast receiver that rebuilds the input bar through initEmojiUILayout when emoji
     * packs change. registerReceivers creates and registers it, kept in emojiReceiver, with only
     * the two emoji actions in its filter, and onDestroy unregisters it.
     */
    private class EmojiRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both emoji actions lead to the same full rebuild, which also re-attaches every input
            // listener and re-applies the public-account mode; any other action is ignored.
            if ("action_emoji_refresh".equals(action) || "action_emoji_download".equals(action)) {
                ChatActivity.this.initEmojiUILayout();
            }
        }
    }

    /**
     * Carries share-bar refreshes from background threads to the main thread. The activity is held
     * through a WeakReference so that a queued message does not keep a destroyed screen alive;
     * startCall posts what 1 here after it has ended a location share.
     */
    private static class MemberRefreshHandler extends Handler {
        WeakReference<ChatActivity> activityRef;

        public MemberRefreshHandler(ChatActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatActivity act = activityRef.get();
            // The screen may already have been collected when the message is handled, in which
            // case the refresh is simply dropped.
            if(act==null){
                return;
            }

            // Only what 1 is meaningful; refreshMember2 changes views, so it must run here on the
            // main thread rather than on the posting thread.
            if(msg.what==1){
                act.refreshMember2();
            }
        }
    }

    public static final long ANIMATION_TIME_INTERVAL = 250L;
    /**
     * Set in onCreate and cleared in onDestroy; getInstance hands it out, and sendAgainMessage and
     * sendMsg use it as the Context for MessageDao. Being static, a second open chat screen
     * replaces the value of the first.
     */
    private static ChatActivity instance;
    /**
     * Filled from the public_id_to_web extra each time parserIntent finds extras, so a missing
     * extra writes null over an earlier value.
     */
    public static String civetmail_id;
    /**
     * Set to the new chat JID whenever parserIntent switches to a different conversation.
     */
    public static String fromRoomId;
    /**
     * Static scratch list: each query (unread load, web-sent message, headRefresh page) replaces
     * it with its result. The constructor resets it to an empty list and onDestroy sets it to
     * null, so code that runs between two instances sees whichever value was written last.
     */
    public static ArrayList<IMMessage> messageList;
    /**
     * Built from the data directory. With the usual "/data" this gives
     * "/data/data/com.raltarel.civetphone/cache/", and the trailing "/" lets file names be appended
     * directly.
     */
    public static String folderPath = Environment.getDataDirectory().getAbsolutePath()
            + "/data/com.raltarel.civetphone/cache/";

	    /**
	     * Static, so it carries over between chat instances; onCreate and a chat switch in
	     * onNewIntent reset it. handleBack asks for confirmation while it is true, startCall ends
	     * the share first, and refreshMember2 shows the bar for the user's own share.
	     */
	    public static boolean isShareMyLocation2 = false;//当前页面是否准备共享位置
    /**
     * Rows fetched per history page by headRefresh and the web-message receiver. onScroll disables
     * pull-to-refresh while fewer than this many messages are loaded, so 7 loaded rows mean no
     * older page is offered.
     */
    private static int pageSize = 10;
    /**
     * In the code this is the playback scratch file: playAudio writes the decoded Base64 audio to
     * folderPath plus this name, and the completion listener deletes it. Recordings use
     * voiceFileName instead.
     */
    private static String tempAudioFileName = "tmp.mp3"; // 录音产生的文件名字
    /**
     * Recorder output under folderPath. After a send the file is read fully, Base64-encoded and
     * deleted; a discarded recording stays on disk until the next startRecode writes over it.
     */
    private static String voiceFileName = "VoiceMessage.mp3";
    private static boolean isVoicePlaying = false;
    /**
     * "1" when the last share_location broadcast reported the target as sharing; location_change
     * always writes "1". refreshMember2 only compares against "1", so any other value counts as
     * not sharing.
     */
    protected static String shareStatus = "";
    private static int totalInShare2 = 0;
    public static boolean isShareLocation = false;
    /**
     * One-shot guard for sendLocationMsg: the first call sends and clears it, and nothing in this
     * class sets it back to true, so later calls send nothing while the process keeps the static
     * value.
     */
    public static boolean isSendLocationMsg = true;
    private static long lastActionTime = 0L;
    public static final MediaType JSON = MediaType.parse("text/plain");
    private String shareTarget;
    /**
     * Bare JID of the logged-in user, filled by showCallOptions and handed on to startCall and the
     * call engine.
     */
    private String myJid;
    private ImageView recordIconView;
    private LinearLayout bottomLayout;
    /**
     * True from construction until onDestroy; the background thread in startCall only posts a
     * share-bar refresh while it is still true.
     */
    private boolean isVisible;
    private ArrayAdapter<String> functionAdapter;
	
	/**多选窗口*/
    private ImageButton chooseLeftButton;
    private ListView messageListView;
    /**
     * JID named by the latest share_location or location_change broadcast; refreshMember2 decides
     * from it whose name, if anyone's, the share bar shows.
     */
    protected String targetJid;
	
	//未读消息
    private TextView unreadText;
    private TextView jumpToBottomText;
    private TextView recordHintText;
    /**
     * Shows the seconds left while recording. showRecordingCountdown reads its text back to resume
     * the count when the finger slides off the button and back on.
     */
    private TextView audioCountDownView;
    /**
     * Public-account menu bar; it stays null until initMenuComponent finds stored menu items,
     * which is why every use of it is null-checked.
     */
    public MenuComponent menuComponent;
    /**
     * Created on touch-down to fire RefreshTimerTask at the recording limit. A non-null value
     * means the recording is still live: the touch-up path only sends while it is set, and
     * refreshHandler nulls it after an automatic send, so one recording is not sent twice.
     */
    private Timer voiceTimer;
    private Rect visibleRect;
    /**剪切板*/
    private ClipboardManager clipboardManager;
    // 录音提示弹框
    private ConstraintLayout recordDialogLayout;
    private TextView recordDialogText;
    private ImageView recordDialogIcon;
    private TextView recordDialogHint;
    private SensorManager sensorManager;
    private ChatExpressionView expressionView;
    /**
     * Holds whichever overlay panel is attached to rootView (lock, security or chat panel) despite
     * its type name; non-null means one is showing. hideLockView and hidSecurityImage detach it
     * and set it back to null.
     */
    private ChatPanel expressionPanel;
    private ViewGroup rootView;
    private TextView titleNameView;
    /**
     * The list shown by chatAdapter and edited by every path in the screen. Lookups build a probe
     * IMMessage with only an id set and call indexOf, so they depend on how IMMessage.equals
     * compares messages. It stays null until parserIntent creates it.
     */
    private List<IMMessage> messages;
    /**
     * Row that clearHighlightTask selects; each run of that task moves it one row further down.
     */
    private int scrollPosition;
    private boolean inEditMode;
    /**
     * Pixel offset handed to setSelectionFromTop after a pull-to-refresh page; onScroll
     * recalculates it from the first visible cell, and it starts at 250.
     */
    private int scrollOffset;
    /**
     * Unread count from the Unread extra. More than 15 shows the unread banner, and a tap on the
     * banner loads exactly this many rows.
     */
    private int unreadCount;
    /**
     * selectNewPic fills it with the draft value stored in the configuration and compares it with
     * the newest gallery path; onDestroy clears it.
     */
    private String draftContent;
    private RelativeLayout jumpToBottomLayout;
    private ImageButton chatChangeButton;
    private ImageButton actionChangeButton;
    private InputComponent inputComponent;
    private TextView atLayoutPromptTextView;
    private TextView shareLocationText;
	
	//分享位置横条
    private ImageView shareLocationIcon;
    /**
     * Pull-down container; a refresh loads one older page through headRefresh(true, 0).
     */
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
	private IMMessage playingMessage;    //同一时间只有一个Message对象在执行播放，也只有这个Message进行动画显示
    /**
     * Defaults to true; initViews2 lets the recall extra override it and passes it to ChatAdapter.
     */
    private boolean recallFlag;
    /**
     * Shown only when the phone mode in backgroundConfig is 1; updateTitle re-applies this on
     * every resume.
     */
    public ImageView phoneReceiverView;
    private TextView receiverModeText;
    /**
     * Created lazily by whichever path needs it first (camera result, album result or
     * recent-picture popup) and reused afterwards, so the first caller decides which preferences
     * file backs it.
     */
    private SharedPreferences prefs;// 存储文件路径的
    /**
     * Offline banner, toggled by the connectivity receiver and by the reconnect broadcasts.
     */
    private LinearLayout networkErrorLayout;
    private LinearLayout chatTopLayout;
    /**
     * Public-account id, set by updateChatFlags for public chats and null otherwise; menu fetch
     * results are only applied while it is set.
     */
    private String publicId;
    /**
     * Id of the first stored menu item, taken by initMenuComponent and sent with
     * updateActionMenuByTime when a public chat opens.
     */
    private String defaultMenuId;
	private CallMessage callMessage;
    private RelativeLayout unreadLayout;
    /**
     * Container for at most one SecurityImageWidget; showSecurityImage only adds a widget while
     * the container is empty.
     */
    private LinearLayout securityImageLayout;
    /**
     * Id of the message being replied to; replyMessage sets it and sendReplyMessage attaches it to
     * the next MessageText.
     */
    private String replyMsgId;
    /**
     * Value of the checkImage extra, forwarded unchanged to the album picker.
     */
    private String checkImageExtra;
    /**
     * Two separate helpers let a confirm dialog appear while another dialog is open;
     * dismissDialogs closes both.
     */
    private DialogHelper dialogHelper;
    private DialogHelper confirmDialogUtil;
    private ChatUtil chatUtil;
    //contentObserver监听数据库变化
    private ChatContentObserver contentObserver;
    /**
     * At most one countdown runs and null means none. showRecordingCountdown only creates a timer
     * while this is null, and every stop path cancels it and sets it back to null.
     */
    private CountDownTimer recordCountdown;
    private String nickName;
    /**
     * Chat JID from before onNewIntent re-parsed the intent; comparing it with the new chatJid
     * detects a switch so share state can be reset.
     */
    private String lastChatJid;

	/**执行动作前的窗体显示*/
    private ImageButton actionButton;
    /**
     * Cancel button shown during multi-select. Every path that ends a selection hides it and shows
     * chooseLeftButton again, and entering selection does the opposite.
     */
    private Button chooseRightButton;
    /**
     * Chat record loaded in parserIntent; for a one-to-one chat without a record one is created
     * and stored. Its hidden flags make the unread click, the new-message receiver and headRefresh
     * return early.
     */
    private ChatGroup chatRoomInfo;
    /**
     * Opened by playAudio2 only to hand its descriptor to MediaPlayer; it is closed right after
     * setDataSource, and the completion listener closes it again.
     */
    private FileInputStream audioInputStream;
    private ActionMenuService actionMenuService;
    /**
     * Written by the background thread in updateActionMenuByTime and read on the main thread when
     * memberHandler2 receives what 1.
     */
    private List<ChooseItem> menuItems;
    /**
     * Non-null while the occupant picker opened by @ typing is in front; onPause keeps the reply
     * preview in that case, and onResume clears it.
     */
    Intent launchIntent;
    /**
     * Image view inside the recent-picture popup; showScreenshotPopup assigns it and selectNewPic
     * sets the bitmap right after.
     */
    ImageView popupImage;
    private AppContext appContext;
    /**
     * Poll id from the search_id extra; headRefresh loads history down to it and scrolls there.
     */
    private int searchId = 0;
    private final int maxCount;
    private final int maxSize;
    /**
     * Set true once OpenService reports a countdown batch and false when a batch of a single
     * message reaches zero. The screenshot observer only reacts while this or an overlay panel is
     * active.
     */
    public boolean showCount;
    /**
     * Keys of media burn messages whose read receipt went to the service; uiHandler removes a key
     * when its countdown reaches zero.
     */
    private List<String> selectedIds;
    /**
     * The share receivers overwrite it with the name of their broadcast action.
     */
    protected String chatName;
    /**
     * Null until parserIntent finds a non-empty to extra; a different value there triggers a full
     * reload of the conversation.
     */
    protected String chatJid; // 联系人jid
    protected String shareContent;
	    /**
	     * In the code it holds the JIDs that share broadcasts report as sharing location;
	     * refreshMember2 names its first entry in group chats.
	     */
	    protected ArrayList<String> selectedPaths;//选择人用的
	    /**
	     * In the code it maps each sharing JID to a display name, which refreshMember2 uses when
	     * the contact name comes back empty.
	     */
	    protected HashMap<String,String> allShareMap;//选择人中group名称用的map
    /**
     * When true, finishing one voice message starts the next unplayed incoming one; playAudio with
     * auto set decides its value.
     */
    boolean autoPlayNext;
    Timer refreshTimer;
    Drawable placeholderDrawable;
    List<String> atList;
    /**
     * Recomputed in onResume from the chat record's friend status and passed to the adapter, so
     * setIsShow only holds until the next resume.
     */
    private boolean isFriendChat;

    /**
     * Set by updateChatFlags from the form of the JID; it switches on group-only behaviour such as
     * @ mentions, member counts and room-based share checks.
     */
    protected boolean isGroupChat;
    /**
     * Number of burn messages whose read receipt went out and whose countdown is still running;
     * the lock view is removed when it returns to 0.
     */
    private int pendingCount;
    private List<GroupMember> groupMembers;
    /**
     * Snapshot of the selected messages, taken when the multi-select bar opens for a chat that
     * cannot forward directly; the bar's buttons and getForwardMsgList read it.
     */
    private List<IMMessage> forwardMessages;
    /**
     * Shows the burn timer row (bottomLayout) if it is hidden.
     */
    View.OnClickListener alarmClickListener;
    /**
     * Despite the name, this Boolean is the encrypt (burn) mode switch. While it is true and the
     * chat is not a public account, outgoing messages get alarmSeconds or burn-after-read, and
     * recordings and video clips are limited to alarmSeconds.
     */
    private Boolean compressImage;
    private Handler loadHandler;
    List<IMMessage> messageItems;
    private ChatAdapter chatAdapter;
    /**
     * True after the unread banner put a header row at index 0. headRefresh then takes the oldest
     * poll id from index 1, and sendAgainMessage appends the resent message instead of re-sorting
     * the list.
     */
    private boolean firstPageSkipped;
    /**
     * Lets onScroll switch auto-scroll back on near the bottom; it is false during voice playback
     * and multi-select so that new rows do not pull the list down.
     */
    private boolean atBottom;
    private int countToSkip;
    /**
     * Newest-first file paths of gallery pictures, filled by loadImagePaths.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private int selectedPosition;
    private ArrayMap<String, Integer> positionMap;
    private boolean hasLockView;
    private int totalCount;
    /**
     * Main-thread side of onProgress: it stores the transfer progress by message key and refreshes
     * only the affected row.
     */
    Handler fetchHandler;
    /**
     * Runs on the main thread when RefreshTimerTask fires at the recording limit, then stops the
     * recording and sends it.
     */
    Handler refreshHandler;
    /**
     * AIDL callback registered with OpenService; its methods run on binder threads and only
     * package their arguments for fetchHandler and uiHandler.
     */
    OpenServiceCallback openServiceCallback;
    private int imageLoaderUpdateCount;
    private boolean keepAtBottom;
    /**
     * Path of the last camera shot, taken from the saveCameraPath extra and saved under
     * save_camera_path; it is cleared after the shot has been processed.
     */
    private String cameraSavePath;
    /**
     * Only one player exists at a time; stopPlay stops and releases it, and playAudio2 creates a
     * new one for each message.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Created by startRecode and released and nulled by stopRecode; the countdown reads its
     * amplitude while it exists.
     */
    private MediaRecorder mediaRecorder;
    private ArrayList<String> pickedFiles;
    private int recordSeconds;
    public View.OnClickListener gifEmojiClickListener;
    private boolean isRecording;
    private String recordFilePath;
    private Sensor proximitySensor;
    /**
     * Switched between earpiece and speaker setups in playAudio2 and reset to MODE_NORMAL in
     * onDestroy.
     */
    private AudioManager audioManager;
    private boolean isSpeakerOn;
    private long recordStartTime;
    private long recordEndTime;
    private boolean recordCanceled;
    private ViewPager emojiPager;
    /**
     * Adapter of the three-page encrypt introduction that onCreate builds.
     */
    private EncryptPagerAdapter pagerAdapter;
    /**
     * One drawable per encrypt introduction page; its length also sets the number of pages and the
     * indicator's circle count.
     */
    private int[] pageBackgrounds;
    private List<View> pageViews;
    View.OnClickListener shareClickListener;
    private EmojiRefreshReceiver emojiRefreshReceiver;
    private String launchMode;
    private ArrayList<String> forwardIds;
    View.OnClickListener shareClickListener2;
    private IMMessage replyMessage;
    private Runnable scrollToBottomRunnable;
    private Runnable refreshRunnable;
    private boolean activityIsInit;
    private String pushMsg;
    /**
     * Incoming messages the user has not yet seen at the bottom. The jump bar shows their count
     * and jumps to the first of them; reaching the bottom or jumping to a row clears the list.
     */
    private List<IMMessage> pendingMessages;
    /**
     * Poll id of the oldest loaded message, the cursor for the next older page; 0 lets MessageDao
     * start from the newest rows.
     */
    private int firstMsgId;
    /**
     * Binder proxy to OpenService, null until the connection completes and after it drops; sendMsg
     * marks messages failed (status -1) while it is null.
     */
    private OpenServiceBinder connectionService;
    ServiceConnection serviceConnection;
    /**
     * Receives the background camera processing result. It always closes the wait dialog first;
     * what 1 carries the saved path used to build and send an image, and anything else shows the
     * failure toast.
     */
    public Handler uPLoaderImageHandle;
    /**
     * Cleared together with refreshTimer in cancelDownCount.
     */
    private Map<String, Integer> countDownMap;
    private View.OnClickListener jumpClickListener;

	Handler messageHandler;
    private BroadcastReceiver messageReceiver;
    private View.OnClickListener sendBtnListener;
    private View.OnClickListener voiceBtnListener;
    private View.OnClickListener emojiBtnListener;
    private Runnable recordTimeRunnable;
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
    /**
     * Carries the delayed scroll and refresh runnables posted after list loads and smooth scrolls.
     */
    private Handler scrollHandler;
    private View.OnKeyListener textEnterListener;
    private View.OnClickListener cancelClickListener;

    /**
     * 新添加的图片文件
     */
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
    Handler uiHandler;
    /**
     * Applies public-account menu fetch results: what 1 saves and shows the fetched menu, what 2
     * removes the stored one.
     */
    private Handler memberHandler2;
    /**
     * Confirm action of information alerts; it only closes the dialogs.
     */
    private DialogInterface.OnClickListener cannotShareListener;
    private View.OnClickListener pushClickListener;
    private View.OnClickListener topClickListener;
    private View.OnClickListener networkClickListener;
    private boolean atScrollEnable;
    /**
     * Created in the constructor; only startCall's background thread posts to it.
     */
    private final MemberRefreshHandler memberHandler;
    private OkHttpClient httpClient;
    private String fileId;
    private View.OnClickListener locationClickListener;
    private Handler locationHandler;
    Handler delayHandler;
	    /**
	     * Static count of sharers, on which refreshMember2 keys: 0 shows the bar only for the
	     * user's own share, 1 names a single sharer, and more shows a count.
	     */
	    private static int totalInShare = 0;//当前总共有几个人在共享位置
    /**
     * The voice button's rectangle in parent coordinates at touch-down. Move and up events add the
     * view's left and top to the view-relative touch point before testing it, so a finger dragged
     * off the button marks the recording as cancelled.
     */
    private Rect voiceButtonBounds;
    /**
     * Header row built when the unread banner is tapped.
     */
    private IMMessage newMessage;
    private ChatUtil multiSelectBar;
    /**
     * Room named by the latest share broadcast; a broadcast for another room than chatJid returns
     * early.
     */
    protected String shareRoomJid;
    /**
     * From the isShortcut extra; leaving a shortcut chat starts the main activity when none is
     * alive.
     */
    private boolean isShortcut;
    private List<GroupMember> occupants;
    protected boolean isPublicAcc;
    /**
     * Deduplicated JIDs of senders whose messages were in the latest countdown batch; in group
     * chats they are the receivers of the screenshot notice.
     */
    private ArrayList<String> shareJidList;
    /**
     * Upper bound on the width times height reported for a picked picture: a larger image reports
     * a long side of sqrt(1,000,000) = 1000 and a proportional short side.
     */
    private int maxImageArea;
    /**
     * Keyword-to-drawable map for the send animation; null until buildEmojiKeywords runs at the
     * end of onCreate, and showExpressionFor does nothing while it is null.
     */
    private ArrayMap<String, Integer> emojiKeywordMap;
    /**
     * True until the first public-account menu tap, which asks the service to refresh counts once.
     */
    private boolean serviceBindPending;
    /**
     * Action the system-wide connectReceiver listens for; receiving it calls collectAppMessage.
     */
    private String locationAction;
    /**
     * Gallery paths never offered in the recent-picture popup; selectNewPic reloads it from the
     * configuration's JSON list when one is stored.
     */
    ArrayList<String> excludedPaths;
    /**
     * Burn timer in seconds: 10, 15, 20, 30 or 60 from the option row, or 0 for the infinity
     * option, which means burn-after-read instead of a timer. updateInputMode resets it to 10 when
     * encrypt mode turns on.
     */
    private int alarmSeconds;
    /**
     * Set on touch-up when the finger ends outside voiceButtonBounds; a cancelled recording is
     * stopped but not sent.
     */
    private boolean recordCancelled;
    private String pageTag;
    /**
     * Mirrors the list's transcript mode so that onScroll only calls setTranscriptMode when the
     * wanted state actually changes.
     */
    private boolean autoScrollEnabled;
    private boolean recordStarted;
    private ViewPager encryptPager;
    View.OnClickListener dismissDialogListener;
    private EmojiRefreshReceiver emojiReceiver;
    /**
     * Background path currently applied; loadBackgroundPath compares against it so the same image
     * is not decoded again on every resume.
     */
    private String backgroundPath;
	    /**
	     * The entries are serialized message contents, not ids. The forward screen returns to
	     * onActivityResult under request 111, which sends them in this chat or through
	     * SendMsgService and then clears the list.
	     */
	    private ArrayList<String> forwardMsgIds;// 需要合并转发的内容
    View.OnClickListener encryptImageClickListener;
    /**
     * Ends the pull-to-refresh spinner; headRefresh posts it one second after a page load.
     */
    private final Runnable clearRefreshingRunnable;
    /**
     * Jumps hard to row 0 one second after a smooth scroll to the top, in case the animation
     * stopped short.
     */
    private final Runnable scrollToTopRunnable;
    /**
     * From the choose extra. Non-null means the screen was opened to pick messages for another
     * screen; it lets type-0 groups share location and keeps member counts out of the title.
     */
    private String chooseMode;
    private int pendingShare;
    ServiceConnection openServiceConnection;
    private View.OnClickListener productListClickListener;
    /**
     * Registered system-wide for CONNECTIVITY_CHANGE; the noConnectivity extra decides whether the
     * offline banner shows.
     */
    private BroadcastReceiver connectivityReceiver;
    /**
     * Despite the name it clears nothing: it selects scrollPosition and then advances it, pinning
     * the target row once a smooth scroll has ended.
     */
    private final Runnable clearHighlightTask;
    private View.OnClickListener unreadClickListener;
    private View.OnClickListener inputClickListener;
    private Handler sendStatusHandler;
    /**
     * Registered while a voice message plays and unregistered on completion; both of its callbacks
     * are empty.
     */
    private SensorEventListener proximityListener;
    private MediaPlayer.OnCompletionListener audioPlayCompleteListner;
    private View.OnClickListener cameraPhotoListener;
    private View.OnClickListener encryptAlarmClickListener;
    private View.OnClickListener leftCancelListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private View.OnClickListener avatarClickListener;
    private View.OnLongClickListener messageLongClickListener;
    /**
     * Receives loadVCard results on the main thread: what 1 inserts a name at the cursor, other
     * values only close the dialog.
     */
    final Handler uiHandler2;
    /**
     * Handles the status code returned by recallMessage, on the main thread.
     */
    private Handler dismissHandler;
    private View.OnClickListener batchCollectListener;
    private View.OnClickListener batchForwardListener;
    private View.OnClickListener batchDeleteListener;
	
	/**菜单回调事件*/
    private View.OnClickListener menuClickListener;
    /**
     * Closes the wait dialog after a history fetch started by loadMessages.
     */
    private Handler progressHandler;
    /**
     * Main-thread end of screenshot detection; ChatContentObserver sends what 1 with the
     * screenshot path in the Bundle.
     */
    Handler screenshotHandler;


	/**
	 * Fires on voiceTimer's own thread, so it only posts an empty message and leaves the
	 * stop-and-send work to refreshHandler on the main thread. The null check covers the time
	 * after onDestroy has nulled the handler.
	 */
	private class RefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            Message m = new Message();
            m.setData(null);
            if (refreshHandler != null) {
                refreshHandler.sendMessage(m);
            }
        }
    }

    /**
     * Every listener, handler and callback is created here, before onCreate runs. Activities are
     * constructed on the main thread, so the no-argument Handler constructors bind to the main
     * looper.
     */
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
        // Replaces the static list for each new instance, discarding whatever an earlier chat
        // screen left in it.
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
        // The Bundle carries key (the message id) and progress. The value goes into
        // TransferProgress.progressMap first so that rows bound later read it; a row already on
        // screen is refreshed directly.
        fetchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                String key = data.getString("key");
                int progress = data.getInt("progress");
                TransferProgress.progressMap.put(key, progress);
                IMMessage imMessage = new IMMessage();
                imMessage.setMsgId(key);
                int position = messages.indexOf(imMessage);
                if (position != -1) {
                    int firstVisiblePosition = messageListView.getFirstVisiblePosition();
                    int lastVisiblePosition = messageListView.getLastVisiblePosition();
                    // Only rows on screen are touched: with positions 20 to 29 visible, a message
                    // at position 23 maps to child 3.
                    if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                        View view = messageListView.getChildAt(position - firstVisiblePosition);
                        // Holders that track progress update in place; any other holder falls back
                        // to redrawing the whole list.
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
                // what 0 is a countdown batch from onCountChanged, what 1 a plain redraw requested
                // by onRefresh.
                if (msg.what == 0) {
                    showCount = true;
                    Bundle data = msg.getData();
                    // msgIds and counts are parallel arrays: counts[i] is the number of seconds
                    // left for msgIds[i].
                    String[] msgIds = data.getStringArray("msgIds");
                    int[] counts = data.getIntArray("counts");
                    IMMessage imMessage = new IMMessage();
                    // shareJidList is rebuilt from each batch, so it only names senders of
                    // messages in the latest report.
                    shareJidList.clear();
                    ArrayList<String> jidList = new ArrayList<>();
                    for (int i = 0; i < msgIds.length; i++) {
                        imMessage.setMsgId(msgIds[i]);
                        int position = messages.indexOf(imMessage);
                        if (position != -1) {
                            jidList.add(messages.get(position).getJid());
                            int count = counts[i];
                            // A count of 0 or less means the burn time is over: the row leaves the
                            // list, pendingCount drops and the key leaves selectedIds.
                            if (count <= 0) {
                                messages.remove(position);
                                pendingCount--;
                                getAdapter().notifyDataSetChanged();
                                Logger.log(Log.DEBUG, new Object[]{"ChatActivity.countHandler--------------secretcount:"
                                        + pendingCount});
                                // With no burn message left in progress the lock overlay is
                                // removed, unless hasLockView asks to keep it.
                                if (pendingCount == 0 && !hasLockView) {
                                    hideLockView();
                                }
                                // A batch of a single expired message ends the countdown state
                                // that screenshot detection checks.
                                if (msgIds.length == 1) {
                                    showCount = false;
                                }
                                selectedIds.remove(msgIds[i]);
                            } else {
                                // Otherwise the new count is stored on the message and, when the
                                // row is visible and has a CountHolder, written into it without
                                // redrawing the list.
                                messages.get(position).setCountDown(count);
                                int firstVisiblePosition = messageListView.getFirstVisiblePosition();
                                int lastVisiblePosition = messageListView.getLastVisiblePosition();
                                if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                                    View view = messageListView.getChildAt(position - firstVisiblePosition);
                                    if (view.getTag() instanceof MessageItem.CountHolder) {
                                        ((MessageItem.CountHolder) view.getTag()).updateCount(count);
                                    }
                                }
                            }
                        }
                    }
                    // Adds each sender once; a sender with three counting messages appears a
                    // single time.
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
        // Each method runs on a binder thread, so it only packages its arguments into a Message
        // for a main-looper handler.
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
                // what stays 0, which routes to the countdown branch of uiHandler; the handler
                // reads the Bundle, not obj.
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
                // what 1 makes uiHandler redraw the list.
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
        // The tapped view's tag is the EmojiItem; the panel is hidden even when the tag is
        // missing.
        gifEmojiClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmojiItem emojiItem = (EmojiItem) v.getTag();
                inputComponent.setEmojiShowLayout(View.GONE);
                if (emojiItem != null) {
                    sendEmojiMsg(emojiItem);
                }
            }
        };
        recordCancelled = false;
        // Default source; initTitleViews only shows the settings button when the source is this
        // value or SearchMessageActivity.
        fromActivity = "liaotianshi";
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
        // Toggles encrypt mode and updates the input bar; public accounts cannot use it and get a
        // toast instead.
        encryptImageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPublicAcc) {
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
        // On connect it registers openServiceCallback for the current chatJid and then calls
        // refreshCounts. A RemoteException is only printed, leaving the proxy set even if
        // registration failed.
        openServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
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
                // A lost connection nulls the proxy, so sendMsg falls back to marking messages
                // failed and bindOpenService may bind again.
                connectionService = null;
            }
        };
        uPLoaderImageHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                dismissProgressDialog();
                if (msg.what == 1) {
                    // obj is the copied file path under the private image directory; image type 1
                    // builds an image message from it.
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
        // Opens the sticker store (showType 2, request 3003) unless the build is a limited
        // version.
        productListClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Runs when the recording limit is reached while the finger is still down. It stops
        // recording, removes the countdown and timer, then sends the file like a normal release
        // but with the limit as its duration.
        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // MediaRecorder must be stopped before the file is read, because stop finishes
                // writing the output.
                stopRecode();
                if (recordCountdown != null) {
                    recordCountdown.cancel();
                }
                recordCountdown = null;
                audioCountDownView.setVisibility(View.GONE);
                // Nulling voiceTimer here is what keeps the later touch-up from sending the same
                // recording again.
                voiceTimer.cancel();
                voiceTimer = null;
                File audioFile = new File(folderPath, voiceFileName);
                // An empty file means nothing was captured, and nothing is sent.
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
                        // The duration is the limit itself, not the measured time: encrypt mode
                        // with a 15 s timer gives 15000 ms, otherwise 30000 ms.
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
                // The noConnectivity extra is true only when no network remains; any other change
                // hides the banner.
                if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    if (intent.getBooleanExtra("noConnectivity", false)) {
                        networkErrorLayout.setVisibility(View.VISIBLE);
                    } else {
                        networkErrorLayout.setVisibility(View.GONE);
                    }
                }
            }
        };
        // Send-location option: closes the options dialog and opens MapActivity with an empty
        // location; the picked place returns under request 8.
        shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newAlertDialogUtil1.dismiss();
                MapLocation mapInfo = new MapLocation("", 0.0, 0.0, "", 0L);
                openMap(mapInfo);
            }
        };
        // Share-bar tap: opens the shared map or asks the user to join.
        shareClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareLocationDialog();
            }
        };
        // With new messages waiting it jumps to the first of them so they can be read from the
        // top; otherwise it jumps to the last row.
        jumpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToBottomLayout.setVisibility(View.GONE);
                if (pendingMessages.size() > 0) {
                    IMMessage firstMessage = pendingMessages.get(0);
                    // The first waiting message may have left the list, for example after a burn
                    // countdown, so it is looked up before scrolling.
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
                    messageListView.setSelection(scrollPosition++);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Replaces the loaded rows with the unreadCount newest rows and a header row above them,
        // then scrolls to the top so that reading starts at the first unread message.
        unreadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unreadLayout.setVisibility(View.GONE);
                firstPageSkipped = true;
                // Hidden chats show nothing while the app is in hidden mode.
                if (chatRoomInfo != null && chatRoomInfo.getHidden() == 1 && AppContext.isHidden()) {
                    return;
                }
                // The header is a message of type 7 built from the user's own identity and the
                // current time; it is only placed in the list, never stored or sent.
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
                // Fetches exactly unreadCount rows starting from offset 0.
                messageList = MessageDao.getInstance(context).queryMessages(chatJid, 0, unreadCount);
                Logger.log(Log.DEBUG, new Object[]{"trace unreadmsg size--->" + messageList.size() + "unread=--->"
                        + unreadCount});
                if (messageList != null) {
                    try {
                        // Sorting failures are only printed, so the rows keep the DAO's order in
                        // that case.
                        Collections.sort(messageList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Index 0 puts the header above the oldest unread row; firstPageSkipped tells
                // headRefresh to skip over it.
                messageList.add(0, newMessage);
                messages = messageList;
                updateMessages(messages);
                messageListView.canScrollVertically(0);
                messageListView.smoothScrollToPosition(0);
                // The smooth scroll may stop short, so a hard jump to row 0 follows one second
                // later.
                scrollHandler.postDelayed(scrollToTopRunnable, 1000L);
            }
        };
        // Each grid item's tag is the drawable resource id of its icon, and that id identifies the
        // function.
        functionItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int resId = (Integer) view.getTag();
                // Conference call: gated by the UI_ConCall switch (default true) in the my_seeting
                // preferences, then by the chat's isUsed flag, the network, and the feature and
                // guest checks.
                if (resId == R.drawable.ic_messenger_meeting) {
                    sentAnalyticsEvent("Chat_ConCall");
                    SharedPreferences spf = context.getSharedPreferences("my_seeting", 0);
                    inEditMode = spf.getBoolean("UI_ConCall", true);
                    if (!inEditMode) {
                        ToastUtil2.showCenter(getResources().getString(R.string.function_not_addin));
                    } else {
                        // isUsed 0 means the user is no longer in the chat, so the kick-out toast
                        // shows and no call starts.
                        if (ChatRoomManager.getInstance(context).getChatGroup(chatJid).getIsUsed() == 0) {
                            Logger.log(Log.DEBUG, new Object[]{"ChatActivity.functionItemClickListener  con_meeting  isUsed = 0"});
                            ToastUtil2.show(getString(R.string.kick_out_con_call));
                            return;
                        }
                        Logger.log(Log.DEBUG, new Object[]{"ChatActivity.functionItemClickListener  con_meeting  isUsed = 1"});
                        if (NetworkUtil.isNetworkAvailable(context)) {
                            if (!StringUtil.isFeatureClosed() && !LoginConfigManager.isGuest()) {
                                // One-to-one: calling oneself is refused, and the peer needs at
                                // least one phone number in its vCard.
                                if (!isGroupChat) {
                                    VCardInfo vInfo = VCardManager.getInstance(context).getVCard(chatJid);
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
                                    // Group: opens the member picker for the room; VIP levels 1
                                    // and 2 may pick up to 15 members, everyone else 5.
                                    Intent intent = new Intent();
                                    intent.setClass(ChatActivity.this, LabelMemberFragmentActivityCopy.class);
                                    intent.putExtra("mode", 1);
                                    intent.putExtra("roomId", chatJid);
                                    int vipLevel = LoginConfigManager.getConfig(context).getVipLevel();
                                    intent.putExtra("from", "chatActivity");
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
                        // Album: up to 9 pictures or videos; the picks return under request 0.
                        case R.drawable.function_menu_album: {
                            sentAnalyticsEvent("Chat_Picture");
                            Intent intent = new Intent();
                            intent.setClass(context, MultiChoiceAllSdcardImageAndVideoActivity.class);
                            intent.putExtra("checkImage", checkImageExtra);
                            intent.putExtra("limitsize", 9);
                            intent.putExtra("from", "chat");
                            intent.putExtra("chooseType", "media");
                            startActivityForResult(intent, 0);
                            break;
                        }
                        // Camera: takePhoto opens the camera and the shot returns under request 1.
                        case R.drawable.function_menu_camera:
                            sentAnalyticsEvent("Chat_Camera");
                            takePhoto();
                            break;
                        // Contact card: the selected contact returns under request 141.
                        case R.drawable.function_menu_card: {
                            sentAnalyticsEvent("Chat_ContactCard");
                            Intent intent = new Intent(context, ContactsSelectActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("mode", 2);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 141);
                            break;
                        }
                        // Favorites: passes the encrypt state along; the chosen item returns under
                        // request 131.
                        case R.drawable.function_menu_icon_collect: {
                            sentAnalyticsEvent("Chat_Favorite");
                            Intent intent = new Intent();
                            intent.setClass(context, CollectionActivity.class);
                            intent.putExtra("fromactivity", "chat");
                            intent.putExtra("securityMode", compressImage);
                            startActivityForResult(intent, 131);
                            break;
                        }
                        // Location needs coarse location permission (request code 53). While
                        // permission is still being asked the options are not shown, and
                        // onRequestPermissionsResult only explains a denial, so the user taps
                        // again after granting.
                        case R.drawable.function_menu_map_new:
                            if (PermissionUtils.checkPermission(ChatActivity.this,
                                    "android.permission.ACCESS_COARSE_LOCATION", 53)) {
                                showLocationOptions();
                            }
                            break;
                        // Task: opens the task web page for this room.
                        case R.drawable.function_menu_task_new: {
                            sentAnalyticsEvent("Chat_Task");
                            Intent intent = new Intent();
                            intent.setClass(context, WebViewActivity.class);
                            Logger.log(Log.DEBUG, new Object[]{"dev=====================chattingJID=js>>" + chatJid});
                            intent.putExtra("url.key", AppConstants.WEB_BASE_URL
                                    + "product/iSelranoTask/index.html?type=add&roomid=" + chatJid);
                            startActivity(intent);
                            break;
                        }
                        // Any other function is reported as not available.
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
                // Focusing the text field closes the emoji and more panels and jumps to the newest
                // row.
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
        // Typing @ in a group opens the occupant picker under request 2005; its result inserts the
        // chosen names at the cursor.
        inputTagListener = new InputComponent.TagListener() {
            @Override
            public void onAtTyped() {
                launchIntent = new Intent(context, OccupantsActivity.class);
                Bundle data = new Bundle();
                data.putString("roomId", chatJid);
                // Occupants are passed along only when they are known and the list is not empty.
                if (occupants != null && occupants.size() > 0) {
                    data.putSerializable("totalOccpants", (Serializable) occupants);
                }
                launchIntent.putExtras(data);
                startActivityForResult(launchIntent, 2005);
            }
        };
        // what -1 (failed) and 1 (sent) set the message status, persist it and refresh the row;
        // other values are ignored.
        sendStatusHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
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
        // Runs when a voice message ends. The next candidate is looked up before playingMessage is
        // cleared, because findNextUnplayedAudio searches the rows after it.
        audioPlayCompleteListner = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Removes the decoded scratch file and stops proximity updates for the finished
                // message.
                new File(folderPath + tempAudioFileName).delete();
                sensorManager.unregisterListener(proximityListener);
                playingMessage.setPlaying(false);
                try {
                    audioInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                IMMessage toAutoPlayVoiceMessage;
                if (autoPlayNext) {
                    toAutoPlayVoiceMessage = findNextUnplayedAudio(playingMessage);
                } else {
                    toAutoPlayVoiceMessage = null;
                }
                playingMessage = null;
                // playAudio with one argument leaves autoPlayNext as it is, so the chain continues
                // until no unplayed message remains.
                if (toAutoPlayVoiceMessage != null) {
                    playAudio(toAutoPlayVoiceMessage);
                } else {
                    // Chain finished: the list is redrawn, auto-play stops and the list may follow
                    // new messages again.
                    getAdapter().notifyDataSetChanged();
                    autoPlayNext = false;
                    atBottom = true;
                }
            }
        };
        // Every message view stores its IMMessage under the msg_image tag; the id of the clicked
        // view picks the action.
        msgClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IMMessage message = (IMMessage) view.getTag(R.id.msg_image);
                ChatMessage notification = message.getBody();
                switch (view.getId()) {
                    case R.id.audio_layout:
                        // Auto-scroll is turned off during playback so that arriving messages do
                        // not move the list away from the playing row.
                        atBottom = false;
                        messageListView.setTranscriptMode(0);
                        autoScrollEnabled = false;
                        playAudio(message, true);
                        break;
                    case R.id.doc_layout: {
                        // Stored globally so that an office_open broadcast can later add this
                        // document to favorites through collectAppMessage.
                        AppContext.message = message;
                        DocMessageBody docNotification = (DocMessageBody) notification;
                        Intent docIntent = new Intent();
                        // The type is the text after the last dot of the URL, so report.pdf gives
                        // pdf.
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
                        // inorout 1 is set only when the body's direction is not 0 and the
                        // message's inOut value is 0.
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
                        // Favorite GIFs (resType 1) are looked up by the last segment of netPath:
                        // .../abc/x.gif gives /x.gif, leading slash included, under the favorite
                        // folder.
                        String[] split = emojiNtf.getNetPath().split("/");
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
                        // Redial from a call record: microphone permission (code 54) comes first;
                        // a video record also needs the camera (code 56) and redials as video,
                        // anything else starts an audio call.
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
                        // Image and video thumbnails open the viewer with the room id and the
                        // message.
                        Intent intent = new Intent(context, ChatImageActivity.class);
                        intent.putExtra("roomId", message.getConfId());
                        intent.putExtra("message", message);
                        startActivity(intent);
                        break;
                    }
                    case R.id.notifyTV: {
                        ScreenshotMessage screenshotMessage = (ScreenshotMessage) notification;
                        // A screenshot notice opens the viewer only when it carries an image path.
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
                        // Looks up the replied-to message; when it exists and is not recalled
                        // (status 3), headRefresh loads history down to it, highlights it and
                        // scrolls there.
                        IMMessage replyMessage = MessageDao.getInstance(context)
                                .queryMessage(((MessageText) notification).getReplyMsgId());
                        if (replyMessage != null && replyMessage.getStatus() != 3) {
                            headRefresh(false, replyMessage.getTimestamp(), replyMessage);
                            break;
                        }
                        ToastUtil2.show(getResources().getString(R.string.reply_msg_not_exist));
                        break;
                    }
                    case R.id.share_location_layout:
                        // The bar row stays clickable only while someone shares location.
                        if (totalInShare > 0) {
                            view.setClickable(true);
                            showShareLocationDialog();
                            break;
                        }
                        view.setClickable(false);
                        break;
                    case R.id.vcard_layout: {
                        ContactMessage vCard = (ContactMessage) notification;
                        // Account type 1 is a public account and opens its subscription page; any
                        // other card opens the friend profile.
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
                // Only the office_open action (locationAction) is handled.
                if (intent.getAction().equals(locationAction)) {
                    collectAppMessage();
                }
            }
        };
        jsMsgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String actionIntent = intent.getAction();
                Logger.log(Log.DEBUG, new Object[]{"trace---chatactivity--jsMsgBroadcastReceiver---avtion---" + actionIntent});
                // chat_send_msg comes from a web page that sent a message: a page is reloaded from
                // MessageDao and one of its rows is appended to the visible list.
                if (actionIntent.equals("chat_send_msg")) {
                    messageList = MessageDao.getInstance(context).queryMessages(chatJid, firstMsgId, pageSize);
                    if (messageList != null && messageList.size() > 0 && messages != null) {
                        Logger.log(Log.DEBUG, new Object[]{"trace---chatactivity--jsMsgBroadcastReceiver---message_pool.size()---"
                                + messages.size()});
                        // With leaveToFriend the second row is appended without a duplicate check;
                        // otherwise the first row is appended when not already listed.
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
        // Dispatcher for every local broadcast registered in registerReceivers; each branch checks
        // that the broadcast concerns this chat before changing anything.
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                IMMessage message = (IMMessage) intent.getParcelableExtra("immessage.key");
                IMMessage extraMessage = (IMMessage) intent.getParcelableExtra("immessage.time.stamp");
                boolean isWebrtcMessage = intent.getBooleanExtra("is_webrtc_message", false);
                Logger.log(Log.DEBUG, new Object[]{"trace---chatactivity--receive a new message  action :" + action});
                Logger.log(Log.DEBUG, new Object[]{"trace---chatactivity--receive a new message  isWebrtcMessage :"
                        + isWebrtcMessage});
                if ("roster.newmessage".equals(action)) {
                    Logger.log(Log.DEBUG, new Object[]{"trace---chatactivity--receive a new message" + message.getTimestamp()});
                    Logger.log(Log.DEBUG, new Object[]{"trace---chatactivity--receive a new message if message.getConfID()="
                            + message.getConfId()});
                    Logger.log(Log.DEBUG, new Object[]{"trace---chatactivity--receive a new message if isShareMyLocation2="
                            + isShareMyLocation2});
                    // A WebRTC message arriving while this user shares location ends the share on
                    // a background thread, since stopShareLocation is a network call.
                    if (message != null && isShareMyLocation2 && message.getConfId() != null
                            && canShareLocation()
                            && MessageParser.parse(message.getContent()).getType() == ChatMessage.MessageType.webrtc) {
                        if (NetworkUtil.isNetworkAvailable(context)) {
                            new Thread() {
                                @Override
                                public void run() {
                                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.webrtc  when in share location chattingJID="
                                            + chatJid});
                                    boolean flag = new MessageQueue().stopShareLocation(new RequestParams(),
                                            StringUtil.toBareJid(getLoginConfig().getJid()), chatJid);
                                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.webrtc  when in share location flag="
                                            + flag});
                                    if (flag) {
                                        isShareMyLocation2 = false;
                                    } else {
                                        Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.webrtc  when in share location =failed==to  end  share"});
                                    }
                                }
                            }.start();
                        } else {
                            ToastUtil2.show(getResources().getString(R.string.io_exception));
                        }
                    }
                    // Only messages whose conference id equals the formatted chatJid are added to
                    // this list.
                    if (message != null && message.getConfId() != null
                            && message.getConfId().equals(StringUtil.formatJid(chatJid))) {
                        Logger.log(Log.DEBUG, new Object[]{"trace---chatactivity--receive a new message if chattingJID="
                                + chatJid});
                        if (chatRoomInfo != null && chatRoomInfo.getHidden() == 1 && AppContext.isHidden()) {
                            Logger.log(Log.DEBUG, new Object[]{"trace---chatactivity--receive a new message is hidden"});
                            return;
                        }
                        // Status 3 is a recall: the listed copy becomes a type-2 notice with the
                        // new content. Only the first matching row changes, and an id not in the
                        // list is ignored.
                        if (message.getStatus() == 3) {
                            Logger.log(Log.DEBUG, new Object[]{"trace---chatactivity--receive a new message--case MSG_RECALL"});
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
                        Logger.log(Log.DEBUG, new Object[]{"trace---chatactivity--receive a new message--case MSG_RECALL  else"});
                        // A non-WebRTC message already listed is ignored, so a repeated broadcast
                        // adds no duplicate row.
                        if (messages.contains(message)
                                && MessageParser.parse(message.getContent()).getType() != ChatMessage.MessageType.webrtc) {
                            Logger.log(Log.DEBUG, new Object[]{"trace---chatactivity--receive a new message--111111111"});
                            Logger.log(Log.DEBUG, new Object[]{"trace---chatactivity--receive a new message--messagePools contains message"});
                        } else {
                            Logger.log(Log.DEBUG, new Object[]{"trace---chatactivity--receive a new message--00000000"});
                            // WebRTC messages are listed only when the broadcast marks them with
                            // is_webrtc_message.
                            if (MessageParser.parse(message.getContent()).getType() == ChatMessage.MessageType.webrtc) {
                                Logger.log(Log.DEBUG, new Object[]{"trace---chatactivity--receive a new message  Type.webrtc :"
                                        + isWebrtcMessage});
                                if (isWebrtcMessage) {
                                    messages.add(message);
                                    updateMessages(messages);
                                    pendingMessages.add(message);
                                }
                            } else {
                                messages.add(message);
                                // The time-stamp row arrives in its own extra and is listed right
                                // after the message.
                                if (extraMessage != null) {
                                    messages.add(extraMessage);
                                }
                                updateMessages(messages);
                                pendingMessages.add(message);
                                // Received text and reply text can start the keyword animation,
                                // except in public-account chats.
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
                                Logger.log(Log.DEBUG, new Object[]{"trace---chatactivity--receive a new message--message.getConfID()-->"
                                        + message.getConfId()});
                            }
                        }
                    }
                } else if ("action_leave_romm_from_web".equals(action)) {
                    // Leaving the room from a web page closes this screen when it shows that room.
                    if (intent.getStringExtra("confId").equals(chatJid)) {
                        finish();
                    }
                } else if ("multiuserchat.info.change".equals(action)) {
                    String roomId = intent.getStringExtra("confId");
                    if (roomId.equals(chatJid)) {
                        // A rename refreshes the title and drops the cached room name.
                        if (intent.getBooleanExtra("refreshRoomName", false)) {
                            updateTitle();
                            ChatRoomManager.roomNameCache.remove(StringUtil.formatJid(roomId));
                        }
                        // A changed announcement is sent into the chat as a text message from this
                        // device, with newlines turned into <br>.
                        if (intent.getBooleanExtra("refreshRoomAnnounce", false)) {
                            String announce = intent.getStringExtra("announce_content");
                            if (announce != null) {
                                sendTextMessage(announce.replaceAll("\n", "<br>"));
                            }
                        }
                    }
                } else if ("multiuserchat.participant.status.change".equals(action)) {
                    if (intent.getStringExtra("confId").equals(chatJid)) {
                        // A nickname change only clears the adapter's cached names and redraws.
                        if (intent.getBooleanExtra("changeNickname", false)) {
                            getAdapter().clearCache();
                            updateMessages(messages);
                        } else if (intent.getBooleanExtra("refreshRoomPic", false)
                                || intent.getBooleanExtra("kickParticipant", false)
                                || intent.getBooleanExtra("addParticipant", false)) {
                            BitmapUtils.refreshRoomAvatar(context, chatJid);
                            getAdapter().clearCache();
                            updateMessages(messages);
                            // A kick that leaves this user unable to share ends an active share on
                            // a background thread.
                            if (intent.getBooleanExtra("kickParticipant", false) && !canShareLocation()
                                    && isShareMyLocation2) {
                                if (NetworkUtil.isNetworkAvailable(context)) {
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            Logger.log(Log.DEBUG, new Object[]{"share===PARTICIPANT_STATUS_CHANGE_ACTION===kickParticipant====chattingJID="
                                                    + chatJid});
                                            boolean flag = new MessageQueue().stopShareLocation(new RequestParams(),
                                                    StringUtil.toBareJid(getLoginConfig().getJid()), chatJid);
                                            Logger.log(Log.DEBUG, new Object[]{"share===PARTICIPANT_STATUS_CHANGE_ACTION===kickParticipant====flag="
                                                    + flag});
                                            if (!flag) {
                                                Logger.log(Log.DEBUG, new Object[]{"share===PARTICIPANT_STATUS_CHANGE_ACTION===failed==to  end  share"});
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
                    // Follow and unfollow carry a bare public id; the server domain is appended
                    // before comparing it with chatJid.
                    String accountJid = StringUtil.appendDomain(intent.getStringExtra("publicId"),
                            AppConstants.SERVER_DOMAIN);
                    if (accountJid.equals(chatJid)) {
                        // Unfollow hides the menu and shows the normal input; follow rebuilds the
                        // menu from stored items.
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
                    // Read receipt for one message of this chat: its status string updates that
                    // row.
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
                    if (chatJid != null && !chatJid.equals(shareRoomJid)) {
                        return;
                    }
                    targetJid = intent.getStringExtra("jid");
                    shareStatus = intent.getStringExtra("status");
                    totalInShare = intent.getIntExtra("countInShare", 0);
                    if (shareRoomJid.contains("@conference") && chatJid.contains("@conference")) {
                        ChatGroup confInfo = ChatRoomManager.getInstance(context).getChatGroup(shareRoomJid);
                        Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.SHARE_LOCATION--------confInfo :" + confInfo});
                        if (confInfo != null && confInfo.getIsUsed() == 0) {
                            return;
                        }
                    }
                    if (selectedPaths != null) {
                        Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.SHARE_LOCATION--------jidInShareList :"
                                + selectedPaths.toString()});
                        Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.SHARE_LOCATION--------jidInShareList.size :"
                                + selectedPaths.size()});
                        // The JID is removed first and re-added only while its status is 1, so it
                        // never appears twice. Example: A starts sharing and is added with its
                        // nickname; when A stops it leaves both the list and the name map.
                        if (selectedPaths.contains(targetJid)) {
                            Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.SHARE_LOCATION--------jidInShareList contains(jid)"});
                            selectedPaths.remove(targetJid);
                        } else {
                            Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.SHARE_LOCATION--------jidInShareList not contains(jid)"});
                        }
                        if (shareStatus.equals("1")) {
                            selectedPaths.add(targetJid);
                            String nickName = ContactManager.getInstance(context)
                                    .getNickName(StringUtil.toBareJid(targetJid));
                            if (allShareMap != null && (allShareMap.get(targetJid) == null
                                    || allShareMap.get(targetJid).isEmpty())) {
                                allShareMap.put(targetJid, nickName);
                            }
                        } else if (allShareMap != null && allShareMap.size() > 0 && allShareMap != null
                                && allShareMap.get(targetJid) != null) {
                            allShareMap.remove(targetJid);
                        }
                    }
                    // A total of 0 clears every sharer and the user's own share flag.
                    if (totalInShare == 0) {
                        if (allShareMap != null) {
                            allShareMap.clear();
                        }
                        if (selectedPaths != null) {
                            selectedPaths.clear();
                        }
                        isShareMyLocation2 = false;
                    }
                    // The bar is refreshed for a group when the broadcast names this room, and for
                    // a one-to-one chat when the sender is the peer.
                    if (shareRoomJid.contains("@conference") && chatJid.contains("@conference")) {
                        if (shareRoomJid.equals(chatJid)) {
                            refreshMember2();
                        }
                    } else if (!shareRoomJid.contains("@conference") && targetJid.equals(chatJid)) {
                        refreshMember2();
                    }
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.SHARE_LOCATION--------jid :" + targetJid});
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.SHARE_LOCATION--------chattingJID :" + chatJid});
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.SHARE_LOCATION--------totalInShare :" + totalInShare});
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.SHARE_LOCATION--------jidInShareList :" + selectedPaths});
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.SHARE_LOCATION--------isShareMyLocation2 :"
                            + isShareMyLocation2});
                } else if (action.equals("location_change")) {
                    chatName = "location_change";
                    shareRoomJid = intent.getStringExtra("room");
                    if (chatJid != null && !chatJid.equals(shareRoomJid)) {
                        return;
                    }
                    targetJid = intent.getStringExtra("jid");
                    shareStatus = "1";
                    totalInShare = intent.getIntExtra("countInShare", 0);
                    intent.getIntExtra("countInShare", 0);
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.LOCATION_CHANGE--------jid :" + targetJid});
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.LOCATION_CHANGE--------room :" + shareRoomJid});
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.LOCATION_CHANGE--------chattingJID :" + chatJid});
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.LOCATION_CHANGE--------totalInShare :" + totalInShare});
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.LOCATION_CHANGE--------status :" + shareStatus});
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.LOCATION_CHANGE--------isShareMyLocation2 :"
                            + isShareMyLocation2});
                    if (shareRoomJid.contains("@conference") && chatJid.contains("@conference")) {
                        ChatGroup confInfo = ChatRoomManager.getInstance(context).getChatGroup(shareRoomJid);
                        Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.LOCATION_CHANGE--------confInfo : " + confInfo});
                        if (confInfo != null && confInfo.getIsUsed() == 0) {
                            return;
                        }
                    }
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.LOCATION_CHANGE------00--jidInShareList :"
                            + selectedPaths});
                    if (selectedPaths != null) {
                        Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.LOCATION_CHANGE------11--jidInShareList :"
                                + selectedPaths.toString()});
                        if (!selectedPaths.contains(targetJid)) {
                            selectedPaths.add(targetJid);
                        }
                        Logger.log(Log.DEBUG, new Object[]{"ChatActivity.receiver.LOCATION_CHANGE--------jidInShareList.size() :"
                                + selectedPaths.size()});
                    }
                    String nickName = ContactManager.getInstance(context).getNickName(StringUtil.toBareJid(targetJid));
                    // With no contact nickname, the user part of the JID is shown instead.
                    if (nickName == null || nickName.equals("")) {
                        nickName = StringUtil.getUserName(targetJid);
                    }
                    if (allShareMap != null) {
                        // An existing name is replaced with the fresh one; a missing or empty
                        // entry is added.
                        if (allShareMap.get(targetJid) != null && !allShareMap.get(targetJid).isEmpty()) {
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
        // Only acts while the chat is a public account with an id. what 1 stores menuItems and
        // rebuilds the menu; what 2 deletes the stored menu, so the rebuild finds no items and
        // shows the normal input.
        memberHandler2 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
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
                // Key code 66 is Android's KEYCODE_ENTER; this listener is only attached when the
                // enter-to-send setting is 1. Returning true keeps Enter from adding a line break.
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
        // Send button: closes the panels, may start the keyword animation, then sends a chosen
        // emoji before the typed text.
        sendBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputComponent.emojiPanelOpen = false;
                inputComponent.morePanelOpen = false;
                EmojiItem emojiBean = inputComponent.getEmojiBean();
                String content = inputComponent.inputEdit.getText().toString();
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
        // Sends the newest gallery picture: it is copied into the private image directory as
        // chat_<user>_<time>, with ':' turned into '-' so 10:15:30 becomes 10-15-30, and the copy
        // becomes an image message.
        cameraPhotoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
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
        // Push-to-talk button. Actions 0 to 3 are MotionEvent's DOWN, UP, MOVE and CANCEL.
        voiceTouchListener = new View.OnTouchListener() {
            private long downTime = 0L;
            private boolean touching = false;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case 0: {
                        // Touch-down starts recording into folderPath plus voiceFileName and
                        // schedules the automatic stop.
                        recordCancelled = false;
                        touching = true;
                        voiceButtonBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(),
                                view.getBottom());
                        String path = folderPath + voiceFileName;
                        startRecode(path);
                        voiceTimer = new Timer();
                        // Limit: alarmSeconds times 1000 in encrypt mode with a timer (15 s gives
                        // 15000 ms), otherwise 30000 ms.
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
                        // Measured time from finger down to finger up, used as the message
                        // duration.
                        long duration = Calendar.getInstance().getTimeInMillis() - downTime;
                        recordDialogLayout.setVisibility(View.GONE);
                        view.setPressed(false);
                        // Event coordinates are relative to the button, so the view's left and top
                        // are added before testing the parent-coordinate rectangle. Example: left
                        // 40, width 200, a release at x 250 gives 290, outside 40 to 240, so the
                        // recording is cancelled.
                        recordCancelled = !voiceButtonBounds.contains(view.getLeft() + (int) event.getX(),
                                view.getTop() + (int) event.getY());
                        // Release on the button: unless the timer already sent the recording, it
                        // is stopped and, when not cancelled, sent.
                        if (event.getX() > 0.0F && event.getX() < view.getWidth() && event.getY() > 0.0F
                                && event.getY() < view.getHeight()) {
                            if (voiceTimer != null) {
                                stopRecode();
                                voiceTimer.cancel();
                                voiceTimer = null;
                                File audioFile = new File(folderPath, voiceFileName);
                                if (!recordCancelled) {
                                    // A send needs at least 1000 ms and a non-empty file; the file
                                    // is deleted as soon as its bytes are read.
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
                                    // Shorter than one second: the recording is dropped and the
                                    // too-short hint shows.
                                    if (duration < 1000L) {
                                        showRecordShort(context.getResources()
                                                .getString(R.string.voice_speak_too_short));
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
                        // Release off the button: recording stops and nothing is sent.
                        stopRecode();
                        if (voiceTimer != null) {
                            voiceTimer.cancel();
                        }
                        voiceTimer = null;
                        break;
                    }
                    case 2:
                        // While moving, leaving the button switches to the cancel hint; coming
                        // back restores the countdown, which resumes from the number on screen.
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
                    // A system cancel discards the recording like a release off the button, and a
                    // failing stop is ignored.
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
                // Always consumes the event so the button keeps receiving the rest of the gesture.
                return true;
            }
        };
        // Confirm of the leave-while-sharing dialog: with a network it asks the server on a
        // background thread to stop the share, clears the local share state, then leaves.
        confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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
                // While multi-select is open only the chooser closes and the screen stays.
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
                // A shortcut chat with no main activity alive starts it again.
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
        // Selection is capped at 50 messages: checking a 51st unchecks it and shows the
        // choose_more toast with 50, while re-checking one already selected passes. Both branches
        // behave the same whatever chooseMode is.
        checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox itemView = (CheckBox) buttonView;
                itemView.isChecked();
                if (isChecked) {
                    if (chooseMode != null) {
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
                    // The chooser is active while at least one message is selected and blurred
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
        // Long-press on an avatar, whose tag holds the sender JID; the user's own avatar does
        // nothing.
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
                if (!fromJid.equals(StringUtil.toFullJid(getLoginConfig().getJid(), AppConstants.SERVER_DOMAIN))) {
                    // In a group, @ plus the member's room nickname and a U+2005 space is inserted
                    // at the cursor; in a one-to-one chat the vCard is fetched and uiHandler2
                    // inserts the remark name.
                    if (isGroupChat) {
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
                        // A vCard supplies its remark, unescaped from XML, when it is not empty;
                        // without a vCard a friend (user type 1) supplies its remark name;
                        // otherwise only the U+2005 space is inserted.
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
                // 200 means the recall succeeded and the list is redrawn; 500 shows a server error
                // and 501 the recall-timeout alert. Any other code only closes the wait dialog.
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
        // Despite the name, this forwards the snapshot one message at a time: reply bodies are
        // flattened to plain text, the serialized contents are handed to forwardMessage, and the
        // selection ends.
        batchCollectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> msgIds = new ArrayList<>();
                for (IMMessage msg : forwardMessages) {
                    ChatMessage body = MessageParser.parse(msg.getContent());
                    // Reply messages lose their quote: sender and text are kept, with text style 0
                    // and no mention flag.
                    if (body != null && body.getType() == ChatMessage.MessageType.replymsg) {
                        MessageText replyNtf = (MessageText) body;
                        TextMessage textNtf = new TextMessage();
                        textNtf.setSender(replyNtf.getSender());
                        textNtf.setContent(replyNtf.getContent());
                        textNtf.setTextStyle(0);
                        textNtf.setMentioned(false);
                        msg.setContent(textNtf.serialize());
                    }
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
        // The third bar button only ends the selection bar.
        batchDeleteListener = (v) -> {
            onCancelSelectClick(v);
        };
        isVisible = true;
        memberHandler = new MemberRefreshHandler(this);
        httpClient = new OkHttpClient();
        replyMsgId = null;
        // Public-account menu tap. The first tap asks the service once to refresh counts. A
        // PopupMenu tag opens its submenu; a LinkMsg item opens the activity resolved from its
        // URL, where map activities need coarse location permission; any other item fetches
        // history with loadMessages.
        menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // publicId is recomputed from chatJid without the public_ prefix before the item
                // is handled.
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
        // what 1 carries the screenshot path. A file over 100 bytes is uploaded on a background
        // thread; a missing or tiny file, including the empty path left by a failed copy, leads to
        // a local screenshot notice sent to the chat instead.
        screenshotHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    String path = msg.getData().getString("path");
                    File file = new File(path);
                    if (file.exists() && file.length() > 100L) {
                        String nickName = ChatRoomManager.getInstance(context)
                                .getNickName(chatJid, getLoginConfig().getJid());
                        getLoginConfig().getJid();
                        new Thread() {
                            @Override
                            public void run() {
                                String receivers;
                                String sender;
                                // Group receivers are the senders in shareJidList, each made a
                                // full JID with the server domain and joined by commas without a
                                // trailing one; the sender is chatJid/<own room nickname>.
                                // One-to-one uses the peer and the user's full JID.
                                if (isGroupChat) {
                                    receivers = "";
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
                                // When the upload fails, a notice of type 6 with status -1 and the
                                // image path is stored with MessageDao but not added to the
                                // visible list.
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



	/**
	 * Permission request codes; the literals 53, 54 and 56 passed to PermissionUtils elsewhere
	 * equal these, so those results reach the same cases in onRequestPermissionsResult.
	 */
	protected static final int PERMISSION_CAMERA_REQUEST_CODE = 52;
	protected static final int PERMISSION_AUDIO_REQUEST_CODE = 54;

	protected static final int PERMISSION_VIDEO_REQUEST_CODE = 51;

	protected static final int PERMISSION_AV_REQUEST_CODE = 56;

	protected static final int PERMISSION_LOC_REQUEST_CODE = 53;
	Intent currentIntent;
	protected String chatTitle;
	Timer timer;
	List<String> nameList;

	    Handler mainHandler;

	/**
	 * Already sharing: close the dialog and open the shared map directly. Otherwise ask to join;
	 * on confirm isShareMyLocation2 is set before the map opens. Exceptions while showing the
	 * dialog are ignored.
	 */
	private void showShareLocationDialog() {
		dialogHelper.dismiss();
		if( isShareMyLocation2) {
			MapLocation mapInfo = new MapLocation("", 0.0d, 0.0d, "", 0);
			openShareMap(mapInfo);
		}else {
			try{
				confirmDialogUtil.showConfirm("",getString(R.string.join_sharelocation),
						context.getResources().getString(R.string.close), context.getResources()
								.getString(R.string.confirm), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								confirmDialogUtil.dismiss();
								isShareMyLocation2 = true;
								MapLocation mapInfo = new MapLocation("", 0.0d, 0.0d, "", 0);
								openShareMap(mapInfo);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								confirmDialogUtil.dismiss();
							}
						});
			}catch(Exception e){

			}

		}
	}

	/**
	 * Posted to the list so it runs after pending layout; the target row is pinned again one
	 * second later, and waiting messages are cleared because the user jumps to them.
	 */
	private void scrollToPosition(final int position){
		messageListView.post(new Runnable() {
			@Override
			public void run() {
				scrollPosition=position;
				messageListView.smoothScrollToPosition(position);
				scrollHandler.postDelayed(clearHighlightTask,1000);
				pendingMessages.clear();
			}
		});
	}


	/**
	 * In encrypt mode only a static location can be sent; otherwise a dialog offers sending a
	 * location or live sharing.
	 */
	private void showLocationOptions() {
		sentAnalyticsEvent("Chat_Map");
		if (compressImage) {
			openMap(new MapLocation("", 0.0d, 0.0d, "", 0));
		} else {

			OptionDialogView dialog = new OptionDialogView(context);
			dialog.setCenterBack("notitle");
			dialog.setButtons(context.getResources().getString(R.string.send), context.getResources()
							.getString(R.string.share_location),
					shareClickListener,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							newAlertDialogUtil1.dismiss();
							// Live sharing: if allowed, the flag is set; when nobody shares yet a
							// LocationShareNotice goes out to announce it; then the shared map
							// opens under request 22.
							if (canShareLocation()) {
								isShareMyLocation2 = true;
								if (totalInShare == 0) {
									LocationShareNotice notify = new LocationShareNotice();
									String mMegJid = JidUtil.toSenderJid(getLoginConfig()
											.getJid());
									notify.setSender(mMegJid);

									sendBaseMessage(notify);
								}
								MapLocation mapInfo = new MapLocation("", 0.0d, 0.0d, "", 0);
								openShareMap(mapInfo);
							} else {
								confirmDialogUtil.showAlert("", context.getResources().getString(
										R.string.can_not_start_share), context.getResources()
										.getString(R.string.confirm), cannotShareListener, true);
							}
						}
					});

			newAlertDialogUtil1.show(dialog, true);
		}

	}
	/**
	 * Checks in order: calling oneself, WebRTC support, an active call (engine status not FREE),
	 * and JIDs the call engine does not support. Only when all pass are call options shown or the
	 * call placed.
	 */
	private void checkAndStartCall(boolean directCall, final boolean isVideo) {
		String ownJid = JidUtil.getBareJid(getLoginConfig()
				.getJid().toLowerCase(Locale.ENGLISH));
		if (ownJid != null && ownJid.equals(chatJid)) {
			ToastUtil.showTip(getResources().getString(R.string.not_support_self_call));
			return;
		}
		if (!AppContext.getmSelranoRTCEngine().isSupportWebRtc()) {
			ToastUtil.showTip(getResources().getString(R.string.not_support_flag));
			return;

		}
		Logger.log(Log.DEBUG, new Object[]{
				"ChatActivity.lock__video_new  click  getStatus == "
						+ AppContext.getmSelranoRTCEngine().getStatus()});
		if (AppContext.getmSelranoRTCEngine() != null
				&& AppContext.getmSelranoRTCEngine().getStatus() != null
				&& AppContext.getmSelranoRTCEngine().getStatus() != StatusObservable.CallStatus.FREE) {
			ToastUtil.showTip(getResources().getString(
					R.string.you_are_in_call_flag));
			return;
		}
		if (JidUtil.isUnsupportedJid(chatJid)) {
			Toast toast = Toast.makeText(context,
					R.string.temporarily_not_supported,
					Toast.LENGTH_SHORT);
			toast.show();
		} else {
			showCallOptions(directCall, isVideo);

		}
	}

	/**
	 * Photo or video choice. Photo needs the camera permission and opens the camera (request 1);
	 * video needs camera and microphone and opens the recorder (request 3). The dialog closes in
	 * every branch.
	 */
	private void showMediaOptions() {
		OptionDialogView dialog = new OptionDialogView(context);
		dialog.setCenterBack("notitle");
		dialog.setButtons(context.getResources().getString(R.string.take_pic), context.getResources()
						.getString(R.string.video_new),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (PermissionUtil.checkPermission(ChatActivity.this, Manifest.permission.CAMERA, PERMISSION_CAMERA_REQUEST_CODE)) {
							if (PermissionUtil.hasCameraPermission()) {
								Intent intent = new Intent(ChatActivity.this, CameraActivity.class);
								startActivityForResult(intent, 1);
								newAlertDialogUtil1.dismiss();
							} else {
								newAlertDialogUtil1.dismiss();
								showPermissionDialog(context.getResources().getString(R.string.camera_permission));
							}
						} else {
							newAlertDialogUtil1.dismiss();
						}
					}
				},
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {


						if (PermissionUtil.checkPermissions(ChatActivity.this, new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, PERMISSION_VIDEO_REQUEST_CODE)) {
							if (PermissionUtil.hasCameraPermission()) {
								if (PermissionUtil.hasAudioPermission()) {
									String timeStamp = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS").replace(':', '-');
									// Clip path: the private image directory, chat_ plus the
									// chat's file name, the time with ':' replaced by '-', and
									// .3gp.
									String path = context.getFilesDir().getAbsolutePath() + File.separator + PathConstants.IMAGE_DIR + File.separator + "chat_" + JidUtil.toFileName(chatJid) + timeStamp + ".3gp";
									Intent intent = new Intent(context, VideoRecordActivity.class);
									intent.putExtra("video_file_path", path);
									// Encrypt mode with a timer caps the clip at alarmSeconds (20
									// gives 20000 ms), otherwise at the video_duration_limit
									// resource.
									if(compressImage&&alarmSeconds>0)
										intent.putExtra("video_max_duration", (long) (alarmSeconds*1000));
									else
										intent.putExtra("video_max_duration",
												(long) context.getResources().getInteger(R.integer.video_duration_limit));
									startActivityForResult(intent, 3);
									newAlertDialogUtil1.dismiss();
								} else {
									newAlertDialogUtil1.dismiss();
									showPermissionDialog(context.getResources().getString(R.string.audio_permission));
								}
							} else {
								newAlertDialogUtil1.dismiss();
								showPermissionDialog(context.getResources().getString(R.string.camera_permission));
							}
						} else {
							newAlertDialogUtil1.dismiss();
						}
					}
				});
		newAlertDialogUtil1.show(dialog, true);
	}

	/**
	 * Continues actions that waited on a permission dialog. Video recording, camera and direct
	 * video call resume when granted; location and microphone only explain a denial. From API 23,
	 * when runtime permissions exist, a denial opens an explanation dialog.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case PERMISSION_VIDEO_REQUEST_CODE:
				// AND of every result; an empty result array leaves it true.
				boolean allGranted = true;
				for (int result : grantResults) {
					allGranted &= result == PackageManager.PERMISSION_GRANTED;
				}
				if (allGranted) {
					String timeStamp = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS").replace(':', '-');
					String path = context.getFilesDir().getAbsolutePath() + File.separator + PathConstants.IMAGE_DIR + File.separator + "chat_" + JidUtil.toFileName(chatJid) + timeStamp + ".3gp";
					Intent intent = new Intent(context, VideoRecordActivity.class);
					intent.putExtra("video_file_path", path);
					if(compressImage&&alarmSeconds>0)
						intent.putExtra("video_max_duration", (long) (alarmSeconds*1000));
					else
						intent.putExtra("video_max_duration",
								(long) context.getResources().getInteger(R.integer.video_duration_limit));
					startActivityForResult(intent, 3);
				} else if (Build.VERSION.SDK_INT >= 23) {
					showDeniedAvPermissionDialog();
				}
				break;
			case PERMISSION_CAMERA_REQUEST_CODE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startActivityForResult(new Intent(this, CameraActivity.class), 1);
				} else if (Build.VERSION.SDK_INT >= 23) {
					showPermissionDialog(context.getResources().getString(R.string.camera_permission));
				}
				break;
			case PERMISSION_LOC_REQUEST_CODE:
				if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23) {
					showPermissionDialog(context.getResources().getString(R.string.location_permission));
				}
				break;
			case PERMISSION_AUDIO_REQUEST_CODE:
				if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23) {
					showPermissionDialog(context.getResources().getString(R.string.audio_permission));
				}
				break;
			case PERMISSION_AV_REQUEST_CODE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					checkAndStartCall(true, true);
				} else if (Build.VERSION.SDK_INT >= 23) {
					showDeniedAvPermissionDialog();
				}
				break;
			default:
				break;
		}
	}

	// Explains which of camera and microphone is still missing.
	private void showDeniedAvPermissionDialog() {
		boolean audioDenied = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
		boolean cameraDenied = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
		if (audioDenied && cameraDenied) {
			showPermissionDialog(context.getResources().getString(R.string.video_permission));
		} else if (audioDenied) {
			showPermissionDialog(context.getResources().getString(R.string.audio_permission));
		} else if (cameraDenied) {
			showPermissionDialog(context.getResources().getString(R.string.camera_permission));
		}
	}

	/**
	 * Stores caller id, peer nickname and a fresh CallMessage in fields. Without directCall a
	 * dialog offers video (microphone and camera, code 56) or voice (microphone, code 54); with
	 * directCall the call starts at once.
	 */
	private void showCallOptions(boolean directCall,boolean isVideo) {
		myJid = JidUtil.getBareJid(LoginConfigHelper.getConfig(this.context).getJid());
		nickName = ContactDao.getInstance(this.context).getNickName(chatJid);
		this.callMessage = new CallMessage();
		Logger.log(Log.DEBUG, new Object[]{
				"ChatActivity.functionItemClickListener  video call myJid-->"
						+ myJid + ", nickName-->" + nickName});
		Logger.log(Log.DEBUG, new Object[]{"ChatActivity.functionItemClickListener  video call chattingJID-->"
				+ chatJid});
		Logger.log(Log.DEBUG, new Object[]{
				"ChatActivity.functionItemClickListener  video call headBitmap-->"
						+ headBitmap});

		if (!directCall){
			OptionDialogView dialog = new OptionDialogView(context);
			dialog.setCenterBack("notitle");
			dialog.setButtons(context.getResources()
							.getString(R.string.video_call),
					context.getResources().
							getString(R.string.voice_call),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (PermissionUtil.checkPermissions(ChatActivity.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, PERMISSION_AV_REQUEST_CODE))
								startCall(true, callMessage, myJid, nickName);
							newAlertDialogUtil1.dismiss();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (PermissionUtil.checkPermission(ChatActivity.this,Manifest.permission.RECORD_AUDIO,PERMISSION_AUDIO_REQUEST_CODE)) {
								startCall(false, callMessage, myJid, nickName);
							}
							newAlertDialogUtil1.dismiss();
						}
					});
			newAlertDialogUtil1.show(dialog, true);
		}else {
			startCall(isVideo, callMessage, myJid, nickName);
		}

	}
	private void startCall(boolean isVideo,final CallMessage _callMessage,final String myJid,String nickName){
		if (NetworkUtil.isConnected(context)) {
			if (isShareMyLocation2) {
				new Thread() {
					@Override
					public void run() {
						Logger.log(Log.DEBUG, new Object[]{
								"ChatActivity.webRtcVideoOrAudioCall  when in share location chattingJID="
										+ chatJid});
						LocationShareSender shareLocationUtil = new LocationShareSender();
						String mMyJid = JidUtil.getBareJid(getLoginConfig()
								.getJid());
						boolean flag = shareLocationUtil.sendRequest(
								new ShareLocationPacket(), mMyJid, chatJid);
						Logger.log(Log.DEBUG, new Object[]{
								"ChatActivity.webRtcVideoOrAudioCall  when in share location flag="
										+ flag});
						if (flag) {
							isShareMyLocation2 = false;
							if (allShareMap != null
									&& allShareMap.size() >= 0) {
								Logger.log(Log.DEBUG, new Object[]{
										"ChatActivity.webRtcVideoOrAudioCall----muiltichat--allShare.size()=="
												+ allShareMap.size()});
								if (allShareMap.containsKey(myJid)) {
									Logger.log(Log.DEBUG, new Object[]{
											"ChatActivity.webRtcVideoOrAudioCall----muiltichat--allShare.containsKey(myJid)"});
									allShareMap.remove(myJid);
								} else {
									Logger.log(Log.DEBUG, new Object[]{
											"ChatActivity.webRtcVideoOrAudioCall----muiltichat--!!!!!allShare.containsKey(myJid)"});
								}

							}

							if (selectedPaths != null) {
								Logger.log(Log.DEBUG, new Object[]{
										"ChatActivity.webRtcVideoOrAudioCall----jidInShareList == >="
												+ selectedPaths.toString()});
								if(selectedPaths.size()>0){

									if(selectedPaths.contains(myJid)){
										selectedPaths.remove(myJid);
									}
								}

							}

							if (isVisible) {
								memberHandler
										.sendEmptyMessage(1);
							}

						} else {
							Logger.log(Log.DEBUG, new Object[]{
									"ChatActivity.webRtcVideoOrAudioCall  when in share location =failed==to  end  share"});
						}

					}
				}.start();
			}

		} else {
			ToastUtil.showMessage(getResources().getString(R.string.io_exception));
		}
		JSONObject json = new JSONObject();
		try {
			if (isVideo) {
				json.put("type", "videoCall");
				_callMessage.setContent(json.toString());
				_callMessage.setType("videoCall");
				_callMessage.setSender(JidUtil.toSenderJid(getLoginConfig()
						.getJid()));
				showMsgItem(_callMessage, true, false, true);
				AppContext
						.getmSelranoRTCEngine()
						.call(myJid,
								chatJid,
								Type.CallType.Video,
								nickName,
								headBitmap);

			} else {
				json.put("type", "audioCall");
				_callMessage.setContent(json.toString());
				_callMessage.setType("audioCall");
				_callMessage.setSender(JidUtil.toSenderJid(getLoginConfig()
						.getJid()));
				showMsgItem(_callMessage, true, false, true);
				AppContext
						.getmSelranoRTCEngine()
						.call(myJid,
								chatJid,
								Type.CallType.Audio,
								nickName,
								headBitmap);
			}

		} catch (JSONException e) {
			Logger.log(Log.DEBUG, new Object[]{
					"ChatActivity.videoCall imageClick  error e-->"
							+ e.toString()});
			e.printStackTrace();
		}
	}

	private boolean canShareLocation() {
		if (isGroupChat) {
			ChatGroupInfo chatGroup = ChatGroupDao.getInstance(context)
					.getGroup(chatJid);
			if (chatGroup == null) {
				return false;
			}
			if (chatGroup.getType() == 0) {
				if (chooseMode == null) {
					return false;
				}

			}
		}
		return true;
	}

	private void collectAppMessage(){
		if (AppContext.message != null) {
			collectMessage(AppContext.message);
		}
	}

	public void regisBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(locationAction);
		registerReceiver(connectReceiver, intentFilter);
	}

	public void regisJsMsgBroadcastReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("chat_send_msg");
		AppContext.getLocalBroadcastManager().registerReceiver(jsMsgReceiver,intentFilter);
	}
	
	private ImageView enterMapView;
	private String fromActivity;
	private RelativeLayout shareLocationBar; 
	//加密聊天
	private LinearLayout mainContentLayout;
	private RelativeLayout encryptNavLayout;
	private ConfigOptions backgroundConfig;
	private String extraInfo;

	private Sensor lightSensor;
	
	private AppContext application;
	private Runnable scrollRunnable;
	
	/**
	 * 用于加载远程用户 vcard信息
	 */
	private void loadVCard(final String jid) {
		// 加载用户vCard信息
		if (NetworkUtil.isNetworkAvailable(this.context)) {
			new Thread() {
				@Override
				public void run() {
					VCardInfo vci = VCardFetcher.getInstance(
							context, getLoginConfig())
							.fetchVCard(jid);
					if (vci != null) {
						VCardManager.vCardCache.remove(jid);
						VCardManager.vCardCache.put(jid, vci);
						Message msgObj = uiHandler2.obtainMessage();
						Bundle b = new Bundle();
						b.putParcelable("vCardInfo", vci);
						b.putString("friendJID", jid);
						msgObj.setData(b);
						msgObj.what = 1;
						uiHandler2.sendMessage(msgObj);
					} else {
						uiHandler2.sendEmptyMessage(0);
					}
				}
			}.start();

		}
	}
	
	/**
	 * 显示锁屏界面
	 */
	private void showLockView() {
		expressionPanel = LoginConfigManager.createLockPanel(context);
		LoginConfigManager.addLockPanel(getApplicationContext(),expressionPanel,rootView);
	}
	/**
	 * 隐藏锁屏界面
	 */
	private void hideLockView() {
		LoginConfigManager.removeLockPanel(getApplicationContext(),expressionPanel,rootView);
		expressionPanel = null;
	}

	public static ChatActivity getInstance() {
    	return instance;
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		mapLayout = (RelativeLayout)findViewById(R.id.top);
		dialogHelper = new DialogHelper(this);
		confirmDialogUtil = new DialogHelper(this);
		firstMsgId = 0;
		
		enterMapView = (ImageView)findViewById(R.id.enter_map);
		networkErrorLayout = (LinearLayout)findViewById(R.id.no_connection);
		
		unreadLayout = (RelativeLayout)findViewById(R.id.unread_layout);
		unreadLayout.setOnClickListener(unreadClickListener);
		jumpToBottomLayout = (RelativeLayout)findViewById(R.id.jumpto_bottom_layout);
		jumpToBottomLayout.setOnClickListener(jumpClickListener);
		jumpToBottomText = (TextView)findViewById(R.id.jumpto_bottom_text);
		unreadText = (TextView)findViewById(R.id.unread_text);
		
		shareLocationBar = (RelativeLayout)findViewById(R.id.share_relay);
		shareLocationBar.getBackground().setAlpha(204);
		shareLocationIcon = (ImageView)findViewById(R.id.share_location);
		shareLocationText = (TextView)findViewById(R.id.share_location_text);
		encryptNavLayout = (RelativeLayout) findViewById(R.id.navigation_view_encrypt);
		this.initTopBar(getResources().getString(R.string.chat_room));
		
		clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		backgroundConfig = getSliptSwitch();
		initViews2();	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		setContentView(R.layout.chat);
		
		startService(new Intent(ChatActivity.this, NotifyService.class));
		instance = this;
		regisBroadcastReceiver();
		regisJsMsgBroadcastReceiver();
		if (appContext != null) {
			Logger.log(Log.DEBUG, new Object[]{"SelranoMainActivity.ChatActivity.onCreate  registerWebRTCReceiver start"});
			appContext.registerWebRTCReceiver();
		} else {
			Logger.log(Log.DEBUG, new Object[]{"SelranoMainActivity.ChatActivity.onCreate  registerWebRTCReceiver appContext = null !"});
		}
		initViews();
		parserIntent();
		
		if(isPublicAcc){
			Logger.log(Log.DEBUG, new Object[]{"ChatActivity.isPublicAcc-----chattingJID-->"+chatJid+",  public_id-->"+publicId});
			PublicAccountManager.getInstance(context).setUnreadCount(publicId, 0);
		}
		isShareMyLocation2=false;
		shareStatus="";
		pendingShare=0;
		inputComponent.setPublicAcc(isPublicAcc);
		
		if(messageList.size() > 0){
			LoginConfigManager.setConfigParam(context, "is_show_encrypt", Integer.valueOf(2));
		}
		// 加密模式监控
		if(!isPublicAcc && getSliptSwitch().getEncryptSwitch() == 1){
			encryptNavLayout.setVisibility(View.VISIBLE);
			encryptPager = (ViewPager)findViewById(R.id.encrypt_viewpage);
			pageViews.clear();
			for (int i = 0; i < pageBackgrounds.length; i ++) {
				View pageView = LayoutInflater.from(context).inflate(R.layout.encrypt_view_page, null);
				mainContentLayout = (LinearLayout)pageView.findViewById(R.id.main_content);
				mainContentLayout.setBackgroundResource(pageBackgrounds[i]);
				pageViews.add(pageView);
			}
			pagerAdapter = new EncryptPagerAdapter(context, pageViews);
			encryptPager.setAdapter(pagerAdapter);
			LoginConfigManager.setConfigParam(context, "is_show_encrypt", Integer.valueOf(2));
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
		messageListView.setTranscriptMode(2);
		messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(messages==null || messages.size()<pageSize){
					refreshLayout.setEnabled(false);
				}else{
					refreshLayout.setEnabled(true);
				}
				if(view.getLastVisiblePosition() >= view.getCount() - 3 && atBottom){ //滑到了倒数第三项
					if(!autoScrollEnabled){
						messageListView.setTranscriptMode(2);
						autoScrollEnabled = true;
					}
				}else{
					if(autoScrollEnabled){
						messageListView.setTranscriptMode(0);
						autoScrollEnabled = false;
					}
				}
				View cellView = view.getChildAt(firstVisibleItem);
				if (cellView != null) {
					int bottomViewOffset = Math.abs(cellView.getHeight() * firstVisibleItem
							- Math.abs(cellView.getTop()));
					scrollOffset = cellView.getHeight() - bottomViewOffset;
				}
				int lastPosition = firstVisibleItem + visibleItemCount;
				if(lastPosition == totalItemCount){
					jumpToBottomLayout.setVisibility(View.GONE);
					pendingMessages.clear();
				}else{
					jumpToBottomLayout.setVisibility(View.VISIBLE);
					if(pendingMessages.size()>0){
						jumpToBottomText.setText(pendingMessages.size()+context.getResources().getString(R.string.friend_revert_count));
						int temp = totalItemCount - lastPosition;
						if(temp>=pendingMessages.size()){
							jumpToBottomLayout.setVisibility(View.VISIBLE);
						}else{
							jumpToBottomLayout.setVisibility(View.GONE);
							pendingMessages.clear();
						}
					}else{
						jumpToBottomText.setText(context.getResources().getString(R.string.jump_to_bottom));
					}
					
				}
		
			}
		});

		contentObserver = new ChatContentObserver(this);
		rootView = getRootview();
		if(hasLockView == true){
			showLockView();
		}
		
		contentObserver.startObserving();
		
		registerReceivers();
		bindOpenService();
		buildEmojiKeywords();
	}

	public void headRefresh(boolean init, int session_pos) {
		headRefresh(init, session_pos, null);
	}	

	public void headRefresh(boolean init, final int session_pos, IMMessage message) {
		if(chatRoomInfo != null && chatRoomInfo.getState() == 1 && AppContext.isHidden()){
			return;
		}
		
		if(messages != null && messages.size() > 0){
			if(firstPageSkipped){
				firstMsgId = messages.get(1).getPollId();
			}else{
				firstMsgId = messages.get(0).getPollId();
			}
			
		}else{
			firstMsgId = 0;
		}
		
		messageList = MessageDao.getInstance(context).getMessages(chatJid, firstMsgId, pageSize);
		try {
			Collections.sort(messageList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(messages != null) {
			if(messages.size()==0){
				messages = messageList;
			}else{
				messages.addAll(0, messageList);
			}
		}
		
		if(fromActivity.equalsIgnoreCase("SearchMessageActivity") || message != null){
			firstMsgId = messages.get(0).getPollId();
			if (firstMsgId - session_pos > 0) {
				int pageSize = firstMsgId - session_pos;
				Logger.log(Log.DEBUG, new Object[]{"SearchMessageActivity===================firstMsgId"+firstMsgId+ "====pageSize"+pageSize});
				messageList = MessageDao.getInstance(context).getMessages(chatJid, firstMsgId, pageSize);
				try {
					Collections.sort(messageList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(messages != null) {
					if(messages.size()==0){
						messages = messageList;
					}else{
						messages.addAll(0, messageList);
					}
				}
			}
		}
		if(unreadLayout.getVisibility()==View.VISIBLE&&messages.size()>15){
			unreadLayout.setVisibility(View.GONE);
		}
		
		if(message!=null&&messages.contains(message)){
			messages.get(messages.indexOf(message)).setHighlight(true);
		}
		updateMessages(messages);
		int search_position = 0;
		for (int j = 0; j < messages.size(); ++j) {
			if (messages.get(j).getPollId() == session_pos) {
				Logger.log(Log.DEBUG, new Object[]{"SearchMessageActivity====================message_poll_id" + messages.get(j).getPollId() + "=======_id" + session_pos});
				search_position = j;
			}
		}
		if(fromActivity.equalsIgnoreCase("SearchMessageActivity") || message != null){
			Logger.log(Log.DEBUG, new Object[]{"SearchMessageActivity==============search_position======"+search_position});
			scrollPosition = search_position;
			messageListView.smoothScrollToPosition(search_position);
	        scrollHandler.postDelayed(clearHighlightTask, 1000);
			fromActivity = "";
		}
		
		
		if(init){
			if (messageList.size() == 0){
				messageListView.canScrollVertically(0);
				messageListView.smoothScrollToPosition(0);
			} else {
				int toPosition = messageList.size() - 1;
				messageListView.canScrollVertically(toPosition);
				messageListView.setSelectionFromTop(toPosition+1,scrollOffset);
				
			}			            
	        scrollHandler.postDelayed(clearRefreshingRunnable, 1000);
		}else{
			if(message==null) {
				chatAdapter.refresh();
			}
		}
	}
	
	@Override
	protected void parserIntent() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			bundle.getString("mode");
			this.isShortcut = bundle.getBoolean("isShortcut");
			civetmail_id = bundle.getString("public_id_to_web");
			if (this.isShortcut) {
				appContext.isForeGround = false;
			}
			if (bundle.getString("fromActivity") != null) {
				fromActivity = bundle.getString("fromActivity");
			}
			String toJid = getIntent().getStringExtra("to");
			if (StringUtil.isEmpty(toJid))
				return;
			
			String preChatRoomJid = getIntent().getStringExtra("pre_chatroomjid");
			Boolean fromNotice = getIntent().getBooleanExtra("fromNotice", false);
			Logger.log(Log.DEBUG, new Object[]{"=======ljh==========fromNotice==="+fromNotice});
			if(fromNotice){
				Logger.log(Log.DEBUG, new Object[]{"=======ljh==========LOCK_SHOW==="+AppContext.LOCK_SHOW});
				if(AppContext.LOCK_SHOW){
					Logger.log(Log.DEBUG, new Object[]{"=======ljh==========FaceActivity.getInstance()==="+FaceActivity.getInstance()});
					Logger.log(Log.DEBUG, new Object[]{"=======ljh==========LockActivity.getInstance()==="+LockActivity.getInstance()});
					if(FaceActivity.getInstance()!=null){
						FaceActivity.getInstance().finish();
						AppContext.LOCK_SHOW = false;
					}else if(LockActivity.getInstance() != null){
						LockActivity.getInstance().finish();
						AppContext.LOCK_SHOW = false;
					}
					appContext.startFaceLockActivity();
					appContext.startLockActivity();
				}
			}
			
			unreadCount = getIntent().getIntExtra("Unread", 0);
			if(unreadCount>15){
				unreadLayout.setVisibility(View.VISIBLE);
				unreadText.setText(getString(R.string.unread_person, unreadCount));
			}else{
				unreadLayout.setVisibility(View.GONE);
			}
			boolean b = !toJid.equalsIgnoreCase(chatJid);
			if(b){
				chatJid = toJid;
				fromRoomId = chatJid;
				updateChatFlags();
				
				chatRoomInfo = ChatRoomManager.getInstance(context).getChatGroup(chatJid);
				if (!isGroupChat && chatRoomInfo == null) {
					chatRoomInfo = new ChatGroup();
					chatRoomInfo.setRoomJid(chatJid);
					chatRoomInfo.setType(0);
					chatRoomInfo.setStatus(1);
					chatRoomInfo.setName("");
					ChatRoomManager.getInstance(context).insertChatGroup(chatRoomInfo);
				}
				
				if(messages != null){
					messages.clear();
				}else{
					messages = new ArrayList<IMMessage>();
				}

				initTitleViews();
				searchId = bundle.getInt("search_id");
				this.headRefresh(false, searchId);
				chatAdapter.setMessages(messages);
				scrollMyListViewToBottom();
				chatAdapter.setGroupChat(isGroupChat);
				initEmojiUILayout();
				restoreDraft();
				if(publicId != null && isPublicAcc)
					updateActionMenuByTime(defaultMenuId,publicId,LoginConfigManager.getLoginConfig(context).getUsername());
				 NotificationManager mManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);  
				 mManager.cancelAll();

			}

			if (isGroupChat) {
				inputComponent.setGroupChat(isGroupChat);
				inputComponent.setRoomId(chatJid);
			}
			
			if (connectionService != null && b) {
				try {
					connectionService.setCurrentChat(chatJid, (OpenServiceCallback) null);
					connectionService.refreshChat();
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
			}
			if (bundle.getString("choose") != null) {
				chooseMode = bundle.getString("choose");
				selectMessage(false);
				MessageItem.selectMode = true;
				bundleButton = (Button)findViewById(R.id.bund_ignore_btn);
				bundleButton.setText(context.getResources().getString(R.string.send_btn));
				bundleButton.setVisibility(View.VISIBLE);
				if(actionButton!=null){
					actionButton.setVisibility(View.GONE);
				}
				bundleButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ReasonEvidenceActivity.checkArayList.clear();
						ReasonEvidenceActivity.checkArayList = (ArrayList)chatAdapter.getSelectedMessages();
						MessageItem.selectMode = false;
						finish();
					}
				});
			}
			if(fromNotice&&preChatRoomJid!=null&&!"".equals(preChatRoomJid)&&!StringUtil.isPublicJid(preChatRoomJid)){
				totalInShare = 0;
				isShareMyLocation2 = false;
				MessageQueue messageQueue = new MessageQueue();
				if (NetworkUtil.isNetworkAvailable(context)) {
					new Thread() {

						@Override
						public void run() {
							messageQueue.sendRequest(new RequestParams(), StringUtil.getUserId(getLoginConfig().getUsername()),
									preChatRoomJid);
						}

					}.start();
				}
			}
			
		}
		if(chatJid==null){
			return;
		}
		if(!isGroupChat && !isPublicAcc){
			User user = UserUtil.getUser(context,chatJid);
			String head;
			if(user != null){
				head = user.getPortrait(); 
			}else{
				head = "";
			}
		
			Logger.log(Log.DEBUG, new Object[]{"ChatActivity.parserIntent video call  head : " + chatJid });
			Logger.log(Log.DEBUG, new Object[]{"ChatActivity.parserIntent video call  head : " + head });
			if(head != null && !head.equals("")){
				headBitmap = LoginConfigManager.loadBitmap(head);
			}
			
		}
	}
	public void saveRoomId(Context context, String chatJid ,String preChatJid){
		SharedPreferences preferences = context.getSharedPreferences("roomIdData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();   
		editor.putString(chatJid, preChatJid);
		editor.apply();
	}
	
	public String getRoomId(Context context, String chatJid){
		SharedPreferences preferences = context.getSharedPreferences("roomIdData", Context.MODE_PRIVATE);
		String preChatJid = preferences.getString(chatJid, "");
		return preChatJid;
	}
	
	public void setIsShow(boolean b) {
		isFriendChat = b;
	}
	private void updateChatFlags() {
		if (chatJid != null && chatJid.length() > 0) {
			isGroupChat = false;
			isPublicAcc = false;
			publicId = null;
			if (StringUtil.isGroupJid(chatJid)) {
				isGroupChat = true;
			} else if (StringUtil.isPublicJid(chatJid.toLowerCase(Locale.ENGLISH))) {
				publicId = StringUtil.getPublicId(chatJid.replace("public_", ""));
				isPublicAcc = true;
			}
		}
	}
  private View.OnClickListener addEmojiClickListener;
  private TextView fifteenSecondView;
  private TextView maxSecondView;
  private TextView sixtySecondView;
  private TextView tenSecondView;
  private TextView thirtySecondView;
  private TextView twentySecondView;
  private ImageView closeEncryptModeBtn;
  List<String> list;
  private static boolean receiversRegistered = false;
  private ArrayAdapter<String> alarmSpinnerAdapter;

  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    this.lastChatJid = this.chatJid;
    setIntent(intent);
    parserIntent();

    if (isPublicAcc) {
      Logger.log(Log.DEBUG, new Object[] { "ChatActivity.isPublicAcc.onNewIntent-----chattingJID-->" + this.chatJid + ",  public_id-->" + this.publicId });

      PublicAccountManager.getInstance(this.context).resetUnread(this.publicId, 0);
    }

    if ((this.chatJid != null) && (!this.chatJid.equals(this.lastChatJid)))
    {
      isShareMyLocation2 = false;
      totalInShare = 0;
    }
  }

  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }

  protected void onStop()
  {
    super.onStop();
    this.inputComponent.collapse();
  }

  protected void onStart() {
    super.onStart();
  }

  protected void onResume()
  {
    super.onResume();
    this.appContext.setVerify(true);
    if (this.fromActivity.equalsIgnoreCase("SearchMessageActivity"))
      headRefresh(false, getIntent().getIntExtra("search_id", 0));
    if ((getIntent() != null) && (getIntent().getIntExtra("totalInShareFromSetting", 0) > 0))
    {
      totalInShare = getIntent().getIntExtra("totalInShareFromSetting", 0);
      isShareMyLocation2 = getIntent().getBooleanExtra("isShareMyLocation2_FromSetting", false);
      shareStatus = getIntent().getStringExtra("share_status_FromSetting");
      if (shareStatus == null) {
        shareStatus = "";
      }
    }
    if (this.rootView == null) {
      this.rootView = getRootview();
    }

    if ((this.chatJid != null) && (this.chatJid.length() > 0)) {
      if (StringUtil.isValidJid(this.chatJid)) {
        ChatGroup chatGroup = ChatRoomManager.getInstance(getApplication()).getChatGroup(this.chatJid);
        this.isFriendChat = (chatGroup != null) && (chatGroup.getFriendStatus() == 1);
      } else {
        this.isFriendChat = false;
      }
    }
    this.chatAdapter.setFriendChat(this.isFriendChat);

    updateTitle();

    SessionDao.getInstance(this.context).markRead(this.chatJid);
    if (loadBackgroundPath()) {
      applyBackgroundBitmap();
    }

    clearHiddenMessages();

    refreshMember2();
    this.chatAdapter.setChatJid(this.chatJid);
    this.launchIntent = null;
  }

  void clearHiddenMessages() {
    if ((this.chatRoomInfo != null) && (this.chatRoomInfo.getHideStatus() == 1) && (AppContext.isHidden()) && (this.messages != null)) {
      this.messages.clear();
      updateMessages(this.messages);
    }
  }

  void bindOpenService() {
    if (this.connectionService == null) {
      Intent intent = new Intent(this, OpenService.class);

      bindService(intent, this.openServiceConnection, 8);
    }
  }

  void unbindOpenService() {
    if (this.connectionService != null) {
      try {
        this.connectionService.unregister();
        this.connectionService.removeCallback(this.openServiceCallback);
      } catch (RemoteException e) {
        e.printStackTrace();
      }

      unbindService(this.openServiceConnection);
      if (this.expressionPanel != null)
        hideLockView();
    }
  }

  public boolean cancelDownCount()
  {
    if (this.refreshTimer != null) {
      this.refreshTimer.cancel();
      this.refreshTimer.purge();
      this.refreshTimer = null;
      this.countDownMap.clear();
    }
    return true;
  }

  private void restoreDraft()
  {
    String str = MessageDao.getInstance(this.context).getDraft(this.chatJid);
    if (str != null) {
      this.inputComponent.setInputContent(StringUtil.parseEmoji(getApplicationContext(), StringUtil.parseEmojiContent(getApplicationContext(), str), true));
    }
    else
      this.inputComponent.setInputContent("");
  }

  private void updateTitle()
  {
    if (this.backgroundConfig.getPhoneMode() == 1) {
      this.phoneReceiverView.setVisibility(View.VISIBLE);
    } else {
      this.phoneReceiverView.setVisibility(View.GONE);
    }
    if (this.isGroupChat)
    {
      ChatGroup chatGroup = ChatRoomManager.getInstance(this.context).getChatGroup(this.chatJid);
      if (chatGroup != null) {
        List members = ChatRoomManager.getInstance(this.context).getChatMembers(this.chatJid);
        this.groupMembers = ChatRoomManager.getInstance(this.context).getGroupMembers(this.chatJid);
        String str = chatGroup.getName();
        if (str.equals("")) {
          str = getResources().getString(R.string.chat_room);
        }

        Logger.log(Log.DEBUG, new Object[] { "hm----ChatActivity-----p2495--confInfo.getIsUsed()==\u300b" + chatGroup.getIsUsed() });
        if (chatGroup.getIsUsed() == 0) {
          if (this.actionButton != null)
            this.actionButton.setVisibility(View.GONE);
          if (this.chooseMode == null)
          {
            str = str + "(" + members.size() + ")";
            totalInShare = 0;
            isShareMyLocation2 = false;
            refreshMember2();
          }
        } else if (this.chooseMode == null) {
          if (this.actionButton != null) {
            if (ChatRoomManager.getInstance(this.context).isMemberOfRoom(this.chatJid)) {
              this.actionButton.setVisibility(View.VISIBLE);
            } else {
              this.actionButton.setVisibility(View.GONE);
            }
          }
          str = str + "(" + members.size() + ")";
        }

        this.titleNameView.setText(str);
        members.clear();
      } else if (this.actionButton != null) {
        this.actionButton.setVisibility(View.GONE);
      }
    } else {
      ChatMember publicAccount;
      if (this.isPublicAcc) {
        publicAccount = PublicAccountManager.getInstance(this.context).getPublicAccount(this.chatJid);
        if (publicAccount != null)
          this.titleNameView.setText(publicAccount.getName());
        else
          this.titleNameView.setText(StringUtil.formatJid(this.chatJid));
      }
      else {
        String str = ContactManager.getInstance(this.context).getDisplayName(this.chatJid);
        this.titleNameView.setText(str);
      }
    }
    this.titleNameView.refreshDrawableState();
  }

  void registerReceivers() {
    this.emojiReceiver = new EmojiRefreshReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("action_emoji_refresh");
    filter.addAction("action_emoji_download");

    AppContext.getLocalBroadcastManager().registerReceiver(this.emojiReceiver, filter);

    filter = new IntentFilter();
    filter.addAction("roster.newmessage");
    filter.addAction("multiuserchat.participant.status.change");
    filter.addAction("cancel_attention_intent");
    filter.addAction("pay_attention_intent");

    filter.addAction("roster.reply_message");
    filter.addAction("action_reconnect_successed");
    filter.addAction("action_reconnect_failed");
    filter.addAction("rejoin_multiuserroom_success");
    filter.addAction("multiuserchat.info.change");
    filter.addAction("com.sendmessage.finish");
    filter.addAction("share_location");
    filter.addAction("location_change");
    filter.addAction("action_leave_romm_from_web");
    AppContext.getLocalBroadcastManager().registerReceiver(this.messageReceiver, filter);

    filter = new IntentFilter();
    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    registerReceiver(this.connectivityReceiver, filter);

    receiversRegistered = true;
  }

  public void initEmojiUILayout()
  {
    this.inputComponent.setPublicAcc(this.isPublicAcc);
    if (!this.isPublicAcc)
    {
      this.inputComponent.setMode(1);
      if (this.menuComponent != null) {
        this.menuComponent.setVisibility(View.GONE);
        this.inputComponent.setVisibility(View.VISIBLE);
      }
      if (this.actionChangeButton != null) {
        this.actionChangeButton.setVisibility(View.GONE);
      }
      if (!StringUtil.isTablet()) {
        this.inputComponent.setAddEmojiListener(this.productListClickListener);
      }

      this.inputComponent.setShowEmojiClickListener(this.gifEmojiClickListener);
    }
    else {
      this.inputComponent.setMode(2);

      initMenuComponent(this.chatJid);
    }

    this.inputComponent.setOnVoiceTouchListener(this.voiceTouchListener);

    this.inputComponent.setInputEditFocusChangeListener(this.inputFocusListener);
    this.inputComponent.setAlarmClickListener(this.alarmClickListener);
    this.inputComponent.setEncryptImageClickListener(this.encryptImageClickListener);
    this.inputComponent.setInputEditClickListener(this.inputClickListener);
    this.inputComponent.setOnTagListener(this.inputTagListener);

    this.inputComponent.setChatSendBtnListener(this.sendBtnListener);

    this.inputComponent.setFunctionListener(this.functionItemClickListener);
    if (this.backgroundConfig.getEnterSend() == 1) {
      this.inputComponent.setTextEnterListener(this.textEnterListener);
    }
    getWindow().setSoftInputMode(3);
  }

  public void showSecurityImage(String imagePath, int seconds, IMMessage message) {
    if (this.securityImageLayout.getChildCount() == 0) {
      SecurityImageWidget widget = new SecurityImageWidget(this, imagePath, seconds, message);
      this.securityImageLayout.removeAllViews();
      if ((this.expressionPanel == null) && (getAppContext().isRunningForeground(this.context))) {
        this.expressionPanel = LoginConfigManager.createSecurityLock(this.context);
        LoginConfigManager.show(getApplicationContext(), this.expressionPanel, this.rootView);
      }
      this.securityImageLayout.addView(widget);
    }
    this.securityImageLayout.setVisibility(View.VISIBLE);
  }

  public void hidSecurityImage() {
    if (this.expressionPanel != null) {
      LoginConfigManager.hide(getApplicationContext(), this.expressionPanel, this.rootView);
      this.expressionPanel = null;
    }
    this.securityImageLayout.removeAllViews();
    this.securityImageLayout.setVisibility(View.GONE);
  }

  private void initViews2() {
    this.chooseLeftButton = ((ImageButton)findViewById(R.id.title_back));
    this.chooseRightButton = ((Button)findViewById(R.id.left_cancel_btn));

    this.securityImageLayout = ((LinearLayout)findViewById(R.id.security_image_layout));

    this.chooseRightButton.setOnClickListener(this.leftCancelListener);

    this.inputComponent = ((InputComponent)findViewById(R.id.input_component));

    this.inputComponent.setinputClickListener(new InputComponent.InputClickListener() {
      public void onAddClick(View view) {
        ChatActivity.this.selectNewPic(view);
      }

      public void onClick(View view) {
        ChatActivity.this.setencryptAlarmVis();
      }
    });
    this.inputComponent.init();

    this.tenSecondView = ((TextView)findViewById(R.id.ten_second));
    this.fifteenSecondView = ((TextView)findViewById(R.id.fifteen_second));
    this.twentySecondView = ((TextView)findViewById(R.id.twenty_second));
    this.thirtySecondView = ((TextView)findViewById(R.id.thirty_second));
    this.sixtySecondView = ((TextView)findViewById(R.id.sixty_second));
    this.maxSecondView = ((TextView)findViewById(R.id.max_second));

    Spanned infinity = Html.fromHtml("&infin;");
    this.maxSecondView.setText(infinity);
    this.tenSecondView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        ChatActivity.this.inputComponent.setAlarm(true, "10");
        ChatActivity.this.alarmSeconds = 10;
        ChatActivity.this.bottomLayout.setVisibility(View.GONE);
      }
    });
    this.fifteenSecondView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        ChatActivity.this.inputComponent.setAlarm(true, "15");
        ChatActivity.this.alarmSeconds = 15;
        ChatActivity.this.bottomLayout.setVisibility(View.GONE);
      }
    });
    this.twentySecondView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        ChatActivity.this.inputComponent.setAlarm(true, "20");
        ChatActivity.this.alarmSeconds = 20;
        ChatActivity.this.bottomLayout.setVisibility(View.GONE);
      }
    });
    this.thirtySecondView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        ChatActivity.this.inputComponent.setAlarm(true, "30");
        ChatActivity.this.alarmSeconds = 30;
        ChatActivity.this.bottomLayout.setVisibility(View.GONE);
      }
    });
    this.sixtySecondView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        ChatActivity.this.inputComponent.setAlarm(true, "60");
        ChatActivity.this.alarmSeconds = 60;
        ChatActivity.this.bottomLayout.setVisibility(View.GONE);
      }
    });
    this.maxSecondView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        ChatActivity.this.inputComponent.setAlarm(true, "&infin;");
        ChatActivity.this.alarmSeconds = 0;
        ChatActivity.this.bottomLayout.setVisibility(View.GONE);
      }
    });
    this.expressionView = ((ChatExpressionView)findViewById(R.id.chat_expression));

    this.messageListView = ((ListView)findViewById(R.id.chat_list));

    this.messageListView.setCacheColorHint(0);
    Bundle extras = getIntent().getExtras();
    this.checkImageExtra = extras.getString("checkImage");
    this.recallFlag = extras.getBoolean("recall", this.recallFlag);
    this.chatAdapter = new ChatAdapter(this, this, getMessages(), this.messageListView, this.isGroupChat, this.chatJid, this.recallFlag);
    this.chatAdapter.setMsgClickListener(this.msgClickListener);
    this.chatAdapter.setMessageLongClickListener(this.messageLongClickListener);
    this.chatAdapter.setCheckedChangeListener(this.checkedChangeListener);
    this.chatAdapter.setAvatarClickListener(this.avatarClickListener);
    this.messageListView.setAdapter(this.chatAdapter);

    this.messageListView.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View view, MotionEvent event) {
        if (ChatActivity.this.bottomLayout != null) {
          ChatActivity.this.bottomLayout.setVisibility(View.GONE);
        }
        ChatActivity.this.inputComponent.collapse();
        return false;
      }
    });
    this.refreshLayout = ((SwipeRefreshAndLoadMoreLayout)findViewById(R.id.swipe_container));
    this.refreshLayout.setColorSchemeColors(new int[] { -16776961, -65536, -256, -16711936 });

    this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {
      public void onRefresh() {
        ChatActivity.this.headRefresh(true, 0);
      }
    });
    this.recordDialogLayout = ((ConstraintLayout)findViewById(R.id.recordDialog));
    this.recordIconView = ((ImageView)findViewById(R.id.record_icon));
    this.recordHintText = ((TextView)findViewById(R.id.record_tips));
    this.audioCountDownView = ((TextView)findViewById(R.id.audio_countDown));
    this.closeEncryptModeBtn = ((ImageView)findViewById(R.id.close_encrypt_mode));
    this.closeEncryptModeBtn.setVisibility(View.GONE);

    this.bottomLayout = ((LinearLayout)findViewById(R.id.encrypt_alarm));

    String[] arrayOfString = new String[4];
    arrayOfString[0] = ("10" + this.context.getResources().getString(R.string.second));

    arrayOfString[1] = ("15" + this.context.getResources().getString(R.string.second));

    arrayOfString[2] = ("30" + this.context.getResources().getString(R.string.second));

    arrayOfString[3] = ("1" + this.context.getResources().getString(R.string.minute));

    this.alarmSpinnerAdapter = new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item, arrayOfString);

    this.alarmSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    this.closeEncryptModeBtn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view) {
        ChatActivity.this.compressImage = Boolean.valueOf(!ChatActivity.this.compressImage.booleanValue());

        ChatActivity.this.updateInputMode();
      }
    });
  }

  private void initTitleViews() {
    this.titleNameView = ((TextView)findViewById(R.id.ivTitleName));
    this.phoneReceiverView = ((ImageView)findViewById(R.id.phone_receiver));

    if (this.actionButton != null) {
      this.actionButton.setVisibility(View.GONE);
    }

    if ((this.fromActivity.equals("liaotianshi")) || (this.fromActivity.equals("SearchMessageActivity")))
    {
      this.actionButton = ((ImageButton)findViewById(R.id.settings_btn));

      this.actionButton.setVisibility(View.VISIBLE);
      this.actionButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view) {
          Intent intent;
          if (ChatActivity.this.isGroupChat) {
            if (ChatActivity.this.fromActivity.equalsIgnoreCase("SearchMessageActivity")) {
              ChatActivity.this.fromActivity = "";
            }
            intent = new Intent(ChatActivity.this.context, GroupChatSettingActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtra("roomid", ChatActivity.this.chatJid);
            intent.putExtra("from", "normal");
            intent.putExtra("totalInShare", ChatActivity.totalInShare);

            intent.putExtras(bundle);
            ChatActivity.this.startActivity(intent);
          }
          else if (ChatActivity.this.isPublicAcc) {
            ChatMember publicAccount = PublicAccountManager.getInstance(ChatActivity.this.context).getPublicAccount(ChatActivity.this.chatJid);
            if (publicAccount != null) {
              intent = new Intent();
              Bundle bundle = new Bundle();
              intent.setClass(ChatActivity.this.context, SubscribeDetailActivity.class);

              bundle.putString("sourcefrom", AppConstants.SOURCE_FROM_CHAT);

              bundle.putString("public_id", publicAccount.getPublicId());
              intent.putExtras(bundle);
              ChatActivity.this.startActivity(intent);
            } else {
              ToastUtil2.show(ChatActivity.this.context.getResources().getString(R.string.have_canceled_attention));
            }
          }
          else {
            if (ChatActivity.this.fromActivity.equalsIgnoreCase("SearchMessageActivity")) {
              ChatActivity.this.fromActivity = "";
            }
            intent = new Intent();
            intent.putExtra("isvCard", false);
            intent.putExtra("friendJID", ChatActivity.this.chatJid);
            intent.setClass(ChatActivity.this.context, SingleChatsetActivity.class);
            ChatActivity.this.startActivity(intent);
          }
        }
      });
    }
  }

	protected ArrayList<String> stringList;
	

	/**初始化底部菜单控件*/
	private void initMenuComponent(String chatJid) {
		chatJid = StringUtil.normalizeJid(chatJid.replace("public_", ""));
		List<ChooseItem> chooseItems = MenuItemDao.getInstance(context).getMenuItems(chatJid);
		if (chooseItems != null && chooseItems.size() != 0) {
			defaultMenuId = chooseItems.get(0).getId();// 取第一个item的id值作为默认项
		}
		if ((chooseItems == null) || (chooseItems.size() <= 0)) {
			if (menuComponent != null) {
				menuComponent.setVisibility(View.GONE);
			}
			if (actionChangeButton != null) {
				actionChangeButton.setVisibility(View.GONE);
			}
			if (inputComponent != null) {
				inputComponent.setVisibility(View.VISIBLE);
			}
		} else {
			menuComponent = ((MenuComponent) findViewById(R.id.menu_component));
			menuComponent.setMenus(chooseItems, chatJid, menuClickListener);
			menuComponent.setVisibility(View.VISIBLE);
			inputComponent.setVisibility(View.GONE);
			inputComponent.hidePanels();
			this.chatChangeButton = ((ImageButton) menuComponent.findViewById(R.id.chat_change_btn));
			this.chatChangeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menuComponent.setVisibility(View.GONE);
					inputComponent.setVisibility(View.VISIBLE);
				}
			});
			actionChangeButton = ((ImageButton) inputComponent.findViewById(R.id.chat_actionbtn_change));
			actionChangeButton.setVisibility(View.VISIBLE);
			actionChangeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menuComponent.setVisibility(View.VISIBLE);
					inputComponent.setVisibility(View.GONE);
					inputComponent.hidePanels();
				}
			});
		}
	}

	public void selectMessage(boolean isOutgoing) {
		if(MessageItem.selectMode){
            //取消
			MessageItem.selectMode = false;
			actionButton.setVisibility(View.VISIBLE);
			chooseLeftButton.setVisibility(View.VISIBLE);
			chooseRightButton.setVisibility(View.GONE);
		}else{
            //多选
			MessageItem.selectMode = true;

			ChooseTodoView  chooseTodoView = ((ChooseTodoView) findViewById(R.id.choose_view));
			chooseTodoView.setOnChooseListener(new ChooseTodoView.ChooseListener() {
				@Override
				public boolean onItemChosen(int position, View view) {
					switch (position) {
						case 0:
							//合并转发
							if(StringUtil.isCombineForwardJid(chatJid.toLowerCase(Locale.ENGLISH))){

								final ArrayList<String> forwardMsgList=new ArrayList<>();
								for (IMMessage message : chatAdapter.getSelectedMessages()) {
									ChatMessage chatMessage= MessageParser.parse(message.getContent());
									if (chatMessage!=null && chatMessage.getMessageType()== ChatMessage.MessageType.replymsg){
										MessageText messageText=(MessageText)chatMessage;
										TextMessage textMessage=new TextMessage();
										textMessage.setSender(messageText.getSender());
										textMessage.setText(messageText.getText());
										textMessage.setExtraType(0);
										textMessage.setExtraFlag(false);
										message.setContent(textMessage.toXml());
									}
									forwardMsgList.add(message.getContent());
								}
								MessageItem.selectMode = false;
								chatAdapter.getSelectedMessages().clear();
								chooseLeftButton.setVisibility(View.VISIBLE);
								chooseRightButton.setVisibility(View.GONE);
								forwardMessage(forwardMsgList);
							} else {
							    //普通聊天
								forwardMessages=new ArrayList<>();
								forwardMessages.addAll(chatAdapter.getSelectedMessages());
			                    multiSelectBar = new ChatUtil(ChatActivity.this);
			                    multiSelectBar.show();
			                    multiSelectBar.collectButton.setOnClickListener(batchCollectListener);
			                    multiSelectBar.forwardButton.setOnClickListener(batchForwardListener);
			                    multiSelectBar.deleteButton.setOnClickListener(batchDeleteListener);
							}
							break;
						case 1:
                            List<IMMessage> collectMessages = new ArrayList<>();
                            boolean isContainUnSupport = false;
							for (IMMessage message : chatAdapter.getSelectedMessages()) {
								ChatMessage msg = MessageParser.parse(message.getContent());
                                if (msg.getSnapTime() > 0 || msg.getMessageType() == ChatMessage.MessageType.announcement
                                        || msg.getMessageType() == ChatMessage.MessageType.gif
                                        || msg.getMessageType() == ChatMessage.MessageType.theme
                                        || msg.getMessageType() == ChatMessage.MessageType.unknown
                                        || msg.getMessageType() == ChatMessage.MessageType.sharelocation
                                        || msg.getMessageType() == ChatMessage.MessageType.webrtc
                                        || msg.getMessageType() == ChatMessage.MessageType.mergeforward){
                                    isContainUnSupport = true;
                                } else {
									if (msg!=null && msg.getMessageType()== ChatMessage.MessageType.replymsg){
										MessageText messageText=(MessageText)msg;
										TextMessage textMessage=new TextMessage();
										textMessage.setSender(messageText.getSender());
										textMessage.setText(messageText.getText());
										textMessage.setExtraType(0);
										textMessage.setExtraFlag(false);
										message.setContent(textMessage.toXml());
									}
                                    collectMessages.add(message);
                                }
							}
                            if (isContainUnSupport) {
                                confirmCollectSelected(collectMessages);
                                return true;
                            }else{
								collectMessages(collectMessages);
							}
							break;
						case 2:
							confirmDeleteSelected();
							return true;
						default:
							break;
					}

					chooseTodoView.hide();
					return false;
				}

				@Override
				public void open() {
					setBottomVisibility(View.GONE);
					atBottom = false;
				}

				@Override
				public void close() {
					atBottom = true;
					setBottomVisibility(View.VISIBLE);
					MessageItem.selectMode = false;
					getAdapter().getSelectedMessages().clear();
					getAdapter().notifyDataSetChanged();
				}
			});


			if (isOutgoing) {
				chooseTodoView.show();
			}else{
				chooseTodoView.hide();
			}
			chooseLeftButton.setVisibility(View.GONE);
			chooseRightButton.setVisibility(View.VISIBLE);
		}
		updateMessages(messages);
	}

	private void onCombineForwardClick(View view) {
		//合并转发
		final ArrayList<String> forwardMsgList=new ArrayList<>();
		for (IMMessage message : forwardMessages) {
			ChatMessage chatMessage= MessageParser.parse(message.getContent());
			if (chatMessage!=null && chatMessage.getMessageType()== ChatMessage.MessageType.replymsg){
				MessageText messageText=(MessageText)chatMessage;
				TextMessage textMessage=new TextMessage();
				textMessage.setSender(messageText.getSender());
				textMessage.setText(messageText.getText());
				textMessage.setExtraType(0);
				textMessage.setExtraFlag(false);
				message.setContent(textMessage.toXml());
			}
			forwardMsgList.add(message.getContent());
		}
		MessageItem.selectMode = false;
		chatAdapter.getSelectedMessages().clear();
		chooseLeftButton.setVisibility(View.VISIBLE);
		chooseRightButton.setVisibility(View.GONE);
		forwardMsgIds.addAll(forwardMsgList);
		final Intent intent = new Intent(context, RepeatMessageHasSearchActivity.class);
		intent.putStringArrayListExtra("forwardMsgList", forwardMsgList);
		intent.putExtra("isCombineForward",true);
		startActivityForResult(intent, 111);
		multiSelectBar.dismiss();
	}

	private void onCancelSelectClick(View view) {
		chooseLeftButton.setVisibility(View.VISIBLE);
		chooseRightButton.setVisibility(View.GONE);
		multiSelectBar.dismiss();
	}

	private void confirmCollectSelected(final List<IMMessage> messages) {
        dialogHelper.showConfirmDialog("", getString(R.string.collect_dialog_content),
                context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (messages.size() > 0) {
                            collectMessages(messages);
                        }
                        ((ChooseTodoView) findViewById(R.id.choose_view)).hide();
                        dialogHelper.dismiss();
                    }

                }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogHelper.dismiss();
            }
        });
    }

	private void collectMessages(List<IMMessage> messages) {
		for (IMMessage iMMessage : messages) {
			CollectDao.getInstance(context).addCollect(iMMessage, StringUtil.encrypt(getLoginConfig().getUsername(), AppConstants.ENCRYPT_KEY));
		}
		chooseLeftButton.setVisibility(View.VISIBLE);
		chooseRightButton.setVisibility(View.GONE);
		Intent intent = new Intent();
		intent.setClass(this, CollectUpdateService.class);
		startService(intent);
		showToast(getResources().getString(R.string.msg_has_saved));
	}

	private void confirmDeleteSelected() {
        dialogHelper.showConfirmDialog("", getString(R.string.delete_message),
                context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (IMMessage iMMessage : chatAdapter.getSelectedMessages()) {
                            deleteOneMessage(iMMessage, true);

                        }
                        ((ChooseTodoView) findViewById(R.id.choose_view)).hide();
                        chooseLeftButton.setVisibility(View.VISIBLE);
                        chooseRightButton.setVisibility(View.GONE);

                        dialogHelper.dismiss();
                    }

                }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialogHelper.dismiss();
            }
        });
	}



	public void deleteOneMessage(IMMessage iMMessage, boolean isDelUI) {
		if(messages == null){
			return;
		}
		int pos = messages.indexOf(iMMessage);
		
		if(pos!=-1){
			//修改数据库
			MessageDao messageDao = MessageDao.getInstance(context);
			messageDao.deleteMessage(iMMessage.getMessageId(),false);

		    //判断是否为单独一条：两侧直到状态为-2的消息之间全是snap消息，则为单独一条
			int iSnapLeft = pos-1;
			boolean isSingle = true;
			//向左找
			while(iSnapLeft >= 0){
				if(messages.get(iSnapLeft).getStatus() == -2){
					break;
				}else if(messages.get(iSnapLeft).getSnapType() != -2){
					isSingle = false;
					break;
				}
				iSnapLeft--;
			}
			//向右找
			if(isSingle){
				int iSnapRight = pos+1;
				while(iSnapRight<=messages.size()-1){
					if(messages.get(iSnapRight).getStatus() == -2){
						break;
					}else if(messages.get(iSnapRight).getSnapType() != -2){
						isSingle = false;
						break;
					}
					iSnapRight++;
				}
			}
			
			//删除snap
			if(isSingle && iSnapLeft >= 0){
				messageDao.deleteMessage(messages.get(iSnapLeft).getPacketId(),false);
			}
			
			if(isDelUI){
				messages.remove(pos);
				if(isSingle&&iSnapLeft >= 0){
					messages.remove(iSnapLeft);
				}
				updateMessages(messages);
			}else{
				iMMessage.setStatus(-2);
			}

		}
	}

	@SuppressLint("NewApi")
	public void copyMessageContent(String messageContent) {
		// "selrano" is only the clip's label. The copied text is messageContent.
		ClipData clip = ClipData.newPlainText("selrano", messageContent);
		clipboardManager.setPrimaryClip(clip);
	}

	public void collectMessage(IMMessage msg) {
		long result = CollectDao.getInstance(context).addCollect(msg, StringUtil.encrypt(getLoginConfig().getUsername(), AppConstants.ENCRYPT_KEY));
		if (result > 0) {
			Intent intent = new Intent();
			intent.setClass(this, CollectUpdateService.class);
			startService(intent);
			
			showToast(getResources().getString(R.string.msg_saved));
		} else if (result == 0) {
			showToast(getResources().getString(R.string.msg_has_saved));
		}
	}
	public void sendAgainMessage(IMMessage msg) {
		// 重发短信
		// 修改数据库
		MessageDao.getInstance(instance).deleteMessage(msg.getPacketId(), false);

		// 修改界面
		if (firstPageSkipped) {
			messages.remove(msg);
		}

		msg.setStatus(0);
		//重发修改时间
        msg.setTime(DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS"));
        int rowId = (int) MessageDao.getInstance(instance).insert(msg);
		if (rowId != -1) {
			msg.setRowId(rowId);
			sendMsg(msg);
		}
		
		if(firstPageSkipped){
			messages.add(msg);
		}else{
			Collections.sort(messages);
		}
		updateMessages(messages);
	}
	public void forwardMessage(IMMessage msg) {
        ArrayList<String> forwardMsgList=new ArrayList<>();
        forwardMsgList.add(msg.getContent());
	    forwardMessage(forwardMsgList);
	}
    public void replyMessage(IMMessage msg){
		if (inputComponent != null){
			inputComponent.prepareReply();
		}
		replyMsgId=msg.getMessageId();
		ChatMessage chatMessage= MessageParser.parse(msg.getContent());
		if (chatMessage!=null){
			inputComponent.focusInput();
			inputComponent.setReplyMsgShowLayout(View.VISIBLE);
			inputComponent.setReplyMsgShowLayoutText("");
			inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.GONE);
			if (chatMessage.getMessageType() == ChatMessage.MessageType.normal){
				//普通聊天
				inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.GONE);
				TextMessage textMessage=(TextMessage)chatMessage;
				if (textMessage.getText()!=null && !textMessage.getText().isEmpty())
					inputComponent.setReplyMsgShowLayoutText(textMessage.getText());
			}else if (chatMessage.getMessageType()== ChatMessage.MessageType.replymsg){
				inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.GONE);
				MessageText messageText=(MessageText)chatMessage;
				if (messageText.getText()!=null && !messageText.getText().isEmpty())
					inputComponent.setReplyMsgShowLayoutText(messageText.getText());
			}else if (chatMessage.getMessageType()== ChatMessage.MessageType.image || chatMessage.getMessageType()== ChatMessage.MessageType.video){
				inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.VISIBLE);
				MediaMessage mediaMessage=(MediaMessage)chatMessage;
				if (mediaMessage.getThumbnailUrl()!=null ) {
					ImageLoader.loadUrl(context,mediaMessage.getThumbnailUrl(),
							inputComponent.getReplyMsgShowLayoutImageView());
					inputComponent.getReplyMsgShowLayoutImageView().setBorderRadius(3);
				}
			}else if (chatMessage.getMessageType()== ChatMessage.MessageType.advertisement
					||chatMessage.getMessageType()== ChatMessage.MessageType.casestudy){
				inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.GONE);
				AdvertisementMessageBody advertisementMessageBody=(AdvertisementMessageBody)chatMessage;
				inputComponent.setReplyMsgShowLayoutText(advertisementMessageBody.getTitle());
				inputComponent.setReplyMsgTypeTvText(context.getResources().getString(R.string.link));
			}else if (chatMessage.getMessageType()== ChatMessage.MessageType.emoji
					||chatMessage.getMessageType()== ChatMessage.MessageType.gif){
				inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.VISIBLE);
				EmojiMessage emojiMessage=(EmojiMessage)chatMessage;
				String name = emojiMessage.getUrl();
				String path = "";
				if (emojiMessage.getFileName()==null){
					name = name.substring(name.lastIndexOf("/") + 1, name.length());
					path = AppConstants.ROOT_PATH + File.separator + BitmapUtils.emojiDir
							+ File.separator + "favorite" + File.separator + name;
				}else{
					path = AppConstants.ROOT_PATH + File.separator + BitmapUtils.emojiDir
							+ File.separator + emojiMessage.getPackId() + File.separator + emojiMessage.getFileName();
				}
				ImageLoader.loadFile(context,path,inputComponent.getReplyMsgShowLayoutImageView());
			}else if (chatMessage.getMessageType()== ChatMessage.MessageType.vcard){
				inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.GONE);
				ContactMessage contactMessage=(ContactMessage)chatMessage;
				inputComponent.setReplyMsgShowLayoutText(contactMessage.getName());
				inputComponent.setReplyMsgTypeTvText(context.getResources().getString(R.string.personal_card));
			}else if (chatMessage.getMessageType()== ChatMessage.MessageType.map){
				inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.VISIBLE);
				ImageLoader.loadResource(this,"",R.drawable.iv_msg_reply_map,
						inputComponent.getReplyMsgShowLayoutImageView());
				inputComponent.getReplyMsgShowLayoutImageView().setBorderRadius(3);
			}else if (chatMessage.getMessageType()== ChatMessage.MessageType.doc){
				inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.GONE);
				DocMessageBody docMessageBody=(DocMessageBody)chatMessage;
				inputComponent.setReplyMsgShowLayoutText(docMessageBody.getFileName());
				inputComponent.setReplyMsgTypeTvText(context.getResources().getString(R.string.msg_doc));
			}else if (chatMessage.getMessageType()==ChatMessage.MessageType.audio){
				inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.GONE);
				MediaMessage audioMessage=(MediaMessage)chatMessage;
				inputComponent.setReplyMsgShowLayoutText("["+context.getResources().getString(R.string.audio)+"]");
			}else {
				inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.GONE);
				inputComponent.setReplyMsgShowLayoutText("["+context.getResources().getString(R.string.unknown_info)+"]");
			}
		}
	}

	public void forwardMessage(ArrayList<String> forwardMsgList) {
	    forwardMsgIds.clear();
	    forwardMsgIds.addAll(forwardMsgList);
		final Intent intent = new Intent(context, RepeatMessageHasSearchActivity.class);
		intent.putStringArrayListExtra("forwardMsgList", forwardMsgList);
		startActivityForResult(intent, 111);
	}

	public IMMessage createIMMessage(String text, String chatJid) {
		if (text.contains("]]>")) {
			text = text.replaceAll("]]>", "] ] >");
		}
		TextMessage textMessage = new TextMessage();
        textMessage.setText(text);
		String safeContentForGroup = StringUtil.getNameFromJid(getLoginConfig().getUsername()); 
		textMessage.setSender(safeContentForGroup);
		textMessage.setExtraType(0);
		textMessage.setExtraFlag(false);
		IMMessage iMMessage = new IMMessage();
		iMMessage.setFrom(getLoginConfig().getUsername().toLowerCase(Locale.ENGLISH));
		iMMessage.setSenderName(getLoginConfig().getNickname());
		iMMessage.setContent(textMessage.toXml());
		iMMessage.setTo(chatJid);
        iMMessage.setTime(DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS"));
		iMMessage.setType(1);
		iMMessage.setStatus(0);
		return iMMessage;
	}
	    private String fileSize;
	    private boolean hasImageSize;
	    private int imageWidth;
	    private int imageHeight;

	    private long videoDuration;// 视频时长

	    private long videoSize;// 视频大小

	    Intent chatIntent;

	    private int fixedValue;

	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);

	        if (requestCode == 10){
	            if(resultCode == 10) {
	                if (data == null) return;
	                String videoPathName = data.getStringExtra("video_key");
	                updateVideoInfo(videoPathName, data);
	            }
	            return;
	        }

	        // 发送视频
	        if (requestCode == 3) {
	            try {
	                if (data == null) return;
	                String path = data.getStringExtra("video_file_path");
	                 videoDuration = data.getLongExtra("video_duration", 0);
	                 videoSize = data.getLongExtra("video_size", 0);

	                final Bitmap im = BitmapUtils.decodeBitmap(path);
	                if (im != null) {
	                    final IMMessage msg = createImageMessage(im, 3, path);
	                    msg.getTime().replace(':', '-');
	                    tempHeadImg = null;
	                    sendMsg(msg);

	                }
	            } catch (FileNotFoundException e) {
	                showToast(getResources().getString(
	                        R.string.file_not_exist));
	            }
	        } else if (requestCode == 1 && resultCode == -1) {
	            showExitDialog(getResources().getString(R.string.wait_for_moment));

	            new Thread(new Runnable() {
	                @Override
	                public void run() {
	                    Message message = uPLoaderImageHandle.obtainMessage();
	                    message.what = -1;
	                    if (tempHeadImg == null) {
	                        if (cameraSavePath == null) {
	                            cameraSavePath = data.getStringExtra("saveCameraPath");
	                            if (prefs == null) {
	                                prefs = context.getSharedPreferences(LoginConfigManager.prefsName, 0);
	                            }
	                            prefs.edit().putString("save_camera_path", cameraSavePath).apply();
	                        }
	                        tempHeadImg = new File(cameraSavePath);
	                    }
	                    if (tempHeadImg.exists()) {
	                        String cameraSha1 = DateUtil.format(Calendar.getInstance(),
	                                "yyyy-MM-dd HH:mm:ss SSS");
	                        cameraSha1 = cameraSha1.replace(':', '-');
	                        String fileName = "chat_" + StringUtil.toFileSafe(chatJid) + "_"
	                                + cameraSha1 + ".png";
	                        if (data.getBooleanExtra("afterEdit", false)) {
	                            modifyImageOrientationWithoutSimple(Uri.fromFile(tempHeadImg),
	                                    BitmapUtils.imageDir, fileName);
	                        } else {
	                            modifyImageOrientation(Uri.fromFile(tempHeadImg),
	                                    BitmapUtils.imageDir, fileName);
	                        }
	                        String cameraSaveImage = AppConstants.cameraDir + File.separator
	                                + BitmapUtils.imageDir + File.separator + fileName;
	                        String savePathName = context.getFilesDir()
	                                .getAbsolutePath()
	                                + File.separator
	                                + BitmapUtils.imageDir + File.separator + fileName;

	                        //分享一份公有的路径
	                        BitmapUtils.scanMedia(cameraSavePath, ChatActivity.this);

	                        if (FileCopier.copy(cameraSaveImage, new File(savePathName))) {
	                            new File(cameraSaveImage).delete();
	                            message.what = 1;
	                            message.obj = savePathName;
	                        } else {
	                            message.what = 0;
	                        }
	                    }
	                    tempHeadImg = null;
	                    cameraSavePath = null;
	                    uPLoaderImageHandle.sendMessage(message);
	                }
	            }).start();
	        } else if (requestCode == 0) {
	            try {
	                if (data == null)
	                    return;
	                if (resultCode == 504) {
	                    // 相机拍照返回，保存拍照路径后在后台处理图片
	                    final String savePath = data.getStringExtra("saveCameraPath");
	                    if (prefs == null) {
	                        prefs = context.getSharedPreferences(LoginConfigManager.prefsName, 0);
	                    }
	                    prefs.edit().putString("save_camera_path", savePath).apply();
	                    showExitDialog(getResources().getString(R.string.wait_for_moment));

	                    new Thread(new Runnable() {
	                        @Override
	                        public void run() {
	                            Message message = uPLoaderImageHandle.obtainMessage();
	                            message.what = -1;
	                            if (tempHeadImg == null) {
	                                tempHeadImg = new File(savePath);
	                            }
	                            if (tempHeadImg.exists()) {
	                                String cameraSha1 = DateUtil.format(Calendar.getInstance(),
	                                        "yyyy-MM-dd HH:mm:ss SSS");
	                                cameraSha1 = cameraSha1.replace(':', '-');
	                                String fileName = "chat_" + StringUtil.toFileSafe(chatJid) + "_"
	                                        + cameraSha1 + ".png";
	                                modifyImageOrientation(Uri.fromFile(tempHeadImg),
	                                        BitmapUtils.imageDir, fileName);
	                                String cameraSaveImage = AppConstants.customCameraDir + File.separator
	                                        + BitmapUtils.imageDir + File.separator + fileName;
	                                String savePathName = context.getFilesDir()
	                                        .getAbsolutePath()
	                                        + File.separator
	                                        + BitmapUtils.imageDir + File.separator + fileName;

	                                BitmapUtils.scanMedia(savePath, ChatActivity.this);

	                                if (FileCopier.copy(cameraSaveImage, new File(savePathName))) {
	                                    new File(cameraSaveImage).delete();
	                                    message.what = 1;
	                                    message.obj = savePathName;
	                                } else {
	                                    message.what = 0;
	                                }
	                            }
	                            tempHeadImg = null;
	                            uPLoaderImageHandle.sendMessage(message);
	                        }
	                    }).start();
	                } else {
	                    List<String> imgList = new ArrayList<String>();
	                    List<String> listpath = new ArrayList<String>();
	                    String string;
	                    //保存选择完的图片路径
	                    List<String> cameraSave =   data.getStringArrayListExtra("image");

	                    if (prefs == null) {
	                        prefs = context.getSharedPreferences(LoginConfigManager.prefsName, 0);
	                    }
	                    String picSave = new Gson().toJson(cameraSave);
	                    prefs.edit().putString("save_pic_path", picSave).apply();


	                    //选择完的视频路径
	                    ArrayList<String> videoList =   data.getStringArrayListExtra("video");

	                    for (int i = 0; cameraSave != null && i < cameraSave.size(); i++) {
	                        string = cameraSave.get(i);
	                        Boolean isGif = false;
	                        Movie gf = Movie.decodeFile(string);
	                        if(gf != null){
	                            isGif = true;
	                        }
	                        if (gf != null && isGif && string.endsWith(".gif")){
	                            Logger.log(Log.DEBUG, new Object[]{"ChatActivity.onActivityResult.isGif===string===" + string});
	                            String cameraSha1 = DateUtil.format(Calendar.getInstance(),
	                                    "yyyy-MM-dd HH:mm:ss SSS");
	                            // 对时间的处理，包括文件名，目录都用到了，将:换成-
	                            cameraSha1 = cameraSha1.replace(':', '-');
	                            String fileName = "chat_" + StringUtil.toFileSafe(chatJid) + "_"
	                                    + cameraSha1 + ".gif";
	                            String savePathName = context.getFilesDir()
	                                    .getAbsolutePath()
	                                    + File.separator
	                                    + BitmapUtils.imageDir + File.separator + fileName;
	                            FileCopier.copy(string, new File(savePathName));
	                            IMMessage msg = createGifMessage(savePathName);
	                            msg.getTime().replace(':', '-');
	                            tempHeadImg = null;
	                            sendMsg(msg);
	                        }else{
	                            String cameraSha1 = DateUtil.format(Calendar.getInstance(),
	                                    "yyyy-MM-dd HH:mm:ss SSS");
	                            // 对时间的处理，包括文件名，目录都用到了，将:换成-
	                            cameraSha1 = cameraSha1.replace(':', '-');
	                            String fileName = "chat_" + StringUtil.toFileSafe(chatJid) + "_"
	                                    + cameraSha1 + ".png";
	                            String savePathName = context.getFilesDir()
	                                    .getAbsolutePath()
	                                    + File.separator
	                                    + BitmapUtils.imageDir + File.separator + fileName;
	                            File cameraSaveImage = new File(savePathName);// 保存的大图图片路径
	                            hasImageSize = data.getBooleanExtra("isImage", false);
	                            Logger.log(Log.DEBUG, new Object[]{"ChatActivity.onActivityResult.isImage=====" + hasImageSize});
	                            if (hasImageSize){
	                                BitmapFactory.Options options = new BitmapFactory.Options();
	                                options.inJustDecodeBounds = true;// 这里只是解析图片信息
	                                BitmapFactory.decodeFile(string, options);

	                                Logger.log(Log.DEBUG, new Object[]{"ChatActivity.onActivityResult.string==" + string});
	                                imageWidth = options.outWidth;
	                                imageHeight = options.outHeight;
	                                Logger.log(Log.DEBUG, new Object[]{"ChatActivity.onActivityResult.string==" + string});
	                                try {
	                                    fileSize = String.valueOf(getFileSize(new File(string)));
	                                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.onActivityResult.size=====" + fileSize});
	                                } catch (Exception e) {
	                                    e.printStackTrace();
	                                }

	                                // 获取宽度和高度
	                                Logger.log(Log.DEBUG, new Object[]{"ChatActivity.onActivityResult.imageLong====="
	                                        + imageWidth});
	                                Logger.log(Log.DEBUG, new Object[]{"ChatActivity.onActivityResult.imageHeight====="
	                                        + imageHeight});
	                                if (imageWidth >= imageHeight) {
	                                    imageWidth = options.outWidth;
	                                    imageHeight = options.outHeight;
	                                } else {
	                                    imageHeight = options.outWidth;
	                                    imageWidth = options.outHeight;
	                                }
	                                if (imageWidth * imageHeight > maxImageArea) {
	                                    imageHeight = (int) ((float) imageHeight / imageWidth * (int) Math
	                                            .sqrt(maxImageArea));
	                                    imageWidth = (int) Math.sqrt(maxImageArea);
	                                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.onActivityResult.imageLong2====="
	                                            + imageWidth});
	                                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.onActivityResult.imageHeight2====="
	                                            + imageHeight});
	                                }

	                            }
	                            FileCopier.copy(string, cameraSaveImage);
	                            final Bitmap im = decodeFile(cameraSaveImage);// 发到对方的缩略小图
	                            final IMMessage msg = createImageMessage(im, 0, savePathName);
	                            msg.getTime().replace(':', '-');
	                            tempHeadImg = null;
	                            sendMsg(msg);
	                        }
	                    }
	                    //图片发送完成后，发送视频
	                    for (int i = 0; videoList != null && i < videoList.size(); i++) {
	                        string = videoList.get(i);

	                        final Bitmap im = BitmapUtils.decodeBitmap(string);
	                        if (im != null) {
	                            final IMMessage msg = createImageMessage(im, 3, string);
	                            msg.getTime().replace(':', '-');
	                            tempHeadImg = null;
	                            sendMsg(msg);

	                        }
	                    }
	                }

	            } catch (FileNotFoundException e) {
	                showToast(getResources().getString(
	                        R.string.file_not_exist));
	            }
	        }  else if (requestCode == 8) {
	            if (data == null)
	                return;
	            String info = data.getStringExtra("info");

	            double lng = 0;
	            double lat = 0;
	            String addr="";
	            try {
	                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	                factory.setNamespaceAware(true);
	                XmlPullParser xmlPullParser = factory.newPullParser();
	                if (info != null) {
	                    StringReader xmlReader = new StringReader(info);
	                    xmlPullParser.setInput(xmlReader);

	                    int eventType = xmlPullParser.getEventType();

	                    while (eventType != XmlPullParser.END_DOCUMENT) {
	                        if (eventType == XmlPullParser.START_TAG) {
	                            if (xmlPullParser.getName().equals("LATITUDE")) {
	                                xmlPullParser.next();
	                                lng = Double.valueOf(xmlPullParser.getText());// 获取值
	                            } else if (xmlPullParser.getName().equals("LONGITUDE")) {
	                                xmlPullParser.next();
	                                lat = Double.valueOf(xmlPullParser.getText());

	                            } else if (xmlPullParser.getName().equals("ADDRESS")) {
	                                xmlPullParser.next();
	                                addr = xmlPullParser.getText();// 获取值
	                            }

	                        }
	                        eventType = xmlPullParser.next();
	                    }
	                }

	            } catch (XmlPullParserException e1) {
	                e1.printStackTrace();
	            } catch (IOException e2) {
	                e2.printStackTrace();
	            }

	            LocationMessage msg = new LocationMessage();
	            msg.setLatitude(lng);
	            msg.setLongitude(lat);
	            msg.setAddress(addr);
	            msg.setSenderJid(StringUtil.toJid(this.getLoginConfig().getUserName()));
	            showMsgItem(msg, false, true, true);
	        } else if (requestCode == 131) {
	            if (data == null)
	                return;
	            String str = data.getStringExtra("returnmessage");
	            boolean isEncry = data.getBooleanExtra("canEncrypt", true);

	            ChatMessage msg = MessageParser.parse(str);
	            msg.setSelected(false);
	            if (str != null) {
	                if (msg.getMessageType() != null) {

	                    if (msg.getMessageType() == ChatMessage.MessageType.normal) {
	                        showExpressionFor(str);
	                    }
	                }
	            }

	            if(msg.getSenderJid()==null){
	                String jid = StringUtil.toJid(this
	                        .getLoginConfig().getUserName());
	                msg.setSenderJid(jid);
	            }else{
	                msg.setSequence(msg.getSequence()+1);
	            }
	            showMsgItem(msg, isEncry, true, false);
	        } else if (requestCode == 141) {
	            if (data == null)
	                return;
	            ArrayList<String> memberJid = data.getStringArrayListExtra("members");

	            String jid = memberJid.get(0);
	            ContactMessage msg = new ContactMessage();
	            msg.setJid(jid);

	            VCardInfo vCardInfo = VCardManager.getInstance(context).getVCardInfo(jid);
	            if(vCardInfo!=null){
	                msg.setName(vCardInfo.getName());
	                msg.setAvatarPath(vCardInfo.getAvatarPath());
	                msg.setPhone(vCardInfo.getPhone());
	            }else{
	                msg.setName(ContactManager.getInstance(context).getDisplayName(jid));
	            }
	            ChatMessage parseMsg = MessageParser.parse(msg.toMessageString());
	            if(parseMsg.getSenderJid() == null){
	                String ljid = StringUtil.toJid(this
	                        .getLoginConfig().getUserName());
	                parseMsg.setSenderJid(ljid);
	            }else{
	                parseMsg.setSequence(parseMsg.getSequence()+1);
	            }
	            showMsgItem(parseMsg, false, true, true);
	        }

	        if (requestCode == 2005 && resultCode == 2005) {
	            String str = "";
	            ArrayList<String> jidList = data.getStringArrayListExtra("apk_info_key");
	            if (jidList.size() > 0) {
	                for (int i = 0; i < jidList.size(); i++) {
	                    if (i == 0) {
	                        str += StringUtils.unescapeFromXML(jidList.get(i)) + "\u2005";
	                    } else {
	                        str += "@" + StringUtils.unescapeFromXML(jidList.get(i)) + "\u2005";
	                    }
	                }
	            }
	            int cursor = inputComponent.getInputView().getSelectionStart();
	            inputComponent.getInputView().getText().insert(cursor, str);
	        } else if (requestCode == 111 && resultCode == 200) {
	            String msgJid = data.getStringExtra("roomId");
	            String alData = data.getStringExtra("leave_to_friend");
	            if (alData != null && alData.length() > 0) {
	                IMMessage createIMsg = createIMMessage(alData, msgJid);
	                forwardMsgIds.add(createIMsg.getContent());
	            }
	            if(this.chatJid.equalsIgnoreCase(msgJid)){
	                sendPendingMessages();
	            }else{
	                SendMsgService.forwardMessages(context, forwardMsgIds, msgJid);
	                forwardMsgIds.clear();
	            }
	        } else if (requestCode == 111 && resultCode == 201) {
	            String msgJid = data.getStringExtra("roomId");
	            String alData = data.getStringExtra("leave_to_friend");
	            forwardMsgIds = getForwardMsgList(msgJid);

	            if (alData != null && alData.length() > 0) {
	                IMMessage createIMsg = createIMMessage(alData, msgJid);
	                forwardMsgIds.add(createIMsg.getContent());
	            }
	            if(this.chatJid.equalsIgnoreCase(msgJid)){
	                sendPendingMessages();
	            }else{
	                SendMsgService.forwardMessages(context, forwardMsgIds, msgJid);
	                forwardMsgIds.clear();
	            }
	        } else if(resultCode == 22){
	            mapLayout.getBackground().setAlpha(255);
	            boolean mapIsNull = data.getBooleanExtra("mapIsNull", false);
	            boolean closeShare = data.getBooleanExtra("closeShare", false);
	            if (mapIsNull) {
	                Logger.log(Log.DEBUG, new Object[]{"ChatActivity.onActivityResult.shareMapBack  totalInShare=" + totalInShare});
	                Logger.log(Log.DEBUG, new Object[]{"ChatActivity.onActivityResult.shareMapBack  isShareMyLocation2=" + isShareMyLocation2});
	            	Logger.log(Log.DEBUG, new Object[]{"ChatActivity.onActivityResult.shareMapBack  mapIsNull=true"});
	                if (closeShare) {
	                    isShareMyLocation2 = false;
	                }
	            } else {
	            	Logger.log(Log.DEBUG, new Object[]{"ChatActivity.onActivityResult.shareMapBack  11111  totalInShare=" + totalInShare});
	                Logger.log(Log.DEBUG, new Object[]{"ChatActivity.onActivityResult.shareMapBack  11111  isShareMyLocation2=" + isShareMyLocation2});
	            	totalInShare = data.getIntExtra("totalInShare", 0);
	            	isShareMyLocation2 = data.getBooleanExtra("isShareMyLocation2", false);
	            	Logger.log(Log.DEBUG, new Object[]{"ChatActivity.onActivityResult.shareMapBack  22222  totalInShare=" + totalInShare});
	                Logger.log(Log.DEBUG, new Object[]{"ChatActivity.onActivityResult.shareMapBack  22222  isShareMyLocation2=" + isShareMyLocation2});
	            	Logger.log(Log.DEBUG, new Object[]{"ChatActivity.onActivityResult.shareMapBack  mapIsNull=false"});
	            }
	            if(totalInShare == 0){//没有人位置共享了，清除共享列表中的人
	            	if (selectedPaths != null){
	            		Logger.log(Log.DEBUG, new Object[]{"ChatActivity.onActivityResult.shareMapBack----allShare.size()==" + selectedPaths.toString()});
	            		selectedPaths.clear();
	            	}
	            	if (allShareMap != null && allShareMap.size() >= 0){
	            		Logger.log(Log.DEBUG, new Object[]{"ChatActivity.onActivityResult.shareMapBack----allShare.size()==" + allShareMap.size()});
	            		allShareMap.clear();
	            	}
	            }
	            refreshMember2();
	        }
	    }
    private int requestCode;

    protected void updateMessages(List<IMMessage> currentMessages) {
        Logger.log(Log.DEBUG, new Object[]{"SearchMessageActivity===================currentsize" + currentMessages.size()});
        this.chatAdapter.setMessages(currentMessages);
    }

    public ArrayList<String> getForwardMsgList(String chatJid) {
        if (forwardMessages.size() == 0) {
            forwardMessages.addAll(chatAdapter.getSelectedMessages());
        }
        Collections.sort(forwardMessages, (o1, o2) -> compareByTime(o1, o2));
        MergeForwardBody mergeForwardBody = new MergeForwardBody();
        StringBuilder sb = new StringBuilder();
        JSONObject mergeForwardBodyObject = new JSONObject();
        JSONArray mergeForwardBodyArray = new JSONArray();
        JSONObject userObject = new JSONObject();
        JSONObject userItem;
        ArrayList<String> selranoNos = new ArrayList<String>();
        for (IMMessage imMessage : forwardMessages) {
            if (!selranoNos.contains(imMessage.getSender())) {
                selranoNos.add(imMessage.getSender());
                userItem = new JSONObject();
                try {
                    userItem.put("NickName", imMessage.getSenderName());
                    userItem.put("HeadUrl", LoginConfigManager.getFileUrl(VCardManager.getInstance(context).getVCard(StringUtil.getSelranoNo(imMessage.getSender())).getHeadUrl(), false));
                    userObject.put(imMessage.getSender(), userItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject mergeForwardBodyItem = new JSONObject();
            try {
                mergeForwardBodyItem.put("SelranoNo", imMessage.getSender());
                mergeForwardBodyItem.put("MsgTIme", imMessage.getTime());
                switch (imMessage.getBody().getType()) {
                    case normal:
                        mergeForwardBodyItem.put("MsgContent", ((TextMessage) imMessage.getBody()).getText());
                        mergeForwardBodyItem.put("MsgType", "Text");
                        break;
                    case replymsg:
                        mergeForwardBodyItem.put("MsgType", "Text");
                        mergeForwardBodyItem.put("MsgContent", ((MessageText) imMessage.getBody()).getText());
                        break;
                    case audio:
                        mergeForwardBodyItem.put("MsgContent", "");
                        mergeForwardBodyItem.put("MsgType", "Audio");
                        break;
                    case image:
                        mergeForwardBodyItem.put("MsgContent", LoginConfigManager.getFileUrl(((MediaMessage) imMessage.getBody()).getUrl(), false));
                        mergeForwardBodyItem.put("MsgType", "Image");
                        break;
                    case advertisement:
                        AdvertisementMessageBody advertisementMessage = (AdvertisementMessageBody) imMessage.getBody();
                        JSONObject advertisementItem = new JSONObject();
                        advertisementItem.put("Url", advertisementMessage.getUrl());
                        advertisementItem.put("Title", advertisementMessage.getTitle());
                        advertisementItem.put("Img", advertisementMessage.getImage());
                        advertisementItem.put("Content", advertisementMessage.getContent());
                        mergeForwardBodyItem.put("MsgType", "Advertisement");
                        mergeForwardBodyItem.put("MsgContent", advertisementItem);
                        break;
                    case mergeforward:
                        mergeForwardBodyItem.put("MsgType", "MergeForward");
                        mergeForwardBodyItem.put("MsgContent", new JSONObject(((MergeForwardBody) imMessage.getBody()).getContent()));
                        break;
                    case vcard:
                        ContactMessage contactMessage = (ContactMessage) imMessage.getBody();
                        mergeForwardBodyItem.put("MsgType", "Vcard");
                        JSONObject contactContentItem = new JSONObject();
                        contactContentItem.put("SelranoNo", StringUtil.getSelranoNo(contactMessage.getJid()));
                        contactContentItem.put("NickName", contactMessage.getNickName());
                        contactContentItem.put("HeadUrl", LoginConfigManager.getFileUrl(contactMessage.getHeadUrl(), false));
                        mergeForwardBodyItem.put("MsgContent", contactContentItem);
                        break;
                    case map:
                        LocationMessage locationMessage = (LocationMessage) imMessage.getBody();
                        mergeForwardBodyItem.put("MsgType", "Map");
                        JSONObject locationContentItem = new JSONObject();
                        locationContentItem.put("Title", locationMessage.getAddress());
                        locationContentItem.put("Address", locationMessage.getAddress());
                        locationContentItem.put("Latitude", locationMessage.getLatitude());
                        locationContentItem.put("Longitude", locationMessage.getLongitude());
                        mergeForwardBodyItem.put("MsgContent", locationContentItem);
                        break;
                    case gif:
                        EmojiMessage emojiMessage = (EmojiMessage) imMessage.getBody();
                        mergeForwardBodyItem.put("MsgType", "Gif");
                        mergeForwardBodyItem.put("MsgContent", LoginConfigManager.getFileUrl(emojiMessage.getPath(), false));
                        break;
                    case emoji:
                        EmojiMessage emoji = (EmojiMessage) imMessage.getBody();
                        JSONObject emojiItem = new JSONObject();
                        emojiItem.put("Url", LoginConfigManager.getFileUrl(emoji.getPath(), false));
                        emojiItem.put("UUID", emoji.getUuid());
                        emojiItem.put("PKGName", emoji.getPackageName());
                        mergeForwardBodyItem.put("MsgType", "Emoji");
                        mergeForwardBodyItem.put("MsgContent", emojiItem);
                        break;
                    case doc:
                        mergeForwardBodyItem.put("MsgType", "Doc");
                        JSONObject docItemObject = new JSONObject();
                        DocMessageBody doc = (DocMessageBody) imMessage.getBody();
                        docItemObject.put("Url", doc.getUrl());
                        docItemObject.put("Title", doc.getTitle());
                        docItemObject.put("FileSize", doc.getFileSize());
                        mergeForwardBodyItem.put("MsgContent", docItemObject);
                        break;
                    case video:
                        mergeForwardBodyItem.put("MsgType", "Video");
                        mergeForwardBodyItem.put("MsgContent", LoginConfigManager.getFileUrl(((MediaMessage) imMessage.getBody()).getUrl(), false));
                        break;
                    default:
                        mergeForwardBodyItem.put("MsgType", "UnKnowMsg");
                        mergeForwardBodyItem.put("MsgContent", "");
                        break;
                }
                mergeForwardBodyArray.put(mergeForwardBodyItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            mergeForwardBodyObject.put("Members", userObject);
            mergeForwardBodyObject.put("AllMsg", mergeForwardBodyArray);
            mergeForwardBodyObject.put("MsgTIme", DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mergeForwardBody.setContent(sb.append(mergeForwardBodyObject).toString().replace("\\/", "/"));
        IMMessage mergeForwardMessage = new IMMessage();
        mergeForwardMessage.setSender(getLoginConfig().getJid().toLowerCase(Locale.ENGLISH));
        mergeForwardMessage.setSenderName(getLoginConfig().getNickName());
        mergeForwardMessage.setContent(mergeForwardBody.serialize());
        mergeForwardMessage.setTime(DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS"));
        mergeForwardMessage.setDirection(1);
        mergeForwardMessage.setStatus(0);
        mergeForwardMessage.setReceiver(chatJid);
        String content = mergeForwardMessage.getContent();
        forwardMsgIds.clear();
        forwardMsgIds.add(content);
        return forwardMsgIds;
    }

    private static int compareByTime(IMMessage o1, IMMessage o2) {
        return o1.getTime().compareTo(o2.getTime());
    }

    private void showExitDialog(String message) {
        this.dialogHelper.showProgressDialog("", message, new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissDialogs();
                    return true;
                }

                return false;
            }
        }, true);
    }

    private void dismissDialogs() {
        if (this.dialogHelper != null) {
            this.dialogHelper.dismiss();
        }

        if (this.confirmDialogUtil != null) {
            this.confirmDialogUtil.dismiss();
        }
    }

    /** Closes the wait dialog that showExitDialog opened (the handlers call it when work ends). */
    public void dismissProgressDialog() {
        dismissDialogs();
    }

    /** Opens the app's camera; the shot comes back to onActivityResult under request code 1. */
    private void takePhoto() {
        if (PermissionUtil.checkPermission(this, Manifest.permission.CAMERA, PERMISSION_CAMERA_REQUEST_CODE)) {
            startActivityForResult(new Intent(this, CameraActivity.class), 1);
        }
    }

    @Override
    protected void onDestroy() {
        messageList = null;
        this.isVisible = false;
        this.draftContent = "";
        if (excludedPaths != null) {
            excludedPaths.clear();
        }
        super.onDestroy();
        stopPlay();
        unbindOpenService();
        //恢复背景透明度
        inputComponent.getBackground().setAlpha(255);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (this.emojiReceiver != null) {
            AppContext.getLocalBroadcastManager().unregisterReceiver(emojiReceiver);
        }
        if (receiversRegistered) {
            AppContext.getLocalBroadcastManager().unregisterReceiver(this.messageReceiver);
            unregisterReceiver(this.connectivityReceiver);
            receiversRegistered = false;
        }
        if (this.connectReceiver != null) {
            unregisterReceiver(this.connectReceiver);
        }
        if (this.jsMsgReceiver != null) {
            AppContext.getLocalBroadcastManager().unregisterReceiver(jsMsgReceiver);
        }
        this.messages.clear();
        this.refreshHandler.removeCallbacksAndMessages(null);
        this.refreshHandler = null;
        this.uiHandler.removeCallbacksAndMessages(null);
        this.uiHandler = null;
        this.memberHandler2.removeCallbacksAndMessages(null);
        this.memberHandler2 = null;
        this.dismissHandler.removeCallbacksAndMessages(null);
        this.dismissHandler = null;
        instance = null;
        chatAdapter.release();
        contentObserver.unregister();
    }

    private void saveDraft() {
        String draftContent = inputComponent.getInputContent() != null ? inputComponent.getInputContent().trim() : "";
        IMMessage m = new IMMessage();
        m.setContent(draftContent);
        m.setChatJid(chatJid);
        MessageDao.getInstance(context).saveDraft(m);
    }

    private IMMessage createGifMessage(String content) {
        String timeTemp = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
        EmojiMessage emoji = new EmojiMessage();
        emoji.setType(ChatMessage.MessageType.gif);
        emoji.setPath(content);
        emoji.setPacketId(StringUtil.createPacketId(this.getLoginConfig().getJid()));
        emoji.setEmojiType(1);
        content = emoji.serialize();
        IMMessage newMessage = new IMMessage();
        newMessage.setDirection(1);
        newMessage.setReceiver(this.chatJid);
        newMessage.setSender(getLoginConfig().getJid().toLowerCase(Locale.ENGLISH));
        newMessage.setSenderName(this.getLoginConfig().getNickName());
        newMessage.setContent(content);
        newMessage.setTime(timeTemp);
        onMessageLongPressed(newMessage);
        newMessage.setStatus(0);
        long msgId = MessageDao.getInstance(this.context).insertMessage(newMessage);
        newMessage.setId((int) msgId);

        this.messages.add(newMessage);
        this.updateMessages(this.messages);
        this.scrollMyListViewToBottom();
        Logger.log(Log.DEBUG, new Object[]{"ChatActivity.sendBitmapImage.newMessage     =====" + newMessage.getContent()});
        return newMessage;
    }

    private IMMessage createImageMessage(Bitmap bitmap, int i, String smallImageSize) {
        String timeTemp = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] content = stream.toByteArray();
        String value = StringUtils.encodeBase64(content);
        MediaMessage media = new MediaMessage();
        media.setPacketId(StringUtil.createPacketId(this.getLoginConfig().getJid()));
        media.setThumbnail(value);
        media.setSmallImageSize(smallImageSize);
        // Size fields are written only when an image size was recorded; otherwise the message
        // carries none. The flag is consumed once, so a later clip or shot does not reuse it.
        if (this.hasImageSize) {
            media.setWidth(this.imageWidth);
            media.setHeight(this.imageHeight);
            media.setHasSize(this.hasImageSize);
            media.setFileSize(this.fileSize);
            this.hasImageSize = false;
        }
        Logger.log(Log.DEBUG, new Object[]{"ddddddddddddddddddgetImageLong()" + this.imageWidth});
        Logger.log(Log.DEBUG, new Object[]{"ddddddddddddddddddgetImageHeight()" + this.imageHeight});
        if (this.compressImage && !isPublicAcc) {
            if (this.alarmSeconds > 0) {
                media.setBurnTime(this.alarmSeconds);
            } else {
                media.setBurnAfterRead(true);
            }
        }
        switch (i) {
            case 0:
            case 1:
                media.setType(ChatMessage.MessageType.image);
                break;
            case 2:
                break;
            case 3://视频
                media.setType(ChatMessage.MessageType.video);
                media.setDuration(this.videoDuration);
                media.setVideoSize(videoSize);
                this.videoDuration = 0;
                this.videoSize = 0;
                break;
        }
        String mediaContent = media.serialize();
        IMMessage newMessage = new IMMessage();
        newMessage.setDirection(1);
        newMessage.setReceiver(chatJid);
        newMessage.setSender(getLoginConfig().getJid().toLowerCase(Locale.ENGLISH));
        newMessage.setSenderName(this.getLoginConfig().getNickName());
        newMessage.setContent(mediaContent);
        newMessage.setTime(timeTemp);
        onMessageLongPressed(newMessage);
        newMessage.setStatus(0);
        long msgId = MessageDao.getInstance(this.context).insertMessage(newMessage);
        newMessage.setId((int) msgId);
        this.messages.add(newMessage);
        this.updateMessages(this.messages);
        this.scrollMyListViewToBottom();
        Logger.log(Log.DEBUG, new Object[]{"ChatActivity.sendBitmapImage.newMessage     =====" + newMessage.getContent()});
        return newMessage;
    }

    private void sendPendingMessages() {
        for (String id : this.forwardMsgIds) {
            ChatMessage message = MessageParser.parseMessage(id);
            message.setBurnAfterRead(false);
            message.setBurnTime(0);
            if (message.getPacketId() == null) {
                message.setPacketId(StringUtil.createPacketId(this.getLoginConfig().getJid()));
            } else {
                int i = message.getRetryCount() + 1;
                message.setRetryCount(i);
            }
            this.sendBaseMessage(message);
        }
        this.forwardMsgIds.clear();
    }

    public void startRecode(String path) {
        this.mediaRecorder = new MediaRecorder();
        this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        this.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        this.mediaRecorder.setAudioSamplingRate(8000);
        this.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        this.mediaRecorder.setAudioEncodingBitRate(16000);
        this.mediaRecorder.setOutputFile(path);
        try {
            this.mediaRecorder.prepare();
            this.mediaRecorder.start();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void stopRecode() {
        try {
            this.mediaRecorder.stop();
            this.mediaRecorder.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.mediaRecorder != null) {
            this.mediaRecorder.release();
        }
        this.mediaRecorder = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        inputComponent.getBackground().setAlpha(255);
        if (this.launchIntent == null) {
            inputComponent.setReplyMsgShowLayout(8);
        }
        SessionDao.getInstance(context).updateSession(this.chatJid);
        stopPlay();
        this.atBottom = true;
        saveDraft();
    }

    private void playAudio2(String filePath) {
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnCompletionListener(this.audioPlayCompleteListner);
        try {
            File file = new File(filePath);
            this.audioInputStream = new FileInputStream(file);

            Logger.log(Log.DEBUG, new Object[]{"do====spiltSwitch.getHandset_broadcast_language():"
                    + this.backgroundConfig.getHandsetBroadcastLanguage()});
            if (this.backgroundConfig.getHandsetBroadcastLanguage() == 1) {
                this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                this.audioManager.setSpeakerphoneOn(false);
            } else {
                this.audioManager.setMode(AudioManager.MODE_NORMAL);
                this.audioManager.setSpeakerphoneOn(true);
            }

            this.mediaPlayer.setDataSource(this.audioInputStream.getFD());
            this.audioInputStream.close();
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();

        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void stopPlay() {
        if (this.playingMessage != null) {
            this.playingMessage.setPlaying(false);
        }

        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.setOnCompletionListener(null);
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    private IMMessage findNextUnplayedAudio(IMMessage message) {
        int index = messages.indexOf(message);
        if (index == -1) {
            return null;
        }

        int count = messages.size();
        if (index >= count - 1) {
            return null;
        }

        for (int i = index + 1; i < count; i++) {
            IMMessage messageToCheck = messages.get(i);
            if (messageToCheck.getDirection() == 0 && messageToCheck.getBody().getType() == ChatMessage.MessageType.audio
                    && messageToCheck.getReadStatus() == 1 && messageToCheck.getBody().getState() == 0
                    && !messageToCheck.getBody().isBurnAfterRead()) {
                return messageToCheck;
            }
        }

        return null;
    }

    public void refreshMember2() {

        Logger.log(Log.DEBUG,
                new Object[]{"ChatActivity.refreshMember2----totalInShare:" + totalInShare + ",  status=" + shareStatus + ",  isShareMyLocation2=" + isShareMyLocation2 + ",  chattingJID:" + chatJid});

        if (totalInShare == 0) {
            if (isShareMyLocation2) {
                this.shareLocationBar.setVisibility(View.VISIBLE);
                startBlinkAnimation(shareLocationIcon);
                this.shareLocationText.setText(getString(R.string.my_shareing_location));
                this.shareLocationBar.setOnClickListener(shareClickListener2);
            } else {
                this.shareLocationBar.setVisibility(View.GONE);
                stopBlinkAnimation(shareLocationIcon);
            }
        } else if (totalInShare == 1) {
            if (chatJid.contains("@conference")) {
                if (isShareMyLocation2) {
                    this.shareLocationBar.setVisibility(View.VISIBLE);
                    startBlinkAnimation(shareLocationIcon);
                    this.shareLocationText.setText(getString(R.string.my_shareing_location));

                } else if (shareStatus.equals("1")) {
                    String userJid = StringUtil.getBareJid(targetJid);
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.refreshMember2----muiltichat--userJid222 == >=" + userJid});
                    if (userJid != null && ("".equals(userJid) || userJid.equals(StringUtil.getBareJid(LoginConfigManager.getLoginConfig(context).getJid())))) {
                        totalInShare = 0;
                        selectedPaths.clear();
                        this.shareLocationBar.setVisibility(View.GONE);
                        stopBlinkAnimation(shareLocationIcon);
                        return;
                    }
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.refreshMember2----muiltichat--other userJid == >=" + userJid});
                    this.shareLocationBar.setVisibility(View.VISIBLE);
                    startBlinkAnimation(shareLocationIcon);
                    String userJidToName = ContactManager.getInstance(this.context).getDisplayName(userJid);
                    if (userJidToName.equalsIgnoreCase(StringUtil.getNameFromJid(targetJid))) {
                        userJidToName = ChatRoomManager.getInstance(this.context).getMemberNickname(chatJid, StringUtil.getNameFromJid(targetJid));
                    }
                    if (userJidToName.isEmpty()) {
                        if (userJid != null && allShareMap != null && allShareMap.get(userJid) != null) {
                            userJidToName = allShareMap.get(userJid);
                        }
                    }
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.refreshMember2----muiltichat--other userJidToname == >=" + userJidToName});
                    this.shareLocationText.setText(userJidToName + getString(R.string.shareing_location));
                    //群聊  接收到群接收位置
                } else {
                    if (allShareMap != null && allShareMap.size() >= 0) {
                        Logger.log(Log.DEBUG, new Object[]{"ChatActivity.refreshMember2----muiltichat--allShare.size()==" + allShareMap.size()});
                    }
                    if (selectedPaths != null) {
                        Logger.log(Log.DEBUG, new Object[]{"ChatActivity.refreshMember2----muiltichat--jidInShareList.size == >=" + selectedPaths.toString()});
                        try {
                            if (selectedPaths.size() > 0) {
                                String userJid = selectedPaths.get(0);
                                Logger.log(Log.DEBUG, new Object[]{"ChatActivity.refreshMember2----muiltichat--userJid-->" + userJid});
                                if (userJid != null && ("".equals(userJid) || userJid.equals(StringUtil.getBareJid(LoginConfigManager.getLoginConfig(this.context).getJid())))) {
                                    totalInShare = 0;
                                    selectedPaths.clear();
                                    this.shareLocationBar.setVisibility(View.GONE);
                                    stopBlinkAnimation(shareLocationIcon);
                                    return;
                                }
                                Logger.log(Log.DEBUG, new Object[]{"ChatActivity.refreshMember2----muiltichat--userJid == >=" + userJid});
                                this.shareLocationBar.setVisibility(View.VISIBLE);
                                startBlinkAnimation(shareLocationIcon);
                                String userJidToName = ContactManager.getInstance(this.context).getDisplayName(userJid);
                                if (userJidToName.isEmpty()) {
                                    if (userJid != null && allShareMap != null && allShareMap.get(userJid) != null) {
                                        userJidToName = allShareMap.get(userJid);
                                    }
                                }
                                Logger.log(Log.DEBUG, new Object[]{"ChatActivity.refreshMember2----muiltichat--userJidToname == >=" + userJidToName});
                                this.shareLocationText.setText(userJidToName + getString(R.string.shareing_location));
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            } else {
                if (isShareMyLocation2) {
                    this.shareLocationBar.setVisibility(View.VISIBLE);
                    startBlinkAnimation(shareLocationIcon);
                    this.shareLocationText.setText(getString(R.string.my_shareing_location));
                } else {//单聊接收到共享
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.refreshMember2----totalInShare:" + "jid=" + targetJid});
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.refreshMember2----status:" + "=" + shareStatus});
                    if ("".equals(targetJid) || StringUtil.getBareJid(targetJid).equals(StringUtil.getBareJid(this.getLoginConfig().getJid()))) {
                        if (targetJid != null && ("".equals(targetJid) || "".equals(StringUtil.getBareJid(LoginConfigManager.getLoginConfig(context).getJid())))) {
                            this.totalInShare = 0;
                            this.shareLocationBar.setVisibility(View.GONE);
                            stopBlinkAnimation(shareLocationIcon);
                            return;
                        }
                    } else if (!shareStatus.equals("1")) {
                        this.totalInShare = 0;
                        this.shareLocationBar.setVisibility(View.GONE);
                        stopBlinkAnimation(shareLocationIcon);
                        return;
                    } else {
                        if (ContactManager.getInstance(this.context).isBlocked(targetJid)) {
                            this.totalInShare = 0;
                            return;
                        } else {
                            String userJid = StringUtil.getBareJid(targetJid);
                            this.shareLocationBar.setVisibility(View.VISIBLE);
                            startBlinkAnimation(shareLocationIcon);
                            String userJidToName = ContactManager.getInstance(this.context).getDisplayName(userJid);
                            this.shareLocationText.setText(userJidToName + getString(R.string.shareing_location));
                        }
                    }
                }
            }
            this.shareLocationBar.setOnClickListener(shareClickListener2);
        } else {
            this.shareLocationText.setText(getString(R.string.share_person, new Object[]{Integer.valueOf(totalInShare)}));
            this.shareLocationBar.setVisibility(View.VISIBLE);
            startBlinkAnimation(shareLocationIcon);
            this.shareLocationBar.setOnClickListener(shareClickListener2);
        }
    }

    private void startBlinkAnimation(View view) {
        if (view == null) {
            return;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(alphaAnimation);
    }

    private void stopBlinkAnimation(View view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
    }

    private String getMessageId(IMMessage message) {
        return message.getUuid();
    }

    private void handleSendResult(IMMessage msg) {
        for (IMMessage imMessage : this.messages) {
            if (msg.getMsgKey().equals(getMessageId(imMessage))) {
                if (msg.getStatus() == 1) {

                    ChatMessage chatMessage = imMessage.getChatMessage();
                    if (chatMessage.isRead()) {
                        imMessage.setStatus(2);
                        MessageDao.getInstance(this.context);
                        MessageDao.updateIMMessage(imMessage);
                        int position = messages.indexOf(imMessage);
                        int ff = this.messageListView.getFirstVisiblePosition();
                        int ll = this.messageListView.getLastVisiblePosition();
                        if (position >= ff && position <= ll) {
                            View view = this.messageListView.getChildAt(position - ff);

                            if( view.getTag() instanceof MessageItem.BaseHolder){
                                ((MessageItem.BaseHolder) view.getTag()).updateContent(chatMessage );
                            }
                        }
                        break;
                    }
                    deleteOneMessage(imMessage, false);
                    try {
                        imMessage.setBody(imMessage.getChatMessage());

                        String filePathName = null;
                        if ((chatMessage.getType() != ChatMessage.MessageType.image) && (chatMessage.getType() != ChatMessage.MessageType.video)) {
                            if (this.expressionPanel == null && getAppContext().isRunningForeground(this.context) && !hasLockView) {
                                this.expressionPanel = LoginConfigManager.createChatPanel(this.context);
                                LoginConfigManager.addChatPanel(getApplicationContext(), this.expressionPanel, this.rootView);
                            }
                            if (this.expressionPanel != null && !getAppContext().isRunningForeground(this.context) && !hasLockView) {
                                hideLockView();
                            }
                        } else {
                            String fileName = ((MediaMessage) chatMessage).getFileName();
                            String loginJid = getLoginConfig().getJid().toLowerCase();
                            filePathName = AppConstants.BASE_PATH + File.separator + BitmapUtils.imageDir + File.separator + loginJid + File.separator + fileName;
                            selectedIds.add(msg.getMsgKey());
                        }
                        if (connectionService != null) {
                            pendingCount++;
                            connectionService.sendReadReceipt(msg.getMsgKey(), imMessage.getCountdown(), filePathName);
                        }
                        int position = messages.indexOf(imMessage);
                        int ff = this.messageListView.getFirstVisiblePosition();
                        int ll = this.messageListView.getLastVisiblePosition();
                        if (position >= ff && position <= ll) {
                            View view = this.messageListView.getChildAt(position - ff);

                            if( view.getTag() instanceof MessageItem.BaseHolder){
                                ((MessageItem.BaseHolder) view.getTag()).updateContent(chatMessage );
                                if( view.getTag() instanceof MessageItem.MediaHolder){
                                    ((MessageItem.MediaHolder)view.getTag()).refresh();
                                }

                            }
                        }
                        switch (imMessage.getChatMessage().getType()) {
                            case audio:
                                atBottom = false;
                                this.messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                                autoScrollEnabled = false;
                                playAudio(imMessage, true);
                                break;
                            case video:
                                Intent intent = new Intent("video_reply_succ");
                                intent.putExtra("msgkey", msg.getMsgKey());
                                AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                                break;
                            default:
                                break;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    switch (imMessage.getChatMessage().getType()) {
                        case image:
                            ToastUtil2.show(getResources().getString(R.string.scan_encryption_image));
                            break;
                        case video:
                            Intent intent = new Intent("video_reply_fail");
                            intent.putExtra("msgkey", msg.getMsgKey());
                            AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                            break;
                        default:
                            break;
                    }
                    imMessage.setLoading(false);
                }
                break;
            }
        }
    }

    protected List<IMMessage> getMessages() {
        return this.messages;
    }

    protected void sendMsg(IMMessage msg) {
        try {
            if (connectionService != null) {
                Logger.log(Log.DEBUG,
                        new Object[]{"yyyyy  encrypt--enter clickevent- connection --- >sendMsg() "});
                connectionService.sendMessage(msg);
            } else {
                Logger.log(Log.DEBUG,
                        new Object[]{"yyyyy  encrypt--enter clickevent- connection --- >updateIMMessage() "});
                msg.setStatus(-1);
                MessageDao.getInstance(instance);
                MessageDao.updateIMMessage(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void scrollMyListViewToBottom() {
        messageListView.post(new Runnable() {
            @Override
            public void run() {
                messageListView.setSelection(ChatActivity.this.chatAdapter.getCount() - 1);
            }
        });
    }

    public void stopScroll() {
        messageListView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }

    /**
     * 刷新状态,消息体发出去成功,失败....
     *
     * @param message
     */
    private void updateMessage(IMMessage message) {
        int index = messages.indexOf(message);
        if (index != -1) {
            IMMessage existMessage = messages.get(index);
            existMessage.setStatus(message.getStatus());
            existMessage.setCountdown(message.getRemaining());
            existMessage.setExtra(message.getExtra());
            existMessage.setUuid(message.getUuid());
        } else {
            if (message.getChatMessage() != null) {
                messages.add(message);
            }
        }
        getAdapter().setMessages(messages);
    }

    public void sendImageMessage(IMMessage msg) {
        onMessageSelected(msg);
    }

    public String getDownCount(String uudi) {
        IMMessage imm = new IMMessage();
        imm.setUuid(uudi);
        int index = messages.indexOf(imm);
        if (index != -1) {
            IMMessage chatMessage = messages.get(index);
            if (chatMessage.getCountdown() < 0) {
                return 0 + "";
            } else {
                return chatMessage.getCountdown() + "";
            }
        } else {
            return "0";
        }
    }

    public boolean getDownCountIsStart(String uudi) {
        IMMessage imm = new IMMessage();
        imm.setUuid(uudi);
        int index = messages.indexOf(imm);
        if (index != -1) {
            IMMessage chatMessage = messages.get(index);
            if (chatMessage.getCountdown() != -1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void replySecurityReadTime(String xmlId, String nickName, String uudi, int readTime) {

        MessageReceiver messageReceiver = new MessageReceiver();
        messageReceiver.setXmlId(xmlId);
        messageReceiver.setNickName(StringUtil.getNameFromJid(nickName));
        String mID = messageReceiver.toXml();

        Logger.log(Log.DEBUG, new Object[]{"yyyyy  encrypt--enter clickevent- replysecruityreadtime  messageContent --- >" + mID});
        final String timeSend = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
        IMMessage msg = new IMMessage();
        msg.setPacketID(uudi);
        msg.setToJid(chatJid);
        Logger.log(Log.DEBUG, new Object[]{"yyyyy  encrypt--enter clickevent- replysecruityreadtime  chattingJID --- >" + chatJid});
        msg.setContent(mID);
        msg.setTime(timeSend);
        sendMsg(msg);
    }

    public void removeAllDisplayMessage() {
        messages.removeAll(messages);
        updateMessages(messages);
    }

    public ChatAdapter getAdapter() {
        return chatAdapter;
    }

    private void showRecordingCountdown(String text) {
        int seconds = 30;

        if (!compressImage) alarmSeconds = 30;
        if (audioCountDownView.getVisibility() == View.VISIBLE && Integer.valueOf(audioCountDownView.getText()
                .toString()) != 0) {
            seconds = Integer.valueOf(audioCountDownView.getText()
                    .toString());
        } else {
            this.audioCountDownView.setVisibility(View.VISIBLE);
            if (compressImage && alarmSeconds > 0) {
                seconds = alarmSeconds;
            }
        }

        if (this.recordCountdown == null) {
            audioCountDownView.setText("" + seconds);
            this.recordCountdown = new CountDownTimer(Integer.valueOf(seconds) * 1000, 200) {
                @Override
                public void onTick(long m) {
                    int seconds1 = (int) Math.ceil(m / 1000);
                    if (seconds1 < 6) {
                        audioCountDownView.setTextColor(context.getResources()
                                .getColor(R.color.orange));
                    } else {
                        audioCountDownView.setTextColor(context.getResources()
                                .getColor(R.color.white));
                    }
                    audioCountDownView.setText("" + seconds1);

                    int base = 0;
                    if (mediaRecorder == null) {
                        base = 0;
                    } else {
                        base = mediaRecorder.getMaxAmplitude() / 600;
                    }
                    // 按录音音量分贝选择图标
                    int db = 0;
                    if (base > 1) {
                        db = (int) (20 * Math.log10(base));
                    } else {
                        db = base;
                    }
                    int step = db / 4;
                    int resId = R.drawable.recorder_sound04;

                    switch (step) {
                        case 0:
                            resId = R.drawable.recorder_sound01;
                            break;
                        case 1:
                            resId = R.drawable.recorder_sound02;
                            break;
                        case 2:
                            resId = R.drawable.recorder_sound03;
                            break;
                        default:
                            break;
                    }
                    recordIconView.setImageResource(resId);
                }

                @Override
                public void onFinish() {
                    audioCountDownView.setText("0");
                }
            };
            recordCountdown.start();
        }

        if (Build.VERSION.SDK_INT > 15) {
            this.recordHintText.setBackground(null);
        } else {
            this.recordHintText.setBackgroundDrawable(null);
        }
        this.recordHintText.setText(text);
    }

    private void showRecordCancel(String text) {
        ImageLoader.displayResource(R.drawable.record_cancel, recordIconView, this.context);
        recordHintText.setText(text);
    }

    private void showRecordShort(String text) {
        recordDialogLayout.setVisibility(View.VISIBLE);
        ImageLoader.displayResource(R.drawable.record_short, recordIconView, this.context);
        recordHintText.setText(text);
    }

    private void updateInputMode() {
        if (compressImage) {
            closeEncryptModeBtn.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            inputComponent.setEncryptMode(true, "10");
            alarmSeconds = 10;
            chatAdapter.setEncryptMode(true);
        } else {
            closeEncryptModeBtn.setVisibility(View.GONE);
            chatAdapter.setEncryptMode(false);
            bottomLayout.setVisibility(View.GONE);
            inputComponent.setEncryptMode(false, null);
            loadBackgroundPath();
            applyBackgroundBitmap();
        }
    }

    private boolean loadBackgroundPath() {
        ChatGroup chatRoom = ChatRoomManager.getInstance(this.context).getChatGroup(this.chatJid);
        String path2 = "";
        String path = backgroundConfig.getChatBackground();
        String defaultPath = backgroundConfig.getDefaultBackground();
        if (defaultPath != null && defaultPath.length() > 0) path2 = defaultPath;

        // 会话自己的背景优先
        if (chatRoom != null && chatRoom.getBackground() != null && !chatRoom.getBackground().equals("null") && chatRoom.getBackground().length() > 1) {
            path = chatRoom.getBackground();
        } else if (path == null || path.length() <= 0) {
            path = path2;
        }

        if (!path.equals(backgroundPath) && StringUtil.isNotEmpty(path)) {
            File f = new File(path);
            if (f.exists()) {
                backgroundPath = path;
                return true;
            }
        }else if(StringUtil.isEmpty(path)){
            setDefaultBackground();
        }

        return false;
    }

    private void setDefaultBackground(){
        this.getWindow().setBackgroundDrawable(new ColorDrawable(this.context.getResources().getColor(R.color.selrano_chatting_background_color)));
    }
    private void applyBackgroundBitmap() {
        File f = new File(backgroundPath);
        if (f.length() > 0) {
            try {
                Bitmap bitmap = BitmapUtils.rotate(BitmapUtils.readDegree(backgroundPath), decodeThumbnail(backgroundPath));

                currentBgBitmap = bitmap;

                BitmapDrawable bmpDraw = new BitmapDrawable(bitmap);
                Bitmap newBmp = new BitmapDrawable(bitmap).getBitmap();
                this.getWindow().setBackgroundDrawable(new BitmapDrawable(bitmap));
            } catch (Exception e) {
                new File(backgroundPath).delete();
                ToastUtil2.show(getString(R.string.bad_background));
                ChatRoomManager.getInstance(this.context).updateField("chat_bg", (String) null, this.chatJid);
            }
        }
    }
    protected ArrayList<String> memberJids;

    private LinearLayout encryptAlarmLayout;

    private ChatAdapter adapter;
    /**
     * 设置the thumbnail of image
     */
    private Bitmap decodeThumbnail(String filePath) {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 4;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, opts);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * 发送文字信息
     */
    private void sendInputContent() {
        String input = inputComponent.getInputContent().replaceAll("\n",
                "<br>");
        if (!input.equals("")) {
            int count = StringUtil.getTextLength(input);
            if (count <= getResources().getInteger(R.integer.msg_length)) {
                String str = "@selrano";
                // The prefix match ignores case and needs a trailing space: "@Selrano hello" asks
                // "hello". The AI query runs in the background, and the full input, prefix
                // included, is still sent as a normal message.
                if(input.toLowerCase().startsWith(str + " ")) {
                    String subInput = input.substring((str + " ").length());
                    // 调用AI
                    askAiAssistant(subInput);
                }

                if (input.contains("]]>")) {
                    input = input.replaceAll("]]>", "] ] >");
                }
                if (inputComponent.isReplyMode && !compressImage) {
                    this.sendReplyMessage(input);
                } else {
                    this.sendTextMessage(input);
                }
                inputComponent.setInputContent("");
            } else {
                int max = this.getResources().getInteger(R.integer.msg_length);
                int overstep = count - max;
                String message = String.format(context.getResources().getString(R.string.send_words_limit), max, overstep);
                ToastUtil2.show(message);
            }
        }
    }

    /**
     * 询问AI助手
     * @param question 提问内容
     */
    private void askAiAssistant(String question) {
        new AsyncTask() {
            // 后台线程执行 AI 查询
            @Override
            protected Object doInBackground(Object[] params) {
                String[] args = (String[]) params;
                return this.queryAi(args);
            }

            // 主线程显示提问后AI回应内容
            @Override
            protected void onPostExecute(Object result) {
                String resultStr = (String) result;
                this.showAiResponse(resultStr);
            }

            // AI 查询动作本体
            protected String queryAi(String... params) {
                AiQueryService aiQueryService = new AiQueryService(ChatActivity.this.context);
                Logger.log(Log.DEBUG, new Object[]{"child --aiTest query----params[0]----" + params[0]});
                String ret = aiQueryService.query(new RequestParams(), ChatActivity.this.chatJid,
                        StringUtil.encodeCredentials(LoginConfigManager.getConfig(ChatActivity.this.context).getUsernameJid(), LoginConfigManager.getConfig(ChatActivity.this.context).getPassword()), params[0]);
                return ret;
            }

            // AI 内容回显
            protected void showAiResponse(String response) {
                if(response != null && !response.isEmpty()) {
                    Logger.log(Log.DEBUG, new Object[]{"Childtom response " + response});
                    ToastUtil2.show(response);
                }
            }
        // 执行
        }.execute(new String[]{question});
    }

    /**
     * 发送文字消息
     */
    private void sendTextMessage(String text) {
        if ("".equals(text)) {
            showToast(getResources().getString(R.string.input_null_prompt));
        } else {
            TextMessage txtMessage = new TextMessage();
            String txt = text;
            Pattern p = Pattern.compile("\\[(.+?)\\]");
            Matcher m = p.matcher(txt);
            while (m.find()) {
                txt = txt.replaceFirst("\\[(.+?)\\]",
                        Matcher.quoteReplacement(m.group(0).replace("[", "<cem>").replace("]", "</cem>")));
            }
            txtMessage.setText(txt);
            txtMessage.setFrom(StringUtil.toSenderId(this.getLoginConfig()
                    .getUsernameJid()));
            this.sendBaseMessage(txtMessage);
        }

    }

    /**
     * 回复消息
     */
    private void sendReplyMessage(String text) {
        if ("".equals(text)) {
            showToast(getResources().getString(R.string.input_null_prompt));
        } else {
            MessageText txtMessage = new MessageText();
            txtMessage.setFrom(StringUtil.toSenderId(this.getLoginConfig().getUsernameJid()));
            txtMessage.setText(text);
            txtMessage.setReplyMsgId(this.replyMsgId);

            this.sendBaseMessage(txtMessage);
            inputComponent.setReplyMsgShowLayout(View.GONE);
        }

    }

    /**
     * send information
     * 发送信息
     */
    private void sendBaseMessage(ChatMessage body) {
    	showMsgItem(body, true, true, true);
    }


    /**
     * 生成消息并保存；显示在列表中时同时发送
     */
    private void showMsgItem(ChatMessage body, boolean countAdd, boolean showInList, boolean isSend) {
    	if (compressImage && !isPublicAcc && countAdd) {
            if (alarmSeconds > 0) {
                body.setAlarmSeconds(alarmSeconds);
            } else{
                body.setEncrypted(true);
            }

            if (isSend) {
                if (body.getCountdown() > 0) {
                    body.setAlarmSeconds(0);
                    body.setEncrypted(false);
                }
            }
    	} else {
            body.setAlarmSeconds(0);
            body.setEncrypted(false);
        }

        String date = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
        IMMessage imMessage = new IMMessage();
        imMessage.setChatJid(chatJid);
        imMessage.setFromJid(this.getLoginConfig().getUsernameJid().toLowerCase(
                Locale.ENGLISH));
        imMessage.setFromName(this.getLoginConfig().getDisplayName());
        imMessage.setContent(body.toXml());
        imMessage.setTime(date);
        if (body.getType() == ChatMessage.MessageType.theme) {
            imMessage.setMessageType(5);
        } else {
            imMessage.setMessageType(1);
        }

        this.onMessageLongPressed(imMessage);
        imMessage.setSendStatus(0);

        if (!showInList) {
        	// 不显示在界面上
            imMessage.setSendStatus(1);
            MessageTarget messageTarget = (MessageTarget) body;
            imMessage.setPacketId(messageTarget.getPacketId());
            this.saveWebRTCMessageInfo(context,
                    StringUtil.toUserId(this.getLoginConfig().getUsernameJid().toLowerCase(
                            Locale.ENGLISH)), messageTarget.getCallType(), date);
            Logger.log(Log.DEBUG, new Object[]{
                    "ChatActivity.showMsgItem   webRTC   usernamejid-->"
                            + this.getLoginConfig().getUsernameJid()});

        } else {
			Long newId = MessageDao.getInstance(context).insert(imMessage);
			if(newId != -1) {
				imMessage.setId(newId.intValue());
			}
		}

        if (showInList) {
            messages.add(imMessage);
            updateMessages(messages);

            scrollMyListViewToBottom();
            this.sendMsg(imMessage);
        } else {
            scrollMyListViewToBottom();
        }
    }

    
    public void saveWebRTCMessageInfo(Context context, String webRTCMessageFrom, String webRTCMessageCallType, String webRTCMessageTime){
    	SharedPreferences preferences = context.getSharedPreferences(
                LoginConfigManager.PREFERENCE_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("webRTCMessageFrom", StringUtil.toUserId(this.getLoginConfig()
                .getUsernameJid()
                .toLowerCase(Locale.ENGLISH)));
        editor.putString("webRTCMessageCallType", webRTCMessageCallType);
        editor.putString("webRTCMessageTime", webRTCMessageTime);
        editor.apply();
    }

    public void updateActionMenuByTime(final String fuc, final String userJid,final String vTime) {
    	if(PublicAccountManager.getInstance(context).isPublicAccount(userJid)){
    		if(PublicAccountManager.getInstance(context).getReceiveState(userJid)==1){
    			//如果当前点击的是public号,并且是可收取
    			ChatMember member = PublicAccountManager.getInstance(context).getAccount(userJid);
    			if (member != null && !StringUtil.isEmpty((Object) member.getAccessInfo())) {
    				if (member.getAccessInfo().equals("[noaccess]")) {
                        return;
                    }
                }
        		actionMenuService = new ActionMenuService();
            	if (NetworkUtil.isConnected(context)) {
        			new Thread(new Runnable(){

        				@Override
        				public void run() {
        					if (actionMenuService != null) {
        	                	menuItems = actionMenuService.fetchMenus(new RequestParams(), fuc, userJid, vTime);
        	                	if (memberHandler2 != null) {
        	                		if(menuItems!=null&&menuItems.size()!=0){
        	                			memberHandler2.sendEmptyMessage(1);
        	                		}else if(menuItems!=null&&menuItems.size()==0){
        	                			//没有菜单数据
        	                			memberHandler2.sendEmptyMessage(2);
        	                		}else{
        	                			//无网络
        	                			memberHandler2.sendEmptyMessage(0);
        	                		}	                		
        	                	}
        	                }
        				}

        			}).start();
        		} else {
        			ToastUtil2.show(getResources().getString(R.string.check_connection));
        		}
                
    		}
    	}else{
    		actionMenuService = new ActionMenuService();
        	if (NetworkUtil.isConnected(context)) {
    			new Thread(new Runnable(){

    				@Override
    				public void run() {
    					if (actionMenuService != null) {
    	                	menuItems = actionMenuService.fetchMenus(new RequestParams(), fuc, userJid, vTime);
    	                	if (memberHandler2 != null) {
    	                		if(menuItems!=null&&menuItems.size()!=0){
    	                			memberHandler2.sendEmptyMessage(1);
    	                		}else if(menuItems!=null&&menuItems.size()==0){
    	                			//没有菜单数据
    	                			memberHandler2.sendEmptyMessage(2);
    	                		}else{
    	                			//无网络
    	                			memberHandler2.sendEmptyMessage(0);
    	                		}	                		
    	                	}
    	                }
    				}

    			}).start();
    		} else {
    			ToastUtil2.show(getResources().getString(R.string.check_connection));
    		}
    	}
               
    }

    /**
     * 发送表情信息（发送动态和经典表情）
     */
    public void sendEmojiMsg(EmojiItem emojiItem) {
        if (emojiItem != null) {
            EmojiMessage emojiMessage = new EmojiMessage();
            if (emojiItem.getFormat() == EmojiPage.EmojiFormat.gif) {//发动态表情
                emojiMessage.setType(ChatMessage.MessageType.gif);
                emojiMessage.setCode(emojiItem.getCode());
                emojiMessage.setFrom(StringUtil.toSenderId(this.getLoginConfig().getUsernameJid()));
                emojiMessage.setEmojiType(emojiItem.getEmojiType());
                if(emojiItem.getEmojiType()==2){//动态
                    emojiMessage.setPackageId(emojiItem.getPackageId());
                    emojiMessage.setPath(emojiItem.getPath());
                    String path= emojiItem.getPath();
                    String extension = path.substring(path.lastIndexOf("."));
                    if(extension.equals(".png")){
                        emojiMessage.setPath(path.substring(0,path.lastIndexOf("."))+".gif");
                    }
                }
                this.sendBaseMessage(emojiMessage);
            } else {//发经典表情
                emojiMessage.setPath(emojiItem.getPath());
                emojiMessage.setCode(emojiItem.getCode());
                emojiMessage.setName(emojiItem.getName());
                emojiMessage.setPackageId(emojiItem.getPackageId());
                emojiMessage.setFrom(StringUtil.toSenderId(this.getLoginConfig().getUsernameJid()));
                this.sendBaseMessage(emojiMessage);
            }
        }
    }

    /**
     * 查询文件夹的图片
     */
    private void loadImagePaths() {
        imagePaths.clear();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = { "_id", "_display_name", "_data", "_size", "date_added" };
        final Cursor cursor = getContentResolver().query(uri, projection, null, null,
                "date_added desc");
        if (null != cursor) {
            while (cursor.moveToNext()) {
                cursor.getString(cursor.getColumnIndex("date_added"));//时间
                String name = cursor.getString(2);
                imagePaths.add(name);
            }
            cursor.close();
        }

    }

    /**
     * 选择新的图片并弹出提示框
     */
    public void selectNewPic(View view){
    	setencryptAlarmVis();
        inputComponent.closePanels();
        Long nowTime = System.currentTimeMillis();
        loadImagePaths();
        if (imagePaths.size() > 0) {
            latestPicPath = imagePaths.get(0);
            latestPicFile = new File(latestPicPath);
            Long photoTime = new Date(latestPicFile.lastModified()).getTime();
            Long timeDiffer = nowTime - photoTime;
            new Date(timeDiffer.longValue());
            long mm = timeDiffer / 3600000L;
            long ss = (timeDiffer - mm * 60L * 60L * 1000L) / 60000L;
            String photoPath = getSliptSwitch().getLastPicPath();
            draftContent = getSliptSwitch().getDraftContent();
            String excludePaths = getSliptSwitch().getExcludedPicPaths();
            if (excludePaths != null && excludePaths.length() > 0) {
                excludedPaths = new Gson().fromJson(excludePaths, new TypeToken<ArrayList<String>>(){}.getType());
            }
            if (!photoPath.equals(latestPicPath) && ss <= 5L && ss >= 0L && !latestPicPath.equals(draftContent) & excludedPaths != null && !excludedPaths.contains(latestPicPath)) {
                Bitmap photoBit = decodeImage(latestPicPath);
                if (photoBit != null) {
                    showScreenshotPopup(this, (Point) view.getTag());
                    if (prefs == null) {
                        prefs = context.getSharedPreferences(LoginConfigManager.PREFERENCE_NAME, 0);
                    }
                    prefs.edit().putString("is_show_pic", latestPicPath).apply();
                    popupImage.setImageBitmap(photoBit);
                }
            }
        }
    }

    /**
     * 根据文件夹的路径生成bitmap
     */
    private Bitmap decodeImage(String filePath){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 4;
        return BitmapFactory.decodeFile(filePath, options);
    }
    
    private void updateMsgStatus(String packetId, String status) {
        IMMessage message = new IMMessage();
        message.setPacketId(packetId);
        int index = messages.indexOf(message);
        if (index != -1) {
            int sendType = MessageDao.getInstance(context)
                    .querySendType(messages.get(index).getPacketId());
            messages.get(index).setSendType(sendType);
            messages.get(index).setStatus(status);

            int posFirst = messageListView.getFirstVisiblePosition();
            int posLast = messageListView.getLastVisiblePosition();

            if (index >= (posFirst) && index <= (posLast)) {
                int index1 = index - posFirst;
                View view = messageListView.getChildAt(index1);
                if (view.getTag() instanceof MessageItem.MessageViewHolder) {
                    MessageItem.MessageViewHolder m = (MessageItem.MessageViewHolder) view.getTag();
                    m.refreshStatus();
                    scrollMyListViewToBottom();
                }
            }
        }
    }
    
    private void updateVideoInfo(String packetId, Intent data) {
        IMMessage message = new IMMessage();
        message.setPacketId(packetId);
        int index = messages.indexOf(message);
        if (index != -1) {
            long duration = data.getLongExtra("video_duration", 0l);
            long size = data.getLongExtra("video_size", 0l);
            int posFirst = messageListView.getFirstVisiblePosition();
            int posLast = messageListView.getLastVisiblePosition();
            if (index >= (posFirst) && index <= (posLast)) {
                int index1 = index - posFirst;
                View view = messageListView.getChildAt(index1);
                if (view.getTag() instanceof MessageItem.VideoViewHolder) {
                    MessageItem.VideoViewHolder m = (MessageItem.VideoViewHolder) view.getTag();
                    m.setVideoInfo(duration,size);
                }
            }
        }
    }
    
    private void openMap(MapLocation info) {
        Intent intent = new Intent();
        intent.setClass(this, MapActivity.class);
        intent.putExtra("id", info.getId());
        intent.putExtra("latitude", info.getLatitude());
        intent.putExtra("longitude", info.getLongitude());
        intent.putExtra("icon", info.getIcon());
        intent.putExtra("time", info.getTime());
        intent.putExtra("from", 0);
        startActivityForResult(intent, 8);
    }
    
    private void openShareMap(MapLocation info) {
    	Intent intent = new Intent();
		intent.setClass(this, ShareMapActivity.class);
		intent.putExtra("id", info.getId());
		intent.putExtra("latitude", info.getLatitude());
		intent.putExtra("longitude", info.getLongitude());
		intent.putExtra("icon", info.getIcon());
        intent.putExtra("time", info.getTime());
        intent.putExtra("roomid", this.chatJid);
        intent.putExtra("from", 2);
		startActivityForResult(intent, 22);
    }
    
    
    public void sendLocationMsg() {
    	if(isSendLocationMsg){
    		isSendLocationMsg=false;
	    	LocationMessage2 body = new LocationMessage2();
	        body.setFrom(StringUtil.toSenderId(this.getLoginConfig().getUsernameJid()));
	        this.sendBaseMessage(body);
    	}
    }

    public void onScreenshotTaken(Uri uri) {
    	boolean showCount = this.showCount;
    }

    /**
     * 构造一条截屏提示消息
     */
    private IMMessage buildScreenshotMessage() {
        IMMessage message = new IMMessage();
        //首先加上一条提示消息
        String currentTime = DateUtil.format(Calendar
                .getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
        String content = context.getResources().getString(R.string.message_screenshot);
        if(isGroupChat){
            String usernamejid = LoginConfigManager.getConfig(context).getUsernameJid();
            String userName = ChatRoomManager.getInstance(context).getMemberName(chatJid, usernamejid);
            content = context.getResources().getString(R.string.message_screenshot_part1)+userName
                        +context.getResources().getString(R.string.message_screenshot_part2);
        }
        message.setTime(currentTime);
        message.setChatJid(chatJid);
        ScreenshotMessage sm = new ScreenshotMessage();
        sm.setContent(content);
        sm.setFrom(StringUtil.toSenderId(ChatActivity.this.getLoginConfig().getUsernameJid()));
        message.setContent(sm.toXml());
        return message;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        chatAdapter.clear();

        MessageItem.isActive = false;
        ImageCache.evictAll();


        this.handleBack();
    }
    
   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.handleBack();
            return(true);
        }
        return(super.onKeyDown(keyCode, event));
    }

    private void handleBack(){
        if(findViewById(R.id.choose_view).getVisibility()==View.VISIBLE){
            ((ChooseTodoView)findViewById(R.id.choose_view)).hide();
            this.chooseLeftButton.setVisibility(View.VISIBLE);
            this.chooseRightButton.setVisibility(View.GONE);
        }else if(isShareMyLocation2){
            dialogHelper.show("", getString(R.string.leave_location), context.getResources().getString(R.string.close), context.getResources().getString(R.string.confirm), confirmListener, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogHelper.dismiss();
                }
            });
        } else {
            if (encryptNavLayout.getVisibility() == View.VISIBLE) {
                encryptNavLayout.setVisibility(View.GONE);
                return;
            }
            if (activityMap.get("subscribeDetail") != null) {
                activityMap.get("subscribeDetail").finish();
                activityMap.remove("subscribeDetail");
            }
            
            MessageItem.isActive = false;
            ChatActivity.this.finish();
            this.contentObserver.release();
            // A chat opened from a shortcut with no main screen alive starts SelranoMainActivity, so
            // leaving does not end on an empty task.
            if(isShortcut){
            	if(SelranoMainActivity.getInstance()==null){
            		Intent i=new Intent(this, SelranoMainActivity.class);
                	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                	startActivity(i);
            	}
            }
            
        }
    }

    public void setBottomVisibility(int visibility) {
        if (visibility == View.GONE) {
            this.bottomLayout.setVisibility(View.GONE);
            if (this.inputComponent != null) {
                this.inputComponent.setVisibility(View.GONE);
                this.inputComponent.hideInput();
            }
            if (this.menuComponent != null) {
                this.menuComponent.setVisibility(View.GONE);
            }
        } else {
            this.inputComponent.setVisibility(View.VISIBLE);
        }

    }
    /**
     *  消除点击加密
     */
    public void setencryptAlarmVis() {
        if (encryptAlarmLayout != null && (encryptAlarmLayout.getVisibility() == View.VISIBLE)) {
            encryptAlarmLayout.setVisibility(View.GONE);
        }
    }
	protected String lastTime;
	private String mucNickName;
	private OpenServiceBinder serviceBinder;

	public void downLoadFile(String url, String fileName, String localPath) {
		if (serviceBinder != null) {
			try {
				serviceBinder.downloadFile(url, fileName, localPath);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// 截屏弹窗
	private void showScreenshotPopup(final Activity context, Point point) {
		// PopupWindow浮动布局
		int width = DensityUtils.dpToPx(getResources(), 80);
		int height = DensityUtils.dpToPx(getResources(), 120);
		LinearLayout linearLayout = (LinearLayout) context.findViewById(R.id.popup);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.popup_layout, linearLayout);
		final PopupWindow popup = new PopupWindow(context);
		popup.setContentView(layout);
		popup.setWidth(width);
		popup.setHeight(height);
		popup.setFocusable(true);
		// 设置透明
		Drawable dw = new BitmapDrawable();
		popup.setBackgroundDrawable(dw);
		popup.showAtLocation(layout, Gravity.BOTTOM | Gravity.RIGHT, DensityUtils.dpToPx(getResources(), 0), DensityUtils.dpToPx(getResources(), 250));

		popupImage = (ImageView) layout.findViewById(R.id.pop_iv);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//截屏的时间
				String time = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
				time = time.replace(':', '-');
				String path = "chat_" + StringUtil.parseName(chatJid) + "_" + time;
				path = getAppContext().getFilesDir().getAbsolutePath() + File.separator + BitmapUtils.IMAGE_FOLDER
						+ File.separator + path + '.' + "png";
				File imgFile = new File(path);
				FileCopier.copy(latestPicPath, imgFile);
				try {
					Bitmap bitmap = decodeFile(latestPicFile);
					IMMessage mMessage = createImageMessage(bitmap, 0, path);
					String filePath = mMessage.getFilePath();
					filePath = filePath.replace(':', '-');
					sendMsg(mMessage);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				popup.dismiss();
			}
		});
	}

	public void playAudio(IMMessage message) {
		playAudio(message, false);

	}

	public void playAudio(IMMessage message, boolean auto) {
		if (!message.equals(playingMessage)) {
			if (playingMessage != null) {
				playingMessage.setPlaying(false);
			}
			stopPlay();
			ChatMessage msg = message.getBody();

			if (auto && message.getDirection() == 0 && message.getStatus() == 1 && msg.getMessageType() == ChatMessage.MessageType.audio && msg.getPlayState() == 0 && !msg.isRead()) {
				autoPlayNext = true;
			} else if (auto) {
				autoPlayNext = false;
			}
			sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
			byte[] audioData = StringUtils.decodeBase64(((MediaMessage) msg).getBase64Data());
			if (audioData != null) {
				try {
					FileOutputStream fos = null;

					File audioFile = new File(folderPath + tempAudioFileName);
					if (!audioFile.exists()) {
						try {
							audioFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					fos = new FileOutputStream(audioFile);

					fos.write(audioData);
					fos.close();
					playAudio2(audioFile.getAbsolutePath());

					if (message.getDirection() == 0 && message.getStatus() == 1) {
						message.setStatus(2);
						MessageDao.getInstance(context);
						MessageDao.updateReadStatus(message);
					}

				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			message.setPlaying(true);
			playingMessage = message;
		} else {
			stopPlay();
			message.setPlaying(false);
			playingMessage = null;
		}
		getAdapter().notifyDataSetChanged();
	}

	public void recallMessage(final IMMessage message) {
		//先显示个dialog挡一下
		showExitDialog(getResources().getString(R.string.recalling_msg));
		new Thread() {
			@Override
			public void run() {
				GroupMessageSender sender = new GroupMessageSender(context);
				int status = sender.recallMessage(new RequestParams(), message.getMessageId(), chatJid, message.getThreadId());
				if (status == 200) {
					message.setContent(getResources().getString(R.string.recall_msg_content));
					message.setStatus(3);
					message.setContentType(2);
					MessageDao.getInstance(context).updateMessage(message);
				}
				if (dismissHandler != null)
					dismissHandler.sendEmptyMessage(status);
			}
		}.start();
	}

	private void loadMessages(final String jid) {
		showExitDialog(context.getResources().getString(R.string.loading_data_prompt));
		if (NetworkUtil.isNetworkAvailable(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					MessageHistoryService.getInstance(context)
							.fetchMessages(new RequestParams(), jid,
									LoginConfigManager.getInstance(context).getAccount());
					progressHandler.sendEmptyMessage(0);
				}
			}).start();
		} else {
			dismissDialogs();
			ToastUtil2.show(context.getResources().getString(R.string.check_connection));
		}
	}


	public InputComponent getTextInputComponent() {
		return inputComponent;
	}

	private static long getFileSize(File file) throws Exception {
		long size;
		if (file.exists()) {
			size = file.length();
			Logger.log(Log.DEBUG, new Object[]{"ChatActivity.getFileSize.size======  ->" + size});
		} else {
			file.createNewFile();
			size = 0L;
		}
		return size;
	}


	private void showExpressionFor(String message) {
		if (emojiKeywordMap == null)
			return;
		for (String emojiText : emojiKeywordMap.keySet()) {
			int theIndex = message.indexOf(emojiText);
			int drawableId = emojiKeywordMap.get(emojiText);
			Logger.log(Log.DEBUG, new Object[]{"ChatActivity.chatExpression.emojiText==" + emojiText});
			if (theIndex < 0)
				continue;
			Logger.log(Log.DEBUG, new Object[]{"ChatActivity.chatExpression.theIndex==" + theIndex});
			Logger.log(Log.DEBUG, new Object[]{"ChatActivity.chatExpression.drawableId==" + drawableId});
			expressionView.setVisibility(View.VISIBLE);
			expressionView.setImgResId(drawableId);
			expressionView.setAnimating(true);
			break;
		}

	}

	private ArrayMap buildEmojiKeywords() {
		emojiKeywordMap = new ArrayMap<>();
		emojiKeywordMap.put("生日快乐", R.drawable.emoji_page5_12);
		emojiKeywordMap.put("生日快樂", R.drawable.emoji_page5_12);
		emojiKeywordMap.put("birthday", R.drawable.emoji_page5_12);
		emojiKeywordMap.put("辛苦", R.drawable.emoji_page5_09);
		emojiKeywordMap.put("good job", R.drawable.emoji_page5_09);
		emojiKeywordMap.put("谢谢", R.drawable.emoji_page5_04);
		emojiKeywordMap.put("感谢", R.drawable.emoji_page5_04);
		emojiKeywordMap.put("謝謝", R.drawable.emoji_page5_04);
		emojiKeywordMap.put("感謝", R.drawable.emoji_page5_04);
		emojiKeywordMap.put("thx", R.drawable.emoji_page5_04);
		emojiKeywordMap.put("thanks", R.drawable.emoji_page5_04);
		emojiKeywordMap.put("thank you", R.drawable.emoji_page5_04);
		emojiKeywordMap.put("加油", R.drawable.emoji_page5_05);
		emojiKeywordMap.put("you can do it", R.drawable.emoji_page5_05);
		emojiKeywordMap.put("合作愉快", R.drawable.emoji_page5_03);
		emojiKeywordMap.put("good work", R.drawable.emoji_page5_03);
		emojiKeywordMap.put("比心", R.drawable.emoji_page5_01);
		emojiKeywordMap.put("点赞", R.drawable.emoji_page5_01);
		emojiKeywordMap.put("点个赞", R.drawable.emoji_page5_01);
		emojiKeywordMap.put("點讚", R.drawable.emoji_page5_01);
		emojiKeywordMap.put("點個讚", R.drawable.emoji_page5_01);
		emojiKeywordMap.put("nice", R.drawable.emoji_page5_01);

		emojiKeywordMap.put("爱你", R.drawable.emoji_page5_14);
		emojiKeywordMap.put("愛你", R.drawable.emoji_page5_14);
		emojiKeywordMap.put("love u", R.drawable.emoji_page5_14);
		emojiKeywordMap.put("love you", R.drawable.emoji_page5_14);
		emojiKeywordMap.put("想你", R.drawable.emoji_page5_15);
		emojiKeywordMap.put("miss u", R.drawable.emoji_page5_15);
		emojiKeywordMap.put("miss you", R.drawable.emoji_page5_15);
		return emojiKeywordMap;
	}

    public class ChatContentObserver extends ContentObserver {
		private String lastPath;
		private int lastCount;
		private Context context;
		private ChatContentObserver(Context context) {
			// With a null Handler, onChange runs on a binder thread rather than the main thread.
			// Results therefore go back to the UI through screenshotHandler.
			super(null);
			this.context = context;
		}
		/**
		 * 注册截屏内容监听者，仅监听增加的图片，防止误判
		 */
		private ChatContentObserver childObserver;
		public void startObserving() {
			if (childObserver == null) {
				childObserver = new ChatContentObserver(context);
			}
			childObserver.registerObserver();
		}

		public void stopObserving() {
			if (childObserver != null) {
				childObserver.unregisterObserver();
			}
		}

		/** The screen's names for stopObserving when it goes away. */
		public void unregister() {
			stopObserving();
		}

		public void release() {
			stopObserving();
		}

		private void registerObserver() {
			if (Build.VERSION.SDK_INT <= 28) {
				context.getContentResolver().registerContentObserver(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false,
						this);
			} else {
				context.getContentResolver().registerContentObserver(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
						this);
			}
		}

		private void unregisterObserver() {
			context.getContentResolver().unregisterContentObserver(this);
		}


		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Cursor cursor = null;
			// 指定需要的字段
			String[] projection = {
					MediaStore.Images.ImageColumns.DATE_ADDED,
					MediaStore.Images.Media.DATA };
			try {
				cursor = context.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, null, null,
						MediaStore.Images.Media.DATE_MODIFIED + " desc");

				if (cursor == null) {
					return;
				}
				// 一次截屏可能触发多次，这里只处理图片数量增加的那次
				int newCount = cursor.getCount();
				if (lastCount == 0 ||lastCount < newCount) {
					lastCount = newCount;
					if (cursor.moveToFirst()) {

						String data = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Images.Media.DATA));
						lastPath = data;
						long dateTaken = cursor
								.getLong(cursor
										.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
						if (isRecentlyAdded(dateTaken)
								&& isScreenshotPath(lastPath)) {
							sendScreenshotPath(lastPath);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * 校验，最近一次添加的图片的添加时间必须在1.5秒以内
		 */
		private boolean isRecentlyAdded(long dateAdded) {
			return System.currentTimeMillis() - dateAdded * 1000 < 1500;
		}

		/**
		 * 校验，图片路径是否包含截屏关键字
		 */
		private boolean isScreenshotPath(String data) {
			String lowerCasePath = data.toLowerCase();
			return lowerCasePath.contains("screenshot")
					|| lowerCasePath.contains("截屏");
		}

		/**
		 * sendScreenshotPath:发送截屏路径通知聊天位进行截屏内容处理 <br/>
		 */
		private void sendScreenshotPath(String data) {
			Message msg = new Message();
			msg.what = 1;
			if (expressionPanel != null || showCount) {
				String[] names = data.split("/");
				String tmpName = data;
				if (names.length > 0)
					tmpName = names[names.length - 1];
				try {
					//入口文件路径
					FileInputStream fis = new FileInputStream(data);
					//创建的目的文件路径
					FileOutputStream fos = context.openFileOutput(
							tmpName, Context.MODE_PRIVATE);
					byte[] buffer = new byte[2048];
					int len = 0;
					while ((len = fis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					// 关闭流
					fis.close();
					fos.flush();
					fos.close();
					String newPath = context.getFilesDir().getAbsolutePath()
							+ File.separator + tmpName;
					// 将路径传给Message对象的相关属性,通过该对象的属性进行传值
					Bundle bd = new Bundle();
					bd.putString("path", data);
					msg.setData(bd);
				} catch (Exception e) {
					e.printStackTrace();

					// 将路径传给Message对象的相关属性,通过该对象的属性进行传值
					Bundle bd = new Bundle();
					bd.putString("path", "");
					msg.setData(bd);
				}

				// 发送消息
				screenshotHandler.sendMessage(msg);
			}
		}
	}

	private void onMessageSelected(IMMessage message) {
	}

	private void onMessageLongPressed(IMMessage message) {
	}

	class EncryptPagerAdapter extends PagerAdapter {

		//界面列表
		private List<View> pages = null;
		public EncryptPagerAdapter(Context context, List<View> pages) {
			super();
			this.pages = pages;
		}
		/**
		 * 获得当前界面数
		 */
		@Override
		public int getCount() {
			return pages.size();
		}
		/**
		 * 初始化position位置的界面
		 */
		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(pages.get(position));
			TextView title = (TextView)pages.get(position).findViewById(R.id.encrycp_text_title);
			TextView text = (TextView)pages.get(position).findViewById(R.id.encrycp_text);
			EmojiCircleFlowIndicator indicator = (EmojiCircleFlowIndicator) pages.get(position).
					findViewById(R.id.encrypt_indicator);
			indicator.setCircleCount(pageBackgrounds.length);
			if(position==1) {
				title.setTextSize(14);
				String tmpStr = context.getResources().getString(R.string.encrypt_title_two_bottom);
				int x = tmpStr.indexOf("∞");
				SpannableStringBuilder builder = new SpannableStringBuilder(tmpStr);
				Drawable d = context.getResources().getDrawable(R.drawable.encrypt_one);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
				if(x>=0) {
					builder.setSpan(span, x, x + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text.setText(builder);
					title.setText(context.getResources().getString(R.string.encrypt_title_two_top));

					indicator.setCurrentIndex(1);
				}else{
					text.setText(tmpStr);
					title.setText(context.getResources().getString(R.string.encrypt_title_two_top));
					indicator.setCurrentIndex(1);
				}
			}else if(position==2) {
				title.setTextSize(14);
				title.setText(context.getResources().getString(R.string.encrypt_title_three_top));
				text.setText(context.getResources().getString(R.string.encrypt_title_three_bottom));
				indicator.setCurrentIndex(2);
				pages.get(position).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						encryptNavLayout.setVisibility(View.GONE);
					}
				});
			}else{
				title.setTextSize(17);
				title.setText(context.getResources().getString(R.string.encrypt_title_one_top));
				text.setText(context.getResources().getString(R.string.encrypt_title_one_bottom));
				indicator.setCurrentIndex(0);
			}
			return pages.get(position);
		}
		/**
		 * 判断是否由对象生成界面
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}
		/**
		 * 销毁position位置的界面
		 */
		@Override
		public void destroyItem(View view, int position, Object object) {
			if (position < pages.size()) {
				((ViewPager) view).removeView(pages.get(position));
			}
		}
	}
}
