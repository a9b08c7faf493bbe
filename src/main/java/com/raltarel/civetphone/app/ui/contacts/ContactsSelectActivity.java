/*
 * Lets the user pick people from a friends list, an organization list, a text search or a tag
 * group, then acts on the picks according to the mode read from the launching intent. It can
 * create a group room or add members to one through a bound IM service, forward messages or a
 * shared file, or return the chosen JIDs and display names to the caller with result code 200. Two
 * selection structures travel together: selectedList, the ordered JIDs shown in the bottom avatar
 * strip and used by most actions, and selectedMap, the JID-to-flag map handed to the list adapter
 * and used for the limit checks. Contact rows come from a loader whose query callback onQurey
 * branches on filterMode, and each change of filter or search text restarts that loader. Room
 * creation, invitations and uploads run on worker threads and report back through Handlers that
 * act on the main thread.
 */
package com.raltarel.civetphone.app.ui.contacts;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.bridge.AreaApi;
import api.bridge.PairApi;
import api.bridge.VCardApi;

import trace.ClickTracer;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.recycler.ClickViewHolder;
import com.raltarel.civetphone.app.fragment.BaseFragmentActivity;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.GroupChatSettingActivity;
import com.raltarel.civetphone.app.ui.LabelMemberFragmentActivityCopy;
import com.raltarel.civetphone.app.ui.MemberListActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.model.loader.SearchSupportLoader;
import com.raltarel.view.widget.DensityUtil;
import com.raltarel.view.widget.FlowLayout;
import com.raltarel.civetphone.view.widget.SearchEditText;
import com.raltarel.view.widget.SideBar;
import app.util.ToastUtil;

import selrano.config.AppConstant;

import app.contacts.ui.ContactInfoView;

import app.ui.view.AlertDialogView;

import app.file.FileUtil;

import app.dialog.DialogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.api.DefaultResultListener;

import logging.Logger;

import app.message.AdvertisementMsg;
import app.message.BaseMsg;
import app.message.DocMsg;
import app.message.EmojiMsg;
import app.message.MediaMsg;

import app.model2.ConferenceInfo2;

import org.jivesoftware.smack.util.StringUtils;

import app.contact.MessageParser;

import app.store.ConferenceDao;
import app.store.ContacterManager;
import app.store.GroupInfoDao;
import app.store.MessageDao;
import app.store.VCardDao;

import app.download.UploadUtil;

import app.util.SelranoUtil;
import util.DateUtil;
import app.util.ForwardDialog;
import app.util.ImageLoader;
import app.util.ImageUtils;
import com.raltarel.civetphone.util.PinyinUtil;
import util.PopupHelper;
import util.StatusBarUtil;
import util.StringUtil;
import app.util.SystemUtil;

/**
 * 选择联系人界面：用于创建群聊、邀请入群、转发消息以及把所选成员带回上个界面
 */

public class ContactsSelectActivity extends BaseFragmentActivity implements ContactListAdapter.OnSelectListener,
        MediaPlayer.OnPreparedListener,
        TextWatcher,
        LoaderManager.LoaderCallbacks<ArrayList<User>>,
        SearchSupportLoader.QueryCallback<User>,
        View.OnClickListener,
        View.OnFocusChangeListener,
        ClickViewHolder.OnItemCheckListener,
        TextView.OnEditorActionListener,
        RadioGroup.OnCheckedChangeListener,
        SideBar.SideBarListener,
        ClickViewHolder.OnItemClickListener, ClickViewHolder.OnItemLongClickListener {
    /**
     * Values of the SELECT_MODE extra, copied into selectMode by onReleaseHook. The submit branch
     * in onClick picks its action from them: MODE_CHAT creates or edits a room, MODE_FORWARD
     * creates a room, opens the forward dialog or returns the result, and MODE_TAG, MODE_CARD,
     * MODE_PHONE and MODE_SELPEOPLE return the selection through finishWithResult.
     */
    public static final int MODE_CHAT = 0;
    public static final int MODE_TAG = 1;
    public static final int MODE_CARD = 2;
    public static final int MODE_FORWARD = 3;
    public static final int MODE_PHONE = 4;
    /**
     * Extra keys for the launching intent. LIMIT is read twice in onReleaseHook, into maxSelect
     * with a default of -1 and into memberLimit with a default of 100, so without the extra there
     * is no per-tap cap but submit still stops above 100 entries.
     */
    public static final String ACTION = "com.raltarel.contactsSelectActivity";
    public static final String CANMULTISELECT = "canMultiselect";
    public static final String HIDDEN_ORG = "hidden_org";
    public static final String LIMIT = "limit";
    public static final String MEMBERS = "members";
    public static final String MEMBERSExtraINCALL = "members_incall_extra";
    public static final String MEMBERS_ENABLE = "members_enable";
    public static final String MEMBERS_WITH_NAME = "members_with_name";
    public static final String ROOM = "roomId";
    public static final String SELECT_MODE = "mode";
    public static final String TITLE = "title";
    /**
     * Values of filterMode, which decides what onQurey returns. modePrivate shares the value 0
     * with MODE_CHAT, so code that assigns either one selects the friends list.
     */
    public static int modePrivate = 0;
    public static int modeGroup = 1;
    public static int modeSearch = 2;
    public static final int MODE_SELPEOPLE = 5;
    /**
     * Full JID of the logged-in user, built from the login config's username and domain;
     * onLoadFinished drops the row whose JID equals it, so that row is not offered in the list.
     */
    public String currentUserId = StringUtil.addDomain(SelranoUtil.getLoginConfig(
            AppContext.getAppContext()).getUsername(), SelranoUtil.getLoginConfig(getContext()).getDomain());
    /**
     * Set when the search box gains focus and cleared when back, a tag-panel tap, an activity
     * result or a forward submit leaves search; back() tests it to close search before closing the
     * screen.
     */
    public boolean searching = false;
    public String titleText = null;
    /**
     * When true, the friends/organization radio group gives way to the plain title and the search
     * in onQurey skips organization users; onReleaseHook forces it on when the contact manager
     * holds no organization contacts.
     */
    public boolean hiddenOrg = false;
    /**
     * Only passed on to the tag member screen opened from a tag chip.
     */
    public boolean isToast;

    /**
     * Each holds its marker string when the screen was opened from that place; if any matches,
     * onReleaseHook preselects the logged-in user, and the submit check then treats a one-entry
     * selection as empty.
     */
    public String fromSelranoValue;
    public String fromGroupChatValue;
    public String fromDTagValue;
    /**
     * Message strings to forward, taken from the "forwardMsgList" extra and null when that extra
     * is absent; the send paths append the typed note as the last entry, and sendIntentContent
     * clears the list after sending.
     */
    public ArrayList<String> forwardMsgList = new ArrayList<>();
    public boolean isCombineForward = false;//合并转发

    public String forwardType;//转发可以标题

    /**
     * Cover for the forward dialog: the "for_cover" extra or, when the first forwarded message is
     * an image or video, its thumbnail data; showForwardDialog loads it remotely when it contains
     * "http".
     */
    public String coverUrl;
    public int coverRes;//转发可以封面
    public String forwardName;//转发标题

    /**
     * Adapter of the bottom avatar strip; it is built over selectedList, so it has to be rebuilt
     * whenever selectedList is replaced by a new list object.
     */
    public ContactsHeadAdpter headAdapter;
    /**
     * Maps each JID to a flag. onReleaseHook writes false for members passed in while
     * MEMBERS_ENABLE is off and for the user's own JID when starting a new chat, and true for
     * preselected or tag-picked people. Its size, these false entries included, is what the
     * per-tap and submit limits compare against, and for a new group its key set becomes the
     * member list.
     */
    public ArrayMap<String, Boolean> selectedMap = new ArrayMap<>();
    public RadioGroup contactRadioGroup;
    public RecyclerView bottomRecyclerView = null;
    public LinearLayout bottomLayout;
    public TextView detailedListButton;
    public Button submitButton;
    public Button dismissButton;
    public ImageView searchCancel;
    public TextView centerTextView;
    public SearchEditText searchEditText;
    public RadioButton privateRadio;
    public ListView listView;
    public ContactListAdapter contactAdapter;

    public String chattingJid;

    public String chatTarget;
    /**
     * Ordered selection behind the avatar strip and the submit actions; created in onCreate before
     * onReleaseHook fills it, and replaced wholesale by the list returned from MemberListActivity.
     */
    public ArrayList<String> selectedList = null;
    /**
     * Popup showing one selected person; kept so touch-up, cancel and the remove button can
     * dismiss it.
     */
    public PopupHelper popup;
    public boolean firstLoad = true;
    /**
     * Collects every batch onLoadFinished shows, appended and not cleared here; after
     * MemberListActivity returns outside the group filter, the rebuilt adapter is fed this list.
     */
    public ArrayList<User> loadedUsers = new ArrayList<>();
    public ArrayList<User> initialUsers;
    /**
     * Cleared for MODE_CARD, where a tap returns one person at once and the bottom bar is hidden,
     * and set again for MODE_FORWARD.
     */
    public boolean multiSelectMode = true;
    /**
     * Current list source: modePrivate, modeGroup or modeSearch.
     */
    public int filterMode = MODE_CHAT;
    public int selectMode = MODE_CHAT;
    public FlowLayout tagFlowLayout;
    public FrameLayout mainFrame;
    public LinearLayout tagLayout;
    public LinearLayout emptyLayout;
    /**
     * Index shown by the side bar; "#" scrolls to the top and each letter to the adapter's
     * position for it.
     */
    public String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    public SideBar sideBar;

    /**
     * Room JID; null or empty when a new room must be created, otherwise the room whose members
     * are being extended. createGroupRoom fills it for a new room before the result handler opens
     * the chat.
     */
    public String roomId = null;
    /**
     * Set only when createGroupRoom builds a new room; it gates closing the location sharing with
     * chattingJid.
     */
    public boolean roomCreated = false;
    public int memberLimit = 100;
    /**
     * Count of departed colleagues; initAdapters shows a toast with it when it is positive.
     */
    public int leaveJobsNum = 0;

    /**
     * Extra sent with the "chat_send_msg" broadcast; set when a typed note went out together with
     * a forwarded file, and reset after the broadcast in the image and video path.
     */
    public boolean leaveToFriend;
    public boolean isExternal;
    public String filePath;
    /**
     * Filled by onPrepared and put into video messages; it stays 0 when no prepared callback ran.
     */
    public int videoDuration;
    /**
     * progressDialog2 hosts inputDialog, where the invite reason is typed before
     * inviteClickListener sends the invitation.
     */
    public DialogHelper progressDialog2;
    public AlertDialogView inputDialog;
    public ForwardDialog forwardDialog;
    public String searchText;
    public boolean isFromEmoji = false;
    public VCardApi contacterController;
    /**
     * Receives the outcome of createGroupRoom on the main thread: 0 new room created, 1 new room
     * creation failed, 2 members added to an existing room, 3 adding failed, the service was not
     * authenticated or an exception occurred. Each case starts by dismissing the progress dialog.
     */
    public Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            switch (msg.what) {
                case 0:
                    ChatActivity.isShareMyLocation2 = false;
                    // In forward mode it reads the note from forwardDialog, opens the new room,
                    // sends the forward list in one batch and then any payload carried by the
                    // intent; in other modes it only opens the room.
                    if (selectMode == MODE_FORWARD) {
                        String inputText = forwardDialog.inputEdit.getText().toString();
                        Intent chatIntent = new Intent(context, ChatActivity.class);
                        chatIntent.putExtra("to", roomId);
                        chatIntent.putExtras(new Bundle());
                        startActivity(chatIntent);
                        // For a combined forward the open ChatActivity supplies the merged message
                        // list, keyed by the first selected JID.
                        if (isCombineForward && ChatActivity.getInstance() != null) {
                            forwardMsgList = ChatActivity.getInstance().getForwardMsgList(selectedList.get(0));
                        }
                        // The typed note is appended so it arrives after the forwarded messages.
                        if (!TextUtils.isEmpty(inputText) && inputText.length() > 0 && forwardMsgList != null) {
                            forwardMsgList.add(inputText);
                        }
                        if (forwardMsgList != null) {
                            SendMsgService.sendToMany(context, forwardMsgList, roomId);

                        }
                        sendIntentContent(roomId, inputText);

                        finish();
                    } else {
                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("to", roomId);
                        intent.putExtras(new Bundle());
                        startActivity(intent);
                        finish();
                    }
                    break;
                case 1:
                    ToastUtil.show(getResources().getString(R.string.io_exception));
                    finish();
                    break;
                // Members were added to an existing room; location-sharing extras from the
                // launching intent are passed on so the chat receives that state.
                case 2:
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("to", roomId);
                    if (getIntent() != null && getIntent().getExtras() != null) {
                        Bundle bundle = getIntent().getExtras();
                        if (bundle.getString("share_status_FromSetting") != null) {
                            intent.putExtra("share_status_FromSetting", bundle.getString("share_status_FromSetting"));
                        }
                        intent.putExtra("totalInShareFromSetting", bundle.getInt("totalInShareFromSetting"));
                        if (bundle.getBoolean("isShareMyLocation2_FromSetting", false)) {
                            intent.putExtra("isShareMyLocation2_FromSetting", bundle.getBoolean("isShareMyLocation2_FromSetting", false));
                        }
                    }
                    startActivity(intent);
                    finish();
                    break;
                // Failure toast only; the screen stays open with its selection.
                case 3:
                    ToastUtil.show(getResources().getString(R.string.io_exception));
                    break;
            }
        }
    };
    /**
     * Text from the "messageFromWbeView" extra; createGroupRoom passes it to createRoom and, when
     * non-empty, stores it locally as a message in the new room.
     */
    public String messageFromWebView = "";
    public int inCallCount = 0;//是会议中人数

    /**
     * canMultiSelect 转发可多选
     * maxSelect 转发最大人数
     */

    public boolean canMultiSelect = false;
    /**
     * -1 means no cap on taps; otherwise onSelected refuses a new pick once selectedMap reaches
     * it.
     */
    public int maxSelect = -1;

    /**
     * Caches filled on first use by onQurey and reused by later queries and by onSelected to
     * refresh the list.
     */
    public ArrayList<User> contactUsers = null;//存储好友
    public ArrayList<User> publicUsers = null;//存储组织人员

    public String requestNum;
    /**
     * Stays empty unless the "requestNum" extra is non-empty; a non-empty value is passed to
     * createRoom and triggers the conference status update after creation.
     */
    public String requestNumValue = "";
    public String publicId;
    public String notify;
    /**
     * Last value of AppContext.isHidden() seen by onResume; the screen closes when that value went
     * from false to true since the previous resume, unless a dialog is showing.
     */
    public boolean wasHidden = true;

    /**
     * When true the "userinfo" JIDs are preselected and the adapter is built with the constructor
     * that takes this flag.
     */
    public boolean isChoose = false;

    public IMConnection openfireService = null;//用来建群
    /**
     * Records that bindService succeeded, so unbinding is attempted only for a real binding.
     */
    private boolean serviceBound;

    /**
     * Keeps openfireService in step with the binding; it is null until connected and after a
     * disconnect, and createGroupRoom's generic catch reports a call on it in that state as result
     * 3.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            openfireService = IMConnection.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            openfireService = null;
        }
    };

    /**
     * Order matters: selectedList must exist before onReleaseHook adds to it, initViews must run
     * first because onReleaseHook touches the bottom bar, radio group and back button, and
     * onReleaseHook must run before initAdapters so selectMode and isChoose are known when the
     * adapters are built. The first loader run then shows the friends list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_select);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // -1 is the ARGB int 0xFFFFFFFF, opaque white.
            getWindow().setNavigationBarColor(-1);
        }
        selectedList = new ArrayList<>();
        Logger.log(Log.DEBUG, "mtr enter selectedpeople");
        initTopBar(getString(R.string.find_contact));
        initViews();
        onReleaseHook();
        initAdapters();
        addTagViews();
        filterMode = modePrivate;
        // Sizes the placeholder view to the real status bar height.
        findViewById(R.id.statusBarView).getLayoutParams().height = StatusBarUtil.getStatusBarHeight(getContext());
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the screen when the app became hidden since the last resume, unless the dialog
        // helper is showing a dialog.
        if (!wasHidden && AppContext.isHidden()) {
            if (dialogHelper == null || !dialogHelper.isShowing()) {
                finish();
            }
        }
        wasHidden = AppContext.isHidden();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The service binding is released after super.onDestroy().
        unbindOpenfireService();
    }

    @Override
    public void onReleaseHook() {
        // Reads every launch option; getExtras() is used without a null check, so the launching
        // intent is expected to carry extras.
        Bundle bundle = getIntent().getExtras();
        fromSelranoValue = bundle.getString("fromSelranoActivity", "");
        fromGroupChatValue = bundle.getString("fromGroupChatActivity", "");
        fromDTagValue = bundle.getString("fromdTagDetailActivity", "");
        isFromEmoji = bundle.getBoolean("isFromEmoji", false);
        forwardMsgList = bundle.getStringArrayList("forwardMsgList");
        isCombineForward = bundle.getBoolean("isCombineForward", false);
        coverUrl = bundle.getString("for_cover");

        /*判断消息来源*/
        if (fromSelranoValue.equals("fromSelranoActivity") ||    //消息界面
                fromGroupChatValue.equals("fromGroupChatActivity")    ||     //群组界面
                fromDTagValue.equals("fromdTagDetailActivity")//消息详情界面
                ) {
            //添加当前登录用户到已选择用户
            selectedList.add(StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getUsername(), SelranoUtil.getLoginConfig(context).getDomain()));
        }
        // Forward labels come from "for_type" and "for_cover"; when the first forwarded message
        // parses as an image or video with thumbnail data, that data becomes the cover and the
        // type label becomes the picture string.
        forwardType = bundle.getString("for_type");
        if (forwardMsgList != null && !forwardMsgList.isEmpty()) {
            String msgString = forwardMsgList.get(0);
            if (StringUtil.hasValue(msgString)) {
                BaseMsg msg = MessageParser.parseMessage(msgString);
                if (msg != null && (msg.getType() == BaseMsg.MsgType.image || msg.getType() == BaseMsg.MsgType.video)) {
                    MediaMsg mediaMsg = (MediaMsg) msg;
                    if (StringUtil.hasValue(mediaMsg.getBinValue())) {
                        coverUrl = mediaMsg.getBinValue();
                        forwardType = getString(R.string.fa_picture);
                    }
                }
            }
        }
        // Same key as coverUrl, read as an int; Bundle returns the default for a value of the
        // other type, so only the field matching the stored type gets a value.
        coverRes = bundle.getInt("for_cover", 0);
        forwardName = bundle.getString("for_name");
        selectMode = bundle.getInt(SELECT_MODE, MODE_CHAT);
        // The same LIMIT extra feeds both caps: with limit 5 a new tap is refused once the map
        // holds 5 entries, and submit refuses a map of 6.
        maxSelect = bundle.getInt(LIMIT, -1);
        canMultiSelect = bundle.getBoolean("canMultiselect", false);
        memberLimit = bundle.getInt(LIMIT, 100);
        leaveJobsNum = bundle.getInt("leavejobsnum", 0);
        hiddenOrg = bundle.getBoolean(HIDDEN_ORG, false);
        // With no organization contacts the group tab would be empty, so it is hidden.
        if (ContacterManager.getInstance(context).getAllOrgContacts().size() == 0) {
            hiddenOrg = true;
        }
        isToast = bundle.getBoolean("isToast", isToast);

        titleText = bundle.getString(TITLE);

        if (!TextUtils.isEmpty(titleText))
            initTopBar(titleText);

        // MODE_CHAT and MODE_FORWARD bind the IM service because both can create rooms; MODE_CARD
        // switches to single selection, hides the bottom bar and gets no back-button listener
        // here.
        switch (selectMode) {
            case MODE_CHAT:
                roomId = bundle.getString(ROOM);
                chattingJid = bundle.getString("chattingJid");
                //当不为群组时
                if (TextUtils.isEmpty(roomId)) {
                    // The own JID goes in as false so the map counts the user: a new chat with one
                    // picked person then has two entries, which submit treats as a one-to-one
                    // chat.
                    selectedMap.put(StringUtil.addDefaultDomain(getLoginConfig().getUsername().toLowerCase(Locale.ENGLISH)), false);
                }
                bindOpenfireService();
                titleBackButton.setOnClickListener(this);
                break;
            case MODE_TAG:
                titleBackButton.setOnClickListener(this);
                break;
            case MODE_CARD:
                multiSelectMode = false;
                bottomLayout.setVisibility(View.GONE);
                break;
            case MODE_FORWARD:
                multiSelectMode = true;
                bottomLayout.setVisibility(View.VISIBLE);
                titleBackButton.setOnClickListener(this);
                bindOpenfireService();
                break;
            case MODE_PHONE:
                titleBackButton.setOnClickListener(this);
                break;
            case MODE_SELPEOPLE:
                titleBackButton.setOnClickListener(this);
                break;
        }

        requestNum = bundle.getString("requestNum");
        messageFromWebView = bundle.getString("messageFromWbeView");
        if (!TextUtils.isEmpty(requestNum)) {
            requestNumValue = requestNum;
        }
        publicId = bundle.getString("publicId");
        notify = bundle.getString("notify");
        contactRadioGroup.setVisibility(hiddenOrg ? View.GONE : View.VISIBLE);
        titleName.setVisibility(hiddenOrg ? View.VISIBLE : View.GONE);

        ArrayList<String> members = bundle.getStringArrayList(MEMBERS);
        inCallCount = bundle.getInt(MEMBERSExtraINCALL, 0);
        //过滤离职成员
        if (members != null && !members.isEmpty()) {
            for (int i = 0; i < members.size(); i++) {
                // Removing shifts the rest left, so i-- makes the loop recheck the same index: for
                // [a, b, c] with b departed, index 1 is checked again and finds c.
                String jid = members.get(i);
                if (SelranoUtil.isDeparted(context, StringUtil.addDefaultDomain(jid))) {
                    members.remove(i);
                    i--;
                }
            }
        }
        // With MEMBERS_ENABLE on, the passed members are preselected in selectedList and marked
        // true; with it off they only enter the map as false, counting toward limits without
        // showing in the strip.
        boolean enable = bundle.getBoolean(MEMBERS_ENABLE, false);
        String whereFr = bundle.getString("fromSendGroupBrocast", "");
        Logger.log(Log.DEBUG, "kvq-----------------whereFr" + whereFr);
        Logger.log(Log.DEBUG, "kvq-----------------whereFr" + members);
        Logger.log(Log.DEBUG, "kvq-----------------enable" + enable);
        if (enable) {
            selectedList.addAll(members);
        }
        if (members != null && !members.isEmpty()) {
            for (String jid : members) {
                selectedMap.put(jid, enable);
            }
        }

        isChoose = bundle.getBoolean("isChoose");
        // Preselects the "userinfo" JIDs in both the list and the map and refreshes the button
        // label.
        if (isChoose) {
            ArrayList<String> jids = bundle.getStringArrayList("userinfo");
            selectedList.addAll(jids);
            updateConfirmButton(selectedList.size());
            if (jids != null && !jids.isEmpty()) {
                for (String jid : jids) {
                    selectedMap.put(jid, true);
                }
            }
        }

        // Any preselection from the branches above shows its count on the confirm button.
        if (selectedList.size() != 0) {
            updateConfirmButton(selectedList.size());
        }
    }

    /**
     * 返回选中状态与 enable 相同的成员
     */
    public List<String> getKeys(Boolean enable) {
        List<String> list = new ArrayList<String>();
        Logger.log(Log.DEBUG, "kvq----------getKeys----------map---" + selectedMap.toString());
        // Flags are compared with equals, so an entry whose value is null matches neither true nor
        // false.
        for (Map.Entry<String, Boolean> stringBooleanEntry : selectedMap.entrySet()) {
            if (enable.equals(stringBooleanEntry.getValue())) {
                list.add(stringBooleanEntry.getKey());
            }
        }
        return list;
    }

    /**
     * Binds only while no interface is connected; |= keeps serviceBound true once any bind call
     * succeeded, so a later failed call cannot clear it.
     */
    public void bindOpenfireService() {
        Intent i = new Intent(this, OpenService.class);
        if (openfireService == null)
            serviceBound |= bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds whenever a bind was made, connected or not.
     */
    public void unbindOpenfireService() {
        if (serviceBound)
            unbindService(serviceConnection);
        // Reset so a second call does nothing.
        serviceBound = false;
    }

    /**
     * Back first leaves search and returns to the friends list; only when not searching does it
     * close the screen, asking for confirmation when selectedList is non-empty, which includes a
     * preselected own JID.
     */
    public void back() {
        //如果在进行搜索则退出搜索界面
        if (searching) {
            searching = false;
            searchEditText.setText(null);
            tagLayout.setVisibility(View.GONE);
            mainFrame.setVisibility(View.VISIBLE);
            filterMode = MODE_CHAT;
            privateRadio.setChecked(true);
            // The reload is needed because search left the adapter holding search results or
            // nothing.
            getSupportLoaderManager().restartLoader(0, null, this);
            searchEditText.clearFocus();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager.isActive()) {
                inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            //否则结束activity
        } else {
            if (selectedList != null && selectedList.size() > 0)
                dialogHelper.showAlertDialog("", context.getResources().getString(R.string.exit_confim),
                        context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm),
                        exitDialogConfirm, exitDialogCancel);
            else
                finish();
        }
    }

    public DialogInterface.OnClickListener exitDialogConfirm = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }

    };

    public DialogInterface.OnClickListener exitDialogCancel = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialogHelper.dismiss();
        }
    };

    /**
     * Tolerates a missing dialog helper; called at the start of each Handler result.
     */
    public final void dismissProgressDialog() {
        if (dialogHelper != null) {
            dialogHelper.dismiss();
        }
    }

    /**
     * Request 10 is the tag member screen and 20 is MemberListActivity; either way the screen
     * returns to the friends list out of search before the result is applied.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 || requestCode == 20) {
            mainFrame.setVisibility(View.VISIBLE);
            tagLayout.setVisibility(View.GONE);
            getSupportLoaderManager().restartLoader(0, null, this);
            searchEditText.clearFocus();
            filterMode = modePrivate;
            searching = false;
        }


        if (requestCode == 10 && resultCode == 200) {
            // In single-select mode the tag screen's picks end this screen at once; otherwise they
            // are marked true in the map and appended to the strip.
            List<String> uids = data.getStringArrayListExtra("select");
            if (uids != null) {
                if (!multiSelectMode) {
                    selectedList.addAll(uids);
                    finishWithResult();
                } else {
                    for (String uid : uids) {
                        selectedMap.put(uid, true);
                    }
                    addSelectedItems(uids);
                }
            }
        }

        if (requestCode == 20 && resultCode == 200) {
            // MemberListActivity returns the whole edited list plus "backList", the JIDs removed
            // there; the map drops those, and both adapters are rebuilt because the strip adapter
            // still holds the old list object.
            selectedList = data.getStringArrayListExtra("selectedList");
            filterMode = data.getIntExtra("status", 0);
            Logger.log(Log.DEBUG, "kvq--------------------selectedList---" + selectedList.toString());
            ArrayList<String> removelist = new ArrayList<>();
            if (data.getStringArrayListExtra("backList").size() != 0) {
                removelist = data.getStringArrayListExtra("backList");
                Logger.log(Log.DEBUG, "kvq--------------------backList---" + removelist.toString());
                for (int i = 0; i < removelist.size(); i++) {
                    selectedMap.remove(removelist.get(i));
                }
            }
            Logger.log(Log.DEBUG, "kvq--------------------map---" + selectedMap.toString());
            headAdapter = new ContactsHeadAdpter(selectedList, this, this, this);
            bottomRecyclerView.setAdapter(headAdapter);
            contactAdapter = new ContactListAdapter(getApplication(), selectedMap, multiSelectMode);
            // The rebuilt list shows the organization cache for the group filter and the
            // accumulated loadedUsers otherwise.
            if (filterMode == modeGroup) {
                contactAdapter.setUsers(publicUsers);
            } else {
                contactAdapter.setUsers(loadedUsers);
            }
            contactAdapter.setListener(this);
            listView.setAdapter(contactAdapter);
            updateConfirmButton(selectedList.size());

        }
    }

    @Override
    public Loader<ArrayList<User>> onCreateLoader(int i, Bundle bundle) {
        return new SearchSupportLoader<>(this, this);
    }

    /**
     * Friends and organization modes return the cached lists as they are; any other state,
     * including modeGroup while hiddenOrg is true, runs a text search over friends and then
     * organization users. An empty trimmed key returns null, which onLoadFinished turns into an
     * empty list.
     */
    @Override
    public ArrayList<User> onQurey() {
        if (firstLoad) {
            firstLoad = false;
        }
        if (filterMode == modePrivate) {
            if (contactUsers == null) {
                contactUsers = ContacterManager.getInstance(this).getFriendUsers(true, true);
            }
            return contactUsers;
        }
        if (filterMode == modeGroup && !hiddenOrg) {
            if (publicUsers == null) {
                publicUsers = ContacterManager.getInstance(this).getOrgUsers();
            }
            return publicUsers;
        }
        String key = searchText;
        // For each field the match uses searchKey when the field contains it and altSearchKey
        // otherwise, so one field can match either form of the key.
        String searchKey = StringUtil.toSearchKey(key);
        String altSearchKey = StringUtil.toAlternateSearchKey(searchText);
        if (key.isEmpty()) {
            return null;
        }
        ArrayList<User> result = new ArrayList<>();
        if (contactUsers == null) {
            contactUsers = ContacterManager.getInstance(this).getFriendUsers(true, true);
        }
        if (contactUsers != null) {
            for (User user : contactUsers) {
                // Whether the key is Chinese depends on the key alone; it switches between plain
                // substring tests for a Chinese key and case-insensitive and pinyin-prefix tests
                // for other keys.
                boolean chinese = PinyinUtil.isChinese(key);
                VCardInfo info = VCardDao.getInstance(context).getVCardInfo(user.getJid());
                Logger.log(Log.DEBUG, "lt-----..............chinese--" + chinese);
                String name = user.getName();
                String nickname = info != null ? info.getNickname() : null;
                String alias = info != null ? info.getAlias() : null;
                boolean hasNickname = info != null && !StringUtil.isBlank(nickname);
                // Java binds && tighter than ||, so each line of the condition below is one
                // alternative. A Chinese key matches a name, nickname or alias that contains the
                // chosen key or the raw key; any key matches a name whose pinyin starts with it or
                // which contains the raw key; a non-Chinese key matches case-insensitive
                // substrings of any field and pinyin prefixes of nickname and alias. Nickname and
                // alias tests apply only when the vCard has a non-blank value.
                boolean hasAlias = info != null && !StringUtil.isBlank(alias);
                // 昵称、别名与名字分别按原文、拼音首部与忽略大小写匹配
                if (chinese && name.contains(name.contains(searchKey) ? searchKey : altSearchKey)
                        || PinyinUtil.getPinyin(name).toLowerCase().startsWith((name.contains(searchKey) ? searchKey : altSearchKey).toLowerCase())
                        || name.contains(key)
                        || !chinese && name.toLowerCase().contains((name.contains(searchKey) ? searchKey : altSearchKey).toLowerCase())
                        || chinese && hasNickname && nickname.contains(nickname.contains(searchKey) ? searchKey : altSearchKey)
                        || !chinese && hasNickname
                        && PinyinUtil.getPinyin(nickname).toLowerCase().startsWith((nickname.contains(searchKey) ? searchKey : altSearchKey).toLowerCase())
                        || !chinese && hasNickname
                        && nickname.toLowerCase().contains((nickname.contains(searchKey) ? searchKey : altSearchKey).toLowerCase())
                        || chinese && hasNickname && nickname.contains(key)
                        || chinese && hasAlias && alias.contains(alias.contains(searchKey) ? searchKey : altSearchKey)
                        || !chinese && hasAlias
                        && PinyinUtil.getPinyin(alias).toLowerCase().startsWith((alias.contains(searchKey) ? searchKey : altSearchKey).toLowerCase())
                        || !chinese && hasAlias
                        && alias.toLowerCase().contains((alias.contains(searchKey) ? searchKey : altSearchKey).toLowerCase())
                        || chinese && hasAlias && alias.contains(key)) {
                    // Clones keep the section label and header flag off the cached contactUsers
                    // objects; friend hits are all labelled private here, and onLoadFinished sets
                    // the header flag on the first of them.
                    User cloneUser = user.clone();
                    Logger.log(Log.DEBUG, "lt-----..............cloneUser.show = flag--false,  cloneshow: " + cloneUser.unsorted);
                    cloneUser.setGroupName(getString(R.string.contact_private));
                    cloneUser.unsorted = false;
                    result.add(cloneUser);
                }
            }
        }
        // With the organization hidden the search ends after friends.
        if (hiddenOrg) {
            return result;
        }
        if (publicUsers == null) {
            publicUsers = ContacterManager.getInstance(this).getOrgUsers();
        }
        if (publicUsers != null) {
            boolean firstGroupUser = true;
            for (User user : publicUsers) {
                boolean chinese = PinyinUtil.isChinese(key);
                VCardInfo info = VCardDao.getInstance(context).getVCardInfo(user.getJid());
                String name = user.getName();
                String nickname = info != null ? info.getNickname() : null;
                String alias = info != null ? info.getAlias() : null;
                boolean hasNickname = info != null && !StringUtil.isBlank(nickname);
                boolean hasAlias = info != null && !StringUtil.isBlank(alias);
                // Organization matching follows the friend test with narrower rules: the pinyin
                // prefix on the name needs a non-Chinese key, and there are no raw-key contains
                // tests.
                if (chinese && name.contains(name.contains(searchKey) ? searchKey : altSearchKey)
                        || !chinese && PinyinUtil.getPinyin(name).toLowerCase().startsWith((name.contains(searchKey) ? searchKey : altSearchKey).toLowerCase())
                        || !chinese && name.toLowerCase().contains((name.contains(searchKey) ? searchKey : altSearchKey).toLowerCase())
                        || chinese && hasNickname && nickname.contains(nickname.contains(searchKey) ? searchKey : altSearchKey)
                        || !chinese && hasNickname
                        && PinyinUtil.getPinyin(nickname).toLowerCase().startsWith((nickname.contains(searchKey) ? searchKey : altSearchKey).toLowerCase())
                        || !chinese && hasNickname
                        && nickname.toLowerCase().contains((nickname.contains(searchKey) ? searchKey : altSearchKey).toLowerCase())
                        || chinese && hasAlias && alias.contains(alias.contains(searchKey) ? searchKey : altSearchKey)
                        || !chinese && hasAlias
                        && PinyinUtil.getPinyin(alias).toLowerCase().startsWith((alias.contains(searchKey) ? searchKey : altSearchKey).toLowerCase())
                        || !chinese && hasAlias
                        && alias.toLowerCase().contains((alias.contains(searchKey) ? searchKey : altSearchKey).toLowerCase())) {
                    User cloneUser = user.clone();
                    // A person already returned as a friend is skipped; the check relies on
                    // User.equals, since every entry in result is a clone.
                    if (result.contains(cloneUser)) {
                        continue;
                    }
                    // 只有第一个组织成员显示分组标题
                    if (firstGroupUser) {
                        Logger.log(Log.DEBUG, "ContactsSelectActivity.onQurey000======user==" + user.toString());
                        // The first organization hit heads its section and gets the organization
                        // label only when it has no group name of its own; later hits carry no
                        // header flag.
                        if (TextUtils.isEmpty(user.getGroupName())) {
                            cloneUser.setGroupName(getString(R.string.contact_group));
                        }
                        cloneUser.unsorted = true;
                        firstGroupUser = false;
                    } else {
                        cloneUser.unsorted = false;
                    }
                    result.add(cloneUser);
                }
            }
        }
        return result;
    }

    /**
     * Walks the rows in order and flags a row as a section start when its group name differs from
     * the previous row's; for groups A, A, B with no flags set the flags become true, false, true.
     * In friends and organization modes these rows are the cached objects themselves, so the flags
     * stay on them. The current user's row is dropped, the rest go to the adapter and are appended
     * to loadedUsers, and the list scrolls to the top.
     */
    @Override
    public void onLoadFinished(Loader<ArrayList<User>> loader, ArrayList<User> users) {
        ArrayList<User> temp = new ArrayList<>();
        if (users != null) {
            String lastGroup = "";
            for (User user : users) {
                if (!user.getGroupName().equals(lastGroup) && !user.unsorted) {
                    user.unsorted = true;
                }
                if (!user.getJid().equals(currentUserId)) {
                    temp.add(user);
                }
                lastGroup = user.getGroupName();
            }
        }
        contactAdapter.setSearchKey(searchText);
        contactAdapter.setUsers(temp);
        for (int i = 0; i < temp.size(); i++) {
            loadedUsers.add(temp.get(i));
        }
        listView.setSelectionFromTop(0, 0);
        // The letter side bar is shown only on the friends list, and the empty view only for a
        // search with no hits.
        sideBar.setVisibility(filterMode == modePrivate ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(filterMode == modeSearch && temp.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns false to refuse the toggle. In MODE_PHONE a person whose vCard reports getHasPtt()
     * <= 0 is refused in both directions. A new pick is refused once selectedMap reaches
     * maxSelect; in MODE_PHONE the inCallCount people already in the call are subtracted first, so
     * with maxSelect 5, inCallCount 2 and 7 map entries the pick is refused because 7 - 2 = 5.
     */
    @Override
    public boolean onSelected(String uid, String userName, boolean selected) {
        Logger.log(Log.DEBUG, "ContactsSelectActivity.onSelected---jid--" + uid);
        Logger.log(Log.DEBUG, "ContactsSelectActivity.onSelected---name--" + userName);
        Logger.log(Log.DEBUG, "ContactsSelectActivity.onSelected---mode--" + selectMode);
        VCardInfo vCardInfo = VCardDao.getInstance(context).queryVCardInfo(uid);
        if (selectMode == MODE_PHONE && vCardInfo != null && vCardInfo.getHasPtt() <= 0) {
            ToastUtil.show(context.getString(R.string.called_no_number));
            return false;
        }
        if (selected) {
            if (selectMode == MODE_PHONE) {//如果是会议界面
                Logger.log(Log.DEBUG, "do====ContactsSelectActivity canSelectListCountInPhoneMeeting :" + inCallCount);
                if (selectedMap != null)
                    Logger.log(Log.DEBUG, "do====ContactsSelectActivity map.size() :" + selectedMap.size());
                Logger.log(Log.DEBUG, "do====ContactsSelectActivity limit :" + maxSelect);
                if (maxSelect != -1 && selectedMap.size() - inCallCount >= maxSelect) {
                    Logger.log(Log.DEBUG, "do====ContactsSelectActivity limit :" + maxSelect + " map.size :" + selectedMap.size());
                    ToastUtil.show(String.format(getResources().getString(R.string.mention_limit), maxSelect));
                    return false;
                } else {
                    addSelectedItem(uid);
                }
            } else {//非会议界面
                if (maxSelect != -1 && selectedMap.size() >= maxSelect) {

                    Logger.log(Log.DEBUG, "do====ContactsSelectActivity limit :" + maxSelect + " map.size :" + selectedMap.size());
                    ToastUtil.show(String.format(getResources().getString(R.string.mention_limit), maxSelect));
                    return false;
                } else {
                    addSelectedItem(uid);
                }
            }
        } else {
            removeSelectedItem(uid);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        // Handing the cached list to the adapter again refreshes the rows; search results are left
        // as they are.
        if (filterMode == modePrivate) {
            contactAdapter.setUsers(contactUsers);
        } else if (filterMode != modeSearch) {
            contactAdapter.setUsers(publicUsers);
        }
        return true;
    }

    @Override
    public void onSingleSelected(String uid) {
        Logger.log(Log.DEBUG, "bnd123-----onSingleSelected--jid---" + uid);
        selectedList.add(uid);
        finishWithResult();//点击finish回到上一个界面
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<User>> loader) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        searchCancel.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
        searchText = s.toString().trim();
        if (searchText.length() > 0) {
            filterMode = modeSearch;
            mainFrame.setVisibility(View.VISIBLE);
            tagLayout.setVisibility(View.GONE);
            getSupportLoaderManager().restartLoader(0, null, this);
        } else {
            emptyLayout.setVisibility(View.GONE);
            tagLayout.setVisibility(View.VISIBLE);
            mainFrame.setVisibility(View.GONE);
            contactAdapter.setUsers(null);
        }
    }


    @Override
    public void onActionUp() {
        // Restores the side bar and hides the big letter once the finger lifts.
        sideBar.setBackgroundResource(R.color.transparent);
        centerTextView.setVisibility(View.GONE);

    }

    @Override
    public void onLetterTouch(String letter, int selectedIndex) {
        centerTextView.setVisibility(View.VISIBLE);
        centerTextView.setText(letter);
        sideBar.setBackgroundResource(R.drawable.sidebar);

        if (letter.equals("#")) {
            listView.setSelection(0);
        } else {
            int pos = contactAdapter.indexOfUser(letter);
            listView.setSelection(pos);
        }

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        videoDuration = mediaPlayer.getDuration();
        Logger.log(Log.DEBUG, "do====RepeatMessageActivity.video duration " + videoDuration);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        filterMode = i == R.id.radio_private ? modePrivate : modeGroup;
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onClick(View v) {
        ClickTracer.onClickEnter(v);
        try {
            // Multi-select shows the bottom strip, list button and bar, and the adapter's
            // single-select flag is set from multiSelectMode.
            if (v.getId() == R.id.confirm_for_Tag) {
                Logger.log(Log.DEBUG, "ContactsSelectActivity.onSelected---confirm_for_Tag--");
                if (multiSelectMode) {
                    bottomRecyclerView.setVisibility(View.VISIBLE);
                    detailedListButton.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                contactAdapter.setSingleSelect(multiSelectMode);
                contactAdapter.notifyDataSetChanged();
            }

            // Tapping the tag panel, the empty view or the tag area background leaves search and
            // returns to the friends list.
            if (v.getId() == R.id.ll_tag || v.getId() == R.id.ll_empty || v.getId() == R.id.labellayout) {
                searchEditText.setText(null);

                tagLayout.setVisibility(View.GONE);
                mainFrame.setVisibility(View.VISIBLE);
                filterMode = modePrivate;
                getSupportLoaderManager().restartLoader(0, null, this);
                searchEditText.clearFocus();
                searching = false;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } else if (v.getId() == R.id.tv_tag) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                String groupname = (String) v.getTag();
                Intent intent = new Intent();
                intent.setClass(this, LabelMemberFragmentActivityCopy.class);
                intent.putExtra("groupname", groupname);
                intent.putExtra("isToast", isToast);
                if (selectMode == MODE_PHONE) {
                    intent.putExtra(SELECT_MODE, MODE_CARD);
                } else {
                    intent.putExtra(SELECT_MODE, MODE_CHAT);
                }

                Intent temp = getIntent();
                Bundle bundle = temp.getExtras();
                // People who cannot be picked again: with MEMBERS_ENABLE off, the passed members
                // plus the current selection; with it on, the current selection only.
                ArrayList<String> canSelect = bundle.getStringArrayList(MEMBERS);
                boolean enable = getIntent().getExtras().getBoolean(MEMBERS_ENABLE, false);
                Logger.log(Log.DEBUG, "ContactsSelectActivity.onClick   enable--->" + enable);
                ArrayList<String> cantSelect = selectedList;
                if (!enable) {
                    if (canSelect == null)
                        canSelect = new ArrayList<>();
                    canSelect.addAll(selectedList);
                    intent.putStringArrayListExtra("cantSelect", canSelect);
                } else {
                    intent.putStringArrayListExtra("cantSelect", cantSelect);
                }

                // The tag screen gets the overall cap and the room left: with maxSelect 10 and 4
                // map entries, limit is 6.
                if (maxSelect != -1) {

                    Logger.log(Log.DEBUG, "ContactsSelectActivity.onClick  limit:" + maxSelect);
                    intent.putExtra("limitmax", maxSelect);
                    intent.putExtra("limit", maxSelect - selectedMap.size());
                }

                intent.putExtra("canMultiselect", multiSelectMode);
                startActivityForResult(intent, 10);
            } else if (v.getId() == R.id.search_cancel) {
                searchEditText.setText("");
            } else if (v.getId() == R.id.title_back) {
                // Every mode that has the back listener goes through back().
                if (selectMode == MODE_PHONE) {
                    back();
                } else if (selectMode == MODE_CHAT || selectMode == MODE_TAG) {
                    back();
                } else if (selectMode == MODE_SELPEOPLE) {
                    back();
                } else if (selectMode == MODE_FORWARD) {
                    back();
                }
            } else if (v.getId() == R.id.submit_choose) {
                // Submit checks run in order: nothing selected, only the preselected own JID from
                // one of the three marked sources, the member limit, then the mode's action.
                if (selectedList.size() == 0) {//点击了创建群，但却没有选择人
                    ToastUtil.show(context.getResources().getString(R.string.no_select_people));
                    return;
                }

                //从个聊，群组，消息详情进去聊天信息，选择便签后点击确定的时候如果已选择好友为空，则提示选择人员(点击确定按钮后)
                if ((fromSelranoValue.equals("fromSelranoActivity") ||    //消息界面
                        fromGroupChatValue.equals("fromGroupChatActivity")    ||     //群组界面
                        fromDTagValue.equals("fromdTagDetailActivity")//消息详情界面
                ) && selectedList.size() == 1 //当有选择的人是他自己时
                ) {//点击了创建群，但却没有选择人
                    ToastUtil.show(context.getResources().getString(R.string.no_select_people));
                    return;
                }
                if (selectMode == MODE_PHONE) {
                    // In MODE_PHONE people already in the call do not count: with memberLimit 100,
                    // inCallCount 3 and 104 entries, 101 exceeds the limit and submit stops.
                    if (selectedMap.size() - inCallCount > memberLimit) {
                        showToast(String.format(getResources().getString(R.string.web_groupchat_limit_include_yourself), memberLimit));
                        return;
                    }
                    // The "isGroup" extra decides whether the phone-meeting analytics event is
                    // sent.
                    if (getIntent().getBooleanExtra("isGroup", false)) {
                        sentAnalyticsEvent("PhoneMetting");
                    }

                } else if (selectedMap.size() > memberLimit) {
                    showToast(String.format(getResources().getString(R.string.web_groupchat_limit_include_yourself), memberLimit));
                    return;
                }
                if (selectMode == MODE_CHAT) {

                    // An empty roomId means a new conversation.
                    if (StringUtil.isBlank(roomId)) {
                        // Both structures holding two entries means the user plus one person, for
                        // example selectedList [me, bob] and map {me: false, bob: true}; a
                        // one-to-one chat with index 1 opens instead of a room.
                        if (selectedList.size() == 2 && selectedMap.size() == 2) {
                            Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                            intent.putExtra("to", selectedList.get(1));
                            startActivity(intent);
                            finish();
                        } else {
                            // A new room takes the map's keys, false entries included;
                            // createGroupRoom removes the user's own JID from them. An open
                            // GroupChatSettingActivity is closed as well.
                            ArrayList<String> members = new ArrayList<>();
                            members.addAll(selectedMap.keySet());
                            createGroupRoom(members);
                            if (GroupChatSettingActivity.getInstance() != null) {
                                GroupChatSettingActivity.getInstance().finish();
                            }
                        }
                    } else {
                        //编辑群组

                        ConferenceInfo2 info = ConferenceDao.getInstance(context).getConfInfo(roomId);

                        // When the stored room info has flags 1 and the user is not an admin,
                        // people are invited with a typed reason through inviteClickListener
                        // instead of being added directly.
                        if (info != null && info.getFlags() == 1 && info.getIsAdmin() != 1) {
                            progressDialog2 = new DialogHelper(this);
                            inputDialog = new AlertDialogView(context);
                            inputDialog.setTitle(getResources().getString(R.string.invite_enter_groupchat_reason));
                            inputDialog.setCenterBack("havetitle");
                            inputDialog.setEditText("");
                            inputDialog.showDialogButtons(context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), dialogCancelListener, inviteClickListener);
                            progressDialog2.showViewDialogNoButtons(inputDialog, true);
                        } else {
                            createGroupRoom(selectedList);
                        }
                    }
                } else if (selectMode == MODE_TAG) {
                    finishWithResult();
                } else if (selectMode == MODE_CARD) {
                    finishWithResult();
                } else if (selectMode == MODE_FORWARD) {
                    // Emoji forwards create a room straight away; selectMode is then set to
                    // MODE_CHAT.
                    if (isFromEmoji){
                        /*
                        * 自定义表情的转发
                        * 直接创建群组
                        * */
                        createGroupRoom(selectedList);
                        selectMode=MODE_CHAT;
                    }else {
                        /**
                         * 点击确定时区分是否只有一个用户
                         */
                        Logger.log(Log.DEBUG,"ContactsSelectActivity.onSelected---MODE_FORWARD-----selectedList.size()---"+selectedList.size()+"---map.size()---"+selectedMap.size());
                        //如果正在进行搜索则退出搜索界面
                        if (searchEditText.getText().toString().trim().length() > 0) {
                            // While a search is active the first press only leaves search and
                            // keeps the picks; a second press performs the forward.
                            searchEditText.setText(null);
                            tagLayout.setVisibility(View.GONE);
                            mainFrame.setVisibility(View.VISIBLE);
                            filterMode = modePrivate;
                            getSupportLoaderManager().restartLoader(0, null, this);
                            searchEditText.clearFocus();
                            searching = false;
                            InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm1.isActive()) {
                                imm1.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            if (selectedList.size() != 0) {
                                updateConfirmButton(selectedList.size());
                            }

                        } else {
                            // With canMultiSelect the caller does the forwarding; otherwise the
                            // dialog opens with single false for exactly one person, whose confirm
                            // sends directly, and true for more, whose confirm creates a room
                            // first.
                            if (canMultiSelect) {
                                finishWithResult();
                            } else {
                                if (selectedList.size() == 1 && selectedMap.size() == 1) {
                                    showForwardDialog(selectedList, forwardMsgList, false);
                                } else {
                                    showForwardDialog(selectedList, forwardMsgList, true);
                                }
                            }
                        }
                    }
                } else {
                    finishWithResult();
                }
            } else if (v.getId() == R.id.detailed_list_btn) {

                // Opens the full selection list with request code 20; filterMode travels along and
                // comes back as "status".
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("selectedList", selectedList);
                bundle.putInt("status", filterMode);
                Intent intent = new Intent(getApplication(), MemberListActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 20);
            }
        } finally {
            ClickTracer.onClickExit();
        }

    }

    //点击取消
    public View.OnClickListener dialogCancelListener = new View.OnClickListener() {

        // Closes only the reason dialog; the selection stays.
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                //继续群聊
                progressDialog2.dismiss();
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };
    //点击发送邀请
    public View.OnClickListener inviteClickListener = new View.OnClickListener() {

        // Reads the typed reason, shows progress and sends the invitation on a worker thread; the
        // result goes to roomInviteHandler as 1 on success, 0 on failure and -1 without a network.
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                progressDialog2.dismiss();
                final String reason = inputDialog.getEditText();
                showProgressDialog(getResources().getString(R.string.modifing));
                new Thread() {
                    @Override
                    public void run() {
                        if (SystemUtil.isNetworkConnected(context)) {
                            PairApi roomInvite = new PairApi();
                            DefaultResultListener defaultResultListener = new DefaultResultListener();
                            boolean isSuccess = roomInvite.inviteToRoom(defaultResultListener, roomId, getLoginConfig().getUsername(), selectedList, reason);
                            Logger.log(Log.DEBUG, "mtr  roomInvite---result-->" + isSuccess);
                            if (isSuccess) {
                                roomInviteHandler.sendEmptyMessage(1);
                            } else {
                                roomInviteHandler.sendEmptyMessage(0);
                            }
                        } else {//网络异常
                            roomInviteHandler.sendEmptyMessage(-1);
                        }
                    }
                }.start();
            } finally {
                ClickTracer.onClickExit();
            }
        }

    };
    /**
     * Handler() binds to the looper of the thread that builds the activity, the main thread. Only
     * 1 closes the screen; 0 and -1 just dismiss the progress dialog, leaving the selection for
     * another try.
     */
    public Handler roomInviteHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            switch (msg.what) {
                case 1:
                    ContactsSelectActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * Returns result code 200 with "members" and "usernames" in the same order, one display name
     * per JID.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("members", selectedList);
        ArrayList<String> names = new ArrayList<>();
        Iterator<String> iterator = selectedList.iterator();
        while (iterator.hasNext()) {
            names.add(ContacterManager.getInstance(context).getDisplayName(iterator.next()));
        }
        intent.putStringArrayListExtra("usernames", names);
        setResult(200, intent);
        finish();
    }

    public final void createGroupRoom(final ArrayList<String> member2) {
        showProgressDialog(context.getResources().getString(R.string.processing));
        new Thread() {
            @Override
            public void run() {
                ArrayList<String> member = member2;
                try {
                    if (openfireService.isAuthenticated()) {
                        if (roomId == null || "".equals(roomId)) {
                            roomCreated = true;
                            String userName = getLoginConfig().getUsername().toLowerCase(Locale.ENGLISH);
                            roomId = userName + "_" + StringUtil.randomUuid();
                            roomId = roomId + "@conference." + AppConstant.xmppServerName;
                            String nickName = getLoginConfig().getCustomTitle();
                            String userJid = StringUtil.addDefaultDomain(userName);
                            // member is the caller's list itself, not a copy, so passing
                            // selectedList removes the user's own JID from the selection too.
                            member.remove(userJid);
                            if (openfireService.createRoom(roomId, nickName, member, requestNumValue, messageFromWebView, true)) {
                                // The conference status update needs a request number, a network
                                // and a publicId, and runs on its own thread.
                                if (StringUtil.hasValue(requestNumValue) && SystemUtil.isNetworkConnected(context)) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            contacterController = new VCardApi(context);
                                            DefaultResultListener resultListener = new DefaultResultListener();
                                            if (contacterController != null && publicId != null) {
                                                contacterController.updateConferenceStatus(resultListener, requestNum, roomId, 1, publicId, notify);
                                            }
                                        }
                                    }).start();
                                }
                                Logger.log(Log.DEBUG, "rx-----chattingSingleJid----p862---->" + chattingJid);
                                // Only a newly created room started from a one-to-one chat closes
                                // location sharing with that chat partner.
                                if (roomCreated && !TextUtils.isEmpty(chattingJid)) {
                                    final AreaApi gController = new AreaApi();
                                    if (SystemUtil.isNetworkConnected(context)) {
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                DefaultResultListener resultListener = new DefaultResultListener();
                                                gController.closeSharedLocation(resultListener, StringUtil.addDefaultDomain(getLoginConfig().getUsername()), chattingJid);
                                            }
                                        }.start();
                                    }
                                }
                                if (StringUtil.hasValue(messageFromWebView)) {

                                    // Theme messages are stored as they are with state 5; other
                                    // text is stored as an admin notice prefixed by the discussion
                                    // title label with state 0.
                                    if (messageFromWebView.contains("<TYPE>theme</TYPE>")) {
                                        IMMessage msg = new IMMessage();
                                        msg.setReceiver(roomId);
                                        msg.setContent(messageFromWebView);
                                        msg.setSender(SystemUtil.getCurrentTimestamp());
                                        msg.setState(5);
                                        msg.setDirection(1);
                                        MessageDao.getInstance(context).insertMessage(msg);
                                    } else {
                                        IMMessage message = new IMMessage();
                                        message.setReceiver(roomId);
                                        message.setAlias(context.getString(R.string.admin));
                                        message.setNickname("admin");
                                        message.setContent(context.getString(R.string.discuss_title) + ": " + messageFromWebView);
                                        message.setSender(SystemUtil.getCurrentTimestamp());
                                        message.setState(0);
                                        message.setDirection(1);
                                        MessageDao.getInstance(context).insertMessage(message);
                                    }
                                }
                                resultHandler.sendEmptyMessage(0);
                            } else {
                                resultHandler.sendEmptyMessage(1);
                            }
                        } else {
                            // Existing room: only members are passed, with no nickname, request
                            // number or message.
                            if (openfireService.createRoom(roomId, null, member, "", "", false)) {
                                resultHandler.sendEmptyMessage(2);
                            } else {
                                resultHandler.sendEmptyMessage(3);
                            }
                        }
                    } else {
                        resultHandler.sendEmptyMessage(3);
                    }
                } catch (RemoteException e) {
                    resultHandler.sendEmptyMessage(3);
                    e.printStackTrace();
                } catch (Exception e) {
                    resultHandler.sendEmptyMessage(3);
                    e.printStackTrace();
                }
                super.run();
            }
        }.start();
    }

    /**
     * Sends up to three independent payloads carried by the launching intent to toStore: a link
     * card ("isFormPdf"), plain text ("string_extra") and a file ("filePath"). With a typed note,
     * each payload goes through forwardMsgList followed by the note, and the list is cleared
     * afterwards.
     */
    public final void sendIntentContent(String toStore,String inputText) {
        if (getIntent() != null) {
            if ((getIntent().getStringExtra("isFormPdf") != null)) {
                String url = getIntent().getStringExtra("url");
                String name = getIntent().getStringExtra("name");
                AdvertisementMsg advertisement = new AdvertisementMsg(BaseMsg.MsgType.advertisement);
                if (name != null) {
                    advertisement.setTitle(name);
                }
                if (url != null) {
                    advertisement.setLink(url);
                }
                if (inputText != null && inputText.length() > 0) {
                    if (forwardMsgList == null) {
                        forwardMsgList = new ArrayList<>();
                    }
                    forwardMsgList.add(advertisement.toXml());
                    forwardMsgList.add(inputText);
                    // The loop sends every entry still in forwardMsgList in order, then clears it
                    // so the next payload does not repeat them.
                    for (String msg : forwardMsgList) {
                        SendMsgService.createMessage(context, msg, toStore);
                    }
                    forwardMsgList.clear();
                } else {
                    SendMsgService.createMessage(this, advertisement.toXml(), toStore);
                }
            }
            if (getIntent().getStringExtra("string_extra") != null) {

                String newContRed = getIntent().getStringExtra("string_extra");

                // Remembered so sendMessageHandler knows where to send an uploaded document.
                chatTarget = toStore;
                if (inputText != null && inputText.length() > 0) {
                    if (forwardMsgList == null) {
                        forwardMsgList = new ArrayList<>();
                    }
                    forwardMsgList.add(newContRed);
                    forwardMsgList.add(inputText);
                    for (String msg : forwardMsgList) {
                        SendMsgService.createMessage(context, msg, toStore);
                    }
                    forwardMsgList.clear();
                } else {
                    SendMsgService.createMessage(context, newContRed, toStore);
                }

            }
            if (getIntent().getStringExtra("filePath") != null) {

                filePath = getIntent().getStringExtra("filePath");
                isExternal = getIntent().getBooleanExtra("isExternal", isExternal);
                chatTarget = toStore;

                Logger.log(Log.DEBUG, "lt---filePath----------filePath---->" + filePath);
                String mediaType = FileUtil.getMimeType(filePath);
                Logger.log(Log.DEBUG, "do====RepeatMessageActivity.handler.getFileType:" + mediaType);
                String xml = null;
                // Images other than GIF are copied into the chat image folder and sent with a
                // Base64 JPEG thumbnail at quality 50; GIFs are copied under a timestamped name
                // and sent as GIF emoji messages.
                if (mediaType.contains("image")) {
                    if (!filePath.endsWith(".gif")) {
                        File file = new File(filePath);
                        try {
                            InputStream is = new FileInputStream(file);
                            byte[] imgBuff = new byte[(int) file.length()];
                            is.read(imgBuff);
                            is.close();
                            Bitmap bmpImg = decodeFile(file);
                            MediaMsg img = new MediaMsg(BaseMsg.MsgType.image);
                            img.setMsgId(StringUtil.appendRandomSuffix(getLoginConfig().getUsername()));
                            // substring keeps the leading slash, so "/x/pic.jpg" yields the chat
                            // image folder followed by "/pic.jpg".
                            String tempPath = AppConstant.appFilesPath + File.separator + ImageUtils.chatImgDir + filePath.substring(filePath.lastIndexOf("/"));
                            Logger.log(Log.DEBUG, "do===RepeatMessageActivity.tempPath=" + tempPath);
                            FileUtil.copyFileByPath(filePath, tempPath);
                            img.setFilePath(tempPath);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bmpImg.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                            img.setBinValue(StringUtils.encodeBase64(baos.toByteArray()));
                            xml = img.toXml();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Calendar dt = Calendar.getInstance();
                        // Colons are replaced so the pattern yyyy-MM-dd HH:mm:ss SSS yields a file
                        // name of the form chat_<user>_yyyy-MM-dd HH-mm-ss SSS.gif.
                        String time = DateUtil.formatCalendar(dt, "yyyy-MM-dd HH:mm:ss SSS").replace(':', '-');
                        String filename = "chat_" + StringUtil.getUserPart(chatTarget) + "_" + time + ".gif";
                        String directoryPath;
                        directoryPath = context.getFilesDir().getAbsolutePath() + File.separator + ImageUtils.chatImgDir;
                        String gifPath = directoryPath + File.separator + filename;
                        File gifFile = new File(gifPath);
                        FileUtil.copyFileTo(filePath, gifFile);
                        EmojiMsg msg = new EmojiMsg();
                        msg.setType(BaseMsg.MsgType.gif);
                        msg.setFilePath(gifPath);
                        msg.setMsgId(StringUtil.appendRandomSuffix(getLoginConfig().getUsername()));
                        msg.setRes(1);
                        xml = msg.toXml();
                    }
                } else if (mediaType.contains("video")) {
                    File file = new File(filePath);
                    try {
                        Logger.log(Log.DEBUG, "do====RepeatMessageActivity.video duration " + videoDuration);
                        Bitmap bitmap = ImageUtils.getVideoThumbnail(filePath);
                        if (bitmap != null) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                            String bitStr = StringUtils.encodeBase64(baos.toByteArray());

                            MediaMsg videoMsg = new MediaMsg();
                            videoMsg.setMsgId(StringUtil.appendRandomSuffix(getLoginConfig().getUsername()));
                            videoMsg.setBinValue(bitStr);
                            videoMsg.setFilePath(filePath);
                            videoMsg.setType(BaseMsg.MsgType.video);
                            videoMsg.setDuration(videoDuration);
                            videoMsg.setFileSize(file.length());
                            xml = videoMsg.toXml();
                        }
                        InputStream is = new FileInputStream(file);
                        byte[] imgBuff = new byte[(int) file.length()];
                        is.read(imgBuff);
                        is.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-empty "pdfuuid" means the file is already on the server, so the
                    // document message is built at once through sendMessageHandler; an empty one
                    // sends nothing; without it the file is uploaded and the upload result arrives
                    // at the same handler.
                    String PdfUUID = getIntent().getStringExtra("pdfuuid");
                    Logger.log(Log.DEBUG, "do====RepeatMessageActivity==" + PdfUUID);
                    if (PdfUUID != null) {
                        if (!PdfUUID.isEmpty()) {
                            /*pdf转发*/
                            Message msg = new Message();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putString("uuid", PdfUUID);
                            msg.setData(bundle);
                            sendMessageHandler.sendMessage(msg);
                        }
                    } else {
                        // 上传文件，结果交给 sendMessageHandler 处理
                        UploadUtil.uploadCompressed(filePath, getLoginConfig().getUsername(), 11, sendMessageHandler, true);
                    }
                }

                // After sending, the "chat_send_msg" local broadcast carries leaveToFriend, true
                // only when a typed note went along, and the flag is reset.
                if (xml != null) {
                    Logger.log(Log.DEBUG, "do====RepeatMessageActivity.filetype image or video content!=null");
                    if (inputText != null && inputText.length() > 0) {
                        if (forwardMsgList == null) {
                            forwardMsgList = new ArrayList<>();
                        }
                        forwardMsgList.add(xml);
                        forwardMsgList.add(inputText);
                        for (String msg : forwardMsgList) {
                            SendMsgService.createMessage(context, msg, toStore);
                        }
                        forwardMsgList.clear();
                        leaveToFriend = true;
                    } else {
                        SendMsgService.createMessage(context, xml, toStore);
                    }
                    Intent intent = new Intent();
                    intent.setAction("chat_send_msg");
                    intent.putExtra("leaveToFriend", leaveToFriend);
                    AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                    this.leaveToFriend = false;
                } else {

                    Logger.log(Log.DEBUG, "do====RepeatMessageActivity.filetype image or video content=null maybe !doctype");
                }
            }
        }
    }

    /**
     * Handles upload and document results: 0 shows a failure toast; 1 builds a document message
     * from the uuid, the last path segment of filePath as title ("report.pdf" from
     * "/x/report.pdf") and the file size, then sends it with any typed note to chatTarget; 2 is
     * progress and only logged.
     */
    public Handler sendMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.show(context.getResources().getString(R.string.sending_fail));
                    break;
                case 1:
                    Logger.log(Log.DEBUG, "lt---00----------00---->");
                    String uuid = msg.getData().getString("uuid");
                    Logger.log(Log.DEBUG, "lt--handle uuid====>" + uuid);
                    DocMsg docMsg = new DocMsg();
                    docMsg.setUuid(uuid);
                    docMsg.setTitle(filePath.split("/")[filePath.split("/").length - 1]);
                    docMsg.setFileSize(new File(filePath).length());
                    Logger.log(Log.DEBUG, "lt---00----------00---->");
                    // The note comes from forwardDialog, so this path expects the forward dialog
                    // to have been created.
                    String inputText = forwardDialog.getInputText();
                    if (!TextUtils.isEmpty(inputText) && inputText.length() > 0) {
                        if (forwardMsgList == null) {
                            forwardMsgList = new ArrayList<>();
                        }
                        forwardMsgList.add(docMsg.toXml());
                        forwardMsgList.add(inputText);
                        for (String msgStr : forwardMsgList) {

                            SendMsgService.createMessage(context, msgStr, chatTarget);
                        }
                        forwardMsgList.clear();
                        leaveToFriend = true;
                    } else {
                        SendMsgService.createMessage(ContactsSelectActivity.this, docMsg.toXml(), chatTarget);
                        ToastUtil.show(context.getResources().getString(R.string.successfully_sent));
                    }
                    // External shares broadcast with the flag and reset it; internal ones
                    // broadcast without it and then set it.
                    if (isExternal) {
                        Intent intent = new Intent();
                        intent.setAction("chat_send_msg");
                        intent.putExtra("leaveToFriend", leaveToFriend);
                        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                        leaveToFriend = false;
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("chat_send_msg");
                        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                        leaveToFriend = true;
                    }
                    break;
                case 2:
                    Logger.log(Log.DEBUG, "lt---in handler parcent--->");
                    break;
            }
        }

    };

    /**
     * One chip per tag name; each shares the id tv_tag, which onClick matches, and keeps its name
     * as the view tag for the tag member screen.
     */
    public void addTagViews() {
        List<String> tagNames = GroupInfoDao.getInstance(context).getGroupNames();
        for (String tagName : tagNames) {
            TextView textView = new TextView(context);
            textView.setSingleLine(true);
            textView.setLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setText(tagName);
            textView.setTag(tagName);
            textView.setId(R.id.tv_tag);
            textView.setTextColor(getResources().getColor(R.color.selrano_main_color_one));
            textView.setTextSize(14);
            textView.setMinWidth(49);
            textView.setBackgroundResource(R.drawable.lab_btn_bg);
            textView.setPadding(DensityUtil.dpToPx(getResources(), 10), DensityUtil.dpToPx(getResources(), 5),
                    DensityUtil.dpToPx(getResources(), 10), DensityUtil.dpToPx(getResources(), 5));
            textView.setOnClickListener(this);
            tagFlowLayout.addView(textView);
        }
    }

    /**
     * Looks up and wires the views; onReleaseHook later relies on titleBackButton, bottomLayout
     * and contactRadioGroup found here.
     */
    public void initViews() {
        contactRadioGroup = (RadioGroup) findViewById(R.id.contact_radiogroup);
        contactRadioGroup.setOnCheckedChangeListener(this);
        detailedListButton = (TextView) findViewById(R.id.detailed_list_btn);
        privateRadio = (RadioButton) findViewById(R.id.radio_private);
        detailedListButton.setOnClickListener(this);
        contactRadioGroup.setVisibility(View.VISIBLE);
        titleName.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.listview_private);

        searchEditText = (SearchEditText) findViewById(R.id.etdata);

        searchEditText.setVisibility(View.VISIBLE);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnFocusChangeListener(this);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.setHint(getResources().getString(R.string.search));
        SpannableString ss = new SpannableString(getResources().getString(R.string.enter_phone));
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        searchCancel = (ImageView) findViewById(R.id.search_cancel);
        searchCancel.setOnClickListener(this);

        centerTextView = (TextView) findViewById(R.id.centertvshow);
        sideBar = (SideBar) findViewById(R.id.side_bar);
        sideBar.setVisibility(View.VISIBLE);
        sideBar.setOnLetterTouchListener(this);
        tagLayout = (LinearLayout) findViewById(R.id.ll_tag);

        tagFlowLayout = (FlowLayout) findViewById(R.id.labellayout);
        tagFlowLayout.setOnClickListener(this);
        mainFrame = (FrameLayout) findViewById(R.id.fl_main);

        tagLayout.setOnClickListener(this);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        emptyLayout.setOnClickListener(this);

        bottomRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_bottom);
        submitButton = (Button) findViewById(R.id.submit_choose);
        dismissButton = (Button) findViewById(R.id.button_dismiss);
        // The dismiss button closes the screen without setting a result.
        dismissButton.setOnClickListener(v -> {
            ClickTracer.onClickEnter(v);
            try {
                onDismissClick(v);
            } finally {
                ClickTracer.onClickExit();
            }
        });

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        submitButton.setOnClickListener(this);

        titleBackButton = (ImageButton) findViewById(R.id.title_back);
    }

    private void onDismissClick(View view) {
        finish();
    }

    public void initAdapters() {
        // The full-list button shows except in forward and card modes; card mode also hides it and
        // the strip.
        if (selectMode !=MODE_FORWARD&& selectMode != MODE_CARD) {
            detailedListButton.setVisibility(View.VISIBLE);
        } else {
            if (selectMode == MODE_CARD) {
                detailedListButton.setVisibility(View.GONE);
                bottomRecyclerView.setVisibility(View.GONE);
            }
        }

        // isChoose selects the adapter constructor that takes that flag.
        if (!isChoose) {
            contactAdapter = new ContactListAdapter(getApplication(), selectedMap, multiSelectMode);
        } else {
            contactAdapter = new ContactListAdapter(getApplication(), selectedMap, multiSelectMode, isChoose);
        }
        contactAdapter.setUsers(initialUsers);
        contactAdapter.setListener(this);
        listView.setAdapter(contactAdapter);
        sideBar.setShowString(letters);
        // A one-row horizontal grid, so the strip scrolls sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(appContext, 1, GridLayoutManager.HORIZONTAL, false);
        bottomRecyclerView.setLayoutManager(gridLayoutManager);
        ContactsHeadAdpter contactsHeadAdpter = new ContactsHeadAdpter(selectedList, this, this, this);
        headAdapter = contactsHeadAdpter;
        bottomRecyclerView.setAdapter(contactsHeadAdpter);
        bottomRecyclerView.smoothScrollToPosition(selectedList.size());
        if (leaveJobsNum > 0) {
            ToastUtil.show(String.format(getResources().getString(R.string.show_delete_leavejobs_number), leaveJobsNum));
        }
    }





    /**
     * Adds one pick to the ordered list, updates the button count and scrolls the strip to its end
     * so the newest avatar shows.
     */
    public void addSelectedItem(String jid) {
        selectedList.add(jid);//往选中列表添加数据
        updateConfirmButton(selectedList.size());
        headAdapter.notifyItemInserted(headAdapter.getItemCount());
        //顶部人头列表
        bottomRecyclerView.smoothScrollToPosition(headAdapter.getItemCount());
    }

    public void addSelectedItems(List<String> jids) {
        selectedList.addAll(jids);
        updateConfirmButton(selectedList.size());
        headAdapter.notifyItemRangeInserted(headAdapter.getItemCount(), jids.size());
        //顶部人头列表
        bottomRecyclerView.smoothScrollToPosition(headAdapter.getItemCount());
    }

    public final void showProgressDialog(String message) {
        dialogHelper.showProgressDialogWithKey("", message, null, false);
    }

    /**
     * Removes by position from the list and the strip; the map is not touched here.
     */
    public void removeSelectedAt(int pos) {
        selectedList.remove(pos);
        updateConfirmButton(selectedList.size());
        headAdapter.notifyItemRemoved(pos);
    }

    public void removeSelectedItem(String jid) {
        // Looks up the position of the JID in selectedList.
        removeSelectedAt(selectedList.indexOf(jid));
    }

    @Override
    public void onTouch(View view, MotionEvent event, int position) {
        // Lifting or cancelling a touch closes any open popup.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.debug("TOUCH-td", "enter1");
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (popup != null) {
                popup.dismissAll();
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (popup != null) {
                popup.dismissAll();
            }
        }
    }

    public View.OnClickListener removeTagListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                if (popup != null) {
                    popup.dismissAll();
                }
                // The JID comes from the popup's delete button tag set in onItemClick; it leaves
                // the map, the list and the strip, and the contact list redraws.
                String jid = (String) v.getTag();
                int pos = selectedList.indexOf(jid);
                selectedMap.remove(jid);
                removeSelectedAt(pos);
                contactAdapter.notifyDataSetChanged();
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };

    @Override
    public void onItemClick(View view, int position) {
        // When the first strip entry is the user's own preselected JID, it is disabled instead of
        // opening a popup.
        if (position == 0 && selectedList.get(position).equals(StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getUsername(), SelranoUtil.getLoginConfig(context).getDomain()))) {
            view.setEnabled(false);
        } else {

            popup = new PopupHelper(this);
            ContactInfoView contactInfoView = new ContactInfoView(context, removeTagListener);
            // The delete button carries the JID so removeTagListener knows whom to remove.
            contactInfoView.getDelBtn().setTag(selectedList.get(position));
            popup.showPictureDialog(contactInfoView);
            ImageView imageView = contactInfoView.getImage();
            ImageUtils.loadContactAvatar(context, selectedList.get(position), imageView, R.drawable.pin_person_nophoto_74);
            contactInfoView.getNameView().setText(ContacterManager.getInstance(context)
                    .getDisplayName(selectedList.get(position)));
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Pressing the keyboard search key applies the same switch as onTextChanged and also hides
        // the keyboard.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getId() == R.id.etdata) {
            Logger.log(Log.DEBUG, "ContactsSelectActivity.input.EditorInfo.IME_ACTION_SEARCH ");
            searchText = searchEditText.getText().toString().trim();
            searchCancel.setVisibility(searchText.length() == 0 ? View.GONE : View.VISIBLE);
            if (searchText.length() > 0) {
                filterMode = modeSearch;
                mainFrame.setVisibility(View.VISIBLE);
                tagLayout.setVisibility(View.GONE);
                getSupportLoaderManager().restartLoader(0, null, this);
            } else {
                emptyLayout.setVisibility(View.GONE);
                tagLayout.setVisibility(View.VISIBLE);
                mainFrame.setVisibility(View.GONE);
                contactAdapter.setUsers(null);
            }
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    /**
     * Writes the count on the submit button; from the message detail screen selectedList holds the
     * user too, so [me, a, b] shows 2.
     */
    public void updateConfirmButton(int num) {
        //邀请入群 selectedList 包括自己，单独减去1
        if (fromDTagValue.equals("fromdTagDetailActivity")) {
            num = num - 1;
        }
        if (num > 0) {
            // In forward mode with several people, no caller-side multi forward and no search
            // text, the label says a group will be built.
            if (selectMode == MODE_FORWARD && multiSelectMode && !canMultiSelect && num > 1 && searchEditText.getText().toString().trim().length() <= 0) {
                submitButton.setText(getString(R.string.build_group) + "(" + num + ")");
            } else {
                submitButton.setText(getString(R.string.confirm) + "(" + num + ")");
            }
        } else {
            submitButton.setText(context.getResources().getString(R.string.confirm));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing the search box shows the tag panel and empties the list until text is typed.
        if (hasFocus) {
            searching = true;
            tagLayout.setVisibility(View.VISIBLE);
            mainFrame.setVisibility(View.GONE);
            contactAdapter.setUsers(null);
        }
        // With organization contacts, the radio group gives way to the title during search and the
        // private tab is checked again.
        if (!hiddenOrg) {
            titleName.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            contactRadioGroup.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
            privateRadio.setChecked(true);
        }
    }


    /**
     * 显示转发对话框
     *
     * @param memberList 转发对象
     * @param msgContent 转发内容文本
     */
    public final void showForwardDialog(ArrayList<String> memberList, ArrayList<String> msgContent, boolean single) {
        // The dialog lists memberList and the message count; the cover is hidden with neither
        // resource nor URL, loaded through loadImage for a URL containing "http", through
        // loadSimple for other URLs, or else taken from coverRes. A non-empty forwardType replaces
        // the tips text.
        forwardDialog = new ForwardDialog(this);
        forwardDialog.showSingle();
        forwardDialog.showRecipients(memberList, single);
        if (isCombineForward) {
            //提示信息中合并转发和逐条转发两种转发方式的文案使用不同的资源
            forwardDialog.tipsText.setText(String.format(context.getResources().getString(R.string.combine_forward_tips), msgContent.size()));
        } else {
            // A null message list counts as one item.
            forwardDialog.tipsText.setText(String.format(context.getResources().getString(R.string.onebyone_forward_tips), msgContent != null ? msgContent.size() : 1));
        }

        if (coverRes == 0 && (coverUrl == null || coverUrl.isEmpty())) {
            forwardDialog.sendWhatImage.setVisibility(View.GONE);
        } else if (coverUrl != null && !coverUrl.isEmpty()) {
            if (coverUrl.contains("http")) {
                ImageLoader.loadImage(context, coverUrl, forwardDialog.sendWhatImage);
            } else {
                ImageLoader.loadSimple(context, coverUrl, forwardDialog.sendWhatImage);
            }
        } else {
            forwardDialog.sendWhatImage.setImageResource(coverRes);
        }

        if (forwardType != null && !forwardType.isEmpty()) {

            forwardDialog.tipsText.setText(forwardType);
        }



        if (forwardName != null && !forwardName.isEmpty()) {

            forwardDialog.sendWhatText.setTextString(forwardName);
        } else {

            forwardDialog.sendWhatText.setVisibility(View.GONE);
        }

        // single true attaches confirmClickListener, which creates a room first; false attaches
        // forwardClickListener, which sends to the one person directly.
        if (single) {
            forwardDialog.confirmButton.setOnClickListener(confirmClickListener);//多人转发：先建群再发送
        } else {
            forwardDialog.confirmButton.setOnClickListener(forwardClickListener);//单人转发：直接发送
        }
        forwardDialog.dismissButton.setOnClickListener(cancelClickListener);
    }

    public View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                // The forwarding happens later in resultHandler case 0, which still reads the note
                // from this dialog after it is dismissed.
                createGroupRoom(selectedList);
                forwardDialog.dismiss();
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };

    /**
     * 操作取消时把Dialog关闭
     */
    public View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                forwardDialog.dismiss();
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };

    public View.OnClickListener forwardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                // Opens the chat with the only recipient, sends each forward message to it with
                // the typed note last, and then any payload carried by the launching intent.
                String inputText = forwardDialog.inputEdit.getText().toString();
                //单人跳转详情
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("to", selectedList.get(0));
                intent.putExtras(new Bundle());
                startActivity(intent);

                // Only a non-empty list is sent; a combined forward swaps in the merged list from
                // the open ChatActivity.
                if (forwardMsgList != null && forwardMsgList.size() > 0) {
                    //合并转发，获取合并消息列表
                    if (isCombineForward && ChatActivity.getInstance() != null) {
                        forwardMsgList = ChatActivity.getInstance().getForwardMsgList(selectedList.get(0));
                    }
                    if (!TextUtils.isEmpty(inputText) && inputText.length() > 0) {
                        forwardMsgList.add(inputText);
                    }

                    //逐条发送消息
                    for (String msg : forwardMsgList) {
                        SendMsgService.createMessage(context, msg, selectedList.get(0));
                    }
                }

                sendIntentContent(selectedList.get(0), inputText);

                forwardDialog.dismiss();
                finish();
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.log(Log.DEBUG, "mtr   contactselected back  onkeydown");
        // The hardware back key follows the same path as the title back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
