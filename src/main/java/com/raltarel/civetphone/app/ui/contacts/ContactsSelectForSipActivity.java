/*
 * Lets the user pick contacts and then acts on the choice according to a mode read from the
 * launching intent: it returns the selection, opens or creates a group chat, forwards messages and
 * shared files, or starts a SIP audio call. A second tab lists service phone numbers grouped by
 * area, and tapping one dials it. onCreate runs initViews, initFromIntent and refreshTabViews in
 * that order, then restarts a loader that asks onQurey for rows; onLoadFinished drops the current
 * user's row and fills the list adapter. The selection lives in two shared structures:
 * selectedJids, the ordered list behind the bottom avatar strip, and selectedMap, the
 * jid-to-checked map that the list adapter reads and the member limits count. Background threads
 * do the network work and post their outcomes to main-thread handlers, which update the UI or
 * close the screen.
 */
package com.raltarel.civetphone.app.ui.contacts;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.recycler.ClickViewHolder;
import com.raltarel.civetphone.app.fragment.BaseFragmentActivity;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.app.service.openfire.IRemoteNotifyService;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.GroupChatSettingActivity;
import com.raltarel.civetphone.app.ui.LabelMemberFragmentActivityCopy;
import com.raltarel.civetphone.app.ui.MemberListActivity;
import com.raltarel.civetphone.app.ui.SipCallScreenActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.model.loader.SearchSupportLoader;
import com.raltarel.view.widget.DensityUtil;
import com.raltarel.view.widget.FlowLayout;
import com.raltarel.civetphone.view.widget.SearchEditText;
import com.raltarel.view.widget.SideBar;
import app.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import e1.FactoryTelAdapter;
import e1.UserManager;

import com.raltarel.civetphone.model.request.RequestParams;

import util.AccountHelper;
import dialog.AlertDialogUtil;
import util.CallManager;
import util.DateUtil;
import app.util.ForwardDialog;
import app.util.ImageLoader;
import util.ImageLoader2;
import com.raltarel.civetphone.util.NetworkUtil;
import util.PermissionUtil;
import com.raltarel.civetphone.util.PinyinUtil;
import util.StatusBarUtil;
import util.StringUtil;

import app.file.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.contact.MessageParser;

import upload.FileUploader;

import util.DialogManager;
import app.dialog.DialogHelper;

import org.jivesoftware.smack.util.StringUtils;

import com.raltarel.civetphone.config.AppConfig;

import manager.ChatManager;
import r1.FactoryServiceDao;
import com.raltarel.civetphone.data.dao.LabelDao;
import com.raltarel.civetphone.dao.RoomDao;
import manager.UserDao;
import com.raltarel.civetphone.data.dao.VCardManager;

import s1.CallNoteService;
import s1.RoomService;
import s1.SingleChatService;
import api.VCardService;

import popup.PopupListBuilder;

import logging.Logger;

import w2.MemberTagView;

import x1.FactoryServiceBean;
import data.HttpResponse;
import x1.RoomInfo;

import trace.ClickTrace;

import com.raltarel.civetphone.model.bean.message.AdMessage;
import com.raltarel.civetphone.model.bean.message.BaseMessage;
import com.raltarel.civetphone.model.bean.message.EmojiMessage;
import com.raltarel.civetphone.model.bean.message.FileMessage;
import com.raltarel.civetphone.model.bean.message.MediaMessage;

/**
 * The activity registers itself as the listener for the search box, the tab radio group, the
 * letter side bar, the bottom avatar strip, the contact list selections and the loader, so most
 * user events arrive at methods of this class.
 */
public class ContactsSelectForSipActivity extends BaseFragmentActivity implements ContactListAdapter.OnSelectListener, MediaPlayer.OnPreparedListener, TextWatcher, LoaderManager.LoaderCallbacks<ArrayList<User>>, SearchSupportLoader.QueryCallback<User>, View.OnClickListener, View.OnFocusChangeListener, ClickViewHolder.OnItemTouchListener, TextView.OnEditorActionListener, RadioGroup.OnCheckedChangeListener, SideBar.SideBarListener, ClickViewHolder.OnItemClickListener, ClickViewHolder.OnItemLongClickListener {
    public static final String ACTION = "com.raltarel.contactsSelectActivity";
    /**
     * Intent extra keys read by initFromIntent and onClick: ROOM is an existing group room,
     * MEMBERS are preset member jids, LIMIT caps how many can be picked, and HIDDEN_ORG hides the
     * organisation tab.
     */
    public static final String ROOM = "roomId";
    public static final String MEMBERS = "members";
    public static final String CANMULTISELECT = "canMultiselect";
    public static final String LIMIT = "limit";
    public static final String HIDDEN_ORG = "hidden_org";
    public static final String MEMBERS_ENABLE = "members_enable";
    /**
     * Extra giving how many members are already in a call; in MODE_PHONE it is subtracted from
     * selectedMap's size before the limit checks.
     */
    public static final String MEMBERSExtraINCALL = "members_incall_extra";
    public static final String MEMBERS_WITH_NAME = "members_with_name";

    // 聊天
    public static final int MODE_CHAT = 0;
    // 標籤
    public static final int MODE_TAG = 1;
    // 我的名片
    public static final int MODE_CARD = 2;
    // 轉發
    public static final int MODE_FORWARD = 3;
    // 號碼+
    public static final int MODE_PHONE = 4;
    // 选人
    public static final int MODE_SELPEOPLE = 5;
    // 拨打SIP电话
    public static final int MODE_SIPPHONE = 6;
    /**
     * Extra holding one of the MODE_ constants; initFromIntent falls back to MODE_CHAT when it is
     * absent.
     */
    public static final String SELECT_MODE = "mode";
    public static final String TITLE = "title";
    //通讯录界面通讯录tab标记位
    public static int GROUP_TAB = 1;
    /**
     * currentTab takes PRIVATE_TAB, GROUP_TAB or SEARCH_TAB, and onQurey uses it to choose the
     * data source for the next load.
     */
    public static int PRIVATE_TAB = 0;
    public static int SEARCH_TAB = 2;
    public ArrayList<User> userList;
    public ListView privateListView;
    public SearchEditText searchEditText;
    public ImageView searchCancelImage;
    //搜索关键字
    public String searchKeyword;
    /**
     * Labels for the side bar; onLetterTouch jumps to the top for "#" and asks the adapter for the
     * section position of every other letter.
     */
    public String[] letterIndexes = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    public SideBar sideBar;
    public TextView centerTextView;
    public RadioGroup contactRadioGroup;
    public RadioButton privateRadioButton;
    public LinearLayout privateContactsOpt;
    public LinearLayout privateContactsLayout;
    public View privateContactsUnderline;

    public LinearLayout factoryServiceLayout;
    public LinearLayout factoryServiceOpt;
    public TextView factoryNameTextView;
    public TextView areaTextView;
    public ExpandableListView factoryCodeListView;
    public ListView factoryServiceListView;
    public LinearLayout selectFactoryLayout;
    public ImageView factoryDropIcon;
    public View factoryServiceUnderline;
    /**
     * Set to true when the search box gains focus; back() then leaves search mode instead of
     * closing the screen.
     */
    public boolean isSearching = false;
    public String title = null;
    //是否隐藏部门概念
    public boolean hiddenOrg = false;
    /**
     * Copied from the intent and passed on to the label member picker when a tag is tapped.
     */
    public boolean isToast;
    public TextView detailedListButton;
    //标记是否第一次查询
    public boolean firstQuery = true;
    /**
     * Maps each jid to its checked state for the list adapter. Entries stored with false are
     * present but not checked, such as the current user in a new chat. The map's size counts
     * toward limit and memberLimit.
     */
    public ArrayMap<String, Boolean> selectedMap = new ArrayMap<>();
    public ContactsHeadAdpter contactsHeadAdapter;
    public RecyclerView recyclerView = null;
    public AlertDialogUtil overlayHelper;
    /**
     * These three hold the empty string when the extra is missing; when one equals its marker
     * value, initFromIntent adds the current user as the first selection.
     */
    public String fromSelranoActivity;
    public String fromGroupChatActivity;
    public String fromTagDetailActivity;
    public boolean isFromEmoji = false;
    /**
     * Message payloads to forward, replaced from the intent in initFromIntent, so it may be null;
     * the send paths append a note to it and clear it after sending.
     */
    public ArrayList<String> forwardMsgList = new ArrayList<>();
    public boolean isCombineForward = false;
    public LinearLayout tagLayout;
    public FrameLayout mainFrameLayout;
    public LinearLayout emptyLayout;
    public Button submitButton;
    public Button dismissButton;
    public LinearLayout bottomLayout;

    //群标签
    public FlowLayout labelLayout;
    public boolean isExternal;
    /**
     * The current user's bare jid, computed when the activity is constructed; onLoadFinished
     * leaves out any row with this jid.
     */
    public String myJid = StringUtil.buildJid(AccountHelper.getInstance(AppContext.getAppContext()).getUsername(), AccountHelper.getInstance(getContext()).getDomain());
    /**
     * 打开选择人员，已被选择的人员
     */
    public ArrayList<String> selectedJids = null;
    /**
     * A copy of the rows from the last load; it is shown again when the detail list returns with a
     * tab other than GROUP_TAB.
     */
    public ArrayList<User> searchResults = new ArrayList<>();
    public ContactListAdapter contactsAdapter;
    // The base screen's title bar and dialog helper, under the names this screen uses.
    public ImageButton backButton;
    public TextView titleView;
    public DialogHelper dialogManager;
    public Context activityContext;
    /**
     * Chooses whether the list adapter works in multi-select or single-select mode; initFromIntent
     * sets it to false for the card and SIP modes and to true for forwarding.
     */
    public boolean isMultiSelect = true;
    /**
     * From the intent; in forward mode, a true value makes confirm return the selection to the
     * caller instead of opening the forward dialog.
     */
    public boolean canMultiSelect = false;
    public int currentTab = 0;
    public int mode = 0;
    /**
     * Null or empty means submitting creates a new group; sendSelectedMessages then stores the
     * generated room jid here, and submitHandler opens that room.
     */
    public String roomId = null;
    /**
     * The single-chat peer when a group is started from a one-to-one chat; that peer receives an
     * invite notice after the group is created.
     */
    public String chattingJid;
    public boolean isGroupCreated = false;
    public int memberLimit = 100;  //群内人数上限
    /**
     * Number shown in a toast by refreshTabViews when it is greater than zero.
     */
    public int leaveJobsCount = 0;
    public int inCallCount = 0;
    /**
     * factoryNames and factoryGroupBeans are parallel lists: index i holds the group title and the
     * bean list of group i, in the order of the DAO's map. refreshFactoryList rebuilds both
     * together.
     */
    public List<String> factoryNames = new ArrayList<>();
    public List<List<FactoryServiceBean>> factoryGroupBeans = new ArrayList<>();
    /**
     * Runs on the main looper and closes the progress dialog first in every case. Message 0 means
     * a new group was created, 1 means creation failed and the screen closes, 2 means members were
     * invited to an existing room, and 3 is a failure that keeps the screen open.
     */
    public Handler submitHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            switch (msg.what) {
                case 0:
                    // Clears ChatActivity's static location-sharing flag before the chat screen
                    // opens.
                    ChatActivity.isShareMyLocation2 = false;
                    // Forward-from-emoji switches mode to MODE_CHAT on the main thread right after
                    // it starts the send, before this message can be handled, so only the forward
                    // dialog path reaches this branch with a dialog to read.
                    if (mode == MODE_FORWARD) {
                        String forwardNote = null;
                        forwardNote = forwardDialog.messageEdit.getText().toString();
                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("to", roomId);
                        Bundle bundle = new Bundle();
                        intent.putExtras(bundle);
                        startActivity(intent);

                        // A combined forward fetches its message list again from the live
                        // ChatActivity, keyed by the first selected jid, instead of using the list
                        // from the intent.
                        if (isCombineForward) {
                            if (ChatActivity.getInstance() != null) {
                                forwardMsgList = ChatActivity.getInstance().getForwardMsgList(selectedJids.get(0));
                            }
                        }
                        // 发送留言
                        if (forwardNote != null && forwardNote.length() > 0) {
                            // The note goes last, so it is sent after the forwarded items.
                            if (forwardMsgList != null) {
                                forwardMsgList.add(forwardNote);
                            }
                        }

                        if (forwardMsgList != null) {
                            // The forwarded items go to the newly created room in one call;
                            // handleIntentSend then sends any pdf, text or file that came with
                            // this activity's own intent.
                            SendMsgService.sendMessages(context, forwardMsgList, roomId);
                        }
                        handleIntentSend(roomId, forwardNote);
                        finish();
                        break;
                    } else {
                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("to", roomId);
                        Bundle bundle = new Bundle();
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case 1:
                    ToastUtil.show(getResources().getString(R.string.io_exception));
                    finish();
                    break;
                // Joined an existing room: the location-sharing extras from the launching intent
                // are copied over so the chat screen can carry on sharing.
                case 2:
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("to", roomId);
                    if (getIntent() != null && getIntent().getExtras() != null) {
                        Bundle bundle = getIntent().getExtras();
                        if (null != bundle.getString("share_status_FromSetting")) {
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
                // The failure toast leaves the screen open so the user can try again.
                case 3:
                    ToastUtil.show(getResources().getString(R.string.io_exception));
                    break;
            }
        }
    };
    /**
     * Tracks whether the app was hidden at the last onResume; a change to hidden closes the
     * screen.
     */
    public boolean wasHidden = true;
    public int limit = -1;//选择群成员上限数量,-1没有上限
    /**
     * Caches filled lazily by onQurey; onSelected uses them to reset the adapter, and search
     * reuses them instead of querying the DAO again.
     */
    public ArrayList<User> privateUsers = null;
    public ArrayList<User> groupUsers = null;
    /**
     * Set from the "requestNum" extra when it is not empty; a non-empty value makes group creation
     * send a notify request as well.
     */
    public String requestNumberValue = "";
    public String requestNumber = "";
    // 留言信息
    public String webViewMessage = "";
    public String publicId;
    public VCardService contacterController;
    /**
     * 标记是否为选择模式
     */
    public boolean isChooseMode = false;
    /**
     * Cover image, type label and name shown in the forward dialog; initFromIntent can replace the
     * cover and type with those of the first forwarded image or video.
     */
    public String coverUrl;
    public int coverResId;
    public String forName;
    public String forType;
    public ForwardDialog forwardDialog;
    /**
     * Path of the shared file; fileUploadHandler takes the file name and size from it when it
     * builds the file message.
     */
    public String filePath;
    /**
     * Put into the "chat_send_msg" local broadcast and reset after each send, as handleIntentSend
     * and fileUploadHandler decide.
     */
    public boolean leaveToFriend;
    /**
     * Filled by onPrepared and written into the video message built in handleIntentSend; it stays
     * 0 until a player reports a duration.
     */
    public int videoDuration;
    public List<FactoryServiceBean> factoryAreaTelBeans;
    /**
     * Adapter for the area drop-down, created with the group titles, the bean lists and
     * factoryItemListener for child clicks; selecting a child builds a new one.
     */
    public UserManager factoryDropAdapter;
    public FactoryTelAdapter factoryServiceTelsAdapter;
    /**
     * Recipient used by fileUploadHandler once an upload finishes, set by handleIntentSend before
     * the upload starts.
     */
    public String targetJid;
    /**
     * Peer of the pending SIP call, kept so onRequestPermissionsResult can place the call after
     * the audio permission is granted.
     */
    public String singleJid;
    /**
     * Remote interface to the bound messaging service; it stays null until onServiceConnected and
     * is needed by sendSelectedMessages.
     */
    public IRemoteNotifyService openService = null;
    private boolean serviceBound;
    /**
     * Converts the binder into the interface on connect and drops it on disconnect, so
     * bindOpenService binds again later when the field is null.
     */
    public ServiceConnection openServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            openService = IRemoteNotifyService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            openService = null;
        }
    };
    /**
     * Shows or hides the area drop-down list and switches the arrow icon to match.
     */
    public View.OnClickListener factoryToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTrace.onClickStart(v);
            try {
                Logger.log(Log.DEBUG, "kd1010==selectFactoryListener==" + factoryCodeListView.getVisibility());
                if (factoryCodeListView.getVisibility() == View.GONE) {
                    factoryCodeListView.setVisibility(View.VISIBLE);
                    factoryDropIcon.setImageResource(R.drawable.ic_factoryservice_drop_up);
                } else {
                    factoryCodeListView.setVisibility(View.GONE);
                    factoryDropIcon.setImageResource(R.drawable.ic_factoryservice_drop_down);
                }
            } finally {
                ClickTrace.onClickEnd();
            }
        }
    };
    /**
     * Shows the contacts panel and its underline and hides the service number panel;
     * factoryTabListener does the reverse.
     */
    public View.OnClickListener privateTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTrace.onClickStart(v);
            try {
                privateContactsLayout.setVisibility(View.VISIBLE);
                factoryServiceLayout.setVisibility(View.GONE);
                privateContactsUnderline.setVisibility(View.VISIBLE);
                factoryServiceUnderline.setVisibility(View.GONE);
            } finally {
                ClickTrace.onClickEnd();
            }
        }
    };
    public View.OnClickListener factoryTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTrace.onClickStart(v);
            try {
                privateContactsLayout.setVisibility(View.GONE);
                factoryServiceLayout.setVisibility(View.VISIBLE);
                privateContactsUnderline.setVisibility(View.GONE);
                factoryServiceUnderline.setVisibility(View.VISIBLE);
            } finally {
                ClickTrace.onClickEnd();
            }
        }
    };
    /**
     * Each drop-down row carries its FactoryServiceBean as the view tag. A tap closes the list,
     * shows the factory and area in the current language, and loads that factory code's numbers.
     * It then builds a new adapter marking the code as selected and expands every group again.
     */
    public View.OnClickListener factoryItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTrace.onClickStart(v);
            try {
                FactoryServiceBean bean = (FactoryServiceBean) v.getTag();
                Logger.log(Log.DEBUG, "kd1009==selectClickListener==getFactoryCode==" + bean.getFactoryCode() + "==getTel==" + bean.getTel());
                factoryCodeListView.setVisibility(View.GONE);
                factoryNameTextView.setText(getFactoryByLang(bean) + bean.getFactoryCode());
                areaTextView.setText(getAreaByLang(bean));
                refreshFactoryAreaTelsFor(bean.getFactoryCode());
                Logger.log(Log.DEBUG, "kd1009==selectClickListener==getFactoryCode==" + bean.getFactoryCode() + "==getTel==222===" + bean.getTel());
                factoryDropAdapter = null;
                factoryDropAdapter = new UserManager(context, factoryNames, factoryGroupBeans, factoryItemListener);
                factoryDropAdapter.setSelectedCode(bean.getFactoryCode());
                factoryCodeListView.setAdapter(factoryDropAdapter);
                for (int i = 0; i < factoryNames.size(); i++) {
                    factoryCodeListView.expandGroup(i);
                }
                // Consuming clicks on expanded groups stops them from collapsing; since every
                // group was just expanded, tapping a group header does nothing.
                factoryCodeListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        if (parent.isGroupExpanded(groupPosition)) {
                            return true;
                        }
                        return false;
                    }
                });
            } finally {
                ClickTrace.onClickEnd();
            }
        }
    };
    /**
     * Used when several targets are picked: sendSelectedMessages creates a group or invites the
     * members, and submitHandler then forwards the messages there.
     */
    public View.OnClickListener forwardConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTrace.onClickStart(v);
            try {
                sendSelectedMessages(selectedJids);
                forwardDialog.dismiss();
            } finally {
                ClickTrace.onClickEnd();
            }
        }
    };
    public View.OnClickListener forwardCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTrace.onClickStart(v);
            try {
                forwardDialog.dismiss();
            } finally {
                ClickTrace.onClickEnd();
            }
        }
    };
    /**
     * Used when exactly one target is picked: no group is made, the chat with that jid opens, and
     * each message is sent to it one by one.
     */
    public View.OnClickListener singleForwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTrace.onClickStart(v);
            try {
                String forwardNote = null;
                forwardNote = forwardDialog.messageEdit.getText().toString();
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("to", selectedJids.get(0));
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
                // The combined list is fetched again only when the list is already non-empty, and
                // the note goes after the items.
                if (forwardMsgList != null && forwardMsgList.size() > 0) {
                    if (isCombineForward) {
                        if (ChatActivity.getInstance() != null) {
                            forwardMsgList = ChatActivity.getInstance().getForwardMsgList(selectedJids.get(0));
                        }
                    }
                    if (forwardNote != null && forwardNote.length() > 0) {
                        forwardMsgList.add(forwardNote);
                    }
                    for (String msg : forwardMsgList) {
                        SendMsgService.sendMessage(context, msg, selectedJids.get(0));
                    }
                }
                handleIntentSend(selectedJids.get(0), forwardNote);
                forwardDialog.dismiss();
                finish();
            } finally {
                ClickTrace.onClickEnd();
            }
        }
    };
    /**
     * Receives results from FileUploader and from handleIntentSend. Message 1 carries the uploaded
     * file's uuid in its data bundle, 2 is progress and is ignored, and 0 means the upload failed.
     */
    public Handler fileUploadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Logger.log(Log.DEBUG, "nf---00----------00---->");
                    // The uuid and the local path's size and name make up the FileMessage that is
                    // sent to targetJid.
                    Bundle bundle = msg.getData();
                    String uuid = bundle.getString("uuid");
                    Logger.log(Log.DEBUG, "nf--handle uuid====>" + uuid);
                    FileMessage messageFile = new FileMessage();
                    messageFile.setUuid(uuid);
                    // The file name is the part after the last "/": a path "/x/y/report.pdf" gives
                    // "report.pdf".
                    messageFile.setFileName(filePath.split("/")[filePath.split("/").length - 1]);
                    messageFile.setFileSize(new File(filePath).length());
                    Logger.log(Log.DEBUG, "nf---00----------00---->");
                    String forwardNote = null;
                    forwardNote = forwardDialog.getMessage();
                    // With a note, the file and the note are appended to forwardMsgList, each
                    // entry is sent, and the list is cleared. Without a note, only the file is
                    // sent and a success toast is shown.
                    if (forwardNote != null && forwardNote.length() > 0) {
                        if (forwardMsgList == null) {
                            forwardMsgList = new ArrayList<String>();
                        }
                        forwardMsgList.add(messageFile.toXml());
                        forwardMsgList.add(forwardNote);
                        for (String msg2 : forwardMsgList) {
                            SendMsgService.sendMessage(context, msg2, targetJid);
                        }
                        forwardMsgList.clear();
                        leaveToFriend = true;
                    } else {
                        SendMsgService.sendMessage(ContactsSelectForSipActivity.this, messageFile.toXml(), targetJid);
                        ToastUtil.show(context.getResources().getString(R.string.successfully_sent));
                    }
                    // An external share puts leaveToFriend into the broadcast and then resets it;
                    // an in-app share sends the broadcast without the flag and sets it to true.
                    if (isExternal) {
                        Intent intent = new Intent("chat_send_msg");
                        intent.putExtra("leaveToFriend", leaveToFriend);
                        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                        leaveToFriend = false;
                    } else {
                        Intent intent = new Intent("chat_send_msg");
                        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                        leaveToFriend = true;
                    }
                    break;
                case 2:
                    Logger.log(Log.DEBUG, "nf---in handler parcent--->");
                    break;
                case 0:
                    ToastUtil.show(context.getResources().getString(R.string.sending_fail));
                    break;
            }
        }
    };
    /**
     * 邀请对话框
     */
    public DialogManager inviteDialog;
    public PopupListBuilder inviteReasonDialog;
    /**
     * Shown for rooms that require verification when the user is not the owner. The typed reason
     * and the selected jids go to the invite request on a worker thread. The result is posted as 1
     * for success, 0 for refused and -1 for no network.
     */
    public View.OnClickListener inviteConfirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTrace.onClickStart(v);
            try {
                inviteDialog.dismiss();
                final String reason = inviteReasonDialog.getEditText();
                showProgressDialog(getResources().getString(R.string.modifing));

                new Thread() {
                    @Override
                    public void run() {
                        if (NetworkUtil.isNetworkAvailable(context)) {
                            boolean result = new RoomService().inviteToRoom(new RequestParams(), roomId, getLoginConfig().getUsername(), selectedJids, reason);
                            Logger.log(Log.DEBUG, "pr  roomInvite---result-->" + result);

                            if (result) {
                                inviteResultHandler.sendEmptyMessage(1);
                            } else { //邀请失败
                                inviteResultHandler.sendEmptyMessage(0);
                            }
                        } else {
                            inviteResultHandler.sendEmptyMessage(-1);
                        }
                    }
                }.start();
            } finally {
                ClickTrace.onClickEnd();
            }
        }
    };
    /**
     * Only a successful invite closes the screen; on any other result, the progress dialog closes
     * and the selection stays so the user can retry.
     */
    public Handler inviteResultHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            //关闭进度框
            dismissProgressDialog();
            if (msg.what == 1) {
                finish();
            }
        }
    };
    public View.OnClickListener inviteCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTrace.onClickStart(v);
            try {
                inviteDialog.dismiss();
            } finally {
                ClickTrace.onClickEnd();
            }
        }
    };
    /**
     * 移除弹出框
     */
    public View.OnClickListener removeTagListener = new View.OnClickListener() {

        // The delete button's tag holds the jid set in onItemClick; the jid is removed from both
        // selectedMap and selectedJids so the strip and the list's ticks stay in step.
        @Override
        public void onClick(View v) {
            ClickTrace.onClickStart(v);
            try {
                if (overlayHelper != null) {
                    overlayHelper.dismiss();
                }
                String string = (String) v.getTag();

                int indexOfJid = selectedJids.indexOf(string);

                //移除MAP和数据源对象
                selectedMap.remove(string);
                removeSelectedAt(indexOfJid);

                //更新列表对勾
                contactsAdapter.notifyDataSetChanged();
            } finally {
                ClickTrace.onClickEnd();
            }
        }
    };
    /**
     * 退出提示框
     */
    public DialogInterface.OnClickListener exitCancelListener = new DialogInterface.OnClickListener() {
        // Closes the screen and discards the selection.
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };
    /**
     * Only dismisses the dialog, so the screen and its selection stay.
     */
    public DialogInterface.OnClickListener exitConfirmListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialogManager.dismiss();
        }
    };
    public String notifyValue;
    /**
     * msg.obj is the peer's VCardInfo. When the app is already in a SIP call, only a toast is
     * shown. Otherwise the call is recorded in CallManager, the peer is sent an audio-call notice,
     * and the call screen opens with the peer's SIP number.
     */
    public Handler sipCallHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    VCardInfo currentVCardInfo = (VCardInfo) msg.obj;
                    if (currentVCardInfo != null) {
                        Logger.log(Log.DEBUG, "bt---對方號碼" + currentVCardInfo.getSipNumber());
                        if (AppContext.isInSiplCall) {
                            ToastUtil.show(AppContext.getAppContext().getResources().getString(R.string.has_in_call));
                        } else {
                            sentAnalyticsEvent("P1_SipCall");
                            CallManager.getInstance().setCallInfo(StringUtil.parseName(singleJid), false, context, "");
                            AppContext.sendMsgToUser("sip_audioCall", singleJid, "", "sip");

                            Intent intent = new Intent(context, SipCallScreenActivity.class);
                            intent.putExtra("from", "call");
                            intent.putExtra("userJid", singleJid);
                            intent.putExtra("contact", currentVCardInfo.getSipNumber());
                            startActivity(intent);
                            finish();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Saves the list fetched by loadFactoryList to the DAO and then rebuilds the lists from the
     * DAO, so the screen always shows the stored data.
     */
    public Handler factoryDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Object ssObject = msg.obj;
                    if (ssObject != null) {
                        List<FactoryServiceBean> dataList = (List<FactoryServiceBean>) ssObject;
                        FactoryServiceDao.getInstance(context).saveAll(dataList);
                        refreshFactoryList();
                    }
                    break;
            }
        }
    };

    /**
     * Binds only while no interface is held; the flag is OR-ed, so an earlier successful bind
     * stays recorded even if this call's bind fails.
     */
    public void bindOpenService() {
        if (openService == null) {
            Intent intent = new Intent(this, OpenService.class);
            serviceBound |= bindService(intent, openServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Sends content passed in through this activity's own intent to jid. Three independent extras
     * are handled: a pdf link sent as an advertisement message, a plain string, and a file path.
     * When a note is present, each item is sent together with the note through forwardMsgList,
     * which is then cleared.
     */
    public final void handleIntentSend(String jid, String forwardNote) {
        if (getIntent() != null) {
            if (getIntent().getStringExtra("isFormPdf") != null) {

                String url = getIntent().getStringExtra("url");
                String filename = getIntent().getStringExtra("name");
                AdMessage messagePdf = new AdMessage(BaseMessage.MessageType.advertisement);
                if (filename != null) {
                    messagePdf.setName(filename);
                }
                if (url != null) {
                    messagePdf.setUrl(url);
                }

                // Item and note are queued and sent in order: with a note "hi", the pdf message
                // goes first and "hi" second.
                if (forwardNote != null && forwardNote.length() > 0) {
                    if (forwardMsgList == null) {
                        forwardMsgList = new ArrayList<String>();
                    }
                    forwardMsgList.add(messagePdf.toXml());
                    forwardMsgList.add(forwardNote);
                    for (String msg : forwardMsgList) {
                        SendMsgService.sendMessage(context, msg, jid);
                    }
                    forwardMsgList.clear();
                } else {
                    SendMsgService.sendMessage(this, messagePdf.toXml(), jid);
                }
            }
            // The string extra is sent as is; it is treated as an already built message payload.
            if (getIntent().getStringExtra("string_extra") != null) {
                String msg = getIntent().getStringExtra("string_extra");
                this.targetJid = jid;
                if (forwardNote != null && forwardNote.length() > 0) {
                    if (forwardMsgList == null) {
                        forwardMsgList = new ArrayList<String>();
                    }
                    forwardMsgList.add(msg);
                    forwardMsgList.add(forwardNote);
                    for (String sendMsg : forwardMsgList) {
                        SendMsgService.sendMessage(context, sendMsg, jid);
                    }
                    forwardMsgList.clear();
                } else {
                    SendMsgService.sendMessage(context, msg, jid);
                }
            }

            // isExternal keeps its current value when the extra is missing.
            if (getIntent().getStringExtra("filePath") != null) {
                filePath = getIntent().getStringExtra("filePath");
                isExternal = getIntent().getBooleanExtra("isExternal", isExternal);
                targetJid = jid;
                Logger.log(Log.DEBUG, "nf---filePath----------filePath---->" + filePath);
                // The MIME type decides the path. A still image is copied to the cache with a
                // base64 JPEG thumbnail at quality 50, a gif is copied into the files directory as
                // a gif message, and a video gets a thumbnail. Any other file is uploaded, or an
                // earlier upload's uuid is reused.
                String fileType = FileUtil.getMimeType(filePath);
                String msg = null;
                Logger.log(Log.DEBUG, "do====RepeatMessageActivity.handler.getFileType:" + fileType);
                if (fileType.contains("image")) {
                    if (filePath.endsWith(".gif") == false) {
                        File file = new File(filePath);
                        try {
                            InputStream fis = new FileInputStream(file);
                            byte[] in = new byte[(int) file.length()];
                            fis.read(in);
                            fis.close();
                            Bitmap bitPic = decodeFile(file);
                            MediaMessage messageImage = new MediaMessage(BaseMessage.MessageType.image);
                            messageImage.setFrom(StringUtil.toFullJid(getLoginConfig().getUsername()));
                            // The copy keeps the original file name: "/x/photo.jpg" goes to the
                            // image folder under the cache path as "/photo.jpg".
                            String tempPath = AppConfig.cachePath + File.separator + ImageLoader2.imageFolder + filePath.substring(filePath.lastIndexOf("/"));
                            Logger.log(Log.DEBUG, "do===RepeatMessageActivity.tempPath=" + tempPath);
                            FileUtil.copyFile(filePath, tempPath);
                            messageImage.setPath(tempPath);
                            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                            bitPic.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
                            String bitmapToString = StringUtils.encodeBase64(outStream.toByteArray());
                            messageImage.setThumbnail(bitmapToString);
                            msg = messageImage.toXml();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            ToastUtil.show(context.getResources().getString(R.string.sending_fail));
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtil.show(context.getResources().getString(R.string.sending_fail));
                        }
                    } else {
                        //发送GIF
                        String date = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
                        // Colons in the time stamp become dashes, so the file name becomes
                        // "chat_<user>_<stamp>.gif" with no ':' in it.
                        date = date.replace(':', '-');
                        String newFileName = "chat_" + StringUtil.parseName(targetJid) + "_" + date + ".gif";
                        String resultFilename = context.getFilesDir().getAbsolutePath() + File.separator + ImageLoader2.imageFolder + File.separator + newFileName;
                        File toSendFile = new File(resultFilename);
                        FileUtil.copyToFile(filePath, toSendFile);
                        EmojiMessage cMessage = new EmojiMessage();
                        cMessage.setType(BaseMessage.MessageType.gif);
                        cMessage.setPath(resultFilename);
                        cMessage.setFrom(StringUtil.toFullJid(getLoginConfig().getUsername()));
                        cMessage.setSourceType(1);
                        msg = cMessage.toXml();
                    }

                } else if (fileType.contains("video")) {
                    File file = new File(filePath);
                    try {
                        Logger.log(Log.DEBUG, "do====RepeatMessageActivity.video duration " + videoDuration);
                        Bitmap bmp = ImageLoader2.getVideoThumbnail(filePath);
                        // When no thumbnail can be made, msg stays null and no video message is
                        // sent.
                        if (bmp != null) {
                            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                            bmp.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
                            String bitmapToString = StringUtils.encodeBase64(outStream.toByteArray());
                            MediaMessage messageVideo = new MediaMessage();
                            messageVideo.setFrom(StringUtil.toFullJid(getLoginConfig().getUsername()));
                            messageVideo.setThumbnail(bitmapToString);
                            messageVideo.setPath(filePath);
                            messageVideo.setType(BaseMessage.MessageType.video);
                            messageVideo.setDuration(videoDuration);
                            messageVideo.setFileSize(file.length());
                            msg = messageVideo.toXml();
                        }
                        InputStream fis = new FileInputStream(file);
                        byte[] in = new byte[(int) file.length()];
                        fis.read(in);
                        fis.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-empty pdfuuid means the file is already on the server, so the upload
                    // is skipped and handled as a finished upload. An empty uuid sends nothing,
                    // and a missing one starts a new upload.
                    String uuid = getIntent().getStringExtra("pdfuuid");
                    Logger.log(Log.DEBUG, "do====RepeatMessageActivity==" + uuid);
                    if (uuid != null) {
                        if (!uuid.isEmpty()) {
                            Message message = new Message();
                            message.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putString("uuid", uuid);
                            message.setData(bundle);
                            fileUploadHandler.sendMessage(message);
                        }
                    } else {
                        FileUploader.upload(filePath, getLoginConfig().getUsername(), 11, fileUploadHandler, true);
                    }
                }

                // Only the image, gif and video paths set msg; other files are sent later by
                // fileUploadHandler.
                if (msg != null) {
                    Logger.log(Log.DEBUG, "do====RepeatMessageActivity.filetype image or video content!=null");
                    if (forwardNote != null && forwardNote.length() > 0) {
                        if (forwardMsgList == null) {
                            forwardMsgList = new ArrayList<String>();
                        }
                        forwardMsgList.add(msg);
                        forwardMsgList.add(forwardNote);
                        for (String sendMsg : forwardMsgList) {
                            SendMsgService.sendMessage(context, sendMsg, jid);
                        }
                        forwardMsgList.clear();
                        leaveToFriend = true;
                    } else {
                        SendMsgService.sendMessage(context, msg, jid);
                    }
                    Intent intent = new Intent("chat_send_msg");
                    intent.putExtra("leaveToFriend", leaveToFriend);
                    AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                    leaveToFriend = false;
                } else {
                    Logger.log(Log.DEBUG, "do====RepeatMessageActivity.filetype image or video content=null maybe !doctype");
                }
            }
        }
    }

    /**
     * Fetches the service numbers on a worker thread, and only when the network is up. A null or
     * empty result posts nothing, so the stored list stays in use.
     */
    public final void loadFactoryList() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            new Thread() {
                @Override
                public void run() {
                    CallNoteService s = new CallNoteService(context);
                    List<FactoryServiceBean> serviceBeans = s.getFactoryServices(new RequestParams());
                    if (serviceBeans != null && serviceBeans.size() > 0) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = serviceBeans;
                        factoryDataHandler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    /**
     * Builds the list from the current state: it shows the stored service numbers, sets the detail
     * button by mode, and creates the list adapter from isChooseMode and isMultiSelect. It also
     * binds the bottom strip to selectedJids. It has to run after initFromIntent, which sets these
     * values.
     */
    public void refreshTabViews() {
        refreshFactoryList();
        // The detail button shows for every mode except forward, card and SIP; card and SIP also
        // hide the avatar strip, and forward keeps whatever state it has.
        if (mode != MODE_FORWARD && mode != MODE_CARD && mode != MODE_SIPPHONE) {
            detailedListButton.setVisibility(View.VISIBLE);

        } else if (mode == MODE_CARD || mode == MODE_SIPPHONE) {
            detailedListButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        if (isChooseMode) {
            contactsAdapter = new ContactListAdapter(getApplication(), selectedMap, isMultiSelect, isChooseMode);
        } else {
            contactsAdapter = new ContactListAdapter(getApplication(), selectedMap, isMultiSelect);
        }
        contactsAdapter.setData(userList);
        contactsAdapter.setOnSelectListener(this);
        privateListView.setAdapter(contactsAdapter);
        sideBar.setShowString(letterIndexes);

        //底部选择栏初始化
        GridLayoutManager linearLayout = new GridLayoutManager(activityContext, 1, GridLayoutManager.HORIZONTAL, false);
        // A horizontal grid with one row makes the avatar strip a single scrolling line.
        recyclerView.setLayoutManager(linearLayout);
        // The head adapter is given the selectedJids list itself, so addSelectedJid and
        // removeSelectedAt only have to send notifications for the strip to update.
        contactsHeadAdapter = new ContactsHeadAdpter(selectedJids, this, this, this);
        recyclerView.setAdapter(contactsHeadAdapter);
        recyclerView.smoothScrollToPosition(selectedJids.size());
        // The format string gets the count: with 3, the toast shows the message filled with 3.
        if (leaveJobsCount > 0) {
            ToastUtil.show(String.format(getResources().getString(R.string.show_delete_leavejobs_number), leaveJobsCount));
        }
    }

    public void addTagViews() {
        // One chip is added per stored label; its id is tv_tag and its tag is the label name,
        // which onClick uses to open that label's member picker.
        List<String> labels = LabelDao.getInstance(context).getLabelNames();
        for (String label : labels) {
            TextView view = new TextView(context);
            view.setSingleLine(true);
            view.setLines(1);
            view.setEllipsize(TextUtils.TruncateAt.END);

            view.setText(label);
            view.setTag(label);
            view.setId(R.id.tv_tag);
            view.setTextColor(getResources().getColor(R.color.selrano_main_color_one));
            view.setTextSize(14);
            view.setMinWidth(49);
            view.setBackgroundResource(R.drawable.lab_btn_bg);
            view.setPadding(DensityUtil.dpToPx(getResources(), 10), DensityUtil.dpToPx(getResources(), 5), DensityUtil.dpToPx(getResources(), 10), DensityUtil.dpToPx(getResources(), 5));
            view.setOnClickListener(this);
            labelLayout.addView(view);
        }
    }

    /**
     * 处理控件
     */
    public void initViews() {
        // Finds every view and attaches the listeners. It must run before initFromIntent, which
        // changes bottomLayout, backButton, contactRadioGroup and titleView.
        factoryNameTextView = (TextView) findViewById(R.id.factoryName);
        areaTextView = (TextView) findViewById(R.id.country_area);
        factoryCodeListView = (ExpandableListView) findViewById(R.id.factory_code_listview);
        factoryServiceListView = (ListView) findViewById(R.id.factoryservice_listview);
        // The number rows carry their bean as the tag of telNumTv. The dialled number is the
        // factory code followed by the tel, so code "12" and tel "3456" give "123456".
        factoryServiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClickTrace.onItemClickStart(view, position);
                try {
                    TextView telNumTv = view.findViewById(R.id.telNumTv);
                    FactoryServiceBean bean = (FactoryServiceBean) telNumTv.getTag();
                    if (bean != null) {
                        Logger.log(Log.DEBUG, "kd1010===bean==getFactoryCode==" + bean.getFactoryCode() + "==tel==" + bean.getTel());
                        String tel = bean.getFactoryCode() + bean.getTel();
                        if (StringUtil.isNotEmpty(tel)) {
                            // StringUtil picks a call type from the number and formats it for that
                            // type; the raw concatenation is what the call screen gets as
                            // "contact".
                            int callType = StringUtil.getCallType(tel);
                            String number = StringUtil.formatNumber(tel, callType);
                            VCardInfo currentVCardInfo = VCardManager.getInstance(getAppContext()).findByTel(tel);
                            // A number that belongs to the user's own account shows an alert and
                            // returns without finishing the screen.
                            if (currentVCardInfo != null && StringUtil.isNotEmpty(currentVCardInfo.getJid()) && StringUtil.parseName(currentVCardInfo.getJid()).equalsIgnoreCase(AccountHelper.getInstance(getAppContext()).getUsername())) {
                                ToastUtil.showAlert(getAppContext().getResources().getString(R.string.sip_cannot_call_myself));
                                return;
                            } else {
                                // The peer's jid goes into CallManager when the number maps to a
                                // vcard that has one; otherwise the call is set up by number only.
                                if (currentVCardInfo != null) {
                                    if (StringUtil.isNotEmpty(currentVCardInfo.getJid())) {
                                        CallManager.getInstance().setCallInfo(StringUtil.parseName(currentVCardInfo.getJid()), false, getAppContext(), number);
                                    } else {
                                        CallManager.getInstance().setCallInfo("", false, getAppContext(), number);
                                    }
                                } else {
                                    CallManager.getInstance().setCallInfo("", false, getAppContext(), number);
                                }
                                // 开启sip音频界面
                                MobclickAgent.onEvent(AppContext.getAppContext(), "P1_SipCall");
                                Intent intent = new Intent(AppContext.getAppContext(), SipCallScreenActivity.class);
                                intent.putExtra("from", "call");
                                if (currentVCardInfo != null && StringUtil.isNotEmpty(currentVCardInfo.getJid())) {
                                    if (StringUtil.isNotEmpty(currentVCardInfo.getJid())) {
                                        intent.putExtra("userJid", currentVCardInfo.getJid());
                                    }
                                }
                                intent.putExtra("contact", tel);
                                intent.putExtra("call_type", callType);
                                // The call screen is started from the application context, which
                                // needs NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                AppContext.getAppContext().startActivity(intent);
                            }
                        }
                        // The screen closes after any tap on a row with a bean, including one
                        // whose number turned out empty.
                        finish();
                    }
                } finally {
                    ClickTrace.onItemClickEnd();
                }
            }
        });
        factoryDropIcon = (ImageView) findViewById(R.id.select_factory_dropicon);
        selectFactoryLayout = (LinearLayout) findViewById(R.id.select_factory_ll);
        selectFactoryLayout.setOnClickListener(factoryToggleListener);
        privateContactsUnderline = findViewById(R.id.private_contacts_underLine);
        factoryServiceUnderline = findViewById(R.id.factory_service_underLine);
        privateContactsLayout = (LinearLayout) findViewById(R.id.private_contacts_layout);
        factoryServiceLayout = (LinearLayout) findViewById(R.id.factory_service_layout);
        privateContactsOpt = (LinearLayout) findViewById(R.id.private_contacts_opt);
        privateContactsOpt.setOnClickListener(privateTabListener);
        factoryServiceOpt = (LinearLayout) findViewById(R.id.factory_service_opt);
        factoryServiceOpt.setOnClickListener(factoryTabListener);

        contactRadioGroup = (RadioGroup) findViewById(R.id.contact_radiogroup);
        contactRadioGroup.setOnCheckedChangeListener(this);
        detailedListButton = (TextView) findViewById(R.id.detailed_list_btn);
        privateRadioButton = (RadioButton) findViewById(R.id.radio_private);
        detailedListButton.setOnClickListener(this);
        contactRadioGroup.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        privateListView = (ListView) findViewById(R.id.listview_private);

        /** 滑动输入法有关的事件 **/
        searchEditText = (SearchEditText) findViewById(R.id.etdata);
        searchEditText.setVisibility(View.VISIBLE);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnFocusChangeListener(this);

        searchEditText.setOnEditorActionListener(this);
        searchEditText.setHint(getResources().getString(R.string.search));

        SpannableString ss = new SpannableString(getResources().getString(R.string.enter_phone));
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        searchCancelImage = (ImageView) findViewById(R.id.search_cancel);
        searchCancelImage.setOnClickListener(this);

        centerTextView = (TextView) findViewById(R.id.centertvshow);
        sideBar = (SideBar) findViewById(R.id.side_bar);
        sideBar.setVisibility(View.VISIBLE);
        sideBar.setOnLetterTouchListener(this);
        tagLayout = (LinearLayout) findViewById(R.id.ll_tag);
        labelLayout = (FlowLayout) findViewById(R.id.labellayout);
        labelLayout.setOnClickListener(this);
        mainFrameLayout = (FrameLayout) findViewById(R.id.fl_main);
        tagLayout.setOnClickListener(this);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        emptyLayout.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_bottom);
        submitButton = (Button) findViewById(R.id.submit_choose);
        dismissButton = (Button) findViewById(R.id.button_dismiss);
        // The dismiss button closes the screen without setting a result here.
        dismissButton.setOnClickListener((view) -> {
            ClickTrace.onClickStart(view);
            try {
                finishActivity(view);
            } finally {
                ClickTrace.onClickEnd();
            }
        });
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        submitButton.setOnClickListener(this);
        backButton = (ImageButton) findViewById(R.id.title_back);
    }

    /**
     * 添加选择底部头像
     */
    public void addSelectedJid(String jid) {
        // Appends to the shared list, updates the confirm count, and scrolls the strip to its end
        // so the new avatar is visible.
        selectedJids.add(jid);
        updateConfirmButton(selectedJids.size());
        contactsHeadAdapter.notifyItemInserted(contactsHeadAdapter.getItemCount());
        recyclerView.smoothScrollToPosition(contactsHeadAdapter.getItemCount());
    }


    /**
     * 批量添加选择底部头像
     */
    public void addSelectedJids(List<String> jids) {
        // The bulk form of addSelectedJid, used when the label picker returns several members at
        // once.
        selectedJids.addAll(jids);
        updateConfirmButton(selectedJids.size());
        contactsHeadAdapter.notifyItemRangeInserted(contactsHeadAdapter.getItemCount(), jids.size());
        recyclerView.smoothScrollToPosition(contactsHeadAdapter.getItemCount());
    }

    /**
     * Rebuilds the area groups from the DAO and picks the initial factory code. The default is the
     * first bean of the first group. It is replaced by the code of the user's own service code
     * when known, and otherwise by the service that owns the user's phone number. The number list
     * is then loaded for the chosen code.
     */
    public final void refreshFactoryList() {
        LinkedHashMap<String, List<FactoryServiceBean>> mapBeans = FactoryServiceDao.getInstance(context).getFactoryMap();
        // A null map leaves the previous lists unchanged rather than emptying them.
        if (mapBeans != null) {
            factoryNames.clear();
            factoryGroupBeans.clear();
            for (Map.Entry<String, List<FactoryServiceBean>> entry : mapBeans.entrySet()) {
                // The map key is the group's area title; the first one is shown as the default
                // area.
                String key = entry.getKey().toString();
                factoryNames.add(key);
                List<FactoryServiceBean> list = entry.getValue();
                factoryGroupBeans.add(list);
            }
        }
        String selectFactoryCode = "";
        if (factoryNames.size() > 0) {
            String areaName = factoryNames.get(0);
            areaTextView.setText(areaName);
            if (factoryGroupBeans.size() > 0 && factoryGroupBeans.get(0).size() > 0) {
                String factoryName = getFactoryByLang(factoryGroupBeans.get(0).get(0)) + factoryGroupBeans.get(0).get(0).getFactoryCode();
                selectFactoryCode = factoryGroupBeans.get(0).get(0).getFactoryCode();
                factoryNameTextView.setText(factoryName);
            }
        }
        // The user's own vcard can override the default choice, so the screen starts on the user's
        // own service.
        VCardInfo mMyVCard = VCardManager.getInstance(context).getVCardByJid(StringUtil.toJid(getLoginConfig().getUsername()));
        if (mMyVCard != null) {
            String selectedInfoCode = mMyVCard.getServiceCode();
            if (StringUtil.isNotEmpty(selectedInfoCode)) {
                FactoryServiceBean selectedServiceInfo = FactoryServiceDao.getInstance(context).findByServiceCode(selectedInfoCode);
                if (selectedServiceInfo != null) {
                    selectFactoryCode = selectedServiceInfo.getFactoryCode();
                    areaTextView.setText(getAreaByLang(selectedServiceInfo));
                    factoryNameTextView.setText(getFactoryByLang(selectedServiceInfo));
                } else {//备用 校验一下电话号码 看是否在缓存中
                    String myTel = mMyVCard.getTel();
                    if (StringUtil.isNotEmpty(myTel)) {
                        FactoryServiceBean matchServiceInfo  = FactoryServiceDao.getInstance(context).findByTel(myTel);
                        if (matchServiceInfo != null) {
                            selectFactoryCode = matchServiceInfo.getFactoryCode();
                            areaTextView.setText(getAreaByLang(matchServiceInfo));
                            factoryNameTextView.setText(getFactoryByLang(matchServiceInfo));
                        }
                    }
                }
            }
        }

        Logger.log(Log.DEBUG, "kd1010====dropListAdapter==" + factoryDropAdapter + "==mapBeans==" + mapBeans);
        // The first call creates the drop-down adapter; later calls reuse it because the same list
        // objects were refilled in place.
        if (factoryDropAdapter == null) {
            factoryDropAdapter = new UserManager(context, factoryNames, factoryGroupBeans, factoryItemListener);
            factoryDropAdapter.setSelectedCode(selectFactoryCode);
            factoryCodeListView.setAdapter(factoryDropAdapter);
        } else {
            factoryDropAdapter.setSelectedCode(selectFactoryCode);
            factoryDropAdapter.notifyDataSetChanged();
        }
        // All groups are expanded and kept that way by the group-click handler below.
        for (int i = 0; i < factoryNames.size(); i++) {
            factoryCodeListView.expandGroup(i);
        }
        factoryCodeListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (parent.isGroupExpanded(groupPosition)) {
                    return true;
                }
                return false;
            }
        });
        // factoryAreaTelBeans holds only the numbers of the selected code; with an empty code the
        // DAO is asked for "".
        factoryAreaTelBeans = FactoryServiceDao.getInstance(context).getTelsByFactoryCode(selectFactoryCode);
        Logger.log(Log.DEBUG, "kd1010====factoryServiceTelsAdapter==" + factoryServiceTelsAdapter + "==selectFactoryCode==" + selectFactoryCode + "==factoryAreaTelBeans==" + factoryAreaTelBeans.size());
        if (factoryServiceTelsAdapter == null) {
            factoryServiceTelsAdapter = new FactoryTelAdapter(this, factoryAreaTelBeans);
            factoryServiceListView.setAdapter(factoryServiceTelsAdapter);
        } else {
            factoryServiceTelsAdapter.setData(factoryAreaTelBeans);
        }
    }

    /**
     * Loads the numbers for one factory code into the number list, creating the adapter on first
     * use and otherwise handing it the new data.
     */
    public final void refreshFactoryAreaTelsFor(String selectFactoryCode) {
        factoryAreaTelBeans = FactoryServiceDao.getInstance(context).getTelsByFactoryCode(selectFactoryCode);
        Logger.log(Log.DEBUG, "kd1010====factoryServiceTelsAdapter==" + factoryServiceTelsAdapter + "==selectFactoryCode==" + selectFactoryCode + "==factoryAreaTelBeans==" + factoryAreaTelBeans.size());
        if (factoryServiceTelsAdapter == null) {
            factoryServiceTelsAdapter = new FactoryTelAdapter(this, factoryAreaTelBeans);
            factoryServiceListView.setAdapter(factoryServiceTelsAdapter);
        } else {
            factoryServiceTelsAdapter.setData(factoryAreaTelBeans);
        }
    }

    /**
     * 删除底部头像
     */
    public void removeSelectedAt(int position) {
        // The index in selectedJids is the strip adapter's position because both share the same
        // list.
        selectedJids.remove(position);
        updateConfirmButton(selectedJids.size());
        contactsHeadAdapter.notifyItemRemoved(position);
    }


    /**
     * 删除底部头像
     */
    public void removeSelectedJid(String jid) {
        // Looks up the jid's position and removes it through removeSelectedAt.
        removeSelectedAt(selectedJids.indexOf(jid));
    }

    /**
     * Writes the selected count into the confirm button. When coming from tag detail, the
     * pre-added current user is not counted, so 3 entries show "(2)". Forward mode with more than
     * one target and an empty search box shows the build-group label; zero shows plain confirm.
     */
    public void updateConfirmButton(int size) {
        if (fromTagDetailActivity.equals("fromdTagDetailActivity")) {
            size--;
        }
        if (size > 0) {
            //是否来自转发
            if (mode == MODE_FORWARD && isMultiSelect && !canMultiSelect && size > 1 && searchEditText.getText().toString().trim().length() <= 0) {
                submitButton.setText(getString(R.string.build_group) + "(" + size + ")");
            } else {
                submitButton.setText(getString(R.string.confirm) + "(" + size + ")");
            }

        } else {
            submitButton.setText(context.getResources().getString(R.string.confirm));
        }
    }

    /**
     * 返回选择结果
     */
    public void returnSelectedResult() {
        // Returns result code 200 with "members" and "usernames", two lists aligned by index, each
        // name taken from the jid's display name.
        Intent intent = new Intent();
        intent.putStringArrayListExtra("members", selectedJids);
        ArrayList<String> names = new ArrayList<>();
        for (String jid : selectedJids) {
            String name = UserDao.getInstance(context).getDisplayName(jid);
            names.add(name);
        }
        intent.putStringArrayListExtra("usernames", names);
        setResult(200, intent);
        finish();
    }

    /**
     * The 10196 result is set first, so the caller gets it whichever way the screen closes. Search
     * mode is left first; otherwise a non-empty selection asks for confirmation before leaving,
     * and an empty one closes at once.
     */
    public void back() {
        setResult(10196);
        if (isSearching) {
            isSearching = false;
            searchEditText.setText(null);
            tagLayout.setVisibility(View.GONE);
            mainFrameLayout.setVisibility(View.VISIBLE);
            currentTab = 0;
            privateRadioButton.setChecked(true);
            //通知刷新数据
            getSupportLoaderManager().restartLoader(0, null, ContactsSelectForSipActivity.this);
            //清除焦点
            searchEditText.clearFocus();

            //隐藏输入法
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else if (selectedJids != null && selectedJids.size() > 0) {
            dialogManager.showConfirmDialog("", context.getResources().getString(R.string.exit_confim), context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), exitCancelListener, exitConfirmListener);
        } else {
            finish();
        }
    }

    /**
     * Fills the forward dialog. Its tip counts the messages: a combined forward uses the list
     * size, a one-by-one forward uses the size or 1 when there is no list. A cover containing
     * "http" loads from the network and any other cover from a file, with coverResId used when
     * there is no URL. forType replaces the tip text when it is set.
     */
    public final void showForwardDialog(final ArrayList<String> selectedJids, ArrayList<String> forwardMsgList, boolean isMultiSelect) {
        forwardDialog = new ForwardDialog(this);
        forwardDialog.show();
        forwardDialog.setMembers(selectedJids, isMultiSelect);
        if (isCombineForward) {
            forwardDialog.tipsText.setText(String.format(context.getResources().getString(R.string.combine_forward_tips), forwardMsgList.size()));
        } else {
            forwardDialog.tipsText.setText(String.format(context.getResources().getString(R.string.onebyone_forward_tips), forwardMsgList != null ? forwardMsgList.size() : 1));
        }
        if ((coverResId != 0) || (coverUrl != null && !coverUrl.isEmpty())) {
            if (coverUrl != null && !coverUrl.isEmpty()) {
                if (coverUrl.contains("http")) {
                    ImageLoader.loadUrl(context, coverUrl, forwardDialog.coverImage);
                } else {
                    ImageLoader.loadFile(context, coverUrl, forwardDialog.coverImage);
                }
            } else {
                forwardDialog.coverImage.setImageResource(coverResId);
            }
        } else {
            forwardDialog.coverImage.setVisibility(View.GONE);
        }
        if (forType != null && !forType.isEmpty()) {
            forwardDialog.tipsText.setText(forType);
        }
        if (forName != null && !forName.isEmpty()) {
            forwardDialog.nameText.setTextString(forName);
        } else {
            forwardDialog.nameText.setVisibility(View.GONE);
        }
        // isMultiSelect here is the parameter: several targets go through group creation, a single
        // target is sent to directly.
        if (isMultiSelect) {
            forwardDialog.confirmButton.setOnClickListener(forwardConfirmListener);
        } else {
            forwardDialog.confirmButton.setOnClickListener(singleForwardListener);
        }
        forwardDialog.cancelButton.setOnClickListener(forwardCancelListener);
    }

    /**
     * 发送选择的消息
     */
    public final void sendSelectedMessages(final ArrayList<String> members) {
        // Runs on a worker thread and needs openService bound, which only the chat and forward
        // modes do. With a room it invites the members and posts 2 or 3. Without one it creates a
        // room, posts 0 or 1, and any exception posts 3.
        showProgressDialog(context.getResources().getString(R.string.processing));
        new Thread() {
            public void run() {
                try {
                    if (openService.isConnected()) {
                        if (roomId != null && !"".equals(roomId)) {
                            if (openService.inviteMembers(roomId, null, members, "", "", false)) {
                                submitHandler.sendEmptyMessage(2);
                            } else {
                                submitHandler.sendEmptyMessage(3);
                            }
                        } else {
                            isGroupCreated = true;
                            // The new room jid is the lowercased user name, an underscore, a
                            // generated id, then "@conference." and the server domain: user
                            // "User1" gives "user1_<id>@conference.<domain>".
                            String user = getLoginConfig().getUsername().toLowerCase(Locale.ENGLISH);
                            roomId = user + "_" + StringUtil.generateId();
                            roomId = roomId + "@conference." + AppConfig.serverDomain;
                            String password = getLoginConfig().getPassword();
                            // The creator is taken out of the invite list; in chat mode the member
                            // list comes from selectedMap's keys, which include the creator.
                            members.remove(StringUtil.toJid(user));

                            // The final true flag is passed only on the new-room path, together
                            // with the user's password, the request number and the message.
                            if (openService.inviteMembers(roomId, password, members, requestNumberValue, webViewMessage, true)) {
                                // A request number triggers a notify call on another thread, made
                                // only when publicId is also present.
                                if (StringUtil.isNotEmpty(requestNumberValue)) {
                                    if (NetworkUtil.isNetworkAvailable(context)) {
                                        Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                contacterController = new VCardService(context);
                                                if (contacterController != null && publicId != null) {
                                                    contacterController.sendNotify(new RequestParams(), requestNumber, roomId, 1, publicId, notifyValue);
                                                }
                                            }
                                        });
                                        thread.start();
                                    }
                                }
                                Logger.log(Log.DEBUG, "gc-----chattingSingleJid----p862---->" + chattingJid);
                                //群聊邀请进入到单聊
                                if (isGroupCreated && !TextUtils.isEmpty(chattingJid)) {
                                    // When the group grew out of a single chat, that chat's peer
                                    // is sent an invite notice.
                                    final SingleChatService sender = new SingleChatService();
                                    if (NetworkUtil.isNetworkAvailable(context)) {
                                        new Thread() {
                                            public void run() {
                                                sender.sendInvite(new RequestParams(), StringUtil.toJid(getLoginConfig().getUsername()), chattingJid);
                                            }
                                        }.start();
                                    }
                                }
                                // 判断是否有预留信息
                                if (StringUtil.isNotEmpty(webViewMessage)) {
                                    // 留言信息
                                    if (webViewMessage.contains("<TYPE>" + "theme" + "</TYPE>")) {
                                        // 企业主题文件
                                        IMMessage theme = new IMMessage();
                                        // A message with the theme TYPE marker is stored as type 5
                                        // with its raw content; any other message is stored as
                                        // type 0, from the admin, prefixed with the discussion
                                        // title.
                                        theme.setTo(roomId);
                                        theme.setContent(webViewMessage);
                                        theme.setTime(NetworkUtil.getServerTime());
                                        theme.setType(5);
                                        theme.setStatus(1);
                                        ChatManager.getInstance(context).saveMessage(theme);
                                    } else {
                                        // 欢迎留言信息
                                        IMMessage admin = new IMMessage();
                                        admin.setTo(roomId);
                                        admin.setFromName(context.getString(R.string.admin));
                                        admin.setFrom("admin");
                                        admin.setContent(context.getString(R.string.discuss_title) + ": " + webViewMessage);
                                        admin.setTime(NetworkUtil.getServerTime());
                                        admin.setType(0);
                                        admin.setStatus(1);
                                        ChatManager.getInstance(context).saveMessage(admin);
                                    }
                                }
                                // Success is posted only after the local messages are saved, so
                                // the chat screen opened by submitHandler shows them.
                                submitHandler.sendEmptyMessage(0);
                            } else {
                                submitHandler.sendEmptyMessage(1);
                            }
                        }
                    } else {
                        submitHandler.sendEmptyMessage(3);
                    }
                } catch (RemoteException e) {
                    submitHandler.sendEmptyMessage(3);
                    e.printStackTrace();
                } catch (Exception e) {
                    submitHandler.sendEmptyMessage(3);
                    e.printStackTrace();
                }
                super.run();
            }
        }.start();
    }

    /**
     * 隐藏等待框
     */
    public final void dismissProgressDialog() {
        // The same DialogHelper shows the exit confirmation, so this call also closes whatever
        // dialog it is showing.
        if (dialogManager != null) {
            dialogManager.dismiss();
        }
    }

    /**
     * Unbinds whenever a bind was made, connected or not.
     */
    public void unbindOpenService() {
        if (serviceBound) {
            unbindService(openServiceConnection);
            serviceBound = false;
        }
    }

    /**
     * 取得值等于type的key
     *
     * @param type
     * @return
     */

    public List<String> getKeys(Boolean type) {
        // Collects the keys whose value equals type: with {a: true, b: false} and TRUE the result
        // is [a].
        ArrayList<String> keysList = new ArrayList<String>();
        Logger.log(Log.DEBUG, "wm----------getKeys----------map---" + selectedMap.toString());
        for (Map.Entry<String, Boolean> entry : selectedMap.entrySet()) {
            //当值满足条件时
            if (type.equals(entry.getValue())) {
                keysList.add(entry.getKey());
            }
        }
        return keysList;
    }

    /**
     * Reads the launching intent's extras, which must be present. It sets the mode, the limits,
     * the forward payload and the preset members, then adjusts the UI per mode. It runs after
     * initViews and before refreshTabViews, since it changes views that initViews finds and sets
     * isMultiSelect and isChooseMode for the adapter.
     */
    public void initFromIntent() {
        Bundle data = getIntent().getExtras();

        //获取消息来源
        fromSelranoActivity = data.getString("fromSelranoActivity", "");
        fromGroupChatActivity = data.getString("fromGroupChatActivity", "");
        fromTagDetailActivity = data.getString("fromdTagDetailActivity", "");

        //是否来自emoji
        isFromEmoji = data.getBoolean("isFromEmoji", false);

        forwardMsgList = data.getStringArrayList("forwardMsgList");
        isCombineForward = data.getBoolean("isCombineForward", false);
        coverUrl = data.getString("for_cover");
        // When the screen is opened from one of these three places, the current user becomes
        // selectedJids[0]; onItemClick protects that entry and the submit checks expect it.
        if (fromSelranoActivity.equals("fromSelranoActivity") || fromGroupChatActivity.equals("fromGroupChatActivity") || fromTagDetailActivity.equals("fromdTagDetailActivity")) {
            selectedJids.add(StringUtil.buildJid(AccountHelper.getInstance(context).getUsername(), AccountHelper.getInstance(context).getDomain()));
        }
        forType = data.getString("for_type");
        // When the first forwarded message is an image or video with a URL, that URL becomes the
        // dialog cover and the type label becomes the picture string.
        if (forwardMsgList != null && !forwardMsgList.isEmpty() && StringUtil.isNotEmpty(forwardMsgList.get(0))) {
            String forStr = forwardMsgList.get(0);
            BaseMessage iMMessage = MessageParser.parse(forStr);
            if (iMMessage != null) {
                if (iMMessage.getType() == BaseMessage.MessageType.image || iMMessage.getType() == BaseMessage.MessageType.video) {
                    MediaMessage imageMassage = (MediaMessage) iMMessage;
                    if (StringUtil.isNotEmpty(imageMassage.getImageUrl())) {
                        coverUrl = imageMassage.getImageUrl();
                        forType = getString(R.string.fa_picture);
                    }
                }
            }
        }
        // "for_cover" is read both as a string and as an int; Bundle returns the default for the
        // one whose type does not match, so only the one supplied takes effect.
        coverResId = data.getInt("for_cover", 0);
        forName = data.getString("for_name");
        mode = data.getInt(SELECT_MODE, MODE_CHAT);
        limit = data.getInt(LIMIT, -1);
        canMultiSelect = data.getBoolean(CANMULTISELECT, false);
        // memberLimit reads the same LIMIT key as limit but defaults to 100, so with no extra,
        // taps have no cap but submit allows at most 100.
        memberLimit = data.getInt(LIMIT, 100);
        leaveJobsCount = data.getInt("leavejobsnum", 0);
        hiddenOrg = data.getBoolean(HIDDEN_ORG, false);
        // With no organisation users, the group tab is hidden whatever the extra says.
        if (UserDao.getInstance(context).getOrgUsers().size() == 0) {
            hiddenOrg = true;
        }
        isToast = data.getBoolean("isToast", isToast);
        //获取标题
        title = data.getString(TITLE);
        if (!TextUtils.isEmpty(title)) {
            initTopBar(title);
        }
        //根据模式初始化界面
        switch (mode) {
            // A chat without a room puts the current user into selectedMap as unchecked, so one
            // picked contact gives a map size of 2, which the submit two-person check relies on.
            case MODE_CHAT:  //聊天
                roomId = data.getString(ROOM);
                chattingJid = data.getString("chattingJid");
                if (TextUtils.isEmpty(roomId)) {
                    selectedMap.put(StringUtil.toJid(getLoginConfig().getUsername().toLowerCase(Locale.ENGLISH)), false);
                }
                bindOpenService();
                backButton.setOnClickListener(this);
                break;
            case MODE_TAG: //标签
                backButton.setOnClickListener(this);
                break;
            case MODE_CARD: //分享名片
                isMultiSelect = false;
                bottomLayout.setVisibility(View.GONE);//隐藏按钮
                break;
            case MODE_FORWARD: //转发
                //默认多选
                isMultiSelect = true;
                bottomLayout.setVisibility(View.VISIBLE);//显示按钮

                backButton.setOnClickListener(this);
                bindOpenService();
                break;
            case MODE_PHONE:
                backButton.setOnClickListener(this);
                break;
            case MODE_SELPEOPLE: // 選人
                backButton.setOnClickListener(this);
                break;
            // SIP mode is single-select; a single tap goes to onSingleSelected, which dials
            // instead of returning a result.
            case MODE_SIPPHONE: //拨打SIP电话
                isMultiSelect = false;
                setResult(10196);
                bottomLayout.setVisibility(View.GONE);//隐藏按钮
                break;
        }

        //获取求购编号相关参数
        requestNumber = data.getString("requestNum");
        webViewMessage = data.getString("messageFromWbeView");
        if (!TextUtils.isEmpty(requestNumber)) {
            requestNumberValue = requestNumber;
        }
        publicId = data.getString("publicId");
        /** 提示信息 */
        notifyValue = data.getString("notify");

        contactRadioGroup.setVisibility(hiddenOrg ? View.GONE : View.VISIBLE);
        titleView.setVisibility(hiddenOrg ? View.VISIBLE : View.GONE);


        ArrayList<String> members = data.getStringArrayList(MEMBERS);

        inCallCount = data.getInt(MEMBERSExtraINCALL, 0);
        // Admin accounts are taken out of the preset members. Stepping i back after a removal
        // keeps the next element: with [a, admin, b], b is checked at index 1.
        if (members != null && !members.isEmpty()) {
            for (int i = 0; i < members.size(); i++) {
                String jid = members.get(i);
                boolean admin = AccountHelper.isAdmin(context, StringUtil.toJid(jid));
                if (admin) {
                    members.remove(i);
                    i--;
                }
            }
        }
        boolean enable = data.getBoolean(MEMBERS_ENABLE, false);
        Logger.log(Log.DEBUG, "wm-----------------whereFr" + data.getString("fromSendGroupBrocast", ""));
        Logger.log(Log.DEBUG, "wm-----------------whereFr" + members);
        Logger.log(Log.DEBUG, "wm-----------------enable" + enable);
        // With enable true, the preset members join the selection as checked; otherwise they only
        // appear in selectedMap as false.
        if (enable) {
            selectedJids.addAll(members);
        }
        if (members != null && !members.isEmpty()) {
            for (String jid : members) {
                selectedMap.put(jid, enable);
            }
        }


        //是否进入选择模式
        isChooseMode = data.getBoolean("isChoose");
        // Choose mode also brings "userinfo" jids, which are added to the strip and marked checked
        // in the map.
        if (isChooseMode) {
            //已有的数据
            ArrayList<String> userinfo = data.getStringArrayList("userinfo");

            //添加到点选区
            if (userinfo != null) {
                selectedJids.addAll(userinfo);
            }
            updateConfirmButton(selectedJids.size());
            if (userinfo != null && !userinfo.isEmpty()) {
                for (String jid : userinfo) {
                    selectedMap.put(jid, true);
                }
            }
        }

        int size = selectedJids.size();
        //更新点击后显示按钮
        if (size != 0) {
            updateConfirmButton(size);
        }

    }

    /**
     * Hides the letter overlay and the side bar's pressed background when the finger lifts.
     */
    @Override
    public void onActionUp() {
        sideBar.setBackgroundResource(R.color.transparent);
        centerTextView.setVisibility(View.GONE);
    }

    /**
     * Request 10 is the label member picker and 20 is the selected-member detail list; both return
     * to the normal list and reload it from the private tab.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10 || requestCode == 20) {
            mainFrameLayout.setVisibility(View.VISIBLE);
            tagLayout.setVisibility(View.GONE);
            getSupportLoaderManager().restartLoader(0, null, ContactsSelectForSipActivity.this);
            searchEditText.clearFocus();
            currentTab = PRIVATE_TAB;
            isSearching = false;
        }

        //从标签选人返回
        if (requestCode == 10 && resultCode == 200) {
            // From the label picker: single-select returns at once with the picked members;
            // multi-select marks them checked and adds them to the strip.
            ArrayList<String> members = data.getStringArrayListExtra("select");
            if (members == null) return;
            //单选直接返回
            if (!isMultiSelect) {
                selectedJids.addAll(members);
                returnSelectedResult();
            } else {
                for (String member : members) {
                    selectedMap.put(member, true);
                }
                addSelectedJids(members);
            }
        }
        // 从明细返回
        if (requestCode == 20 && resultCode == 200) {
            // The detail list returns the new selectedJids and the jids the user removed. Those
            // jids are taken out of the map, and both adapters are rebuilt on the new list, since
            // the old strip adapter still holds the old list.
            selectedJids = data.getStringArrayListExtra("selectedList");
            currentTab = data.getIntExtra("status", 0);
            Logger.log(Log.DEBUG, "wm--------------------selectedList---" + selectedJids.toString());
            ArrayList<String> backList = new ArrayList<>();
            if (data.getStringArrayListExtra("backList").size() != 0) {
                backList = data.getStringArrayListExtra("backList");
                Logger.log(Log.DEBUG, "wm--------------------backList---" + backList.toString());
                for (int i = 0; i < backList.size(); i++) {
                    selectedMap.remove(backList.get(i));
                }
            }
            Logger.log(Log.DEBUG, "wm--------------------map---" + selectedMap.toString());

            contactsHeadAdapter = new ContactsHeadAdpter(selectedJids, this, this, this);
            recyclerView.setAdapter(contactsHeadAdapter);
            contactsAdapter = new ContactListAdapter(getApplication(), selectedMap, isMultiSelect);
            // The rebuilt list shows the cached group users for the group tab and the last loaded
            // rows otherwise.
            if (currentTab == GROUP_TAB) {
                contactsAdapter.setData(groupUsers);
            } else {
                contactsAdapter.setData(searchResults);
            }
            contactsAdapter.setOnSelectListener(this);
            privateListView.setAdapter(contactsAdapter);
            updateConfirmButton(selectedJids.size());
        }
    }

    /**
     * Switching tabs only changes currentTab and reloads; onQurey serves the matching cached list.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        currentTab = (checkedId == R.id.radio_private) ? PRIVATE_TAB : GROUP_TAB;
        getSupportLoaderManager().restartLoader(0, null, ContactsSelectForSipActivity.this);
    }

    /**
     * Routes every click registered with this activity by view id: tag chips, the search overlay,
     * the cancel and back buttons, submit, and the detail list button.
     */
    @Override
    public void onClick(View view) {
        ClickTrace.onClickStart(view);
        try {
            if (view.getId() == R.id.confirm_for_Tag) {
                Logger.log(Log.DEBUG, "ContactsSelectActivity.onSelected---confirm_for_Tag--");
                if (isMultiSelect) {
                    recyclerView.setVisibility(View.VISIBLE);
                    detailedListButton.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                contactsAdapter.setMultiSelect(isMultiSelect);
                contactsAdapter.notifyDataSetChanged();
            }
            // Tapping the empty tag area or the no-result area ends search mode exactly as back()
            // does.
            if (view.getId() == R.id.ll_tag || view.getId() == R.id.ll_empty || view.getId() == R.id.labellayout) {
                searchEditText.setText(null);
                tagLayout.setVisibility(View.GONE);
                mainFrameLayout.setVisibility(View.VISIBLE);
                currentTab = PRIVATE_TAB;
                getSupportLoaderManager().restartLoader(0, null, ContactsSelectForSipActivity.this);
                //清除焦点
                searchEditText.clearFocus();
                isSearching = false;
                //隐藏输入法
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } else if (view.getId() == R.id.tv_tag) {
                //隐藏输入法
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                String tagName = (String) view.getTag();
                Intent intent = new Intent();
                intent.setClass(this, LabelMemberFragmentActivityCopy.class);
                intent.putExtra("groupname", tagName);
                intent.putExtra("isToast", isToast);
                // The phone mode makes the label picker work in card mode; every other mode passes
                // 0.
                if (mode == MODE_PHONE) {
                    intent.putExtra("mode", MODE_CARD);
                } else {
                    intent.putExtra("mode", 0);
                }
                //将选择的人返回
                ArrayList<String> cantSelect = getIntent().getExtras().getStringArrayList(MEMBERS);
                boolean enable = getIntent().getExtras().getBoolean(MEMBERS_ENABLE, false);
                Logger.log(Log.DEBUG, "ContactsSelectActivity.onClick   enable--->" + enable);
                ArrayList<String> selectedListtemp = selectedJids;
                // With enable false, the preset members plus the current selection cannot be
                // picked again; with enable true, only the current selection is blocked.
                if (enable == false) {
                    if (cantSelect == null) {
                        cantSelect = new ArrayList<>();
                    }
                    cantSelect.addAll(selectedJids);
                    intent.putStringArrayListExtra("cantSelect", cantSelect);
                } else {
                    intent.putStringArrayListExtra("cantSelect", selectedListtemp);
                }
                // The picker gets the total cap and what is left of it: a limit of 10 with 3 map
                // entries leaves 7.
                if (limit != -1) {
                    Logger.log(Log.DEBUG, "ContactsSelectActivity.onClick  limit:" + limit);
                    intent.putExtra("limitmax", limit);
                    intent.putExtra("limit", limit - selectedMap.size());
                }
                intent.putExtra(CANMULTISELECT, isMultiSelect);
                startActivityForResult(intent, 10);
            } else if (view.getId() == R.id.search_cancel) {
                searchEditText.setText("");
            } else if (view.getId() == R.id.title_back) {
                if (mode == MODE_PHONE) {
                    back();
                } else if (mode == MODE_CHAT || mode == MODE_TAG || mode == MODE_SELPEOPLE || mode == MODE_FORWARD) {
                    back();
                }
            } else if (view.getId() == R.id.submit_choose) {

                // Submit needs at least one pick; when the current user was pre-added, one entry
                // means only the user is selected.
                if (selectedJids.size() == 0) {
                    ToastUtil.show(context.getResources().getString(R.string.no_select_people));
                    return;
                } else if ((fromSelranoActivity.equals("fromSelranoActivity") || fromGroupChatActivity.equals("fromGroupChatActivity") || fromTagDetailActivity.equals("fromdTagDetailActivity")) && selectedJids.size() == 1) {
                    //只选了自己时不发送
                    ToastUtil.show(context.getResources().getString(R.string.no_select_people));
                    return;
                }
                //检测是否超过人数上限
                // 號碼+
                if (mode == MODE_PHONE) {
                    // In phone mode people already in the call do not count: 12 map entries with 3
                    // in call against a limit of 10 gives 9, which passes.
                    if ((selectedMap.size() - inCallCount) > memberLimit) {
                        showToast(String.format(getResources().getString(R.string.web_groupchat_limit_include_yourself), memberLimit));
                        return;
                    }
                    if (getIntent().getBooleanExtra("isGroup", false)) {
                        sentAnalyticsEvent("PhoneMetting");
                    }

                } else {
                    if (selectedMap.size() > memberLimit) {
                        showToast(String.format(getResources().getString(R.string.web_groupchat_limit_include_yourself), memberLimit));
                        return;
                    }
                }

                if (mode == MODE_CHAT) {
                    //校验是否需要创建群，如果不需要，则直接进入聊天
                    if (StringUtil.isEmpty(roomId)) {
                        // Without a room, two selected people with two map entries opens a
                        // one-to-one chat with the second entry instead of creating a group.
                        if (selectedJids.size() == 2 && selectedMap.size() == 2) {
                            Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                            intent.putExtra("to", selectedJids.get(1));
                            startActivity(intent);
                            finish();

                        } else {
                            // Group creation uses every key in selectedMap, including entries
                            // stored as unchecked.
                            ArrayList<String> members = new ArrayList<>();
                            members.addAll(selectedMap.keySet());
                            sendSelectedMessages(members);
                            // Closes an open group chat settings screen once the group creation
                            // starts.
                            if (GroupChatSettingActivity.getInstance() != null) {
                                GroupChatSettingActivity.getInstance().finish();
                            }
                        }
                    } else {
                        RoomInfo room = RoomDao.getInstance(context).getRoom(roomId);
                        // A room in verify mode 1 that the user does not own asks for an invite
                        // reason first; otherwise the members are invited directly.
                        if (room != null && room.getVerifyMode() == 1 && room.getOwnerFlag() != 1) {
                            inviteDialog = new DialogManager(this);
                            inviteReasonDialog = new PopupListBuilder(context);
                            inviteReasonDialog.setTitle(getResources().getString(R.string.invite_enter_groupchat_reason));//邀请入群
                            inviteReasonDialog.setCenterBack("havetitle");
                            inviteReasonDialog.setEditText("");//默认原因为空
                            inviteReasonDialog.setButtons(context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), inviteCancelListener, inviteConfirmListener);
                            inviteDialog.showCustomView(inviteReasonDialog, true);
                        } else {
                            sendSelectedMessages(selectedJids);
                        }
                    }
                } else if (mode == MODE_FORWARD && isFromEmoji) {
                    // A copy is passed because sendSelectedMessages may remove the creator from
                    // the list it receives; mode is set to MODE_CHAT so submitHandler takes the
                    // plain open-chat branch.
                    sendSelectedMessages(new ArrayList<>(selectedJids));
                    mode = MODE_CHAT;
                } else if (mode == MODE_FORWARD) {
                    Logger.log(Log.DEBUG, "ContactsSelectActivity.onSelected---MODE_FORWARD-----selectedList.size()---" + selectedJids.size() + "---map.size()---" + selectedMap.size());
                    //如果输入框有输入 点击 切换到正常模式
                    if (searchEditText.getText().toString().trim().length() > 0) {
                        // While the search box has text, confirm only ends search mode and
                        // refreshes the count; a second press does the forward.
                        searchEditText.setText(null);
                        tagLayout.setVisibility(View.GONE);
                        mainFrameLayout.setVisibility(View.VISIBLE);
                        currentTab = PRIVATE_TAB;

                        getSupportLoaderManager().restartLoader(0, null, ContactsSelectForSipActivity.this);
                        //清除焦点
                        searchEditText.clearFocus();
                        isSearching = false;
                        //隐藏输入法
                        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        int size = selectedJids.size();
                        //更新点击后显示按钮
                        if (size != 0) {
                            updateConfirmButton(size);
                        }
                    } else {
                        if (canMultiSelect) {
                            returnSelectedResult();
                        } else {
                            // One selected jid with one map entry means a single target, which
                            // gets the direct-send dialog.
                            if (selectedJids.size() == 1 && selectedMap.size() == 1) {
                                showForwardDialog(selectedJids, forwardMsgList, false);
                            } else {
                                showForwardDialog(selectedJids, forwardMsgList, true);
                            }
                        }
                    }
                } else {
                    returnSelectedResult();
                }
            } else if (view.getId() == R.id.detailed_list_btn) {
                // The detail list gets the selection and the current tab and sends both back with
                // request 20.
                Bundle data = new Bundle();
                data.putStringArrayList("selectedList", selectedJids);
                data.putInt("status", currentTab);
                Intent addOrgInfoToGroupChatActivity = new Intent(getApplication(), MemberListActivity.class);
                addOrgInfoToGroupChatActivity.putExtras(data);
                startActivityForResult(addOrgInfoToGroupChatActivity, 20);
            }
        } finally {
            ClickTrace.onClickEnd();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar flags are set before the layout is inflated.
        setTranslucentStatus();
        setContentView(R.layout.activity_contacts_select_forsip);
        // The network fetch starts early; its handler only runs after onCreate returns, when the
        // views it updates exist.
        loadFactoryList();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        selectedJids = new ArrayList<>();
        Logger.log(Log.DEBUG, "pr enter selectedpeople");
        initTopBar(getString(R.string.secret_contact_title));
        // The base class's title view and dialog helper are kept under this screen's names before
        // initViews and initFromIntent use them.
        titleView = titleName;
        dialogManager = dialogHelper;
        activityContext = context;

        initViews();
        initFromIntent();
        refreshTabViews();
        addTagViews();
        currentTab = PRIVATE_TAB;
        View statusBar = findViewById(R.id.statusBarView);
        statusBar.getLayoutParams().height = StatusBarUtil.getStatusBarHeight(getContext());
        // The first load starts with currentTab set to the private tab.
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Each load uses a SearchSupportLoader that calls back into onQurey for its rows.
     */
    @Override
    public Loader<ArrayList<User>> onCreateLoader(int arg0, Bundle arg1) {
        return new SearchSupportLoader<>(this, this);
    }

    /**
     * Releases the service binding made in chat or forward mode.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindOpenService();
    }

    /**
     * The search key on the keyboard runs the same search logic as onTextChanged, then hides the
     * keyboard and consumes the action; other actions and views are not handled.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getId() == R.id.etdata) {
            Logger.log(Log.DEBUG, "ContactsSelectActivity.input.EditorInfo.IME_ACTION_SEARCH ");

            searchKeyword = searchEditText.getText().toString().trim();
            searchCancelImage.setVisibility(searchKeyword.length() == 0 ? View.GONE : View.VISIBLE);
            if (searchKeyword.length() > 0) {
                currentTab = SEARCH_TAB;
                mainFrameLayout.setVisibility(View.VISIBLE);
                tagLayout.setVisibility(View.GONE);
                getSupportLoaderManager().restartLoader(0, null, ContactsSelectForSipActivity.this);
            } else {
                emptyLayout.setVisibility(View.GONE);
                tagLayout.setVisibility(View.VISIBLE);
                mainFrameLayout.setVisibility(View.GONE);

                contactsAdapter.setData(null);
            }

            //隐藏输入法
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            return true;
        }
        return false;

    }


    /**
     * Focusing the search box hides the list and shows the tag chips until a keyword is typed.
     * When the organisation tab exists, the radio group and title swap places and the private tab
     * is checked again.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            isSearching = true;
            tagLayout.setVisibility(View.VISIBLE);
            mainFrameLayout.setVisibility(View.GONE);
            contactsAdapter.setData(null);
        }

        if (!hiddenOrg) {
            titleView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            contactRadioGroup.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
            privateRadioButton.setChecked(true);
        }
    }


    /**
     * Tapping an avatar in the bottom strip opens a card with a delete button tagged with that
     * jid. The current user at index 0 cannot be removed, so that avatar is disabled instead.
     */
    @Override
    public void onItemClick(View parent, int position) {
        //第一个是自己时不可移除
        if (position == 0 && selectedJids.get(position).equals(StringUtil.buildJid(AccountHelper.getInstance(context).getUsername(), AccountHelper.getInstance(context).getDomain()))) {
            parent.setEnabled(false);
        } else {
            overlayHelper = new AlertDialogUtil(this);
            MemberTagView tagView = new MemberTagView(context, removeTagListener);
            tagView.getDelBtn().setTag(selectedJids.get(position));
            overlayHelper.show(tagView);
            ImageView image = tagView.getImage();
            ImageLoader2.loadAvatar(context, selectedJids.get(position), image, R.drawable.pin_person_nophoto_74);
            tagView.getNameView().setText(UserDao.getInstance(context).getDisplayName(selectedJids.get(position)));
        }
    }

    /**
     * Long presses on avatars are not consumed.
     */
    @Override
    public boolean onItemLongClick(View parent, int position) {
        return false;
    }

    /**
     * The hardware back key follows the same rules as the title back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.log(Log.DEBUG, "pr   contactselected back  onkeydown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the touched letter in the centre overlay and scrolls the list; "#" always jumps to the
     * first row.
     */
    @Override
    public void onLetterTouch(String key, int position) {
        centerTextView.setVisibility(View.VISIBLE);
        centerTextView.setText(key);
        sideBar.setBackgroundResource(R.drawable.sidebar);
        //用来显示字母是在第几个
        if (key.equals("#")) {
            privateListView.setSelection(0);
        } else {
            int pos = contactsAdapter.getPositionForSection(key);
            privateListView.setSelection(pos);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<User>> arg0) {

    }

    /**
     * Records the video length for the next video message that handleIntentSend builds.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        videoDuration = mp.getDuration();
        Logger.log(Log.DEBUG, "do====RepeatMessageActivity.video duration " + videoDuration);
    }

    /**
     * Supplies the loader's rows for currentTab. The private and group tabs return cached lists,
     * loaded once. Search matches the keyword against each user's name and vcard names, using the
     * traditional or simplified form of the keyword that the name contains. Private matches come
     * first, then group matches not already in the result.
     */
    @Override
    public ArrayList<User> onQurey() {
        if (firstQuery) {
            firstQuery = false;
        }
        int tab = this.currentTab;
        if (tab == PRIVATE_TAB) {
            if (privateUsers == null) {
                privateUsers = UserDao.getInstance(this).getPrivateUsers(true, true);
            }
            return privateUsers;
        }
        // When the organisation tab is hidden, the group tab value falls through to search.
        if (tab == GROUP_TAB && !hiddenOrg) {
            if (groupUsers == null) {
                groupUsers = UserDao.getInstance(this).getGroupUsers();
            }
            return groupUsers;
        }
        String keyword = searchKeyword;
        String traditionalKeyword = StringUtil.toTraditional(keyword);
        String simplifiedKeyword = StringUtil.toSimplified(searchKeyword);
        // An empty keyword returns null, and onLoadFinished turns that into an empty list.
        if (keyword.isEmpty()) {
            return null;
        }
        ArrayList<User> result = new ArrayList<>();
        if (privateUsers == null) {
            privateUsers = UserDao.getInstance(this).getPrivateUsers(true, true);
        }
        ArrayList<User> privateList = privateUsers;
        if (privateList != null) {
            for (User user : privateList) {
                // isChinese depends only on the keyword; a Chinese keyword matches by substring,
                // any other keyword also by pinyin prefix or by case-insensitive substring.
                boolean isChinese = PinyinUtil.isChinese(keyword);
                VCardInfo info = VCardManager.getInstance(context).getVCardByJid(user.getJid());
                Logger.log(Log.DEBUG, "nf-----..............chinese--" + isChinese);
                if (isChinese && user.getName().contains(user.getName().contains(traditionalKeyword) ? traditionalKeyword : simplifiedKeyword)
                        || PinyinUtil.toPinyin(user.getName()).toLowerCase().startsWith((user.getName().contains(traditionalKeyword) ? traditionalKeyword : simplifiedKeyword).toLowerCase())
                        || user.getName().contains(keyword)
                        || !isChinese && user.getName().toLowerCase().contains((user.getName().contains(traditionalKeyword) ? traditionalKeyword : simplifiedKeyword).toLowerCase())
                        || isChinese && info != null && !StringUtil.isEmpty(info.getName()) && info.getName().contains(info.getName().contains(traditionalKeyword) ? traditionalKeyword : simplifiedKeyword)
                        || !isChinese && info != null && !StringUtil.isEmpty(info.getName())
                        && PinyinUtil.toPinyin(info.getName()).toLowerCase().startsWith((info.getName().contains(traditionalKeyword) ? traditionalKeyword : simplifiedKeyword).toLowerCase())
                        || !isChinese && info != null && !StringUtil.isEmpty(info.getName())
                        && info.getName().toLowerCase().contains((info.getName().contains(traditionalKeyword) ? traditionalKeyword : simplifiedKeyword).toLowerCase())
                        || isChinese && info != null && !StringUtil.isEmpty(info.getName()) && info.getName().contains(keyword)
                        || isChinese && info != null && !StringUtil.isEmpty(info.getAltName()) && info.getAltName().contains(info.getAltName().contains(traditionalKeyword) ? traditionalKeyword : simplifiedKeyword)
                        || !isChinese && info != null && !StringUtil.isEmpty(info.getAltName())
                        && PinyinUtil.toPinyin(info.getAltName()).toLowerCase().startsWith((info.getAltName().contains(traditionalKeyword) ? traditionalKeyword : simplifiedKeyword).toLowerCase())
                        || !isChinese && info != null && !StringUtil.isEmpty(info.getAltName())
                        && info.getAltName().toLowerCase().contains((info.getAltName().contains(traditionalKeyword) ? traditionalKeyword : simplifiedKeyword).toLowerCase())
                        || isChinese && info != null && !StringUtil.isEmpty(info.getAltName()) && info.getAltName().contains(keyword)) {
                    // Matches are cloned so that changing the section and header flag leaves the
                    // cached users untouched.
                    User cloneUser = user.clone();
                    Logger.log(Log.DEBUG, "nf-----..............cloneUser.show = flag--false,  cloneshow: " + cloneUser.showSection);
                    cloneUser.setSection(getString(R.string.contact_private));
                    cloneUser.showSection = false;
                    result.add(cloneUser);
                }
            }
        }
        // With the organisation hidden, the search covers private contacts only.
        if (hiddenOrg) {
            return result;
        }
        if (groupUsers == null) {
            groupUsers = UserDao.getInstance(this).getGroupUsers();
        }
        ArrayList<User> groupList = groupUsers;
        if (groupList != null) {
            int headerShown = 0;
            for (User user : groupList) {
                boolean isChinese = PinyinUtil.isChinese(keyword);
                VCardInfo info = VCardManager.getInstance(context).getVCardByJid(user.getJid());
                if (isChinese && user.getName().contains(user.getName().contains(traditionalKeyword) ? traditionalKeyword : simplifiedKeyword) || !isChinese
                        && PinyinUtil.toPinyin(user.getName()).toLowerCase().startsWith((user.getName().contains(traditionalKeyword) ? traditionalKeyword : simplifiedKeyword).toLowerCase())
                        || !isChinese && user.getName().toLowerCase().contains((user.getName().contains(traditionalKeyword) ? traditionalKeyword : simplifiedKeyword).toLowerCase())
                        || isChinese && info != null && !StringUtil.isEmpty(info.getName()) && info.getName().contains(info.getName().contains(traditionalKeyword) ? traditionalKeyword : simplifiedKeyword)
                        || !isChinese && info != null && !StringUtil.isEmpty(info.getName())
                        && PinyinUtil.toPinyin(info.getName()).toLowerCase().startsWith((info.getName().contains(traditionalKeyword) ? traditionalKeyword : simplifiedKeyword).toLowerCase())
                        || !isChinese && info != null && !StringUtil.isEmpty(info.getName())
                        && info.getName().toLowerCase().contains((info.getName().contains(traditionalKeyword) ? traditionalKeyword : simplifiedKeyword).toLowerCase())
                        || isChinese && info != null && !StringUtil.isEmpty(info.getAltName()) && info.getAltName().contains(info.getAltName().contains(traditionalKeyword) ? traditionalKeyword : simplifiedKeyword)
                        || !isChinese && info != null && !StringUtil.isEmpty(info.getAltName())
                        && PinyinUtil.toPinyin(info.getAltName()).toLowerCase().startsWith((info.getAltName().contains(traditionalKeyword) ? traditionalKeyword : simplifiedKeyword).toLowerCase())
                        || !isChinese && info != null && !StringUtil.isEmpty(info.getAltName())
                        && info.getAltName().toLowerCase().contains((info.getAltName().contains(traditionalKeyword) ? traditionalKeyword : simplifiedKeyword).toLowerCase())) {
                    User cloneUser = user.clone();
                    // A group user equal to one already in the result is skipped, so a person in
                    // both lists appears once.
                    if (result.contains(cloneUser)) {
                        continue;
                    }
                    // Only the first group match shows the section header, and it is labelled as
                    // the group section when it has no section of its own.
                    if (headerShown == 0) {
                        Logger.log(Log.DEBUG, "ContactsSelectActivity.onQurey000======user==" + user.toString());
                        if (TextUtils.isEmpty(user.getSection())) {
                            cloneUser.setSection(getString(R.string.contact_group));
                        }
                        cloneUser.showSection = true;
                        headerShown = 1;
                    } else {
                        cloneUser.showSection = false;
                    }
                    result.add(cloneUser);
                }
            }
        }
        return result;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {

    }

    /**
     * Each change in the search box updates the cancel icon and the keyword. A non-empty keyword
     * switches to the search tab and reloads; an empty one clears the list and shows the tag
     * chips.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        searchCancelImage.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
        searchKeyword = s.toString().trim();
        if (searchKeyword.length() > 0) {
            currentTab = SEARCH_TAB;
            mainFrameLayout.setVisibility(View.VISIBLE);
            tagLayout.setVisibility(View.GONE);
            getSupportLoaderManager().restartLoader(0, null, ContactsSelectForSipActivity.this);
        } else {
            emptyLayout.setVisibility(View.GONE);
            tagLayout.setVisibility(View.VISIBLE);
            mainFrameLayout.setVisibility(View.GONE);
            contactsAdapter.setData(null);
        }

    }

    /**
     * The avatar card opened by onItemClick closes when the touch ends or is cancelled.
     */
    @Override
    public void onTouch(View view, MotionEvent motionEvent, int position) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.debug("TOUCH-td", "enter1");
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (overlayHelper != null) {
                overlayHelper.dismiss();
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            if (overlayHelper != null) {
                overlayHelper.dismiss();
            }
        }
    }

    /**
     * 设置状态栏透明
     */
    public void setTranslucentStatus() {
        // On Lollipop and later, the status bar is made transparent with the layout drawn behind
        // it, plus dark status icons from M on; older versions fall back to the translucent status
        // flag.
        Window window = getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);

        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Shows a progress dialog with the given message through the shared dialog helper;
     * dismissProgressDialog closes it.
     */
    public final void showProgressDialog(String value) {
        dialogManager.showProgressDialog("", value, null, false);
    }

    /**
     * Picks the area text for the app language; "cn", "tw", "en" and "ja" each have their own
     * field, and any other language uses English.
     */
    public static String getAreaByLang(FactoryServiceBean bean) {
        if (AccountHelper.getLanguage().equals("cn")) {
            return bean.getAreaCn();
        }
        if (AccountHelper.getLanguage().equals("tw")) {
            return bean.getAreaTw();
        }
        if (AccountHelper.getLanguage().equals("en")) {
            return bean.getAreaEn();
        }
        if (AccountHelper.getLanguage().equals("ja")) {
            return bean.getAreaJa();
        }
        return bean.getAreaEn();
    }

    /**
     * Picks the factory name in the same way as getAreaByLang, with English for any other
     * language.
     */
    public static String getFactoryByLang(FactoryServiceBean bean) {
        if (AccountHelper.getLanguage().equals("cn")) {
            return bean.getFactoryCn();
        }
        if (AccountHelper.getLanguage().equals("tw")) {
            return bean.getFactoryTw();
        }
        if (AccountHelper.getLanguage().equals("en")) {
            return bean.getFactoryEn();
        }
        if (AccountHelper.getLanguage().equals("ja")) {
            return bean.getFactoryJa();
        }
        return bean.getFactoryEn();
    }

    /**
     * Picks the window text in the same way, with English for any other language.
     */
    public static String getWindowByLang(FactoryServiceBean bean) {
        if (AccountHelper.getLanguage().equals("cn")) {
            return bean.getWindowCn();
        }
        if (AccountHelper.getLanguage().equals("tw")) {
            return bean.getWindowTw();
        }
        if (AccountHelper.getLanguage().equals("en")) {
            return bean.getWindowEn();
        }
        if (AccountHelper.getLanguage().equals("ja")) {
            return bean.getWindowJa();
        }
        return bean.getWindowEn();
    }

    /**
     * Closes the screen; the dismiss button's click handler calls it.
     */
    private void finishActivity(View view) {
        finish();
    }

    /**
     * Request 54 is the audio permission asked for by onSingleSelected in SIP mode; once it is
     * granted, the call to singleJid goes ahead if the network is up.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 54:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sentAnalyticsEvent("P1_SipCall");
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        sipOrYtxCall(singleJid);
                    } else {
                        ToastUtil.show(context.getResources().getString(R.string.io_exception));
                    }
                }
                break;
        }
    }

    /**
     * Closes the screen when the app has become hidden since the last resume, unless a dialog is
     * open.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!wasHidden && AppContext.isHidden()) {
            if (dialogManager == null || !dialogManager.isShowing()) {
                finish();
            }
        }
        wasHidden = AppContext.isHidden();
    }


    /**
     * Called by the list adapter when an item is toggled; returning false rejects the change.
     * Phone mode rejects contacts without a phone number. A new pick is refused once the count
     * reaches limit, and in phone mode people already in the call are not counted: limit 5, 7 map
     * entries and 2 in call gives 5 >= 5, so it is refused.
     */
    @Override
    public boolean onSelected(String jid, String name, boolean selected) {
        Logger.log(Log.DEBUG, "ContactsSelectActivity.onSelected---jid--" + jid);
        Logger.log(Log.DEBUG, "ContactsSelectActivity.onSelected---name--" + name);
        Logger.log(Log.DEBUG, "ContactsSelectActivity.onSelected---mode--" + mode);
        VCardInfo vCardInfo = VCardManager.getInstance(context).loadVCardByJid(jid);
        if (mode == MODE_PHONE && vCardInfo != null && vCardInfo.getPhoneCount() <= 0) {
            ToastUtil.show(context.getString(R.string.called_no_number));
            return false;
        }

        if (selected) {
            // 号码+
            if (mode == MODE_PHONE) {
                Logger.log(Log.DEBUG, "do====ContactsSelectActivity canSelectListCountInPhoneMeeting :" + inCallCount);
                if (selectedMap != null) {
                    Logger.log(Log.DEBUG, "do====ContactsSelectActivity map.size() :" + selectedMap.size());
                }
                Logger.log(Log.DEBUG, "do====ContactsSelectActivity limit :" + limit);
                if ((limit != -1) && ((selectedMap.size() - inCallCount) >= limit)) {
                    Logger.log(Log.DEBUG, "do====ContactsSelectActivity limit :" + limit + " map.size :" + selectedMap.size());
                    ToastUtil.show(String.format(getResources().getString(R.string.mention_limit), limit));
                    return false;
                }
                addSelectedJid(jid);
            } else {
                if ((limit != -1) && (selectedMap.size()) >= limit) {
                    Logger.log(Log.DEBUG, "do====ContactsSelectActivity limit :" + limit + " map.size :" + selectedMap.size());
                    ToastUtil.show(String.format(getResources().getString(R.string.mention_limit), limit));
                    return false;
                }
                addSelectedJid(jid);
            }
        } else {
            // Unticking removes the jid from the strip; removeSelectedJid finds its position
            // first.
            removeSelectedJid(jid);
        }
        //隐藏输入法
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        // The adapter is given its tab's cached list again after each toggle; search results are
        // left as shown.
        if (currentTab == PRIVATE_TAB) {
            contactsAdapter.setData(privateUsers);
        } else if (currentTab != SEARCH_TAB) {
            contactsAdapter.setData(groupUsers);
        }
        return true;
    }

    /**
     * Called in single-select mode. The jid is added to the selection first, so
     * returnSelectedResult includes it. SIP mode instead saves the peer and dials once the audio
     * permission is held, and any other mode returns the selection at once.
     */
    @Override
    public void onSingleSelected(String jid) {
        // 单人点击处理
        Logger.log(Log.DEBUG, "kd123-----onSingleSelected--jid---" + jid);
        selectedJids.add(jid);
        // sip拨号
        if (mode == MODE_SIPPHONE) {
            singleJid = jid;
            // Without the permission the request is made with code 54 and the call continues in
            // onRequestPermissionsResult.
            if (!PermissionUtil.checkPermission(this, Manifest.permission.RECORD_AUDIO, 54)) {
                return;
            }
            sentAnalyticsEvent("P1_SipCall");
            if (NetworkUtil.isNetworkAvailable(context)) {
                sipOrYtxCall(jid);
            } else {
                ToastUtil.show(context.getResources().getString(R.string.io_exception));
            }
        } else {
            returnSelectedResult();
        }
    }

    /**
     * Uses the locally stored vcard when it has a SIP number; otherwise it fetches the vcard on a
     * worker thread. Either way the vcard reaches sipCallHandler as message 1. A failed fetch,
     * meaning no response or a code other than 200, shows a network toast on the UI thread.
     */
    public void sipOrYtxCall(String jid) {
        if (!PermissionUtil.checkPermission(this, Manifest.permission.RECORD_AUDIO, 65)) {
            return;
        }
        VCardService service = new VCardService(AppContext.getAppContext());
        VCardInfo currentVCardInfo = VCardManager.getInstance(context).getVCardByJid(jid);
        if (currentVCardInfo != null && StringUtil.isNotEmpty(currentVCardInfo.getSipNumber())) {
            singleJid = jid;
            Message msg = new Message();
            msg.what = 1;
            msg.obj = currentVCardInfo;
            sipCallHandler.sendMessage(msg);
        } else {
            new Thread() {
                @Override
                public void run() {
                    HttpResponse<VCardInfo> response = service.getVCard(new RequestParams(), jid, null, AccountHelper.getInstance(AppContext.getAppContext()).getUsername());
                    if (response != null && (response.getCode() == 200)) {
                        singleJid = jid;
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = response.getData();
                        sipCallHandler.sendMessage(msg);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(getResources().getString(R.string.io_exception));
                            }
                        });
                    }
                }
            }.start();
        }
    }


    /**
     * Turns the loaded rows into the list content. A row shows a section header when its section
     * differs from the row before: sections A, A, B give headers on the first A and on B. The
     * current user's row is dropped, and the rows are copied into searchResults.
     */
    @Override
    public void onLoadFinished(Loader<ArrayList<User>> loader, ArrayList<User> data) {
        String temp = "";
        ArrayList<User> peopleList = new ArrayList<>();

        if (data != null) {
            for (User user : data) {
                //添加group标记
                if (!user.getSection().equals(temp) && user.showSection == false) {
                    user.showSection = true;
                }
                if (!user.getJid().equals(myJid)) {
                    peopleList.add(user);
                }
                temp = user.getSection();
            }
        }
        // The keyword is passed along with the rows.
        contactsAdapter.setKeyword(searchKeyword);
        contactsAdapter.setData(peopleList);

        //将刚刚查询的所有结果交给结果集
        searchResults.clear();
        for (int i = 0; i < peopleList.size(); i++) {
            searchResults.add(peopleList.get(i));
        }

        privateListView.setSelectionFromTop(0, 0);
        // The letter side bar is shown only on the private tab, and the empty view only for a
        // search with no matches.
        sideBar.setVisibility(currentTab == PRIVATE_TAB ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(currentTab == SEARCH_TAB && peopleList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
